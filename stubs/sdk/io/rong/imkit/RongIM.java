// Stand-in for the RongCloud IMKit 2.x class RongIM: only the members this app calls.
// connect cannot reach RongCloud: it accepts any non-empty token and answers onSuccess on the main looper
// with a user id taken from the token: the part before the first ':' when the token has one (a backend
// stand-in may issue tokens as "<uid>:<random>"), else the whole token. An empty token answers
// onTokenIncorrect. startPrivateChat opens the conversation the way IMKit does: an ACTION_VIEW intent for
// rong://<package>/conversation/private?targetId=..&title=.., which the app's conversation activity
// (SendMessageActivity) declares in the manifest. The user info provider and cache are only kept: there is
// no IMKit conversation list or chat UI here to show them.
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class RongIM {

    /** Gives IMKit the name and portrait of a user id (null while unknown). */
    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    private static RongIM instance;
    private static UserInfoProvider userInfoProvider;

    private boolean messageAttachedUserInfo;
    private final Map<String, UserInfo> userInfoCache = new HashMap<String, UserInfo>();

    public static synchronized RongIM getInstance() {
        if (instance == null) {
            instance = new RongIM();
        }
        return instance;
    }

    public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(token)) {
                    callback.onTokenIncorrect();
                } else {
                    int colon = token.indexOf(':');
                    callback.onSuccess(colon > 0 ? token.substring(0, colon) : token);
                }
            }
        });
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        userInfoProvider = provider;
    }

    public void setMessageAttachedUserInfo(boolean state) {
        messageAttachedUserInfo = state;
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        if (userInfo != null) {
            userInfoCache.put(userInfo.getUserId(), userInfo);
        }
    }

    public void startPrivateChat(Context context, String targetId, String title) {
        Uri uri = Uri.parse("rong://" + context.getPackageName()).buildUpon()
                .appendPath("conversation").appendPath("private")
                .appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title)
                .build();
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
