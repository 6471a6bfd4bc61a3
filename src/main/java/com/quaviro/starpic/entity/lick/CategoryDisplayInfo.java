/*
 * Adds only a getter for the imgUrl inherited from LickGodInfo.
 */
package com.quaviro.starpic.entity.lick;

/**
 * 舔图分类列表的一项，字段与 LickGodInfo 相同。
 */
public class CategoryDisplayInfo extends LickGodInfo {

    public String getImgUrl() {
        return imgUrl;
    }
}
