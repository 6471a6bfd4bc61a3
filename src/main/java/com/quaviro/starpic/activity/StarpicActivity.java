/*
 * Main tab screen shown after launch: it hosts four lazily created tab fragments and starts the
 * sign-in side work as soon as it opens. onCreate sets the layout, routes the launch intent to a
 * starting tab, gets or reuses a chat token and connects RongIM, then fetches a blocked-user list
 * once connected. It also asks the server for start-up data, may show a first-run guide, and
 * counts launches to decide when to suggest binding a phone number. The static instance field is
 * set in onCreate and cleared in onDestroy. The force-update dialog and the back button both exit
 * through FirstActivity with a "finish" action.
 */
package com.quaviro.starpic.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.igexin.sdk.PushManager;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.quaviro.starpic.FirstActivity;
import com.quaviro.starpic.HttpClients;
import com.quaviro.starpic.R;
import com.quaviro.starpic.StarpicApp;
import com.quaviro.starpic.activity.basic.StarpicActivityHelper;
import com.quaviro.starpic.activity.uploadpic.SelectePicActivity;
import com.quaviro.starpic.dialog.BaseDialog;
import com.quaviro.starpic.dialog.TipDialog;
import com.quaviro.starpic.fragment.BaseFragment;
import com.quaviro.starpic.fragment.MessageMainFragment;
import com.quaviro.starpic.fragment.MyFragment;
import com.quaviro.starpic.fragment.SquareFragment;
import com.quaviro.starpic.fragment.lick.HotLickAndLickGodFragment;
import com.quaviro.starpic.utils.LoginUtils;
import com.quaviro.starpic.utils.RongCloudEvent;
import com.quaviro.starpic.utils.SharedPreferencesForeverHelper;
import com.quaviro.starpic.utils.SharedPreferencesHelper;
import com.quaviro.starpic.utils.Utils;
import com.quaviro.starpic.view.GuideTool;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.List;

import org.apache.http.Header;

/**
 * 首页StarpicActivity
 *
 */
public class StarpicActivity extends BaseActivity implements StarpicActivityHelper.EnableSwipeback {

    /**
     * Holds the live screen so the force-update dialog listener can check it still exists; it is
     * set in onCreate and reset to null in onDestroy.
     */
    public static StarpicActivity instance = null;
    //Fragment管理器
    private FragmentManager fm = getSupportFragmentManager();
    /**
     * Time in milliseconds of the last back press that showed the "press again" toast; zero until
     * the first press.
     */
    private long exitTime;
    /**
     * Mirrors the "don't remind me" checkbox in the bind-phone dialog and is read only when that
     * dialog's left button is pressed.
     */
    private boolean isCheckBind = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化推送 SDK
        PushManager.getInstance().initialize(getApplicationContext());
        // The layout must be set before initView and initMenu look up the tab bar views by id.
        setContentView(R.layout.activity_main);
        instance = this;
        //通知其他页面关闭
        StarpicApp.getInstance().notifyCloseMe();
        // Token lookup runs before the tab setup so the chat connection can start as early as
        // possible; its network reply arrives later.
        checkToken();
        initView();
        startLoad();
        // The upload entry opens the picture picker and slides it up from the bottom.
        findViewById(R.id.show_pic_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StarpicActivity.this, SelectePicActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
            }
        });
        // The guide flag lives in the "forever" preferences store, so the guide overlay is shown
        // until something in that store sets isGuideDisplay to true.
        boolean isGuidedisFlag = SharedPreferencesForeverHelper.getSharedPreferences().getBoolean("isGuideDisplay", false);
        if(!isGuidedisFlag) {
            GuideTool.setGuidImage(this, R.id.letvid, R.drawable.guide_icon);
        }

        // 第10次及每第100次启动时提示绑定手机
        int bindCount=SharedPreferencesHelper.getSharedPreferences().getInt("bindCount",0);
        // Once the user ticks "don't remind me" in bindPhone, bindNextNot is true and this whole
        // counter block is skipped, so the count stops growing.
        boolean bindNextNot=SharedPreferencesHelper.getSharedPreferences().getBoolean("bindNextNot",false);
        if(!bindNextNot) {
            // The loop tests 10 and the multiples 100, 200 … 10000, so launches past 10000 never
            // prompt. For example, bindCount 200 matches at i = 1, bindPhone runs, and the count
            // becomes 201.
            for (int i = 0; i < 100; i++) {
                if (bindCount==10||bindCount==(i + 1) * 100){
                    bindPhone();
                    SharedPreferencesHelper.getEditor().putInt("bindCount",bindCount+1);
                    SharedPreferencesHelper.getEditor().commit();
                    break;
                }
            }
            // The count is stored as bindCount + 1 on every launch; a matched launch just writes
            // the same value twice.
            SharedPreferencesHelper.getEditor().putInt("bindCount",bindCount+1);
            SharedPreferencesHelper.getEditor().commit();
        }

        // Chat event listeners are registered inside a try so that a failure there is only printed
        // and does not stop the screen from opening.
        try {
            RongCloudEvent.init(this);
            RongCloudEvent.getInstance().setOtherListener();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the status-bar translucency flag on or off by editing the window's layout flags and
     * writing them back; on sets the bit with OR, off clears it with AND NOT, and other flags stay
     * as they were.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * Shows the bind-phone reminder only when bindStatus is 1 or 2; a missing value defaults to 2,
     * so users with no stored status also see it.
     */
    private void bindPhone() {

        if (SharedPreferencesHelper.getSharedPreferences().getInt("bindStatus", 2) == 1 ||
                SharedPreferencesHelper.getSharedPreferences().getInt("bindStatus", 2) == 2) {
            final BaseDialog mTipDlg = new TipDialog(StarpicActivity.this, R.style.my_tip_dialog, null, getResources().getString(R.string.bind_phone_title));
            mTipDlg.show();
            mTipDlg.setSingleBtn(false);
            mTipDlg.setRightTv("去绑定");
            mTipDlg.setBtnLeftTv("知道了");
            mTipDlg.setTitle("提醒");
            mTipDlg.setCancelable(true);
            mTipDlg.setMessageBottomLlVisible();
            // Each tick or untick only updates isCheckBind; nothing is saved until the left button
            // is pressed.
            mTipDlg.setOnMessageCheckLsn(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    isCheckBind = isChecked;
                }
            });
            // The left button closes the dialog, and if the box is ticked it saves bindNextNot so
            // that onCreate stops counting launches and stops prompting.
            mTipDlg.setOnCustomClickLsn(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mTipDlg.cancel();
                    if (isCheckBind) {
                        SharedPreferencesHelper.getEditor().putBoolean("bindNextNot", true);
                        SharedPreferencesHelper.getEditor().commit();
                    }
                }
            });
            // The confirm button closes the dialog and opens the phone-binding screen; the
            // checkbox is ignored on this path.
            mTipDlg.setOnConfirmClickLsn(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mTipDlg.dismiss();
                    StarpicActivity.this.startActivity(new Intent(StarpicActivity.this, AccountBindingPhoneActivity.class));
                }
            });
        }

    }


    /**
     * Chooses the first tab from the launch intent: action push_rong opens tab 2 (messages) and
     * upload_pic opens tab 3 (my page). A null intent or one without an action opens tab 0 and is
     * the only path that runs the forced-update check.
     */
    private void initView() {
        Intent intent = getIntent();
        if (intent != null && intent.getAction() != null) {
            if (intent.getAction().equals("push_rong")) {
                initMenu();
                switchFragment(2);
            } else if (intent.getAction().equals("upload_pic")) {
                initMenu();
                switchFragment(3);
            }
        } else {
            //主界面入口菜单栏
            initMenu();
            // initMenu must run first because switchFragment reads the layouts and fragments
            // arrays it fills.
            switchFragment(0);
            //强制更新
            force4update();
        }


    }
    /** method to check if need to force update or not**/
    private void force4update() {
        // Refreshes the online parameters, then reads upgrade_mode, a semicolon-separated list of
        // version names.
        MobclickAgent.updateOnlineConfig(this);
        UmengUpdateAgent.setUpdateCheckConfig(false);
        String upgrade_mode = MobclickAgent.getConfigParams(this, "upgrade_mode");
        String[] upgrade_mode_array = null;
        // With no upgrade_mode value, no update check of any kind runs.
        if (TextUtils.isEmpty(upgrade_mode)) {
            return;
        } else {
            upgrade_mode_array = upgrade_mode.split(";");
            // forceUpdate starts an update check whether or not this version appears in the list;
            // the listeners set below only change how its dialog behaves.
            UmengUpdateAgent.forceUpdate(this);
            boolean isNormal = false;
            for (String mode : upgrade_mode_array) {
                String versionName = Utils.getVersionName(this);
                // An entry marks this build as forced when it equals the current version name plus
                // "f"; for example, version 2.3.1 matches the entry "2.3.1f".
                versionName =versionName+ "f";
                if (mode.equals(versionName)) {
                    isNormal = true;
                    UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
                        @Override
                        public void onUpdateReturned(int i, UpdateResponse updateResponse) {

                        }
                    });
                    UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {
                        @Override
                        public void onClick(int i) {
                            // Button code 5 leaves the app running; any other button sends the
                            // user to FirstActivity with action "finish" and closes this screen,
                            // provided it still exists.
                            switch (i) {
                                case 5:
                                    break;
                                default:
                                    if (instance != null) {
                                        Intent intent = new Intent(StarpicActivity.this,FirstActivity.class);
                                        intent.setAction("finish");
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                        finish();
                                    }
                                    break;

                            }
                        }
                    });
                    break;
                }
            }
            // When no entry matches, a normal update check runs with the online-config check
            // turned off.
            if (!isNormal) {
                UmengUpdateAgent.setUpdateCheckConfig(false);
                UmengUpdateAgent.update(this);
            }
        }
    }

    /**
     * Wires the four tab bar views in fixed order (square, the lick tab, messages, me); that order
     * defines the indices used by switchFragment and initView.
     */
    private void initMenu() {
        LinearLayout squareTabbarLayout = (LinearLayout) findViewById(R.id.squareTabbarLayout);
        LinearLayout talkTabbarLayout = (LinearLayout) findViewById(R.id.talkTabbarLayout);
        LinearLayout messageTabbarLayout = (LinearLayout) findViewById(R.id.messageTabbarLayout);
        LinearLayout myTabbarLayout = (LinearLayout) findViewById(R.id.myTabbarLayout);
        layouts = new LinearLayout[]{squareTabbarLayout, talkTabbarLayout, messageTabbarLayout, myTabbarLayout};
        for (int i = 0; i < layouts.length; i++) {
            final int finalI = i;
            layouts[i].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tapping the tab that is already open calls that fragment's reselect instead
                    // of switching.
                    if (nowFragmentIndex == finalI) {
                        fragments[nowFragmentIndex].reselect();
                    } else {
                        switchFragment(finalI);
                    }

                }
            });
        }
        // Built from the four fragment fields, which start as null, so switchFragment creates each
        // fragment the first time its tab is opened.
        fragments = new BaseFragment[]{fragment1, fragment2, fragment3, fragment4};

    }

    /**
     * Fragment references filled lazily through the fragments array; these fields themselves are
     * only read once, in initMenu.
     */
    BaseFragment fragment1, fragment2, fragment3, fragment4;
    BaseFragment[] fragments;
    /**
     * Index of the tab now shown, from 0 to 3, set at the start of switchFragment.
     */
    int nowFragmentIndex;
    /**
     * Tab bar views indexed like fragments; their length drives the loop in switchFragment.
     */
    LinearLayout[] layouts;

    /**
     * 切换Fragment
     *
     * @param selectItem
     */
    private void switchFragment(int selectItem) {
        // Uses a single transaction: it creates and adds the chosen fragment if needed, shows it,
        // and hides every other fragment that already exists.
        nowFragmentIndex = selectItem;
        FragmentTransaction mTransaction = fm.beginTransaction();
        for (int i = 0; i < layouts.length; i++) {
            BaseFragment fragment = fragments[i];
            // Tab highlighting comes from the view's selected state, so exactly one tab is marked
            // as selected after the loop.
            if (selectItem == i) {
                layouts[i].setSelected(true);
                // 没有添加过指定的fragment
                if (fragments[i] == null) {
                    // The case order must match the layout order set in initMenu; an index outside
                    // 0 to 3 never reaches here because the loop runs over layouts.length.
                    switch (i) {
                        case 0:
                            fragment = new SquareFragment();
                            break;
                        case 1:
                            fragment = new HotLickAndLickGodFragment();
                            break;
                        case 2:
                            fragment = new MessageMainFragment();
                            break;
                        case 3:
                            fragment = new MyFragment();
                            break;

                    }
                    // Caching the new fragment means later switches only show or hide it instead
                    // of adding it again.
                    fragments[i] = fragment;
                    // 添加新生成的fragment
                    mTransaction.add(R.id.fragment_container, fragment);
                }
                // 就显示该Fragment
                mTransaction.show(fragment);
            } else {
                layouts[i].setSelected(false);
                // 将其他处于显示状态的Fragment隐藏掉
                if (fragments[i] != null) {
                    // Fragments that were never created are skipped, because hide cannot take
                    // null.
                    mTransaction.hide(fragment);
                }
            }
        }

        // commitAllowingStateLoss lets a switch that happens after the state was saved go through
        // instead of throwing an IllegalStateException.
        mTransaction.commitAllowingStateLoss();
    }


    @Override
    public void onBackPressed() {
        // Uses a two-second double-press exit. A press at t shows the toast; a second press before
        // t + 2000 ms exits, and a later one shows the toast again.
        if (System.currentTimeMillis() - exitTime > 2000) {
            StarpicApp.getInstance().showLongToast(R.string.common_clickAgine_tips);
            exitTime = System.currentTimeMillis();
        } else {
            // Exits by clearing back to FirstActivity with action "finish" rather than just
            // finishing this screen.
            Intent intent = new Intent(this, FirstActivity.class);
            intent.setAction("finish");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Turns off the swipe-back gesture from the activity helper on the main screen.
     */
    @Override
    public boolean canSwipe() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    /**
     * Uses the cached chat token if one exists; otherwise it requests a new one, stores it, and
     * connects with it.
     */
    void checkToken() {
        // A one-element array lets the anonymous callback below write the fetched token.
        final String[] token = {SharedPreferencesHelper.getSharedPreferences().getString("token",
                null)};
        if (TextUtils.isEmpty(token[0])) {
            RequestParams params = new RequestParams();
            String url = "https://papi.musicvideo.example/yim/user/token.json";
            params.put("userId", LoginUtils.getInstance().getUID());
            params.put("username", SharedPreferencesHelper.getSharedPreferences().getString("mStarpicNickName", null));

            HttpClients.get(this, url, params, new TextHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString,
                                      Throwable throwable) {
                    // A failed request still tries to connect, using an empty token.
                    connectIMServer("");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    // An empty success body causes no connection attempt and stores nothing.
                    if (!TextUtils.isEmpty(responseString)) {
                        JSONObject obj = JSONObject.parseObject(responseString);
                        JSONObject data = JSONObject.parseObject(obj.getString("data"));
                        // A missing data object stores a null token, so the next launch asks the
                        // server again; the connect call gets an empty string instead of null.
                        token[0] = data == null ? null : data.getString("token");
                        SharedPreferences.Editor editor = SharedPreferencesHelper.getEditor();
                        editor.putString("token", token[0]);
                        editor.commit();
                        connectIMServer(token[0] == null ? "" : token[0]);
                    }
                }
            });
        } else {
            connectIMServer(token[0]);
        }
    }


    /**
     * Reports the install channel and user to the start-load endpoint; on success a non-empty
     * artist_SUB list causes a change_to_like broadcast.
     */
    void startLoad() {
        ApplicationInfo ai;
        String channel_id="";
        try {
            ai = getPackageManager().getApplicationInfo(StarpicApp.getInstance().getPackageName(),
                     PackageManager.GET_META_DATA);
            // The channel is read from manifest metadata as an int and turned into a string; a
            // missing key gives "0", and a lookup failure leaves "".
            channel_id = ai.metaData.getInt("UMENG_CHANNEL")+"";
        } catch (PackageManager.NameNotFoundException e) {
        }
        RequestParams params = new RequestParams();
        String url = "https://papi.musicvideo.example/resource/start_load.json";
        params.put("userId", LoginUtils.getInstance().getUID());
        params.put("channelId", channel_id);
        params.put("appid", "YOUR_APP_ID");

        HttpClients.get(this, url, params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                JSONObject json = JSONObject.parseObject(responseString);
                JSONArray array = json.getJSONArray("artist_SUB");
                if (array != null) {
                    List<Integer> arrayList = JSONArray.parseArray(array.toString(), Integer.class);
                    // The broadcast depends only on whether the list has entries, not on the ids
                    // it holds.
                    if (arrayList != null && arrayList.size() > 0) {
                        sendBroadcast(new Intent("change_to_like"));
                    }
                }
            }
        });
    }

    /**
     * Connects RongIM with the given token; only a successful connection triggers the blocked-user
     * fetch, and token or other errors are ignored.
     */
    void connectIMServer(String token) {
        RongIM.connect(token, new RongIMClient.ConnectCallback() {

            @Override
            public void onTokenIncorrect() {

            }

            @Override
            public void onSuccess(String userId) {
                RequestParams params = new RequestParams();
                String url = "https://papi.musicvideo.example/yim/user/blackers.json";
                params.put("userId", LoginUtils.getInstance().getUID());
                // Asks for the first page (offset 1) with up to 100 entries; users beyond those
                // are not fetched here.
                params.put("offset", 1);
                params.put("size", 100);

                HttpClients.get(StarpicActivity.this, url, params, new TextHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        JSONObject json = JSONObject.parseObject(responseString);
                        JSONArray array = json.getJSONArray("data");
                        if (array != null) {
                            // Saves the data array as JSON text, or "[]" when it is empty; if data
                            // is missing, the saved list stays unchanged.
                            StarpicApp.saveBlackList(array.size() > 0 ? array.toJSONString() : "[]");
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString,
                                          Throwable throwable) {

                    }
                });
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
    }
}
