/*
 * Wraps the suggestion words for search input; data is null until set.
 */
package com.quaviro.starpic.entity.search;

import java.util.ArrayList;

/**
 * 搜索联想词 {data:[...]}
 */
public class SearchSuggestDataModel {

    private ArrayList<String> data;

    public ArrayList<String> getData() {
        return data;
    }

    public void setData(ArrayList<String> data) {
        this.data = data;
    }
}
