/*
 * Reports whether a package is installed by asking the package manager for its info.
 */
package com.quaviro.starpic.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用安装检测
 */
public class PackageUtil {

    /**
     * 判断指定包名的应用是否已安装
     */
    public static boolean isAvilible(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package name counts as not installed.
            return false;
        }
    }
}
