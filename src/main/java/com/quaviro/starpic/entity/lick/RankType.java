package com.quaviro.starpic.entity.lick;

import java.io.Serializable;

/**
 * Plain String constants, not an enum, so comparisons must use equals, not ==.
 */
public class RankType implements Serializable {

    public static final String TOPIC = "topic";//榜单 话题王

    public static final String STAR = "star";//榜单 明星王

    public static final String GOD = "god";//榜单 帝

    public static final String POWER = "power";//榜单 权

}
