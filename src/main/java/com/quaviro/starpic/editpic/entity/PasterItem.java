package com.quaviro.starpic.editpic.entity;

/**
 * One sticker of the edit bars. type 0 is an image applied as a watermark layer (path is "assets://",
 * "file://" or a plain asset path); type 1 is a "kuaitie" text background (path is a plain asset
 * path).
 */
public class PasterItem {
    private String path;
    private int type;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
