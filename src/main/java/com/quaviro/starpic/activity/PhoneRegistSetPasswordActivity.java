/*
 * Second step of phone sign-up. The user enters a password twice plus the code sent to the number,
 * while a countdown label turns into a resend button when it runs out. The countdown length comes
 * either from the running shared AppConstants.REGIST_CODE_VALID_TIME or from the validity time
 * passed by PhoneRegistActivity. MyCount writes the remaining milliseconds back to that shared
 * value on each tick, so a later visit can resume it. Pressing next validates the fields locally
 * and posts them to the register endpoint. On success the response goes to
 * LoginUtils.doLoginRegist, the countdown is stopped and reset, and the user moves on to the main
 * screen or the star guide.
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
import com.quaviro.starpic.utils.DesUtil;
import com.quaviro.starpic.utils.LoginUtils;
import com.quaviro.starpic.utils.SharedPreferencesForeverHelper;
import com.quaviro.starpic.utils.Utils;
import com.quaviro.starpic.view.YytStarpicTitle;

import org.apache.http.Header;
import org.json.JSONObject;

public class PhoneRegistSetPasswordActivity extends BaseActivity implements View.OnClickListener
{
    private Context         mContext;

    private YytStarpicTitle mTitleBar                     = null;

    private TextView        loginPhoneRegistSetPasswordNextButton  = null;             // 下一步按钮

    private ImageView       clearPhone                         = null;                 // 清除密码按钮

    private ImageView       clearValidatePhone                 = null;                 // 清除确认密码

    private EditText        etLoginSetPassword                 = null;                 // 设置的密码

    private EditText        etLoginAgainSetPassword            = null;                 // 重新输入设置的密码

    private EditText        etLoginVerifictionCode             = null;                 // 验证码

    private TextView        etLoginVerifictionCodeTime         = null;                 // 倒计时

    /**
     * Taken from the phoneCode extra. If it is null, requests are sent without a phone parameter.
     */
    private String          phoneCode                          = null;                 // 手机号

    /**
     * Current countdown. It is replaced on each resend and cancelled only after a successful
     * registration.
     */
    private MyCount         mc                                 = null;

    /**
     * Set only by MyCount.onFinish and cleared after a successful resend; clicks on the countdown
     * label check it.
     */
    private boolean         againVerifictionCodeFlag           = false;                // 是否可以重新获取验证码

    /**
     * Read once in onCreate from persistent preferences; it chooses the screen opened after
     * registering.
     */
    private boolean         isGuideAddStar                     = false;                // 是否已完成添加明星引导

    /**
     * Code validity as sent by the server; initData and the resend handler multiply it by 100 to
     * get countdown milliseconds.
     */
    private int             registCodeValidTime;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_phone_regist_set_password);
        mContext = this;
        setTitleBar();
        initView();
        isGuideAddStar = SharedPreferencesForeverHelper.getSharedPreferences().getBoolean("isGuideAddStar", false);
        initData();
    }

    private void initData()
    {
        phoneCode = getIntent().getStringExtra("phoneCode");

        // A zero shared value means no countdown survives from an earlier visit, so the time from
        // the intent is used. Example: 600 → 600 × 100 = 60000 ms, i.e. 60 one-second ticks. An
        // intent value of 0 starts no timer, leaving mc null and againVerifictionCodeFlag false,
        // so the label never enables a resend.
        if(AppConstants.REGIST_CODE_VALID_TIME == 0){
            registCodeValidTime = getIntent().getIntExtra("registCodeValidTime", 0);
            if (registCodeValidTime != 0)
            {
                mc = new MyCount(registCodeValidTime * 100, 1000);
                mc.start();
            }
        }else{
            // Otherwise the countdown resumes from the milliseconds left at the last tick, e.g.
            // 42000 → about 42 more seconds.
            mc = new MyCount(AppConstants.REGIST_CODE_VALID_TIME, 1000);
            mc.start();
        }
    }

    /**
     * Handles a resend. On success it restarts the countdown from the new validity time and blocks
     * resending until that countdown finishes.
     */
    class againRetrieveVerifictionCodeResponseHandler extends JsonHttpResponseHandler
    {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response)
        {
            super.onSuccess(statusCode, headers, response);
            if (response != null)
            {
                // The server value replaces the one from the intent, using the same ×100
                // conversion.
                registCodeValidTime = response.optInt("codeValidTime");
                // 开始倒计时
                if (mc != null)
                {
                    // A resend is only possible after onFinish, so the previous timer has already
                    // ended and does not need cancelling.
                    mc = new MyCount(registCodeValidTime * 100, 1000);
                    mc.start();
                }
                // Removes the resend background set in onFinish, so the label looks like a
                // countdown again.
                etLoginVerifictionCodeTime.setBackgroundResource(0);

                againVerifictionCodeFlag = false;
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
        {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            if (errorResponse != null)
            {
                String display_message = errorResponse.optString("display_message");
                StarpicApp.getInstance().showShortToast(display_message);
            }
        }
    }

    /**
     * One-second countdown that drives the resend label and mirrors the remaining time into the
     * shared static value.
     */
    class MyCount extends CountDownTimer
    {
        public MyCount(long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish()
        {
            againVerifictionCodeFlag = true;
            // Zero tells PhoneRegistActivity and any later initData that no code is pending any
            // more.
            AppConstants.REGIST_CODE_VALID_TIME = 0;
            etLoginVerifictionCodeTime.setText("重新获取验证码");
            etLoginVerifictionCodeTime.setBackgroundResource(R.drawable.login_regist_phone_verifiction_icon);

        }

        @Override
        public void onTick(long millisUntilFinished)
        {
            // Keeps the shared value equal to the remaining milliseconds, which is what initData
            // resumes from.
            AppConstants.REGIST_CODE_VALID_TIME = millisUntilFinished;
            // Shows whole seconds rounded down: 59500 ms → (59).
            etLoginVerifictionCodeTime.setText("重新获取验证码(" + millisUntilFinished / 1000 + ")");
        }
    }

    // 初始化变量
    private void initView()
    {
        loginPhoneRegistSetPasswordNextButton = (TextView)findViewById(R.id.login_phone_regist_set_password_next_button);
        clearPhone = (ImageView)findViewById(R.id.clear_phone);
        clearValidatePhone = (ImageView)findViewById(R.id.clear_validate_phone);
        etLoginSetPassword = (EditText)findViewById(R.id.et_login_set_password);
        etLoginAgainSetPassword = (EditText)findViewById(R.id.et_login_again_set_password);
        etLoginVerifictionCode = (EditText)findViewById(R.id.et_login_verifiction_code);
        etLoginVerifictionCodeTime = (TextView)findViewById(R.id.et_login_verifiction_code_time);
        loginPhoneRegistSetPasswordNextButton.setOnClickListener(this);
        etLoginVerifictionCodeTime.setOnClickListener(this);
        clearPhone.setOnClickListener(this);
        clearValidatePhone.setOnClickListener(this);
        etLoginSetPassword.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                clearPhone.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s)
            {

                if (etLoginSetPassword != null)
                {
                    if (etLoginSetPassword.getText().length() == 0)
                    {
                        clearPhone.setVisibility(View.GONE);
                    }
                }

            }
        });

        // Uses the same show/hide rule as the password field, for the confirmation field and its
        // own clear icon.
        etLoginAgainSetPassword.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                clearValidatePhone.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s)
            {

                if (etLoginAgainSetPassword != null)
                {
                    if (etLoginAgainSetPassword.getText().length() == 0)
                    {
                        clearValidatePhone.setVisibility(View.GONE);
                    }
                }

            }
        });
    }

    private void setTitleBar()
    {
        mTitleBar = this.getTitleBar();
        mTitleBar.setTitleText(R.string.login_regist_phone_set_password_title);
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
                etLoginSetPassword.setText("");
                break;
            case R.id.clear_validate_phone:
                etLoginAgainSetPassword.setText("");
                break;
            // The countdown label doubles as the resend button; while it is counting, clicks do
            // nothing.
            case R.id.et_login_verifiction_code_time:
                againVerifictionCode();
                break;
            case R.id.login_phone_regist_set_password_next_button:
                phoneRegistNext();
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
            if (phoneCode != null && phoneCode.length() != 0)
            {
                params.put("phone", phoneCode);
            }
            // Checks run in a fixed order and stop at the first failure, each with its own toast:
            // password empty, password length outside 4–20, confirmation empty, confirmation
            // length, then mismatch. Example: password "abc" has 3 characters, so the length toast
            // appears before the confirmation is looked at.
            if (etLoginSetPassword != null && etLoginSetPassword.getText().length() != 0)
            {
                if (etLoginSetPassword.getText().length() >= 4 && etLoginSetPassword.getText().length() <= 20)
                {
                    // pwd is sent as the output of DesUtil.encrypt rather than the typed text;
                    // repwd below is handled the same way.
                    try
                    {
                        // 加密方式
                        params.put("pwd", DesUtil.encrypt(etLoginSetPassword.getText().toString()));
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    if (etLoginAgainSetPassword != null && etLoginAgainSetPassword.getText().length() != 0)
                    {
                        if (etLoginAgainSetPassword.getText().length() >= 4 && etLoginAgainSetPassword.getText().length() <= 20)
                        {
                            // The two texts are compared as typed, before repwd is encoded.
                            if (!etLoginSetPassword.getText().toString().equals(etLoginAgainSetPassword.getText().toString()))
                            {
                                StarpicApp.getInstance().showShortToast(R.string.retrieve_again_password);
                            }
                            else
                            {
                                try
                                {
                                    // 加密方式
                                    params.put("repwd", DesUtil.encrypt(etLoginAgainSetPassword.getText().toString()));
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                                // An empty code is not rejected here; the request goes out without
                                // a code parameter.
                                if (etLoginVerifictionCode != null && etLoginVerifictionCode.getText().length() != 0)
                                {
                                    params.put("code", etLoginVerifictionCode.getText().toString());
                                }
                                String url = "https://capi.musicsite.example/common/account/register_by_phone.json";
                                HttpClients.post(mContext, url, params, new ResponseHandler());
                            }
                        }
                        else
                        {
                            StarpicApp.getInstance().showShortToast(R.string.login_toast_password_digit);
                        }
                    }
                    else
                    {
                        StarpicApp.getInstance().showShortToast(R.string.login_toast_password);
                    }
                }
                else
                {
                    StarpicApp.getInstance().showShortToast(R.string.login_toast_password_digit);
                }
            }
            else
            {
                StarpicApp.getInstance().showShortToast(R.string.login_toast_password);
            }
        }
    }

    private void againVerifictionCode()
    {
        // Only MyCount.onFinish sets this gate, so a resend requires a completed countdown on this
        // screen.
        if (againVerifictionCodeFlag)
        {
            phoneRetrievePasswordNext();
        }
    }

    private void phoneRetrievePasswordNext()
    {
        if (Utils.isNetValid())
        {
            RequestParams params = new RequestParams();
            if (phoneCode != null)
            {
                params.put("phone", phoneCode);
            }
            // Uses the same send-code endpoint and type as the first screen, with the number
            // passed in the intent.
            params.put("type", "register");
            String url = "https://capi.musicsite.example/common/account/send_code.json";
            HttpClients.post(mContext, url, params, new againRetrieveVerifictionCodeResponseHandler());
        }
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
                // The response goes to LoginUtils first, so the screens started below open after
                // doLoginRegist returns.
                LoginUtils.getInstance().doLoginRegist(response);

                if (mc != null)
                {
                    // Cancelling stops any further tick from writing a nonzero value back after
                    // the reset below.
                    mc.cancel();
                }
                // With the shared value at 0, a later sign-up starts with the full check-and-send
                // flow instead of resuming.
                AppConstants.REGIST_CODE_VALID_TIME = 0;
                // Users who already finished the star guide go to the main screen; all others are
                // sent to the guide.
                if (isGuideAddStar)
                {
                    startActivity(new Intent(PhoneRegistSetPasswordActivity.this, StarpicActivity.class));
                }
                else
                {
                    startActivity(new Intent(PhoneRegistSetPasswordActivity.this, GuideAddStarActivity.class));
                }

                // Only this screen is finished here; PhoneRegistActivity is left on the back
                // stack.
                finish();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
        {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            if (errorResponse != null)
            {
                String display_message = errorResponse.optString("display_message");
                StarpicApp.getInstance().showShortToast(display_message);
            }
        }
    }
}
