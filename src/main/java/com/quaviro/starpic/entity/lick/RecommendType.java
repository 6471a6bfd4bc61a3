/*
 * Inherits HotLickType's type strings and adds one more constant.
 */
package com.quaviro.starpic.entity.lick;

import java.io.Serializable;

public class RecommendType extends HotLickType implements Serializable {

    public static final String OLD_TIMEY = "old_timey";//推荐模式下某个模块显示时光相册

}
