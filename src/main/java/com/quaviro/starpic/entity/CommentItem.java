/*
 * Serializable bean for a comment on a picture or on a post. id, user and commended are public and
 * can be read or assigned directly. The other fields go through accessors.
 */
package com.quaviro.starpic.entity;

import java.io.Serializable;

/**
 * 图片评论与帖子评论。图片评论用 zaned 表示已赞，帖子评论用 commended。
 */
public class CommentItem implements Serializable {

    public long id;
    public SimpleUser user;
    /**
     * commended has no getter or setter, so code flips it by assigning the field.
     */
    public boolean commended;
    String text;
    long createdAt;
    int commendCount;
    boolean zaned;
    /**
     * The field is the same type, so serializing a reply also serializes the comment it answers,
     * and so on back along the chain. SimpleUser must be Serializable as well.
     */
    CommentItem originalComment;//被回复的评论

    public long getId() {
        return id;
    }

    public SimpleUser getUser() {
        return user;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public int getCommendCount() {
        return commendCount;
    }

    public void setCommendCount(int commendCount) {
        this.commendCount = commendCount;
    }

    public boolean isZaned() {
        return zaned;
    }

    public void setZaned(boolean zaned) {
        this.zaned = zaned;
    }

    public CommentItem getOriginalComment() {
        return originalComment;
    }

    public void setOriginalComment(CommentItem originalComment) {
        this.originalComment = originalComment;
    }
}
