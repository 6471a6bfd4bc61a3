/*
 * Thin wrappers over android.util.Log: the one-argument d uses the shared tag, and the others take
 * the caller's tag.
 */
package com.quaviro.starpic.utils;

import android.util.Log;

/**
 * 日志输出
 */
public class Loger {
    private static final String TAG = "starpic";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
