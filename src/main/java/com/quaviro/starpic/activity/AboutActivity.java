package com.quaviro.starpic.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quaviro.starpic.R;
import com.quaviro.starpic.activity.lick.WebActivity;
import com.quaviro.starpic.utils.Utils;
import com.quaviro.starpic.view.YytStarpicTitle;

public class AboutActivity extends BaseActivity{

	private YytStarpicTitle mTitleBar = null;
	private TextView id_version_tv;
	private TextView id_version_copyright;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_my_about);
		
		id_version_tv = (TextView)findViewById(R.id.id_version_about);
		id_version_copyright = (TextView)findViewById(R.id.id_version_copyright);
		
		id_version_tv.setText(Utils.getVersionName(this));
		// Paint.setFlags replaces every existing flag, including anti-aliasing, with underline
		// alone, so anti-aliasing is switched back on in the next line.
		id_version_copyright.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		id_version_copyright.getPaint().setAntiAlias(true);
		
		setTitleBar();
		
		// The listener is attached to the same view held in id_version_copyright, which is looked
		// up again here by its id.
		findViewById(R.id.id_version_copyright).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				Intent intentAbout = new Intent(AboutActivity.this, WebActivity.class);
				intentAbout.putExtra("id", "http://m.musicapp.example/tian/copyright");
				intentAbout.putExtra("title", "舔服务条款及版权声明");
				startActivity(intentAbout);
			}
		});
	}
	
	private void setTitleBar() {
		mTitleBar = getTitleBar();
		mTitleBar.setTitleText(R.string.setting_about);
		mTitleBar.setLeftImageAndClick(R.drawable.title_back_red_selector, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AboutActivity.this.finish();
			}
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

}
