/*
 * Serializable bean for one album, also used for list items on a star's page. Every field except
 * id is package-private and read or written only through its getter and setter. Java serialization
 * writes each non-transient field, so UserInfo must be Serializable for an AlbumItem to be
 * serialized or passed in an Intent; ArrayList and String already are.
 */
package com.quaviro.starpic.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 图集（相册）信息，也用于明星页的热图、之神、24小时列表项。
 * id is public because CommonAdapter reads the list key with Class.getField("id").
 */
public class AlbumItem implements Serializable {

    /**
     * The public field and setId write the same value, so a direct assignment and the setter can't
     * get out of step.
     */
    public long id;
    long sid;//所属动态ID
    long picId;//单图时的图片ID
    /**
     * Only the value 1 has a stated meaning; an int field not filled in stays 0.
     */
    int type;//1：精选
    int imgCount;
    String thumbnailPic;
    String cover;
    String title;
    String description;
    String text;
    int width;
    int height;
    /**
     * picCount and picNum are kept separately and nothing here relates them to each other or to
     * imgCount.
     */
    int picCount;
    int picNum;
    boolean personal;//私密图集
    /**
     * getTags returns this same list rather than a copy, so a caller that edits it changes the
     * item. It stays null until set.
     */
    ArrayList<String> tags;
    int commendCount;
    int commentCount;
    int viewCount;
    long createdAt;
    /**
     * Like tags, getPics hands out the stored list itself, and it is null when never set.
     */
    ArrayList<String> pics;//最近几张图片的地址
    /**
     * A non-Serializable UserInfo here would make serializing the whole item fail with
     * NotSerializableException.
     */
    UserInfo user;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getSid() {
        return sid;
    }

    public void setSid(long sid) {
        this.sid = sid;
    }

    public long getPicId() {
        return picId;
    }

    public void setPicId(long picId) {
        this.picId = picId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getImgCount() {
        return imgCount;
    }

    public void setImgCount(int imgCount) {
        this.imgCount = imgCount;
    }

    public String getThumbnailPic() {
        return thumbnailPic;
    }

    public void setThumbnailPic(String thumbnailPic) {
        this.thumbnailPic = thumbnailPic;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getPicCount() {
        return picCount;
    }

    public void setPicCount(int picCount) {
        this.picCount = picCount;
    }

    public int getPicNum() {
        return picNum;
    }

    public void setPicNum(int picNum) {
        this.picNum = picNum;
    }

    public boolean isPersonal() {
        return personal;
    }

    public void setPersonal(boolean personal) {
        this.personal = personal;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public int getCommendCount() {
        return commendCount;
    }

    public void setCommendCount(int commendCount) {
        this.commendCount = commendCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public ArrayList<String> getPics() {
        return pics;
    }

    public void setPics(ArrayList<String> pics) {
        this.pics = pics;
    }

    public UserInfo getUser() {
        return user;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }
}
