/*
 * Holds the fields of an error reply and reports whether any of them are blank.
 */
package com.quaviro.starpic.entity;

import android.text.TextUtils;

import java.io.Serializable;

public class ErrorCodeInfoModel implements Serializable {
	public String error;
	public String error_code;
	public String display_message;

	public ErrorCodeInfoModel() {
	}

	/**
	 * 判断错误信息是否为空
	 */
	public boolean isEmpty() {
		// True when display_message or error_code is null or empty; error is not checked.
		return TextUtils.isEmpty(display_message)
				|| TextUtils.isEmpty(error_code)
				|| TextUtils.isEmpty(error_code);
	}
}
