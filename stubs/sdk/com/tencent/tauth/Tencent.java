// Stand-in for the Tencent Open SDK 2.x (QQ) class Tencent: only the members this app calls.
// It plays the QQ client: with com.tencent.mobileqq or com.tencent.qqlite installed on the host,
// loginWithOEM answers onComplete(JSONObject{ret 0, openid, access_token, expires_in}): the open id of the
// client's one user (the same for the whole process) and a token made up per call; this instance's session is
// valid until logout. shareToQzone needs the full client (com.tencent.mobileqq) and answers
// onComplete(JSONObject{ret 0}). Without the client both answer onError. Every answer arrives on the main
// looper, as the client's answer would.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;
import java.util.UUID;

public class Tencent {

    /** The QQ client's signed-in user, as this app sees them. */
    private static final String OPEN_ID = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.US);

    private final Context context;
    private String accessToken;

    private Tencent(Context context) {
        this.context = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(context);
    }

    public boolean isSessionValid() {
        return accessToken != null;
    }

    public int loginWithOEM(Activity activity, String scope, final IUiListener listener,
                            String registerChannel, String installChannel, String businessId) {
        if (isInstalled(context, "com.tencent.mobileqq") || isInstalled(context, "com.tencent.qqlite")) {
            final JSONObject response = new JSONObject();
            try {
                response.put("ret", 0);
                response.put("openid", OPEN_ID);
                response.put("access_token", UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.US));
                response.put("expires_in", 90L * 24 * 3600);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            post(new Runnable() {
                @Override
                public void run() {
                    accessToken = response.optString("access_token");
                    listener.onComplete(response);
                }
            });
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(new UiError(-1, "QQ client not installed"));
                }
            });
        }
        return 0;
    }

    public void logout(Context context) {
        accessToken = null;
    }

    public void shareToQzone(Activity activity, Bundle params, final IUiListener listener) {
        answerShare(context, listener, "com.tencent.mobileqq");
    }

    /**
     * Not in the SDK, shared with QQShare: the client's answer to a share, onComplete(JSONObject{ret 0}) when one
     * of the given clients is installed, else onError.
     */
    public static void answerShare(Context context, final IUiListener listener, String... clients) {
        boolean found = false;
        for (String client : clients) found |= isInstalled(context, client);
        final boolean installed = found;
        post(new Runnable() {
            @Override
            public void run() {
                if (installed) {
                    JSONObject response = new JSONObject();
                    try {
                        response.put("ret", 0);
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                    listener.onComplete(response);
                } else {
                    listener.onError(new UiError(-1, "QQ client not installed"));
                }
            }
        });
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
