/*
 * Reads two unlock flags from the app's default SharedPreferences through a singleton that is
 * created eagerly; each flag reads false if it was never set.
 */
package com.quaviro.starpic.editpic.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.quaviro.starpic.StarpicApp;

public class PreferenceUtil {
    public static final String KEY_LOCKED_TEMPLATE_V2="lock_template_v2";
    public static final String KEY_LOCKED_BATCH_V2="lock_batch_v2";
    private SharedPreferences sp;
    /**
     * It is created when the class first loads, so StarpicApp.getInstance must already return the
     * application at that point.
     */
    private static final PreferenceUtil instance=new PreferenceUtil();

    public static PreferenceUtil get(){
        return instance;
    }

    public boolean isTemplateUnLock(){
        return sp.getBoolean(KEY_LOCKED_TEMPLATE_V2,false);
    }

    public boolean isBatchUnLock(){
        return sp.getBoolean(KEY_LOCKED_BATCH_V2,false);
    }

    private PreferenceUtil(){
        this.sp = PreferenceManager.getDefaultSharedPreferences(StarpicApp.getInstance());
    }
}
