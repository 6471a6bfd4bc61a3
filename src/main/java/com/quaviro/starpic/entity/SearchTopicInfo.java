/*
 * Holds one topic entry from a search ranking: its id, title, header image, text, the posting
 * user's id, name and avatar, and collect and post counts. Setters store values as given. Each
 * string getter replaces a null field with an empty string and keeps it there, so after the first
 * get the field itself is no longer null. Numeric fields start at zero until set. The class is
 * Serializable, so a whole instance can be written and read back with Java serialization.
 */
package com.quaviro.starpic.entity;

import java.io.Serializable;

/**
 * 搜索榜单
 */
public class SearchTopicInfo implements Serializable {

    private long   id;
    private String title;
    private String headImg;
    private String content;
    private long   userId;
    private String userName;
    private String userHeadImg;
    private long   collectNum;
    private long   postNum;

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public void setUserHeadImg(String userHeadImg) {
        this.userHeadImg = userHeadImg;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public long getPostNum() {
        return postNum;
    }

    public void setPostNum(long postNum) {
        this.postNum = postNum;
    }

    public long getCollectNum() {
        return collectNum;
    }

    public void setCollectNum(long collectNum) {
        this.collectNum = collectNum;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * A null title is overwritten with "" in the field itself, so the same object prints
     * title='null' in toString before any getTitle call and title='' after one.
     */
    public String getTitle() {
        if (title == null) {
            title = "";
        }
        return title;
    }

    public String getHeadImg() {
        if (headImg == null) {
            headImg = "";
        }
        return headImg;
    }

    public String getContent() {
        if (content == null) {
            content = "";
        }
        return content;
    }

    public String getUserName() {
        if (userName == null) {
            userName = "";
        }
        return userName;
    }

    public String getUserHeadImg() {
        if (userHeadImg == null) {
            userHeadImg = "";
        }
        return userHeadImg;
    }

    @Override
    public String toString() {
        // Reads the fields directly rather than through the getters, so any string field that was
        // never set and never fetched prints as null, not as an empty string.
        return "SearchTopicInfo{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", headImg='" + headImg + '\'' +
                ", content='" + content + '\'' +
                ", userId=" + userId +
                ", userName='" + userName + '\'' +
                ", userHeadImg='" + userHeadImg + '\'' +
                ", collectNum=" + collectNum +
                ", postNum=" + postNum +
                '}';
    }
}
