/*
 * Splash screen. It shows a fixed start image, asks DeviceInfoUtils to sync time, and after 3000
 * ms a Handler runs stopGuide. stopGuide opens StarpicActivity when LoginUtils reports a login,
 * otherwise LoginHomeActivity if isVideoDisplay is set, otherwise LogoFristActivity, then
 * finishes. onDestroy removes the pending runnable, so leaving early does not launch the next
 * screen.
 */
package com.quaviro.starpic.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.ImageView;

import com.quaviro.starpic.R;
import com.quaviro.starpic.utils.DeviceInfoUtils;
import com.quaviro.starpic.utils.LoginUtils;
import com.quaviro.starpic.utils.SharedPreferencesHelper;

public class LogoActivity extends BaseActivity {

	/** 启动Activity */
	private static final int MSG_ID_START_NEW_ACTIVITY = 10001;

	private AnimationDrawable animDown = new AnimationDrawable();
	
	public Handler finishHandler;
	
	private ImageView guidePicId;//启动背景图
	private ImageView imgGameWord;//启动背景图

	private boolean isVideoPlay;

	private MediaPlayer mediaPlayer1;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.activity_logo);
	
		imgGameWord = (ImageView) findViewById(R.id.guide_pic_id);//初始化背景图

		imgGameWord.setImageResource(R.drawable.guide_start);
		
		// 同步服务器时间
		DeviceInfoUtils.getSecurityTime();
		
		// LoginHomeActivity sets this flag to true, so once the login home screen has been shown,
		// later starts skip LogoFristActivity.
		isVideoPlay = SharedPreferencesHelper.getSharedPreferences().getBoolean("isVideoDisplay", false);
		
		startGuide();
		
	}
	
	public void play(){
		
	}

	/**
	 * 延时结束后关闭引导页
	 */
	Runnable runnable=new Runnable() {
		public void run() {
			LogoActivity.this.stopGuide();
		}
	};

	/**
	 * @Title: startGuide
	 * @Description: 3秒后自动关闭引导页
	 */
	public void startGuide() {
		finishHandler = new Handler();
		// Pressing back within the 3000 ms finishes this activity, and onDestroy then cancels the
		// delayed jump.
		finishHandler.postDelayed(runnable, 3000);
	}

	/**
	 * @Title: stopGuide
	 * @Description: 关闭引导页，跳转到下一页面
	 */
	public void stopGuide() {
		// A logged-in user goes straight to the main screen with the slide-in-from-bottom
		// transition; the other two targets use the default transition.
		if (LoginUtils.getInstance().isLogined()) {
			startActivity(new Intent(LogoActivity.this,StarpicActivity.class));
			overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
		} else {
			if (isVideoPlay) {
				startActivity(new Intent(LogoActivity.this, LoginHomeActivity.class));
			} else {
				startActivity(new Intent(LogoActivity.this,LogoFristActivity.class)); // 引导页
			}
		}
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Cancelling here stops stopGuide from starting a screen after this activity has gone.
		if (finishHandler != null) {
			finishHandler.removeCallbacks(runnable);
		}
		super.onDestroy();
	}
}
