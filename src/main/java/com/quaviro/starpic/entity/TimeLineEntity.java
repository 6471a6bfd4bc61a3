/*
 * Bean for one timeline item. The type string names the kind of item.
 */
package com.quaviro.starpic.entity;

/**
 * 动态时间线的一项：type 为 pic、status、topic、post 或 favorite，data 是对应的内容。
 */
public class TimeLineEntity {

    long id;
    String type;
    /**
     * The content is stored as the base type TimeBaseEntity, so reading anything specific to one
     * kind means a cast that matches type.
     */
    TimeBaseEntity data;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public TimeBaseEntity getData() {
        return data;
    }

    public void setData(TimeBaseEntity data) {
        this.data = data;
    }
}
