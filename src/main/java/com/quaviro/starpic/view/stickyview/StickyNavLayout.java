/*
 * Vertical LinearLayout that scrolls its own content so a top view slides out of sight while a nav
 * view stays above a ViewPager, and that shares vertical drags with the scrollable view inside the
 * pager's current fragment. onInterceptTouchEvent claims a drag when the inner view is at its
 * start or the top is still showing; onTouchEvent then moves the layout with scrollBy or, after
 * release, with an OverScroller fling that computeScroll applies frame by frame. Every offset
 * passes through scrollTo, which clamps it to 0..mTopViewHeight, updates isTopHidden and reports a
 * 0-255 value to the listener. With imageBig set, some drags only report a scale factor to an
 * onFangDaListener instead of scrolling. setmTopTop must be called before the first measure and
 * setStickyNavLayoutListener before the first scroll, since onMeasure and scrollTo use those
 * objects directly.
 */
package com.quaviro.starpic.view.stickyview;

import android.content.Context;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.OverScroller;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.quaviro.starpic.R;
import com.quaviro.starpic.event.CommonEvents;
import de.greenrobot.event.EventBus;
import com.quaviro.starpic.view.irregularview.xlistview.XListView;
import com.quaviro.starpic.view.pulltorefresh.PullToLoadGridView;
import com.quaviro.starpic.view.pulltorefresh.PullToLoadListView;
import com.quaviro.starpic.view.recycler.ExRecyclerView;

public class StickyNavLayout extends LinearLayout {

    private View mTop;
    private View mTopTop;
    private View mNav;
    private ViewPager mViewPager;

    private int mTouchSlop;
    private int mMaximumVelocity, mMinimumVelocity;

    /**
     * Largest scroll offset of the layout, e.g. a 600 px top view and a 100 px mTopTop give 500;
     * set in onSizeChanged or by setmTopViewHeight.
     */
    private int mTopViewHeight;
    /**
     * onInterceptTouchEvent sets this only on ACTION_DOWN, so its dy is measured from the down
     * point, while onTouchEvent moves it forward after each step.
     */
    private float mLastY;
    /**
     * Set once a move passes the touch slop in either touch method; cleared only on ACTION_UP or
     * ACTION_CANCEL in onTouchEvent.
     */
    private boolean mDragging;

    private VelocityTracker mVelocityTracker;
    private OverScroller mScroller;

    /**
     * Chosen by getCurrentScrollView; when null, no branch in onInterceptTouchEvent matches and
     * nothing is intercepted.
     */
    private ViewGroup mInnerScrollView;
    View firstInnerChild = null;
    private boolean isTopHidden = false;


    private int mOldTopHeight;// measured height of the top view when the size last changed
    /**
     * Both flags are set together in onTouchEvent; fangDaFlag also keeps computeScroll from
     * applying fling offsets, and suoFangFlag decides whether onSuoFang runs on release.
     */
    private boolean suoFangFlag=false;
    private boolean fangDaFlag=false;
    private onStickyNavLayoutListener stickyNavLayoutListener;
    private onFangDaListener fangDaListener;
    private boolean imageBig=false;
    public StickyNavLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        mScroller = new OverScroller(context);
        // Obtained again lazily in onTouchEvent, because onDetachedFromWindow recycles it and sets
        // it to null.
        mVelocityTracker = VelocityTracker.obtain();
        // Slop and fling limits are read once, in pixels scaled for this display.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mMaximumVelocity = ViewConfiguration.get(context)
                .getScaledMaximumFlingVelocity();

        mMinimumVelocity = ViewConfiguration.get(context)
                .getScaledMinimumFlingVelocity();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // mTopTop is not looked up here; it must be supplied through setmTopTop.
        mTop = findViewById(R.id.id_stickynavlayout_topview);
        mNav = findViewById(R.id.id_stickynavlayout_indicator);
        View view = findViewById(R.id.id_stickynavlayout_viewpager);
        // A missing view also fails this check, since null is not an instance of ViewPager.
        if (!(view instanceof ViewPager)) {
            throw new RuntimeException(
                    "id_stickynavlayout_viewpager should used by ViewPager !");
        }
        mViewPager = (ViewPager) view;

    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The pager height is set after super.onMeasure, so the new value applies on the next
        // measure pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ViewGroup.LayoutParams params = mViewPager.getLayoutParams();
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // Example: 1920 measured, 120 nav, 100 mTopTop gives 1700; scrolled by
                // mTopViewHeight, the last 100 px of the top view, the nav and the pager exactly
                // fill the layout.
                params.height = getMeasuredHeight()
                        - mNav.getMeasuredHeight() - mTopTop.getHeight();
            } else {
                // Older releases subtract mTopTop's height twice, e.g. 1920 - 120 - 200 = 1600.
                params.height = getMeasuredHeight()
                        - mNav.getMeasuredHeight() - mTopTop.getHeight() * 2;
            }
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Scrolling by this much leaves the bottom mTopTop-height pixels of the top view on
        // screen.
        mTopViewHeight = mTop.getMeasuredHeight()-mTopTop.getHeight();
        // Baseline that onTouchEvent compares against to tell whether the top view has grown since
        // the last size change.
        mOldTopHeight=mTop.getMeasuredHeight();
    }

    public  View getmTop() {
        return mTop;
    }
    public View getmTopTop(){
        return mTopTop;
    }

    public void setmTopTop(View mTopTop) {
        this.mTopTop = mTopTop;
    }

    /**
     * Overrides the range from onSizeChanged until the next size change; fling and scrollTo both
     * clamp to it.
     */
    public void setmTopViewHeight(int mTopViewHeight) {
        this.mTopViewHeight = mTopViewHeight;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = false;
        int action = ev.getAction();
        float y = ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mLastY = y;
                break;
            case MotionEvent.ACTION_MOVE:

                float dy = y - mLastY;
                // Looked up on each move so the checks below test the page shown now.
                getCurrentScrollView();

                if (Math.abs(dy) > mTouchSlop) {// moved further than the touch slop
                    // Setting this here lets onTouchEvent scroll on the first move it receives
                    // after the intercept, without re-checking the slop.
                    mDragging = true;
                    if (mInnerScrollView instanceof ScrollView) {
                        // Intercept when the top is hidden, the inner view is at its start and the
                        // finger moves down, or when the top is visible and the inner view is at
                        // its start or the finger moves up; with the top hidden and the finger
                        // moving up, the inner view keeps the drag.
                        if ((isTopHidden && ((ScrollView) mInnerScrollView).getScrollY() == 0 && (dy > 0)) || (!isTopHidden && (((ScrollView) mInnerScrollView).getScrollY() == 0 || !(dy > 0)))) {
                            intercept = true;
                        }
                    } else if (mInnerScrollView instanceof AbsListView) {
                        // Lists and grids alike: at the start when the first row's top is 0.
                        AbsListView lv = (AbsListView) mInnerScrollView;
                        // An empty list has nothing to scroll, so the layout takes the drag.
                        if (lv.getCount() != 0) {
                            View c = lv.getChildAt(0);
                            // The first visible child's top at 0 stands in for scroll position 0;
                            // a null first child counts as the start only while the top is
                            // visible.
                            if ((isTopHidden && c != null && c.getTop() == 0 && dy > 0) || (!isTopHidden && (c == null || c.getTop() == 0 || !(dy > 0)))) {
                                intercept = true;
                            }
                        } else {
                            intercept = true;
                        }

                    } else if (mInnerScrollView instanceof XListView) {
                        XListView lv = (XListView) mInnerScrollView;
                        if (lv.getCount() != 0) {
                            View c = lv.getChildAt(0);
                            if ((isTopHidden && c != null && c.getTop() == 0 && dy > 0) || (!isTopHidden && (c == null || c.getTop() == 0 || !(dy > 0)))) {
                                intercept = true;
                            }
                        } else {
                            intercept = true;
                        }

                    } else if (mInnerScrollView instanceof PullToLoadListView) {
                        PullToLoadListView lv = (PullToLoadListView) mInnerScrollView;
                        // The start test runs on the wrapped ListView, whose children are the
                        // rows.
                        ListView listView = lv.getRefreshableView();
                        if (listView.getCount() != 0) {
                            View c = listView.getChildAt(0);
                            if ((isTopHidden && c != null && c.getTop() == 0 && dy > 0) || (!isTopHidden && (c == null || c.getTop() == 0 || !(dy > 0)))) {
                                intercept = true;
                            }
                        } else {
                            intercept = true;
                        }

                    } else if (mInnerScrollView instanceof ExRecyclerView) {
                        ExRecyclerView listView = (ExRecyclerView) mInnerScrollView;
                        // No count check here: with no children c is null, which intercepts only
                        // while the top is visible.
                        View c = listView.getChildAt(0);
                        if ((isTopHidden && c != null && c.getTop() == 0 && dy > 0) || (!isTopHidden && (c == null || c.getTop() == 0 || !(dy > 0)))) {
                            intercept = true;
                        }

                    } else if (mInnerScrollView instanceof PullToLoadGridView) {
                        PullToLoadGridView lv = (PullToLoadGridView) mInnerScrollView;
                        GridView gridView = lv.getRefreshableView();
                        if (gridView.getCount() != 0) {
                            firstInnerChild = gridView.getChildAt(0);
                            if ((isTopHidden && firstInnerChild != null && firstInnerChild.getTop() == 0 && dy > 0) || (!isTopHidden && (firstInnerChild == null || firstInnerChild.getTop() == 0 || !(dy > 0)))) {
                                intercept = true;
                            }
                        } else {
                            intercept = true;
                        }

                    } else if (mInnerScrollView instanceof RelativeLayout) {
                        // A RelativeLayout page has no scroll position, so any drag past the slop
                        // moves the layout.
                        intercept = true;
                    }

                }

                break;
        }

        return intercept || super.onInterceptTouchEvent(ev);
    }

    private void getCurrentScrollView() {
        int currentItem = mViewPager.getCurrentItem();
        PagerAdapter a = mViewPager.getAdapter();
        // Direct children are scanned in order and the first matching one that is not GONE is
        // kept; if every match is GONE the last one scanned stays, with no match the result is
        // null, and a fragment without a view leaves the previous value.
        if (a instanceof FragmentPagerAdapter) {
            FragmentPagerAdapter fadapter = (FragmentPagerAdapter) a;
            Fragment item = fadapter.getItem(currentItem);
            // The search runs on every call, so the view found follows page changes.
            if (item != null && item.getView() != null) {
                ViewGroup rootLayout = (ViewGroup) item.getView();
                mInnerScrollView = null;
                for (int i = 0; i < rootLayout.getChildCount(); i++) {
                    if (rootLayout.getChildAt(i) instanceof ScrollView || rootLayout.getChildAt(i) instanceof ExRecyclerView || rootLayout.getChildAt(i) instanceof RelativeLayout || rootLayout.getChildAt(i) instanceof XListView || rootLayout.getChildAt(i) instanceof ListView || rootLayout.getChildAt(i) instanceof GridView || rootLayout.getChildAt(i) instanceof PullToLoadListView || rootLayout.getChildAt(i) instanceof PullToLoadGridView) {
                        mInnerScrollView = (ViewGroup) rootLayout.getChildAt(i);
                        if (mInnerScrollView.getVisibility() == View.GONE) {
                            continue;
                        } else {
                            break;
                        }
                    }
                }
            }
        } else if (a instanceof FragmentStatePagerAdapter) {
            FragmentStatePagerAdapter fadapter = (FragmentStatePagerAdapter) a;
            Fragment item = fadapter.getItem(currentItem);
            if (item != null && item.getView() != null) {
                ViewGroup rootLayout = (ViewGroup) item.getView();
                // Pages of a state adapter are searched by id anywhere in their tree; a GONE match
                // is replaced by the root's second child, taken without a type check.
                mInnerScrollView = (ViewGroup) item.getView().findViewById(R.id.id_stickynavlayout_innerscrollview);
                if (mInnerScrollView != null && mInnerScrollView.getVisibility() == View.GONE) {
                    mInnerScrollView = (ViewGroup) rootLayout.getChildAt(1);
                }
                // The fallback scan matches the same types as the one above except ScrollView.
                if (mInnerScrollView == null) {
                    for (int i = 0; i < rootLayout.getChildCount(); i++) {
                        if (rootLayout.getChildAt(i) instanceof ExRecyclerView || rootLayout.getChildAt(i) instanceof RelativeLayout || rootLayout.getChildAt(i) instanceof XListView || rootLayout.getChildAt(i) instanceof ListView || rootLayout.getChildAt(i) instanceof GridView || rootLayout.getChildAt(i) instanceof PullToLoadListView || rootLayout.getChildAt(i) instanceof PullToLoadGridView) {
                            mInnerScrollView = (ViewGroup) rootLayout.getChildAt(i);
                            if (mInnerScrollView.getVisibility() == View.GONE) {
                                continue;
                            } else {
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);

        int action = event.getAction();
        float y = event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A touch stops a running fling so the finger takes over from the current offset.
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                mVelocityTracker.clear();
                mVelocityTracker.addMovement(event);
                mLastY = y;
                // Returning true claims the gesture so the later move and up events arrive here.
                return true;

            case MotionEvent.ACTION_MOVE:
                // Positive dy means the finger moved down; scrollBy with -dy moves the content
                // along with the finger.
                float dy = y - mLastY;

                if (!mDragging && Math.abs(dy) > mTouchSlop) {
                    mDragging = true;
                }

                if (mDragging) {
                    // Branches are tried in order: scroll back down while scrolled; at offset 0
                    // pulling down, or with the top still larger than mOldTopHeight, only set the
                    // flags so a scale is reported; at offset 0 with the top at its old size,
                    // scroll up; otherwise scroll up while offset plus mTopTop's height stays
                    // within mOldTopHeight.
                    if(imageBig){
                    if(dy>0&&getScrollY()>0){
                        scrollBy(0, (int) -dy);
                            fangDaFlag=false;
                            suoFangFlag=false;
                        }else if(mOldTopHeight<=mTop.getMeasuredHeight()&&getScrollY()==0&&dy>0){
                            // pulling down at the top: enlarge the header
                            fangDaFlag=true;
                            suoFangFlag=true;
                        }else if(mOldTopHeight==mTop.getMeasuredHeight()&&getScrollY()==0&&dy<0){
                            // header at its original size: scroll up
                            scrollBy(0, (int) -dy);
                            fangDaFlag=false;
                            suoFangFlag=false;
                        }else if(mOldTopHeight<mTop.getMeasuredHeight()&&getScrollY()==0&&dy<0){
                            // header still enlarged: shrink it while moving up
                            fangDaFlag=true;
                            suoFangFlag=true;
                        }else if(mOldTopHeight>=getScrollY()+mTopTop.getHeight()&&dy<0){
                            scrollBy(0, (int) -dy);
                            fangDaFlag=false;
                            suoFangFlag=false;
                        }
                    }else{
                        scrollBy(0, (int) -dy);
                    }
                    // Advanced even when no branch scrolled, so the next dy is again one step.
                    mLastY = y;
                }

                if(imageBig&&fangDaFlag){
                    // Example: dy 40 with a 400 px top gives (20 + 400) / 400 = 1.05, and the
                    // second argument is 1.05 * 20 = 21.
                    float scale=(dy/2+mTop.getHeight())/mTop.getHeight();// scale factor for the header
                    if(fangDaListener!=null){
                        fangDaListener.onFangDa(scale, scale*dy/2);
                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                // Cancel ends the drag without a fling or any listener call.
                mDragging = false;
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }

                break;
            case MotionEvent.ACTION_UP:
                mDragging = false;
                // Velocity in pixels per second, capped at the system's maximum fling velocity.
                mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                int velocityY = (int) mVelocityTracker.getYVelocity();
                if (Math.abs(velocityY) > mMinimumVelocity) {
                    // Negated because a downward finger speed is positive but must lower the
                    // offset, e.g. 2000 px/s down flings toward 0.
                    fling(-velocityY);
                }
                if(imageBig){
                    // Growth of more than 250 px over mOldTopHeight at release posts a refresh
                    // event on the default EventBus.
                    if(mTop.getMeasuredHeight()-mOldTopHeight>250){
                        EventBus.getDefault().post(new CommonEvents<String>("ALL_HOMEPAGE_REFRESH_FLAG","ALL_HOMEPAGE_REFRESH_FLAG"));
                    }
                    if(suoFangFlag){
                        if(fangDaListener!=null) {
                            // Only reached when a move during this gesture left suoFangFlag set.
                            fangDaListener.onSuoFang(getScrollY());
                        }
                    }
                }
                mVelocityTracker.clear();
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mVelocityTracker != null) {
            // A recycled tracker must not be reused, so the field is cleared for onTouchEvent to
            // obtain a new one.
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    public void fling(int velocityY) {
        // Bounded between offset 0 and mTopViewHeight with no horizontal range; invalidate starts
        // the frames that drive computeScroll.
        mScroller.fling(0, getScrollY(), 0, velocityY, 0, 0, 0, mTopViewHeight);

        invalidate();
    }

    @Override
    public void scrollTo(int x, int y) {
        // Every scroll, from drags, flings or callers, is clamped to 0..mTopViewHeight here.
        if (y < 0) {
            y = 0;
        }
        if (y > mTopViewHeight) {
            y = mTopViewHeight;
        }
        // An unchanged offset skips the scroll, but the listener below is still notified.
        if (y != getScrollY()) {
            super.scrollTo(x, y);
        }
        isTopHidden = getScrollY() == mTopViewHeight;

        // Reports 0 at the start and 255 at full scroll; between them the value is y/4, e.g. 400
        // gives 100, and offsets from 1020 up to just below the maximum send nothing.
        if(y==0){
            stickyNavLayoutListener.onStickyNavHead(isTopHidden, 0);
        }else{
            if(y==mTopViewHeight){
                stickyNavLayoutListener.onStickyNavHead(isTopHidden, 255);
            }else if(y/4<255){
                stickyNavLayoutListener.onStickyNavHead(isTopHidden, y/4);
            }
        }

    }

    @Override
    public void computeScroll() {
        // Each frame takes the scroller's next position and asks for another frame until the fling
        // ends.
        if (mScroller.computeScrollOffset()) {
            // while the header is being enlarged the fling does not scroll the layout
            if(!fangDaFlag){
                scrollTo(0, mScroller.getCurrY());
            }
            invalidate();
        }
    }
    public void setStickyNavLayoutListener(onStickyNavLayoutListener listener){
        this.stickyNavLayoutListener=listener;
    }
    public void setonFangDa(onFangDaListener fangDaListener){
        this.fangDaListener=fangDaListener;
    }
    public interface onStickyNavLayoutListener{
        public void onStickyNavHead(boolean isTopHidden,int value);
    }
    public interface onFangDaListener{
        public void onFangDa(float scale,float middleX);
        public void onSuoFang(int height);
    }

    public boolean isImageBig() {
        return imageBig;
    }

    /**
     * When true, drags in onTouchEvent go through the branch logic instead of plain scrolling.
     */
    public void setImageBig(boolean imageBig) {
        this.imageBig = imageBig;
    }
}
