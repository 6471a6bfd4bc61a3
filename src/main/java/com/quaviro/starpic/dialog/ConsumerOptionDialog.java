/*
 * Offers see-detail and inform actions plus cancel for an item, and reports the tapped action's id
 * to the listener from BaseOptionDialog.
 */
package com.quaviro.starpic.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.quaviro.starpic.R;

public class ConsumerOptionDialog extends BaseOptionDialog implements View.OnClickListener {

	public ConsumerOptionDialog(Context context, int theme, boolean cancelOnTouchOutside, int layoutid, float alpha, int dialogAnimationId,
	        int x, int y, int layoutW, int layoutH) {
		super(context, theme, cancelOnTouchOutside, layoutid, alpha, dialogAnimationId, x, y, layoutW, layoutH);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(mLayoutId);
		findViewById(R.id.btn_see_detail).setOnClickListener(this);
		findViewById(R.id.btn_inform).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only see-detail and inform reach the listener, which must be set beforehand. Cancel just
		// closes the dialog, and any other id is ignored.
		switch (v.getId()) {
		case R.id.btn_see_detail:
			mOnOptionClickListener.clickView(R.id.btn_see_detail);
			break;
		case R.id.btn_inform:
			mOnOptionClickListener.clickView(R.id.btn_inform);
			break;
		case R.id.btn_cancel:
			cancel();
			break;
		default:
			break;
		}
	}
}
