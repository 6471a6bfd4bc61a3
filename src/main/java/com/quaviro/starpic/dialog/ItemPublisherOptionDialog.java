/*
 * Three-button option sheet on BaseOptionDialog, with every constructor argument passed straight
 * to the base class. onCreate inflates mLayoutId and wires btn_top, btn_delete and btn_cancel to
 * onClick.
 */
package com.quaviro.starpic.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.quaviro.starpic.R;

public class ItemPublisherOptionDialog extends BaseOptionDialog implements View.OnClickListener {

    public ItemPublisherOptionDialog(Context context, int theme, boolean isFullScreen, int layoutId,
            float dim, int gravity, int x, int y, int layoutWidth, int layoutHeight) {
        super(context, theme, isFullScreen, layoutId, dim, gravity, x, y, layoutWidth, layoutHeight);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout passed in must contain all three button ids, or findViewById returns null and
        // the next call fails.
        setContentView(mLayoutId);
        findViewById(R.id.btn_top).setOnClickListener(this);
        findViewById(R.id.btn_delete).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Top and delete forward their id to the base-class listener and leave the dialog open;
        // only cancel closes it.
        switch (v.getId()) {
            case R.id.btn_top:
                mOnOptionClickListener.clickView(R.id.btn_top);
                break;
            case R.id.btn_delete:
                mOnOptionClickListener.clickView(R.id.btn_delete);
                break;
            case R.id.btn_cancel:
                cancel();
                break;
        }
    }
}
