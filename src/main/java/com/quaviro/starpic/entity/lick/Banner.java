/*
 * Serializable banner record with a type string, a numeric target id, cover and link strings, and
 * a title.
 */
package com.quaviro.starpic.entity.lick;

import java.io.Serializable;

public class Banner implements Serializable {
    /**
     * 跳转的类型
     */
    public String type;
    /**
     * 跳转的目标ID
     */
    public long id;
    /**
     * BANNER的图片
     */
    public String cover;
    /**
     * 链接
     */
    public String link;

    public String title;
}
