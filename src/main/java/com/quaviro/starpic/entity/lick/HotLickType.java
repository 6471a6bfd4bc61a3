/*
 * Public string constants naming the type modes; BannerType and RecommendType extend this class,
 * so these constants can also be reached through them.
 */
package com.quaviro.starpic.entity.lick;

import java.io.Serializable;

public class HotLickType implements Serializable {

    //个人专辑模式
    public static final String VUSER = "vuser";

    //明星专辑模式
    public static final String ARTIST = "artist";

    //独家专辑模式
    public static final String SOLE = "sole";

    //系列专辑模式
    public static final String SERIES = "series";

    //专权重大型主题
    public static final String HOTTOPICSET = "hottopicset";

    //热点模式
    public static final String HOTEVENT = "hotevent";

}
