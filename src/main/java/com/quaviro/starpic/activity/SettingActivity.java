/*
 * Settings screen that shows the push, friends and sound switches, the cache size and a set of
 * entry rows, and sends each tap to another screen, a dialog or a server call. onCreate finds the
 * views and creates the feedback agent, then wires the click listeners, the title bar and the
 * cache size text. onClick uses the tapped view's id to pick the action. The push switch starts
 * from the stored preference and sends each change to the server through pushSet, which saves it
 * locally only when the reply's rs is "200". Logging out wipes the stored preferences, opens the
 * login screen and finishes this activity and StarpicActivity.
 */
package com.quaviro.starpic.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.tencent.tauth.Tencent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.quaviro.starpic.HttpClients;
import com.quaviro.starpic.R;
import com.quaviro.starpic.activity.lick.WebActivity;
import com.quaviro.starpic.dialog.BaseDialog;
import com.quaviro.starpic.dialog.TipDialog;
import com.quaviro.starpic.openshare.MenuUtils;
import com.quaviro.starpic.utils.SharedPreferencesHelper;
import com.quaviro.starpic.utils.ToastUtils;
import com.quaviro.starpic.utils.Utils;
import com.quaviro.starpic.view.YytStarpicTitle;

import org.apache.http.Header;

/**
 * 设置界面
 * 
 * @ClassName: SettingActivity  
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener,IWeiboHandler.Response {
    // 标题
    private YytStarpicTitle         mTitleBar         = null;

    /**
     * Only the push switch reaches storage and the server; the friends and sound switches just
     * copy their state into isFriendsFlag and isSoundFlag.
     */
    private CheckBox messageRemindCheckbox;              // 消息提醒开关
    private CheckBox friendsCheckbox;                    // 好友开关
    private CheckBox soundCheckbox;                      // 声音开关

    private RelativeLayout   settingAccountRl;           // 账号设置
    private RelativeLayout   settingVermicelliRl;        // 我的粉
    private RelativeLayout   settingPasswordRl;          // 密码修改
    private RelativeLayout   settingPrestigeRl;          // 声望/等级积分
    private RelativeLayout   settingClearCacheRl;        // 清理缓存
    private RelativeLayout   settingRecommendRl;         // 应用推荐
    private RelativeLayout   settingFeedbackRl;          // 用户反馈
    private RelativeLayout   settingAboutRl;             // 关于我们
    private RelativeLayout   settingFenRl;               // 粉丝
    private Button           settingQuitBn;              // 退出按钮

    private Context          mContext;
    /**
     * Assigned in onCreate, so it refers to the most recently created SettingActivity.
     */
    public static SettingActivity instance;

    /**
     * true means enabled; isFriendsFlag and isSoundFlag follow their check boxes through the
     * listeners set in initView.
     */
    private boolean isMessageRemindFlag1 = true;           //true表示开启
    private boolean isFriendsFlag = true;
    private boolean isSoundFlag = true;
    boolean fristSettingFlag = false;

    private TextView                id_setting_clear_cache_tv;           // 清理缓存的大小
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_my_setting);
        instance = this;
        mContext = this;
        // The agent is created here because onClick calls agent.startFeedbackActivity directly for
        // the feedback row, and sync is started as soon as the screen opens.
        agent = new FeedbackAgent(this);
        agent.sync();
        initView();
        setListener();
        setTitleBar();
        // Runs last because it writes into the cache text view that initView looks up.
        initData();
    }

    /**
     * 控制开关的效果
     */
    public void  initView(){
         messageRemindCheckbox = (CheckBox) findViewById(R.id.id_message_remind_checkbox);
         friendsCheckbox = (CheckBox) findViewById(R.id.id_friends_checkbox);
         soundCheckbox = (CheckBox) findViewById(R.id.id_sound_checkbox);
         id_setting_clear_cache_tv = (TextView) findViewById(R.id.id_setting_clear_cache_tv);
        // Stored push choice, which is true when nothing has been saved yet.
        boolean pushMessage = SharedPreferencesHelper.getSharedPreferences().getBoolean(
                "mStarpicPushMessage", true);
        // The checked state is restored before the listener is attached, so restoring it does not
        // call pushSet or send a request.
        messageRemindCheckbox.setChecked(pushMessage);
        messageRemindCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	// Sends each toggle to the server, but the stored preference changes only if the
            	// request succeeds, so after an offline or failed toggle the next launch shows the
            	// earlier value again.
            	pushSet(isChecked);
            }

        });
        soundCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isSoundFlag = isChecked;
            }

        });
        friendsCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isFriendsFlag = isChecked;
            }

        });
    };
    /**
     * Each row and the quit button share this activity as their click handler, and onClick tells
     * them apart by view id.
     */
    private void setListener() {
        findViewById(R.id.id_setting_account_rl).setOnClickListener(this);
        findViewById(R.id.id_setting_vermicelli_rl).setOnClickListener(this);
        findViewById(R.id.id_setting_password_rl).setOnClickListener(this);
        findViewById(R.id.id_setting_prestige_rl).setOnClickListener(this);
        findViewById(R.id.id_setting_clear_cache_rl).setOnClickListener(this);
        findViewById(R.id.id_setting_update_rl).setOnClickListener(this);
        findViewById(R.id.id_setting_feedback_rl).setOnClickListener(this);
        findViewById(R.id.id_setting_recommend_rl).setOnClickListener(this);
        findViewById(R.id.id_setting_about_rl).setOnClickListener(this);
        findViewById(R.id.id_setting_quit_bn).setOnClickListener(this);
    }
    private void setTitleBar() {

        mTitleBar = getTitleBar();
        mTitleBar.setTitleText(R.string.setting_setting_title);
        // The back arrow only finishes the activity and returns to whatever started it.
        mTitleBar.setLeftImageAndClick(R.drawable.title_back_red_selector, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
    private void initData() {
        // Shows the size string from Utils.getTotalCacheSize; the clear-cache confirm handler sets
        // it again after a successful clear.
        id_setting_clear_cache_tv.setText(Utils.getTotalCacheSize(this));
    }
    
    /**
     * Posts the choice as allow, with the stored client id prefixed by "gt-" as device_token.
     * Nothing is sent when Utils.isNetValid is false, and onFailure does nothing, so only a
     * successful reply can update mStarpicPushMessage, which initView reads.
     */
    private void pushSet(final boolean pushFlag) {
    	if (Utils.isNetValid()) {
            RequestParams params = new RequestParams();
            String Clientid = SharedPreferencesHelper.getSharedPreferences().getString("mStarpicClientid", "");
            params.put("device_token", "gt-" + Clientid);
            params.put("allow", pushFlag);
            String url = "http://papi.musicsite.example/notifies/push/set.json";
            HttpClients.post(this, url, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    // rs is read with getString and compared as a string, so the stored choice
                    // changes only when it equals "200".
                    String rs = JSONObject.parseObject(responseString).getString("rs");
                    if ("200".equals(rs)) {
                        SharedPreferencesHelper.getEditor().putBoolean("mStarpicPushMessage", pushFlag).commit();
                    }
                }
            });
        }
	}

    private FeedbackAgent agent;
    @Override
    public void onClick(View v) {
        // Built on every click but shown only by the clear-cache and quit branches, each of which
        // sets its own texts and handlers after show().
        final BaseDialog mTipDlg = new TipDialog(this, R.style.my_tip_dialog, null, getResources().getString(R.string.setting_login_quit_title));

        switch (v.getId()) {
            case R.id.id_setting_account_rl:
                //账号设置
                startActivity(new Intent(this, AccountBindingPhoneActivity.class));
                break;
            case R.id.id_setting_vermicelli_rl:
                //我的粉丝
                Intent intent=new Intent(this, MyVermicelliActivity.class);
                startActivity(intent);
                break;
            case R.id.id_setting_password_rl:
                // 密码修改
                intent = new Intent(this, PasswordUpdateActivity.class);
                startActivity(intent);
                break;
            case R.id.id_setting_prestige_rl:
                // 声望/等级规则
                Intent intentClause = new Intent(this, WebActivity.class);
                intentClause.putExtra("id", "http://m.musicsite.example/tian/rule");
                intentClause.putExtra("title", "声望值/等级/积分规则");
                startActivity(intentClause);
                
                break;
            case R.id.id_setting_clear_cache_rl:
                // 清理缓存
                mTipDlg.show();
                mTipDlg.setSingleBtn(false);
                mTipDlg.setRightTv("确定");
                mTipDlg.setBtnLeftTv("取消");
                mTipDlg.setContent("是否清空缓存数据？");
                mTipDlg.setTitle("清除缓存");
                mTipDlg.setCancelable(true); 
                mTipDlg.setOnCustomClickLsn(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The left button only closes the dialog and nothing is cleared.
                        mTipDlg.cancel();
                    }
                });
                mTipDlg.setOnConfirmClickLsn(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mTipDlg.dismiss();
                        // The size label and the success toast are updated only when clearAllCache
                        // returns true. Otherwise the dialog just closes.
                        if(Utils.clearAllCache(SettingActivity.this)){
                            id_setting_clear_cache_tv.setText(Utils.getTotalCacheSize(SettingActivity.this));
                            ToastUtils.showToast("清理缓存成功");
                        }
                    }
                });
                break;
            case R.id.id_setting_feedback_rl:
                // 用户反馈
                agent.startFeedbackActivity();
                break;
            case R.id.id_setting_recommend_rl:
                // 应用推荐
            	MenuUtils.getinstenes().initPopuWindows(this, "舔", "这有好多偶像的独家高清大图呦，我舔的好开心！做一只高端的舔屏饭就来舔吧！", "http://www.musicsite.example/apps/app/v2?name=tian&channel=100001001", "http://img2.musiccdn.example/img/artistApp/150717/0/-M-bc51c4c4bd39ecc70f2098cb3981a445_0x0.jpg", findViewById(R.id.new_content), new Handler(getMainLooper()), "0", "tian-download");
                break;
            case R.id.id_setting_update_rl:
                // 版本升级
                UmengUpdateAgent.setUpdateCheckConfig(false);
                UmengUpdateAgent.update(this);
                UmengUpdateAgent.setUpdateAutoPopup(false);
                UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
                    @Override
                    public void onUpdateReturned(int updateStatus, UpdateResponse updateResponse) {
                        if (updateStatus == 0) { // has update 有更新的情况下；
                            UmengUpdateAgent.showUpdateDialog(mContext, updateResponse);
                        }else if(updateStatus == 1) { // has no update 没有更新；
                            ToastUtils.showToast("您已经是最新版本");
                        }
                    }
                });
                break;
            case R.id.id_setting_about_rl:
                // 关于我们
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.id_setting_quit_bn:
                // 退出按钮
                mTipDlg.show();
                mTipDlg.setSingleBtn(false);
                mTipDlg.setRightTv("确定");
                mTipDlg.setBtnLeftTv("取消");
                mTipDlg.setTitle("退出登录");
                mTipDlg.setCancelable(true); 
                mTipDlg.setOnCustomClickLsn(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mTipDlg.cancel();
                    }
                });
                mTipDlg.setOnConfirmClickLsn(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mTipDlg.dismiss();
                        loginQuit();
                    }
                });
                break;

            default:
                break;
        }
    }
    /**
     * 退出登录
     */
   
    private void loginQuit() {
        // Preferences are wiped before the login screen starts, so they are already empty when it
        // runs. NEW_TASK with CLEAR_TOP clears activities above an existing login screen, and
        // StarpicActivity is finished through its static instance when that instance is set.
        SharedPreferencesHelper.getEditor().clear();
        SharedPreferencesHelper.getEditor().commit();
        startActivity(new Intent(this, LoginHomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        if (StarpicActivity.instance != null) {
            StarpicActivity.instance.finish();
        }
        finish();
        // The QQ session is logged out after finish() is requested. finish does not destroy the
        // activity at once, so this context can still be passed to the SDK.
        Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        mTencent.logout(this);
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        // errCode 0 is a successful share and is also counted through MenuUtils.shareTongji; codes
        // 1 and 2 both show the error toast, and any other code is ignored.
        switch (baseResp.errCode) {
            case 0:
                ToastUtils.showToast(R.string.share_success);
                MenuUtils.shareTongji();
                break;
            case 1:
                ToastUtils.showToast(R.string.share_erro);
                break;
            case 2:
                ToastUtils.showToast(R.string.share_erro);
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Hands the new intent to MenuUtils together with this activity, which implements
        // IWeiboHandler.Response and can therefore receive onResponse.
        MenuUtils.getinstenes().onWeiBoCall(intent, this);
    }
}
