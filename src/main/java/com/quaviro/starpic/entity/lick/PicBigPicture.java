/*
 * Bean holding a single image address used for large-picture viewing. It stays null until set.
 */
package com.quaviro.starpic.entity.lick;

/**
 * 大图浏览的一张图。
 */
public class PicBigPicture {

    private String middlePic;

    public String getMiddlePic() {
        return middlePic;
    }

    public void setMiddlePic(String middlePic) {
        this.middlePic = middlePic;
    }
}
