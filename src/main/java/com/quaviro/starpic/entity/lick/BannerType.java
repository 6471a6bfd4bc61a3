/*
 * Adds two more type string constants to those it inherits from HotLickType.
 */
package com.quaviro.starpic.entity.lick;

import java.io.Serializable;

public class BannerType extends HotLickType implements Serializable {
    public static final String WEBVIEW = "webview";
    public static final String HOTTOPIC = "hottopic";
}
