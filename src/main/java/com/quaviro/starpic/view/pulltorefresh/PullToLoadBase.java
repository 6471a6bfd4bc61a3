package com.quaviro.starpic.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.view.dogrefreshlayout.DogRefreshLayout;

/**
 * 下拉刷新、上拉加载的列表容器
 * <p>
 * The list (T) is created by the subclass and is the only content child of the DogRefreshLayout,
 * so pulling down at the top shows the dog header. Pulling up at the bottom scrolls this layout up
 * (getScrollY() > 0) to reveal a "loading" footer. Both gestures end in OnRefreshListener.onRefresh;
 * the listener can tell them apart by the sign of getScrollY() (below 0 during a pull-down's call).
 * onRefreshComplete closes either one.
 */
public abstract class PullToLoadBase<T extends AbsListView> extends DogRefreshLayout {
    private static final int FOOTER_HEIGHT_DP = 48;
    private static final int SCROLL_BACK_DUR = 300;

    protected T mRefreshableView;
    private OnRefreshListener mOnRefreshListener;
    private View mFooterView;
    private int mFooterHeight;
    private int mTouchSlop;
    private float mDownY;
    /**上拉中*/
    private boolean mPullingUp;
    /**上拉加载中，直到onRefreshComplete*/
    private boolean mLoading;
    private Scroller mScroller;

    public PullToLoadBase(Context context) {
        this(context, null);
    }

    public PullToLoadBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mScroller = new Scroller(context);
        mFooterHeight = UIUtils.dip2px(FOOTER_HEIGHT_DP);

        // The list reads the XML attributes (numColumns, spacing, selector ...). It must not take
        // over the id or a hidden state of this layout, and the padding stays on the list only.
        mRefreshableView = createRefreshableView(context, attrs);
        mRefreshableView.setId(android.R.id.list);
        mRefreshableView.setVisibility(VISIBLE);
        setPadding(0, 0, 0, 0);
        mRefreshableView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        addView(mRefreshableView);

        mFooterView = createFooterView(context);
        // The two-argument addView keeps the footer out of DogRefreshLayout's single-child check.
        addView(mFooterView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mFooterHeight));
    }

    /**
     * 创建被包裹的列表
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    private View createFooterView(Context context) {
        LinearLayout footer = new LinearLayout(context);
        footer.setOrientation(LinearLayout.HORIZONTAL);
        footer.setGravity(Gravity.CENTER);
        int size = mFooterHeight / 2;
        ProgressBar progressBar = new ProgressBar(context);
        footer.addView(progressBar, new LinearLayout.LayoutParams(size, size));
        TextView text = new TextView(context);
        text.setText("正在加载...");
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        text.setTextColor(0xff999999);
        text.setPadding(size / 2, 0, 0, 0);
        footer.addView(text);
        return footer;
    }

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
        setOnDogRefreshListener(new OnDogRefreshListener() {
            @Override
            public void refreshing() {
                if (mOnRefreshListener != null) {
                    // The dog header moves the list by translation, not by scrolling this layout:
                    // the pull-down is shown to the listener as a scroll above the top.
                    scrollTo(0, -(int) ViewHelper.getTranslationY(mRefreshableView));
                    mOnRefreshListener.onRefresh();
                    scrollTo(0, 0);
                }
            }

            @Override
            public void completeRefresh() {
            }
        });
    }

    /**
     * 结束刷新或加载
     */
    public void onRefreshComplete() {
        if (mLoading) {
            mLoading = false;
            smoothScrollToY(0);
        }
        finishRefreshing();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The footer sits just below the bottom edge and shows when the layout scrolls up.
        int height = bottom - top;
        mFooterView.layout(0, height, right - left, height + mFooterHeight);
    }

    /**
     * 列表已滑到底部
     */
    private boolean isReadyForPullUp() {
        return !mRefreshableView.canScrollVertically(1);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // AbsListView asks for this as soon as any drag starts, also at its top or bottom where it
        // cannot move. This layout keeps watching for its pulls and only passes the request on.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPullingUp = false;
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mLoading && !IsRefreshing() && mDownY - ev.getY() > mTouchSlop && isReadyForPullUp()) {
                    mPullingUp = true;
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mPullingUp) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Half the finger distance, at most twice the footer height.
                float offset = (mDownY - event.getY()) / 2;
                offset = Math.max(0, Math.min(offset, mFooterHeight * 2));
                scrollTo(0, (int) offset);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mPullingUp = false;
                if (getScrollY() >= mFooterHeight && mOnRefreshListener != null) {
                    // Still scrolled up while the listener runs, so it sees getScrollY() > 0.
                    mLoading = true;
                    smoothScrollToY(mFooterHeight);
                    mOnRefreshListener.onRefresh();
                } else {
                    smoothScrollToY(0);
                }
                break;
        }
        return true;
    }

    private void smoothScrollToY(int y) {
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        mScroller.startScroll(0, getScrollY(), 0, y - getScrollY(), SCROLL_BACK_DUR);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(0, mScroller.getCurrY());
            invalidate();
        }
    }

    /**
     * 刷新监听，下拉和上拉都会回调
     */
    public interface OnRefreshListener {
        void onRefresh();
    }
}
