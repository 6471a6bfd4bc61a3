/*
 * Holds one artist from a search result with name, image, fan and picture counts and a like flag,
 * and sends the change of that flag to the server. changeLikeHate picks the delete or create
 * endpoint from the current like value and sends the artist id. It does not change like itself, so
 * the flag stays as it was until the caller sets it.
 */
package com.quaviro.starpic.entity;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quaviro.starpic.HttpClients;

import java.io.Serializable;

/**
 * 搜索 明星信息
 */
public class SearchStarInfo implements Serializable {
    //id
    private long id;
    //名字
    private String name;
    //头像
    private String headImg;
    //粉丝数
    private long fans;
    //照片数
    private int picCount;
    /**
     * Read by changeLikeHate: true sends the next request to the delete endpoint, false to the
     * create endpoint.
     */
    private boolean like;

    public boolean isLike() {
        return like;
    }

    public void setLike(boolean like) {
        this.like = like;
    }

    public int getPicCount() {
        return picCount;
    }

    public void setPicCount(int picCount) {
        this.picCount = picCount;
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

    public void setName(String name) {
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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

    @Override
    public String toString() {
        // Reads name and headImg directly, so unset values print as null unless a getter has
        // already filled them.
        return "SearchStarInfo{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", headImg='" + headImg + '\'' +
                ", fans=" + fans +
                ", picCount=" + picCount +
                ", like=" + like +
                '}';
    }

    public static void changeLikeHate(Context context,
                                      final SearchStarInfo searchStarInfo, TextHttpResponseHandler textHttpResponseHandler) {
        RequestParams params = new RequestParams();
        // getId has no null case, so an unset id is sent as 0.
        params.put("artistId",  searchStarInfo.getId());
        String url;


        // e.g. like false sends to create; like true sends to delete.
        if (searchStarInfo.isLike()){//喜欢，比如点了就变不喜欢，删除订阅
            url = "http://api.example/picture/sub/delete.json";

        }else {
            url = "http://api.example/picture/sub/create.json";
        }
        // The reply goes to the passed handler; this method returns before it arrives and returns
        // nothing.
        HttpClients.post(context,
                url,
                params,
                textHttpResponseHandler);
    }
}
