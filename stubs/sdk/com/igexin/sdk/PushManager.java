// Stand-in for the Getui push SDK 2.x class PushManager: only the members this app calls.
// initialize registers this device and hands the app its client id: it starts the app's push service
// <package>.MessageService with an Intent of action "com.igexin.sdk.action.clientid" carrying the extra
// "clientid" (a String, 32 hex digits made up once per process, as a device keeps its id), on the main looper.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class PushManager {

    private static final String ACTION_CLIENT_ID = "com.igexin.sdk.action.clientid";
    private static final String EXTRA_CLIENT_ID = "clientid";

    private static PushManager instance;

    private final String clientId = UUID.randomUUID().toString().replace("-", "");

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public void initialize(final Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String packageName = context.getPackageName();
                Intent intent = new Intent(ACTION_CLIENT_ID);
                intent.setClassName(packageName, packageName + ".MessageService");
                intent.putExtra(EXTRA_CLIENT_ID, clientId);
                context.startService(intent);
            }
        });
    }
}
