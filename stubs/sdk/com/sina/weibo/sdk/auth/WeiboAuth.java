// Stand-in for the Weibo Android SDK 2.x class WeiboAuth: only the members this app calls.
// The app's key, redirect url and scope are not checked: the stand-in's "Weibo client" grants any of them.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {

    public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
    }
}
