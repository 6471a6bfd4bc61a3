/*
 * A profile header that shows one user's name, level, title, renown, brief and counts, and
 * stretches its background image when the content is pulled down. setDetailData fills the widgets
 * from a UserInfo, or from values LoginUtils has stored when it gets null. setImage loads the
 * background through Fresco and records the decoded bitmap's size for getInitScane. A scroll owner
 * calls onFangDa to grow the header and scale the image matrix, then onSuoFang; once the recorded
 * scroll is 0, AutoScaleRunnable animates both back to the base height measured in the
 * two-argument constructor. Taps on the image and avatar go to OnHomeClickListener, the sign area
 * posts a sign-in request, and the count rows start activities with the uid from setUid.
 */
package com.quaviro.starpic.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.common.references.CloseableReference;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.loopj.android.http.RequestParams;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ValueAnimator;
import com.quaviro.starpic.HttpClients;
import com.quaviro.starpic.R;
import com.quaviro.starpic.activity.FavoriteActivity;
import com.quaviro.starpic.activity.LikeAndHateActivity;
import com.quaviro.starpic.entity.MySignInfo;
import com.quaviro.starpic.entity.UserInfo;
import com.quaviro.starpic.event.CommonEvents;
import de.greenrobot.event.EventBus;
import com.quaviro.starpic.utils.AbstractJsonResponseRequest;
import com.quaviro.starpic.utils.LoginUtils;
import com.quaviro.starpic.utils.SharedPreferencesHelper;
import com.quaviro.starpic.utils.ToastUtils;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.utils.Utils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeDetailView extends LinearLayout implements View.OnClickListener {
    /**
     * 用于获取图片的矩阵
     */
    private final float[] matrixValues = new float[9];
    /**
     * getScale reads its x-scale through matrixValues; nothing in this class changes this matrix.
     */
    Matrix mScaleMatrix = new Matrix();
    /**
     * Measured once in the two-argument constructor; its natural height becomes the base header
     * height.
     */
    private LinearLayout id_home_detaile_height;
    /**
     * Overlay whose height follows the header in both onFangDa and the spring-back animation.
     */
    private ImageView id_home_detaile_touming_image;
    /**
     * Header container; its measured centre is the pivot for every image scale.
     */
    private FrameLayout id_stickynavlayout_topview;
    /**
     * Background image; its image matrix and height are what the stretch and spring-back change.
     */
    private SimpleDraweeView id_home_detaile_image;
    /**
     * Receives the background image's own LayoutParams instance in the constructor, so height
     * changes made through the image's params also change this object.
     */
    private TextView view;
    private TextView id_level_tv, id_my_sign_tv, id_my_grade, id_home_page_my_name, id_prestige_value, id_home_page_other_name, id_prestige_other_value, id_introduction_value, id_vermicelli_value, id_love_value, id_praise_value;
    public TextView user_name;
    private ImageView id_my_sign_left_tv, id_my_sign_left_image, id_home_page_guest_vip;
    /**
     * 图片放生变化的临界值
     */
    private float initScale = 1.0f;
    /**
     * 背景图片的宽高
     */
    private int drawableH = 0, drawableW = 0;
    // 我的
    private LinearLayout id_my_sign_ll;
    public MySimpleDraweeView id_round_image;
    // 其他
    private LinearLayout id_home_page_other_ll;
    private RelativeLayout id_home_page_register_ll;
    // 进度条
    private ProgressBar mProgressBar;
    private LayoutInflater inflater;
    private View mRootView;
    private Context mContext;
    /**
     * scrollHeight holds the last value passed to onSuoFang and is read when the posted runnable
     * runs. oldImageWidth and oldImageHeight copy the decoded bitmap size.
     */
    int scrollHeight, oldImageWidth, oldImageHeight;
    /**
     * Request and controller from the most recent setImage call.
     */
    ImageRequest request;
    DraweeController controller;
    /**
     * Sent as "star_id" to the activities opened from the count rows; stays 0 until setUid is
     * called.
     */
    private int uid;
    /**
     * Base header height: the lower bound in onFangDa and the target of the spring-back. Only the
     * two-argument constructor sets it, so it is 0 after the one-argument constructor.
     */
    private int height;
    /**
     * 图片放大的系数
     */
    private float mXiShu;
    private int newHeight;
    private OnHomeClickListener onHomeClickListener;
    /**
     * Read from index 0 of the MyOrOtherBg attributes; when true, setDetailData leaves the avatar
     * and background alone.
     */
    private boolean homepage_bg;
    // 头像背景标志位
    private boolean homePageBgFlag;

    /**
     * initGallery must run first, because the measuring and resizing below use the views it finds.
     */
    public HomeDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        // Index 0 of the MyOrOtherBg styleable; a missing attribute gives false.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyOrOtherBg);
        homepage_bg = a.getBoolean(0, false);
        a.recycle();
        initGallery();
        // UNSPECIFIED lets the layout report its content height without any limit from the parent,
        // which is not laid out yet.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        id_home_detaile_height.measure(w, h);
        height = id_home_detaile_height.getMeasuredHeight();

        // Header and background start at the measured height so the first stretch and spring-back
        // begin at the base size.
        ViewGroup.LayoutParams localLayoutParams = id_stickynavlayout_topview.getLayoutParams();
        localLayoutParams.height = height;
        id_stickynavlayout_topview.setLayoutParams(localLayoutParams);

        ViewGroup.LayoutParams localLayoutParamsImage = id_home_detaile_image.getLayoutParams();
        localLayoutParamsImage.height = height;
        id_home_detaile_image.setLayoutParams(localLayoutParamsImage);
        view.setLayoutParams(localLayoutParamsImage);
        id_home_detaile_image.setOnClickListener(this);
        if (homepage_bg) {
        }
    }

    /**
     * Used from code: it inflates and wires the views but measures nothing, so height stays 0.
     */
    public HomeDetailView(Context context) {
        super(context);
        this.mContext = context;
        initGallery();
    }

    /**
     * Inflates the layout into this view, finds the children, and routes every clickable child to
     * onClick. showProgress runs last because it looks up the progress bar under mRootView.
     */
    private void initGallery() {
        inflater = LayoutInflater.from(mContext);
        mRootView = inflater.inflate(R.layout.fragment_home_detail_view, this);
        id_home_detaile_height = (LinearLayout) mRootView.findViewById(R.id.id_home_detaile_height);
        id_home_detaile_touming_image = (ImageView) mRootView.findViewById(R.id.id_home_detaile_touming_image);
        id_stickynavlayout_topview = (FrameLayout) mRootView.findViewById(R.id.id_stickynavlayout_topview);
        id_home_detaile_image = (SimpleDraweeView) mRootView.findViewById(R.id.id_home_detaile_image);
        view = (TextView) mRootView.findViewById(R.id.view);
        id_level_tv = (TextView) mRootView.findViewById(R.id.id_level_tv);
        id_my_sign_ll = (LinearLayout) mRootView.findViewById(R.id.id_my_sign_ll);
        mRootView.findViewById(R.id.fans_attation_layout).setOnClickListener(this);
        mRootView.findViewById(R.id.like_hate_layout).setOnClickListener(this);
        mRootView.findViewById(R.id.zan_shou_layout).setOnClickListener(this);
        id_round_image = (MySimpleDraweeView) mRootView.findViewById(R.id.id_round_image);
        user_name = (TextView) mRootView.findViewById(R.id.user_name);
        id_my_grade = (TextView) mRootView.findViewById(R.id.id_my_grade);
        id_home_page_my_name = (TextView) mRootView.findViewById(R.id.id_home_page_my_name);
        id_prestige_value = (TextView) mRootView.findViewById(R.id.id_prestige_value);
        id_my_sign_tv = (TextView) mRootView.findViewById(R.id.id_my_sign_right_tv);
        id_my_sign_left_tv = (ImageView) mRootView.findViewById(R.id.id_my_sign_left_tv);
        id_my_sign_left_image = (ImageView) mRootView.findViewById(R.id.id_my_sign_left_image);
        id_introduction_value = (TextView) mRootView.findViewById(R.id.id_introduction_value);
        id_vermicelli_value = (TextView) mRootView.findViewById(R.id.id_vermicelli_value);
        id_love_value = (TextView) mRootView.findViewById(R.id.id_love_value);
        id_praise_value = (TextView) mRootView.findViewById(R.id.id_praise_value);
        id_home_page_other_ll = (LinearLayout) mRootView.findViewById(R.id.id_home_page_other_ll);
        id_home_page_register_ll = (RelativeLayout) mRootView.findViewById(R.id.id_home_page_register_ll);
        id_home_page_other_name = (TextView) mRootView.findViewById(R.id.id_home_page_other_name);
        id_prestige_other_value = (TextView) mRootView.findViewById(R.id.id_prestige_other_value);
        id_home_page_guest_vip = (ImageView) mRootView.findViewById(R.id.id_home_page_guest_vip);

        id_my_sign_ll.setOnClickListener(this);
        id_my_sign_tv.setOnClickListener(this);
        id_round_image.setOnClickListener(this);
        showProgress();
    }

    /**
     * listview scrollview 发生变化
     */
    public void onSuoFang(int newScrollY) {
        this.scrollHeight = newScrollY;
        id_home_detaile_image.postDelayed(new AutoScaleRunnable(), 0);
    }

    /**
     * Copies the nine matrix values into the shared array and returns the x scale entry.
     */
    public final float getScale() {
        mScaleMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    /**
     * 按照比例放大 xishu>1这样放大 xishu=1 原始大小
     */
    public void onFangDa(final float xishu, float dy) {
        this.mXiShu = xishu;

        // Works on a separate Matrix, so the image's matrix only changes through setImageMatrix.
        Matrix currentMaritx = new Matrix();
        currentMaritx.set(id_home_detaile_image.getImageMatrix());
        Matrix matrix = new Matrix();
        matrix.set(currentMaritx);
        // The pivot is the header centre; integer division drops the half, so a 1081 px width
        // gives 540.
        matrix.postScale(xishu, xishu, id_stickynavlayout_topview.getMeasuredWidth() / 2, id_stickynavlayout_topview.getMeasuredHeight() / 2);
        id_home_detaile_image.setImageMatrix(matrix);

        ViewGroup.LayoutParams localLayoutParams = id_stickynavlayout_topview.getLayoutParams();
        ViewGroup.LayoutParams localLayoutParamsImage = id_home_detaile_image.getLayoutParams();
        ViewGroup.LayoutParams localLayoutParamsToumingImage = id_home_detaile_touming_image.getLayoutParams();
        // dy is truncated toward zero, so 2.7 adds 2. Example: base 600, current 650, dy −80 gives
        // 570, which is below 600, so 600 is used.
        if (localLayoutParams.height + (int) dy < height) {
            newHeight = height;
        } else {
            newHeight = localLayoutParams.height + (int) dy;
        }
        localLayoutParams.height = newHeight;
        id_stickynavlayout_topview.setLayoutParams(localLayoutParams);
        localLayoutParamsImage.height = newHeight;
        id_home_detaile_image.setLayoutParams(localLayoutParamsImage);
        localLayoutParamsToumingImage.height = newHeight;
        id_home_detaile_touming_image.setLayoutParams(localLayoutParamsToumingImage);
    }

    /**
     * 1 判断是否放大适当缩小，然后初始化图片大小。
     */
    private void initImageScale() {

        final ViewGroup.LayoutParams localLayoutParamsImage = id_home_detaile_image.getLayoutParams();
        final ViewGroup.LayoutParams localLayoutParams = id_stickynavlayout_topview.getLayoutParams();
        final ViewGroup.LayoutParams localLayoutParamsToumingImage = id_home_detaile_touming_image.getLayoutParams();
        final Matrix mScaleMatrixInit = new Matrix();
        initScale = getInitScane();
        if (initScale != -1) {
            AnimatorSet animatorSet = new AnimatorSet();
            // The listener uses setScale, which replaces the matrix instead of adding to it. Each
            // frame becomes a pure scale about the header centre, and the one matrix instance is
            // reused on every frame.
            ValueAnimator animator = ValueAnimator.ofFloat(mXiShu, initScale);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    mScaleMatrixInit.setScale(value, value, id_stickynavlayout_topview.getMeasuredWidth() / 2, id_stickynavlayout_topview.getMeasuredHeight() / 2);
                    id_home_detaile_image.setImageMatrix(mScaleMatrixInit);
                }
            });
            animator.setDuration(300);

            // The height animation starts from the header's current height.
            ValueAnimator heightAnim = ValueAnimator.ofFloat(localLayoutParams.height, height);
            heightAnim.setInterpolator(new DecelerateInterpolator());
            heightAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The float value is truncated to int before it is written to all three
                    // heights, so the three views stay equal on every frame.
                    float value = (Float) animation.getAnimatedValue();
                    localLayoutParamsImage.height = (int) value;
                    id_home_detaile_image.setLayoutParams(localLayoutParamsImage);
                    localLayoutParams.height = (int) value;
                    id_stickynavlayout_topview.setLayoutParams(localLayoutParams);
                    localLayoutParamsToumingImage.height = (int) value;
                    id_home_detaile_touming_image.setLayoutParams(localLayoutParamsToumingImage);
                }
            });
            heightAnim.setDuration(300);
            animatorSet.playTogether(animator, heightAnim);
            animatorSet.start();
        }
    }

    /**
     * 2 初始话图片大小
     */
    public float getInitScane() {
        float widthScale;
        int width = Utils.getScreenWidth();
        int height = Utils.getScreenHeight();
        // drawableW and drawableH stay 0 until a background bitmap has passed the postprocessor in
        // setImage. Until then the scale is 1, so the header still springs back.
        if (drawableW == 0 || drawableH == 0) {
            return 1;
        }
        widthScale = width * 1.0f / drawableW;
        // this.height is the base header height field.
        if (drawableH * widthScale < this.height) {
            widthScale = this.height * 1.0f / drawableH;
        }
        return widthScale;
    }

    /**
     * Shows the stored small avatar. When the stored background URL preference is empty it shows
     * the default background; otherwise the current image stays, because this method loads no URL.
     */
    public void initDate() {
        this.setRoundHeadImage(LoginUtils.getInstance().getSharedPreferenceStringUser(LoginUtils.MSTARPICSMALLAVATAR));
        String mStarpicBgImgUrl = SharedPreferencesHelper.getSharedPreferences().getString("mStarpicBgImgUrl", "");
        if (Utils.isEmpty(mStarpicBgImgUrl)) {
            id_home_detaile_image.setImageResource(R.drawable.home_detail_default_user_bg);
        }
    }

    public void setRoundHeadImage(String headImageUrl) {
        id_round_image.setRoundDraweeViewUrl(headImageUrl);
    }

    /**
     * Both branches fill the same widgets: a non-null user from its getters, null from values
     * LoginUtils has stored. Avatar and background change only for a non-null user with
     * homepage_bg false. The level text shows current over next, so level 3 gives "lv3/lv4".
     */
    public void setDetailData(UserInfo userInfo) {

        if (userInfo != null) {
            if (!homepage_bg) {
                setRoundHeadImage(userInfo.getSmallAvatar());
                // An empty background URL falls back to the bundled default image instead of
                // requesting it.
                if (!homePageBgFlag) {
                    if (!Utils.isEmpty(userInfo.getBgImgUrl())) {
                        setImage(userInfo.getBgImgUrl());
                    } else {
                        id_home_detaile_image.setImageResource(R.drawable.home_detail_default_user_bg);
                    }
                }
            }
            // 名字
            user_name.setText(userInfo.getNickName());
            // 等级
            id_my_grade.setText("lv" + userInfo.getLevel());
            id_level_tv.setText("lv" + userInfo.getLevel() + "/" + "lv" + (userInfo.getLevel() + 1));
            // 称号
            String sharedPreferenceStringTitle = userInfo.getTitle();
            id_home_page_my_name.setText(sharedPreferenceStringTitle);
            // The title goes into both the own-profile and other-user labels; setHomeMyOrOther
            // decides which of them is visible.
            id_home_page_other_name.setText(sharedPreferenceStringTitle);
            // 威名值
            String renow = userInfo.getRenownCount() + "";
            id_prestige_other_value.setText(renow);
            id_prestige_value.setText(renow);
            // 我的简介
            String brief = userInfo.getBrief() + "";
            id_introduction_value.setText(brief);
            // 粉丝/关注
            id_vermicelli_value.setText(userInfo.getFansCount() + "/" + userInfo.getFriendsCount());
            // 喜欢/憎恶
            id_love_value.setText(userInfo.getSubArtistCount() + "/" + userInfo.getHideArtistCount());
            // 点赞lishou
            id_praise_value.setText(userInfo.getCommendCount() + "/" + userInfo.getFavoriteCount());

            // Type 1 hides the icon; any other type shows it.
            if (userInfo.getType() == 1) {
                id_home_page_guest_vip.setVisibility(GONE);
            } else {
                id_home_page_guest_vip.setVisibility(VISIBLE);
            }
            // Replaces the placeholder progress that showProgress set.
            if (mProgressBar != null) {
                mProgressBar.setProgress(userInfo.getPercentage());
            }
        } else {
            // 名字
            user_name.setText(LoginUtils.getInstance().getSharedPreferenceStringUser(LoginUtils.MSTARPICNICKNAME));
            // 等级
            id_my_grade.setText("lv" + LoginUtils.getInstance().getSharedPreferenceIntUser(LoginUtils.MSTARPICLEVEL));
            id_level_tv.setText("lv" + LoginUtils.getInstance().getSharedPreferenceIntUser(LoginUtils.MSTARPICLEVEL) + "/" + "lv" + (LoginUtils.getInstance().getSharedPreferenceIntUser(LoginUtils.MSTARPICLEVEL) + 1));
            // 称号
            String sharedPreferenceStringTitle = LoginUtils.getInstance().getSharedPreferenceStringUser(LoginUtils.MSTARPICTITLE);
            id_home_page_my_name.setText(sharedPreferenceStringTitle);
            id_home_page_other_name.setText(sharedPreferenceStringTitle);
            // 威名值
            String renow = LoginUtils.getInstance().getSharedPreferenceIntUser(LoginUtils.MSTARPICRENOWNCOUN) + "";
            id_prestige_other_value.setText(renow);
            id_prestige_value.setText(renow);
            // 我的简介
            String brief = LoginUtils.getInstance().getSharedPreferenceStringUser(LoginUtils.MSTARPICBRIEF) + "";
            id_introduction_value.setText(brief);
            // 粉丝/关注
            id_vermicelli_value.setText(LoginUtils.getInstance().getSharedPreferenceIntUser(LoginUtils.MSTARPICFANSCOUNT) + "/" + LoginUtils.getInstance().getSharedPreferenceIntUser(LoginUtils.MSTARPICFRIENDSCOUNT));
            // 喜欢/憎恶
            id_love_value.setText(LoginUtils.getInstance().getSharedPreferenceIntUser(LoginUtils.MSTARPICSUBARTISTCOUNT) + "/" + LoginUtils.getInstance().getSharedPreferenceIntUser(LoginUtils.MSTARPICHIDEARTISTCOUNT));
            // 点赞lishou
            id_praise_value.setText(LoginUtils.getInstance().getSharedPreferenceIntUser(LoginUtils.MSTARPICCOMMENDCOUNT) + "/" + LoginUtils.getInstance().getSharedPreferenceIntUser(LoginUtils.MSTARPICFAVORITECOUN));

            // Same type rule as the non-null branch, using the stored type.
            if (LoginUtils.getInstance().getSharedPreferenceIntUser(LoginUtils.MSTARPICTYPE) == 1) {
                id_home_page_guest_vip.setVisibility(GONE);
            } else {
                id_home_page_guest_vip.setVisibility(VISIBLE);
            }
            if (mProgressBar != null) {
                mProgressBar.setProgress(LoginUtils.getInstance().getSharedPreferenceIntUser(LoginUtils.MSTARPICPERCENTAGE));
            }
        }
    }

    /**
     * Refreshes only the three count rows; a null user leaves them unchanged.
     */
    public void setUserNumData(UserInfo userInfo) {
        if (userInfo != null) {
            // 粉丝/关注
            id_vermicelli_value.setText(userInfo.getFansCount() + "/" + userInfo.getFriendsCount());
            // 喜欢/憎恶
            id_love_value.setText(userInfo.getSubArtistCount() + "/" + userInfo.getHideArtistCount());
            // 点赞lishou
            id_praise_value.setText(userInfo.getCommendCount() + "/" + userInfo.getFavoriteCount());
        }

    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    /**
     * When Utils.getSingDate returns true for the last sign date, it shows the "_n" icons and
     * white text, the same look the sign-in success handler sets. Otherwise it shows the "_s"
     * icons and keeps the current text colour.
     */
    public void setHomeDetailSignData(MySignInfo mMySignInfo) {
        id_my_sign_tv.setText(mMySignInfo.getContinueDays());

        boolean date = Utils.getSingDate(mMySignInfo.getLastSignDate());
        if (date) {
            id_my_sign_left_image.setImageResource(R.drawable.my_sign_left_icon_n);
            id_my_sign_left_tv.setImageResource(R.drawable.my_sign_right_icon_n);
            ColorStateList csl = UIUtils.getResources().getColorStateList(R.color.ffffff);
            id_my_sign_tv.setTextColor(csl);
        } else {
            id_my_sign_left_image.setImageResource(R.drawable.my_sign_left_icon_s);
            id_my_sign_left_tv.setImageResource(R.drawable.my_sign_right_icon_s);
        }
    }

    /**
     * Builds a Fresco request whose postprocessor stores the decoded bitmap's size in drawableW
     * and drawableH, which getInitScane then uses. Passing the old controller lets Fresco reuse
     * the previous one when it sets the new controller.
     */
    public void setImage(String url) {
        request = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(url))
                .setPostprocessor(new BasePostprocessor() {
                    @Override
                    public CloseableReference<Bitmap> process(Bitmap sourceBitmap, PlatformBitmapFactory bitmapFactory) {
                        return super.process(sourceBitmap, bitmapFactory);
                    }

                    @Override
                    public void process(Bitmap destBitmap, Bitmap sourceBitmap) {
                        super.process(destBitmap, sourceBitmap);
                    }

                    // The only override that adds behaviour; the other two only call super.
                    @Override
                    public void process(Bitmap bitmap) {
                        super.process(bitmap);
                        drawableH = oldImageHeight = bitmap.getHeight();
                        drawableW = oldImageWidth = bitmap.getWidth();
                    }
                })
                .setProgressiveRenderingEnabled(true)
                .build();

        controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setAutoPlayAnimations(true)
                .setOldController(id_home_detaile_image.getController())
                .build();
        id_home_detaile_image.setController(controller);
    }

    /**
     * True shows the own-profile parts (sign-in area and title); false shows the other-user block
     * instead.
     */
    public void setHomeMyOrOther(boolean homeMyOrOtherFlag) {
        if (homeMyOrOtherFlag) {
            id_home_page_other_ll.setVisibility(GONE);
            id_home_page_register_ll.setVisibility(VISIBLE);
            id_home_page_my_name.setVisibility(VISIBLE);
        } else {
            id_home_page_other_ll.setVisibility(VISIBLE);
            id_home_page_register_ll.setVisibility(GONE);
            id_home_page_my_name.setVisibility(GONE);
        }
    }

    /**
     * Set it before setDetailData for it to take effect there.
     */
    public void setHomePageBgFlag(boolean homePageBgFlag) {
        this.homePageBgFlag = homePageBgFlag;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_home_detaile_image:
                if (onHomeClickListener != null) {
                    onHomeClickListener.onHomeClick();
                }
                break;
            case R.id.id_round_image:
                if (onHomeClickListener != null) {
                    onHomeClickListener.onHomeRoundImageClick();
                }
                break;
            case R.id.id_my_sign_right_tv:
            case R.id.id_my_sign_ll:
                getSignData();
                break;
            case R.id.fans_attation_layout:
                Intent intent2 = new Intent(mContext, LikeAndHateActivity.class);
                intent2.putExtra("come_flag", LikeAndHateActivity.FLAG_ATTATION);
                intent2.putExtra("star_id", uid);
                mContext.startActivity(intent2);
                break;
            case R.id.like_hate_layout:
                Intent intent = new Intent(mContext, LikeAndHateActivity.class);
                intent.putExtra("come_flag", LikeAndHateActivity.FLAG_LIKE_HEAT);
                intent.putExtra("star_id", uid);
                mContext.startActivity(intent);
                break;
            case R.id.zan_shou_layout:
                Intent intent1 = new Intent(mContext, FavoriteActivity.class);
                intent1.putExtra("star_id", uid);
                mContext.startActivity(intent1);
                break;
        }
    }

    /**
     * Without a usable network it only shows a toast. Otherwise it posts an empty parameter set;
     * the handler gets true for isShow and calls dismissDialog in finally in both callbacks.
     */
    private void getSignData() {
        if (!Utils.isNetValid(mContext)) {
            ToastUtils.showToast("网络未连接");
        } else {
            RequestParams params = new RequestParams();
            String url = "https://api.example/common/account/sign_in.json";
            HttpClients.post(mContext, url, params, new SignResponseHandler(true, mContext));
        }
    }

    /**
     * Makes the bar determinate at 10 until setDetailData sets the real percentage.
     */
    private void showProgress() {
        mProgressBar = (ProgressBar) mRootView.findViewById(R.id.progress_horizontal_color);
        mProgressBar.setProgress(10);
        mProgressBar.setIndeterminate(false);

    }


    // 签到请求回调
    class SignResponseHandler extends AbstractJsonResponseRequest {

        public SignResponseHandler(boolean isShow, Context context) {
            super(isShow, context);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            try {
                JSONObject response = new JSONObject(responseString);
                if (response != null) {
                    ToastUtils.showToast("签到成功");
                    id_my_sign_tv.setText(response.optString("continueDays"));
                    ColorStateList csl = UIUtils.getResources().getColorStateList(R.color.ffffff);
                    id_my_sign_tv.setTextColor(csl);
                    id_my_sign_left_image.setImageResource(R.drawable.my_sign_left_icon_n);
                    id_my_sign_left_tv.setImageResource(R.drawable.my_sign_right_icon_n);
                    EventBus.getDefault().post(new CommonEvents("RENOWNCOUNT_FLAG", "RENOWNCOUNT_FLAG"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                dismissDialog();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            super.onFailure(statusCode, headers, responseString, throwable);
            try {
                if (TextUtils.isEmpty(responseString)) {
                    responseString = "";
                }
                JSONObject response = new JSONObject(responseString);
                if (response != null) {
                    ToastUtils.showToast(response.optString("display_message"));
                }
                // 重新刷新主页签到状态
                EventBus.getDefault().post(new CommonEvents("RENOWNCOUNT_FLAG", "RENOWNCOUNT_FLAG"));

            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                dismissDialog();
            }
        }

    }

    /**
     * 背景图和头像点击监听回调
     */
    public interface OnHomeClickListener {
        /**
         * Fired when the background image is tapped.
         */
        public void onHomeClick();

        /**
         * Fired when the round avatar is tapped.
         */
        public void onHomeRoundImageClick();
    }

    public OnHomeClickListener getOnHomeClickListener() {
        return onHomeClickListener;
    }

    /**
     * Replaces any earlier listener; null stops the callbacks.
     */
    public void setOnHomeClickListener(
            OnHomeClickListener onHomeClickListener) {
        this.onHomeClickListener = onHomeClickListener;
    }

    /**
     * 自动缩放的任务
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

}
