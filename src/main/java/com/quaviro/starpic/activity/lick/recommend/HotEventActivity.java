/*
 * Shows one hot event page. The event id comes from the launching intent and is sent as the "id"
 * request parameter. The response is parsed into an ExclusiveArtistInfo kept in mHeadInfo, which
 * drives a cover image, a description and two tabbed fragments inside a StickyNavLayout.
 * createSuccessView reads mHeadInfo.basic directly, so it depends on onLoad having stored a parsed
 * result first. The sticky top height is set twice: once after the first layout pass, and again
 * when the cover image's real size is known. The comment input bar at the bottom shows only on the
 * second tab, and the share button builds its text from the same mHeadInfo.
 */
package com.quaviro.starpic.activity.lick.recommend;

import android.graphics.drawable.Animatable;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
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
import com.quaviro.starpic.fragment.HotEventBriefIntroductionFragment;
import com.quaviro.starpic.fragment.HotEventCommontFragment;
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
 * 页面名称: 热点事件
 */
public class HotEventActivity extends MyBaseActivity {
    private static final String TAG = HotEventActivity.class.getSimpleName();

    private YytStarpicTitle mTitleBar;
    
    private TextView mPageDesc;
    private MySimpleDraweeView mPageLogo;
    private View mRlBottom;
    private EditText mEtComment;
    private Button mTvSend;
    private StickyNavLayout mstickyNavLayoutview;
    private View mIdStickynavlayoutTopview;
    private SimpleViewPagerIndicator mIndicator;
    private ViewPager mViewPager;
    /**
     * Event id parsed from the intent extra; it is sent with the request and handed to both
     * fragments.
     */
    private long id;
    
    /**
     * Last successfully parsed response; onLoad never replaces a non-null value here with null.
     */
    private ExclusiveArtistInfo mHeadInfo;

    /**
     * Drawable selectors for the two indicator tabs, in pager order: index 0 is the introduction
     * page, index 1 the comment page.
     */
    private int[] mHomeTitles = new int[]{R.drawable.hotevent_content_selector,
            R.drawable.hotevent_tounge_selector};
    @Override
    public void receiveExtraData() {
        super.receiveExtraData();
        // The extra is read as a String; Long.parseLong throws NumberFormatException if it is
        // missing or not numeric, so callers must pass the id as text.
        id = Long.parseLong(getIntent().getStringExtra("id"));
    }

    @Override
    public RequestParams getRequestParams() {
        RequestParams params = new RequestParams();
        params.put("id", id);
        return params;
    }

    @Override
    public String getUrl() {
        return "http://papi.videoportal.example/operate/show/hotevent.json";
    }

    @Override
    public LoadingPage.LoadResult onLoad(String result) {
        ExclusiveArtistInfo headInfo = Utils.parserData(result, ExclusiveArtistInfo.class, null);
        // Assigns when parsing succeeded or when nothing is cached yet, so a failed parse on a
        // later load keeps the earlier data and check sees that instead of null.
        if (headInfo!=null||mHeadInfo==null){
            mHeadInfo = headInfo;
        }
        return check(mHeadInfo);
    }

    @Override
    public void setTitleBar() {
        mTitleBar = getTitleBar();
        mTitleBar.setLeftImageAndClick(R.drawable.title_back_red_selector, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleBar.setRightImageAndClick(R.drawable.share_pic_selector, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtils.hideSoftKe(HotEventActivity.this);
                // The share menu is offered only once the basic block is present; otherwise the
                // tap just hides the keyboard.
                if (mHeadInfo != null&&mHeadInfo.basic!=null) {
                    String point = "";
                    // An empty content gives no prefix; otherwise the content plus a full-width
                    // comma is put in front of the fixed sentence.
                    if(TextUtils.isEmpty(mHeadInfo.basic.content)){
                        point = "";
                    }else{
                        point = mHeadInfo.basic.content+"，";
                    }
                    String bodyText = point+ "食色性也，千万不要跟自己的人性做斗争，来这里舔一舔吧！";
                    MenuUtils menuUtils = MenuUtils.getinstenes();
                    // Shares the event title, the built text, a page link made from the event id
                    // and the big cover, anchored on a view from the layout with a Handler on the
                    // main looper.
                    menuUtils.initPopuWindows(HotEventActivity.this, mHeadInfo.basic.title, bodyText, "http://m.videoportal.example/tian/hotEventPagePC?id=" + mHeadInfo.basic.id, mHeadInfo.basic.bigCover, findViewById(R.id.new_content_hot_event), new Handler(getMainLooper()), mHeadInfo.basic.id + "", "tian-event");
                }
            }
        });
    }

    @Override
    public boolean checkInnerInfo() {
        return mHeadInfo.basic == null;
    }

    @Override
    public View createSuccessView() {
        View view = UIUtils.inflate(R.layout.activity_hotevent);

        // Order matters: initConfig and setListener use views assigned by findViews, and fillData
        // reads mHeadInfo.basic, which must be non-null here.
        findViews(view);

        initConfig();

        setListener();

        fillData(view);


        return view;
    }

    private void fillData(final View view){
        mTitleBar.setTitleText(mHeadInfo.basic.title);
        mPageDesc.setText(mHeadInfo.basic.content);
        mPageLogo.setControllerListener(new BaseControllerListener<ImageInfo>(){
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                super.onFinalImageSet(id, imageInfo, animatable);
                float picWidth = (float)imageInfo.getWidth();
                // Scales the image to screen width, e.g. a 1080x540 image on a 720px-wide screen
                // gives ratio 1.5 and a height of 360.
                float sacleRatio = picWidth/ Utils.getScreenWidth();//缩放的比例
                float height = imageInfo.getHeight()/sacleRatio;//缩放后的高度
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mPageLogo.getLayoutParams();
                layoutParams.height = (int)height;
                layoutParams.width = Utils.getScreenWidth();
                mPageLogo.setLayoutParams(layoutParams);

                // New sticky top height is the top view's current height plus the scaled cover
                // height, minus the placeholder's measured height.
                mstickyNavLayoutview.setmTopViewHeight((int)((mIdStickynavlayoutTopview.getHeight() + height - mstickyNavLayoutview.getmTopTop().getMeasuredHeight())));

                // Forces a new layout pass so the resized cover and the new top height take
                // effect.
                view.requestLayout();

            }
        });
        mPageLogo.setProgressBar(null);
        mPageLogo.setDraweeViewUrl(mHeadInfo.basic.bigCover);

        ViewTreeObserver vto = mIdStickynavlayoutTopview.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // Removed on the first call so the height is set once after the first layout; left
                // in place, every later layout would reset it.
                mIdStickynavlayoutTopview.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Subtracts the placeholder registered through setmTopTop in findViews, so only
                // the part above it counts as the top height.
                mstickyNavLayoutview.setmTopViewHeight((int) (mIdStickynavlayoutTopview.getHeight() - mstickyNavLayoutview.getmTopTop().getMeasuredHeight()));
            }
        });

        mstickyNavLayoutview.setVisibility(View.VISIBLE);
    }

    private void setListener() {
        mstickyNavLayoutview.setStickyNavLayoutListener(new StickyNavLayout.onStickyNavLayoutListener() {
            @Override
            public void onStickyNavHead(boolean isTopShow, int mChildHiddenHeight) {
            }
        });

        //Tab的点击事件
        mIndicator.setIndicatorItemClickListener(new SimpleViewPagerIndicator.IndicatorItemClickListener() {
            @Override
            public void onIndicatorItemClick(int postion) {
                // A tab tap switches the pager to the same index.
                mViewPager.setCurrentItem(postion);
            }
        });

        mIndicator.setOnPageChangeListener(new SimpleViewPagerIndicator.PageChangeListener() {
            @Override
            public void onPageScrolled(int position, float v, int i1) {
                //监听tab的变化
                mIndicator.setTitleSelector(position);

                // Index 1 is the comment fragment, so the input bar is visible only there; this
                // runs on every scroll callback, not just on selection.
                if(position==1){
                    mRlBottom.setVisibility(View.VISIBLE);
                }else {
                    mRlBottom.setVisibility(View.GONE);
                }

            }

            @Override
            public void onPageSelected(int i) {
            }
            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    private void initConfig() {
        mIndicator.setHomeTitles(mHomeTitles);
        mIndicator.setmViewpager(mViewPager, 0);
        mIndicator.setHideLine(true);

        ArrayList<Fragment> mFragemtList = new ArrayList<Fragment>();

        HotEventBriefIntroductionFragment hotEventBriefIntroductionFragment = new HotEventBriefIntroductionFragment();
        hotEventBriefIntroductionFragment.setId(id);
        // The introduction fragment receives the already parsed info along with the id.
        hotEventBriefIntroductionFragment.setHotEventInfo(mHeadInfo);
        mFragemtList.add(hotEventBriefIntroductionFragment);

        HotEventCommontFragment hotEventCommontFragment = new HotEventCommontFragment();
        hotEventCommontFragment.setId(id);
        // The comment fragment is handed the activity's input field and send button, which live in
        // the bottom bar outside the pager.
        hotEventCommontFragment.setEtComment(mEtComment);
        hotEventCommontFragment.setTvSend(mTvSend);
        mFragemtList.add(hotEventCommontFragment);

        mViewPager.setAdapter(new MyBasePagerAdapter(getSupportFragmentManager(), mFragemtList));
        mViewPager.setCurrentItem(0);
        // With only two pages and a limit of 1, both fragments stay alive when switching tabs.
        mViewPager.setOffscreenPageLimit(1);
    }

    private void findViews(View view) {
        mPageLogo = (MySimpleDraweeView) view.findViewById(R.id.page_logo);
        mPageDesc = (TextView) view.findViewById(R.id.desc_tv);

        View mPlaceHolderView = view.findViewById(R.id.placeholder);

        mIdStickynavlayoutTopview = view.findViewById(R.id.id_stickynavlayout_topview);
        mstickyNavLayoutview = (StickyNavLayout) view.findViewById(R.id.stickyNavLayoutview);
        // Registers the placeholder whose measured height is subtracted whenever the top height is
        // set.
        mstickyNavLayoutview.setmTopTop(mPlaceHolderView);

        mRlBottom = view.findViewById(R.id.comment_option_layout);
        mTvSend = (Button) view.findViewById(R.id.send_comment_btn);
        mEtComment = (EditText) view.findViewById(R.id.id_input_tucao);

        mIndicator = (SimpleViewPagerIndicator) view.findViewById(R.id.id_stickynavlayout_indicator);
        mViewPager = (ViewPager) view.findViewById(R.id.id_stickynavlayout_viewpager);
    }

    /**
     * Clears the comment box; does nothing if called before findViews has assigned it.
     */
    public void setInputEmpty(){
        if(mEtComment!=null){
            mEtComment.setText("");
        }
    }
}
