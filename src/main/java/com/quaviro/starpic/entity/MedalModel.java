/*
 * Holds one medal or honour with a name, description, and small and large image addresses. Each
 * getter turns a null field into an empty string and stores it, so callers never get null from the
 * getters.
 */
package com.quaviro.starpic.entity;

import java.io.Serializable;

/**
 * 包含荣誉和勋章信息
 */
public class MedalModel implements Serializable {
    /** 用户名 */
    private String name;

    /** 描述 */
    private String depict;

    /**头像信息*/
    private String imgUrl;

    /**大头像信息*/
    private String bigImgUrl;

    public void setName(String name) {
        this.name = name;
    }

    public void setDepict(String depict) {
        this.depict = depict;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setBigImgUrl(String bigImgUrl) {
        this.bigImgUrl = bigImgUrl;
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

    public String getBigImgUrl() {
        if (bigImgUrl == null){
            bigImgUrl = new String("");
        }
        return bigImgUrl;
    }

    @Override
    public String toString() {
        // Reads the fields directly rather than through the getters, so a field never set and
        // never read prints as null, while one already read through its getter prints as an empty
        // string.
        return "MedalModel{" +
                "name='" + name + '\'' +
                ", depict='" + depict + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", bigImgUrl='" + bigImgUrl + '\'' +
                '}';
    }
}
