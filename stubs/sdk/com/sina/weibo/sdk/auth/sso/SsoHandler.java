// Stand-in for the Weibo Android SDK 2.x class SsoHandler: only the members this app calls.
// When the Weibo client (package com.sina.weibo) is installed on the host, authorize answers on the main
// looper with onComplete(Bundle{access_token, uid, expires_in}): a new token per call and the uid of the
// client's one user (the same for the whole process).
// Without it there is no single sign-on and the listener gets onWeiboException.
// The answer comes straight from authorize, so authorizeCallBack has nothing left to deliver.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import java.util.UUID;

public class SsoHandler {

    /** The Weibo client's signed-in user; Weibo uids are numbers. */
    private static final String UID = String.valueOf(1000000000L
            + (UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE) % 9000000000L);

    private final Activity activity;

    public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
        this.activity = activity;
    }

    public void authorize(final WeiboAuthListener listener) {
        final boolean installed = isWeiboInstalled();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (installed) {
                    Bundle values = new Bundle();
                    values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
                    values.putString("uid", UID);
                    values.putString("expires_in", String.valueOf(30L * 24 * 3600));
                    listener.onComplete(values);
                } else {
                    listener.onWeiboException(new WeiboException("Weibo client not installed"));
                }
            }
        });
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }

    private boolean isWeiboInstalled() {
        try {
            activity.getPackageManager().getPackageInfo("com.sina.weibo", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
