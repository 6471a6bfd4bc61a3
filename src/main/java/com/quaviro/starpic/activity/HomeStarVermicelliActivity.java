/*
 * Hosts two swipeable pages under a title bar whose tab indicator takes its labels from the single
 * row of titles. initView gives both fragments to MyBasePagerAdapter, then links the indicator so
 * that tapping a tab selects the matching page. The page-change callbacks are empty, and the left
 * title button closes the activity.
 */
package com.quaviro.starpic.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.quaviro.starpic.R;
import com.quaviro.starpic.adapter.MyBasePagerAdapter;
import com.quaviro.starpic.fragment.HomeStarVermicelliFragment;
import com.quaviro.starpic.view.YytSquareFragmentTitle;
import com.quaviro.starpic.view.stickyview.SimpleViewPagerIndicator;

import java.util.ArrayList;

public class HomeStarVermicelliActivity extends BaseActivity {
    YytSquareFragmentTitle squareFragmentTitle;
    ViewPager mViewPager;
    ArrayList<Fragment> mFragemtList = new ArrayList<Fragment>();
    /**
     * Only row 0 is used, and its two labels pair by order with the two fragments added to the
     * pager.
     */
    String[][] titles = {{"舔神", "粉丝"}};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_star_vermicelli);
        initView();
    }

    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.star_vermicelli_pager);
        // Both pages come from the same factory call with no arguments; their order in the list
        // sets their tab positions.
        mFragemtList.add(HomeStarVermicelliFragment.getInstance());
        mFragemtList.add(HomeStarVermicelliFragment.getInstance());
        mViewPager.setAdapter(new MyBasePagerAdapter(getSupportFragmentManager(), mFragemtList));
        squareFragmentTitle = (YytSquareFragmentTitle) findViewById(R.id.title_layout);
        // The indicator is tied to mViewPager here, so the pager must already have its adapter;
        // that is why setAdapter runs first.
        squareFragmentTitle.setIndicatorViewPagerAndListener(titles[0], R.color.c4f242b, mViewPager, false,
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
            }
        });
        squareFragmentTitle.setLeftClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        }, R.drawable.title_back_red_selector);
    }
}
