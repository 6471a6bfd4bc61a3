package com.quaviro.starpic.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.quaviro.starpic.activity.AccountTestBase;
import com.quaviro.starpic.activity.SettingActivity;
import com.quaviro.starpic.openshare.MenuUtils;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import stub.host.Phone;

/** WeChat's answer to a share (the sign-in answer is in LoginTest). */
public class WXEntryActivityTest extends AccountTestBase {

    @Test
    public void sharedToWechatShowsSuccessAndCountsTheShare() throws Exception {
        Phone.installApp(Phone.WECHAT);
        // the share menu keeps its WeChat handle in a singleton: start from a fresh one
        ReflectionHelpers.setStaticField(MenuUtils.class, "menuUtils", null);
        Activity screen = launch(SettingActivity.class).get();
        // what the share menu's WeChat item does
        MenuUtils menu = MenuUtils.getinstenes();
        assertTrue(menu.getIwxapi(screen));
        menu.sendToWX("http://m.example/tian/x", "标题", "内容", null, false);
        MenuUtils.shareType = MenuUtils.Share_WEIXIN;

        Activity answer = next(screen);
        assertTrue(answer instanceof WXEntryActivity);
        assertEquals("分享成功", toast());
        assertTrue(answer.isFinishing());
        // the share statistics request went out and its answer cleared the share's record
        waitFor(() -> MenuUtils.shareType == null);
    }
}
