/*
 * Serializable artist record holding a numeric id, a head image string and a name.
 */
package com.quaviro.starpic.entity.lick;

import java.io.Serializable;

public class Artist implements Serializable {
    public long artistId;
    public String headImg;
    public String artistName;
}
