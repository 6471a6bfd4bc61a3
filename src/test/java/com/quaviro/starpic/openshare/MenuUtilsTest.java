/*
 * Robolectric tests of the share popup opened from the settings screen: each test logs in,
 * installs the stub client apps it needs through Phone, notes the share counters kept in the stub
 * backend, taps a target in the popup and checks the toast and the new counter value. The counters
 * are read before sharing because the store keeps them across tests, and the waits are needed
 * because the counts and toasts arrive asynchronously.
 */
package com.quaviro.starpic.openshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.quaviro.starpic.MessagesTestBase;
import com.quaviro.starpic.R;
import com.quaviro.starpic.activity.SettingActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;

import android.content.Context;
import android.net.ConnectivityManager;

import stub.host.Phone;

/**
 * Sharing through the share popup (openshare.MenuUtils), here from the settings screen's "recommend the app"
 * (dataType tian-download, id 0); the picture, post, topic and editorial screens open the same popup with their own
 * item. The WeChat answer comes through wxapi.WXEntryActivity (the account screens'), so WeChat is tested uninstalled.
 */
public class MenuUtilsTest extends MessagesTestBase {
    /**
     * Positions of the share targets in the popup's grid; position 3 is not used here.
     */
    private static final int QQ = 0, QZONE = 1, WECHAT = 2, WEIBO = 4;

    /** Opens the share popup from the settings screen and taps one of its targets. */
    private static void share(SettingActivity settings, int target) {
        settings.findViewById(R.id.id_setting_recommend_rl).performClick();
        PopupWindow[] popup = new PopupWindow[1];
        // The one-element array lets the lambda keep the popup it found; the wait ends only once
        // that popup is showing.
        waitFor(() -> (popup[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != null
                && popup[0].isShowing());
        GridView grid = popup[0].getContentView().findViewById(R.id.gvmenu);
        // The popup offers five targets.
        assertEquals(5, grid.getAdapter().getCount());
        // Clicks by position with no row view, passing the position as the id too.
        grid.performItemClick(null, target, target);
        // Any tap on a target closes the popup.
        assertFalse(popup[0].isShowing());
    }

    private static int shares(String platform) {
        synchronized (backend.store) {
            // The counter row for this platform and the recommended item, data type
            // "tian-download" with id "0".
            JSONObject row = backend.store.first("shareStats", s -> platform.equals(s.getString("platform"))
                    && "tian-download".equals(s.getString("datatype")) && "0".equals(s.getString("dataid")));
            // Returns 0 when nothing has been counted yet, since the row is then absent.
            return row == null ? 0 : row.getIntValue("count");
        }
    }

    @Test
    public void shareToQqAndQzoneIsCounted() throws Exception {
        loginNewUser("分享到QQ的人");
        Phone.installApp(Phone.QQ);
        // Counts are taken first, because earlier tests may have already raised them.
        int qq = shares("QQ"), qzone = shares("QZONE");
        SettingActivity settings = launch(SettingActivity.class).get();
        share(settings, QQ);
        waitFor(() -> shares("QQ") == qq + 1);
        assertEquals("分享成功", toast());
        share(settings, QZONE);
        waitFor(() -> shares("QZONE") == qzone + 1);
    }

    @Test
    public void recommendTheAppOnWeibo() throws Exception {
        loginNewUser("发微博的人");
        Phone.installApp(Phone.WEIBO);
        int before = shares("SINAWEIBO");
        ActivityController<SettingActivity> controller = launch(SettingActivity.class);
        share(controller.get(), WEIBO);
        // the Weibo client answers by starting the sharing screen again
        Intent[] answer = new Intent[1];
        waitFor(() -> (answer[0] = shadowOf(controller.get()).getNextStartedActivity()) != null);
        // Delivers the Weibo client's answer as a new intent to the running settings screen, which
        // then reports success.
        controller.newIntent(answer[0]);
        assertEquals("分享成功", toast());
        waitFor(() -> shares("SINAWEIBO") == before + 1);
    }

    @Test
    public void sharingNeedsTheClientAppAndTheNetwork() throws Exception {
        loginNewUser("没装客户端的人");
        int wechat = shares("WEIXIN"), qq = shares("QQ");
        SettingActivity settings = launch(SettingActivity.class).get();
        share(settings, WECHAT);
        // Without a WeChat client, the share stops at a toast asking to install it.
        assertEquals("请安装微信客户端", toast());
        share(settings, QQ);
        assertEquals("请安装qq客户端", toast());
        Phone.installApp(Phone.QQ);
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE));
        // QQ is now installed, but the network is off, so the share stops at the no-network toast.
        network.setActiveNetworkInfo(null);
        share(settings, QQ);
        assertEquals("网络未连接", toast());
        // Pending work is run before the counts are checked, so a late update would be caught.
        settle();
        assertEquals(wechat, shares("WEIXIN"));
        assertEquals(qq, shares("QQ"));
        // Nothing is counted or started for any of the three failed shares.
        assertNull(shadowOf(settings).getNextStartedActivity());
    }
}
