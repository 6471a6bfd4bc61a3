/*
 * Turns a list of topic or tag models into rounded TextView tags that FlowLayout wraps into rows.
 * setTextViews clears the old tags and builds one TextView per model, in list order. Each tag gets
 * its own background drawable and 10dp right and bottom margins, which FlowLayout uses as the gaps
 * between tags. Clicks go through one stored listener that is read when the tap happens, so a
 * listener set after setTextViews still receives them.
 */
package com.quaviro.starpic.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.quaviro.starpic.entity.search.TopicOrTagModel;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.view.flowlayout.FlowLayout;

import java.util.ArrayList;

/**
 * 多个文字标签，自动换行排列
 * <p>
 * One rounded text tag per model title; a tap reports the tag view and its position in the list
 * given to setTextViews.
 */
public class MultipleTextView extends FlowLayout {
    /**
     * Optional; null means taps on tags do nothing.
     */
    private OnMultipleTVItemClickListener mListener;

    public MultipleTextView(Context context) {
        super(context);
    }

    public MultipleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultipleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnMultipleTVItemClickListener(OnMultipleTVItemClickListener listener) {
        mListener = listener;
    }

    /**
     * 用标签列表替换当前显示的标签
     */
    public void setTextViews(ArrayList<TopicOrTagModel> tags) {
        // Removing the old tags first makes each call a full replacement, so repeated calls do not
        // stack duplicates. An empty list leaves no children.
        removeAllViews();
        int dp6 = UIUtils.dip2px(6);
        int dp12 = UIUtils.dip2px(12);
        for (int i = 0; i < tags.size(); i++) {
            // A final copy of the loop index, so each click handler reports its own tag's
            // position.
            final int position = i;
            TextView textView = new TextView(getContext());
            textView.setText(tags.get(i).title);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textView.setTextColor(0xff666666);
            textView.setSingleLine();
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(dp12, dp6, dp12, dp6);
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(UIUtils.dip2px(15));
            background.setColor(0xffffffff);
            // The stroke width is 1 raw pixel, not converted from dp, so the border is a
            // single-pixel hairline on every screen density.
            background.setStroke(1, 0xffdddddd);
            textView.setBackground(background);
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked at click time because a listener may be set later or never.
                    if (mListener != null) {
                        mListener.onMultipleTVItemClick(v, position);
                    }
                }
            });
            // The tags must use FlowLayout's own LayoutParams: its checkLayoutParams accepts only
            // that type, and its measure and layout passes cast to it to read the margins.
            FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT,
                    FlowLayout.LayoutParams.WRAP_CONTENT);
            params.rightMargin = UIUtils.dip2px(10);
            params.bottomMargin = UIUtils.dip2px(10);
            addView(textView, params);
        }
    }


    /**
     * 标签点击
     */
    public interface OnMultipleTVItemClickListener {
        void onMultipleTVItemClick(View view, int position);
    }
}
