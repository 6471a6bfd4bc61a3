/*
 * Serializable public-field bean for one picture: address, size, text, like count and comment
 * count.
 */
package com.quaviro.starpic.entity.lick;

import java.io.Serializable;

/**
 * 专题、热点和V用户页里的一张图片。
 */
public class Picture implements Serializable {

    public long id;

    public String picUrl;

    public int width;

    public int height;

    public String text;

    public int commendCount;

    public int commentCount;
}
