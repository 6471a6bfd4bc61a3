/*
 * Holds one honour's name, description and image address. Each getter turns a null field into an
 * empty string and stores it, so callers never get null.
 */
package com.quaviro.starpic.entity;

import java.io.Serializable;

/**
 * 荣誉
 */
public class HonoursInfo implements Serializable {
    /** 用户名 */
    private String name;

    /** 描述 */
    private String depict;

    /**头像信息*/
    private String imgUrl;

    public void setName(String name) {
        this.name = name;
    }

    public void setDepict(String depict) {
        this.depict = depict;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getName() {
        if (name == null){
            name = new String("");
        }
        return name;
    }

    public String getDepict() {
        if (depict == null){
            depict = new String("");
        }
        return depict;
    }

    public String getImgUrl() {
        if (imgUrl == null){
            imgUrl = new String("");
        }
        return imgUrl;
    }
}
