package com.quaviro.starpic;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.alibaba.fastjson.JSON;
import com.quaviro.starpic.activity.PublicAlbumActivity;
import com.quaviro.starpic.activity.StarpicActivity;
import com.quaviro.starpic.activity.lick.TopicListActivity;
import com.quaviro.starpic.activity.lick.WebActivity;
import com.quaviro.starpic.activity.lick.recommend.ArtistActivity;
import com.quaviro.starpic.activity.lick.recommend.ExclusiveOriginalActivity;
import com.quaviro.starpic.activity.lick.recommend.HotEventActivity;
import com.quaviro.starpic.activity.lick.recommend.HotTopicActivity;
import com.quaviro.starpic.activity.lick.recommend.SeriesContentActivity;
import com.quaviro.starpic.activity.lick.recommend.VipBrocastActivity;
import com.quaviro.starpic.entity.PushEntity;
import com.quaviro.starpic.utils.LoginUtils;
import com.quaviro.starpic.utils.NotificationUtil;
import com.quaviro.starpic.utils.SharedPreferencesHelper;

/**
 * 推送消息服务. Started by the push client with the client id it got from the push server, and
 * with each pushed payload, which is shown as a notification that opens the pushed content.
 */
public class MessageService extends Service {
    public static final String ACTION_CLIENTID = "com.igexin.sdk.action.clientid";
    public static final String ACTION_PAYLOAD = "com.igexin.sdk.action.payload";

    /**
     * 最近收到的推送消息, until the message tab's badge is tapped (SimpleViewPagerIndicator clears it).
     */
    public static String messageString;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (ACTION_CLIENTID.equals(intent.getAction())) {
            // Sent to the server as the device token ("gt-" + id) by the push switch.
            SharedPreferencesHelper.getEditor().putString("mStarpicClientid", intent.getStringExtra("clientid")).commit();
        } else if (ACTION_PAYLOAD.equals(intent.getAction())) {
            showPush(JSON.parseObject(intent.getStringExtra("payload"), PushEntity.class));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /**
     * 显示推送通知. The dataType picks the screen, as a tap on the same notice in the notice list
     * does (NotificationUtil.PUSH_*).
     */
    private void showPush(PushEntity push) {
        String type = push.getDataType();
        String id = push.getData().getId();
        Intent intent;
        if (NotificationUtil.PUSH_ALBUM.equalsIgnoreCase(type)) {
            intent = new Intent(this, PublicAlbumActivity.class);
            intent.putExtra("albumid", Long.valueOf(id));
            intent.putExtra("uid", LoginUtils.getInstance().getUID());
        } else if (NotificationUtil.PUSH_TOPIC.equalsIgnoreCase(type)) {
            intent = new Intent(this, TopicListActivity.class);
            intent.putExtra("flag_topid_id", Long.valueOf(id));
        } else if (NotificationUtil.PUSH_LINK.equalsIgnoreCase(type)) {
            intent = new Intent(this, WebActivity.class);
            intent.putExtra("id", id.startsWith("http") ? id : "http://" + id);
        } else {
            if (NotificationUtil.PUSH_XLNR.equalsIgnoreCase(type)) {
                intent = new Intent(this, SeriesContentActivity.class);
            } else if (NotificationUtil.PUSH_DJYC.equalsIgnoreCase(type)) {
                intent = new Intent(this, ExclusiveOriginalActivity.class);
            } else if (NotificationUtil.PUSH_ZSYR.equalsIgnoreCase(type)) {
                intent = new Intent(this, ArtistActivity.class);
            } else if (NotificationUtil.PUSH_RDSJ.equalsIgnoreCase(type)) {
                intent = new Intent(this, HotEventActivity.class);
            } else if (NotificationUtil.PUSH_RMHT.equalsIgnoreCase(type)) {
                intent = new Intent(this, HotTopicActivity.class);
            } else if (NotificationUtil.PUSH_DVXC.equalsIgnoreCase(type)) {
                intent = new Intent(this, VipBrocastActivity.class);
            } else {
                // Other types just open the app.
                intent = new Intent(this, StarpicActivity.class);
            }
            intent.putExtra("id", id);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String content = push.getAps().getAlert();
        messageString = content;
        NotificationUtil.getInstance().showMessageNotification(this, content, intent, id.hashCode());
    }
}
