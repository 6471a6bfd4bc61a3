/*
 * Keeps a window of adapter items as children, from position mLeftViewIndex + 1 to mRightViewIndex
 * - 1, laid out side by side starting at mDisplayOffset. Touch events feed a GestureDetector: a
 * drag adds to mNextX, while a fling and scrollTo drive a Scroller, and setSelection sets
 * mPendingSelection; each then requests a layout. onLayout is where the scrolling is applied: it
 * moves mNextX to the scroller's position, recycles children that leave the width, adds new ones
 * at either side and positions them. While the scroller runs, it repeats through a posted layout
 * request.
 */
package com.quaviro.starpic.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 横向列表
 * <p>
 * Lays the adapter's items out from left to right and scrolls them with a drag or a fling. Only
 * the items on screen are children; items that scroll off are kept for reuse as convertView.
 * A tap on an item goes to the OnItemClickListener, a long press to the OnItemLongClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    protected ListAdapter mAdapter;
    /** Adapter position just left of the first child */
    private int mLeftViewIndex = -1;
    /** Adapter position just right of the last child */
    private int mRightViewIndex = 0;
    /** Scroll position the children are laid out for */
    protected int mCurrentX;
    /** Scroll position wanted at the next layout */
    protected int mNextX;
    /** Largest scroll position; known once the last item has been laid out */
    private int mMaxX = Integer.MAX_VALUE;
    /** Left of the first child */
    private int mDisplayOffset = 0;
    protected Scroller mScroller;
    private GestureDetector mGesture;
    /**
     * Detached item views, handed back to the adapter as convertView; filled when children scroll
     * off or the data changes, emptied by polling in the fills and onMeasure, and cleared on a new
     * adapter.
     */
    private final Queue<View> mRemovedViewQueue = new LinkedList<View>();
    /**
     * Set by the data observer and read by onLayout, which then rebuilds the children from
     * position 0 while keeping the scroll position.
     */
    private boolean mDataChanged = false;
    /** A horizontal drag is in progress; the children no longer get the touch */
    private boolean mScrolling = false;
    /** Item to bring into view at the next layout */
    private int mPendingSelection = INVALID_POSITION;

    public HorizontalListView(Context context) {
        super(context);
        initView();
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HorizontalListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Puts the indexes and scroll back to an empty list at position 0; the Scroller and
     * GestureDetector are built only on the first call, so reset and a data change keep them.
     */
    private synchronized void initView() {
        mLeftViewIndex = -1;
        mRightViewIndex = 0;
        mDisplayOffset = 0;
        mCurrentX = 0;
        mNextX = 0;
        mMaxX = Integer.MAX_VALUE;
        if (mScroller == null) {
            mScroller = new Scroller(getContext());
            mGesture = new GestureDetector(getContext(), mOnGesture);
        }
    }

    /**
     * onChanged keeps the scroll position by way of mDataChanged, while onInvalidated drops every
     * child and returns to the start.
     */
    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            synchronized (HorizontalListView.this) {
                mDataChanged = true;
            }
            invalidate();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            reset();
            invalidate();
            requestLayout();
        }
    };

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public View getSelectedView() {
        // No selection highlight in this list.
        return null;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter is unregistered first, so its later changes no longer lay out this list.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        // Views of another adapter are not reused.
        mRemovedViewQueue.clear();
        reset();
    }

    /**
     * Unlike a data change, the removed children are not queued for reuse, and the scroll goes
     * back to 0.
     */
    private synchronized void reset() {
        initView();
        mScroller.forceFinished(true);
        removeAllViewsInLayout();
        requestLayout();
    }

    /**
     * Scrolls so that the item at position is fully shown. A position past the last item scrolls
     * to the end of the list.
     */
    @Override
    public void setSelection(int position) {
        // Read and cleared by bringPendingSelectionIntoView after the next layout; stopping the
        // scroller keeps a running fling from moving the list away again.
        mPendingSelection = position;
        mScroller.forceFinished(true);
        requestLayout();
    }

    /**
     * Scrolls smoothly to the horizontal position x (0 is the start of the list).
     */
    public synchronized void scrollTo(int x) {
        // The animation starts from mNextX, and onLayout reads the scroller on each pass. For
        // example, with mNextX at 300, scrollTo(0) starts a scroll of -300; layoutItems still
        // clamps the result to 0..mMaxX.
        mScroller.forceFinished(true);
        mScroller.startScroll(mNextX, 0, x - mNextX, 0);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode != MeasureSpec.EXACTLY && mAdapter != null && mAdapter.getCount() > 0) {
            // Without a fixed height the list is as tall as its first item.
            View child = getChildCount() > 0 ? getChildAt(0) : mAdapter.getView(0, mRemovedViewQueue.poll(), this);
            // A view built only for measuring is queued, so the first fillListRight hands it back
            // to the adapter as convertView.
            if (getChildCount() == 0) {
                mRemovedViewQueue.offer(child);
            }
            LayoutParams params = child.getLayoutParams();
            // An explicit item height is kept; otherwise the item picks its own height.
            int heightSpec = params != null && params.height > 0
                    ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            measureItem(child, MeasureSpec.getSize(widthMeasureSpec), heightSpec);
            int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            // Worked case: a 120-pixel item with 8 pixels of top and bottom padding wants 136;
            // under AT_MOST 100 the list gets 100.
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    private void measureItem(View child, int width, int heightSpec) {
        LayoutParams params = child.getLayoutParams();
        // Explicit widths are exact; WRAP_CONTENT and MATCH_PARENT both become at most the given
        // width, so an item can be as wide as the list but no wider.
        int widthSpec = params != null && params.width > 0
                ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
        child.measure(widthSpec, heightSpec);
    }

    private void addAndMeasureChild(final View child, int viewPos) {
        LayoutParams params = child.getLayoutParams();
        // Items without params fill the list's height and wrap their width.
        if (params == null) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        }
        // Adding in layout with preventRequestLayout true keeps the add from asking for another
        // layout; -1 appends on the right, and 0 puts the item in front.
        addViewInLayout(child, viewPos, params, true);
        // The inner height comes from the list's last layout, so item heights follow the size the
        // list already has.
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int heightSpec;
        if (params.height > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
        } else if (params.height == LayoutParams.MATCH_PARENT) {
            heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        } else {
            // WRAP_CONTENT may use up to the inner height.
            heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
        }
        measureItem(child, getWidth(), heightSpec);
    }

    @Override
    protected synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mAdapter == null) {
            return;
        }
        if (mDataChanged) {
            // Keep the scroll position; the items are laid out again from the start.
            int oldCurrentX = mCurrentX;
            initView();
            for (int i = 0; i < getChildCount(); i++) {
                mRemovedViewQueue.offer(getChildAt(i));
            }
            removeAllViewsInLayout();
            // initView set mCurrentX to 0 while mNextX keeps the old value, so layoutItems fills
            // from position 0 with dx equal to minus the old position; an old position of 400 puts
            // item 0 at -400.
            mNextX = oldCurrentX;
            mDataChanged = false;
        }
        // While a fling or scrollTo runs, the scroller's current x replaces mNextX; a drag has
        // already written into mNextX directly.
        if (mScroller.computeScrollOffset()) {
            mNextX = mScroller.getCurrX();
        }
        // Example: with mMaxX still Integer.MAX_VALUE, a fling asks for 5000, and the last item
        // laid out gives mMaxX 700; the second pass clamps the position to 700.
        layoutItems();
        if (mNextX > mMaxX) {
            // The end of the list was found in this pass.
            layoutItems();
        }
        bringPendingSelectionIntoView();
        // Each pass handles one scroller step; posting the request, rather than requesting from
        // inside this layout, makes the next step a later layout pass, until the scroller finishes
        // or hits an edge.
        if (!mScroller.isFinished()) {
            post(mRequestLayoutRunnable);
        }
    }

    private final Runnable mRequestLayoutRunnable = new Runnable() {
        @Override
        public void run() {
            requestLayout();
        }
    };

    /**
     * Clamps mNextX to 0..mMaxX and stops the scroller at either edge, then shifts the children by
     * dx = mCurrentX - mNextX; scrolling 50 to the right gives dx -50, so the children move left
     * by 50.
     */
    private void layoutItems() {
        if (mNextX <= 0) {
            mNextX = 0;
            mScroller.forceFinished(true);
        }
        if (mNextX >= mMaxX) {
            mNextX = mMaxX;
            mScroller.forceFinished(true);
        }
        int dx = mCurrentX - mNextX;
        // Removal comes first so the views it frees can be reused by the fill; positions are set
        // last because they follow from the full set of children.
        removeNonVisibleItems(dx);
        fillList(dx);
        positionItems(dx);
        mCurrentX = mNextX;
    }

    private void bringPendingSelectionIntoView() {
        // Returns before clearing mPendingSelection, so the request waits for a layout that has a
        // width and items.
        if (mPendingSelection == INVALID_POSITION || getWidth() == 0 || mAdapter.getCount() == 0) {
            return;
        }
        int target = Math.min(mPendingSelection, mAdapter.getCount() - 1);
        mPendingSelection = INVALID_POSITION;
        // Each pass moves at most one screen, so the items in between are laid out and measured.
        for (int guard = 0; guard <= mAdapter.getCount() + 1; guard++) {
            int first = mLeftViewIndex + 1;
            // The target is a child only while it lies in first..mRightViewIndex - 1, the
            // positions the children hold in order.
            View child = target >= first && target < mRightViewIndex ? getChildAt(target - first) : null;
            int delta;
            if (child != null) {
                // A child cut off on the right scrolls by its overflow, and one cut off on the
                // left by its negative left; with a width of 1000, a child at 900..1300 gives a
                // delta of 300.
                if (child.getRight() > getWidth()) {
                    delta = child.getRight() - getWidth();
                } else if (child.getLeft() < 0) {
                    delta = child.getLeft();
                } else {
                    break;
                }
            } else {
                delta = target < first ? -getWidth() : getWidth();
            }
            int next = Math.max(0, Math.min(mNextX + delta, mMaxX));
            // No change after clamping means an edge is reached, so scrolling further would not
            // help.
            if (next == mNextX) {
                break;
            }
            mNextX = next;
            layoutItems();
            if (mNextX > mMaxX) {
                // The end of the list was found in this pass.
                layoutItems();
            }
        }
    }

    private void fillList(final int dx) {
        // With every child scrolled away, the next item goes where the removed ones ended.
        int edge = mDisplayOffset;
        // getChildAt returns null for an index out of range, so an empty list starts both fills at
        // mDisplayOffset.
        View child = getChildAt(getChildCount() - 1);
        if (child != null) {
            edge = child.getRight();
        }
        fillListRight(edge, dx);

        edge = mDisplayOffset;
        child = getChildAt(0);
        if (child != null) {
            edge = child.getLeft();
        }
        fillListLeft(edge, dx);
    }

    private void fillListRight(int rightEdge, final int dx) {
        // Edges are compared after the coming shift dx, so items are added until the right edge
        // reaches the width in its new position.
        while (rightEdge + dx < getWidth() && mRightViewIndex < mAdapter.getCount()) {
            View child = mAdapter.getView(mRightViewIndex, mRemovedViewQueue.poll(), this);
            addAndMeasureChild(child, -1);
            rightEdge += child.getMeasuredWidth();

            // Adding the last item fixes the end, because the content's right edge is mCurrentX
            // plus the unshifted right edge; with mCurrentX 200, a right edge of 1500 and a width
            // of 1000, mMaxX is 700, and a list narrower than the view gets 0.
            if (mRightViewIndex == mAdapter.getCount() - 1) {
                mMaxX = Math.max(0, mCurrentX + rightEdge - getWidth());
            }
            mRightViewIndex++;
        }
    }

    private void fillListLeft(int leftEdge, final int dx) {
        // Items are put in front while the left edge, after the shift, is still inside;
        // mDisplayOffset moves left by each width so that the children already shown keep their
        // places.
        while (leftEdge + dx > 0 && mLeftViewIndex >= 0) {
            View child = mAdapter.getView(mLeftViewIndex, mRemovedViewQueue.poll(), this);
            addAndMeasureChild(child, 0);
            leftEdge -= child.getMeasuredWidth();
            mLeftViewIndex--;
            mDisplayOffset -= child.getMeasuredWidth();
        }
    }

    private void removeNonVisibleItems(final int dx) {
        View child = getChildAt(0);
        // A left child that ends at or before 0 after the shift is dropped; its width moves
        // mDisplayOffset right, so the remaining children stay where they were.
        while (child != null && child.getRight() + dx <= 0) {
            mDisplayOffset += child.getMeasuredWidth();
            mRemovedViewQueue.offer(child);
            removeViewInLayout(child);
            mLeftViewIndex++;
            child = getChildAt(0);
        }

        child = getChildAt(getChildCount() - 1);
        // Right children that start at or past the width are dropped, and mRightViewIndex steps
        // back to stay one past the last child.
        while (child != null && child.getLeft() + dx >= getWidth()) {
            mRemovedViewQueue.offer(child);
            removeViewInLayout(child);
            mRightViewIndex--;
            child = getChildAt(getChildCount() - 1);
        }
    }

    private void positionItems(final int dx) {
        if (getChildCount() > 0) {
            // mDisplayOffset here still holds the left edge before the shift, so adding dx gives
            // the new left of the first child; the rest follow edge to edge at the top padding.
            mDisplayOffset += dx;
            int left = mDisplayOffset;
            int top = getPaddingTop();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int childWidth = child.getMeasuredWidth();
                child.layout(left, top, left + childWidth, top + child.getMeasuredHeight());
                left += childWidth;
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every event first, so a drag is known before the children get it.
        boolean handled = mGesture.onTouchEvent(ev);
        handled |= super.dispatchTouchEvent(ev);
        // mScrolling is cleared only after the detector and the children have seen ACTION_UP, so
        // onFling, which the detector calls on that event, still finds the drag.
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mScrolling = false;
        }
        return handled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once dragging, the pressed child gets ACTION_CANCEL instead of a click.
        return mScrolling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consuming every event that reaches the list itself keeps an intercepted drag here until
        // it ends.
        return true;
    }

    protected boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        synchronized (HorizontalListView.this) {
            // The velocity is negated because a finger moving left must raise the scroll position;
            // the fling is bounded by 0 and mMaxX, which may still be Integer.MAX_VALUE before the
            // end is known, so layoutItems clamps again.
            mScroller.fling(mNextX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
        }
        requestLayout();
        return true;
    }

    protected boolean onDown(MotionEvent e) {
        // A touch stops a running fling or scrollTo, so the list holds still under the finger.
        mScroller.forceFinished(true);
        return true;
    }

    private final GestureDetector.SimpleOnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            return HorizontalListView.this.onDown(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A fling counts only after onScroll has accepted the drag as horizontal.
            return mScrolling && HorizontalListView.this.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (!mScrolling) {
                // A mostly vertical drag is left to a scrolling parent.
                if (e1 == null || Math.abs(e2.getX() - e1.getX()) < Math.abs(e2.getY() - e1.getY())) {
                    return false;
                }
                // From here on, onInterceptTouchEvent takes the events, and the parent is asked
                // not to intercept, so a vertical scroller can't take over the drag.
                mScrolling = true;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            }
            synchronized (HorizontalListView.this) {
                // distanceX is the previous x minus the new one, so a finger moving left by 30
                // adds 30 and the items move left.
                mNextX += (int) distanceX;
            }
            requestLayout();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            int index = getChildIndexAt(e);
            if (index >= 0) {
                View child = getChildAt(index);
                // Children hold consecutive adapter positions, so child index 2 with
                // mLeftViewIndex 4 is position 7.
                int position = mLeftViewIndex + 1 + index;
                performItemClick(child, position, mAdapter.getItemId(position));
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            int index = getChildIndexAt(e);
            if (index >= 0 && getOnItemLongClickListener() != null) {
                View child = getChildAt(index);
                int position = mLeftViewIndex + 1 + index;
                // Haptic feedback is given only when the listener reports the long press as
                // handled.
                if (getOnItemLongClickListener().onItemLongClick(HorizontalListView.this, child, position,
                        mAdapter.getItemId(position))) {
                    performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                }
            }
        }
    };

    private int getChildIndexAt(MotionEvent e) {
        // Event coordinates are local to this list, the same space as the child bounds; a touch in
        // the padding or past the last child gives -1.
        int x = (int) e.getX();
        int y = (int) e.getY();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                return i;
            }
        }
        return -1;
    }
}
