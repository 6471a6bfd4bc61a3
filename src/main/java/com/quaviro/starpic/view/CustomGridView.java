/*
 * A GridView placed inside a scrolling parent takes the height of all its rows instead of
 * scrolling them itself; only the height measure is changed, and the width spec passes through
 * unchanged.
 */
package com.quaviro.starpic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不滚动的GridView，在滚动的父布局里展开显示全部行
 */
public class CustomGridView extends GridView {

    public CustomGridView(Context context) {
        super(context);
    }

    public CustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with the largest size makes GridView measure the height of all its rows.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // Shifting right by two keeps the size below the 30 bits a measure spec holds for it, so
        // the AT_MOST mode bits stay intact.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
