/*
 * Signs a user in with an account name and password, sending every tap on the clear icons, the
 * register and retrieve-password buttons and the login button through one onClick. login() checks
 * the network, puts the name and the password encrypted by DesUtil into the request, then posts it
 * with a LoginResponseHandler whose constructor shows a wait dialog. On success the reply goes to
 * LoginUtils.doLogin, a second request fetches the profile for the uid LoginUtils then reports,
 * and the next screen depends on the isGuideAddStar flag read in onCreate. The activity registers
 * with StarpicApp so that closeMe() can finish it from elsewhere.
 */
package com.quaviro.starpic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quaviro.starpic.HttpClients;
import com.quaviro.starpic.R;
import com.quaviro.starpic.StarpicApp;
import com.quaviro.starpic.dialog.DialogWait;
import com.quaviro.starpic.entity.UserInfo;
import com.quaviro.starpic.interfacer.CloseMe;
import com.quaviro.starpic.utils.DesUtil;
import com.quaviro.starpic.utils.LoginUtils;
import com.quaviro.starpic.utils.SharedPreferencesForeverHelper;
import com.quaviro.starpic.utils.ToastUtils;
import com.quaviro.starpic.utils.Utils;
import com.quaviro.starpic.view.YytStarpicTitle;

import org.apache.http.Header;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener,
		CloseMe {

	/** title **/
	private YytStarpicTitle mTitleBar = null;

	/** 登录邮箱 **/
	private EditText loginEmail = null;
	/** 登录密码 **/
	private EditText loginPassword = null;
	/** 清空编辑框 图标 **/
	private ImageView clearEmail = null;
	/**
	 * Clear icon for the password field, shown and hidden by the password TextWatcher in the same
	 * way as clearEmail.
	 */
	private ImageView clear_password = null;
	/** 手机注册按钮 **/
	private TextView loginPhoneRegistButton = null;
	/** 取回密码按钮 **/
	private ImageView loginRetrievePasswordButton = null;
	/** 登录按钮 **/
	private TextView login_ok_button = null;

	/**
	 * Read once in onCreate with a default of false. True sends a successful login to
	 * StarpicActivity and false sends it to GuideAddStarActivity, so with the flag never stored
	 * the guide screen opens.
	 */
	private boolean isGuideAddStar = false;// 添加歌手引导

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		// 设置标题栏目
		setTitleBar();

		// 初始化界面
		initView();

		// 添加歌手
		isGuideAddStar = SharedPreferencesForeverHelper.getSharedPreferences().getBoolean("isGuideAddStar", false);

		// Registering here lets a later app-wide close request reach closeMe() on this instance.
		StarpicApp.getInstance().addCloseMeHistory(this);

	}

	/** 初始化界面 **/
	private void initView() {
		loginEmail = (EditText) findViewById(R.id.et_login_email);
		loginPassword = (EditText) findViewById(R.id.et_login_password);

		login_ok_button = (TextView) findViewById(R.id.login_ok_button);
		clearEmail = (ImageView) findViewById(R.id.clear_email);
		clear_password = (ImageView) findViewById(R.id.clear_password);
		loginPhoneRegistButton = (TextView) findViewById(R.id.login_phone_regist_button);
		loginRetrievePasswordButton = (ImageView) findViewById(R.id.login_retrieve_password_button);

		clearEmail.setOnClickListener(this);
		clear_password.setOnClickListener(this);
		loginPhoneRegistButton.setOnClickListener(this);
		loginRetrievePasswordButton.setOnClickListener(this);
		login_ok_button.setOnClickListener(this);

		// beforeTextChanged shows the clear icon on any edit, and afterTextChanged hides it once
		// the field ends up empty. Deleting the last character therefore makes it visible and then
		// gone within the same edit.
		loginEmail.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				clearEmail.setVisibility(View.VISIBLE);
			}

			@Override
			public void afterTextChanged(Editable s) {
				if ((loginEmail != null) && loginEmail.getText().length() == 0) {
					clearEmail.setVisibility(View.GONE);
				}
			}
		});
		// Same show and hide pair for the password clear icon.
		loginPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				clear_password.setVisibility(View.VISIBLE);
			}

			@Override
			public void afterTextChanged(Editable s) {
				if ((loginPassword != null)
						&& loginPassword.getText().length() == 0) {
					clear_password.setVisibility(View.GONE);
				}
			}
		});

	}

	/** 设置标题栏目 **/
	private void setTitleBar() {
		mTitleBar = getTitleBar();
		mTitleBar.setTitleText(R.string.login_title_txt);
		// The back arrow in the title bar only finishes this screen.
		mTitleBar.setLeftImageAndClick(R.drawable.login_back_icon,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// 清空邮箱编辑框
			case R.id.clear_email:
				loginEmail.setText("");
				break;
			// 清空密码编辑框
			case R.id.clear_password:
				loginPassword.setText("");
				break;
			// 取回密码
			case R.id.login_retrieve_password_button:
				startRetrievePasswordActivity();
				break;
			// 登录
			case R.id.login_ok_button:
				login();
				break;
			// 手机号码注册
			case R.id.login_phone_regist_button:
				startPhoneRegistActivity();
				break;

			default:
				break;
		}

	}

	/** 输入表单验证 **/
	private void login() {
		// With no network a toast is shown and nothing is built or sent.
		if (!Utils.isNetValid()) {
			ToastUtils.showToast("网络未连接");
			return;
		}
		RequestParams params = new RequestParams();
		// Only non-empty fields are added; an empty name or password is caught further down,
		// before anything is posted.
		if ((loginEmail != null) && loginEmail.getText().length() != 0) {
			params.put("username", loginEmail.getText());
		}
		if ((loginPassword != null) && loginPassword.getText().length() != 0) {
			// If encrypt throws, the stack trace is printed and no password parameter is added.
			// The request still goes out, because the field text is not empty.
			try {
				params.put("password", DesUtil.encrypt(loginPassword.getText()
						.toString()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The empty-field checks run in order: name first, then password. With both fields empty,
		// only the name toast appears.
		if (Utils.isNetValid()) {
			if (TextUtils.isEmpty(loginEmail.getText())) {
				StarpicApp.getInstance().showShortToast(R.string.login_toast_user_name);
			} else if (TextUtils.isEmpty(loginPassword.getText())) {
				StarpicApp.getInstance().showShortToast(R.string.login_toast_password);
			} else {
				// 签名参数：
				params.put("Auth", true);
				params.put("Sign", true);
				String url = "https://capi.example/common/account/login.json";
				// Constructing the handler shows the wait dialog, so it appears as soon as the
				// request is handed to HttpClients.
				HttpClients.post(this, url, params, new LoginResponseHandler());
			}
		}
	}

	/**
	 * A new instance is made for each request, so mWaitDialog is always null in the constructor
	 * and a new DialogWait is built and shown every time.
	 */
	class LoginResponseHandler extends JsonHttpResponseHandler {
		Intent intent;
		public DialogWait mWaitDialog;

		public LoginResponseHandler() {
			if (mWaitDialog == null) {
				mWaitDialog = new DialogWait(LoginActivity.this);
			}
			if (!mWaitDialog.isShowing()) {
				mWaitDialog.show();
			}
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			if (response != null) {
				// doLogin runs before getUID is read, so the profile request uses the uid taken
				// from this reply.
				LoginUtils.getInstance().doLogin(response);
				
				// 获取登录用户信息
				getUserData(LoginUtils.getInstance().getUID());
				
				// This activity is not finished here, so it stays on the back stack under the next
				// screen until back is pressed or closeMe() runs.
				if (isGuideAddStar) {
					startActivity(new Intent(LoginActivity.this,
							StarpicActivity.class));
				} else {
					startActivity(new Intent(LoginActivity.this,
							GuideAddStarActivity.class));
				}
				
			}
			// The dialog is dismissed whether the body was null or not.
			if (mWaitDialog != null) {
				mWaitDialog.dismiss();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			// The server's display_message is shown as it stands. With no JSON error body nothing
			// is toasted and only the dialog closes.
			if (errorResponse != null) {
				String display_message = errorResponse.optString("display_message");
				ToastUtils.showToast(display_message);
			}
			mWaitDialog.dismiss();
		}
	}

	private void startStarpicActivity() {
		// Opens the main screen without consulting isGuideAddStar.
		Intent intent = new Intent(LoginActivity.this, StarpicActivity.class);
		startActivity(intent);
	}

	// 手机号码注册
	private void startPhoneRegistActivity() {
		Intent intent = new Intent(LoginActivity.this, PhoneRegistActivity.class);
		startActivity(intent);
	}

	// 取回密码
	private void startRetrievePasswordActivity() {
		Intent intent = new Intent(LoginActivity.this,
				RetrievePasswordActivity.class);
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

	// 退出逻辑
	@Override
	public void closeMe() {
		finish();
	}

	/** 获取用户信息 **/
	private void getUserData(long uid) {
		// Offline, the profile fetch is skipped without a message, while the login itself has
		// already been applied.
		if (!Utils.isNetValid()) {
			return;
		}
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		String url = "http://papi.example/account/user/show.json";
		// A GET request with the uid as a parameter; the raw reply text goes to
		// UserResponseHandler.
		HttpClients.get(this, url, params, new UserResponseHandler());
	}

	/**
	 * Failures are ignored: a failed profile fetch shows nothing, and doUserInfo is not called.
	 */
	class UserResponseHandler extends TextHttpResponseHandler {
		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			// fastjson maps the reply text onto UserInfo by field name before LoginUtils receives
			// it.
			LoginUtils.getInstance().doUserInfo(JSON.parseObject(responseString, UserInfo.class));
		}
	}

}
