/*
 * Second step of password recovery: takes a new password twice and the SMS code, posts them with
 * the phone number from the intent to reset_password.json, and opens the login screen on success.
 * A MyCount countdown drives the resend label: each tick writes the remaining milliseconds into
 * the static AppConstants.CODE_VALID_TIME and the whole seconds into the label. When the countdown
 * finishes it clears that static and sets againVerifictionCodeFlag, so a tap on the label asks for
 * a new code. Because the static outlives this activity, reopening the screen resumes the
 * countdown rather than restarting it; a successful reset cancels the timer and zeroes the static.
 */
package com.quaviro.starpic.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.quaviro.starpic.utils.ToastUtils;
import com.quaviro.starpic.utils.Utils;
import com.quaviro.starpic.view.YytStarpicTitle;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 找回密码输入密码页面
 */
public class RetrieveResetPasswordActivity extends BaseActivity  implements View.OnClickListener{

	private YytStarpicTitle mTitleBar = null;
	private TextView retrieveResetPasswordOkButton = null;
	private ImageView clear_retrieve_phone = null;
	private ImageView clear_retrieve_confirm_phone = null;
	private EditText etResetPassword = null;
	private EditText etRetrievePasswordConfirm = null;
	private EditText etResetPasswordVerifictionCode = null;
	private TextView etResetPasswordVerifictionCodeTime = null;
	/**
	 * Validity value from the intent or from the latest resend reply; multiplied by 100 to give
	 * the timer length in milliseconds.
	 */
	private int codeValidTime;
	private Context mContext;
	
	private String phoneCode = null;//手机号
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_retrieve_reset_password);
		mContext = this;
		setTitleBar();
		initView();
		initData();
	}
	/**
	 * Current countdown; stays null when neither the static nor the intent supplies a time, and
	 * the resend handler starts a new timer only while this is non-null.
	 */
	private MyCount mc = null;
	/**
	 * True only between a countdown finishing and the next successful resend; it gates taps on the
	 * resend label.
	 */
	private boolean againVerifictionCodeFlag = false ;
	private void initData() {
		phoneCode = getIntent().getStringExtra("phoneCode");
		// A zero static means no countdown from an earlier visit is running, so the intent value
		// is used: codeValidTime 60 gives a 6000 ms timer ticking every second.
		if(AppConstants.CODE_VALID_TIME ==0 ){
			codeValidTime = getIntent().getIntExtra("codeValidTime", 0);
			if(codeValidTime!=0){
				mc = new MyCount(codeValidTime*100, 1000);
				mc.start();
			}
		}else{
			// Otherwise resume from the milliseconds the previous timer's last tick stored; 42000
			// makes the label count down from about 42.
			mc = new MyCount(AppConstants.CODE_VALID_TIME, 1000);
			mc.start();
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		retrieveResetPasswordOkButton = (TextView) findViewById(R.id.retrieve_reset_password_ok_button);
		clear_retrieve_phone = (ImageView) findViewById(R.id.clear_retrieve_phone);
		clear_retrieve_confirm_phone = (ImageView) findViewById(R.id.clear_retrieve_confirm_phone);
		etResetPassword = (EditText) findViewById(R.id.ett_reset_password);
		etRetrievePasswordConfirm = (EditText) findViewById(R.id.et_retrieve_password_confirm);
		etResetPasswordVerifictionCode = (EditText) findViewById(R.id.et_reset_password_verifiction_code);
		etResetPasswordVerifictionCodeTime = (TextView) findViewById(R.id.et_reset_password_verifiction_code_time);
		etResetPasswordVerifictionCodeTime.setOnClickListener(this);
		retrieveResetPasswordOkButton.setOnClickListener(this);
		clear_retrieve_phone.setOnClickListener(this);
		clear_retrieve_confirm_phone.setOnClickListener(this);
		etResetPassword.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Same pattern as the phone field: shown before any edit, hidden in
				// afterTextChanged once the field is empty.
				clear_retrieve_phone.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(etResetPassword!=null&&etResetPassword.getText().length()==0){
					clear_retrieve_phone.setVisibility(View.GONE);
				}
			}
		});	
		etRetrievePasswordConfirm.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Shown before any edit to the confirmation field; the matching afterTextChanged
				// hides it once that field is empty.
				clear_retrieve_confirm_phone.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(etRetrievePasswordConfirm!=null&&etRetrievePasswordConfirm.getText().length()==0){
					clear_retrieve_confirm_phone.setVisibility(View.GONE);
				}
			}
		});	
	}

	/**
	 * @see 设置bar
	 */
	private void setTitleBar() {
		mTitleBar = getTitleBar();
		mTitleBar.setTitleText(R.string.retrieve_reset_password_title);
		mTitleBar.setLeftImageAndClick(R.drawable.title_back_red_selector, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.clear_retrieve_phone:
			etResetPassword.setText("");
			break;
		case R.id.clear_retrieve_confirm_phone:
			etRetrievePasswordConfirm.setText("");
			break;
		case R.id.retrieve_reset_password_ok_button:
			phoneRegistNext();
			break;
		case R.id.et_reset_password_verifiction_code_time:
			againVerifictionCode();
			break;
		}
	}
	
	/**
	 * 重新获取验证码
	 */
	private void againVerifictionCode() {
		// Taps while the countdown is still running are ignored.
		if(againVerifictionCodeFlag){
			phoneRetrievePasswordNext();
		}
	}
	
	/**
	 * @see 重置密码网络请求
	 */
	private void phoneRegistNext() {
		if(Utils.isNetValid()){
			RequestParams params = new RequestParams();
			// An empty phone is left out of the parameters without stopping the request.
			if(phoneCode!=null &&phoneCode.length()!=0){
				params.put("phone", phoneCode);
			}
			if(etResetPassword!=null&&etResetPassword.getText().length()!=0){
				// Length must be 4 to 20 characters inclusive; 3 or 21 characters show the length
				// toast and stop.
				if(etResetPassword.getText().length()>=4&&etResetPassword.getText().length()<=20){
					try {
						params.put("password", etResetPassword.getText().toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					StarpicApp.getInstance().showShortToast(R.string.login_toast_password_digit);
					return;
				}
			}else{
				StarpicApp.getInstance().showShortToast(R.string.login_toast_password);
				return;
			}
			
			// The confirmation gets the same empty and length checks before the equality test, so
			// a too-short confirmation reports its length rather than a mismatch.
			if(etRetrievePasswordConfirm!=null&&etRetrievePasswordConfirm.getText().length()!=0){
				if(etRetrievePasswordConfirm.getText().length()>=4&&etRetrievePasswordConfirm.getText().length()<=20){
				}else{
					StarpicApp.getInstance().showShortToast(R.string.login_toast_password_digit);
					return;
				}
			}else{
				StarpicApp.getInstance().showShortToast(R.string.login_toast_password);
				return;
			}
			
				// Only the first field's text is sent; the confirmation just has to match it
				// exactly.
				if(!etResetPassword.getText().toString().equals(etRetrievePasswordConfirm.getText().toString())){
					StarpicApp.getInstance().showShortToast(R.string.retrieve_again_password);
					return;
				}
				// An empty code field leaves the code parameter out and does not block the
				// request.
				if(etResetPasswordVerifictionCode!=null&&etResetPasswordVerifictionCode.getText().length()!=0){
					params.put("code", etResetPasswordVerifictionCode.getText());
				}
				String url = "https://capi.example/common/account/reset_password.json";
				HttpClients.post(this, url, params, new phoneRegistResponseHandler());
		}
	}
	/**
	 * @see 重新发送验证码网络请求
	 */
	private void phoneRetrievePasswordNext() {
		if(Utils.isNetValid()){
			RequestParams params = new RequestParams();
			// Same send_code request as the first screen, reusing the phone number from the
			// intent.
			if(phoneCode!=null){
				params.put("phone", phoneCode);
			}
			params.put("type", "resetPassword");
			String url = "https://capi.example/common/account/send_code.json";
			HttpClients.post(this, url, params, new againVerifictionCodeResponseHandler());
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
	
	class phoneRegistResponseHandler extends JsonHttpResponseHandler{
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			// Cancelling before zeroing the static keeps a pending tick from writing a nonzero
			// remaining time back, which would make the first screen resume an old countdown.
			if(mc!=null){
				mc.cancel();
			}
			// With the static at zero, the first screen's next click requests a fresh code instead
			// of taking the shortcut.
			AppConstants.CODE_VALID_TIME = 0 ;
			ToastUtils.showToast("修改成功");
			Intent intent = new Intent(RetrieveResetPasswordActivity.this,LoginActivity.class);
			// This activity is not finished here; LoginActivity is started on top of it.
			startActivity(intent);
		}
		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			if(errorResponse!=null){
				String display_message = errorResponse.optString("display_message");
				ToastUtils.showToast(display_message);
			}
		}
	}
	
	class againVerifictionCodeResponseHandler extends JsonHttpResponseHandler{
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			if(response!=null){
				// optInt gives 0 when the key is missing, which makes the new timer finish almost
				// at once.
				codeValidTime = response.optInt("codeValidTime");
				if(mc!=null){
					// A resend is only possible after the old timer has finished, so a new one
					// replaces it; codeValidTime 60 runs it for 6000 ms.
					mc = new MyCount(codeValidTime *100, 1000);
					mc.start();
				}
				// Removes the background that onFinish set; clearing the flag blocks further
				// resends until this countdown finishes.
				etResetPasswordVerifictionCodeTime.setBackgroundResource(0);
				againVerifictionCodeFlag = false ;
			}
		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			// A failed resend shows nothing, and the flag stays true so the label can be tapped
			// again.
			super.onFailure(statusCode, headers, throwable, errorResponse);
		}
	}
	
	 /**
	  * Countdown whose callbacks update both the resend label and the shared static.
	  */
	 class MyCount extends CountDownTimer {     
	     public MyCount(long millisInFuture, long countDownInterval) {     
	         super(millisInFuture, countDownInterval);     
	     }     
	          
	     @Override     
	     public void onFinish() {   
	    	 // Enables resending and clears the static so that neither screen resumes an expired
	    	 // countdown.
	    	 againVerifictionCodeFlag = true ;
	    	 AppConstants.CODE_VALID_TIME = 0;
	    	 etResetPasswordVerifictionCodeTime.setText("重新获取验证码");   
	    	 etResetPasswordVerifictionCodeTime.setBackgroundResource(R.drawable.login_regist_phone_verifiction_icon);
	     }     
	          
	     @Override     
	     public void onTick(long millisUntilFinished) {  
	    	 // Stored in milliseconds, the unit that initData passes straight to MyCount when it
	    	 // resumes.
	    	 AppConstants.CODE_VALID_TIME = millisUntilFinished;
	    	 // Integer division shows whole seconds; 41500 ms shows (41).
	    	 etResetPasswordVerifictionCodeTime.setText("重新获取验证码"+"("+millisUntilFinished /1000+")");     
	     }    
	 }  
}
