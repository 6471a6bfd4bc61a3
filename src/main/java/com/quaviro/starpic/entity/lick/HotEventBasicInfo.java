/*
 * Serializable bean holding the id and title of a hot event or topic collection.
 */
package com.quaviro.starpic.entity.lick;

import java.io.Serializable;

/**
 * 热点/专题合集的基本信息（basic）。
 */
public class HotEventBasicInfo implements Serializable {

    /**
     * Both fields are package-private and go through the accessors.
     */
    long id;
    String title;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
