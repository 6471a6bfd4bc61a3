/*
 * Opens a chat screen for the user whose id is the "targetId" query parameter of the launching
 * URI, and closes it when StarpicApp lists that id as blacklisted. The title bar gets a back
 * button and a settings button that passes the id on. Its text is the user's nickname, fetched
 * asynchronously.
 */
package com.quaviro.starpic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.quaviro.starpic.R;
import com.quaviro.starpic.StarpicApp;
import com.quaviro.starpic.entity.UserInfo;
import com.quaviro.starpic.utils.DeviceInfoUtils;
import com.quaviro.starpic.utils.HttpUtils;
import com.quaviro.starpic.view.YytStarpicTitle;

public class SendMessageActivity extends BaseActivity {
    Long uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_message);
        // Requires a launch URI whose targetId parses as a long; a non-numeric value makes
        // Long.valueOf throw NumberFormatException.
        uid = Long.valueOf(getIntent().getData().getQueryParameter("targetId"));
        initTitle();
        if (StarpicApp.isBlack(uid)) {
            // finish() only schedules the close, so onCreate still returns normally after this
            // call.
            finish();
        }
    }

    void initTitle() {
        final YytStarpicTitle title = getTitleBar();
        title.setLeftImageAndClick(R.drawable.title_back_red_selector, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 聊天设置: block or unblock this user (MessageSettingActivity)
        title.setRightImageAndClick(R.drawable.more_icon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The settings screen gets the id as a primitive long under "uid".
                startActivity(new Intent(SendMessageActivity.this, MessageSettingActivity.class).putExtra("uid", uid.longValue()));
            }
        });
        // The user-info request carries the id and the device info; the response body is parsed as
        // UserInfo JSON and its nickname becomes the title.
        HttpUtils.doGetAsyn("http://api.example/account/user/show.json?uid=" + uid + "&deviceinfo=" + DeviceInfoUtils.generateJsonParamHeaders(0),
                new HttpUtils.CallBack() {
                    @Override
                    public void onRequestComplete(String result) {
                        UserInfo userInfo = JSON.parseObject(result, UserInfo.class);
                        title.setTitleText(userInfo.getNickName());
                    }
                });
    }
}
