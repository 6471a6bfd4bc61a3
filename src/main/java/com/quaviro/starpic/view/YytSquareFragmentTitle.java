/*
 * Title bar holding optional left and right image buttons around a SimpleViewPagerIndicator tab
 * strip. Its children are looked up in onFinishInflate, so every setter must be called after
 * inflation; the setters make a button visible, set its icon and listener, and wire the indicator
 * to a ViewPager.
 */
package com.quaviro.starpic.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quaviro.starpic.R;
import com.quaviro.starpic.view.stickyview.SimpleViewPagerIndicator;

public class YytSquareFragmentTitle extends RelativeLayout {
    SimpleViewPagerIndicator indicator;
    ImageView leftBtn;
    ImageView rightBtn;

    public YytSquareFragmentTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YytSquareFragmentTitle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public YytSquareFragmentTitle(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        leftBtn = (ImageView) findViewById(R.id.yyt_title_left_image);
        rightBtn = (ImageView) findViewById(R.id.yyt_title_right_image);
        indicator = (SimpleViewPagerIndicator) findViewById(R.id.square_indicator);
    }

    public void settitleLayoutBackground(int resid) {
        setBackgroundResource(resid);
    }

    /**
     * left
     *
     * @param leftClick
     * @param leftBtnSrc
     */
    public void setLeftClick(OnClickListener leftClick, int leftBtnSrc) {
        leftBtn.setVisibility(View.VISIBLE);
        // A source of 0 keeps the icon from the layout while still showing the button and setting
        // its listener.
        if (leftBtnSrc != 0) {
            leftBtn.setImageResource(leftBtnSrc);
        }
        leftBtn.setOnClickListener(leftClick);
    }

    /**
     * right
     *
     * @param rightClick
     * @param rightBtnSrc
     */
    public void setRightClick(OnClickListener rightClick, int rightBtnSrc) {
        // Shares the visibility and icon handling with setRightSrc, so 0 again keeps the layout's
        // icon.
        setRightSrc(rightBtnSrc);
        rightBtn.setOnClickListener(rightClick);
    }

    public void setRightSrc(int rightBtnSrc) {
        rightBtn.setVisibility(View.VISIBLE);
        if (rightBtnSrc != 0) {
            rightBtn.setImageResource(rightBtnSrc);
        }
    }

    public void setIndicatorViewPagerAndListener(String[] titles, int textColor, ViewPager pager, boolean isSquare, SimpleViewPagerIndicator.IndicatorItemClickListener indicatorListener, SimpleViewPagerIndicator.PageChangeListener pageChangeListener) {
        // Nothing is wired when pager is null; otherwise a textColor of 0 keeps the indicator's
        // own colour, and the indicator is bound to the pager starting at page 0.
        if (pager != null) {
            if (textColor != 0) {
                indicator.setTitleTextColor(textColor);
            }
            indicator.setTitles(titles, isSquare);
            indicator.setmViewpager(pager, 0);
            indicator.setIndicatorItemClickListener(indicatorListener);
            indicator.setOnPageChangeListener(pageChangeListener);
        }
    }

    public void setTitleMessageSize(int index, int messageSize) {
        indicator.setTitleMessageSize(index, messageSize);
    }
}
