package com.quaviro.starpic.editpic.entity;

import com.quaviro.starpic.entity.FileItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Process-wide holder of the photos chosen for editing, and of the local photos grouped by folder
 * name as LocalImageInfo last scanned them.
 */
public class LocalImageModel {
    private static LocalImageModel instance;

    private List<FileItem> selectList = new ArrayList<FileItem>();
    private HashMap<String, List<String>> photoMap = new HashMap<String, List<String>>();

    private LocalImageModel() {
    }

    public static LocalImageModel getInstance() {
        if (instance == null) {
            instance = new LocalImageModel();
        }
        return instance;
    }

    public List<FileItem> getSelectList() {
        return selectList;
    }

    /**
     * Keeps the caller's list itself, so changes to the items (e.g. setChangedFilePath) are seen
     * by both.
     */
    public void setSelectList(List<FileItem> selectList) {
        this.selectList = selectList;
    }

    /**
     * Replaces the folder → photo paths map with the scan result.
     */
    public void mapFillPhotoList(HashMap<String, List<String>> imageMap) {
        photoMap.clear();
        photoMap.putAll(imageMap);
    }
}
