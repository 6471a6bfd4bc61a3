/*
 * Serializable rank entry holding a type string, a head image and an owning id.
 */
package com.quaviro.starpic.entity.lick;

import java.io.Serializable;

public class Rank implements Serializable{

    public String type;

    public String headImg;

    public long belongId;//所属用户ID
}
