/*
 * Plain bean with a search tag's id, its text and a picture count, each read and written through
 * its accessor.
 */
package com.quaviro.starpic.entity;

/**
 * 搜索标签
 */
public class SearchTagsInfo {

    private long   id;
    private String tag;
    /**
     * An int field, so the count is 0 until set.
     */
    private int    picCount;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getPicCount() {
        return picCount;
    }

    public void setPicCount(int picCount) {
        this.picCount = picCount;
    }
}
