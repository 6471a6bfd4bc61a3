/*
 * Four-button option sheet on BaseOptionDialog, with every constructor argument passed through
 * unchanged. onCreate inflates mLayoutId and wires btn_set_bg, btn_setting, btn_delete and
 * btn_cancel to one click handler.
 */
package com.quaviro.starpic.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.quaviro.starpic.R;

public class PublisherOptionDialog extends BaseOptionDialog implements View.OnClickListener {

    public PublisherOptionDialog(Context context, int theme, boolean isFullScreen, int layoutId,
            float dim, int gravity, int x, int y, int layoutWidth, int layoutHeight) {
        super(context, theme, isFullScreen, layoutId, dim, gravity, x, y, layoutWidth, layoutHeight);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mLayoutId must contain all four button ids, since each lookup result is used without a
        // null check.
        setContentView(mLayoutId);
        findViewById(R.id.btn_set_bg).setOnClickListener(this);
        findViewById(R.id.btn_setting).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_delete).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Each action button forwards its own id and leaves the dialog open, so closing after an
        // action is up to the listener; cancel closes it here.
        switch (v.getId()) {
            case R.id.btn_delete:
                mOnOptionClickListener.clickView(R.id.btn_delete);
                break;
            case R.id.btn_set_bg:
                mOnOptionClickListener.clickView(R.id.btn_set_bg);
                break;
            case R.id.btn_setting:
                mOnOptionClickListener.clickView(R.id.btn_setting);
                break;
            case R.id.btn_cancel:
                cancel();
                break;
        }
    }
}
