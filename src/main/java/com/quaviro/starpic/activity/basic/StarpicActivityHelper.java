/*
 * Holds activity-level declarations, here the swipe-back opt-in interface.
 */
package com.quaviro.starpic.activity.basic;

/**
 * Activity辅助定义
 */
public class StarpicActivityHelper {

    /**
     * 实现此接口的Activity声明自己是否允许滑动返回
     */
    public interface EnableSwipeback {
        boolean canSwipe();
    }
}
