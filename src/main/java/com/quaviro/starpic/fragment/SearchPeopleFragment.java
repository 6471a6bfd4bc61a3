/*
 * Hosts three people-search result pages (star, VIP, user) in a ViewPager driven by a tab
 * indicator. The keyword stored by setKeyword is copied into each child page when initView runs.
 * mFragemtList, the title arrays and the indicator all use the same positions 0 to 2. index
 * remembers the last selected page so a rebuilt view reopens it, and mCurrentFragment tracks the
 * page reported by scroll and selection callbacks.
 */
package com.quaviro.starpic.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaviro.starpic.R;
import com.quaviro.starpic.adapter.MyBasePagerAdapter;
import com.quaviro.starpic.utils.Loger;
import com.quaviro.starpic.view.dynamicviewpageritem.SearchViewPagerIndicator;

import java.util.ArrayList;

/**
 * 搜索人物fragment
 */

public class SearchPeopleFragment extends BaseFragment implements SearchViewPagerIndicator.IndicatorItemClickListener {
    // 当前的fragment
    public Fragment mCurrentFragment;
    // ViewPager item
    public SearchPeopleStarFragment mSearchPeopleStarFrag;
    public SearchPeopleUserFragment mSearchPeopleUserFrag;
    public SearchPeopleVipFragment mSearchPeopleVipFrag;
    // Fragment管理器
    private FragmentManager mFmg;
    // ViewPager 作为内容显示
    ViewPager mViewPager;
    // indicator 作为滑动图标
    SearchViewPagerIndicator mIndicator;
    // 保存Fragment
    ArrayList<Fragment> mFragemtList;
    // 名称列表
    String[] mTitleStrs;
    // 图像列表
    int[] mTitleImgs;
    // 搜索的关键字
    String keyword = "";

    /**
     * Last selected pager position, starting at 0 (the star page), and handed to the indicator
     * when the view is built.
     */
    int index = 0;

    /**
     * keyword is read only in initView, so a call made after the view exists reaches the child
     * pages only when the view is created again.
     */
    public void setKeyword(String mKey) {
        keyword = mKey;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View mRootView = View.inflate(getActivity(), R.layout.fragment_search_people, null);
        initView(mRootView);
        return mRootView;
    }

    /**
     * The child manager is fetched once and reused, so the pager's pages are nested under this
     * fragment.
     */
    private void initFragMgr() {
        if (mFmg == null) {
            mFmg = getChildFragmentManager();
        }
    }

    /**
     * The list, image and title arrays are built in the same star, VIP, user order, because an
     * indicator position and a list index refer to the same page.
     */
    public void initView(View mRootView) {

        initFragMgr();
        mIndicator = (SearchViewPagerIndicator) mRootView.findViewById(R.id.search_people_nav_top);
        mViewPager = (ViewPager) mRootView.findViewById(R.id.search_people_viewpager);
        mFragemtList = new ArrayList<Fragment>();
        mTitleImgs = new int[] { R.drawable.search_people_star_icon_selector,
                R.drawable.search_people_vip_icon_selector, R.drawable.search_people_user_icon_selector };
        mTitleStrs = new String[] { "明星", "大V", "用户" };
        // The star, VIP and user pages are created once and reused if they already exist.
        if (mSearchPeopleStarFrag == null) {
            mSearchPeopleStarFrag = new SearchPeopleStarFragment();
        }
        mSearchPeopleStarFrag.setKeyword(keyword);
        if (mSearchPeopleVipFrag == null) {
            mSearchPeopleVipFrag = new SearchPeopleVipFragment();
        }
        mSearchPeopleVipFrag.setKeyword(keyword);
        if (mSearchPeopleUserFrag == null) {
            mSearchPeopleUserFrag = new SearchPeopleUserFragment();
        }
        mSearchPeopleUserFrag.setKeyword(keyword);
        // Insertion order fixes the pager positions: star 0, VIP 1, user 2.
        mFragemtList.add(mSearchPeopleStarFrag);
        mFragemtList.add(mSearchPeopleVipFrag);
        mFragemtList.add(mSearchPeopleUserFrag);

        // Uses the manager cached in mFmg, which is this fragment's child manager from
        // getChildFragmentManager().
        mViewPager.setAdapter(new MyBasePagerAdapter(mFmg, mFragemtList));
        // With three pages and a limit of 1, the middle page keeps both neighbours alive, while
        // from an end page the far page may be torn down.
        mViewPager.setOffscreenPageLimit(1);
        mIndicator.setIndicatorItemClickListener(this);
        mIndicator.setViewPageTitles(mTitleImgs, mTitleStrs);
        mIndicator.setHideLine(true);

        // Restores the remembered page, so a rebuilt view opens where the user left off.
        mIndicator.setmViewpager(mViewPager, index);
        mIndicator.setOnPageChangeListener(new SearchViewPagerIndicator.PageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int scrollIndex, float positionOffset, int positionOffsetPixels) {
                // The selector and current page follow every scroll report, not only the final
                // settled one.
                mIndicator.setTitleSelector(scrollIndex);
                mCurrentFragment = mFragemtList.get(scrollIndex);
            }

            @Override
            public void onPageSelected(int position) {
                mCurrentFragment = mFragemtList.get(position);
                // Saving the position here is what lets the next initView reopen this page.
                index = position;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // mCurrentFragment stays null until the first scroll or selection callback, so before that
        // this logs the "other" branch.
        if (mCurrentFragment instanceof SearchPeopleStarFragment) {
            Loger.d("search-people", "SearchPeopleStarFragment");
        } else {
            Loger.d("search-people", "other");
        }
    }

    @Override
    public void onIndicatorItemClick(int i) {
        // A tap on an indicator item switches the pager to the page at the same position.
        mViewPager.setCurrentItem(i);
    }

}
