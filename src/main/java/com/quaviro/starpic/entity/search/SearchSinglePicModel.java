/*
 * Wraps the single-picture search results, which reuse SquareListEntity; data stays null until
 * set.
 */
package com.quaviro.starpic.entity.search;

import com.quaviro.starpic.entity.SquareListEntity;

import java.util.ArrayList;

/**
 * 搜索单图结果 {data:[...]}
 */
public class SearchSinglePicModel {

    /**
     * The getter returns this list itself, so changing it changes the model.
     */
    private ArrayList<SquareListEntity> data;

    public ArrayList<SquareListEntity> getData() {
        return data;
    }

    public void setData(ArrayList<SquareListEntity> data) {
        this.data = data;
    }
}
