/*
 * Hosts two search tabs, single pictures and albums, in a ViewPager driven by an icon-and-title
 * indicator. The child fragments are created once and kept in fields, so they survive a rebuilt
 * view, and both get the current keyword each time the view is built. Tapping an indicator item
 * moves the pager. Pager scrolling updates the indicator's selection and mCurrentFragment.
 */
package com.quaviro.starpic.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaviro.starpic.R;
import com.quaviro.starpic.adapter.MyBasePagerAdapter;
import com.quaviro.starpic.view.dynamicviewpageritem.SearchViewPagerIndicator;

import java.util.ArrayList;

/**
 * 搜索图片
 */
public class SearchPhotoFragment extends BaseFragment implements SearchViewPagerIndicator.IndicatorItemClickListener {
    String keyword = "";
    /**
     * Set only from the pager's scroll callback, so it stays null until the pager first scrolls.
     */
    public Fragment mCurrentFragment;
    private Context mContext;
    private View mRootView;
    SearchViewPagerIndicator mIndicator;
    ViewPager mViewPager;
    ArrayList<Fragment> mFragemtList;
    private FragmentManager mFmg;
    public SearchPhotoAlbumFragment mSearchAlbumFrag;
    public SearchPhotoSinglePicFragment mSearchSinglePicFrag;
    int[] mTitleImgs;
    String[] mTitleStrs;

    public void setKeyword(String mKey) {
        this.keyword = mKey;
    }

    public void initData() {
    }

    public void initView(View mRootView) {
        // The manager is taken from getChildFragmentManager once and then reused; the pager adapter is
        // built with it.
        initFragMgr();
        mIndicator = (SearchViewPagerIndicator) mRootView.findViewById(R.id.search_photo_nav_top);
        // The icon and title arrays are indexed the same way as mFragemtList: 0 is pictures and 1
        // is albums.
        mTitleImgs = new int[]{R.drawable.search_photo_icon_selector, R.drawable.search_album_icon_selector};
        mTitleStrs = new String[]{"图片", "图册"};
        mViewPager = (ViewPager) mRootView.findViewById(R.id.search_photo_viewpager);
        mFragemtList = new ArrayList<Fragment>();
        // Existing child fragments are reused, but the keyword is pushed to them again on every
        // view build.
        if (mSearchSinglePicFrag == null)
            mSearchSinglePicFrag = new SearchPhotoSinglePicFragment();
        mSearchSinglePicFrag.setKeyword(keyword);
        if (mSearchAlbumFrag == null)
            mSearchAlbumFrag = new SearchPhotoAlbumFragment();
        mSearchAlbumFrag.setKeyword(keyword);
        mFragemtList.add(mSearchSinglePicFrag);
        mFragemtList.add(mSearchAlbumFrag);
        mViewPager.setAdapter(new MyBasePagerAdapter(mFmg, mFragemtList));
        // With two pages, a limit of 1 keeps the hidden page alive, so its list and paging state
        // are kept while the user switches tabs.
        mViewPager.setOffscreenPageLimit(1);

        mIndicator.setIndicatorItemClickListener(this);
        mIndicator.setViewPageTitles(mTitleImgs, mTitleStrs);
        mIndicator.setHideLine(true);
        // The pager starts on page 0, the pictures tab.
        mIndicator.setmViewpager(mViewPager, 0);
        mIndicator.setOnPageChangeListener(new SearchViewPagerIndicator.PageChangeListener() {
            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                mIndicator.setTitleSelector(position);
                // The position indexes mFragemtList directly, so its order must match the titles.
                mCurrentFragment = mFragemtList.get(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRootView = View.inflate(getActivity(), R.layout.fragment_search_photo, null);
        initView(mRootView);
        initData();
        return mRootView;
    }

    private void initFragMgr() {
        if (mFmg == null) {
            mFmg = getChildFragmentManager();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public void onIndicatorItemClick(int i) {
        // The indicator index is used directly as the pager page.
        mViewPager.setCurrentItem(i);
    }
}
