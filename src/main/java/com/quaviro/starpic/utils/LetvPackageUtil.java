package com.quaviro.starpic.utils;

import android.content.Context;

/**
 * 登录页使用的应用安装检测, the same check as PackageUtil.
 */
public class LetvPackageUtil {

    public static boolean isAvilible(Context context, String packageName) {
        return PackageUtil.isAvilible(context, packageName);
    }
}
