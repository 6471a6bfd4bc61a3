/*
 * Holds a tag string together with a header image, an objId and a type string. Unlike the other
 * entities here, its getters return unset fields as null rather than as empty strings, so callers
 * must check for null themselves.
 */
package com.quaviro.starpic.entity;

public class TagNew {

    private String headImg;
    private String tag;
    private long objId;
    private String type;

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setObjId(long objId) {
        this.objId = objId;
    }

    public void setType(String type) {
        this.type = type;
    }


    public String getHeadImg() {
        return headImg;
    }

    public String getTag() {
        return tag;
    }

    public long getObjId() {
        return objId;
    }

    public String getType() {
        return type;
    }
}
