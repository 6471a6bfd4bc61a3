/*
 * Shows the account's phone-binding state from SharedPreferences. When the account is unbound, it
 * starts AccountBindingActivity for a result; a RESULT_OK reply carries the new phone, which is
 * displayed and saved as mStarpicPhone.
 */
package com.quaviro.starpic.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quaviro.starpic.R;
import com.quaviro.starpic.utils.SharedPreferencesHelper;
import com.quaviro.starpic.view.YytStarpicTitle;

/**<b>绑定手机<b/> <br/>
 */
public class AccountBindingPhoneActivity extends BaseActivity implements View.OnClickListener{
	private Context mContext;
	private YytStarpicTitle mTitleBar = null;
	/**
	 * Request code 0x3E9 (1001) identifies the bind screen's result in onActivityResult.
	 */
	public static final int REQUSET = 0x3E9;
	private boolean flag;
	private boolean haoFlag;
	
	private TextView id_account_binding_button = null;
	private TextView id_account_binding_phone_tv = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_binding_phone);
		mContext = this;

		setTitleBar();
		initView();
		initData();
		
	}
	
	private void initData() {
		// With no stored value, bindStatus defaults to 2 and the bind prompt is shown. Statuses 1
		// and 2 count as unbound and 3 and 4 as bound; any other value leaves the layout's own
		// texts in place.
		int bindStatus = SharedPreferencesHelper.getSharedPreferences().getInt("bindStatus", 2);
		if (bindStatus == 1 || bindStatus == 2) {
			id_account_binding_phone_tv.setText("绑定手机号");
			id_account_binding_button.setText("绑定");
		}else if(bindStatus == 3 ||  bindStatus == 4){
			id_account_binding_phone_tv.setText(SharedPreferencesHelper.getSharedPreferences().getString("mStarpicPhone", ""));
			// A bound account shows the saved phone, or an empty string if none is saved, and the
			// button is hidden, so no rebinding starts from here.
			id_account_binding_button.setVisibility(View.GONE);
		}
	}

	private void initView() {
		id_account_binding_button = (TextView)findViewById(R.id.id_account_binding_button);
		id_account_binding_phone_tv = (TextView)findViewById(R.id.id_account_binding_phone_tv);
		
		id_account_binding_button.setOnClickListener(this);
	}
	
	private void setTitleBar() {
		mTitleBar = getTitleBar();
		mTitleBar.setTitleText("绑定手机号");
		mTitleBar.setLeftImageAndClick(R.drawable.title_back_red_selector, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AccountBindingPhoneActivity.this.finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_account_binding_button:	
			Intent intent = new Intent(AccountBindingPhoneActivity.this,AccountBindingActivity.class);
			startActivityForResult(intent, REQUSET);
			break;
		default:
			break;
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, so backing out of the bind screen leaves the view unchanged.
		// The bind screen sets RESULT_OK only together with an intent holding account_bind_phone.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUSET:
				final String phone =  data.getStringExtra("account_bind_phone");
					
				id_account_binding_phone_tv.setText(phone);
				
				// The button stays visible after binding; because bindStatus is now 4, it is
				// hidden on the next visit.
				SharedPreferencesHelper.getEditor().putString("mStarpicPhone", phone).commit();
				break;
				
			default:
				break;
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
