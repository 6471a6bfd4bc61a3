/*
 * Serializable model holding album, picture and artist lists and a HotEventBasicInfo, reached
 * through getters and setters. The getters for pictures, artists and basic replace a null field
 * with a new empty value and store it, so later calls return that same instance.
 */
package com.quaviro.starpic.entity.lick;

import com.quaviro.starpic.entity.AlbumItem;
import com.quaviro.starpic.entity.SquareListEntity;
import com.quaviro.starpic.entity.StarInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class HotEventModel implements Serializable {

    ArrayList<AlbumItem> albums;

    /**
     * Has no null guard, unlike the other getters: it returns null until setAlbums stores a list.
     */
    public ArrayList<AlbumItem> getAlbums() {
        return albums;
    }

    public void setAlbums(ArrayList<AlbumItem> albums) {
        this.albums = albums;
    }

    public void setPictures(ArrayList<SquareListEntity> pictures) {
        this.pictures = pictures;
    }

    public void setArtists(ArrayList<StarInfo> artists) {
        this.artists = artists;
    }

    public void setBasic(HotEventBasicInfo basic) {
        this.basic = basic;
    }

    ArrayList<SquareListEntity> pictures;

    ArrayList<StarInfo> artists;

    HotEventBasicInfo basic;

    public ArrayList<SquareListEntity> getPictures() {
        if (pictures == null) {
            pictures = new ArrayList<SquareListEntity>();
        }
        return pictures;
    }

    public ArrayList<StarInfo> getArtists() {
        if (artists == null) {
            artists = new ArrayList<StarInfo>();
        }
        return artists;
    }

    public HotEventBasicInfo getBasic() {
        if (basic == null) {
            basic = new HotEventBasicInfo();
        }
        return basic;
    }

    /**
     * Reads the fields directly and leaves out albums, so a field that no getter has filled yet
     * prints as null.
     */
    @Override
    public String toString() {
        return "HotEventModel{" +
                "pictures=" + pictures +
                ", artists=" + artists +
                ", basic=" + basic +
                '}';
    }
}
