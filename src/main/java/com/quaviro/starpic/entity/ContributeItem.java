/*
 * Holds one user's row in a contribution ranking: id, nickname, avatar address, prestige, level,
 * subscription and V flags, and rank. The two string getters replace a null field with an empty
 * string and store it, so later reads return that same string until a setter changes it.
 */
package com.quaviro.starpic.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape, and adding or
 * removing a field makes older serialized copies unreadable.
 */
public class ContributeItem implements Serializable {

    /**
     * 用户ID
     */
    private long uid;

    /**
     * 用户昵称
     */
    private String nickName;

    /**
     * 用户头像url
     */
    private String smallAvatar;

    /**
     * 平台威望值
     */
    private int prestigeValue;

    /**
     * 平台等级
     */
    private int level;

    /**
     * 用户是否订阅过明星
     */
    private boolean subStatus;

    /**
     * 用户是否是V用户
     */
    private boolean v;

    /**
     * 名次
     */
    private int ranking;
    
    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    /**
     * A null set through setNickName is turned back into an empty string on the next read, so
     * callers never see null here.
     */
    public String getNickName() {
        if(nickName == null) {
            nickName = new String("");
        }
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getSmallAvatar() {
        if(smallAvatar == null) {
            smallAvatar = new String("");
        }
        return smallAvatar;
    }

    public void setSmallAvatar(String smallAvatar) {
        this.smallAvatar = smallAvatar;
    }

    public int getPrestigeValue() {
        return prestigeValue;
    }

    public void setPrestigeValue(int prestigeValue) {
        this.prestigeValue = prestigeValue;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isSubStatus() {
        return subStatus;
    }

    public void setSubStatus(boolean subStatus) {
        this.subStatus = subStatus;
    }

    public boolean isV() {
        return v;
    }

    public void setV(boolean v) {
        this.v = v;
    }

    public int getRanking() {
        return ranking;
    }

    public void setRanking(int ranking) {
        this.ranking = ranking;
    }

    public ContributeItem() {
    }
}
