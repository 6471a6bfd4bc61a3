/*
 * Adds nothing to HorizontalListView: each constructor passes straight to the matching one there,
 * so every scroll, layout and click rule comes from that class.
 */
package com.quaviro.starpic.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 引导页添加明星的横向列表，行为同HorizontalListView
 */
public class CustomHorizontalListView extends HorizontalListView {

    public CustomHorizontalListView(Context context) {
        super(context);
    }

    public CustomHorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomHorizontalListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
