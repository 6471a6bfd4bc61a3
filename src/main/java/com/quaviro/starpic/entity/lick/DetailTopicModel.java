/*
 * Holds a post's details: author, text, creation time, images, comment count, like state and the
 * users who liked it. The three public fields have no setters and are changed by assigning them
 * directly.
 */
package com.quaviro.starpic.entity.lick;

import com.quaviro.starpic.entity.SimpleUser;
import com.quaviro.starpic.view.hackyview.Image;

import java.util.ArrayList;

/**
 * 帖子详情。commended, commentCount and images are public: the detail screen flips and counts them
 * in place and passes images on in an Intent.
 */
public class DetailTopicModel {

    public boolean commended;
    /**
     * getCommentCount returns this field, so an in-place increment shows up through the getter
     * straight away.
     */
    public int commentCount;
    /**
     * getImages returns this list itself, not a copy. Image must be Serializable or Parcelable for
     * the list to go into an Intent extra.
     */
    public ArrayList<Image> images;
    long id;
    String description;
    long created;
    SimpleUser user;
    /**
     * This list and user stay null until a setter or deserializer fills them.
     */
    ArrayList<SimpleUser> commendUsers;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public SimpleUser getUser() {
        return user;
    }

    public void setUser(SimpleUser user) {
        this.user = user;
    }

    public ArrayList<Image> getImages() {
        return images;
    }

    public ArrayList<SimpleUser> getCommendUsers() {
        return commendUsers;
    }

    public void setCommendUsers(ArrayList<SimpleUser> commendUsers) {
        this.commendUsers = commendUsers;
    }
}
