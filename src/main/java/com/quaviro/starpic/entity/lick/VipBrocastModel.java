/*
 * Serializable payload with a UserInfo, a Basic header, an album count, and picture, artist, album
 * and MedalModel lists; only medals is typed as ArrayList.
 */
package com.quaviro.starpic.entity.lick;

import com.quaviro.starpic.entity.MedalModel;
import com.quaviro.starpic.entity.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VipBrocastModel implements Serializable {

    public UserInfo user;
    public List<Picture> pictures;
    public List<Artist> artists;
    public List<Album> albums;
    public Basic basic;
    public int albumCount;
    public ArrayList<MedalModel> medals;
}
