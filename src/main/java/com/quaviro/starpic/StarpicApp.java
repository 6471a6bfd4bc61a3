package com.quaviro.starpic;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.quaviro.starpic.editpic.entity.TemplateData;
import com.quaviro.starpic.interfacer.CloseMe;
import com.quaviro.starpic.utils.DeviceInfoUtils;
import com.quaviro.starpic.utils.SharedPreferencesHelper;
import com.quaviro.starpic.utils.ToastUtils;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.utils.YytStarpicConfigUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用Application
 */
public class StarpicApp extends Application {
    /** 聊天黑名单, a JSON array of user objects (each with "uid") */
    private static final String KEY_BLACK_LIST = "blackList";
    /** 话题已读帖子数, one key per topic id */
    private static final String KEY_READ_COUNT = "readCount_";

    private static StarpicApp mInstance;

    /** 需要统一关闭的登录页面 */
    private List<CloseMe> mCloseMeList = new ArrayList<CloseMe>();

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        Fresco.initialize(this);
        // Sets the app id and device values that the request headers and search parameters read.
        DeviceInfoUtils.getDeviceInfo(YytStarpicConfigUtils.APP_ID,
                SharedPreferencesHelper.getSharedPreferences().getString("mStarpicClientid", ""));
    }

    public static StarpicApp getInstance() {
        return mInstance;
    }

    public static Context getContext() {
        return mInstance;
    }

    /**
     * Shown for 700 ms (ToastUtils.showToast).
     */
    public void showShortToast(String message) {
        ToastUtils.showToast(message);
    }

    public void showShortToast(int resId) {
        ToastUtils.showToast(resId);
    }

    /**
     * Shown for the toast's full duration, without the 700 ms cut.
     */
    public void showLongToast(String message) {
        ToastUtils.showToast(message, R.layout.prompt_common);
    }

    public void showLongToast(int resId) {
        showLongToast(getString(resId));
    }

    /**
     * 隐藏软键盘
     */
    public static void hideInput(Activity activity) {
        UIUtils.hideSoftKe(activity);
    }

    /**
     * 获取黑名单, "[]" when nothing is stored.
     */
    public static JSONArray getBlackList() {
        return JSON.parseArray(SharedPreferencesHelper.getSharedPreferences().getString(KEY_BLACK_LIST, "[]"));
    }

    public static void saveBlackList(String blackList) {
        SharedPreferencesHelper.getEditor().putString(KEY_BLACK_LIST, blackList).commit();
    }

    /**
     * 判断该用户是否在黑名单中
     */
    public static boolean isBlack(long uid) {
        JSONArray array = getBlackList();
        for (int i = 0; i < array.size(); i++) {
            if (array.getJSONObject(i).getLongValue("uid") == uid) {
                return true;
            }
        }
        return false;
    }

    /**
     * 记录话题已读的帖子数
     */
    public static void recordReadCount(long topicId, int postCount) {
        SharedPreferencesHelper.getEditor().putInt(KEY_READ_COUNT + topicId, postCount).commit();
    }

    /**
     * 话题未读的帖子数: posts added since the topic was last opened. A topic never opened counts
     * all of its posts.
     */
    public static int unReadCount(long topicId, int postCount) {
        int readCount = SharedPreferencesHelper.getSharedPreferences().getInt(KEY_READ_COUNT + topicId, 0);
        return Math.max(postCount - readCount, 0);
    }

    /**
     * 记录登录流程中需要关闭的页面
     */
    public void addCloseMeHistory(CloseMe closeMe) {
        mCloseMeList.add(closeMe);
    }

    /**
     * 关闭记录的页面, once the user has got past the login screens.
     */
    public void notifyCloseMe() {
        for (CloseMe closeMe : mCloseMeList) {
            closeMe.closeMe();
        }
        mCloseMeList.clear();
    }

    /**
     * 初始化图片编辑的模板数据 (logos and text templates), unless it is already loading or
     * loaded. The editor's bottom bars are told when it is ready.
     */
    public void initTemplateData() {
        if (TemplateData.instance().getInitState() == 0) {
            TemplateData.instance().startInit();
        }
    }
}
