/*
 * Binds a phone number to the account in two requests. The verification-code button posts the
 * phone with type "bind" to the send-code endpoint, and the confirm button posts the phone plus
 * the typed code to the bind endpoint. A CountDownTimer (MyCount) blocks resending while it runs
 * and copies its remaining milliseconds into the static AppConstants.CODE_VALID_TIME, so a newly
 * opened instance resumes the same countdown. After a successful bind the screen stores bindStatus
 * 4, returns the bound phone under "account_bind_phone" with RESULT_OK, and finishes.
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
import com.quaviro.starpic.constants.AppConstants;
import com.quaviro.starpic.utils.SharedPreferencesHelper;
import com.quaviro.starpic.utils.ToastUtils;
import com.quaviro.starpic.utils.Utils;
import com.quaviro.starpic.view.YytStarpicTitle;

import org.apache.http.Header;
import org.json.JSONObject;

/**<b>修改手机<b/> <br/>
 */
public class AccountBindingActivity extends BaseActivity implements View.OnClickListener{
	private Context mContext;
	private YytStarpicTitle mTitleBar = null;
	
	private TextView account_ok_button = null;
	private ImageView clear_account_phone = null;

	private EditText et_account_verifiction_code = null;
	private TextView et_account_verifiction_code_time = null;
	
	
	private EditText ett_account_binding = null;
	
	/**
	 * Holds the code lifetime taken from the intent or from the send-code reply; it is multiplied
	 * by 100 to give the timer length in milliseconds.
	 */
	private int codeValidTime;
	
	
	private MyCount mc = null;
	
	/**
	 * True while a new code may be requested; it becomes false when a countdown starts and true
	 * again in MyCount.onFinish.
	 */
	private boolean againVerifictionCodeFlag = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_binding);
		mContext = this;

		
		setTitleBar();
		initView();
		initData();
		
	}
	
	private void initData() {
		// A nonzero static value means a countdown left by an earlier instance was still under
		// way, so it is resumed with its remaining milliseconds and resending stays blocked.
		// Otherwise the optional codeValidTime extra starts a fresh count.
		if (AppConstants.CODE_VALID_TIME == 0) {
			codeValidTime = getIntent().getIntExtra("codeValidTime", 0);
			if (codeValidTime != 0) {
				// For example, an extra of 600 gives 60000 ms, ticking once a second for about 60
				// ticks; a missing extra reads as 0, so no timer starts and resending stays
				// allowed.
				mc = new MyCount(codeValidTime * 100, 1000);
				mc.start();
			}
		}else {
			mc = new MyCount(AppConstants.CODE_VALID_TIME, 1000);
			mc.start();
			againVerifictionCodeFlag = false;
		}
	}
	
	private void initView() {
		account_ok_button = (TextView)findViewById(R.id.account_ok_button);
		clear_account_phone = (ImageView)findViewById(R.id.clear_account_phone);
		ett_account_binding = (EditText)findViewById(R.id.ett_account_binding);
		et_account_verifiction_code = (EditText)findViewById(R.id.et_account_verifiction_code);
	
		et_account_verifiction_code_time = (TextView)findViewById(R.id.et_account_verifiction_code_time);
		
		et_account_verifiction_code_time.setOnClickListener(this);
		account_ok_button.setOnClickListener(this);
		clear_account_phone.setOnClickListener(this);
		ett_account_binding.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
				// The clear icon appears as soon as any edit begins, and afterTextChanged hides it
				// again only when the field ends up empty.
				clear_account_phone.setVisibility(View.VISIBLE);
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (ett_account_binding != null && ett_account_binding.getText().length() == 0) {
					clear_account_phone.setVisibility(View.GONE);
				}
				
			}
		});
	}
	
	private void setTitleBar() {
		mTitleBar = getTitleBar();
		mTitleBar.setTitleText("绑定手机号");
		mTitleBar.setLeftImageAndClick(R.drawable.title_back_red_selector, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AccountBindingActivity.this.finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clear_account_phone:
			ett_account_binding.setText("");
			break;
		case R.id.et_account_verifiction_code_time:
			againVerifictionCode();
			break;
		case R.id.account_ok_button:
			phoneAccountNext();
			break;

		default:
			break;
		}
		
	}

	/**
	 * 重新获取验证码
	 */
	private void againVerifictionCode() {
		// An empty phone field shows a toast. With a phone present, a request is sent only when no
		// countdown is running, so taps during the countdown do nothing.
		if (ett_account_binding != null && ett_account_binding.getText().length() != 0) {
			if (againVerifictionCodeFlag){
				phoneRetrievePasswordNext();
			}
		}else {
			ToastUtils.showToast("手机号不能为空");
		}
	}

	
	
	/**
	 * 绑定手机请求
	 */
	private void phoneAccountNext() {
		// Without a usable network the tap is ignored with no message. Each missing field shows a
		// toast and returns before any request is sent.
		if(Utils.isNetValid()){
			RequestParams params = new RequestParams();

			if (ett_account_binding.getText() != null && ett_account_binding.getText().length() != 0) {
				params.put("phone", ett_account_binding.getText().toString());
			}else {
				ToastUtils.showToast("手机号不能为空");
				return;
			}
			
			
			if (et_account_verifiction_code != null && et_account_verifiction_code.getText().length() != 0) {
				params.put("code", et_account_verifiction_code.getText());
			}else {
				ToastUtils.showToast("验证码不为空");
				return;
			}
			
			String url = "https://capi.musicapp.example/common/account/bind_phone.json";
			HttpClients.post(this, url, params, new phoneAccountResponseHandler());
		}
	}
	/**
	 * 获取绑定手机的验证码
	 */
	private void phoneRetrievePasswordNext() {
		if(Utils.isNetValid()){
			RequestParams params = new RequestParams();
			// The phone is added only when it is non-empty; againVerifictionCode has already
			// rejected an empty field before calling this method.
			if (ett_account_binding.getText() != null ) {
				String phone = ett_account_binding.getText().toString();
				if (!Utils.isEmpty(phone)) {
					params.put("phone", ett_account_binding.getText().toString());
				}
			}
			params.put("type", "bind");
			String url = "https://capi.musicapp.example/common/account/send_code.json";
			HttpClients.post(this, url, params, new verifictionCodeResponseHandler());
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
	
	class MyCount extends CountDownTimer {
		
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			againVerifictionCodeFlag = true;
			// Clearing the static value makes the next instance's initData fall back to the intent
			// extra instead of resuming a finished count.
			AppConstants.CODE_VALID_TIME = 0;
			et_account_verifiction_code_time.setText("重新获取验证码");
			et_account_verifiction_code_time.setBackgroundResource(R.drawable.login_regist_phone_verifiction_icon);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Saving the remaining time on each tick is what lets a reopened screen resume the
			// count; for example, 45300 ms left shows 45 in the button label.
			AppConstants.CODE_VALID_TIME = millisUntilFinished;
			et_account_verifiction_code_time.setText("重新获取验证码(" + millisUntilFinished / 1000 + ")");
		}
	}
	
	
	class verifictionCodeResponseHandler extends JsonHttpResponseHandler{
		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			if (response != null) {
		
				codeValidTime = response.optInt("codeValidTime");
				mc = new MyCount(codeValidTime * 100, 1000);
				mc.start();
				// The button background is cleared while counting and restored by onFinish.
				et_account_verifiction_code_time.setBackgroundResource(0);
				againVerifictionCodeFlag = false;
				
			}
		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
		}
	}
	
	
	
	/**
	 * 绑定手机 回调
	 */
	class phoneAccountResponseHandler extends JsonHttpResponseHandler{
		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			// Stopping the timer and zeroing the static value keep a later opening of this screen
			// from resuming an old countdown.
			if (mc != null) {
				mc.cancel();
			}
			AppConstants.CODE_VALID_TIME = 0;
			ToastUtils.showToast("绑定成功");
			final String phone = response.optJSONObject("user").optString("phone");
			
			Intent intent = new Intent();
			intent.putExtra("account_bind_phone", phone);

			// bindStatus 4 is one of the values AccountBindingPhoneActivity treats as bound, so
			// that screen then shows the stored phone instead of the bind button.
			SharedPreferencesHelper.getEditor().putInt("bindStatus",4);
			SharedPreferencesHelper.getEditor().commit();
			
			setResult(RESULT_OK, intent);
			AccountBindingActivity.this.finish();
		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {			
			super.onFailure(statusCode, headers, throwable, errorResponse);
			// Only a JSON error body produces a toast, using its display_message; other failures
			// show nothing.
			if (errorResponse != null) {
				String display_message = errorResponse.optString("display_message");
				ToastUtils.showToast(display_message);
			}
		}
		
	}
	
	
}
