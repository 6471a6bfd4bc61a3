/*
 * Serializable payload pairing a Basic header and one Album with an album count.
 */
package com.quaviro.starpic.entity.lick;

import java.io.Serializable;

public class ExclusiveOriginalInfo implements Serializable {
    public Basic basic;
    public int albumCount;
    public Album album;
}
