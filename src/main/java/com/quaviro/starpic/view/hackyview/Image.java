package com.quaviro.starpic.view.hackyview;

import java.io.Serializable;

/**
 * One image of a post or topic as the server sends it: URL and pixel size. Serializable because
 * image lists travel in Intents (PicBigPicActivity "images").
 */
public class Image implements Serializable {

    public String url;
    public int width;
    public int height;

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
