/*
 * First step of phone-based password recovery: reads a phone number, checks its format, asks the
 * server to send a reset code, and on success opens RetrieveResetPasswordActivity with the number
 * and the server's codeValidTime. The static AppConstants.CODE_VALID_TIME, which the reset
 * screen's countdown keeps updated, is state shared between the two screens. While it is nonzero
 * and the field still holds the number a code was last sent to, pressing next skips the request
 * and reopens the reset screen directly. The clear icon follows whether the phone field has text.
 */
package com.quaviro.starpic.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quaviro.starpic.HttpClients;
import com.quaviro.starpic.R;
import com.quaviro.starpic.StarpicApp;
import com.quaviro.starpic.constants.AppConstants;
import com.quaviro.starpic.utils.LoginUtils;
import com.quaviro.starpic.utils.Utils;
import com.quaviro.starpic.view.YytStarpicTitle;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 手机找回密码第一步
 */
public class RetrievePasswordActivity extends BaseActivity implements View.OnClickListener {

	private YytStarpicTitle mTitleBar = null;
	private TextView retrievePasswordNextButton = null;
	private ImageView clearPhone = null;
	private EditText etRetrievePasswordPhone = null;
	/**
	 * Validity value from the last successful send_code response; 0 until one arrives, and passed
	 * unchanged to the reset screen.
	 */
	private int codeValidTime = 0 ;
	/**
	 * Phone number of the last successful code request; null until then, so the shortcut in
	 * onClick cannot fire before a first success.
	 */
	private String codeSentPhone = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_retrieve_password);
		mContext = this;
		setTitleBar();
		initView();
	}
	private Context mContext;
	/**
	 * 初始化控件
	 */
	private void initView() {
		retrievePasswordNextButton = (TextView) findViewById(R.id.retrieve_password_next_button);
		clearPhone = (ImageView) findViewById(R.id.clear_phone);
		etRetrievePasswordPhone = (EditText) findViewById(R.id.et_retrieve_password_phone);
		retrievePasswordNextButton.setOnClickListener(this);
		clearPhone.setOnClickListener(this);
		etRetrievePasswordPhone.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Runs before every edit, so typing the first character reveals the clear icon;
				// afterTextChanged hides it again when an edit leaves the field empty.
				clearPhone.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(etRetrievePasswordPhone!=null&&etRetrievePasswordPhone.getText().length()==0){
					clearPhone.setVisibility(View.GONE);
				}
			}
		});	
	}

	/**
	 * @see 设置bar
	 */
	private void setTitleBar() {
		mTitleBar = getTitleBar();
		mTitleBar.setTitleText(R.string.retrieve_password_title);
		mTitleBar.setLeftImageAndClick(R.drawable.login_back_icon, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.clear_phone:
			// Setting empty text fires the watcher, which then hides the clear icon.
			etRetrievePasswordPhone.setText("");
			break;
		case R.id.retrieve_password_next_button:
			// A nonzero CODE_VALID_TIME means a code countdown is still running, so for the same phone
			// no new code is requested and the reset screen resumes the remaining time.
			if(AppConstants.CODE_VALID_TIME!=0&&etRetrievePasswordPhone.getText().toString().equals(codeSentPhone)){
				// The reset screen sees the nonzero static and resumes that countdown instead of
				// starting a new one.
				startRetrievePasswordActivity();
			}else{
				phoneRetrievePasswordNext();
			}
			break;
		}
	}
	/**
	 * @see 发送找回密码验证码网络请求
	 */
	private void phoneRetrievePasswordNext() {
		// Without a network the click has no effect and shows nothing.
		if(Utils.isNetValid()){
			RequestParams params = new RequestParams();
			if(etRetrievePasswordPhone!=null&&etRetrievePasswordPhone.getText().length()!=0){
				LoginUtils.getInstance();
				// A badly formatted number stops here with a toast, so no request is sent.
				if(LoginUtils.isMobileNO(etRetrievePasswordPhone.getText().toString())){
					params.put("phone", etRetrievePasswordPhone.getText().toString());
				}else{
					StarpicApp.getInstance().showShortToast("手机号格式不对");
					return;
				}
			}

			// The same type value is sent again when the reset screen asks for a new code.
			params.put("type", "resetPassword");
			String url = "https://capi.example/common/account/send_code.json";
			HttpClients.post(this, url, params, new ResponseHandler());
		}
	}
	
	/**
	 * 跳转到重置密码页面
	 */
	private void startRetrievePasswordActivity(){
		Intent intent = new Intent(RetrievePasswordActivity.this,RetrieveResetPasswordActivity.class);
		// The reset screen reads this number as "phoneCode" and sends it as the phone in its own
		// requests.
		intent.putExtra("phoneCode", etRetrievePasswordPhone.getText().toString());
		// When reached through the shortcut, the reset screen ignores this value because
		// CODE_VALID_TIME is nonzero.
		intent.putExtra("codeValidTime", codeValidTime);
		startActivity(intent);		
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	class ResponseHandler extends JsonHttpResponseHandler{
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			if(response!=null){
				// optInt yields 0 when the key is missing, in which case the reset screen starts
				// no countdown unless one is already running.
				codeValidTime = response.optInt("codeValidTime");
				// Recorded only on success, so a failed request never enables the shortcut in
				// onClick.
				codeSentPhone = etRetrievePasswordPhone.getText().toString();
				startRetrievePasswordActivity();
			}
			
		}
		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			// A failure without a JSON body shows no message.
			if(errorResponse!=null){
				String display_message = errorResponse.optString("display_message");
				StarpicApp.getInstance().showShortToast(display_message);
			}
		}
	}
}
