package com.quaviro.starpic.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.quaviro.starpic.StarpicApp;

/**
 * 用于对应用的存储(登录信息等). Cleared on logout, so values that must survive it go to
 * SharedPreferencesForeverHelper.
 */
public class SharedPreferencesHelper {
    public static final String APP_SHARD = "yyt_starpic_rd";
    private static SharedPreferences mSharedPreferences;
    private static SharedPreferences.Editor mEditor;

    public static SharedPreferences getSharedPreferences() {
        if (null == mSharedPreferences)
            mSharedPreferences = StarpicApp.getInstance().getSharedPreferences(APP_SHARD, Context.MODE_PRIVATE);
        return mSharedPreferences;
    }

    /**
     * One editor is shared by all callers, as in SharedPreferencesForeverHelper.
     */
    public static SharedPreferences.Editor getEditor() {
        if (null == mEditor)
            mEditor = getSharedPreferences().edit();
        return mEditor;
    }
}
