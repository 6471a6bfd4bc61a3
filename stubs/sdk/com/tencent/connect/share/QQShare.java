// Stand-in for the Tencent Open SDK 2.x (QQ) class QQShare: only the members this app calls.
// shareToQQ plays the QQ client, through Tencent.answerShare as Tencent.shareToQzone does: with com.tencent.mobileqq
// or com.tencent.qqlite installed on the host it takes the Bundle and answers onComplete(JSONObject{ret 0}), else
// onError; on the main looper.
// The Bundle keys are plain values (the app also uses them for Qzone shares).
package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class QQShare {

    public static final String SHARE_TO_QQ_KEY_TYPE = "req_type";
    public static final int SHARE_TO_QQ_TYPE_DEFAULT = 1;
    public static final String SHARE_TO_QQ_TITLE = "title";
    public static final String SHARE_TO_QQ_SUMMARY = "summary";
    public static final String SHARE_TO_QQ_TARGET_URL = "targetUrl";
    public static final String SHARE_TO_QQ_IMAGE_URL = "imageUrl";
    public static final String SHARE_TO_QQ_APP_NAME = "appName";

    private final Context context;

    public QQShare(Context context, QQToken token) {
        this.context = context;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        Tencent.answerShare(context, listener, "com.tencent.mobileqq", "com.tencent.qqlite");
    }
}
