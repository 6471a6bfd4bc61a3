/*
 * Hosts two child fragments in a swipeable pager under a title bar whose two tabs match them by
 * index. onActivityCreated builds the pager and adapter from the view inflated in onCreateView.
 * Tapping a tab selects that page, and the title bar's right button opens the search screen.
 * reselect passes a repeated selection on to the visible child so it scrolls to the top.
 */
package com.quaviro.starpic.fragment.lick;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaviro.starpic.R;
import com.quaviro.starpic.activity.SearchActivity;
import com.quaviro.starpic.adapter.MyBasePagerAdapter;
import com.quaviro.starpic.fragment.BaseFragment;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.view.YytSquareFragmentTitle;
import com.quaviro.starpic.view.stickyview.SimpleViewPagerIndicator;

import java.util.ArrayList;

public class HotLickAndLickGodFragment extends BaseFragment{

    private  ViewPager mViewPager;
    /**
     * Tab labels, in the same order as the fragments added to the pager below.
     */
    private  String[] titles       = {"热舔","舔神"};
    protected View mRootView;
    MyBasePagerAdapter adapter;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_disk_file,container,false);

        return mRootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewPager = (ViewPager) mRootView.findViewById(R.id.square_pager);
        YytSquareFragmentTitle mTitleBar = (YytSquareFragmentTitle) mRootView.findViewById(R.id.my_pager_title);
        // Keeps one page on each side alive, so with two pages both children stay loaded.
        mViewPager.setOffscreenPageLimit(1);
        ArrayList<Fragment> fragemtList = new ArrayList<>();
        fragemtList.add(new HotLickFragment());
        fragemtList.add(new LickGodFragment());
        adapter = new MyBasePagerAdapter(getChildFragmentManager(), fragemtList);
        mViewPager.setAdapter(adapter);
        // The page change callbacks are left empty; tab clicks alone drive the pager through
        // setCurrentItem.
        mTitleBar.setIndicatorViewPagerAndListener(titles, R.color.c4f242b, mViewPager, false, new SimpleViewPagerIndicator.IndicatorItemClickListener() {
            @Override
            public void onIndicatorItemClick(int i) {
                mViewPager.setCurrentItem(i);
            }
        }, new SimpleViewPagerIndicator.PageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {

            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mTitleBar.setRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtils.startActivity(new Intent(UIUtils.getContext(),SearchActivity.class));
            }
        }, 0);
    }

    @Override
    public void reselect() {
        // Does nothing until onActivityCreated has built the adapter and pager. The current child
        // is cast to BaseFragment so scrollToTop can be called on it.
        if( adapter != null &&  mViewPager != null && adapter.getItem(mViewPager.getCurrentItem())!= null ){
           ((BaseFragment)adapter.getItem(mViewPager.getCurrentItem())).scrollToTop();
        }

    }
}
