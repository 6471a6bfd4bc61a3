package com.quaviro.starpic.editpic.entity;

import java.util.ArrayList;

/**
 * A sticker group (套图) of PagerEditBottom, read from the assets index by fastjson. icon is a plain
 * asset path; list holds the group's stickers, all of one type.
 */
public class TaotuItem {
    private String icon;
    private ArrayList<PasterItem> list;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public ArrayList<PasterItem> getList() {
        return list;
    }

    public void setList(ArrayList<PasterItem> list) {
        this.list = list;
    }
}
