/*
 * Action-bar-like title bar with a centre title and, on each side, an optional image, text and
 * checkbox. Child views are looked up in onFinishInflate, and each setter makes its view visible
 * and sets its content and listener, so only the parts a screen configures are shown. The getters
 * hand out the child views for further changes and return null before inflation finishes.
 */
package com.quaviro.starpic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaviro.starpic.R;

/**
 * 模拟Actionbar的标题栏
 */
public class YytStarpicTitle extends RelativeLayout {
    private TextView mTitleText;

    public YytStarpicTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private TextView leftText;
    private TextView rightText;
    private ImageView leftImage;
    private ImageView rightImage;
    private CheckBox leftCheck;
    private CheckBox rightCheck;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Every later setter relies on these lookups, so none of them can be used before inflation
        // has finished.
        mTitleText = (TextView) findViewById(R.id.yyt_title_middcontent);
        leftImage = (ImageView) findViewById(R.id.yyt_title_left_image);
        leftText = (TextView) findViewById(R.id.yyt_title_left_text);
        rightImage = (ImageView) findViewById(R.id.yyt_title_right_image);
        rightText = (TextView) findViewById(R.id.yyt_title_right_text);
        leftCheck = (CheckBox) findViewById(R.id.yyt_title_left_check);
        rightCheck = (CheckBox) findViewById(R.id.yyt_title_right_check);
    }


    public void settitleLayoutBackground(int resid) {
        this.setBackgroundResource(resid);
    }

    /**
     * left
     */
    public void setLeftImageAndClick(int leftImageSrc, OnClickListener leftClick) {
        leftImage.setVisibility(VISIBLE);
        leftImage.setImageResource(leftImageSrc);
        leftImage.setOnClickListener(leftClick);
    }

    /**
     * leftTextSrc is a string resource id, not a literal text.
     */
    public void setLeftTextAndClick(int leftTextSrc, OnClickListener leftClick) {
        leftText.setVisibility(VISIBLE);
        leftText.setText(leftTextSrc);
        leftText.setOnClickListener(leftClick);
    }

    /**
     * The checked state is set before the new listener is attached, so that listener is not called
     * for this initial state.
     */
    public void setLeftCheckedAndClick(int leftCheckedSrc, boolean checked, CompoundButton.OnCheckedChangeListener leftClick) {
        leftCheck.setVisibility(VISIBLE);
        leftCheck.setButtonDrawable(leftCheckedSrc);
        leftCheck.setChecked(checked);
        leftCheck.setOnCheckedChangeListener(leftClick);
    }

    /**
     * right
     */

    public void setRightImageAndClick(int rightImageSrc, OnClickListener rightClick) {
        rightImage.setVisibility(VISIBLE);
        rightImage.setImageResource(rightImageSrc);
        rightImage.setOnClickListener(rightClick);
    }

    public void setRightTextAndClick(int rightTextSrc, OnClickListener rightClick) {
        rightText.setVisibility(VISIBLE);
        rightText.setText(rightTextSrc);
        rightText.setOnClickListener(rightClick);
    }


    /**
     * Same order as the left checkbox: state first, then the new listener.
     */
    public void setRightCheckedAndClick(int rightCheckedSrc, boolean checked, CompoundButton.OnCheckedChangeListener rightClick) {
        rightCheck.setVisibility(VISIBLE);
        rightCheck.setButtonDrawable(rightCheckedSrc);
        rightCheck.setChecked(checked);
        rightCheck.setOnCheckedChangeListener(rightClick);

    }

    public void setTitleText(int titleText) {
        // Looks the title view up again rather than relying on the lookup done in onFinishInflate.
        this.mTitleText = (TextView) findViewById(R.id.yyt_title_middcontent);
        mTitleText.setText(titleText);
    }

    public void setTitleText(String titleText) {
        this.mTitleText = (TextView) findViewById(R.id.yyt_title_middcontent);
        mTitleText.setText(titleText);
    }

    public void setTitleImageClick(OnClickListener imagelistener) {
        // Shows the arrow next to the title and makes the whole middle area clickable.
        findViewById(R.id.yyt_title_mid_arrow).setVisibility(View.VISIBLE);
        findViewById(R.id.yyt_title_mid_layout).setOnClickListener(imagelistener);
    }

    /**
     * 控制指定视图的显示状态
     *
     * @param viewId
     * @param visible
     */
    public void setRightImageVisible(int viewId, boolean visible) {
        // Works on any child id, not only the right image; hiding uses INVISIBLE, so the view
        // keeps its space in the layout.
        if (visible) {
            findViewById(viewId).setVisibility(View.VISIBLE);
        } else {
            findViewById(viewId).setVisibility(View.INVISIBLE);
        }
    }

    public TextView getmTitleText() {
        return mTitleText;
    }

    public TextView getLeftText() {
        return leftText;
    }

    public TextView getRightText() {
        return rightText;
    }

    public ImageView getRightImage() {
        return rightImage;
    }

    public ImageView getLeftImage() {
        return leftImage;
    }

    public CheckBox getLeftCheck() {
        return leftCheck;
    }

    public CheckBox getRightCheck() {
        return rightCheck;
    }


}
