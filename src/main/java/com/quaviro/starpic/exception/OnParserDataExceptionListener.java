/*
 * Shows a parse-error message as a toast, and skips a message that is null or empty.
 */
package com.quaviro.starpic.exception;

import android.text.TextUtils;

import com.quaviro.starpic.utils.ToastUtils;

/**
 * 数据解析异常
 */
public class OnParserDataExceptionListener {
    public void onParserDataException(String errorMsg) {
        if (errorMsg != null && !TextUtils.isEmpty(errorMsg)) {
            ToastUtils.showToast(errorMsg);
        }
    }
}
