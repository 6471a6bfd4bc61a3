/*
 * Shows the user's notification messages as a paged list of two row types, with pull-to-refresh,
 * scroll-to-load-more, a no-network retry panel and an empty-state panel. Every path goes through
 * getMessage with a page number. nowPager holds the page last asked for, and responses for any
 * other page are dropped. Failures and empty later pages roll nowPager back so the same page is
 * asked for again.
 */
package com.quaviro.starpic.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quaviro.starpic.HttpClients;
import com.quaviro.starpic.R;
import com.quaviro.starpic.constants.AppConstants;
import com.quaviro.starpic.entity.MessageEntity;
import com.quaviro.starpic.itemadapter.MessageType1Item;
import com.quaviro.starpic.itemadapter.MessageType2Item;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.utils.Utils;
import com.quaviro.starpic.view.DataNullLayoutBian;
import com.quaviro.starpic.view.dogrefreshlayout.DogRefreshLayout;
import com.quaviro.starpic.view.recycler.ExRecyclerView;
import com.quaviro.starpic.view.recycler.multiadapter.AdapterItem;
import com.quaviro.starpic.view.recycler.multiadapter.CommonMultiItemRcvAdapter;

import java.util.ArrayList;

import org.apache.http.Header;

public class MessageFragment extends BaseFragment {

	Context context;
	LayoutInflater inflater;
	View      view;
	private FragmentActivity mContext;
	private DogRefreshLayout   mRefreshLayout;
	private ExRecyclerView mRecyclerView;
	CommonMultiItemRcvAdapter mAdapter;
	int nowPager = 0;
	/** 创建实例 */
	public static MessageFragment getInstance(Context context) {
		// Stores the context and an inflater on the new instance; onCreateView uses the inflater
		// it is passed, not this one.
		MessageFragment loveMovie = new MessageFragment();
		loveMovie.context = context; 
		loveMovie.inflater = LayoutInflater.from(context);
		return loveMovie;
	} 

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mContext == null) {
			mContext = getActivity();
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragmeng_message,	null);  
		mRecyclerView = (ExRecyclerView) view.findViewById(R.id.message_list);
		mRefreshLayout = (DogRefreshLayout) view.findViewById(R.id.refresh_layout);
		mRefreshLayout.setOnDogRefreshListener(new DogRefreshLayout.OnDogRefreshListener() {
			
			@Override
			public void refreshing() {
				// A refresh restarts at page 0, which makes the response replace the rows.
				nowPager = 0;
				getMessage(nowPager);
			}

			@Override
			public void completeRefresh() {
				
			}
		});
		mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
		mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mRecyclerView.setOnLoadingMoreListener(new ExRecyclerView.OnLoadingMoreListener() {
			@Override
			public void loadingMoreData() {
				// The page number is raised before the request; getMessage lowers it again if that
				// page fails or comes back empty.
				nowPager ++;
				getMessage(nowPager);
			}
		});
		mAdapter = new CommonMultiItemRcvAdapter<MessageEntity>() {

			@Override
			@NonNull
			protected AdapterItem<MessageEntity> initItemView(Object type) {
				AdapterItem<MessageEntity> item = null;
				switch ((Integer) type) {
					case MessageEntity.TYPE_1:
						item = new MessageType1Item();
						break;
					case MessageEntity.TYPE_2:
						item = new MessageType2Item();
						break;
				}
				return item;
			}
		};
		mRecyclerView.setAdapter(mAdapter);
		// The first page is requested as soon as the view exists.
		getMessage(nowPager);
		view.findViewById(R.id.no_net_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nowPager = 0;
				getMessage(nowPager);
			}
		});
		return view;
	}

	/**
	 * Without a network, the retry panel is shown and both indicators stop. Otherwise the page at
	 * offset DATA_LOAD_SIZE times pagerCount is fetched.
	 */
	void getMessage(final int pagerCount) {
		if (Utils.isNetValid(UIUtils.getContext())) {
			view.findViewById(R.id.no_net_layout).setVisibility(View.GONE);
			RequestParams params = new RequestParams();
			params.put("offset", AppConstants.DATA_LOAD_SIZE * pagerCount);
			params.put("size", AppConstants.DATA_LOAD_SIZE);
			HttpClients.get(getActivity(), "http://papi.example/notifies/message.json", params, new TextHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					// Only a load-more that is still the latest request steps nowPager back, so
					// the next scroll retries that page.
					if (pagerCount > 0 && pagerCount == nowPager) {
						nowPager = pagerCount - 1;
					}
					mRefreshLayout.finishRefreshing();
					mRecyclerView.finishLoadingMore();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					// A response for a page other than the latest one is ignored, for example page
					// 2 arriving after a refresh has reset nowPager to 0.
					if (pagerCount != nowPager) {
						return;
					}
					JSONObject object = JSONObject.parseObject(responseString);
					String temp = object.getJSONArray("notifications").toJSONString();
					ArrayList<MessageEntity> entities = (ArrayList<MessageEntity>) JSONArray.parseArray(temp, MessageEntity.class);
					DataNullLayoutBian dataNullLayoutBian = (DataNullLayoutBian) view.findViewById(R.id.data_null_layout);
					if (entities.size() > 0) {
						dataNullLayoutBian.setVisibility(View.GONE);
						// pagerCount decides the mode; a response for a page other than the
						// current one is dropped above. Page 0 comes from the
						// initial load, pull-to-refresh or the no-network retry, and replaces the
						// list; later pages append.
						if(pagerCount > 0) {
							mAdapter.addmDatas(entities);
						} else {
							mAdapter.setmDatas(entities);
						}
					} else {
						// An empty later page steps nowPager back so the same page is asked for
						// next time. An empty page 0 clears the list and shows the empty panel
						// with its button hidden.
						if (nowPager > 0) {
							nowPager = pagerCount - 1;
						} else {
							mAdapter.setmDatas(entities);
							dataNullLayoutBian.setVisibility(View.VISIBLE);
							dataNullLayoutBian.setDataNullTextString("一个评论、点赞都不给人家，心碎ing…");
							dataNullLayoutBian.setDataNullBtnVisable(View.GONE);
						}
					}
					mRefreshLayout.finishRefreshing();
					mRecyclerView.finishLoadingMore();
				}
			});
		} else {
			view.findViewById(R.id.no_net_layout).setVisibility(View.VISIBLE);
			mRefreshLayout.finishRefreshing();
			mRecyclerView.finishLoadingMore();
		}
	}

	@Override
	public void scrollToTop() {
		// Acts only when no refresh is running: it scrolls to the top, then after 300 ms forces
		// the refresh header to show and reload the data.
		if (mRecyclerView != null && mRefreshLayout != null && !mRefreshLayout.IsRefreshing()) {
			mRecyclerView.smoothScrollToPosition(0, true);
			mRecyclerView.postDelayed(new Runnable() {
				@Override
				public void run() {
					mRefreshLayout.forceShowDogHeadAndRefreshData();
				}
			}, 300);
		}
	}
}
