/*
 * Shows an artist's profile page for the id passed in the launching intent. It has a header with a
 * blurred avatar background, a round avatar, the name and two counts, and a follow toggle above a
 * sticky pager of four tab fragments. onCreate runs initView, initNoNetView, initDatas and
 * initEvents in that order. initView measures the header's rest height, which the pull-to-stretch
 * and spring-back logic both rely on, and initEvents needs the homeTitles that initDatas fills.
 * Artist details are fetched over HTTP and fed into setDetailData, while the follow button posts
 * create or delete requests that flip loveFlag.
 */
package com.quaviro.starpic.activity;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.common.references.CloseableReference;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quaviro.starpic.HttpClients;
import com.quaviro.starpic.R;
import com.quaviro.starpic.StarpicApp;
import com.quaviro.starpic.adapter.MyBasePagerAdapter;
import com.quaviro.starpic.entity.ErrorCodeInfoModel;
import com.quaviro.starpic.entity.StarInfo;
import com.quaviro.starpic.fragment.ContributeListFragment;
import com.quaviro.starpic.fragment.PicWaterFallFragment;
import com.quaviro.starpic.utils.ToastUtils;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.utils.Utils;
import com.quaviro.starpic.view.MySimpleDraweeView;
import com.quaviro.starpic.view.NoNetPage;
import com.quaviro.starpic.view.stickyview.SimpleViewPagerIndicator;
import com.quaviro.starpic.view.stickyview.StickyNavLayout;

import java.util.ArrayList;

import org.apache.http.Header;

/*
 * 明星主页
 */
@SuppressWarnings("deprecation")
public class HomeStarActivity extends BaseActivity implements SimpleViewPagerIndicator.IndicatorItemClickListener, View.OnClickListener {

    /**
     * Intent extra key for the artist id as a long. launch writes it and onCreate reads it back,
     * with 1 as the fallback when it is absent.
     */
    public static final String PARAMS_ID = "uid";
    private ViewPager mViewPager;
    private SimpleViewPagerIndicator mIndicator;

    private SimpleDraweeView id_home_star_detaile_image;
    private MySimpleDraweeView id_round_star_image;
    private TextView id_star_name;
    private TextView id_star_big_god_tv;
    private TextView id_star_vermicelli_tv;
    private LinearLayout id_star_god;
    private ImageView id_home_page_vip_back;
    private ImageView id_home_star_love;
    private RelativeLayout homePageSettingLayout;
    private TextView view;

    /**
     * Artist id from the intent. It is sent as artistId on every request here and handed to each
     * tab fragment.
     */
    private long uid;
    /**
     * Each successful detail load appends one parsed StarInfo here. setDetailData reads only
     * element 0, so the first response parsed is the one displayed.
     */
    private ArrayList<StarInfo> mUserInfoListData = new ArrayList<StarInfo>();
    /**
     * True while the artist is followed. It is set from the loaded subStatus and by the follow and
     * unfollow responses, and onClick uses it to choose which request to send.
     */
    private boolean loveFlag = false;
    /**
     * Records whether the sticky layout last reported its top view as hidden.
     */
    private boolean topFlag = false;

    StickyNavLayout stickyNavLayoutview;

    FrameLayout id_stickynavlayout_topview;

    /**
     * Builds the intent with the application context but starts it from the given activity, so it
     * opens in that activity's task.
     */
    public static void launch(Activity from, long uid) {
        Intent intent = new Intent(UIUtils.getContext(), HomeStarActivity.class);
        intent.putExtra(PARAMS_ID, uid);
        from.startActivity(intent);
    }

    /**
     * Scratch array for Matrix.getValues in getScale; a 3x3 matrix needs nine entries.
     */
    private final float[] matrixValues = new float[9];
    Matrix mScaleMatrix = new Matrix();
    /**
     * Last zoom factor reported by the stretch callback. The spring-back animation starts from
     * this value.
     */
    private float mXiShu;
    /**
     * Height reported when a stretch ends. AutoScaleRunnable only springs the header back when it
     * is 0.
     */
    int scrollHeight;
    private float initScale = 1.0F;
    /**
     * Size of the header drawable used by getInitScane; while either dimension is 0 that method
     * returns 1.
     */
    private int drawableH = 0;
    private int drawableW = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_star);
        // A missing extra gives artist id 1.
        uid = getIntent().getLongExtra(PARAMS_ID, 1);

        // initView must run first because initNoNetView and the later steps use the views it looks
        // up. initDatas must precede initEvents, which passes homeTitles to the indicator.
        initView();
        initNoNetView();
        initDatas();
        initEvents();
    }

    /** 无网页面 */
    public NoNetPage mNoNetView;

    /**
     * Offline, the nav bar is drawn fully opaque with the back icon and the follow button is
     * hidden. The refresh button only acts once the network is back: it makes the bar transparent
     * again over the header, shows the follow button and reruns initDatas to rebuild the tabs and
     * refetch the details.
     */
    private void initNoNetView() {
        mNoNetView = (NoNetPage) findViewById(R.id.no_net_layot);
        mNoNetView.setRefreshClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Utils.isNetValid(UIUtils.getContext())) {
                    mNoNetView.setVisibility(View.GONE);
                    homePageSettingLayout.setBackgroundResource(R.drawable.home_page_navigation_bg);
                    homePageSettingLayout.getBackground().setAlpha(0);
                    id_home_star_love.setVisibility(View.VISIBLE);
                    initDatas();
                }
            }
        });
        if (!Utils.isNetValid(UIUtils.getContext())) {
            homePageSettingLayout.setBackgroundResource(R.drawable.home_page_navigation_bg);
            homePageSettingLayout.getBackground().setAlpha(255);
            id_home_page_vip_back.setImageResource(R.drawable.login_back_icon);
            id_home_star_love.setVisibility(View.GONE);
        }
    }

    /**
     * Selector drawables for the four tabs, in the same order as the fragments added in initDatas.
     */
    private int[] homeTitles;

    /**
     * 初始化控件
     */
    private void initView() {
        stickyNavLayoutview = (StickyNavLayout) findViewById(R.id.stickyNavLayoutview);
        mViewPager = (ViewPager) findViewById(R.id.id_stickynavlayout_viewpager);
        homePageSettingLayout = (RelativeLayout) findViewById(R.id.home_page_setting_layout);
        id_star_god = (LinearLayout) findViewById(R.id.id_star_god);
        view = (TextView) findViewById(R.id.view);
        id_round_star_image = (MySimpleDraweeView) findViewById(R.id.id_round_star_image);
        id_home_star_detaile_image = (SimpleDraweeView) findViewById(R.id.id_home_star_detaile_image);
        id_star_name = (TextView) findViewById(R.id.id_star_name);
        id_star_big_god_tv = (TextView) findViewById(R.id.id_star_big_god_tv);
        id_star_vermicelli_tv = (TextView) findViewById(R.id.id_star_vermicelli_tv);
        LinearLayout id_home_star_detaile_height = (LinearLayout) findViewById(R.id.id_home_star_detaile_height);
        id_stickynavlayout_topview = (FrameLayout) findViewById(R.id.id_stickynavlayout_topview);
        id_home_page_vip_back = (ImageView) findViewById(R.id.id_home_page_vip_back);
        id_home_star_love = (ImageView) findViewById(R.id.id_home_star_love);

        mFragemtList = new ArrayList<Fragment>();

        stickyNavLayoutview.setmTopTop(findViewById(R.id.home_my_talk_head));
        stickyNavLayoutview.setStickyNavLayoutListener(new StickyNavLayout.onStickyNavLayoutListener() {
            @Override
            public void onStickyNavHead(boolean isTopHidden, int alpha) {
                // Skipped while offline, so the opaque bar set up by initNoNetView is left as it
                // is. The background is set again before each setAlpha, so the alpha from the
                // scroll position applies to the current drawable.
                if (Utils.isNetValid(UIUtils.getContext())) {
                    homePageSettingLayout.setBackgroundResource(R.drawable.home_page_navigation_bg);
                    homePageSettingLayout.getBackground().setAlpha(alpha);
                    // topView是否隐藏
                    if (isTopHidden) {
                        topFlag = true;
                        // The follow icon is only reset when not followed, so a followed artist
                        // keeps the selected icon while scrolling. The back icon switches between
                        // two drawables depending on whether the top view is hidden.
                        if (!loveFlag) {
                            id_home_star_love.setImageResource(R.drawable.home_star_love_new_icon_n);
                        }
                        id_home_page_vip_back.setImageResource(R.drawable.login_back_icon);

                    } else {
                        topFlag = false;
                        if (!loveFlag) {
                            id_home_star_love.setImageResource(R.drawable.home_star_love_new_icon_n);
                        }
                        id_home_page_vip_back.setImageResource(R.drawable.home_page_back_icon_n);
                    }
                }
            }
        });

        stickyNavLayoutview.setImageBig(true);
        stickyNavLayoutview.setonFangDa(new StickyNavLayout.onFangDaListener() {
            @Override
            public void onFangDa(float xishu, float dy) {
                // Stores the factor for the later spring-back. It then scales the image's
                // currently reported matrix by xishu about the top view's centre and grows both
                // the container and the image by dy.
                mXiShu = xishu;
                Matrix currentMaritx = new Matrix();
                currentMaritx.set(id_home_star_detaile_image.getImageMatrix());
                Matrix matrix = new Matrix();
                matrix.set(currentMaritx);
                matrix.postScale(xishu, xishu, id_stickynavlayout_topview.getMeasuredWidth() / 2, id_stickynavlayout_topview
                        .getMeasuredHeight() / 2);
                id_home_star_detaile_image.setImageMatrix(matrix);

                ViewGroup.LayoutParams localLayoutParams = id_stickynavlayout_topview.getLayoutParams();
                ViewGroup.LayoutParams localLayoutParamsImage = id_home_star_detaile_image.getLayoutParams();

                // The height never drops below the measured rest height. With rest 600 and current
                // height 620, dy of -40 gives 580, which is raised to 600; dy of 30 gives 650.
                if ((localLayoutParams.height + (int) dy) < homeStarDetailheight) {
                    newHeight = homeStarDetailheight;

                } else {
                    newHeight = localLayoutParams.height + (int) dy;
                }

                // The top container and the image always get the same height so they grow
                // together.
                localLayoutParams.height = newHeight;
                id_stickynavlayout_topview.setLayoutParams(localLayoutParams);

                localLayoutParamsImage.height = newHeight;
                id_home_star_detaile_image.setLayoutParams(localLayoutParamsImage);
            }

            @Override
            public void onSuoFang(int height) {
                // Posting with a 0 delay runs AutoScaleRunnable on the UI thread after the current
                // message finishes, rather than inside the layout's callback.
                scrollHeight = height;
                id_home_star_detaile_image.postDelayed(new AutoScaleRunnable(), 0);
            }
        });

        homePageSettingLayout.setOnClickListener(this);
        id_home_page_vip_back.setOnClickListener(this);
        id_home_star_love.setOnClickListener(this);
        id_star_god.setOnClickListener(this);
        findViewById(R.id.id_star_vermicelli_ll).setOnClickListener(this);

        // 测量控件高度
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        id_home_star_detaile_height.measure(w, h);

        homeStarDetailheight = id_home_star_detaile_height.getMeasuredHeight();

        ViewGroup.LayoutParams localLayoutParams = id_stickynavlayout_topview.getLayoutParams();
        // The container and the image start at the rest height, so they begin the same size as
        // they are during a stretch.
        localLayoutParams.height = homeStarDetailheight;
        id_stickynavlayout_topview.setLayoutParams(localLayoutParams);

        ViewGroup.LayoutParams localLayoutParamsImage = id_home_star_detaile_image.getLayoutParams();
        localLayoutParamsImage.height = homeStarDetailheight;
        id_home_star_detaile_image.setLayoutParams(localLayoutParamsImage);

        // view receives the same LayoutParams object as the image, so it starts at the rest
        // height, and later height writes made through that object reach it as well.
        view.setLayoutParams(localLayoutParamsImage);
    }

    /**
     * Natural height of the detail layout, measured once in initView. It is the floor for
     * stretching and the target of the spring-back.
     */
    int homeStarDetailheight;

    /**
     * 初始化数据
     */
    private void initDatas() {
        homeTitles = new int[] { R.drawable.home_star_recently_selector, R.drawable.home_star_twenty_four_selector,
                R.drawable.home_star_god_selector, R.drawable.home_star_contribute_selector };

        PicWaterFallFragment mRecentlyFragment = PicWaterFallFragment.getInstance(PicWaterFallFragment.FLAG_MRECENTLY_LIST, false, uid);
        PicWaterFallFragment mTwentyFourFragment = PicWaterFallFragment.getInstance(PicWaterFallFragment.FLAG_MTWENTYFOUR_LIST, false, uid);
        PicWaterFallFragment mGodFragment = PicWaterFallFragment.getInstance(PicWaterFallFragment.FLAG_MGOD_LIST, false, uid);
        ContributeListFragment mContributeListFragment = ContributeListFragment.getInstance(uid);

        // Clearing first keeps a retry from the offline page from adding a second set of
        // fragments. A new adapter is set on each call.
        mFragemtList.clear();
        mFragemtList.add(mRecentlyFragment);
        mFragemtList.add(mTwentyFourFragment);
        mFragemtList.add(mGodFragment);
        mFragemtList.add(mContributeListFragment);
        mViewPager.setAdapter(new MyBasePagerAdapter(getSupportFragmentManager(), mFragemtList));
        mViewPager.setCurrentItem(0);
        // A limit of 3 keeps all four pages alive beside the current one, so switching tabs does
        // not recreate them.
        mViewPager.setOffscreenPageLimit(3);

        /** 加载明星明细 */
        getUserData();
    }

    /**
     * 加载明星数据
     */
    private void getUserData() {
        // Offline, nothing is requested; retrying is left to the offline page's refresh button.
        if (Utils.isNetValid()) {
            RequestParams params = new RequestParams();

            params.put("artistId", uid);
            String url = "http://papi.starpic.example/picture/sub/artist.json";
            HttpClients.get(this, url, params, new ResponseHandler());
        }
    }

    /**
     * On failure, a non-null body is parsed as ErrorCodeInfoModel: a non-empty model shows its
     * display_message, and an unparsable or empty one shows the generic error string. A null body
     * shows nothing. On success, the parsed artist is appended to mUserInfoListData and the header
     * is filled from it.
     */
    class ResponseHandler extends TextHttpResponseHandler {

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            if (responseString != null) {
                ErrorCodeInfoModel error = null;
                try {
                    error = JSON.parseObject(responseString, ErrorCodeInfoModel.class);
                } catch (RuntimeException e) {
                    // A body that is not JSON falls through to the generic message.
                }
                if (error != null && !error.isEmpty()) {
                    ToastUtils.showToast(error.display_message);
                } else {
                    ToastUtils.showToast(UIUtils.getString(R.string.prompt_error_no_know));
                }
            }

        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {

            mUserInfoListData.add(JSON.parseObject(responseString, StarInfo.class));
            setDetailData(mUserInfoListData);
        }

    }

    /**
     * 明星明细设置填充
     */
    public void setDetailData(ArrayList<StarInfo> mUserInfoListData) {
        // A null or empty list leaves the header untouched, and so does a null first element.
        if (mUserInfoListData == null || mUserInfoListData.size() == 0) {
            return;
        }
        StarInfo mStarInfo = mUserInfoListData.get(0);
        if (mStarInfo != null) {
            // 圆形头像
            id_round_star_image.setRoundDraweeViewUrl(mStarInfo.getBigAvatar());

            id_star_name.setText(mStarInfo.getName());// 明星名字
            id_star_big_god_tv.setText("" + mStarInfo.getBigvNum());// 明星大神
            id_star_vermicelli_tv.setText("" + mStarInfo.getSubNum());// 明星粉丝

            // 模糊背景
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(mStarInfo.getBigAvatar()))
                    .setPostprocessor(new BasePostprocessor() {
                        @Override
                        public CloseableReference<Bitmap> process(Bitmap sourceBitmap, PlatformBitmapFactory bitmapFactory) {
                            if(sourceBitmap != null){
                                Bitmap bitmap = Utils.BoxBlurFilter(sourceBitmap);
                                return super.process(bitmap, bitmapFactory);
                            }else {
                                return super.process(sourceBitmap, bitmapFactory);
                            }
                        }
                        @Override
                        public void process(Bitmap destBitmap, Bitmap sourceBitmap) {
                            super.process(destBitmap, sourceBitmap);
                        }
                        @Override
                        public void process(Bitmap bitmap) {
                            super.process(bitmap);
                        }
                    })
                    .setProgressiveRenderingEnabled(true)
                    .build();
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request)
                    .setAutoPlayAnimations(true)
                    .setOldController(id_home_star_detaile_image.getController())
                    .build();
            id_home_star_detaile_image.setController(controller);
            
            // The loaded subscription status sets both the icon and loveFlag, so the next tap
            // sends the matching request.
            if(mStarInfo.isSubStatus()){
                id_home_star_love.setImageResource(R.drawable.home_star_love_new_icon_s);
                loveFlag = true;
            }else {
                id_home_star_love.setImageResource(R.drawable.home_star_love_new_icon_n);
                loveFlag = false;
            }
        }
    }

    /**
     * 喜欢明星
     */
    private void onLoveStar() {
        // Offline, no request is sent. Any success callback marks the artist as followed, swaps
        // the icon and shows a long toast; a failure changes nothing.
        if (Utils.isNetValid()) {
            RequestParams params = new RequestParams();
            params.put("artistId", uid);
            String url = "http://papi.starpic.example/picture/sub/create.json";
            HttpClients.post(this, url, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    // 喜欢明星成功
                    JSONObject.parseObject(responseString);
                    loveFlag = true;
                    id_home_star_love.setImageResource(R.drawable.home_star_love_new_icon_s);
                    StarpicApp.getInstance().showLongToast("\u559c\u6b22\u6210\u529f");
                }
            });

        }
    }

    /**
     * 取消喜欢明星
     */
    private void onCancelLoveStar() {
        // Unfollowing only takes effect when the body parses and meets the condition on the
        // success check. A body with success false and rs 500 leaves loveFlag true and the icon
        // unchanged.
        if (Utils.isNetValid()) {
            RequestParams params = new RequestParams();
            params.put("artistId", uid);
            String url = "http://papi.starpic.example/picture/sub/delete.json";
            HttpClients.post(this, url, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    // 取消喜欢明星成功
                    JSONObject json = JSONObject.parseObject(responseString);
                    if (json != null && (Boolean.TRUE.equals(json.getBoolean("success")) || Integer.valueOf(200).equals(json.getInteger("rs")))) {// success为true或rs为200时视为成功
                        loveFlag = false;
                        if (topFlag) {
                            id_home_star_love.setImageResource(R.drawable.home_star_love_new_icon_n);
                        } else {
                            id_home_star_love.setImageResource(R.drawable.home_star_love_new_icon_n);
                        }
                        StarpicApp.getInstance().showLongToast("\u53d6\u6d88\u559c\u6b22\u6210\u529f");
                    }
                }
            });

        }
    }

    private ArrayList<Fragment> mFragemtList;

    /**
     * 初始化事件
     */
    private void initEvents() {
        // homeTitles must already be set by initDatas here. The indicator is bound to the pager at
        // page 0 without a divider line, and its clicks return through onIndicatorItemClick.
        mIndicator = (SimpleViewPagerIndicator) findViewById(R.id.id_stickynavlayout_indicator);
        mIndicator.setIndicatorItemClickListener(this);
        mIndicator.setHomeTitles(homeTitles);
        mIndicator.setmViewpager(mViewPager, 0);
        mIndicator.setHideLine(true);
        mIndicator.setOnPageChangeListener(new SimpleViewPagerIndicator.PageChangeListener() {
            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // This runs on every scroll frame, so the highlighted tab follows the page under
                // the finger while dragging.
                mIndicator.setTitleSelector(position);// 最好把这句放在onPageSelected里面

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Both count rows open LikeAndHateActivity with the same flag; the fans row also passes
        // page_count 1. star_id is sent as an int, which keeps only the low 32 bits of uid.
        switch (v.getId()) {
        case R.id.id_home_page_vip_back: // 返回
            finish();
            break;
        case R.id.id_star_god: // 明星大神
            Intent intent = new Intent(this, LikeAndHateActivity.class);
            intent.putExtra("come_flag", LikeAndHateActivity.FLAG_FIRST_GOT_FANS);
            intent.putExtra("star_id", Long.valueOf(uid).intValue());
            startActivity(intent);
            break;
        case R.id.id_star_vermicelli_ll: // 明星粉丝
            Intent intent1 = new Intent(this, LikeAndHateActivity.class);
            intent1.putExtra("come_flag", LikeAndHateActivity.FLAG_FIRST_GOT_FANS);
            intent1.putExtra("star_id", Long.valueOf(uid).intValue());
            intent1.putExtra("page_count", 1);
            startActivity(intent1);
            break;
        case R.id.id_home_star_love: // 喜欢明星
            // loveFlag chooses the request, and each response handler updates loveFlag when it
            // succeeds.
            if (loveFlag) {
                // 取消喜欢明星
                onCancelLoveStar();
            } else {
                onLoveStar();
            }
            break;
        }
    }

    @Override
    public void onIndicatorItemClick(int i) {
        // Indicator positions map directly to pager pages because both follow homeTitles order.
        mViewPager.setCurrentItem(i);
    }

    /**
     * 获得当前的缩放比例
     * 
     * @return
     */
    public final float getScale() {
        // Returns the x scale entry of mScaleMatrix, read through the shared matrixValues buffer.
        mScaleMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    private int newHeight;

    /**
     * Springs the header back only when the stretch ended at height 0.
     */
    private class AutoScaleRunnable implements Runnable {
        public AutoScaleRunnable() {
        }

        @Override
        public void run() {
            if (scrollHeight == 0) {
                initImageScale();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initImageScale() {
        // Both LayoutParams objects are captured once and mutated on every frame, with
        // setLayoutParams called each time to request a new layout.
        final ViewGroup.LayoutParams localLayoutParamsImage = id_home_star_detaile_image.getLayoutParams();
        final ViewGroup.LayoutParams localLayoutParams = id_stickynavlayout_topview.getLayoutParams();

        final Matrix mScaleMatrixInit = new Matrix();
        // Any result other than -1 starts the spring-back.
        initScale = getInitScane();
        if (initScale != -1) {
            AnimatorSet animatorSet = new AnimatorSet();
            // Animates from the last zoom factor back to initScale over 300 ms. Each frame's value
            // is set as the scale of mScaleMatrixInit about the top view's centre.
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(mXiShu, initScale);
            valueAnimator.setInterpolator(new DecelerateInterpolator());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float scaleValue = (Float) animation.getAnimatedValue();
                    // setScale replaces the whole matrix instead of compounding it, so each frame
                    // draws exactly scaleValue. From mXiShu 1.3 to 1, the image shrinks smoothly
                    // and lands on an unscaled matrix.
                    mScaleMatrixInit.setScale(scaleValue, scaleValue, id_stickynavlayout_topview.getMeasuredWidth() / 2,
                            id_stickynavlayout_topview.getMeasuredHeight() / 2);
                    id_home_star_detaile_image.setImageMatrix(mScaleMatrixInit);
                }
            });
            valueAnimator.setDuration(300);

            // Shrinks the image and its container together from the container's current height back
            // to the measured rest height. This runs in parallel with the scale animation, using the
            // same duration.
            ValueAnimator heightAnim = ValueAnimator.ofFloat(localLayoutParams.height, homeStarDetailheight);
            heightAnim.setInterpolator(new DecelerateInterpolator());
            heightAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    // Casting to int truncates, so a frame value of 612.8 gives 612. The final
                    // frame gives the exact rest height.
                    localLayoutParamsImage.height = (int) value;
                    id_home_star_detaile_image.setLayoutParams(localLayoutParamsImage);
                    
                    localLayoutParams.height = (int) value;
                    id_stickynavlayout_topview.setLayoutParams(localLayoutParams);
                }
            });
            heightAnim.setDuration(300);

            animatorSet.playTogether(valueAnimator, heightAnim);
            animatorSet.start();
        }
    }

    /**
     * Scales the drawable so its width fills the screen, but not below the rest height. With
     * screen width 1080 and a 540 by 300 drawable, the width scale is 2.0, giving 600. If the rest
     * height is 700, the height scale 700/300, about 2.33, is used instead.
     */
    public float getInitScane() {
        int screenWidth = Utils.getScreenWidth();
        Utils.getScreenHeight();
        // drawableW and drawableH are never set from a bitmap, so the scale is 1 and the header
        // still springs back.
        if (drawableW == 0 || drawableH == 0) {
            return 1;
        }

        float INITSCALE = screenWidth * 1.0F / drawableW;

        if (INITSCALE * drawableH < homeStarDetailheight) { // 若利用缩放至宽度全屏(Object-Fit:Crop)的bitmH小于imageView的高度(Object-Fit:Fit)，则按高度全屏(Object-Fit:Fit)显示
            INITSCALE = homeStarDetailheight * 1.0F / drawableH;
        }
        return INITSCALE;
    }

}
