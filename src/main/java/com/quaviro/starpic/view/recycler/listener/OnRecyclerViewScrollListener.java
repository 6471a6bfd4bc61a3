package com.quaviro.starpic.view.recycler.listener;

import android.support.v7.widget.RecyclerView;

/**
 * Reports reaching the top while scrolling up and the bottom while scrolling down. The layout
 * pass (dy == 0) reports neither, so a short list does not look like a scroll to the bottom.
 */
public abstract class OnRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (dy < 0 && !recyclerView.canScrollVertically(-1)) {
            onTop();
        } else if (dy > 0 && !recyclerView.canScrollVertically(1)) {
            onBottom();
        }
    }

    public void onTop() {
    }

    public void onBottom() {
    }
}
