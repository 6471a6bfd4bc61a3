package com.quaviro.starpic.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.quaviro.starpic.view.wheel.adapters.AbstractWheelTextAdapter;

import java.util.LinkedList;

/**
 * 滚轮选择控件
 * <p>
 * Shows the adapter's rows in a vertical column with the current item in the middle. The rows
 * follow a drag or fling and always come to rest on one item; a tap above or below the middle
 * scrolls to the tapped row. The rows are laid out in an internal LinearLayout that is never
 * attached to the window and is drawn onto this view's canvas.
 */
public class WheelView extends View {
    private static final int DEF_VISIBLE_ITEMS = 5;
    private static final int SCROLL_DURATION = 400;
    /** Top and bottom shade: darkest at the edge, clear towards the middle. */
    private static final int[] DEF_SHADOW_COLORS = new int[]{0xFF111111, 0x00AAAAAA, 0x00AAAAAA};

    private AbstractWheelTextAdapter viewAdapter;
    private int currentItem = 0;
    private int visibleItems = DEF_VISIBLE_ITEMS;
    private int itemHeight = 0;
    /** Pixels the rows are moved down from their resting place; always within one row height. */
    private int scrollingOffset;

    private LinearLayout itemsLayout;
    /** Adapter index of the first row in itemsLayout */
    private int firstItem;
    private boolean itemsChanged = true;
    private final LinkedList<View> recycledItems = new LinkedList<View>();

    private Drawable centerDrawable;
    private int[] shadowColors = DEF_SHADOW_COLORS;
    private GradientDrawable topShadow;
    private GradientDrawable bottomShadow;

    private GestureDetector gestureDetector;
    private Scroller scroller;
    private int lastScrollY;
    /** The scroller is running */
    private boolean scrolling;
    /** The running scroll ends on an item (no justify afterwards) */
    private boolean justifying;

    public WheelView(Context context) {
        super(context);
        initData(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initData(context);
    }

    private void initData(Context context) {
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, gestureListener);
        gestureDetector.setIsLongpressEnabled(false);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
    }

    public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        int count = getItemsCount();
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        scrollingOffset = 0;
        itemHeight = 0;
        // Rows of another adapter are not reused.
        itemsLayout.removeAllViews();
        recycledItems.clear();
        itemsChanged = true;
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        itemsChanged = true;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Moves the wheel to index at once. Ignored without an adapter or for an index outside the
     * adapter's rows.
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0 || index < 0 || index >= count) {
            return;
        }
        if (index != currentItem || scrollingOffset != 0) {
            stopScrolling();
            scrollingOffset = 0;
            currentItem = index;
            itemsChanged = true;
            invalidate();
        }
    }

    public void setWheelBackground(int resource) {
        setBackgroundResource(resource);
    }

    /**
     * 中间选中行上绘制的图片
     */
    public void setWheelForeground(int resource) {
        centerDrawable = ContextCompat.getDrawable(getContext(), resource);
        invalidate();
    }

    /**
     * 上下阴影的渐变色，从边缘到中间
     */
    public void setShadowColor(int start, int middle, int end) {
        shadowColors = new int[]{start, middle, end};
        topShadow = null;
        bottomShadow = null;
        invalidate();
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    private int getItemHeight() {
        if (itemHeight != 0) {
            return itemHeight;
        }
        if (itemsLayout.getChildCount() > 0 && itemsLayout.getChildAt(0).getMeasuredHeight() > 0) {
            itemHeight = itemsLayout.getChildAt(0).getMeasuredHeight();
            return itemHeight;
        }
        // No measured row yet: share the height out evenly.
        return Math.max(1, getHeight() / Math.max(1, visibleItems));
    }

    /**
     * Fills itemsLayout with the rows around the current item, reusing the rows it held.
     */
    private void buildItems() {
        for (int i = 0; i < itemsLayout.getChildCount(); i++) {
            recycledItems.add(itemsLayout.getChildAt(i));
        }
        itemsLayout.removeAllViews();
        int count = getItemsCount();
        // One extra row on each side covers the row moving in while scrolling.
        int half = visibleItems / 2 + 1;
        firstItem = Math.max(0, currentItem - half);
        int last = Math.min(count - 1, currentItem + half);
        for (int i = firstItem; i <= last; i++) {
            View cached = recycledItems.isEmpty() ? null : recycledItems.removeFirst();
            View item = viewAdapter.getItem(i, cached, itemsLayout);
            if (item != null) {
                itemsLayout.addView(item);
            }
        }
        itemsChanged = false;
    }

    private void layoutItems(int width) {
        if (viewAdapter == null) {
            return;
        }
        buildItems();
        int w = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        itemsLayout.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        itemsLayout.layout(0, 0, w, itemsLayout.getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {
            // The widest row decides.
            if (viewAdapter != null) {
                buildItems();
            }
            itemsLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            width = Math.max(itemsLayout.getMeasuredWidth() + getPaddingLeft() + getPaddingRight(),
                    getSuggestedMinimumWidth());
            if (widthMode == MeasureSpec.AT_MOST) {
                width = Math.min(width, widthSize);
            }
        }
        layoutItems(width);

        int height;
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            int rowHeight = itemsLayout.getChildCount() > 0 ? itemsLayout.getChildAt(0).getMeasuredHeight() : 0;
            height = Math.max(rowHeight * visibleItems + getPaddingTop() + getPaddingBottom(),
                    getSuggestedMinimumHeight());
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutItems(r - l);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getItemsCount() > 0) {
            if (itemsChanged) {
                layoutItems(getWidth());
            }
            drawItems(canvas);
            drawCenterRect(canvas);
        }
        drawShadows(canvas);
    }

    private void drawItems(Canvas canvas) {
        int h = getItemHeight();
        canvas.save();
        canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        // The current row's centre sits on the view's centre, moved by the scrolling offset.
        int top = getHeight() / 2 - h / 2 - (currentItem - firstItem) * h + scrollingOffset;
        canvas.translate(getPaddingLeft(), top);
        itemsLayout.draw(canvas);
        canvas.restore();
    }

    private void drawCenterRect(Canvas canvas) {
        if (centerDrawable == null) {
            return;
        }
        int center = getHeight() / 2;
        int offset = getItemHeight() / 2;
        centerDrawable.setBounds(0, center - offset, getWidth(), center + offset);
        centerDrawable.draw(canvas);
    }

    private void drawShadows(Canvas canvas) {
        if (topShadow == null) {
            topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, shadowColors);
            bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, shadowColors);
        }
        int height = (int) (1.5 * getItemHeight());
        topShadow.setBounds(0, 0, getWidth(), height);
        topShadow.draw(canvas);
        bottomShadow.setBounds(0, getHeight() - height, getWidth(), getHeight());
        bottomShadow.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return true;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Keeps a scrolling parent from taking the drag.
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        gestureDetector.onTouchEvent(event);
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !scrolling) {
            // Released without a fling: settle on the nearest row.
            justify();
        }
        return true;
    }

    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            stopScrolling();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            doScroll((int) -distanceY);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            startScroll(0, false);
            scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Tapped row relative to the middle one: negative above, positive below.
            int h = getItemHeight();
            int distance = (int) e.getY() - getHeight() / 2;
            int items = distance > 0 ? (distance + h / 2) / h : (distance - h / 2) / h;
            int target = currentItem + items;
            if (items != 0 && target >= 0 && target < getItemsCount()) {
                startScroll(-items * h - scrollingOffset, true);
            }
            return true;
        }
    };

    /**
     * Moves the rows by delta pixels (positive = down), changing the current item for every full
     * row passed. The rows stop at the first and the last item.
     */
    private void doScroll(int delta) {
        int count = getItemsCount();
        int h = getItemHeight();
        scrollingOffset += delta;
        int passed = scrollingOffset / h;
        int pos = currentItem - passed;
        boolean atEdge = false;
        if (pos < 0) {
            passed = currentItem;
            pos = 0;
            atEdge = true;
        } else if (pos >= count) {
            passed = currentItem - count + 1;
            pos = count - 1;
            atEdge = true;
        }
        scrollingOffset -= passed * h;
        if (pos != currentItem) {
            currentItem = pos;
            itemsChanged = true;
        }
        if ((currentItem == 0 && scrollingOffset > 0) || (currentItem == count - 1 && scrollingOffset < 0)) {
            scrollingOffset = 0;
            atEdge = true;
        }
        if (atEdge && scrolling && !justifying) {
            // A fling ran into the end of the list.
            scroller.forceFinished(true);
        }
        invalidate();
    }

    /**
     * Scrolls to the nearest row.
     */
    private void justify() {
        int h = getItemHeight();
        int count = getItemsCount();
        int target = 0;
        if (scrollingOffset > h / 2 && currentItem > 0) {
            target = h;
        } else if (scrollingOffset < -h / 2 && currentItem < count - 1) {
            target = -h;
        }
        int distance = target - scrollingOffset;
        if (distance != 0) {
            startScroll(distance, true);
        }
    }

    private void startScroll(int distance, boolean toItem) {
        scroller.forceFinished(true);
        lastScrollY = 0;
        scrolling = true;
        justifying = toItem;
        if (distance != 0) {
            scroller.startScroll(0, 0, 0, distance, SCROLL_DURATION);
        }
        invalidate();
    }

    private void stopScrolling() {
        scroller.forceFinished(true);
        scrolling = false;
        justifying = false;
    }

    @Override
    public void computeScroll() {
        if (!scrolling) {
            return;
        }
        if (scroller.computeScrollOffset()) {
            int currY = scroller.getCurrY();
            int delta = currY - lastScrollY;
            lastScrollY = currY;
            if (delta != 0) {
                doScroll(delta);
            }
            invalidate();
        }
        if (scroller.isFinished()) {
            boolean wasJustifying = justifying;
            scrolling = false;
            justifying = false;
            if (!wasJustifying) {
                // A fling has ended between two rows.
                justify();
            }
        }
    }
}
