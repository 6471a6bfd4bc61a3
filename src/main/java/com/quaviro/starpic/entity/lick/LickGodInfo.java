/*
 * Serializable record of a picture's id, URL and size plus a comment, user id, name, head image, a
 * count and an album id.
 */
package com.quaviro.starpic.entity.lick;

import java.io.Serializable;

public class LickGodInfo implements Serializable {

    private static final String TAG = "LickGodInfo";

    public long picId;

    public String imgUrl;

    public int width;

    public int height;

    public String comment;

    public long userId;

    public String name;

    public String headImg;

    public long count;

    public long albumId;

}
