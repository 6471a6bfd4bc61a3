/*
 * Wraps the album search results; getData returns null if the list was never set.
 */
package com.quaviro.starpic.entity.search;

import java.util.ArrayList;

/**
 * 搜索图集结果 {data:[...]}
 */
public class SearchAlbumModel {

    private ArrayList<SearchAlbumInfo> data;

    public ArrayList<SearchAlbumInfo> getData() {
        return data;
    }

    public void setData(ArrayList<SearchAlbumInfo> data) {
        this.data = data;
    }
}
