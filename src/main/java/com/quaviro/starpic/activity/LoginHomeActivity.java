/*
 * Entry screen for signing in. It links to phone login in LoginActivity, to the service terms
 * page, and to third-party login through the QQ, Sina Weibo and WeChat SDKs. For QQ and Weibo, the
 * SDK's authorization callback yields a token and an open user id. These are posted with optype QQ
 * or SINA to one open-login endpoint, whose reply goes to LoginUtils.doLogin before the user moves
 * to StarpicActivity or GuideAddStarActivity. The WeChat path only sends an authorization request
 * from here. Weibo depends on onActivityResult forwarding results to the SsoHandler, and back
 * sends FirstActivity a finish action.
 */
package com.quaviro.starpic.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.connect.auth.QQAuth;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.quaviro.starpic.FirstActivity;
import com.quaviro.starpic.HttpClients;
import com.quaviro.starpic.R;
import com.quaviro.starpic.StarpicApp;
import com.quaviro.starpic.activity.lick.WebActivity;
import com.quaviro.starpic.interfacer.CloseMe;
import com.quaviro.starpic.utils.LetvPackageUtil;
import com.quaviro.starpic.utils.LoginUtils;
import com.quaviro.starpic.utils.SharedPreferencesForeverHelper;
import com.quaviro.starpic.utils.SharedPreferencesHelper;
import com.quaviro.starpic.utils.Utils;

import org.apache.http.Header;
import org.json.JSONObject;

public class LoginHomeActivity extends BaseActivity implements View.OnClickListener, CloseMe {

	private TextView loginTitleTxt = null;
	private ImageView qq_login = null;// qq登录
	private ImageView sina_login = null;// 新浪登录
	private ImageView weixin_login = null;// 微信登录
	private TextView user_clause = null;// 用户协议

	private boolean isVideoFlag1 = false;

	/**
	 * Read once in onCreate with a default of false. True sends a successful third-party login to
	 * StarpicActivity and false sends it to GuideAddStarActivity.
	 */
	private boolean isGuideAddStar = false;// 添加歌手引导

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_home);

		// mContext is static and set to the newest instance. onDestroy clears it only while it
		// still points at that instance, so a newer instance's value survives an older one being
		// destroyed.
		mContext = this;

		// 添加歌手
		isGuideAddStar = SharedPreferencesForeverHelper.getSharedPreferences().getBoolean("isGuideAddStar", false);

		// Records in the session preferences that this screen was reached. LogoActivity reads
		// isVideoDisplay at start-up to come straight here instead of going to LogoFristActivity.
		SharedPreferencesHelper.getEditor().putBoolean("isVideoDisplay", true).commit();

		initView();

		// Registering here lets an app-wide close request reach closeMe().
		StarpicApp.getInstance().addCloseMeHistory(this);
		initData();

	}

	/** 初始化视图 **/
	private void initView() {
		loginTitleTxt = (TextView) findViewById(R.id.login_title_txt);
		qq_login = (ImageView) findViewById(R.id.qq_login);
		sina_login = (ImageView) findViewById(R.id.sina_login);
		weixin_login = (ImageView) findViewById(R.id.weixin_login);
		user_clause = (TextView) findViewById(R.id.user_clause);
		// 点击事件
		loginTitleTxt.setOnClickListener(this);
		qq_login.setOnClickListener(this);
		sina_login.setOnClickListener(this);
		weixin_login.setOnClickListener(this);
		user_clause.setOnClickListener(this);
	}

	/** 初始化数据 **/
	private void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.login_title_txt:// 点击手机号码登录：
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				break;
			case R.id.user_clause:// 用户协议：
				// WebActivity receives the page address under the key id and its heading under
				// title.
				Intent intentClause = new Intent(this, WebActivity.class);
				intentClause.putExtra("id","http://m.example/tian/copyright");
				intentClause.putExtra("title","服务条款和隐私权");

				startActivity(intentClause);
				break;
			case R.id.sina_login:// 点击新浪微博登录：
				// Offline taps do nothing and show no toast. The installed-client check runs only
				// when the network is up.
				if (Utils.isNetValid()){
					// SSO goes through the installed Weibo client, detected by its package name.
					if (LetvPackageUtil.isAvilible(mContext, "com.sina.weibo")) { // 如果安装新浪微博客户端
						LoginSina();
					} else {
						StarpicApp.getInstance().showShortToast("请安装新浪客户端");
					}
				}
				break;
			case R.id.qq_login:// 点击QQ登录

				if(Utils.isNetValid()){
					// Either the full or the lite QQ package is accepted.
					if (LetvPackageUtil.isAvilible(mContext, "com.tencent.mobileqq") || LetvPackageUtil.isAvilible(mContext, "com.tencent.qqlite")) { // 如果安装QQ客户端
						loginQQ();
					} else {
						StarpicApp.getInstance().showShortToast("请安装QQ客户端");
					}
				}
				break;
			case R.id.weixin_login:// 点击微信登录

				// A new API object is created and registered with the app id on every tap.
				IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
				api.registerApp("YOUR_WEIXIN_APP_ID");

				// Unlike the QQ and Weibo cases, the installed check comes before the network
				// check. Offline with WeChat installed, nothing happens.
				if (api.isWXAppInstalled()) { // 如果安装微信客户端
					if (Utils.isNetValid()) {
						// 发起请求
						SendAuth.Req req = new SendAuth.Req();
						// The request asks for user-info scope and carries a fixed state string.
						req.scope = "snsapi_userinfo";
						req.state = "login_state";
						api.sendReq(req);
					}
				} else {
					StarpicApp.getInstance().showLongToast("请安装微信客户端");
				}
			default:
				break;

		}
	}

	// QQ登录
	private static QQAuth mQQAuth;
	private Tencent mTencent;

	private static Context mContext;

	public void initQQ() {

		// Fresh SDK instances are built on every QQ tap from the static mContext, which onCreate
		// must already have set.
		mQQAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", mContext.getApplicationContext());
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mContext);
	}

	public void loginQQ() {
		initQQ();
		// The login UI is started only when the SDK has no valid session; with a valid session the
		// tap does nothing further.
		if (!mTencent.isSessionValid()) {
			mTencent.loginWithOEM(this, "all", new IUiListener() {
				@Override
				public void onCancel() {

				}

				@Override
				public void onComplete(Object response) {
					// The response is cast to JSONObject. Missing access_token or openid fields
					// become empty strings through optString and are still sent to the server.
					if (response != null) {
						JSONObject responseJson = (JSONObject) response;
						String access_token = responseJson.optString("access_token");
						String openid = responseJson.optString("openid");
						LoginViaQQ(access_token, openid);
					}
				}

				@Override
				public void onError(UiError e) {

				}
			}, "10000144", "10000144", "xxxx");
		}
	}

	/** qq登录 **/
	private void LoginViaQQ(String token, String openid) {
		// Exchanges the QQ token and openid for an app session. The Weibo path posts to the same
		// endpoint with the same parameter names and optype SINA.
		String url = "https://capi.example/common/account/login_by_open.json";
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("opuid", openid);
		params.put("optype", "QQ");
		// 签名参数：
		params.put("Auth", true);
		params.put("Sign", true);
		HttpClients.post(this, url, params, new LoginQQResponseHandler());

	}

	/**
	 * Unlike the handler in LoginActivity, no wait dialog is shown, and this screen finishes after
	 * a successful login. A failure leaves the user here.
	 */
	class LoginQQResponseHandler extends JsonHttpResponseHandler {
		Intent intent;

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			if (response != null) {
				LoginUtils.getInstance().doLogin(response);

				if (isGuideAddStar) {
					startActivity(new Intent(LoginHomeActivity.this,
							StarpicActivity.class));
				} else {
					startActivity(new Intent(LoginHomeActivity.this,GuideAddStarActivity.class));
				}
				// Finishing removes this screen, so back from the next screen does not return to
				// the login choices.
				finish();

			}

		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			if (errorResponse != null) {
				String display_message = errorResponse.optString("display_message");
				// The server's display_message is toasted. With no JSON error body, a failure
				// shows nothing.
				StarpicApp.getInstance().showShortToast(display_message);
			}
		}
	}

	// 新浪微博登录
	private Oauth2AccessToken mAccessToken;
	private WeiboAuth mWeiboAuth;
	private SsoHandler mSsoHandler;

	private void LoginSina() {
		// The SsoHandler authorizes through the installed Weibo client. Its result comes back
		// through onActivityResult, which must forward it before AuthListener is called.
		mWeiboAuth = new WeiboAuth(this, "YOUR_SINA_APP_KEY", "http://www.example/tian/oauth2_callback",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		mSsoHandler = new SsoHandler(this, mWeiboAuth);
		mSsoHandler.authorize(new AuthListener());

	}

	/**
	 * Same exchange as LoginViaQQ, with the Weibo uid sent as opuid.
	 */
	private void LoginSinaSSO(String token, String uid) {
		String url = "https://capi.example/common/account/login_by_open.json";
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("opuid", uid);
		params.put("optype", "SINA");
		// 签名参数：
		params.put("Auth", true);
		params.put("Sign", true);
		HttpClients.post(this, url, params, new LoginSinaResponseHandler());
	}

	/**
	 * Same success and failure handling as LoginQQResponseHandler: doLogin, the guide check, then
	 * finish.
	 */
	class LoginSinaResponseHandler extends JsonHttpResponseHandler {
		Intent intent;

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			if (response != null) {
				LoginUtils.getInstance().doLogin(response);

				if (isGuideAddStar) {
					startActivity(new Intent(LoginHomeActivity.this,
							StarpicActivity.class));
				} else {
					startActivity(new Intent(LoginHomeActivity.this,GuideAddStarActivity.class));
				}
				finish();

			}

		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			if (errorResponse != null) {
				String display_message = errorResponse.optString("display_message");
				StarpicApp.getInstance().showShortToast(display_message);
			}
		}
	}

	class AuthListener implements WeiboAuthListener {

		@Override
		public void onCancel() {
		}

		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			// A valid session passes the token and uid on to the server. Otherwise the auth-failed
			// toast from resources is shown.
			if (mAccessToken.isSessionValid()) {
				LoginSinaSSO(mAccessToken.getToken(), mAccessToken.getUid());

			} else {
				values.getString("code");
				String message = getString(R.string.weibosdk_toast_auth_failed);
				Toast.makeText(LoginHomeActivity.this, message,
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mSsoHandler != null) {
			// Without this forwarding, the Weibo SSO result never reaches AuthListener. The null
			// check covers results that arrive before LoginSina has run.
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	// 退出逻辑
	@Override
	public void closeMe() {
		finish();

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mContext == this) {
			mContext = null;
		}

	}

	@Override
	public void onBackPressed() {
		// After the default back handling, FirstActivity is started with action finish and
		// CLEAR_TOP. That removes any activities above an existing FirstActivity from the stack.
		super.onBackPressed();
		Intent intent = new Intent(LoginHomeActivity.this, FirstActivity.class);
		intent.setAction("finish");
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
}
