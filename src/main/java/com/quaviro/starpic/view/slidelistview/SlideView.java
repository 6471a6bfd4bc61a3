package com.quaviro.starpic.view.slidelistview;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.quaviro.starpic.R;
import com.quaviro.starpic.utils.UIUtils;

/**
 * 可左滑显示删除按钮的列表行
 * <p>
 * The row content (setContentView) fills the width; the delete holder (id R.id.holder) sits just
 * right of it. Sliding the row left scrolls the holder into view. The list forwards its touches
 * through onRequireTouchEvent (see ListViewCompat).
 */
public class SlideView extends LinearLayout {
    /** A move counts as horizontal when |dx| >= TAN * |dy| */
    private static final int TAN = 2;

    /** 行内容的容器 */
    public View mViewContent;
    /** 删除按钮的容器 */
    public View mHolder;

    private Scroller mScroller;
    private OnSlideListener mOnSlideListener;
    private int mLastX = 0;
    private int mLastY = 0;
    /** huadong(1) 可滑动, huadong(0) 不可滑动 */
    private boolean mCanSlide = true;
    /** The current gesture has moved the row sideways */
    private boolean mSliding;

    public SlideView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        Context context = getContext();
        mScroller = new Scroller(context);
        setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        mViewContent = content;
        addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        RelativeLayout holder = new RelativeLayout(context);
        holder.setId(R.id.holder);
        holder.setClickable(true);
        holder.setBackgroundColor(0xffff4040);
        TextView delete = new TextView(context);
        delete.setText("删除");
        delete.setTextColor(Color.WHITE);
        delete.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int padding = UIUtils.dip2px(24);
        delete.setPadding(padding, 0, padding, 0);
        RelativeLayout.LayoutParams deleteParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        deleteParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        holder.addView(delete, deleteParams);
        mHolder = holder;
        // The content takes the full width, so the holder needs its own width.
        addView(holder, new LinearLayout.LayoutParams(UIUtils.dip2px(80), ViewGroup.LayoutParams.MATCH_PARENT));
    }


    public void setContentView(View view) {
        // A row inflated without a parent has no layout params; it spans the row's width.
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        ((LinearLayout) mViewContent).addView(view);
    }

    public void setOnSlideListener(OnSlideListener onSlideListener) {
        mOnSlideListener = onSlideListener;
    }

    /**
     * 设置是否可滑动：0 不可滑动，1 可滑动
     */
    public void huadong(int flag) {
        mCanSlide = flag == 1;
    }

    /**
     * 收起删除按钮
     */
    public void shrink() {
        if (getScrollX() != 0) {
            smoothScrollTo(0);
        }
    }

    /**
     * Handles a touch event of the list for this row. Returns true once the gesture has slid the
     * row sideways, so the list can drop it as a click.
     */
    public boolean onRequireTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int scrollX = getScrollX();
        boolean sliding = mSliding;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mSliding = false;
                sliding = false;
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                if (mOnSlideListener != null) {
                    mOnSlideListener.onSlide(this, OnSlideListener.SLIDE_STATUS_START_SCROLL);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int deltaX = x - mLastX;
                int deltaY = y - mLastY;
                if (!mCanSlide || deltaX == 0 || Math.abs(deltaX) < Math.abs(deltaY) * TAN) {
                    break;
                }
                int newScrollX = Math.max(0, Math.min(scrollX - deltaX, mHolder.getWidth()));
                scrollTo(newScrollX, 0);
                mSliding = true;
                sliding = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Opens fully past three quarters of the holder, otherwise closes.
                int destX = 0;
                if (mCanSlide && scrollX - mHolder.getWidth() * 0.75 > 0) {
                    destX = mHolder.getWidth();
                }
                smoothScrollTo(destX);
                mSliding = false;
                if (mOnSlideListener != null) {
                    mOnSlideListener.onSlide(this, destX == 0 ? OnSlideListener.SLIDE_STATUS_OFF
                            : OnSlideListener.SLIDE_STATUS_ON);
                }
                break;
        }
        mLastX = x;
        mLastY = y;
        return sliding;
    }

    private void smoothScrollTo(int destX) {
        int scrollX = getScrollX();
        int delta = destX - scrollX;
        mScroller.startScroll(scrollX, 0, delta, 0, Math.abs(delta) * 3);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    /**
     * 滑动状态监听
     */
    public interface OnSlideListener {
        /** 收起 */
        int SLIDE_STATUS_OFF = 0;
        /** 开始滑动 */
        int SLIDE_STATUS_START_SCROLL = 1;
        /** 滑动展开 */
        int SLIDE_STATUS_ON = 2;

        void onSlide(View view, int status);
    }
}
