/*
 * Serializable comment record holding the text, the sender's details, the owning id, a floor
 * number, a support count with a supported flag, and a level.
 */
package com.quaviro.starpic.entity.lick;

import java.io.Serializable;

public class Comment implements Serializable{

    public long id;

    public String content;

    public long dateCreated;//发送时间（毫秒）

    public long userId;

    public String userName;

    public String headImg;

    public long belongId;//所属专辑或明星ID

    public boolean vuser;

    public int floor;

    public int totalSupports;

    public boolean supported;

    public int level;

}
