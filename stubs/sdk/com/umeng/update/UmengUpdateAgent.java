// Stand-in for the Umeng update SDK class UmengUpdateAgent: only the members this app calls.
// Every check answers "no update": update and forceUpdate call the listener set at answer time with status 1
// and a null UpdateResponse, on the main looper (the real check answers later, from the network). With no
// update there is never an update dialog, so no dialog button is ever reported.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

    private static final int STATUS_NO_UPDATE = 1;

    private static UmengUpdateListener updateListener;

    /** The stand-in has no configuration to check. */
    public static void setUpdateCheckConfig(boolean check) {
    }

    /** Without an update there is nothing to pop up. */
    public static void setUpdateAutoPopup(boolean autoPopup) {
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        updateListener = listener;
    }

    /** No update dialog is ever shown, so there is no button to report. */
    public static void setDialogListener(UmengDialogButtonListener listener) {
    }

    public static void update(Context context) {
        answerNoUpdate();
    }

    public static void forceUpdate(Context context) {
        answerNoUpdate();
    }

    /** Only called with an update found, which the stand-in never reports. */
    public static void showUpdateDialog(Context context, UpdateResponse updateResponse) {
    }

    private static void answerNoUpdate() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (updateListener != null) {
                    updateListener.onUpdateReturned(STATUS_NO_UPDATE, null);
                }
            }
        });
    }
}
