package com.quaviro.starpic.view.slidelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * 支持行左滑删除的ListView
 * <p>
 * The row under the finger at ACTION_DOWN gets every event of the gesture when it is a SlideView.
 * Once that row has slid sideways the list cancels its own handling, so the gesture is no click.
 */
public class ListViewCompat extends ListView {
    private SlideView mFocusedItemView;
    private boolean mCancelSent;

    public ListViewCompat(Context context) {
        super(context);
    }

    public ListViewCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewCompat(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mFocusedItemView = null;
            mCancelSent = false;
            int position = pointToPosition((int) event.getX(), (int) event.getY());
            if (position != INVALID_POSITION) {
                View child = getChildAt(position - getFirstVisiblePosition());
                if (child instanceof SlideView) {
                    mFocusedItemView = (SlideView) child;
                }
            }
        }
        if (mFocusedItemView != null && mFocusedItemView.onRequireTouchEvent(event)) {
            if (!mCancelSent) {
                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
                mCancelSent = true;
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
