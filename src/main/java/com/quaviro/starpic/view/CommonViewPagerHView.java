/*
 * Shows a list in a horizontal ViewPager, splitting it into pages of a fixed number of items, with
 * an indicator for the current page and the page count. Callers set the page size with
 * setmOnePageSize, then pass data to setViewPagerList together with the fully qualified name of
 * one of the page item view classes. The inner adapter slices the list per page and builds a view
 * of that class for each page. It keeps built pages in an array until the pager destroys them. The
 * indicator reads the page count saved from the adapter.
 */
package com.quaviro.starpic.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaviro.starpic.R;
import com.quaviro.starpic.utils.Loger;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.view.dynamicviewpageritem.ArtistAblumItemView;
import com.quaviro.starpic.view.dynamicviewpageritem.SearchAllViewpagerAlbumItemView;
import com.quaviro.starpic.view.dynamicviewpageritem.SearchAllViewpagerUserItemView;
import com.quaviro.starpic.view.dynamicviewpageritem.SearchEntranceViewpagerStarItemView;
import com.quaviro.starpic.view.dynamicviewpageritem.SearchEntranceViewpagerUserItemView;
import com.quaviro.starpic.view.dynamicviewpageritem.VipAblumItemView;
import com.quaviro.starpic.view.dynamicviewpageritem.VipBrocastItemView;

import java.util.ArrayList;
import java.util.List;

public class CommonViewPagerHView extends LinearLayout {
	private Context mContext;
	private TextView mTvIndicator;
	private TextView mAlbumTip;
	private ViewPager mViewpager;
	private AlbumRecAdapter mAdapter;
	/**
	 * Page count cached from the adapter so the page-change listener can format the indicator
	 * without asking the adapter.
	 */
	private int mViewPagerPageCount;
	private RelativeLayout mRlRoot;
	/**
	 * Items per page. It is zero until set, and while it is zero the adapter reports no pages.
	 */
	private int mOnePageSize;

	private int getmOnePageSize() {
		return mOnePageSize;
	}

	public void setmOnePageSize(int mOnePageSize) {
		this.mOnePageSize = mOnePageSize;
	}

	public void setTipText(String tip) {
		mAlbumTip.setText(tip);
	}

	public TextView getAlbumTip() {
		return mAlbumTip;
	}

	public void setTipTextSize(float pixSize) {
		mAlbumTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, pixSize);
	}

	/**
	 * Builds a fresh adapter on each call, so earlier pages are dropped. setmOnePageSize must
	 * already hold a non-zero value or the pager stays empty. The indicator resource is formatted
	 * with the one-based current page and the page count.
	 */
	public void setViewPagerList(List list, String className) {
		mAdapter = new AlbumRecAdapter(mContext, list, className);
		mViewpager.setAdapter(mAdapter);

		mViewPagerPageCount = mAdapter.getCount();
		mTvIndicator.setText(mContext.getResources().getString(R.string.attention_indicator_txt, mViewpager.getCurrentItem() + 1, mViewPagerPageCount));
	}
	

	public CommonViewPagerHView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		inflate(mContext, R.layout.common_horizonlistview, this);
		mTvIndicator = (TextView) findViewById(R.id.num_indicator);
		mAlbumTip = (TextView) findViewById(R.id.tip_view_tv);
		mRlRoot = (RelativeLayout) findViewById(R.id.rl_root);
		mViewpager = (ViewPager) findViewById(R.id.common_vpager_rec);
		// Fixed height of the UIUtils measurement plus 25dp converted to pixels, applied before
		// any adapter is set.
		ViewGroup.LayoutParams layoutParamsHeight = mViewpager.getLayoutParams();
		layoutParamsHeight.height = UIUtils.getScreenHeightByHalfScreenWidthReduceDP16X3() + UIUtils.dip2px(25);
		mViewpager.setLayoutParams(layoutParamsHeight);
		// Keeps only one page on either side of the current one. Pages further away go through
		// destroyItem and are rebuilt when the user returns to them.
		mViewpager.setOffscreenPageLimit(1);
		mViewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// Refreshes the indicator from the pager's current item, one-based, and the count
			// saved by setViewPagerList.
			@Override
			public void onPageSelected(int viewpagerItemIndex) {
				mTvIndicator.setText(mContext.getResources().getString(R.string.attention_indicator_txt, mViewpager.getCurrentItem() + 1, mViewPagerPageCount));
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	/**
	 * Generic pager adapter. T is whatever the chosen item view class takes, and actViews caches
	 * built pages by page index.
	 */
	class AlbumRecAdapter<T> extends PagerAdapter {

		private Context mContext;
		private List<T> list;
		private View[] actViews;
		private LayoutInflater mInflater;
		private String className;

		public AlbumRecAdapter(Context context, List<T> list, String className) {
			this.mContext = context;
			this.list = list;
			// The cache length equals the page count at construction, so mOnePageSize must be set
			// before the adapter is made. instantiateItem and destroyItem index into this array by
			// position.
			actViews = new View[getCount()];
			mInflater = LayoutInflater.from(context);
			this.className = className;

		}

		/**
		 * Replacing the list reallocates the cache for the new page count and drops all cached
		 * views. notifyDataSetChanged together with POSITION_NONE then makes the pager rebuild
		 * every page.
		 */
		public void setList(List<T> list) {
			this.list = list;
			actViews = new View[getCount()];
			notifyDataSetChanged();
		}

		// Forces every page to be rebuilt when the data set changes
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		/**
		 * Rounds up. With 7 items and a page size of 3, 7 % 3 = 1, so 7 / 3 + 1 = 3 pages; 6 items
		 * give exactly 2. A null or empty list gives 0, and so does a page size of zero, which
		 * also logs an error.
		 */
		@Override
		public int getCount() {
			if (null == list || list.size() < 1)
				return 0;
			if (getmOnePageSize() == 0) {
				Loger.e("mViewpager", "您忘记设置每个页面的个数了");
				return 0;
			}
			return list.size() % getmOnePageSize() == 0 ? list.size() / getmOnePageSize() : list.size() / getmOnePageSize() + 1;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		/**
		 * Removes the page from the container and clears its cache slot, so a later
		 * instantiateItem builds a new view.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (object instanceof View) {
				container.removeView((View) object);
			}
			if (actViews[position] != null) {
				actViews[position] = null;
			}
		}

		/**
		 * Reuses a cached view for the position when present, otherwise builds one. When building
		 * yields null, that null is cached and returned and nothing is added to the container.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View contentView = actViews[position];
			if (contentView == null) {
				contentView = getActViews(position);
			}

			actViews[position] = contentView;

			if (contentView != null)
				container.addView(contentView);

			return contentView;
		}

		// Builds the page view of the item class given by className
		private View getActViews(int position) {
			// Each branch resolves className again and compares it to a known item class. A name
			// matching none of them returns null, and a name that cannot be loaded is logged and
			// also yields null. Every item view gets the page slice twice, once for its size and
			// once as its data.
			try {
				if (Class.forName(className).equals(VipBrocastItemView.class)) {
					return new VipBrocastItemView(mContext, getListByPageIndex(position).size(), R.layout.item_vip_brocast_viewpager_child, getListByPageIndex(position));
				} else if (Class.forName(className).equals(SearchEntranceViewpagerUserItemView.class)) {
					return new SearchEntranceViewpagerUserItemView(mContext, getListByPageIndex(position).size(), R.layout.item_users_gridview, getListByPageIndex(position));
				} else if (Class.forName(className).equals(SearchEntranceViewpagerStarItemView.class)) {
					return new SearchEntranceViewpagerStarItemView(mContext, getListByPageIndex(position).size(), R.layout.item_star_gridview, getListByPageIndex(position));
				}else if (Class.forName(className).equals(ArtistAblumItemView.class)) {
					return new ArtistAblumItemView(mContext, getListByPageIndex(position).size(), R.layout.item_artist_album_about, getListByPageIndex(position));
				}else if (Class.forName(className).equals(VipAblumItemView.class)) {
					return new VipAblumItemView(mContext, getListByPageIndex(position).size(), R.layout.item_artist_album_about, getListByPageIndex(position));
				}else if (Class.forName(className).equals(SearchAllViewpagerUserItemView.class)) {
					return new SearchAllViewpagerUserItemView(mContext, getListByPageIndex(position).size(), R.layout.item_search_all_user_child, getListByPageIndex(position));
				}else if (Class.forName(className).equals(SearchAllViewpagerAlbumItemView.class)) {
					return new SearchAllViewpagerAlbumItemView(mContext, getListByPageIndex(position).size(), R.layout.item_search_photo_album_waterfallflow, getListByPageIndex(position));
				}
			} catch (Exception e) {
				Loger.e("exception", e.toString());
			}
			return null;
		}

		/**
		 * Copies the items of one page: page p covers indices p * size up to (p + 1) * size - 1
		 * and stops early at the end of the list. With 7 items and size 3, page 2 starts at index
		 * 6, adds item 6, then breaks at 7, giving one item.
		 */
		private ArrayList<T> getListByPageIndex(int position) {
			ArrayList<T> reList = new ArrayList<>();
			for (int i = position * getmOnePageSize(); i < (position + 1) * getmOnePageSize(); i++) {
				if (i == list.size()) {
					break;
				}
				reList.add(list.get(i));
			}
			return reList;
		}
	}

	public RelativeLayout getRlRoot() {
		return mRlRoot;
	}
}
