/*
 * A RelativeLayout meant for XML inflation that hides itself when Utils.isNetValid reports a
 * network and shows itself otherwise, checked once when inflation finishes; callers attach the
 * retry action through setRefreshClick.
 */
package com.quaviro.starpic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaviro.starpic.R;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.utils.Utils;

public class NoNetPage extends RelativeLayout{
    private TextView mRetryBtn;

    public NoNetPage(Context context) {
        super(context);
    }

    public NoNetPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoNetPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mRetryBtn = (TextView)findViewById(R.id.retry_net_btn);

        if (Utils.isNetValid(UIUtils.getContext())){
            setVisibility(GONE);
        }else{
            setVisibility(VISIBLE);
        }
    }

    /**
     * Works only after inflation, because mRetryBtn is looked up in onFinishInflate and is null
     * before that.
     */
    public void setRefreshClick(OnClickListener clickListener){
        mRetryBtn.setOnClickListener(clickListener);
    }
}
