// Stand-in for the Tencent Open SDK 2.x (QQ) class QQAuth: only the members this app calls.
package com.tencent.connect.auth;

import android.content.Context;

public class QQAuth {

    private final QQToken qqToken = new QQToken();

    public static QQAuth createInstance(String appId, Context context) {
        return new QQAuth();
    }

    public QQToken getQQToken() {
        return qqToken;
    }
}
