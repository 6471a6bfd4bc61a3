/*
 * Two-button option sheet on BaseOptionDialog, with every layout and window setting passed
 * straight through. onCreate inflates mLayoutId, which must contain btn_inform and btn_cancel, and
 * routes both clicks to onClick.
 */
package com.quaviro.starpic.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.quaviro.starpic.R;

public class ItemConsumerOptionDialog extends BaseOptionDialog implements
		View.OnClickListener {
	public ItemConsumerOptionDialog(Context context, int theme,
			boolean isFullScreen, int layoutId, float dim, int gravity, int x,
			int y, int layoutWidth, int layoutHeight) {
		super(context, theme, isFullScreen, layoutId, dim, gravity, x, y,
				layoutWidth, layoutHeight);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(mLayoutId);
		findViewById(R.id.btn_inform).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_inform:
			// Forwards the id and leaves the dialog open; only cancel closes it here.
			mOnOptionClickListener.clickView(R.id.btn_inform);
			break;
		case R.id.btn_cancel:
			cancel();
			break;
		}
	}
}
