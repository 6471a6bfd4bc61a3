/*
 * Serializable series header: a Basic record, an album count and a list of Album items.
 */
package com.quaviro.starpic.entity.lick;

import java.io.Serializable;
import java.util.List;

public class SeriesContentHead implements Serializable {

    public Basic basic;
    public int albumCount;
    public List<Album> albums;
}
