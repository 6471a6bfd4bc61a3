/*
 * Groups the sections of a combined search result: one artist, plus lists of users, topics, albums
 * and pictures. Every section starts as null and is held and returned by reference, so a reader
 * must check for null before iterating. Java serialization of this object succeeds only if the
 * classes it holds are serializable as well.
 */
package com.quaviro.starpic.entity.search;

import com.quaviro.starpic.entity.SearchStarInfo;
import com.quaviro.starpic.entity.SearchTopicInfo;
import com.quaviro.starpic.entity.SearchUserInfo;
import com.quaviro.starpic.entity.SquareListEntity;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchAllModel implements Serializable{

    /**
     * A single artist, unlike the other sections, which are lists.
     */
    SearchStarInfo artist;
    ArrayList<SearchUserInfo> users;
    ArrayList<SearchTopicInfo> topics;
    ArrayList<SearchAlbumInfo> albums;
    ArrayList<SquareListEntity> pics;
    
    public ArrayList<SquareListEntity> getPics() {
        return pics;
    }
    public void setPics(ArrayList<SquareListEntity> pics) {
        this.pics = pics;
    }

    public SearchStarInfo getArtist() {
        return artist;
    }
    public void setArtist(SearchStarInfo artist) {
        this.artist = artist;
    }
    public ArrayList<SearchUserInfo> getUsers() {
        return users;
    }
    public void setUsers(ArrayList<SearchUserInfo> users) {
        this.users = users;
    }
    public ArrayList<SearchTopicInfo> getTopics() {
        return topics;
    }
    public void setTopics(ArrayList<SearchTopicInfo> topics) {
        this.topics = topics;
    }
    public ArrayList<SearchAlbumInfo> getAlbums() {
        return albums;
    }
    public void setAlbums(ArrayList<SearchAlbumInfo> albums) {
        this.albums = albums;
    }
    @Override
    public String toString() {
        // An unset section prints as "null", and each list prints its elements through their own
        // toString.
        return "SearchAllModel{" +
                "artist=" + artist +
                ", users=" + users +
                ", topics=" + topics +
                ", albums=" + albums +
                ", pics=" + pics +
                '}';
    }
}
