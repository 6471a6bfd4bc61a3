/*
 * Holds one album found by a search: its id, cover, title, picture count, user and a list of its
 * pictures. It is a plain Serializable bean whose getters return the stored references, so
 * changing the list from getPics changes this object's list. toString joins every field and nests
 * the user's and each picture's own toString.
 */
package com.quaviro.starpic.entity.search;

import com.quaviro.starpic.entity.SquareListEntity;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchAlbumInfo implements Serializable {

    long id ;
    String cover;
    String title;
    /**
     * Stored apart from pics, and nothing here keeps it equal to pics.size().
     */
    int picCount;
    SearchAlbumUserInfo user;
    ArrayList<SquareListEntity> pics;
    
    public long getId() {
        return id;
    }
    public void setId(long id) {
        this.id = id;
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
    public int getPicCount() {
        return picCount;
    }
    public void setPicCount(int picCount) {
        this.picCount = picCount;
    }
    public SearchAlbumUserInfo getUser() {
        return user;
    }
    public void setUser(SearchAlbumUserInfo user) {
        this.user = user;
    }
    public ArrayList<SquareListEntity> getPics() {
        return pics;
    }
    public void setPics(ArrayList<SquareListEntity> pics) {
        this.pics = pics;
    }
    @Override
    public String toString() {
        return "SearchAlbumInfo{" +
                "id=" + id +
                ", cover='" + cover + '\'' +
                ", title='" + title + '\'' +
                ", picCount=" + picCount +
                ", user=" + user +
                ", pics=" + pics +
                '}';
    }
}
