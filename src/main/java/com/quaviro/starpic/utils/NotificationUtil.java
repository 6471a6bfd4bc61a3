/*
 * Posts the app's status-bar notifications through one shared NotificationManager: an upload
 * progress bar, push messages that open a caller-supplied intent, chat-message notices and plain
 * text notices. Each show method builds a new Notification around a custom RemoteViews layout,
 * stores it in the instance fields and posts it. The id passed to notify decides which earlier
 * notification it replaces. Upload progress and plain notices share id 0, so they replace each
 * other and dismissNormalNotification removes whichever is showing. Chat notices use id 1, and
 * push messages use the caller's id.
 */
package com.quaviro.starpic.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.quaviro.starpic.R;
import com.quaviro.starpic.StarpicApp;
import com.quaviro.starpic.activity.StarpicActivity;

public class NotificationUtil {
	private static NotificationUtil util;
	/**
	 * Tag strings for use by other code; within these methods only PUSH_RONG is read, as the
	 * action of the chat intent.
	 */
	public static final String PUSH_ZSYR = "zsyr";
	public static final String PUSH_DVXC = "dvxc";
	public static final String PUSH_XLNR = "xlnr";
	public static final String PUSH_DJYC = "djyc";
	public static final String PUSH_RMHT = "rmht";
	public static final String PUSH_RDSJ = "rdsj";
	public static final String PUSH_ALBUM = "album";
	public static final String PUSH_LINK = "link";
	public static final String PUSH_TOPIC = "topic";
	public static final String PUSH_RONG = "push_rong";
	public static final String UPLOAD_PIC = "upload_pic";
	/**
	 * Reassigned by every show method, so these hold only the most recently posted notification
	 * and its layout.
	 */
	RemoteViews view;
	private Notification notification;
	private NotificationManager notificationManager;

	/**
	 * Lazily creates the single instance and takes the NotificationManager from the application
	 * context, so callers need no Context; the manager is fetched only on the first call.
	 */
	public static NotificationUtil getInstance(){
		if(util==null){
			util = new NotificationUtil();
			util.notificationManager = (NotificationManager) StarpicApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		}
		return util;
	}

	/**
	 * 显示上传图片的通知
	 */
	public void sendMessage(int max, int now){
		// A new Notification is built on each call and posted under id 0, so each progress update
		// replaces the previous one rather than stacking.
		notification = new Notification();
		view = new RemoteViews(StarpicApp.getInstance().getPackageName(), R.layout.notification_upload);
		notification.contentView = view;
		// Text and bar come from the same now/max pair, e.g. now 3 and max 8 give (int)(300.0 / 8)
		// = 37, shown as 37 %. With max 0 the division yields Infinity, or NaN when now is also 0,
		// which the int cast turns into Integer.MAX_VALUE or 0.
		notification.contentView.setTextViewText(R.id.noti_tv, "上传进度：" + (int)((now * 100.0) / max) + " %");
		notification.tickerText = "上传进度：" + (int)((now * 100.0) / max) + " %";
		notification.contentView.setProgressBar(R.id.noti_pd, max, now, false);
		// The tap intent is an empty Intent with the app-name string id as request code, so it
		// names no activity; without FLAG_AUTO_CANCEL this notice stays after a tap.
		notification.contentIntent = PendingIntent.getActivity(StarpicApp.getInstance(), R.string.app_name, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
		notification.icon = R.drawable.appicon;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notificationManager.notify(0, notification);
	}

	/**
	 * 显示推送消息提示
	 * @param context 上下文，app中一般是activity
	 * @param content 提示内容
	 * @param intent 点击提示跳转的意图
	 * @param id 通知的标识，用来区分不同业务的通知
	 */
	public void showMessageNotification(Context context, String content, Intent intent, long id){
		// The long id is narrowed to int for both the request code and the notify id, keeping only
		// its low 32 bits, so ids differing only above that range share one notification.
		notification = new Notification();
		view = new RemoteViews(context.getPackageName(), R.layout.notification_message);
		notification.contentView = view;
		notification.contentView.setTextViewText(R.id.notification_content, content);
		// The request code is the notification id, so each id keeps its own intent extras.
		notification.contentIntent = PendingIntent.getActivity(context, (int) id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.icon = R.drawable.appicon;
		// FLAG_AUTO_CANCEL removes the notification once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notificationManager.notify((int) id, notification);
	}

	/**
	 * 显示融云消息提示
	 * @param content 提示内容
	 */
	public void showRongNotification(String content){
		// The intent targets StarpicActivity and carries the PUSH_RONG action, so this launch can
		// be told apart from other intents to the same activity.
		Intent intent = new Intent(StarpicApp.getInstance(), StarpicActivity.class);
		intent.setAction(PUSH_RONG);
		notification = new Notification();
		view = new RemoteViews(StarpicApp.getInstance().getPackageName(), R.layout.notification_message);
		notification.contentView = view;
		notification.contentView.setTextViewText(R.id.notification_content, content);
		notification.contentIntent = PendingIntent.getActivity(StarpicApp.getInstance(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.icon = R.drawable.appicon;
		//表示点击后自动清除
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		// Fixed id 1 keeps a single chat notice, each new one replacing the last, apart from the
		// id 0 notices.
		notificationManager.notify(1, notification);
	}

	/**
	 * 显示普通通知
	 * @param content 通知内容
	 */
	public void showNomalNotification(String content){
		notification = new Notification();
		view = new RemoteViews(StarpicApp.getInstance().getPackageName(), R.layout.notification_message);
		notification.contentView = view;
		notification.contentView.setTextViewText(R.id.notification_content, content);
		// As with the upload notice, the tap intent is empty; the ticker repeats the content.
		notification.contentIntent = PendingIntent.getActivity(StarpicApp.getInstance(), 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
		notification.tickerText = content;
		notification.icon = R.drawable.appicon;
		//表示点击后自动清除
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		// Shares id 0 with sendMessage, so a plain notice replaces upload progress and the
		// reverse.
		notificationManager.notify(0, notification);
	}

	/**
	 * 取消刚才显示的普通通知
	 */
	public void dismissNormalNotification(){
		// Cancels id 0, which also removes the upload-progress notification if that was the last
		// one posted under it.
		notificationManager.cancel(0);
	}
}
