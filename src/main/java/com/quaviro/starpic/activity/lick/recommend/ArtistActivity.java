/*
 * Shows an artist's detail page: a header with cover image and description, then a sticky tab
 * strip over a two-page pager holding an introduction fragment and a comment fragment. The parent
 * drives loading: receiveExtraData reads the id, getUrl and getRequestParams describe the request,
 * onLoad parses the response into mHeadInfo, and createSuccessView builds the page from it. The
 * sticky header height is computed twice, once when the top view is first laid out and again when
 * the cover image arrives and is rescaled. The comment input bar at the bottom is shown only while
 * the pager reports page 1.
 */
package com.quaviro.starpic.activity.lick.recommend;

import android.graphics.drawable.Animatable;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.loopj.android.http.RequestParams;
import com.quaviro.starpic.R;
import com.quaviro.starpic.activity.lick.MyBaseActivity;
import com.quaviro.starpic.adapter.MyBasePagerAdapter;
import com.quaviro.starpic.entity.lick.ExclusiveArtistInfo;
import com.quaviro.starpic.fragment.lick.ArtistBriefIntroductionFragment;
import com.quaviro.starpic.fragment.lick.ArtistCommentFragment;
import com.quaviro.starpic.openshare.MenuUtils;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.utils.Utils;
import com.quaviro.starpic.view.LoadingPage;
import com.quaviro.starpic.view.MySimpleDraweeView;
import com.quaviro.starpic.view.YytStarpicTitle;
import com.quaviro.starpic.view.stickyview.SimpleViewPagerIndicator;
import com.quaviro.starpic.view.stickyview.StickyNavLayout;

import java.util.ArrayList;

/**
 * 艺术家详情页面
 */
public class ArtistActivity extends MyBaseActivity {

    private SimpleViewPagerIndicator mIndicator;
    private ViewPager mViewPager;
    /**
     * Parsed from the intent in receiveExtraData, so that must run before getRequestParams or
     * initConfig read it.
     */
    private long id;
    /**
     * Tab images in page order: index 0 for the introduction page, index 1 for the comment page.
     */
    private int[] mHomeTitles = {R.drawable.brief_introduction_selector, R.drawable.comment_selector};
    /**
     * Keeps the last successful parse, so a later failed reload can fall back to it.
     */
    private ExclusiveArtistInfo     mHeadInfo;
    private YytStarpicTitle         mTitleBar;
    private StickyNavLayout         mStickyNavLayoutView;
    private TextView                mDescTv;
    private MySimpleDraweeView      mPageLogo;
    private EditText                mEtComment;
    private TextView                mTvSend;
    private RelativeLayout          mIdStickynavlayoutTopview;
    /**
     * Bottom bar holding mEtComment and mTvSend; shown only on the comment page.
     */
    private RelativeLayout mRlBottom;

    /**
     * Long.parseLong throws if the "id" extra is not a decimal number.
     */
    @Override
    public void receiveExtraData() {
        super.receiveExtraData();
        //取出id
        id = Long.parseLong(getIntent().getStringExtra("id"));
    }

    @Override
    public LoadingPage.LoadResult onLoad(String responseStr) {
        ExclusiveArtistInfo newInfo = Utils.parserData(responseStr, ExclusiveArtistInfo.class, null);
        // A failed parse (null) replaces mHeadInfo only when there is no earlier data, so the
        // first load can still report failure while reloads keep the old content.
        if (newInfo == null && mHeadInfo != null) {
            //更新数据失败即断网或请求的数据为空了但不是第一次 没有必要再去更新UI只需要显示原来的原
        } else {
            mHeadInfo = newInfo;
        }
        return check(mHeadInfo);
    }

    @Override
    public boolean checkInnerInfo() {
        // Only basic is required here, because fillData and setShare read mHeadInfo.basic fields.
        return mHeadInfo.basic == null;
    }

    /**
     * findViews must run first because initConfig, setListener and fillData all use the fields it
     * assigns.
     */
    @Override
    public View createSuccessView() {
        View view = UIUtils.inflate(R.layout.activity_artist);
        findViews(view);
        initConfig();
        setListener();
        fillData(view);
        return view;
    }

    private void initConfig() {
        //只能在viewpager创建之后设置
        mIndicator.setHomeTitles(mHomeTitles);
        // Binds the indicator to the pager with page 0 selected at the start.
        mIndicator.setmViewpager(mViewPager, 0);
        mIndicator.setHideLine(true);

        // Page order must match mHomeTitles: introduction at index 0, comments at index 1.
        ArrayList<Fragment> mFragmentList = new ArrayList<>();
        ArtistBriefIntroductionFragment artistBriefIntroductionFragment = new ArtistBriefIntroductionFragment();
        artistBriefIntroductionFragment.setId(id);
        // The introduction fragment receives the already loaded header info, so no second request
        // is needed for it.
        artistBriefIntroductionFragment.setExclusiveArtistInfo(mHeadInfo);
        mFragmentList.add(artistBriefIntroductionFragment);

        ArtistCommentFragment artistCommentFragment = new ArtistCommentFragment();
        artistCommentFragment.setId(id);
        // The comment fragment receives the activity's bottom input and send views, since they sit
        // outside the pager.
        artistCommentFragment.setEtComment(mEtComment);
        artistCommentFragment.setTvSend(mTvSend);
        mFragmentList.add(artistCommentFragment);

        // With only two pages, an offscreen limit of 1 means neither page is destroyed while
        // switching between them.
        mViewPager.setAdapter(new MyBasePagerAdapter(getSupportFragmentManager(), mFragmentList));
        mViewPager.setCurrentItem(0);
        //首次加载两个页面
        mViewPager.setOffscreenPageLimit(1);

    }

    private void fillData(View view) {
        // mTitleBar comes from setTitleBar, which must have run before this.
        mTitleBar.setTitleText(mHeadInfo.basic.title);
        setHeadImage(view);

        setDescAndMeasureHeadHeight();
        // The sticky layout is made visible only after its title, image and description are
        // filled.
        mStickyNavLayoutView.setVisibility(View.VISIBLE);
    }

    /**
     * The top view's height is known only after layout, so it is read in a global layout callback
     * rather than right away.
     */
    private void setDescAndMeasureHeadHeight() {
        mDescTv.setText(mHeadInfo.basic.content);
        ViewTreeObserver vto = mIdStickynavlayoutTopview.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout()
            {
                // Removing the listener first makes the height calculation run once, not on every
                // later layout pass.
                mIdStickynavlayoutTopview.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Sticky scroll height is the top view minus the placeholder; for example a 600 px
                // top view with a 120 px placeholder gives 480.
                mStickyNavLayoutView.setmTopViewHeight(mIdStickynavlayoutTopview.getHeight()
                                - mStickyNavLayoutView.getmTopTop().getMeasuredHeight());
            }
        });
    }

    private void setHeadImage(final View view){
        mPageLogo.setControllerListener(new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                super.onFinalImageSet(id, imageInfo, anim);
                // Scales the image to full screen width; for example a 1080x720 image on a 720 px
                // wide screen gives k = 1.5 and a new height of 480.
                float k = (float) imageInfo.getWidth() / Utils.getScreenWidth();
                float newHeight = imageInfo.getHeight() / k;
                RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams) mPageLogo.getLayoutParams());
                layoutParams.height = (int) newHeight;
                layoutParams.width = Utils.getScreenWidth();
                mPageLogo.setLayoutParams(layoutParams);
                // Recomputes the sticky height with the new image height added, overriding the
                // value set in setDescAndMeasureHeadHeight.
                mStickyNavLayoutView.setmTopViewHeight((int) (mIdStickynavlayoutTopview.getHeight() +
                                newHeight - mStickyNavLayoutView.getmTopTop().getMeasuredHeight()));
                //按新的图片高度重新布局
                view.requestLayout();
            }
        });
        // Clears the drawee's progress bar before the cover URL is set.
        mPageLogo.setProgressBar(null);
        mPageLogo.setDraweeViewUrl(mHeadInfo.basic.bigCover);
    }

    private void setListener() {
        // The sticky layout callback is registered but does nothing.
        mStickyNavLayoutView.setStickyNavLayoutListener(new StickyNavLayout.onStickyNavLayoutListener() {

            @Override
            public void onStickyNavHead(boolean isTopHidden, int scrollY) {
            }
        });
        mIndicator.setIndicatorItemClickListener(new SimpleViewPagerIndicator.IndicatorItemClickListener() {
            @Override
            public void onIndicatorItemClick(int position) {
                mViewPager.setCurrentItem(position);
            }
        });
        // Tab selection and the bottom bar follow the scroll callback rather than onPageSelected,
        // which is empty.
        mIndicator.setOnPageChangeListener(new SimpleViewPagerIndicator.PageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mIndicator.setTitleSelector(position);
                // Position 1 is the comment fragment, so the comment bar appears only there.
                if (position == 1) {
                    mRlBottom.setVisibility(View.VISIBLE);
                } else {
                    mRlBottom.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void findViews(View view) {
        mPageLogo = (MySimpleDraweeView) view.findViewById(R.id.page_logo);
        mDescTv = (TextView) view.findViewById(R.id.desc_tv);
        View placeHolderView = view.findViewById(R.id.placeholder);
        mIdStickynavlayoutTopview = (RelativeLayout) view.findViewById(R.id.id_stickynavlayout_topview);
        mStickyNavLayoutView = (StickyNavLayout) view.findViewById(R.id.stickyNavLayoutview);
        // The placeholder view becomes the sticky layout's top reference, whose measured height is
        // subtracted in both height calculations.
        mStickyNavLayoutView.setmTopTop(placeHolderView);
        mRlBottom = (RelativeLayout) view.findViewById(R.id.rl_bottom);
        mTvSend = (TextView) view.findViewById(R.id.tv_send);
        mEtComment = (EditText) view.findViewById(R.id.et_comment);
        mViewPager = (ViewPager) view.findViewById(R.id.id_stickynavlayout_viewpager);
        mIndicator = (SimpleViewPagerIndicator) view.findViewById(R.id.id_stickynavlayout_indicator);
    }

    @Override
    public RequestParams getRequestParams() {
        RequestParams params = new RequestParams();
        params.put("id", id);
        return params;
    }

    @Override
    public String getUrl() {
        return "http://papi.vendor.example/operate/show/artist.json";
    }

    /**
     * The title starts empty and fillData sets it after data loads.
     */
    @Override
    public void setTitleBar() {
        mTitleBar = getTitleBar();
        mTitleBar.setTitleText("");
        mTitleBar.setLeftImageAndClick(R.drawable.login_back_icon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArtistActivity.this.finish();
            }
        });
        mTitleBar.setRightImageAndClick(R.drawable.share_pic_selector, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard, which the comment EditText may have opened, before the share
                // popup appears.
                UIUtils.hideSoftKe(ArtistActivity.this);
                setShare();
            }
        });
    }

    private void setShare() {
        // Sharing does nothing until header data with a basic section has loaded.
        if (mHeadInfo != null && mHeadInfo.basic != null) {
            String content;
            // Adds a full-width comma only when there is a description, so an empty one doesn't
            // leave a stray separator before the fixed text.
            if (TextUtils.isEmpty(mHeadInfo.basic.content)) {
                content = "";
            } else {
                content = mHeadInfo.basic.content + "，";
            }
            MenuUtils menuUtils = MenuUtils.getinstenes();
            // The popup is anchored to the new_content_artist view and gets a main-looper Handler,
            // the artist id as a string and the "tian-artist" tag.
            menuUtils.initPopuWindows(this, mHeadInfo.basic.title,
                    content + "食色性也，千万不要跟自己的人性做斗争，来这里舔一舔吧！",
                    "http://m.vendor.example/tian/starPagePC?id=" + mHeadInfo.basic.id,
                    mHeadInfo.basic.bigCover,
                    findViewById(R.id.new_content_artist), new Handler(getMainLooper()), mHeadInfo.basic.id + "", "tian-artist");
        }
    }
}
