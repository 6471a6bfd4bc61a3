/*
 * Holds one user from search results and sends the follow or unfollow request for such a user. The
 * getters for name, headImg, sex and nickName replace null with "" and store it, and getPics
 * creates and keeps an empty list on null. changeFriendShip reads only the id and the follow flag
 * from the object it is given. When the user is already followed it chooses the delete endpoint,
 * otherwise the create endpoint, and the result reaches only the handler. The method does not
 * change the follow flag itself.
 */
package com.quaviro.starpic.entity;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quaviro.starpic.HttpClients;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 搜索用户
 */
public class SearchUserInfo implements Serializable {

    private long   id;
    private String name;
    private String headImg;
    private long   fans;
    private int    picCount;
    private String sex;
    private boolean follow;
    /**
     * Public, and also reachable through getState and setState, so it can be written either way.
     */
    public int state;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    private int level;
    /**
     * levelName and nickName have package access, unlike most fields here, so other classes in
     * this package can read or write them without the accessors.
     */
    String levelName;

    public String getLevelName() {
        return levelName;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    String nickName;
    private ArrayList<SquareListEntity> pics;

    public void setPics(ArrayList<SquareListEntity> pics) {
        this.pics = pics;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public long getFans() {
        return fans;
    }

    public void setFans(long fans) {
        this.fans = fans;
    }

    public int getPicCount() {
        return picCount;
    }

    public void setPicCount(int picCount) {
        this.picCount = picCount;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public boolean isFollow() {
        return follow;
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }


    public String getName() {
        if (name == null) {
            name = "";
        }
        return name;
    }

    public String getHeadImg() {
        if (headImg == null) {
            headImg = "";
        }
        return headImg;
    }

    public String getSex() {
        if (sex == null) {
            sex = "";
        }
        return sex;
    }

    public String getNickName() {
        if (nickName == null) {
            nickName = "";
        }
        return nickName;
    }

    /**
     * The new empty list is stored in the field, so items a caller adds to the returned list stay
     * on this object.
     */
    public ArrayList<SquareListEntity> getPics() {

        if (pics == null) {
            pics = new ArrayList<SquareListEntity>();
        }

        return pics;
    }

    @Override
    public String toString() {
        // Leaves out state, levelName, nickName and pics, and prints the int level between quotes,
        // so the output does not show every field.
        return "SearchUserInfo{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", headImg='" + headImg + '\'' +
                ", fans=" + fans +
                ", picCount=" + picCount +
                ", sex='" + sex + '\'' +
                ", follow=" + follow +
                ", level='" + level + '\'' +
                '}';
    }


    /**
     * 关注 or 取消关注
     */
    public static void changeFriendShip(Context context, SearchUserInfo userInfo, TextHttpResponseHandler handler) {

        // userInfo must not be null, because its getId() is read at once and sent as "uid".
        // Example: with follow true the request goes to delete.json, and with follow false it goes
        // to create.json.
        RequestParams params = new RequestParams();
        params.put("uid", userInfo.getId());
        String url = userInfo.isFollow()
                ? "http://api.example/friendships/delete.json"
                : "http://api.example/friendships/create.json";
        // The outcome is passed only to handler. userInfo.follow keeps its old value here, so the
        // flag changes only if a setFollow call is made.
        HttpClients.post(context, url, params, handler);
    }
}
