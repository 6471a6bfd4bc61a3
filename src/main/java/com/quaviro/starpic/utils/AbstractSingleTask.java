/*
 * Runs one subclass query off the main thread behind an optional wait dialog, then hands the
 * result to a registered ITaskCallback on the main thread. The dialog is dismissed on normal
 * completion and on cancellation. When the task is cancelled, AsyncTask skips onPostExecute, so
 * the callback is not called.
 */
package com.quaviro.starpic.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.quaviro.starpic.dialog.DialogWait;

public abstract class AbstractSingleTask extends AsyncTask<String, Integer, Object> {

	protected Context mContext;
	protected DialogWait mDialogWait;
	protected Object mResultObj;
	protected ITaskCallback mResultListener;
	private boolean showDialog = true;

	public AbstractSingleTask(Context context) {
		this.mContext = context;
		mDialogWait = new DialogWait(context);
	}

	public AbstractSingleTask(Context context, boolean showDialog) {
		this.mContext = context;
		this.showDialog = showDialog;
		mDialogWait = new DialogWait(context);
	}

	@Override
	protected void onPreExecute() {
		if (showDialog) {
			mDialogWait.show();
		}
	}

	@Override
	protected Object doInBackground(String... params) {
		// Also kept in mResultObj so subclasses can read it after the query finishes.
		this.mResultObj = query(params);
		return this.mResultObj;
	}

	@Override
	protected void onPostExecute(Object result) {
		if (mDialogWait != null) {
			this.mDialogWait.dismiss();
		}
		if (mResultListener != null) {
			this.mResultListener.refresh(result);
		}
	}

	public void setITaskCallbackListener(ITaskCallback listener) {
		this.mResultListener = listener;
	}

	/**
	 * Package-private, so only subclasses in this package can implement it. It runs on the
	 * background thread.
	 */
	abstract Object query(String... params);

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (mDialogWait != null) {
			mDialogWait.dismiss();
		}
	}
}
