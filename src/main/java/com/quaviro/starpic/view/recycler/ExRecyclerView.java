/*
 * Extends RecyclerView to hold a header view, a footer view and item click listeners, and hands
 * them to a CommonRecyclerAdapter or CommonMultiItemRcvAdapter when setAdapter is called. Views
 * and listeners must therefore be set before setAdapter, because later changes do not reach an
 * adapter that is already attached. A scroll listener calls loadingMore when the list reaches the
 * bottom. The isLoadingMore flag blocks further requests until the caller ends the load with
 * finishLoadingMore. For grid layout managers, a span lookup makes header and footer rows fill the
 * whole row.
 */
package com.quaviro.starpic.view.recycler;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.quaviro.starpic.R;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.view.recycler.adapter.CommonRecyclerAdapter;
import com.quaviro.starpic.view.recycler.layoutmanager.ExStaggeredGridLayoutManager;
import com.quaviro.starpic.view.recycler.listener.OnRecyclerViewScrollListener;
import com.quaviro.starpic.view.recycler.multiadapter.CommonMultiItemRcvAdapter;

public class ExRecyclerView extends RecyclerView {

    protected final String TAG = getClass().getSimpleName();
    /**
     * The CommonRecyclerAdapter listener pair is passed to CommonRecyclerAdapter, and the
     * AdapterView pair below is passed to CommonMultiItemRcvAdapter.
     */
    public CommonRecyclerAdapter.OnItemLongClickListener mComRecOnItemLongClickListener = null;
    private CommonRecyclerAdapter.OnItemClickListener mComRecOnItemClickListener = null;
    public AdapterView.OnItemLongClickListener mOnItemLongClickListener = null;
    private AdapterView.OnItemClickListener mOnItemClickListener = null;
    /**
     * Never null by default: the constructor puts in a blank 2-pixel view, so an attached adapter
     * always reserves position 0 for a header unless null is passed to addHeaderView.
     */
    private View mHeaderView = null;
    private View mFooterView = null;

    private OnLoadingMoreListener onLoadingMoreListener;
    /**
     * True from loadingMore until finishLoadingMore, so repeated bottom events during one load
     * trigger only one request.
     */
    private boolean isLoadingMore;

    public ExRecyclerView(Context context) {
        this(context, null);
    }

    public ExRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initDefaultHeaderView(context);

        initDefaultFooterView(context);

        // Each bottom event asks for more data, but only if a listener was registered with
        // setOnLoadingMoreListener.
        this.addOnScrollListener(new OnRecyclerViewScrollListener() {

            @Override
            public void onBottom() {
                if (onLoadingMoreListener != null) {
                    loadingMore(onLoadingMoreListener);
                }
            }
        });
    }

    private void initDefaultHeaderView(Context context) {
        mHeaderView = new View(context);
        ViewGroup.LayoutParams lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, 2);
        mHeaderView.setLayoutParams(lp);
    }

    /**
     * Only GridLayoutManager and ExStaggeredGridLayoutManager get the lookup, and it uses the span
     * count they have at this moment.
     */
    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        if (layout instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layout;
            gridLayoutManager.setSpanSizeLookup(new GridSpanSizeLookup(gridLayoutManager.getSpanCount()));
        } else if (layout instanceof ExStaggeredGridLayoutManager) {
            ExStaggeredGridLayoutManager staggeredGridLayoutManager = (ExStaggeredGridLayoutManager) layout;
            staggeredGridLayoutManager.setSpanSizeLookup(new GridSpanSizeLookup(staggeredGridLayoutManager
                    .getSpanCount()));
        }
    }

    /**
     * Gives header and footer rows the full span and every other row one cell; with a span count
     * of 3, position 0 (the header) returns 3 and a data row returns 1.
     */
    private class GridSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
        private int mSpanSize = 1;

        public GridSpanSizeLookup(int spanSize) {
            mSpanSize = spanSize;
        }

        @Override
        public int getSpanSize(int position) {
            // The adapter is fetched on every call, so the current adapter is used; any adapter
            // that is not a CommonRecyclerAdapter gets 1 for every position.
            CommonRecyclerAdapter adapter = null;
            if (getAdapter() instanceof CommonRecyclerAdapter) {
                adapter = (CommonRecyclerAdapter) getAdapter();
            }
            if (adapter != null && (adapter.getItemViewType(position) == CommonRecyclerAdapter.VIEW_TYPES.HEADER || adapter
                    .getItemViewType(position) == CommonRecyclerAdapter.VIEW_TYPES.FOOTER)) {
                return mSpanSize;
            }
            return 1;
        }
    }

    public void addHeaderView(View headerView) {
        mHeaderView = headerView;
    }

    private void initDefaultFooterView(Context context) {

        // Inflated with no parent, so the layout params are set explicitly on the next lines.
        mFooterView = LayoutInflater.from(context).inflate(R.layout.recycler_view_item_type_footer, null);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mFooterView.setLayoutParams(lp);

        // The cast requires the footer progress image's background to be an AnimationDrawable; its
        // animation is started through UIUtils.post instead of inline.
        final ImageView progress = (ImageView) mFooterView.findViewById(R.id.footer_progressbar);
        final AnimationDrawable animationDrawable = (AnimationDrawable) progress.getBackground();
        if (animationDrawable != null && !animationDrawable.isRunning()) {
            UIUtils.post(new Runnable() {

                @Override
                public void run() {
                    ((AnimationDrawable) progress.getBackground()).start();
                }
            });
        }
    }

    /**
     * Shows the footer and calls the listener 300 ms later on the footer's message queue; the flag
     * stays set until finishLoadingMore is called, so the caller must always end a load that way.
     */
    public void loadingMore(final OnLoadingMoreListener onLoadingMoreListener) {
        if (mFooterView != null && !isLoadingMore) {
            isLoadingMore = true;
            mFooterView.setVisibility(View.VISIBLE);
            mFooterView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    onLoadingMoreListener.loadingMoreData();
                }
            }, 300);
        }
    }

    public void finishLoadingMore() {
        if (isLoadingMore) {
            isLoadingMore = false;
            // INVISIBLE hides the footer but keeps its space in the layout.
            mFooterView.setVisibility(INVISIBLE);

        }
    }

    /**
     * Only takes effect for an adapter set after this call.
     */
    public void addFooterView(View footerView) {
        mFooterView = footerView;
    }

    public View getFooterView() {
        return mFooterView;
    }

    /**
     * Copies listeners and header/footer views into the adapter after attaching it; other adapter
     * types get nothing.
     */
    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof CommonRecyclerAdapter) {
            ((CommonRecyclerAdapter) adapter).setOnItemClickListener(mComRecOnItemClickListener);
            ((CommonRecyclerAdapter) adapter).setOnItemLongClickListener(mComRecOnItemLongClickListener);
            ((CommonRecyclerAdapter) adapter).setCustomHeaderView(mHeaderView);
            ((CommonRecyclerAdapter) adapter).setCustomFooterView(mFooterView);
        } else if (adapter instanceof CommonMultiItemRcvAdapter) {
            ((CommonMultiItemRcvAdapter) adapter).setOnItemClickListener(mOnItemClickListener);
            ((CommonMultiItemRcvAdapter) adapter).setOnItemLongClickListener(mOnItemLongClickListener);
            ((CommonMultiItemRcvAdapter) adapter).setCustomHeaderView(mHeaderView);
            ((CommonMultiItemRcvAdapter) adapter).setCustomFooterView(mFooterView);
        }
    }

    /**
     * Unless isAbsolute is true, a data index is turned into an adapter position; with a header,
     * data index 4 scrolls to position 5.
     */
    public void smoothScrollToPosition(int position, boolean isAbsolute) {
        smoothScrollToPosition(isAbsolute || mHeaderView == null ? position : position + 1);
    }

    /**
     * Register a callback to be invoked when an item in this list has been clicked.
     *
     * @param listener The callback that will be invoked.
     */
    @Deprecated
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }
    /**
     * Register a callback to be invoked when an item in this list has been clicked and held
     *
     * @param listener The callback that will run
     */
    @Deprecated
    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }

    /**
     * Does not start loading itself; the bottom scroll callback calls loadingMore with this
     * listener.
     */
    public void setOnLoadingMoreListener(OnLoadingMoreListener onLoadingMoreListener) {
        this.onLoadingMoreListener = onLoadingMoreListener;
    }

    public static interface OnLoadingMoreListener {
        void loadingMoreData();
    }

    public void setmComRecOnItemLongClickListener(CommonRecyclerAdapter.OnItemLongClickListener mComRecOnItemLongClickListener) {
        this.mComRecOnItemLongClickListener = mComRecOnItemLongClickListener;
    }

    public void setComRecOnItemClickListener(CommonRecyclerAdapter.OnItemClickListener mComRecOnItemClickListener) {
        this.mComRecOnItemClickListener = mComRecOnItemClickListener;
    }

}
