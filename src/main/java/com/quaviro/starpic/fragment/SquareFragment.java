/*
 * Hosts three swipeable pages under a tabbed title bar: a square picture feed, a liked-pictures
 * feed and the followed-users timeline. Tab taps move the pager, the title's left button opens the
 * like/hate screen for the logged-in user, and its right button opens search. A receiver
 * registered on the activity while the view is built switches to the liked page when a
 * change_to_like broadcast arrives, and is unregistered in onDestroy. Activity results and
 * reselection are forwarded to pages held by the pager adapter.
 */
package com.quaviro.starpic.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaviro.starpic.R;
import com.quaviro.starpic.activity.LikeAndHateActivity;
import com.quaviro.starpic.activity.SearchActivity;
import com.quaviro.starpic.adapter.MyBasePagerAdapter;
import com.quaviro.starpic.utils.LoginUtils;
import com.quaviro.starpic.view.YytSquareFragmentTitle;
import com.quaviro.starpic.view.stickyview.SimpleViewPagerIndicator;

import java.util.ArrayList;

public class SquareFragment extends BaseFragment {
    private View view;
    ViewPager mViewPager;
    MyBasePagerAdapter adapter;
    YytSquareFragmentTitle squareFragmentTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_disk_file, container, false);
        initView();
        getActivity().registerReceiver(receiver, new IntentFilter("change_to_like"));
        return view;
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts to a receiver registered without a handler arrive on the main thread, so
            // this Handler posts there; after 200 ms the pager moves to page 1, the liked feed.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mViewPager.setCurrentItem(1);
                }
            }, 200);
        }
    };

    /**
     * 初始化数据，控件等
     */
    private void initView() {
        mViewPager = (ViewPager) view.findViewById(R.id.square_pager);
        ArrayList<Fragment> mFragemtList = new ArrayList<>();
        mFragemtList.add(PicWaterFallFragment.getInstance(PicWaterFallFragment.FLAG_SQUARE_LIST, false));
        // List order sets the page indices: 0 square feed, 1 liked feed, 2 timeline. The receiver
        // and onActivityResult rely on index 1 being the liked feed.
        mFragemtList.add(PicWaterFallFragment.getInstance(PicWaterFallFragment.FLAG_MAIN_LIKE_LIST, true));
        mFragemtList.add(SquareAttationFragment.newInstance());
        adapter = new MyBasePagerAdapter(getChildFragmentManager(), mFragemtList);
        mViewPager.setAdapter(adapter);
        // A limit of 3 exceeds the two neighbours any page can have, so all three pages stay alive
        // when switching tabs.
        mViewPager.setOffscreenPageLimit(3);
        squareFragmentTitle = (YytSquareFragmentTitle) view.findViewById(R.id.my_pager_title);
        // Tab labels are given in the same order as the pages, so tab i maps to page i.
        squareFragmentTitle.setIndicatorViewPagerAndListener(new String[]{"广场", "喜欢", "关注"}, R.color.c4f242b, mViewPager, false, new SimpleViewPagerIndicator.IndicatorItemClickListener() {
            @Override
            public void onIndicatorItemClick(int i) {
                mViewPager.setCurrentItem(i);
            }
        }, null);
        squareFragmentTitle.setLeftClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LikeAndHateActivity.class);
                intent.putExtra("come_flag", LikeAndHateActivity.FLAG_LIKE_HEAT_SQUARE);
                // The user id is narrowed with intValue, which keeps only its low 32 bits.
                intent.putExtra("star_id", Long.valueOf(LoginUtils.getInstance().getUID()).intValue());
                startActivity(intent);
            }
        }, 0);
        squareFragmentTitle.setRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                startActivity(intent);
        }}, 0);


    }

    /**
     * 回调处理
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request code 1024 is passed on, only to page 1, and with the data
        // Intent replaced by null.
        if (resultCode == Activity.RESULT_OK && requestCode == 1024) {
            MyBasePagerAdapter ada = (MyBasePagerAdapter) mViewPager.getAdapter();
            ada.getItem(1).onActivityResult(requestCode, resultCode, null);
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView.
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void reselect() {
        // Asks the visible page to scroll to the top. The cast holds for the three pages added in
        // initView, all of which are BaseFragment subclasses.
        if (adapter != null&&mViewPager!=null&&adapter.getItem(mViewPager.getCurrentItem())!=null) {
            ((BaseFragment) adapter.getItem(mViewPager.getCurrentItem())).scrollToTop();
        }
    }
}
