/*
 * Shows a paged list of topics loaded as JSON from a fixed endpoint, using the loading, empty and
 * success states of MyBaseActivity. onLoad parses the first page into a field, and
 * createSuccessView then builds the list from it. Scrolling to the end requests the same URL with
 * offset and size parameters, and processLoadMoreResult appends what comes back. Tapping a row
 * opens that topic.
 */
package com.quaviro.starpic.activity.lick.topic;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.facebook.imagepipeline.common.ResizeOptions;
import com.loopj.android.http.RequestParams;
import com.quaviro.starpic.R;
import com.quaviro.starpic.activity.lick.MyBaseActivity;
import com.quaviro.starpic.activity.lick.TopicListActivity;
import com.quaviro.starpic.entity.lick.FavoritesMyTopicInfo;
import com.quaviro.starpic.utils.ToastUtils;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.utils.Utils;
import com.quaviro.starpic.view.LoadingPage;
import com.quaviro.starpic.view.MySimpleDraweeView;
import com.quaviro.starpic.view.YytStarpicTitle;
import com.quaviro.starpic.view.recycler.ExRecyclerView;
import com.quaviro.starpic.view.recycler.adapter.CommonRecyclerAdapter;
import com.quaviro.starpic.view.recycler.holder.RecyclerViewHolder;

import java.util.List;

/**
 * 描述：更多话题
 */
public class MoreTopicsActivity extends MyBaseActivity<FavoritesMyTopicInfo>
{
	private YytStarpicTitle mTitleBar;
	
	private ExRecyclerView mRecyclerView;
	private ResizeOptions options;
	
	private List<FavoritesMyTopicInfo> mInfoList;
	private CommonRecyclerAdapter<FavoritesMyTopicInfo> mAdapter;
	
	
	public MoreTopicsActivity()
	{
		// Built once per activity instance and shared by every row's content image.
		options = new ResizeOptions(UIUtils.getDimens(R.dimen.dp71_5),UIUtils.getDimens(R.dimen.dp71_5));
	}
	
	
	@Override
	public void modifyLoadingPageInfo()
	{
		super.modifyLoadingPageInfo();
		mLayout.getTvEmpty().setText("没有更多数据啦~");
	}
	
	@Override
	public LoadingPage.LoadResult onLoad(String jsonData)
	{
		// Kept in a field because createSuccessView fills the adapter from it afterwards; onLoad
		// has to run first.
		mInfoList = Utils.parserListData(jsonData,FavoritesMyTopicInfo.class,null);
		return check(mInfoList);
	}

	@Override
	public View createSuccessView()
	{
		View view = UIUtils.inflate(R.layout.activity_lick_force_and_god_list);
		configRecyclerView(view);
		configAdapter();
		if(mInfoList != null && mInfoList.size() > 0)
		{
			mAdapter.setmDatas(mInfoList, "id");
			// The page counter is advanced only when the first page has rows, so an empty first
			// load leaves it unchanged.
			super.increasePageNum();
		}
		return view;
	}

	private void configAdapter()
	{
		mAdapter = new CommonRecyclerAdapter<FavoritesMyTopicInfo>(R.layout.item_my_topic_collect)
			{
					@Override
					public void convert(RecyclerViewHolder helper,FavoritesMyTopicInfo item)
					{
						// The content image is decoded with the shared resize options; the avatar
						// uses the round variant with the user's bigAvatar URL.
						MySimpleDraweeView drawViewContent = helper.getView(R.id.iv_default);
						drawViewContent.setResizeOptions(options);
						drawViewContent.setDraweeViewUrl(item.image);
						
						MySimpleDraweeView drawViewRound = helper.getView(R.id.iv_user_pic);
						drawViewRound.setRoundDraweeViewUrl(item.user.bigAvatar);
						
						helper.setText(R.id.tv_content, item.description);
						helper.setText(R.id.tv_name, item.user.nickName);
						helper.setText(R.id.tv_title, item.title);
					}
		};
		mRecyclerView.setAdapter(mAdapter);
	}



	private void configRecyclerView(View view) 
	{
		mRecyclerView = (ExRecyclerView) view.findViewById(R.id.recycler_view);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);//取消滑动到底部的阴影
		// Each load-more request reuses getUrl and builds fresh parameters, so offset reflects
		// pages already added.
		mRecyclerView.setOnLoadingMoreListener(new ExRecyclerView.OnLoadingMoreListener() {
			@Override
			public void loadingMoreData() 
			{
				onLoadMoreData(getUrl(), getRequestParams());
			}
		});
		mRecyclerView.setComRecOnItemClickListener(new CommonRecyclerAdapter.OnItemClickListener()
		{
			// The data index is the adapter position minus one, so position 1 opens the first
			// topic in the list.
			@Override
			public void onItemClick(RecyclerViewHolder holder) 
			{
				//点击话题进入话题详情页面
				TopicListActivity.launch(MoreTopicsActivity.this, ((FavoritesMyTopicInfo) mAdapter.getmDatas().get(holder.getAdapterPosition()-1)).id);
					
			}
		});
	}
	
	@Override
	protected void processLoadMoreResult(List<FavoritesMyTopicInfo> moreData) 
	{
		super.processLoadMoreResult(moreData);
		// A null or empty page shows a toast and leaves the counter alone, so the next attempt
		// asks for the same offset.
		if(moreData != null && moreData.size() > 0)
		{
			mAdapter.addmDatas(moreData, "id");
			increasePageNum();
		}
		else
		{
			ToastUtils.showToast("没有更多数据了!");
		}
		// Called on both branches so the recycler's load-more state ends whether or not rows
		// arrived.
		mRecyclerView.finishLoadingMore();
	}
	
    @Override
	public RequestParams getRequestParams()
	{
		RequestParams requestParams = new RequestParams();
		// Offset and size come from the base class's paging state and are recomputed on every
		// call.
		requestParams.put("offset", getOffset());
		requestParams.put("size", getSize());
		return requestParams;
	}

	@Override
	public String getUrl() 
	{
		return "http://api.example/operate/topic/list.json";
	}


	@Override
	public void setTitleBar() 
	{
		mTitleBar = getTitleBar();
		mTitleBar.setTitleText(R.string.txt_more_topic);
		mTitleBar.setLeftImageAndClick(R.drawable.login_back_icon,
		new View.OnClickListener()
		{
		    @Override
		    public void onClick(View v) 
		    {
		    	finish();
		    }
		});
	}
}
