/*
 * Shows an option sheet for a picture with upload, edit and batch-modify buttons plus cancel, and
 * passes the chosen button's id to the listener set through setmOnOptionClickListener.
 */
package com.quaviro.starpic.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.quaviro.starpic.R;

/**
 * 
 * AlbumOptionDialog.java
 */
public class AlbumOptionDialog extends BaseOptionDialog implements View.OnClickListener {

	public AlbumOptionDialog(Context context, int theme, boolean cancelOnTouchOutside, int layoutid, float alpha, int dialogAnimationId,int x, int y,
			int layoutW, int layoutH) {
		super(context, theme, cancelOnTouchOutside, layoutid, alpha, dialogAnimationId,x,y, layoutW, layoutH);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(mLayoutId);
		findViewById(R.id.upload_pic_btn).setOnClickListener(this);
		findViewById(R.id.edit_pic_btn).setOnClickListener(this);
		findViewById(R.id.batch_modify_pic_btn).setOnClickListener(this);
		findViewById(R.id.cancel_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each action button forwards its own id so one listener can tell them apart. Cancel
		// closes the dialog without calling the listener. setmOnOptionClickListener must have been
		// called before an action button is tapped.
		switch (v.getId()) {
		case R.id.upload_pic_btn:
			mOnOptionClickListener.clickView(R.id.upload_pic_btn);
			break;
		case R.id.edit_pic_btn:
			mOnOptionClickListener.clickView(R.id.edit_pic_btn);
			break;
		case R.id.batch_modify_pic_btn:
			mOnOptionClickListener.clickView(R.id.batch_modify_pic_btn);
			break;
		case R.id.cancel_btn:
			cancel();
			break;
		default:
			break;
		}
	}
}
