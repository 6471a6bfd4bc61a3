package com.quaviro.starpic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quaviro.starpic.activity.LogoActivity;

/**
 * 启动入口, kept at the bottom of the task with no view of its own. It starts the splash
 * screen; an intent with action "finish" (sent with FLAG_ACTIVITY_CLEAR_TOP, which closes every
 * screen above it) finishes it, and so the app.
 */
public class FirstActivity extends Activity {
    public static final String ACTION_FINISH = "finish";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ACTION_FINISH.equals(getIntent().getAction())) {
            finish();
            return;
        }
        startActivity(new Intent(this, LogoActivity.class));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (ACTION_FINISH.equals(intent.getAction())) {
            finish();
        }
    }

    /**
     * Shown again only when every screen above it has closed (e.g. back on the guide or login
     * page), so the app ends instead of showing an empty screen.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        finish();
    }
}
