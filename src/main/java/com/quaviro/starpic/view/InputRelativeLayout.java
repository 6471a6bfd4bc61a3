package com.quaviro.starpic.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

/**
 * 监听软键盘收起的根布局
 * <p>
 * With the window resized for the soft keyboard, the layout shrinks when the keyboard shows and
 * grows back when it hides. Every size change is reported; growing back in height at the same
 * width is also reported as keyboardHide.
 */
public class InputRelativeLayout extends RelativeLayout {
    private OnSizeChangedListener mListener;

    /**
     * @param layoutId 填充到本布局中的内容布局
     */
    public InputRelativeLayout(Context context, int layoutId) {
        super(context);
        LayoutInflater.from(context).inflate(layoutId, this, true);
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mListener == null) {
            return;
        }
        mListener.onSizeChanged(w, h, oldw, oldh);
        // The first layout (oldh 0) and rotations are no keyboard change.
        if (oldh != 0 && w == oldw && h > oldh) {
            mListener.keyboardHide();
        }
    }

    public interface OnSizeChangedListener {
        void onSizeChanged(int w, int h, int oldw, int oldh);

        /**
         * 软键盘收起
         */
        void keyboardHide();
    }
}
