/*
 * Supplies RongIM with user names and avatars and watches incoming chat messages. init creates the
 * single instance once; its constructor turns on user info attached to messages and registers this
 * object as the caching user-info provider. setOtherListener must be called separately to register
 * it as the receive listener. getUserInfo answers from a static map and, on a miss, starts an
 * asynchronous HTTP lookup that fills the map for later calls, so the first request for an unknown
 * user returns null.
 */
package com.quaviro.starpic.utils;

import android.app.Activity;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.quaviro.starpic.StarpicApp;

import io.rong.imkit.RongIM;
import io.rong.imkit.RongIMClientWrapper;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.util.HashMap;

/**
 * 融云的用户信息提供者和消息监听器。
 */
public final class RongCloudEvent implements  RongIM.UserInfoProvider, RongIMClient.OnReceiveMessageListener{
    private static RongCloudEvent mRongCloudInstance;
    private Activity mContext;

    /**
     * Users fetched so far, keyed by uid; created lazily in getUserInfo and filled only from the
     * HTTP callback, with no entry ever removed.
     */
    private static HashMap<String, UserInfo> userInfoHashMap;
    /**
     * 初始化 RongCloud.
     * @param context 上下文。
     */
    public static void init(Activity context) {
        // Double-checked locking makes concurrent first calls create one instance; later calls
        // keep the first activity and ignore the new one.
        if (mRongCloudInstance == null) {
            synchronized (RongCloudEvent.class) {
                if (mRongCloudInstance == null) {
                    mRongCloudInstance = new RongCloudEvent(context);
                }
            }
        }
    }

    /**
     * 设置消息监听器。
     */
    public void setOtherListener() {
        RongIMClientWrapper.setOnReceiveMessageListener(this);
    }

    private RongCloudEvent(Activity context) {
        mContext = context;
        initDefaultListener();
    }

    /**
     * 融云IMKit库默认监听器的初始化。
     */
    private void initDefaultListener() {

        /**
         * 一：是否在消息中附带用户信息的开关；设为true时，IMKit会在会话界面和会话列表界面显示用户头像和用户名称。
         */
        RongIM.getInstance().setMessageAttachedUserInfo(true);

        /**
         * 二：RongIM.setUserInfoProvider(RongIM.UserInfoProvider userInfoProvider, boolean isCacheUserInfo);
         * 供IMKit在需要显示用户头像和用户名称的时候调用。当用户ID（UserId）通过ImageView来显示用户头像和通过TextView来显示用户名称的时，
         * IMKit会调用UserInfoProvider的getUserInfo(String userId)来获取对应的UserInfo（UserInfo中提供需要显示的头像和名称信息）。
         *
         */
        RongIM.setUserInfoProvider(this, true);

    }


    /**
     * Returns null until init has run.
     */
    public static RongCloudEvent getInstance() {
        return mRongCloudInstance;
    }



    @Override
    public UserInfo getUserInfo(final String uid) {
        if (userInfoHashMap == null) {
            userInfoHashMap = new HashMap<String, UserInfo>();
        }
        // On a miss the method returns null at once when the network is down. Otherwise the
        // request runs in the background and the final get still returns null, so the caller sees
        // the user only on a later call, after the callback has stored it.
        if (userInfoHashMap.get(uid) == null) {
            if (!Utils.isNetValid(StarpicApp.getInstance())) {
                return null;
            }

            final String url = "http://api.example/account/user/show.json" + "?uid=" + uid +
                "&deviceinfo=" + DeviceInfoUtils.generateJsonParamHeaders(0);
            HttpUtils.doGetAsyn(url, new HttpUtils.CallBack() {
                @Override
                public void onRequestComplete(String result) {
                    com.quaviro.starpic.entity.UserInfo userInfo = null;
                    // An unparseable or empty response leaves the map unchanged, so the next call
                    // for this uid requests it again.
                    try {
                        userInfo = JSON.parseObject(result, com.quaviro.starpic.entity.UserInfo.class);
                    } catch (Exception e) {
                        return;
                    }
                    if (userInfo == null) {
                        return;
                    }
                    // The numeric uid is turned into a string for RongIM, and a missing small
                    // avatar becomes a null Uri instead of being parsed.
                    userInfoHashMap.put(uid, new UserInfo(userInfo.getUid()+"", userInfo.getNickName(),
                            userInfo.getSmallAvatar() == null ? null : Uri.parse(userInfo.getSmallAvatar())));
                }
            });
        }
        return userInfoHashMap.get(uid);
    }

    @Override
    public boolean onReceived(Message message, int i) {
        final MessageContent messageContent = message.getContent();
        if (messageContent instanceof TextMessage) {
            // 该消息是文字消息。
            RongIM.getInstance().refreshUserInfoCache(messageContent.getUserInfo());
        }
        return false;
    }
}
