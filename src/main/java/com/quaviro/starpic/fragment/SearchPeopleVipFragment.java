/*
 * Shows users found by a paged keyword search with soType "v" in a two-column staggered grid, with
 * follow buttons and up to four picture previews per user. onCreateView finds the views, builds
 * the adapter and calls resetSearchKey, which clears the rows and requests page 0. Scrolling to
 * the end raises pageCount and requests the next offset, and onResume searches again when the host
 * activity's keyword has changed. Each SearchResponseHandler captures searchGeneration when it is
 * built, so a response to an older search neither changes the rows nor rolls back the page.
 * initView must run before initData, and both before resetSearchKey, because they set up the
 * recycler view and the adapter.
 */
package com.quaviro.starpic.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.loopj.android.http.RequestParams;
import com.quaviro.starpic.HttpClients;
import com.quaviro.starpic.R;
import com.quaviro.starpic.activity.HomeOtherActivity;
import com.quaviro.starpic.activity.SearchActivity;
import com.quaviro.starpic.constants.AppConstants;
import com.quaviro.starpic.entity.SearchUserInfo;
import com.quaviro.starpic.entity.SquareListEntity;
import com.quaviro.starpic.utils.AbstractJsonResponseRequest;
import com.quaviro.starpic.utils.Loger;
import com.quaviro.starpic.utils.LoginUtils;
import com.quaviro.starpic.utils.SearchJsonParseUtil;
import com.quaviro.starpic.utils.StringUtils;
import com.quaviro.starpic.view.EmptyPage;
import com.quaviro.starpic.view.dogrefreshlayout.DogRefreshLayout;
import com.quaviro.starpic.view.recycler.ExRecyclerView;
import com.quaviro.starpic.view.recycler.adapter.CommonRecyclerAdapter;
import com.quaviro.starpic.view.recycler.holder.RecyclerViewHolder;
import com.quaviro.starpic.view.recycler.layoutmanager.ExStaggeredGridLayoutManager;

import java.util.List;

import org.apache.http.Header;

public class SearchPeopleVipFragment extends BaseFragment
{
	private String TAG = SearchPeopleVipFragment.class.getName();
	private View mRootView;
	private Context mContext;
	private ExRecyclerView mVipExRecyView;
	private CommonRecyclerAdapter mVipGvAdapter;
	/**
	 * Holds only the page parsed from the latest response; the adapter keeps the rows gathered so
	 * far.
	 */
	private List mVips;
	private DogRefreshLayout mRefreshLayout;
	private EmptyPage mEmptyView;
	/**
	 * Zero-based page index; the request offset is pageCount * pageSize, so page 2 with a size of
	 * 20 asks for offset 40.
	 */
	private int pageCount = 0;
	private int pageSize = AppConstants.DATA_LOAD_SIZE;
	/**
	 * Raised by every resetSearchKey call; a handler whose captured value no longer matches
	 * belongs to a superseded search.
	 */
	private int searchGeneration = 0;
	String keyword = "";

	public void setKeyword(String mKey)
	{
		this.keyword = mKey;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mContext = getActivity();
	}

	public void initData()
	{
		mVipGvAdapter  =new VipAdapter(R.layout.item_search_people_vip_gridview);

		// The page is raised before the request, and a failed request for the current search
		// lowers it again, so the next load asks for the same offset.
		mVipExRecyView.setOnLoadingMoreListener(()->{
			pageCount++;
			refreshPageDatas(keyword,false);
		});

		mVipExRecyView.setAdapter(mVipGvAdapter);
	}

	public void initView(View mRootView)
	{
		mVipExRecyView = (ExRecyclerView) mRootView
				.findViewById(R.id.search_people_star_vip_gv);
		mRefreshLayout = (DogRefreshLayout) mRootView.findViewById(R.id.refresh_layout);
		// Pull-to-refresh is off; if refreshing is still triggered, it reloads page 0 without
		// raising searchGeneration.
		mRefreshLayout.setIsCanRefresh(false);
		mRefreshLayout.setOnDogRefreshListener(new DogRefreshLayout.OnDogRefreshListener() {
			@Override
			public void completeRefresh() {

			}
			@Override
			public void refreshing() {
				pageCount = 0;
				refreshPageDatas(keyword,false);
			}
		});
		// two columns, vertical orientation
		mVipExRecyView.setLayoutManager(new ExStaggeredGridLayoutManager(2,1));
		mVipExRecyView.setOverScrollMode(View.OVER_SCROLL_NEVER);


	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{

		mRootView = View.inflate(getActivity(),R.layout.fragment_search_people_vip,null);
		initView(mRootView);
		initEmptyView();
		initData();
		// The first search passes true as the flag given to the handler's base constructor; the
		// later searches from onResume and the listeners pass false.
		resetSearchKey(keyword,true);
		return mRootView;
	}
	private void initEmptyView() {
		mEmptyView = (EmptyPage)mRootView.findViewById(R.id.search_vip_empty);
		mEmptyView.setmTipText("\u6ca1\u6709\u627e\u5230\u4f60\u641c\u7d22\u7684\u5185\u5bb9\n\u56fe\u5e93\u541b(\u25cf\u2014\u25cf)\u7b49\u4f60\u53cd\u9988");
	}

	/**
	 * A followed user gets the unfollow label in grey, and an unfollowed user gets the follow
	 * label in yellow; v must be a Button.
	 */
	public void setFollowUserUI(boolean follow,View v){
		if(!follow){//如果是没有关注
			((Button)v).setText("关注");
			((Button)v).setTextColor(mContext.getResources().getColor(R.color.c4f242b));
			((Button)v).setBackgroundResource(R.drawable.yellow_selecter);
		}else{
			((Button)v).setText("取消关注");
			((Button)v).setTextColor(mContext.getResources().getColor(R.color.ffffff));
			((Button)v).setBackgroundResource(R.drawable.gray_selecter);
		}

	}

	// ---------------------内部Adapter---------------------
	class VipAdapter extends CommonRecyclerAdapter<SearchUserInfo>{

		public VipAdapter(int layoutId) {
			super(layoutId);
		}

		@Override
		public void convert(RecyclerViewHolder helper, SearchUserInfo item) {
			helper.setText(R.id.v_name, StringUtils.getTruString(item.getName()));
			helper.setText(R.id.v_nick_name, item.getLevelName());
			helper.setText(R.id.v_level, StringUtils.getTruString("lv" + item.getLevel()));
			helper.setBackGround(R.id.v_sex, item.getSex().equalsIgnoreCase("boy")?R.drawable.boy:R.drawable.girl);
			helper.setRoundImageByUrl(R.id.v_photo, item.getHeadImg());
			helper.setOnClickListener(R.id.v_photo,v->{
				// Tapping the avatar opens that user's home page, with home_flag 2, unless the id
				// is the logged-in user's own.
				if ( LoginUtils.getInstance().getUID()!=item.getId())
				{
					Intent intent = new Intent(getActivity(), HomeOtherActivity.class);
					intent.putExtra("uid", item.getId());
					intent.putExtra("home_flag", 2);
					startActivity(intent);
				}
			});
			// Label, background and text colour are all set from isFollow on every bind, so a
			// recycled row never keeps another user's button state.
			helper.setButton(R.id.v_attention_btn, item.isFollow() ? "取消关注" : "关注", item.isFollow() ? R.drawable.gray_selecter : R.drawable.yellow_selecter);
			helper.setButtonTextColor(R.id.v_attention_btn, item.isFollow() ? R.color.ffffff : R.color.c4f242b);
			helper.setOnClickListener(R.id.v_attention_btn, v->{
				if ( LoginUtils.getInstance().getUID()!=item.getId())
				{
					// On success the button is restyled from the negated state first, then the
					// item's flag is flipped, so a later rebind of the row shows the same state.
					SearchUserInfo.changeFriendShip(mContext, item,new AbstractJsonResponseRequest(true,mContext){
						@Override
						public void onFailure(int statusCode, Header[] headers,
											  String responseString, Throwable throwable)
						{
							super.onFailure(statusCode, headers, responseString, throwable);
						}
						@Override
						public void onSuccess(int statusCode, Header[] headers,
											  String responseString)
						{
							super.onSuccess(statusCode, headers, responseString);
							setFollowUserUI(!item.isFollow(), v);
							//关注状态修改
							item.setFollow(!item.isFollow());
						}
					});
				}
			});
			// Only the first four pictures get a slot. Any beyond four are skipped, and slots past
			// the list size are hidden so a recycled row does not show the previous user's pictures.
			int[] iconIds = {R.id.v_icon_1, R.id.v_icon_2, R.id.v_icon_3, R.id.v_icon_4};
			for (int j = 0; j < iconIds.length; j++) {
				helper.getView(iconIds[j]).setVisibility(j < item.getPics().size() ? View.VISIBLE : View.INVISIBLE);
			}
			// Indexes past 3 reach the default case and are ignored.
			for (int i = 0; i < item.getPics().size(); i++) {
				String tempUrl = ((SquareListEntity) item.getPics().get(i)).getPicUrl();
				switch (i) {
					case 0:
						helper.setImageByUrl(R.id.v_icon_1,tempUrl);
						break;
					case 1:
						helper.setImageByUrl(R.id.v_icon_2,tempUrl);
						break;
					case 2:
						helper.setImageByUrl(R.id.v_icon_3,tempUrl);
						break;
					case 3:
						helper.setImageByUrl(R.id.v_icon_4,tempUrl);
						break;
					default:
						break;
				}
			}

		}
	}
	
	
	// ---------------------接口定义-----------------------------
	private void refreshPageDatas(String keyword,boolean isShow)
	{
		RequestParams params = new RequestParams();
		params.put("keyword", keyword);
		params.put("soType", "v");
		// With offset-based paging, a page of results is located only by pageCount and pageSize.
		params.put("offset", pageCount*pageSize);
		params.put("size", pageSize);
		HttpClients.get(mContext, "http://papi.picsearch.example/search/so.json", params,
				new SearchResponseHandler(isShow));
	}

	/**
	 * The generation is raised before the request, so replies to earlier searches still in flight
	 * are dropped. The rows are cleared at once, so the old results vanish before the new ones
	 * arrive. This call needs the adapter built by initData.
	 */
	public void  resetSearchKey(String keyword,boolean isShow){
		pageCount=0;
		searchGeneration++;
		mVipGvAdapter.getmDatas().clear();
		mVipGvAdapter.notifyDataSetChanged();
		setKeyword(keyword);
		refreshPageDatas(keyword,isShow);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Loger.d("search-people-vip","onResume:"+keyword+":keyword,globalkey"+((SearchActivity)getActivity()).getInputKeyWord());
		// 搜索关键词不一样才刷新
		if(!keyword.equals(((SearchActivity) getActivity())
				.getInputKeyWord())){
			setKeyword(((SearchActivity) getActivity())
					.getInputKeyWord());
			resetSearchKey(keyword,false);
		}
	}

	class SearchResponseHandler extends AbstractJsonResponseRequest {

		/**
		 * The field initialiser runs when the handler is built, so it records the generation in
		 * force when the request was sent.
		 */
		private final int generation = searchGeneration;

		public SearchResponseHandler(boolean flag) {
			super(flag,mContext);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable)
		{
			super.onFailure(statusCode, headers, responseString, throwable);
			// The page is only lowered for the current search and only above 0, so a failed first
			// page stays at 0 and a stale failure leaves a newer search's page alone.
			if (generation == searchGeneration && pageCount > 0) {
				pageCount--;
			}
			mVipExRecyView.finishLoadingMore();
			mRefreshLayout.finishRefreshing();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			super.onSuccess(statusCode, headers, responseString);
				try {
					// A stale reply returns here, but the finally block still dismisses the dialog
					// and ends the loading and refresh indicators.
					if (generation != searchGeneration) {
						return;
					}
					mVips = SearchJsonParseUtil.getSearchByList(responseString,SearchUserInfo.class.getName());
					if (mVips != null&&mVips.size()>0) {
						mEmptyView.setVisibility(View.GONE);
						// Page 0 replaces the rows, while later pages are appended to them.
						if (pageCount<=0){
							mVipGvAdapter.setmDatas(mVips);
						}else {
							mVipGvAdapter.addmDatas(mVips);
						}
					} else if (pageCount==0) {// 第一页无内容
						mEmptyView.setVisibility(View.VISIBLE);
					}
				} catch (ClassNotFoundException e) {
					// If the parser cannot find the entity class, the empty view is shown instead
					// of any rows.
					mEmptyView.setVisibility(View.VISIBLE);
					e.printStackTrace();
				}finally {
					dismissDialog();
					mVipExRecyView.finishLoadingMore();
					mRefreshLayout.finishRefreshing();
				}
		}
	}

}
