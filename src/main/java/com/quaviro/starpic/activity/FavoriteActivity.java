/*
 * Shows two picture pages for one user id in a ViewPager, with a tab indicator in the title. The
 * id comes from the "star_id" extra and defaults to the logged-in uid. Both pages are
 * PicWaterFallFragment favourite lists that differ only in their boolean argument. Tapping a tab
 * selects the matching page, and leaving the screen posts a "change_num" event.
 */
package com.quaviro.starpic.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.quaviro.starpic.R;
import com.quaviro.starpic.adapter.MyBasePagerAdapter;
import com.quaviro.starpic.event.CommonEvents;
import de.greenrobot.event.EventBus;
import com.quaviro.starpic.fragment.PicWaterFallFragment;
import com.quaviro.starpic.utils.LoginUtils;
import com.quaviro.starpic.view.YytSquareFragmentTitle;
import com.quaviro.starpic.view.stickyview.SimpleViewPagerIndicator;

import java.util.ArrayList;

public class FavoriteActivity extends BaseActivity
{
	
	ViewPager mViewPager;
	YytSquareFragmentTitle squareFragmentTitle;
	ArrayList<Fragment> mFragemtList = new ArrayList<Fragment>();
	/**
	 * The titles are in fragment order: the first labels the fragment built with true, the second
	 * the one built with false.
	 */
	String[] titles = { "爱过", "收藏" };
	int id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_like_and_hate);
		// The fallback uid is a long and is narrowed to int by the cast.
		id = getIntent().getIntExtra("star_id", (int)LoginUtils.getInstance().getUID());
		initView();
	}
	
	private void initView()
	{
		mViewPager = (ViewPager) findViewById(R.id.like_hate_pager);
		mFragemtList.add(PicWaterFallFragment.getFavoriteInstance(PicWaterFallFragment.FLAG_FAVORITE_LIST, true,id));
		mFragemtList.add(PicWaterFallFragment.getFavoriteInstance(PicWaterFallFragment.FLAG_FAVORITE_LIST, false,id));
		mViewPager.setAdapter(new MyBasePagerAdapter(this.getSupportFragmentManager(), mFragemtList));
		squareFragmentTitle = (YytSquareFragmentTitle)findViewById(R.id.title_layout);
		squareFragmentTitle.setIndicatorViewPagerAndListener(titles, R.color.c4f242b, mViewPager, false, new SimpleViewPagerIndicator.IndicatorItemClickListener()
		{
			
			@Override
			public void onIndicatorItemClick(int position)
			{
				// Keeps the pager in step with tab taps; the page-change callbacks below do
				// nothing.
				mViewPager.setCurrentItem(position);
			}
		}, new SimpleViewPagerIndicator.PageChangeListener()
		{
			
			@Override
			public void onPageSelected(int position)
			{
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{

			}
			
			@Override
			public void onPageScrollStateChanged(int state)
			{
			}
		});
		squareFragmentTitle.setLeftClick(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				// The back arrow goes through onBackPressed so that the event is posted here too.
				onBackPressed();
			}
		}, R.drawable.title_back_red_selector);
	}
	
	@Override
	public void onBackPressed()
	{
		// The event is posted before super so it goes out before the activity finishes.
		EventBus.getDefault().post(new CommonEvents<String>("change_num",  "change_num"));
		super.onBackPressed();
	}
	
}
