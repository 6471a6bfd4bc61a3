package com.quaviro.starpic.view.recycler.layoutmanager;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * StaggeredGridLayoutManager that takes a GridLayoutManager.SpanSizeLookup, as ExRecyclerView sets
 * for its header and footer rows. A row whose span size is larger than 1 is laid out across all
 * columns (full span); the staggered layout has no partial spans.
 */
public class ExStaggeredGridLayoutManager extends StaggeredGridLayoutManager {

    private GridLayoutManager.SpanSizeLookup mSpanSizeLookup;

    public ExStaggeredGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }

    public void setSpanSizeLookup(GridLayoutManager.SpanSizeLookup spanSizeLookup) {
        mSpanSizeLookup = spanSizeLookup;
    }

    /**
     * Every child passes here when the layout adds it, with its layout position already set; the
     * full-span flag is set before it is measured and placed.
     */
    @Override
    public void addView(View child, int index) {
        if (mSpanSizeLookup != null) {
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            lp.setFullSpan(mSpanSizeLookup.getSpanSize(lp.getViewLayoutPosition()) > 1);
        }
        super.addView(child, index);
    }
}
