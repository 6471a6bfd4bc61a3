/*
 * Serializable ranking entry for a user: rank, head image, name, integer score, a vuser flag,
 * level and user id.
 */
package com.quaviro.starpic.entity.lick;

import java.io.Serializable;

public class ListPowerAndGodInfo implements Serializable {

    private static final String TAG = "ListPowerAndGodInfo";
    public int rank;
    public String headImg;
    public String userName;
    public int score;
    public boolean vuser;
    public int level;
    public long userId;

}
