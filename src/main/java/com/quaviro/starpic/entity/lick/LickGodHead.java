/*
 * Serializable record of a picture id, a title and an image URL string.
 */
package com.quaviro.starpic.entity.lick;

import java.io.Serializable;

public class LickGodHead implements Serializable {

    private static final String TAG = "LickGodHead";

    public long id;//图片id

    public String title;

    public String imgUrl;//图片的下载地址

}
