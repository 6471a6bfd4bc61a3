/*
 * Turns the answers WeChat returns for the app's sign-in and share requests into the app's next
 * step. onCreate hands the launching intent to the WeChat API, which calls back onReq or onResp on
 * this activity. A successful sign-in answer is posted to the backend's open login, the answer is
 * stored through LoginUtils, and either the main screen or the add-star guide opens. Share answers
 * only show a toast, and successful ones are also counted. Each callback path ends in finish(),
 * directly or once the login request answers.
 */
package com.quaviro.starpic.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quaviro.starpic.HttpClients;
import com.quaviro.starpic.R;
import com.quaviro.starpic.StarpicApp;
import com.quaviro.starpic.activity.GuideAddStarActivity;
import com.quaviro.starpic.activity.StarpicActivity;
import com.quaviro.starpic.openshare.MenuUtils;
import com.quaviro.starpic.utils.LoginUtils;
import com.quaviro.starpic.utils.SharedPreferencesForeverHelper;
import com.quaviro.starpic.utils.ToastUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 微信回调: WeChat hands its answers to the app's requests to this activity (the SDK's convention). A sign-in
 * answer goes to the backend's open login with its code as token, as the QQ and Weibo sign-ins of
 * LoginHomeActivity do; a share answer is counted as the shares on the other platforms are.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent reads the intent WeChat sent and dispatches it to onReq or onResp on this
        // handler.
        WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID").handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests coming from WeChat are not acted on; the activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            // Only a successful sign-in returns early and leaves finishing to the login callbacks;
            // a failed or cancelled sign-in falls through to finish() with no toast.
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                loginViaWeixin(((SendAuth.Resp) resp).code, resp.openId);
                return;
            }
        } else if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            ToastUtils.showToast(R.string.share_success);
            MenuUtils.shareTongji();
        } else {
            ToastUtils.showToast(R.string.share_erro);
        }
        finish();
    }

    /** 微信登录 **/
    private void loginViaWeixin(String code, String openId) {
        String url = "https://capi.example/common/account/login_by_open.json";
        RequestParams params = new RequestParams();
        // The one-time auth code goes in as the token, and optype marks it as a WEIXIN sign-in.
        params.put("token", code);
        params.put("opuid", openId);
        params.put("optype", "WEIXIN");
        // 签名参数：
        params.put("Auth", true);
        params.put("Sign", true);
        HttpClients.post(this, url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                LoginUtils.getInstance().doLogin(response);
                // The persistent isGuideAddStar flag picks the next screen: true opens the main
                // screen, while false or missing opens the add-star guide.
                if (SharedPreferencesForeverHelper.getSharedPreferences().getBoolean("isGuideAddStar", false)) {
                    startActivity(new Intent(WXEntryActivity.this, StarpicActivity.class));
                } else {
                    startActivity(new Intent(WXEntryActivity.this, GuideAddStarActivity.class));
                }
                finish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // With no JSON error body, as on a network failure, no message is shown, but the
                // activity still closes.
                if (errorResponse != null) {
                    StarpicApp.getInstance().showShortToast(errorResponse.optString("display_message"));
                }
                finish();
            }
        });
    }
}
