/*
 * Serializable ranking entry for an artist: rank position, head image, name, integer score and
 * artist id.
 */
package com.quaviro.starpic.entity.lick;

import java.io.Serializable;

public class ListArtistInfo implements Serializable {

    private static final String TAG = "ListArtistInfo";
    public int rank;
    public String headImg;
    public String artistName;
    public int score;
    public long artistId;

}
