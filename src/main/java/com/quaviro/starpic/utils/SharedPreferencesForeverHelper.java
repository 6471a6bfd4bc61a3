/*
 * Hands out one lazily created SharedPreferences file and one Editor, both shared by every caller
 * in the process.
 */
package com.quaviro.starpic.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.quaviro.starpic.StarpicApp;

/**
 * 用于对应用的永久存储
 */
public class SharedPreferencesForeverHelper {
    public static final String APP_SHARD = "yyt_starpic_forever_rd";
    private static SharedPreferences mSharedPreferences;
    private static SharedPreferences.Editor mEditor;

    public static SharedPreferences getSharedPreferences() {
        // The file name must stay the same or stored values are no longer found.
        if (null == mSharedPreferences)
            mSharedPreferences = StarpicApp.getInstance().getSharedPreferences(APP_SHARD, Context.MODE_PRIVATE);
        return mSharedPreferences;
    }

    /**
     * All callers get this same Editor, so changes one caller has put but not saved are written by
     * whichever caller next commits or applies.
     */
    public static SharedPreferences.Editor getEditor() {
        if (null == mEditor)
            mEditor = getSharedPreferences().edit();
        return mEditor;
    }
}
