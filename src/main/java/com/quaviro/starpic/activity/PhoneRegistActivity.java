/*
 * First step of phone sign-up. The user types a phone number; the screen asks the server whether
 * an account already exists for it, and if not, asks the server to send a registration code. It
 * then opens PhoneRegistSetPasswordActivity with the number and the code's validity time. Control
 * runs onClick → phoneRegistNext → CheckoutResponseHandler → getPhoneVerification →
 * ResponseHandler → startPhoneRegistSetPasswordActivity. The static
 * AppConstants.REGIST_CODE_VALID_TIME is kept up to date by the next screen's countdown, so on a
 * return visit with the same number and a code still pending, both requests are skipped.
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

public class PhoneRegistActivity extends BaseActivity implements View.OnClickListener
{
    private Context         mContext;

    private YytStarpicTitle mTitleBar            = null;

    private TextView        loginPhoneRegistNextButton      = null;

    private ImageView       clearPhone                  = null;

    private EditText        etLoginPhoneRegist          = null;

    /**
     * Validity time from the last send-code response on this instance, or 0 if none. It is
     * forwarded to the next screen, which multiplies it by 100 to get the countdown length in
     * milliseconds.
     */
    private int       codeValidTime               = 0;

    /**
     * Number the last code was sent to from this instance. It stays null until a send succeeds,
     * and equals(null) is false, so the shortcut in onClick cannot fire before then.
     */
    private String    codeSentPhone               = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_phone_regist);
        mContext = this;
        setTitleBar();
        initView();
    }

    // 初始化变量
    private void initView()
    {
        loginPhoneRegistNextButton = (TextView)findViewById(R.id.login_phone_regist_next_button);
        clearPhone = (ImageView)findViewById(R.id.clear_phone);
        etLoginPhoneRegist = (EditText)findViewById(R.id.et_login_phone_regist);
        loginPhoneRegistNextButton.setOnClickListener(this);
        clearPhone.setOnClickListener(this);
        etLoginPhoneRegist.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                // Runs before every edit, including one that empties the field. afterTextChanged
                // then hides the icon again, so typing and deleting the last character leaves it
                // hidden.
                clearPhone.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                if (etLoginPhoneRegist != null)
                {
                    if (etLoginPhoneRegist.getText().length() == 0)
                    {
                        clearPhone.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    private void setTitleBar()
    {
        mTitleBar = this.getTitleBar();
        mTitleBar.setTitleText(R.string.login_regist_phone_title);
        mTitleBar.setLeftImageAndClick(R.drawable.login_back_icon, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.clear_phone:
                // Setting empty text fires the watcher, which hides this clear icon.
                etLoginPhoneRegist.setText("");
                break;
            case R.id.login_phone_regist_next_button:
                // A nonzero shared countdown means a code sent earlier is still pending. If the
                // field holds the number it was sent to, both server requests are skipped.
                // Example: a code is sent to number A, the user comes back and presses next with A
                // before the countdown ends, and goes straight to the password screen. A different
                // number, or a countdown already at 0, runs the full check.
                if(AppConstants.REGIST_CODE_VALID_TIME != 0 && etLoginPhoneRegist.getText().toString().equals(codeSentPhone)){
                    startPhoneRegistSetPasswordActivity();
                }else{
                    phoneRegistNext();
                }
                break;
            default:
                break;
        }
    }

    private void phoneRegistNext()
    {
        // With no network nothing is sent and no message is shown.
        if (Utils.isNetValid())
        {
            RequestParams params = new RequestParams();
            // An empty field skips validation, and the request goes out with no phone parameter.
            if (etLoginPhoneRegist != null && etLoginPhoneRegist.getText().length() != 0)
            {
                // A number rejected by LoginUtils stops here with a toast, and no request is made.
                if (!LoginUtils.getInstance().isMobileNO(etLoginPhoneRegist.getText().toString()))
                {
                    StarpicApp.getInstance().showShortToast("手机号格式不对");
                    return;
                }
                params.put("phone", etLoginPhoneRegist.getText().toString());
            }
            String url = "https://capi.musicsite.example/common/account/check_phone_account.json";
            // The existence check is a GET; its handler decides whether a code is sent.
            HttpClients.get(mContext, url, params, new CheckoutResponseHandler());
        }
    }

    private void getPhoneVerification()
    {
        if (Utils.isNetValid())
        {
            RequestParams params = new RequestParams();
            if (etLoginPhoneRegist != null)
            {
                // The number is read from the field again here, after the existence check has
                // answered.
                params.put("phone", etLoginPhoneRegist.getText().toString());
            }
            params.put("type", "register");
            String url = "https://capi.musicsite.example/common/account/send_code.json";
            HttpClients.post(mContext, url, params, new ResponseHandler());
        }
    }

    // 切换到手机注册设置密码界面
    private void startPhoneRegistSetPasswordActivity()
    {
        Intent mIntent = new Intent(this, PhoneRegistSetPasswordActivity.class);
        // Passes the field's current text and the validity time of the last send (0 if this
        // instance sent none).
        mIntent.putExtra("phoneCode", etLoginPhoneRegist.getText().toString());
        mIntent.putExtra("registCodeValidTime", codeValidTime);
        startActivity(mIntent);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    class ResponseHandler extends JsonHttpResponseHandler
    {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response)
        {
            super.onSuccess(statusCode, headers, response);
            if (response != null)
            {
                // optInt gives 0 when the key is missing; the next screen then starts no countdown
                // unless the shared value is already running.
                codeValidTime = response.optInt("codeValidTime");
                // Recorded only after a successful send, so the onClick shortcut compares against
                // the number that actually got the code.
                codeSentPhone = etLoginPhoneRegist.getText().toString();
                startPhoneRegistSetPasswordActivity();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
        {
            super.onFailure(statusCode, headers, throwable, errorResponse);
        }
    }

    class CheckoutResponseHandler extends JsonHttpResponseHandler
    {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response)
        {
            super.onSuccess(statusCode, headers, response);
            if (response != null)
            {
                String message = response.optString("message");
                // optBoolean gives false when the key is missing, which leads on to sending a
                // code.
                boolean exist = response.optBoolean("exist");
                // true means the account already exists: the server message is shown and the flow
                // stops. false moves on to requesting the code.
                if(exist)
                    StarpicApp.getInstance().showShortToast(message);
                else
                    getPhoneVerification();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
        {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            if (errorResponse != null)
            {
                // Failures show display_message, whereas the success path shows message.
                String display_message = errorResponse.optString("display_message");
                StarpicApp.getInstance().showShortToast(display_message);
            }
        }
    }
}
