/*
 * Serializable payload grouping a Basic header with artist, album and picture lists and an album
 * count.
 */
package com.quaviro.starpic.entity.lick;

import java.io.Serializable;
import java.util.List;

public class ExclusiveArtistInfo implements Serializable {
    public Basic basic;
    public List<Artist> artists; //明星
    public List<Album> albums; //最新专辑列表
    public List<Picture> pictures; //最新写真图列表
    public int albumCount;
}
