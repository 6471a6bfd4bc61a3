/*
 * Base HTTP text handler that shows a wait dialog while a request runs and turns failures into
 * toast messages. Subclasses override onSuccess to handle the response body; both callbacks here
 * first dismiss the dialog.
 */
package com.quaviro.starpic.utils;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quaviro.starpic.HttpClients;
import com.quaviro.starpic.R;
import com.quaviro.starpic.dialog.DialogWait;
import com.quaviro.starpic.entity.ErrorCodeInfoModel;

import org.apache.http.Header;

public abstract class AbstractJsonResponseRequest extends TextHttpResponseHandler {

	public DialogWait mWaitDialog;

	/**
	 * Creates a new dialog for each handler. isShow decides whether it is shown now or kept
	 * dismissed.
	 */
	public AbstractJsonResponseRequest(boolean isShow, Context context) {
		if (mWaitDialog == null) {
			mWaitDialog = new DialogWait(context);
		}
		if (isShow) {
			if (!mWaitDialog.isShowing()) {
				mWaitDialog.show();
			}
		} else {
			mWaitDialog.dismiss();
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		dismissDialog();
		try {

			// A server error body that parses to a non-empty model shows its display_message. An
			// empty or unparseable body falls back to a generic message chosen by whether the
			// network is reachable.
			ErrorCodeInfoModel errorCodeInfoModel = JSON.parseObject(responseString,
					ErrorCodeInfoModel.class);
			if (errorCodeInfoModel != null && !errorCodeInfoModel.isEmpty()) {
				ToastUtils.showToast(errorCodeInfoModel.display_message);
			} else {
				if (Utils.isNetValid(UIUtils.getContext())) {
					ToastUtils.showToast(UIUtils.getString(R.string.prompt_error_no_know));
				} else {
					ToastUtils.showToast(UIUtils.getString(R.string.prompt_error_nonet));
				}
			   }
			
		} catch (Exception e) {
			e.printStackTrace();
			if (Utils.isNetValid(UIUtils.getContext())) {
				ToastUtils.showToast(UIUtils.getString(R.string.prompt_error_no_know));
			} else {
				ToastUtils.showToast(UIUtils.getString(R.string.prompt_error_nonet));
			}
		}

	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		dismissDialog();
	}
	public void cancel(HttpClients httpCliens){
		if(mWaitDialog !=null){
			mWaitDialog.dismiss();
		}
		// Cancels requests tied to the application context, not only this handler's request.
		HttpClients.cancelCurrentRequest(UIUtils.getContext());
	}
	public void dismissDialog() {
		mWaitDialog.dismiss();
	}

}
