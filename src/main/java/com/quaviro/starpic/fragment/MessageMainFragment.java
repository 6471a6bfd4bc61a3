/*
 * Holds the message tab as a ViewPager with two child fragments and a clickable title indicator.
 * onCreateView only inflates and keeps the root view. onActivityCreated then finds the pager and
 * title bar, fills the pager and wires the indicator, so those fields are null before it runs.
 * Each time the fragment is built or shown again, showNewMessage checks the static pending-push
 * string in MessageService to badge the notices tab. reselect forwards a repeated tab tap to the
 * current page's scrollToTop.
 */
package com.quaviro.starpic.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaviro.starpic.MessageService;
import com.quaviro.starpic.R;
import com.quaviro.starpic.adapter.MyBasePagerAdapter;
import com.quaviro.starpic.view.YytSquareFragmentTitle;
import com.quaviro.starpic.view.stickyview.SimpleViewPagerIndicator;

import java.util.ArrayList;

/**
 * 消息tab: two pages, the interaction messages (MessageFragment) and the system notices
 * (NoticeFragment), under a title indicator whose tabs carry a new-message badge.
 */
public class MessageMainFragment extends BaseFragment {
    /** The notices page, where pushed messages end up. */
    private static final int NOTICE_PAGE = 1;

    /**
     * The titles go by index, so their order must match the order of fragmentList: index 0 is
     * messages and index 1 is notices.
     */
    private String[] titles = {"消息", "通知"};
    private View mRootView;
    private ViewPager mViewPager;
    private MyBasePagerAdapter adapter;
    private YytSquareFragmentTitle mTitleBar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is kept because the views are looked up later, in onActivityCreated, not
        // here.
        mRootView = inflater.inflate(R.layout.fragment_disk_file, container, false);
        return mRootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewPager = (ViewPager) mRootView.findViewById(R.id.square_pager);
        mTitleBar = (YytSquareFragmentTitle) mRootView.findViewById(R.id.my_pager_title);
        ArrayList<Fragment> fragmentList = new ArrayList<>();
        // MessageFragment is added first and NoticeFragment second, so the notices page is at
        // index 1, which is what NOTICE_PAGE relies on.
        fragmentList.add(MessageFragment.getInstance(getActivity()));
        fragmentList.add(NoticeFragment.newInstance());
        // The child fragment manager is used because the pages are nested inside this fragment.
        adapter = new MyBasePagerAdapter(getChildFragmentManager(), fragmentList);
        mViewPager.setAdapter(adapter);
        // true: tabs with a message-count badge
        mTitleBar.setIndicatorViewPagerAndListener(titles, R.color.c4f242b, mViewPager, true, new SimpleViewPagerIndicator.IndicatorItemClickListener() {
            @Override
            public void onIndicatorItemClick(int i) {
                // A tap on an indicator item switches the pager to that page; for example, tapping
                // index 1 shows notices.
                mViewPager.setCurrentItem(i);
            }
        }, null);
        // Checked once on build, because onHiddenChanged runs only on later show/hide changes.
        showNewMessage();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the change back to visible re-checks the badge, so a push that arrives while the
        // tab is hidden shows up the next time the tab is shown.
        if (!hidden) {
            showNewMessage();
        }
    }

    /**
     * A push received since the badge was last cleared (MessageService.messageString) marks the
     * notices tab. Tapping the tab clears both.
     */
    private void showNewMessage() {
        // mTitleBar is null until onActivityCreated, so an earlier call does nothing.
        if (mTitleBar != null && MessageService.messageString != null) {
            // The badge count is always 1, however many pushes arrived.
            mTitleBar.setTitleMessageSize(NOTICE_PAGE, 1);
        }
    }

    @Override
    public void reselect() {
        // The cast needs the current page to be a BaseFragment, or it throws ClassCastException;
        // pages that don't override scrollToTop do nothing.
        if (adapter != null && mViewPager != null && adapter.getItem(mViewPager.getCurrentItem()) != null) {
            ((BaseFragment) adapter.getItem(mViewPager.getCurrentItem())).scrollToTop();
        }
    }
}
