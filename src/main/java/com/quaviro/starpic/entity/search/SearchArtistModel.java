/*
 * Holds an artist search result as lists of artists, pictures and topics behind private fields. It
 * does not implement Serializable, unlike SearchAllModel and SearchAlbumInfo, so it cannot go
 * through Java serialization, such as Bundle.putSerializable.
 */
package com.quaviro.starpic.entity.search;

import com.quaviro.starpic.entity.SearchStarInfo;
import com.quaviro.starpic.entity.SearchTopicInfo;
import com.quaviro.starpic.entity.SquareListEntity;

import java.util.ArrayList;

public class SearchArtistModel {
    private ArrayList<SearchStarInfo> artists ;
    private ArrayList<SquareListEntity> pics;
    private ArrayList<SearchTopicInfo> topics;
    

    public ArrayList<SquareListEntity> getPics() {
        return pics;
    }

    public void setPics(ArrayList<SquareListEntity> pics) {
        this.pics = pics;
    }

    public ArrayList<SearchTopicInfo> getTopics() {
        return topics;
    }

    public void setTopics(ArrayList<SearchTopicInfo> topics) {
        this.topics = topics;
    }

    public ArrayList<SearchStarInfo> getArtists() {
        return artists;
    }

    public void setArtists(ArrayList<SearchStarInfo> artists) {
        this.artists = artists;
    }

    @Override
    public String toString() {
        return "SearchArtistModel{" +
                "artists=" + artists +
                ", pics=" + pics +
                ", topics=" + topics +
                '}';
    }

}
