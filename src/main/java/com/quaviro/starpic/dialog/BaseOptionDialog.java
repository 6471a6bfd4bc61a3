/*
 * Base for option dialogs whose size, transparency, gravity and offset are fixed on the window in
 * the constructor, before the layout is set in onCreate. Clicks are reported to an
 * OnOptionClickListener by view id.
 */
package com.quaviro.starpic.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class BaseOptionDialog extends Dialog {

	public View mRootView;
	public int mLayoutId;

	/**
	 * Package-private so subclasses here call it directly; it stays null until the setter is used.
	 */
	OnOptionClickListener mOnOptionClickListener;

	public void setmOnOptionClickListener(OnOptionClickListener onOptionClickListener) {
		this.mOnOptionClickListener = onOptionClickListener;
	}

	public interface OnOptionClickListener {

		public void clickView(int viewId);
	}

	public BaseOptionDialog(Context context, int theme, boolean cancelOnTouchOutside, int layoutid, float alpha, int dialogAnimationId,int x, int y,
			int layoutW, int layoutH) {
		super(context, theme);
		setCanceledOnTouchOutside(cancelOnTouchOutside);
		this.mLayoutId = layoutid;
		Window win = getWindow();
		WindowManager.LayoutParams params = win.getAttributes();
		params.width = layoutW;
		params.height = layoutH;
		params.alpha = alpha;
		// The value passed as dialogAnimationId becomes the window gravity, and x and y below are
		// offsets from that gravity's edge.
		win.setGravity(dialogAnimationId);
		params.x=x;
		params.y=y;
		win.setAttributes(params);
	}

	public View getRootView() {
		return this.mRootView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(mLayoutId);
		// getRootView returns the root of the layout being displayed.
		mRootView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
	}
}
