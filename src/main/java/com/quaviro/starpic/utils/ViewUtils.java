/*
 * Detaches a view from its parent so it can be added elsewhere; a null view, or one whose parent
 * is no ViewGroup, is left untouched.
 */
package com.quaviro.starpic.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public class ViewUtils {

    /**
     * 把自身从父View中移除
     */
    public static void removeSelfFromParent(View view) {
        if (view != null) {
            ViewParent parent = view.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(view);
            }
        }
    }
}
