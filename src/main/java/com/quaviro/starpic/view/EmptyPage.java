/*
 * Empty-state page with a tip image, tip text and a report button. Its children are looked up
 * after XML inflation and then configured through setters.
 */
package com.quaviro.starpic.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviro.starpic.R;

public class EmptyPage extends LinearLayout {
    ImageView mTipImage;
    TextView mTipText;
    Button mReportBtn;

    public EmptyPage(Context context) {
        super(context);
    }

    public EmptyPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public EmptyPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The views are found here, so the setters are only usable once the layout has been inflated
     * from XML.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTipImage = (ImageView) findViewById(R.id.empty_page_image);
        mTipText = (TextView) findViewById(R.id.empty_page_text);
        mReportBtn = (Button) findViewById(R.id.report_btn);
    }

    public void setTipImage(int imageId) {
        mTipImage.setImageResource(imageId);
    }

    public void setmTipText(String tip) {
        mTipText.setText(tip);
    }

    /**
     * The tip image itself is the tap target for refreshing.
     */
    public void setRefreshClick(View.OnClickListener onClickListener) {
        mTipImage.setOnClickListener(onClickListener);
    }

    /**
     * An empty or null text keeps the button's current label. In both cases the button is made
     * visible and gets the listener.
     */
    public void setReportBtn(String text, final View.OnClickListener onClickListener) {
        if (!TextUtils.isEmpty(text))
            mReportBtn.setText(text);
        mReportBtn.setVisibility(View.VISIBLE);
        mReportBtn.setOnClickListener(onClickListener);
    }

}
