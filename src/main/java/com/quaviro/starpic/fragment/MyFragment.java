/*
 * Shows the signed-in user's own home page: a header with profile and sign-in details, a top bar
 * whose background fades in as the page scrolls, and a ViewPager of child lists (album, picture,
 * talk, an optional medal page, fans). The first onCreateView inflates the layout and requests the
 * user record, and only the first successful response builds the header, tab icons, pager and
 * indicator, after which a second request fills the sign-in data. Gallery picks and crops return
 * through onActivityResult, and the cropped temp file goes to the shared UploadManager, whose
 * uploaded path is then posted to the server and saved in shared preferences. EventBus events from
 * other screens trigger targeted reloads of the header or the child lists.
 */
package com.quaviro.starpic.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quaviro.starpic.HttpClients;
import com.quaviro.starpic.R;
import com.quaviro.starpic.StarpicApp;
import com.quaviro.starpic.activity.SettingActivity;
import com.quaviro.starpic.adapter.MyBasePagerAdapter;
import com.quaviro.starpic.entity.FileItem;
import com.quaviro.starpic.entity.MySignInfo;
import com.quaviro.starpic.entity.UploadItem;
import com.quaviro.starpic.entity.UserInfo;
import com.quaviro.starpic.event.CommonEvents;
import de.greenrobot.event.EventBus;
import com.quaviro.starpic.upload.UploadManager;
import com.quaviro.starpic.utils.AbstractJsonResponseRequest;
import com.quaviro.starpic.utils.LoginUtils;
import com.quaviro.starpic.utils.NotificationUtil;
import com.quaviro.starpic.utils.SharedPreferencesHelper;
import com.quaviro.starpic.utils.ToastUtils;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.utils.Utils;
import com.quaviro.starpic.utils.ViewUtils;
import com.quaviro.starpic.view.HomeDetailView;
import com.quaviro.starpic.view.NoNetPage;
import com.quaviro.starpic.view.stickyview.SimpleViewPagerIndicator;
import com.quaviro.starpic.view.stickyview.StickyNavLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 首页 fragment
 */
public class MyFragment extends BaseFragment implements SimpleViewPagerIndicator.IndicatorItemClickListener,
        View.OnClickListener {
    private ViewPager mViewPager;
    /**
     * One-element list holding the cropped temp file for UploadManager; each upload method
     * replaces it, and the per-file callbacks read its size as the total count.
     */
    private List<FileItem> listItem = new ArrayList<FileItem>();

    private SimpleViewPagerIndicator mIndicator;

    // 中间头部及滑动效果
    private StickyNavLayout stickyNavLayoutview;

    /**
     * Created only when homeFlag is 2, so it stays null otherwise and callers check for null
     * first.
     */
    private VipMedalFragment mVipMedalFragment;

    // 我的作品相关
    private MyPictureFragment myPictureFragment;

    // 我的口述相关
    private MyTalkFragment myTalkFragment;

    // 我的专辑相关
    private MyAlbumFragment myAlbumFragment;

    // 我的粉丝相关
    private MyVermicelliFragment myVermicelliFragment;

    private HomeDetailView mHomeDetailView;

    /**
     * Drawable ids for the indicator tabs, in the same order as the pager's fragments: 4 entries
     * when homeFlag is 1, 5 (adding the medal icon) for any other value.
     */
    private int[] homeTitles;

    /**
     * Cached across view recreation, so the inflated layout and the data already loaded into it
     * are reused instead of being built again.
     */
    private View mRootView;

    private Context mContext;

    /**
     * Read from the "auth" preference with default 1; the value 2 adds the medal page to the
     * pager.
     */
    private int homeFlag;

    // 重新加载的相关布局
    public NoNetPage mNoNetView;

    // 设置的相关布局view
    private RelativeLayout homePageSettingLayout;

    /**
     * The progress image's drawable is cast to AnimationDrawable and started or stopped by the
     * refresh events; the setting icon switches between dark and light images with the sticky
     * scroll state.
     */
    private ImageView id_home_progress_image, id_setting_img;

    /**
     * Request codes for the avatar flow, chosen apart from 1 and 3, which the background flow
     * uses.
     */
    private static final int UPDATE_HEAD_IMG_ONE = 1050;

    private static final int UPDATE_HEAD_IMG_TWO = 1051;

    // home顶部动态设置透明度
    private int myTitleAlpha;

    /**
     * Crop output target shared by both crop flows and read by both upload methods; it is replaced
     * each time initViewHead runs.
     */
    private File sdcardTempFile;

    /**
     * Each changeType 0 response is appended here, and the header takes its details from the first
     * entry.
     */
    private ArrayList<UserInfo> mUserInfoListData = new ArrayList<UserInfo>();

    /**
     * Only the first call inflates, wires views, registers with EventBus and starts the user
     * request, so registration happens once and matches the single unregister in onDestroy.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_more, container, false);
            mViewPager = (ViewPager)mRootView.findViewById(R.id.id_stickynavlayout_viewpager);
            initView();
            // Must be read before the user request succeeds, since initTitle and initViewPager
            // branch on it.
            homeFlag = SharedPreferencesHelper.getSharedPreferences().getInt("auth", 1);
            // Set before getUserData, which checks the network with mContext and passes it to the
            // response handler.
            mContext = getActivity();
            // 注册EventBus
            EventBus.getDefault().register(this);
            initNoNetView();
            getUserData(0);
        } else {
            // The cached root is returned again; it is passed to removeSelfFromParent first
            // because a view that still has a parent cannot be added to another container.
            ViewUtils.removeSelfFromParent(mRootView);
        }
        return mRootView;
    }

    /**
     * Binds the retry button and sets the offline look: an opaque bar without the setting icon.
     * Retry only acts when the network is back, then restores the transparent bar and icon and
     * repeats the first-load request.
     */
    private void initNoNetView() {
        mNoNetView = (NoNetPage)mRootView.findViewById(R.id.no_net_layot);
        mNoNetView.setRefreshClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Utils.isNetValid(UIUtils.getContext())) {
                    mNoNetView.setVisibility(View.GONE);
                    homePageSettingLayout.setBackgroundResource(R.drawable.home_page_navigation_bg);
                    // Alpha 0 leaves the bar transparent over the header, matching the unscrolled
                    // page.
                    homePageSettingLayout.getBackground().setAlpha(0);
                    id_setting_img.setVisibility(View.VISIBLE);
                    getUserData(0);
                }
            }
        });
        if (!Utils.isNetValid(UIUtils.getContext())) {
            homePageSettingLayout.setBackgroundResource(R.drawable.home_page_navigation_bg);
            homePageSettingLayout.getBackground().setAlpha(255);
            id_setting_img.setVisibility(View.GONE);
        }
    }

    // 初始化头部view
    private void initViewHead() {
        mHomeDetailView = (HomeDetailView)mRootView.findViewById(R.id.id_home_detaile_view);
        // The UID goes through Long.valueOf and is narrowed to int for the header view.
        mHomeDetailView.setUid(Long.valueOf(LoginUtils.getInstance().getUID()).intValue());
        mHomeDetailView.setHomeMyOrOther(true);

        // The file name embeds SystemClock.currentThreadTimeMillis, which counts the calling
        // thread's running time, not wall-clock time.
        sdcardTempFile = new File(Environment.getExternalStorageDirectory().getPath(), "tmp_pic_"
                + SystemClock.currentThreadTimeMillis() + ".jpg");
        // Both click paths refuse with a toast when offline; a background click starts the pick
        // with request code 1, an avatar click with UPDATE_HEAD_IMG_ONE, and the result code
        // decides which crop follows.
        mHomeDetailView.setOnHomeClickListener(new HomeDetailView.OnHomeClickListener() {
            Intent intent;

            @Override
            public void onHomeClick() {
                if (!Utils.isNetValid(mContext)) {
                    ToastUtils.showToast("网络未连接");
                } else {
                    // 调用android的图库
                    intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(intent, 1);
                }
            }

            @Override
            public void onHomeRoundImageClick() {
                if (!Utils.isNetValid(mContext)) {
                    ToastUtils.showToast("网络未连接");
                } else {
                    // 调用android的图库
                    intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(intent, UPDATE_HEAD_IMG_ONE);
                }
            }
        });
    }

    /**
     * 裁剪图片方法实现
     * 
     * @param uri
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");
        // 上传的时候是裁剪一下变成了一个方块正中间
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 是宽和高的指定裁剪区的尺寸
        intent.putExtra("outputX", 950);
        intent.putExtra("outputY", 950);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sdcardTempFile));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        // If no activity handles the crop action, the flow stops and a failure toast is shown.
        try {
            startActivityForResult(intent, 3);
        } catch (Exception e) {
            ToastUtils.showToast("设置失败");
        }
    }

    // 裁剪头像图片
    public void startHeadPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");
        // 上传的时候是裁剪一下变成了一个方块正中间
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 是宽和高的指定裁剪区的尺寸
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sdcardTempFile));
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        // Catches the case where no installed activity handles the crop action; the flow then
        // stops after the failure toast.
        try {
            startActivityForResult(intent, UPDATE_HEAD_IMG_TWO);
        } catch (Exception e) {
            ToastUtils.showToast("设置失败");
        }
    }

    // 初始化中间头部的title
    private void initTitle() {
        if (homeFlag == 1) {
            homeTitles = new int[] {R.drawable.home_page_album_selector, R.drawable.home_page_picture_selector,
                    R.drawable.home_page_my_talk_selector,
                    R.drawable.home_page_vermicelli_selector};
        } else {
            homeTitles = new int[] {R.drawable.home_page_album_selector, R.drawable.home_page_picture_selector,
                    R.drawable.home_page_my_talk_selector, R.drawable.home_page_v_medal_selector,
                    R.drawable.home_page_vermicelli_selector};
        }

        // The fade applies only while the network is valid, so the opaque offline bar set in
        // initNoNetView is not overwritten; the alpha is kept for onResume, and the icon turns
        // dark once the top is hidden.
        stickyNavLayoutview.setStickyNavLayoutListener(new StickyNavLayout.onStickyNavLayoutListener() {

            @Override
            public void onStickyNavHead(boolean isTopHidden, int alpha) {
                if (Utils.isNetValid(UIUtils.getContext())) {
                    myTitleAlpha = alpha;
                    homePageSettingLayout.setBackgroundResource(R.drawable.home_page_navigation_bg);
                    homePageSettingLayout.getBackground().setAlpha(alpha);
                    if (isTopHidden) {
                        id_setting_img.setImageResource(R.drawable.setting_black_n);
                    } else {
                        id_setting_img.setImageResource(R.drawable.home_page_setting_icon_n);
                    }
                }
            }
        });

        // Both scroll callbacks are forwarded unchanged to the header view's methods of the same
        // names.
        stickyNavLayoutview.setonFangDa(new StickyNavLayout.onFangDaListener() {

            @Override
            public void onFangDa(float xishu, float dy) {
                mHomeDetailView.onFangDa(xishu, dy);
            }

            @Override
            public void onSuoFang(int scrollHeight) {
                mHomeDetailView.onSuoFang(scrollHeight);
            }
        });

    }

    // 初始化ViewPager
    private void initViewPager() {
        myPictureFragment = MyPictureFragment.getInstance(false, LoginUtils.getInstance().getUID());
        myAlbumFragment = MyAlbumFragment.getInstance(LoginUtils.getInstance().getUID());
        myVermicelliFragment = MyVermicelliFragment.getInstance(LoginUtils.getInstance().getUID());
        myTalkFragment = MyTalkFragment.getInstance(LoginUtils.getInstance().getUID());
        ArrayList<Fragment> mFragemtList = new ArrayList<Fragment>();
        mFragemtList.add(myAlbumFragment);
        mFragemtList.add(myPictureFragment);
        mFragemtList.add(myTalkFragment);
        if (homeFlag == 2) {
            mVipMedalFragment = new VipMedalFragment();
            mFragemtList.add(mVipMedalFragment);
        }
        mFragemtList.add(myVermicelliFragment);
        // The child fragment manager is used because these pages are nested inside this fragment.
        mViewPager.setAdapter(new MyBasePagerAdapter(getChildFragmentManager(), mFragemtList));
        if (homeFlag == 1) {
            mViewPager.setOffscreenPageLimit(4);
        } else if (homeFlag == 2) {
            mViewPager.setOffscreenPageLimit(5);
        }
    }

    // 初始化滑动相关事件
    private void initEvents() {
        mIndicator = (SimpleViewPagerIndicator)mRootView.findViewById(R.id.id_stickynavlayout_indicator);
        mIndicator.setIndicatorItemClickListener(this);
        mIndicator.setHomeTitles(homeTitles);
        mIndicator.setHideLine(true);
        mIndicator.setmViewpager(mViewPager, 0);
        mIndicator.setOnPageChangeListener(new SimpleViewPagerIndicator.PageChangeListener() {
            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mIndicator.setTitleSelector(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Looks up the views needed before any network data arrives; both the bar and the icon report
     * to onClick, but only the icon's id has a case there.
     */
    private void initView() {
        stickyNavLayoutview = (StickyNavLayout)mRootView.findViewById(R.id.stickyNavLayoutview);
        stickyNavLayoutview.setImageBig(true);
        stickyNavLayoutview.setmTopTop(mRootView.findViewById(R.id.home_my_talk_head));
        homePageSettingLayout = (RelativeLayout)mRootView.findViewById(R.id.home_page_setting_layout);
        homePageSettingLayout.setOnClickListener(this);
        id_setting_img = (ImageView)mRootView.findViewById(R.id.id_setting_img);
        id_home_progress_image = (ImageView)mRootView.findViewById(R.id.id_home_progress_image);
        id_setting_img.setOnClickListener(this);
    }

    /**
     * Order matters: initTitle fills homeTitles and initViewPager sets the adapter before
     * initEvents hands both to the indicator, and myPictureFragment exists only after
     * initViewPager. An empty list skips the header details but still builds the pager.
     */
    private void setHomeDetailData(ArrayList<UserInfo> mUserInfoListData) {
        initViewHead();
        if (mUserInfoListData != null && mUserInfoListData.size() != 0) {
            mHomeDetailView.setDetailData(mUserInfoListData.get(0));
        }
        // 注入头部的title
        initTitle();
        initViewPager();
        initEvents();
        myPictureFragment.setData(mUserInfoListData);
        if (mVipMedalFragment != null) {
            mVipMedalFragment.setUserInfoData(mUserInfoListData);
        }
    }

    private void setHomeDetailDefaultData() {
    }

    /**
     * changeType 0 is the first load or retry and builds the whole page, 1 updates only the
     * counts, 2 refreshes the header details; every success then requests sign-in data. Offline,
     * only the bar background is set and no request is made. Example: a change_num event calls
     * getUserData(1), so no dialog, setUserNumData, then getSignData.
     */
    private void getUserData(final int changeType) {
        if (!Utils.isNetValid(mContext)) {
            homePageSettingLayout.setBackgroundResource(R.drawable.home_page_navigation_bg);
        } else {
            RequestParams params = new RequestParams();
            params.put("uid", LoginUtils.getInstance().getUID());
            String url = "https://papi.example/account/user/show.json";
            // The progress dialog belongs to the first load only, so both callbacks dismiss it
            // only when changeType is 0.
            boolean showProgress = changeType == 0;
            HttpClients.get(getActivity(), url, params, new AbstractJsonResponseRequest(showProgress, mContext) {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    if (changeType == 0) {
                        // 隐藏进度条
                        dismissDialog();
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    stickyNavLayoutview.setVisibility(View.VISIBLE);
                    if (changeType == 0) {
                        // Each first-load response is appended, while setHomeDetailData reads
                        // entry 0.
                        mUserInfoListData.add(JSON.parseObject(responseString, UserInfo.class));
                        setHomeDetailData(mUserInfoListData);
                    } else if (changeType == 1) {
                        mHomeDetailView.setUserNumData(JSON.parseObject(responseString, UserInfo.class));
                    } else if (changeType == 2) {
                        mHomeDetailView.setDetailData(JSON.parseObject(responseString, UserInfo.class));
                    }
                    if (changeType == 0) {
                        // 隐藏进度条
                        dismissDialog();
                    }

                    // Runs after every successful response, whatever the changeType.
                    getSignData();
                }
            });
        }
    }

    // 签到的请求
    private void getSignData() {
        if (!Utils.isNetValid(mContext)) {
            ToastUtils.showToast("网络未连接");
        } else {
            RequestParams params = new RequestParams();
            String url = "https://capi.example/common/account/sign_in_show.json";
            HttpClients.get(getActivity(), url, params, new TwoResponseHandler());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.id_setting_img:
            startSettingActivity();
            break;
        default:
            break;
        }
    }

    private void startSettingActivity() {
        Intent intent = new Intent(getActivity(), SettingActivity.class);
        startActivity(intent);
    }

    @Override
    public void onIndicatorItemClick(int index) {
        mViewPager.setCurrentItem(index);
    }

    // 上传图片成功后把图片地址更新到服务端
    private void updateUserBgImage(final String bgUrl) {
        if (!Utils.isNetValid(mContext)) {
            ToastUtils.showToast("网络未连接");
        } else {
            RequestParams params = new RequestParams();
            params.put("bgImgUrl", bgUrl);
            String url = "https://papi.example/account/user/update.json";
            HttpClients.post(getActivity(), url, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    SharedPreferencesHelper.getEditor().putString("mStarpicBgImgUrl", bgUrl);
                    SharedPreferencesHelper.getEditor().commit();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }
            });
        }
    }

    // 上传裁剪后的背景图片
    private void updateUserImageData() {
        listItem = new ArrayList<FileItem>();
        FileItem fileItem = new FileItem();
        fileItem.setFilePath(sdcardTempFile.getAbsolutePath());
        fileItem.setTruePath(sdcardTempFile.getAbsolutePath());
        listItem.add(fileItem);

        if (UploadManager.getInstance().setUploadFileItems((ArrayList<FileItem>)listItem)) {
            UploadManager.getInstance().setOneListener(new UploadManager.UploadOneCompleteListener() {

                @Override
                public void onUploadComplete(Object object, int index) {
                    // Each finished file is stored at its index, and the notification compares the
                    // finished count to the queued count, e.g. 1 of 1.
                    UploadManager.getInstance().getUploadList().put(index, (UploadItem)object);
                    NotificationUtil.getInstance().sendMessage(listItem.size(),
                            UploadManager.getInstance().getUploadList().size());
                }

                @Override
                public void onUploadError(UploadManager manager) {
                    manager.getUploadList().clear();
                    manager.deleteAllJob();
                    NotificationUtil.getInstance().showNomalNotification("上传失败");
                    StarpicApp.getInstance().showShortToast("上传失败");
                }
            }).setListener(new UploadManager.UploadCompleteListener() {

                @Override
                public void onUploadComplete(UploadManager manager) {
                    if (UploadManager.getInstance().getUploadList().size() > 0) {
                        // Entry 0 is used because exactly one file was queued; its path goes to
                        // the server and to the header before the manager's list and jobs are
                        // cleared.
                        updateUserBgImage(UploadManager.getInstance().getUploadList().get(0).path);
                        mHomeDetailView.setImage(UploadManager.getInstance().getUploadList().get(0).path);
                        manager.getUploadList().clear();
                        manager.deleteAllJob();
                        NotificationUtil.getInstance().showNomalNotification("上传成功");
                    }
                }
            }).uploadStarted();
        }
    }

    /**
     * Under the EventBus naming convention this runs on the main thread. Events are ignored until
     * the first load has created the header and picture fragment. Appending "" turns a null result
     * into "null", so the string comparisons never see null.
     */
    public void onEventMainThread(CommonEvents event) {
        if (this != null && mHomeDetailView != null && myPictureFragment != null) {
            // A name change shows the new name at once, then refreshes the header details and the
            // fans list.
            if ("myVermicelliName".equalsIgnoreCase(event.getEventsResult() + "")) {
                mHomeDetailView.user_name.setText(event.getEventsName() + "");
                getUserData(2);
                myVermicelliFragment.getData();
            }
            if ("myVermicelliNameUrl".equalsIgnoreCase(event.getEventsResult() + "")) {
                mHomeDetailView.setRoundHeadImage(event.getEventsName());
            }

            // Setting the max id to -1 before initData(false) makes the talk list load again from
            // the start.
            if ("CREATE_TOPIC_SUCCESS".equalsIgnoreCase(event.getEventsResult() + "")) {
                if (myAlbumFragment != null) {
                    // 重置maxId
                    myTalkFragment.setMaxId(-1);
                    myTalkFragment.initData(false);
                }
            } else if ("PUBLISH_TOPIC_SUCCESS".equalsIgnoreCase(event.getEventsResult() + "")
                    || "DELETE_MY_TOPIC".equalsIgnoreCase(event.getEventsName())) {
                // 重置maxId
                myTalkFragment.setMaxId(-1);
                myTalkFragment.initData(false);
            } else if ("upload_pic".equalsIgnoreCase(event.getEventsResult() + "")) {
                myTalkFragment.setMaxId(-1);
                myTalkFragment.initData(false);
                myPictureFragment.getData(-1);
                myAlbumFragment.initRefreshData(0, 10, false);
            } else if ("change_num".equalsIgnoreCase(event.getEventsResult() + "")) {
                getUserData(1);
            } else if ("ACTIVITY_START_BATCHMODIFY_DEL_FLAG".equalsIgnoreCase(event.getEventsResult() + "")
                    || "ACTIVITY_START_MOVEALBUM_ADD_FLAG".equals(event.getEventsResult() + "")
                    || "SAVE_ALBUM_MODIFY_INFO_FLAG".equals(event.getEventsResult() + "")) {
                myAlbumFragment.initRefreshData(0, 10, false);
                myPictureFragment.getData(-1);

            } else if ("RENOWNCOUNT_FLAG".equalsIgnoreCase(event.getEventsResult() + "")) {
                getUserData(2);
                myVermicelliFragment.getData();
            } else if ("ALL_HOMEPAGE_REFRESH_FLAG".equalsIgnoreCase(event.getEventsResult() + "")) {
                id_home_progress_image.setVisibility(View.VISIBLE);
                ((AnimationDrawable)id_home_progress_image.getDrawable()).start();
                mHomeDetailView.setHomePageBgFlag(true);
                getUserData(2);
                myPictureFragment.getData(-1);
                myAlbumFragment.initRefreshData(0, 10, false);
                myTalkFragment.setMaxId(-1);
                myTalkFragment.initData(false);
                myVermicelliFragment.getData();
            } else if ("ALL_HOMEPAGE_STOP_REFRESH_FLAG".equalsIgnoreCase(event.getEventsResult() + "")) {
                // Acts only while the spinner is visible, so repeated stop events change nothing.
                if (id_home_progress_image != null) {
                    if (id_home_progress_image.getVisibility() == View.VISIBLE) {
                        id_home_progress_image.setVisibility(View.GONE);
                        ((AnimationDrawable)id_home_progress_image.getDrawable()).stop();
                    }
                }
            }
        }
    }

    /**
     * 页面进入返回
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Background flow: request 1 (pick) leads to 3 (crop at 950×950), which leads to upload.
        // Avatar flow: 1050 (pick) leads to 1051 (crop at 150×150), which leads to upload. Case 3
        // requires a non-null result intent or a written temp file, while 1051 uploads regardless.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
            case 1:
                // The pick result must carry a content Uri, which becomes the crop input.
                if (data != null && data.getData() != null) {
                    startPhotoZoom(data.getData());
                }
                break;
            case 3:// 裁剪后的操作
                if (data != null || sdcardTempFile.exists()) {
                    updateUserImageData();
                }
                break;

            case UPDATE_HEAD_IMG_ONE:// 选择图库后跳入裁剪
                if (data != null && data.getData() != null) {
                    startHeadPhotoZoom(data.getData());
                }
                break;

            case UPDATE_HEAD_IMG_TWO:
                updateHeadImageData();
                break;
            default:
                break;
            }
        }
    }

    /**
     * Same single-file upload as the background flow, but setUploadFileItems gets true as a second
     * argument, a refusal shows a toast asking the user to wait, and completion updates the avatar
     * on the server and in the header.
     */
    private void updateHeadImageData() {
        listItem = new ArrayList<FileItem>();
        FileItem fileItem = new FileItem();
        fileItem.setFilePath(sdcardTempFile.getAbsolutePath());
        fileItem.setTruePath(sdcardTempFile.getAbsolutePath());
        listItem.add(fileItem);

        if (UploadManager.getInstance().setUploadFileItems((ArrayList<FileItem>)listItem, true)) {
            UploadManager.getInstance().setOneListener(new UploadManager.UploadOneCompleteListener() {

                @Override
                public void onUploadComplete(Object object, int index) {
                    UploadManager.getInstance().getUploadList().put(index, (UploadItem)object);
                    NotificationUtil.getInstance().sendMessage(listItem.size(),
                            UploadManager.getInstance().getUploadList().size());
                }

                @Override
                public void onUploadError(UploadManager manager) {
                    manager.getUploadList().clear();
                    manager.deleteAllJob();
                    NotificationUtil.getInstance().showNomalNotification("上传失败");
                    StarpicApp.getInstance().showShortToast("上传失败");
                }
            }).setListener(new UploadManager.UploadCompleteListener() {

                @Override
                public void onUploadComplete(UploadManager manager) {
                    if (UploadManager.getInstance().getUploadList().size() > 0) {
                        updateHeadImage(UploadManager.getInstance().getUploadList().get(0).path);
                        mHomeDetailView.setRoundHeadImage(UploadManager.getInstance().getUploadList().get(0).path);
                        manager.getUploadList().clear();
                        manager.deleteAllJob();
                        NotificationUtil.getInstance().showNomalNotification("上传成功");
                    }
                }
            }).uploadStarted();
        } else {
            StarpicApp.getInstance().showShortToast("已有上传文件，请稍等！");
        }
    }

    // 调用头像编辑接口
    private void updateHeadImage(final String imgUrl) {
        if (!Utils.isNetValid()) {
            ToastUtils.showToast(R.string.network_error);
        } else {
            RequestParams params = new RequestParams();
            params.put("headImg", imgUrl);
            String url = "https://papi.example/account/user/updateArchives.json";
            HttpClients.post(mContext, url, params, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    if (responseString != null) {
                        SharedPreferencesHelper.getEditor().putString("mStarpicSmallAvatar", imgUrl);
                        SharedPreferencesHelper.getEditor().commit();
                        ToastUtils.showToast("修改成功");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    ToastUtils.showToast("修改失败");
                }
            });
        }
    }

    /**
     * Unregistering here rather than in onDestroyView matches the root view and EventBus
     * registration, which both outlive view recreation.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Parses the sign-in response into MySignInfo and passes it to the header; on failure it
     * resets the bar's background drawable without touching its alpha.
     */
    class TwoResponseHandler extends JsonHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            if (response != null) {
                MySignInfo mMySignInfo = new MySignInfo();
                mMySignInfo.getMySignInfoItem(response);
                mHomeDetailView.setHomeDetailSignData(mMySignInfo);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            homePageSettingLayout.setBackgroundResource(R.drawable.home_page_navigation_bg);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void reselect() {
        super.reselect();
    }

    /**
     * Restores the bar's background and last alpha unless the no-net page is showing, so the
     * offline look is kept; before any scroll myTitleAlpha is 0, leaving the bar transparent.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (homePageSettingLayout != null && mNoNetView.getVisibility() != View.VISIBLE) {
            homePageSettingLayout.setBackgroundResource(R.drawable.home_page_navigation_bg);
            homePageSettingLayout.getBackground().setAlpha(myTitleAlpha);
        }
    }
}
