/*
 * Shows another user's profile page: a header with that user's details, a sticky icon tab bar, and
 * a ViewPager of fragments for the uid passed in the intent. onCreate reads the uid and a mode
 * flag, then runs view setup, offline handling, data setup and event wiring in that order.
 * initEvents reads homeTitles, which initDatas fills, so that order must hold. The profile request
 * stores its answer in mUserInfoListData and pushes it to the header, the picture fragment and, in
 * five-tab mode, the medal fragment. That list, together with attationFlag, also drives the follow
 * toggle and the chat button, while scroll callbacks from the sticky layout fade the title bar and
 * swap its icons.
 */
package com.quaviro.starpic.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quaviro.starpic.HttpClients;
import com.quaviro.starpic.R;
import com.quaviro.starpic.adapter.MyBasePagerAdapter;
import com.quaviro.starpic.entity.UserInfo;
import com.quaviro.starpic.event.CommonEvents;
import de.greenrobot.event.EventBus;
import com.quaviro.starpic.fragment.MyAlbumFragment;
import com.quaviro.starpic.fragment.MyPictureFragment;
import com.quaviro.starpic.fragment.MyTalkFragment;
import com.quaviro.starpic.fragment.MyVermicelliFragment;
import com.quaviro.starpic.fragment.VipMedalFragment;
import com.quaviro.starpic.utils.ToastUtils;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.utils.Utils;
import com.quaviro.starpic.view.HomeDetailView;
import com.quaviro.starpic.view.NoNetPage;
import com.quaviro.starpic.view.stickyview.SimpleViewPagerIndicator;
import com.quaviro.starpic.view.stickyview.StickyNavLayout;

import io.rong.imkit.RongIM;

import java.util.ArrayList;

import org.apache.http.Header;

public class HomeOtherActivity extends BaseActivity implements SimpleViewPagerIndicator.IndicatorItemClickListener, View.OnClickListener {
    /**
     * Intent extra keys; launch writes the same literal strings, so a change to a key here needs a
     * matching change there.
     */
    public static final String PARAMS_FLAG_V = "home_flag";
    public static final String PARAMS_ID = "uid";
    public static final int FLAG_LIKE_HEAT = 1;         //点赞或热追用户界面
    /**
     * Value 2; selects the five-tab layout that includes the medal page, while FLAG_LIKE_HEAT (1)
     * gives four tabs.
     */
    public static final int FLAG_ATTATION = FLAG_LIKE_HEAT + 1;

    private ViewPager mViewPager;
    private SimpleViewPagerIndicator mIndicator;
    private HomeDetailView mHomeDetailView;
    private MyPictureFragment myPictureFragment;
    /**
     * Fragments in tab order; built once and reused when initDatas runs again after a retry.
     */
    private ArrayList<Fragment> mFragemtList;
    /**
     * Profile answers from the server; index 0 is read as the user shown on this page.
     */
    private ArrayList<UserInfo> mUserInfoListData = new ArrayList<>();
    private long uid;
    private int homeFlag;
    private RelativeLayout homePageSettingLayout;
    private VipMedalFragment mVipMedalFragment;
    /**
     * True means the viewer does not follow this user yet, so a tap on the follow icon sends a
     * follow request; false means the tap sends an unfollow request.
     */
    private boolean attationFlag = false;
    private ImageView id_home_page_vip_back;
    private ImageView id_home_page_vip_attemtion;
    private ImageView id_home_page_vip_message;
    public NoNetPage mNoNetView;
    private int[] homeTitles;//标题
    /**
     * Set by the scroll callback: true while the header is in its enlarged state.
     */
    private boolean topFlag = false;
    StickyNavLayout stickyNavLayoutview;
    /**
     * Starts this page for the given uid; flag picks four-tab (FLAG_LIKE_HEAT) or five-tab
     * (FLAG_ATTATION) mode.
     */
    public static void launch(Activity activity,long uid,int flag) {
        Intent lauchIntent = new Intent(activity, HomeOtherActivity.class);
        lauchIntent.putExtra("home_flag", flag);
        lauchIntent.putExtra("uid", uid);
        activity.startActivity(lauchIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_other);
        // A missing uid falls back to 1 and a missing flag to four-tab mode.
        uid = getIntent().getLongExtra(PARAMS_ID, 1);
        homeFlag = getIntent().getIntExtra(PARAMS_FLAG_V, FLAG_LIKE_HEAT);
        initView();
        initNoNetView();
        initDatas();
        initEvents();
    }


    /**
     * 初始化无网界面
     */
    private void initNoNetView() {
        mNoNetView = (NoNetPage) findViewById(R.id.no_net_layot);
        mNoNetView.setRefreshClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry only acts when the network is back; otherwise the no-network page simply
                // stays.
                if(Utils.isNetValid(UIUtils.getContext())){
                    mNoNetView.setVisibility(View.GONE);
                    homePageSettingLayout.setBackgroundResource(R.drawable.home_page_navigation_bg);
                    // Alpha 0 makes the title bar transparent again to match the unscrolled
                    // header; the scroll callback raises it as the user scrolls.
                    homePageSettingLayout.getBackground().setAlpha(0);
                    id_home_page_vip_attemtion.setVisibility(View.VISIBLE);
                    id_home_page_vip_message.setVisibility(View.VISIBLE);
                    initDatas();
                }
            }
        });
        // Offline at start: the bar is made opaque with the dark back icon, and follow and message
        // are hidden because both need the server.
        if(!Utils.isNetValid(UIUtils.getContext())){
            homePageSettingLayout.setBackgroundResource(R.drawable.home_page_navigation_bg);
            homePageSettingLayout.getBackground().setAlpha(255);
            id_home_page_vip_back.setImageResource(R.drawable.login_back_icon);
            id_home_page_vip_attemtion.setVisibility(View.GONE);
            id_home_page_vip_message.setVisibility(View.GONE);
        }
    }
    private void initView() {
        mHomeDetailView = (HomeDetailView) findViewById(R.id.id_home_detaile_view);
        stickyNavLayoutview = (StickyNavLayout) findViewById(R.id.stickyNavLayoutview);
        mViewPager = (ViewPager) findViewById(R.id.id_stickynavlayout_viewpager);
        homePageSettingLayout = (RelativeLayout) findViewById(R.id.home_page_setting_layout);
        id_home_page_vip_back = (ImageView) findViewById(R.id.id_home_page_vip_back);
        id_home_page_vip_attemtion = (ImageView) findViewById(R.id.id_home_page_vip_attemtion);
        id_home_page_vip_message = (ImageView) findViewById(R.id.id_home_page_vip_message);
        mFragemtList = new ArrayList<Fragment>();
        // HomeDetailView takes an int, so the long uid is narrowed here.
        mHomeDetailView.setUid(java.lang.Long.valueOf(uid).intValue());
        mHomeDetailView.setHomeMyOrOther(false);
        stickyNavLayoutview.setImageBig(true);
        stickyNavLayoutview.setmTopTop(findViewById(R.id.home_my_talk_head));
        stickyNavLayoutview.setStickyNavLayoutListener(new StickyNavLayout.onStickyNavLayoutListener() {
            @Override
            public void onStickyNavHead(boolean topFangDa, int alpha) {
                //有网才更新标题栏
                if (Utils.isNetValid(UIUtils.getContext())) {
                    homePageSettingLayout.setBackgroundResource(R.drawable.home_page_navigation_bg);
                    homePageSettingLayout.getBackground().setAlpha(alpha);
                    if (topFangDa) {
                        topFlag = true;
                        // The follow icon is only reset while attationFlag is false (already
                        // following); both branches set the same follow and message images, so
                        // only the back icon differs between the two states.
                        if (!attationFlag) {
                            id_home_page_vip_attemtion.setImageResource(R.drawable.home_page_vip_attemtion_new_icon_n);
                        }
                        id_home_page_vip_message.setImageResource(R.drawable.home_page_vip_message_new_icon_s);
                        id_home_page_vip_back.setImageResource(R.drawable.login_back_icon);
                    } else {
                        topFlag = false;
                        if (!attationFlag) {
                            id_home_page_vip_attemtion.setImageResource(R.drawable.home_page_vip_attemtion_new_icon_n);
                        }
                        id_home_page_vip_message.setImageResource(R.drawable.home_page_vip_message_new_icon_s);
                        id_home_page_vip_back.setImageResource(R.drawable.home_page_back_icon_n);
                    }
                }
            }
        });

        stickyNavLayoutview.setonFangDa(new StickyNavLayout.onFangDaListener() {
            @Override
            public void onFangDa(float suofangBi,float traFloat) {

                // Forwards the zoom ratio and offset to the header view so its picture scales with
                // the pull.
                mHomeDetailView.onFangDa(suofangBi,traFloat);
            }

            @Override
            public void onSuoFang(int srcollHeight) {
                // Forwards the scroll height so the header can follow the shrink.
                mHomeDetailView.onSuoFang(srcollHeight);
            }
        });



        // All four views share onClick, which switches on the view id.
        homePageSettingLayout.setOnClickListener(this);
        id_home_page_vip_back.setOnClickListener(this);
        id_home_page_vip_attemtion.setOnClickListener(this);
        id_home_page_vip_message.setOnClickListener(this);
    }

    private void initDatas() {
        stickyNavLayoutview.setVisibility(View.VISIBLE);
        // Titles are chosen on every call because initEvents later hands them to the indicator.
        if (homeFlag == FLAG_LIKE_HEAT) {
            homeTitles = new int[]{R.drawable.home_page_album_selector, R.drawable.home_page_picture_selector, R.drawable.home_page_my_talk_selector, R.drawable.home_page_vermicelli_selector};

        } else {
            homeTitles = new int[]{R.drawable.home_page_album_selector, R.drawable.home_page_picture_selector, R.drawable.home_page_my_talk_selector, R.drawable.home_page_v_medal_selector, R.drawable.home_page_vermicelli_selector};
        }

        // The guard keeps a retry from adding a second set of fragments.
        if (mFragemtList.isEmpty()) {
            myPictureFragment = MyPictureFragment.getInstance(false, uid);
            MyAlbumFragment myAlbumFragment = MyAlbumFragment.getInstance(uid);
            MyVermicelliFragment myVermicelliFragment = MyVermicelliFragment.getInstance(uid);
            MyTalkFragment myTalkFragment = MyTalkFragment.getInstance(uid);
            mFragemtList.add(myAlbumFragment);
            mFragemtList.add(myPictureFragment);
            mFragemtList.add(myTalkFragment);
            // The medal page sits at index 3, before the fans page, matching the five-title order.
            if (homeFlag == FLAG_ATTATION) {
                mVipMedalFragment = new VipMedalFragment();
                mFragemtList.add(mVipMedalFragment);
            }
            mFragemtList.add(myVermicelliFragment);
        }

        // A new adapter is created on each call, but over the same fragment list.
        mViewPager.setAdapter(new MyBasePagerAdapter(getSupportFragmentManager(), mFragemtList));
        mViewPager.setCurrentItem(0);
        //一次性初始化完全部的页面
        if (homeFlag == FLAG_LIKE_HEAT) {
            mViewPager.setOffscreenPageLimit(4);
        } else if (homeFlag == FLAG_ATTATION) {
            mViewPager.setOffscreenPageLimit(5);
        }
        getUserData();
    }


    /**
     * 获取个人信息
     */
    private void getUserData() {
        // No request is sent while offline; the header stays empty until a retry calls initDatas
        // again.
        if (Utils.isNetValid()) {
            RequestParams params = new RequestParams();
            params.put("uid", uid);
            String url = "http://papi.app.example/account/user/show.json";
            HttpClients.get(this, url, params, new ResponseHandler());
        }
    }


    /**
     * 更新个人资料
     */
    private void setHomeDetailData(ArrayList<UserInfo> userInfoListData) {
        // A followed user gives attationFlag false (next tap unfollows, icon _n); otherwise true
        // (next tap follows, icon _s).
        if (userInfoListData.get(0).isHasFollowed()) {
            attationFlag = false;
            id_home_page_vip_attemtion.setImageResource(R.drawable.home_page_vip_attemtion_new_icon_n);
        } else {
            attationFlag = true;
            id_home_page_vip_attemtion.setImageResource(R.drawable.home_page_vip_attemtion_new_icon_s);
        }
        if (userInfoListData != null && userInfoListData.size() != 0) {
            mHomeDetailView.setDetailData(userInfoListData.get(0));
        }
        // myPictureFragment is always created in initDatas before this request is sent.
        myPictureFragment.setData(userInfoListData);
        // The medal fragment exists only in FLAG_ATTATION mode.
        if(mVipMedalFragment != null){
            mVipMedalFragment.setUserInfoData(userInfoListData);
        }
    }

    private void initEvents() {
        mIndicator = (SimpleViewPagerIndicator) findViewById(R.id.id_stickynavlayout_indicator);
        mIndicator.setIndicatorItemClickListener(HomeOtherActivity.this);
        // homeTitles must already be set by initDatas at this point.
        mIndicator.setHomeTitles(homeTitles);
        //设置viewpage隐藏滑动线
        mIndicator.setHideLine(true);

        //设置viewpage
        mIndicator.setmViewpager(mViewPager, 0);
        mIndicator.setOnPageChangeListener(new SimpleViewPagerIndicator.PageChangeListener() {

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                // The tab highlight follows scrolling rather than selection; during a drag,
                // position is the page on the left.
                mIndicator.setTitleSelector(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * 操作好友关系：关注或取消关注
     *
     * @param flag 关注标签
     */
    public void changeFriendShip(final boolean flag) {
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        String url;
        if (flag) {
            url = "http://papi.app.example/friendships/create.json";
        } else {
            url = "http://papi.app.example/friendships/delete.json";
        }
        HttpClients.post(this, url, params,
                new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        // The flag flips after success. Example: attationFlag true, tap,
                        // changeFriendShip(true) posts create, success sets attationFlag false and
                        // the icon becomes _n, so the next tap unfollows.
                        if (flag) {
                            attationFlag = false;
                        } else {
                            attationFlag = true;
                        }
                        if (attationFlag) {
                            id_home_page_vip_attemtion.setImageResource(R.drawable.home_page_vip_attemtion_new_icon_s);
                        } else if (topFlag) {
                            id_home_page_vip_attemtion.setImageResource(R.drawable.home_page_vip_attemtion_new_icon_n);
                        } else {
                            id_home_page_vip_attemtion.setImageResource(R.drawable.home_page_vip_attemtion_new_icon_n);
                        }

                        // Toggling the cached hasFollowed keeps the message button in step with
                        // the new state; an empty list means the profile has not loaded yet.
                        if (!mUserInfoListData.isEmpty()) {
                            mUserInfoListData.get(0).setHasFollowed(!mUserInfoListData.get(0).isHasFollowed());
                        }
                        // Posts a "change_num" event on the default EventBus for any subscriber
                        // interested in the follow change.
                        EventBus.getDefault().post(new CommonEvents<Object>("change_num", "change_num"));
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_home_page_vip_back:
                finish();
                break;
            case R.id.id_home_page_vip_attemtion:
                // attationFlag true follows this user, false unfollows.
                changeFriendShip(attationFlag);
                break;
            case R.id.id_home_page_vip_message:
                // Nothing happens until the profile has loaded.
                if (mUserInfoListData.isEmpty()) {
                    break;
                }
                // Private chat opens only when the viewer follows this user, using the uid and
                // nickname; otherwise a toast says they are not yet friends.
                if (mUserInfoListData.get(0).isHasFollowed()) {
                    RongIM.getInstance().startPrivateChat(HomeOtherActivity.this, String.valueOf(uid), mUserInfoListData.get(0).getNickName());
                } else {
                    ToastUtils.showToast("还没有加Ta为好友！");
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onIndicatorItemClick(int index) {
        // A tab tap moves the pager to that page.
        mViewPager.setCurrentItem(index);
    }

    /**
     * Handles the profile request: success stores and shows the user, failure may show a server
     * message.
     */
    class ResponseHandler extends TextHttpResponseHandler {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            JSONObject object;
            // A failure body that is not valid JSON is ignored; otherwise its display_message, if
            // present, is shown as a toast.
            try {
                object = JSONObject.parseObject(responseString);
            } catch (JSONException e) {
                return;
            }
            if (object != null && object.getString("display_message") != null){
                ToastUtils.showToast(object.getString("display_message"));
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String result) {
            // Each success appends to the list, and every reader uses index 0, so after a retry
            // index 0 is still the first answer.
            mUserInfoListData.add(JSON.parseObject(result, UserInfo.class));
            setHomeDetailData(mUserInfoListData);
        }
    }
}
