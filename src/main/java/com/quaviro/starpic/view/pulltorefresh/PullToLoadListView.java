/*
 * Supplies a plain ListView, built from the given context and attribute set, as the scrollable
 * child that PullToLoadBase wraps; both constructors only pass their arguments to the base.
 */
package com.quaviro.starpic.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 可下拉刷新、上拉加载的ListView
 */
public class PullToLoadListView extends PullToLoadBase<ListView> {

    public PullToLoadListView(Context context) {
        super(context);
    }

    public PullToLoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        return new ListView(context, attrs);
    }
}
