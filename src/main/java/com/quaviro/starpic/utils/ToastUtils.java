/*
 * Shows short toasts from a layout resource through one reused Toast. The single-argument
 * showToast centres the toast and posts a hide message to the handler, which cancels the toast 700
 * ms later. showToast(message, id) removes any pending hide, so its toast runs its full short
 * duration.
 */
package com.quaviro.starpic.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.starpic.R;

public class ToastUtils {
	/**
	 * The 700 passed to sendMessageDelayed is a delay in milliseconds, separate from this message
	 * code of the same value.
	 */
	private static final int AIRPLAY_MESSAGE_HIDE_TOAST = 700;

	private static Toast mToastInstance;
	
	public static void showToast(String s) {
		makeText(UIUtils.getContext(), s, true, R.layout.prompt_common).show();
		// Removing the pending hide first restarts the 700 ms window on each call, e.g. two calls
		// 500 ms apart hide the toast 700 ms after the second.
		handler.removeMessages(AIRPLAY_MESSAGE_HIDE_TOAST);
		Message msg = handler.obtainMessage(AIRPLAY_MESSAGE_HIDE_TOAST);
		handler.sendMessageDelayed(msg, 700);
	}

	/**
	 * 根据id显示toast
	 * @param sid 字符串资源id
	 * */
	public static void showToast(int sid) {
		showToast(UIUtils.getContext().getString(sid));
	}
	
	public static void showToast(String message, int id) {
		makeText(UIUtils.getContext(), message, false, id).show();
		handler.removeMessages(AIRPLAY_MESSAGE_HIDE_TOAST);
	}
	
	private static Toast makeText(Context context, String message, boolean isCenter, int resId) {
		if (mToastInstance == null) {
			mToastInstance = new Toast(context);
		}
		// A fresh view is inflated on every call; the layout's root must be a TextView or the cast
		// fails.
		TextView view = (TextView) UIUtils.inflate(resId);
		mToastInstance.setView(view);
		view.setText(message);
		mToastInstance.setDuration(Toast.LENGTH_SHORT);
		// Gravity is never reset, so once a centred toast is shown, later toasts from the shared
		// instance stay centred.
		if (isCenter) {
			mToastInstance.setGravity(Gravity.CENTER, 0, 0);
		}
		return mToastInstance;
	}
	
	/**
	 * Created with Handler(), so it uses the looper of the thread that first loads this class.
	 */
	private static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case AIRPLAY_MESSAGE_HIDE_TOAST:
				cancelToast();
				break;
			}
		}
	};
	
	/**
	 * 取消Toast的显示
	 */
	public static void cancelToast() {
		if (mToastInstance != null) {
			mToastInstance.cancel();
		}
	}

}
