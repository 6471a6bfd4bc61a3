/*
 * Shows two LikeHateFragment pages in a pager, the first built with true and the second with
 * false. The tab labels come from the titles row picked by the come_flag extra. onCreate reads
 * come_flag, star_id and page_count before initView wires the indicator and back button; only
 * FLAG_LIKE_HEAT_SQUARE also gets an edit toggle and an add-star button. The add-star screen is
 * started for result with request code 1000, and a RESULT_OK reply refreshes the current page.
 * Leaving in FLAG_LIKE_HEAT or FLAG_ATTATION mode posts a change_num event over EventBus.
 */
package com.quaviro.starpic.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.quaviro.starpic.R;
import com.quaviro.starpic.adapter.MyBasePagerAdapter;
import com.quaviro.starpic.event.CommonEvents;
import de.greenrobot.event.EventBus;
import com.quaviro.starpic.fragment.LikeHateFragment;
import com.quaviro.starpic.view.YytSquareFragmentTitle;
import com.quaviro.starpic.view.stickyview.SimpleViewPagerIndicator;

import java.util.ArrayList;

public class LikeAndHateActivity extends BaseActivity {

    /**
     * Values of the come_flag extra; each one is also the row index into titles, so the four
     * constants map to the four rows in order.
     */
    public static final int FLAG_LIKE_HEAT_SQUARE = 0;
    public static final int FLAG_LIKE_HEAT = 1;
    public static final int FLAG_ATTATION = 2;
    public static final int FLAG_FIRST_GOT_FANS = 3;
    /**
     * One edit flag shared by both pages: the right button toggles it and starting a drag turns it
     * off, and each change is pushed to the page getCurrentItem returns at that moment.
     */
    boolean isEdit;
    YytSquareFragmentTitle squareFragmentTitle;
    int nowFlag,page_count;
    ViewPager mViewPager;
    ArrayList<Fragment> mFragemtList = new ArrayList<Fragment>();
    int star_id;
    String[][] titles = {{"喜欢", "嫌弃"}, {"喜欢", "嫌弃"}, {"粉丝", "关注"},{"舔神","粉丝"}};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_like_and_hate);
        nowFlag = getIntent().getIntExtra("come_flag", 0);
        star_id = getIntent().getIntExtra("star_id", 0);
        // A page_count of 1 opens the activity on the second page through the delayed post at the
        // end of initView.
        page_count = getIntent().getIntExtra("page_count", 0);
        initView();
    }

    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.like_hate_pager);
        mFragemtList.add(LikeHateFragment.getInstance(true, nowFlag, star_id));
        mFragemtList.add(LikeHateFragment.getInstance(false, nowFlag, star_id));
        mViewPager.setAdapter(new MyBasePagerAdapter(getSupportFragmentManager(), mFragemtList));
        squareFragmentTitle = (YytSquareFragmentTitle) findViewById(R.id.title_layout);
        squareFragmentTitle.setIndicatorViewPagerAndListener(titles[nowFlag], R.color.c4f242b, mViewPager, false,
                new SimpleViewPagerIndicator.IndicatorItemClickListener() {
                    @Override
                    public void onIndicatorItemClick(int position) {
                        mViewPager.setCurrentItem(position);
                    }
                }, new SimpleViewPagerIndicator.PageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // Acts only in square mode, only when a drag begins, and only if editing is on:
                // the icon reverts to the edit icon and editing is switched off for the current
                // page.
                if(nowFlag == FLAG_LIKE_HEAT_SQUARE&&i == ViewPager.SCROLL_STATE_DRAGGING)
                    if(isEdit){
                        squareFragmentTitle.setRightSrc(R.drawable.edit_icon);
                        isEdit=!isEdit;
                        ((LikeHateFragment) mFragemtList.get(mViewPager.getCurrentItem())).setShowEdit(
                                isEdit);
                    }
            }
        });
        squareFragmentTitle.setLeftClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through onBackPressed rather than finish, so the change_num event is also
                // posted when the title button is used.
                onBackPressed();
            }
        }, R.drawable.title_back_red_selector);
        if(nowFlag == FLAG_LIKE_HEAT_SQUARE) {
            squareFragmentTitle.setRightClick(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles edit mode, sets the icon to match the new state, and passes that
                    // state to the page currently shown.
                    isEdit=!isEdit;
                    if(isEdit) {
                        ((ImageView)view).setImageResource(R.drawable.red_right_selecter);
                    } else {
                        ((ImageView)view).setImageResource(R.drawable.edit_icon);
                    }
                    ((LikeHateFragment) mFragemtList.get(mViewPager.getCurrentItem())).setShowEdit(
                            isEdit);
                }
            }, R.drawable.edit_icon);
            findViewById(R.id.add_star).setVisibility(View.VISIBLE);
            findViewById(R.id.add_star).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(LikeAndHateActivity.this, AddStarActivity.class);
                    // choose_like is true when the first page is showing and false for the second.
                    intent.putExtra("choose_like",mViewPager.getCurrentItem()==0);
                    startActivityForResult(intent, 1000);
                }
            });
        }

        // The switch to page 1 is posted 200 ms later instead of being done at once; any other
        // page_count leaves the pager on page 0.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (page_count==1){
                    mViewPager.setCurrentItem(1);
                }
            }
        },200);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1000 with RESULT_OK reloads, and only the page that is current when
        // the result arrives.
        if(resultCode == Activity.RESULT_OK) {
            switch(requestCode) {
                case 1000:
                    ((LikeHateFragment) mFragemtList.get(mViewPager.getCurrentItem())).refreshData();
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Posts change_num as both constructor arguments before the normal back handling; square
        // mode and FLAG_FIRST_GOT_FANS post nothing.
        if (nowFlag==FLAG_ATTATION||nowFlag==FLAG_LIKE_HEAT){
            EventBus.getDefault().post(
                    new CommonEvents<String>("change_num", "change_num"));
        }
        super.onBackPressed();
    }
}
