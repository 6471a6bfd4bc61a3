/*
 * Groups the results of one search into four lists: topics, tags, artists and users. Each getter
 * creates and stores an empty list when its field is null, so callers can iterate or add without a
 * null check and the additions stay in this object. Setters keep the caller's list itself, so
 * later changes to that list show here.
 */
package com.quaviro.starpic.entity;

import com.quaviro.starpic.entity.search.TopicOrTagModel;

import java.util.ArrayList;

/**
 * 搜索的内容实体
 */
public class SearchInfoModel {
    private ArrayList<TopicOrTagModel> topics;
    private ArrayList<TopicOrTagModel> tags;
    private ArrayList<SearchStarInfo> artists;
    private ArrayList<SearchUserInfo> users;

    public void setTopics(ArrayList<TopicOrTagModel> topics) {
        this.topics = topics;
    }

    public void setTags(ArrayList<TopicOrTagModel> tags) {
        this.tags = tags;
    }

    public void setArtists(ArrayList<SearchStarInfo> artists) {
        this.artists = artists;
    }

    public void setUsers(ArrayList<SearchUserInfo> users) {
        this.users = users;
    }

    public ArrayList<TopicOrTagModel> getTopics() {
        if (topics == null) {
            topics = new ArrayList<TopicOrTagModel>();
        }
        return topics;
    }

    public ArrayList<TopicOrTagModel> getTags() {
        if (tags == null) {
            tags = new ArrayList<TopicOrTagModel>();
        }
        return tags;
    }

    public ArrayList<SearchStarInfo> getArtists() {
        if (artists == null) {
            artists = new ArrayList<SearchStarInfo>();
        }
        return artists;
    }

    public ArrayList<SearchUserInfo> getUsers() {
        if (users == null) {
            users = new ArrayList<SearchUserInfo>();
        }
        return users;
    }

    @Override
    public String toString() {
        // Reads the fields directly, so a list never set and never read through its getter prints
        // as null rather than as an empty list.
        return "SearchInfoModel{" +
                "topics=" + topics +
                ", tags=" + tags +
                ", artists=" + artists +
                ", users=" + users +
                '}';
    }


}
