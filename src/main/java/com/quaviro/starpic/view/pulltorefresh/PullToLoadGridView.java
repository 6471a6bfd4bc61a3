/*
 * Supplies a plain GridView, built from the given context and attribute set, as the scrollable
 * child that PullToLoadBase wraps; both constructors only pass their arguments to the base.
 */
package com.quaviro.starpic.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 可下拉刷新、上拉加载的GridView
 */
public class PullToLoadGridView extends PullToLoadBase<GridView> {

    public PullToLoadGridView(Context context) {
        super(context);
    }

    public PullToLoadGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        return new GridView(context, attrs);
    }
}
