/*
 * Lists the users in the app's stored black list as a three-column grid, with the list always read
 * from StarpicApp rather than fetched. Each cell shows a nickname and avatar: tapping the avatar
 * opens that user's HomeOtherActivity, and the button sends an unblack request. When that request
 * succeeds, the returned entry is removed from the stored list, the list is saved, and the grid
 * reloads from storage.
 */
package com.quaviro.starpic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.GridView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quaviro.starpic.HttpClients;
import com.quaviro.starpic.R;
import com.quaviro.starpic.StarpicApp;
import com.quaviro.starpic.entity.UserInfo;
import com.quaviro.starpic.utils.LoginUtils;
import com.quaviro.starpic.view.YytStarpicTitle;
import com.quaviro.starpic.view.recycler.ExRecyclerView;
import com.quaviro.starpic.view.recycler.adapter.CommonRecyclerAdapter;
import com.quaviro.starpic.view.recycler.holder.RecyclerViewHolder;

import org.apache.http.Header;

/**
 * 友尽列表
 * 
 * 
 */
public class FriendEndActivity extends BaseActivity
{
	private ExRecyclerView mRecyclerView;
	CommonRecyclerAdapter<UserInfo> endFriendAdapter;
	GridView gridView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_end);
		initTitle();
		mRecyclerView = (ExRecyclerView) findViewById(R.id.friend_end_gv);
		mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
		mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);//去除滑动到底部后的蓝色背景
		endFriendAdapter = new CommonRecyclerAdapter<UserInfo>(R.layout.item_like_hate) {
			
			@Override
			public void convert(RecyclerViewHolder helper, final UserInfo item)
			{
				
				helper.setText(R.id.star_name, item.getNickName());
				helper.setRoundImageByUrl(R.id.star_icon, item.getSmallAvatar());
				// The shared item layout is trimmed to avatar, name and a button styled as delete.
				helper.setViewVisablity(R.id.star_count, View.GONE);
				helper.setViewVisablity(R.id.user_layout, View.GONE);
				helper.setViewVisablity(R.id.star_btn, View.VISIBLE);
				helper.setBackGround(R.id.star_btn, R.drawable.yellow_selecter);
				helper.setText(R.id.star_btn, getResources().getText(R.string.del));
				helper.setOnClickListener(R.id.star_icon, new View.OnClickListener() {
					
					@Override
					public void onClick(View v)
					{
						
						Intent intent = new Intent(FriendEndActivity.this, HomeOtherActivity.class);
						// A type of 1 gives home_flag 1, and any other type gives 2.
						if (item.getType() == 1)
						{
							intent.putExtra("home_flag", 1);
						}
						else
						{
							intent.putExtra("home_flag", 2);
						}
						intent.putExtra("uid", item.getUid());
						startActivity(intent);
					}
				});
				helper.setOnClickListener(R.id.star_btn, new View.OnClickListener() {
					
					@Override
					public void onClick(View v)
					{
						
						RequestParams params = new RequestParams();
						params.put("userId", LoginUtils.getInstance().getUID());
						params.put("blackUserIds", item.getUid());
						HttpClients.get(FriendEndActivity.this, "https://papi.app.example/yim/user/unblack.json", params, new TextHttpResponseHandler() {
							
							// Failures are ignored, so the grid and the stored list stay
							// unchanged.
							@Override
							public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
							{
							}
							
							@Override
							public void onSuccess(int statusCode, Header[] headers, String responseString)
							{
								JSONArray array = StarpicApp.getBlackList();
								// Removes the first element of the response's data array; the
								// stored list changes only if one of its entries equals that
								// element.
								array.remove(JSONObject.parseObject(responseString).getJSONArray("data").get(0));
								StarpicApp.saveBlackList(array.toJSONString());
								// Reloading from storage keeps the grid matching exactly what was
								// saved.
								setAdapterData();
							}
						});
						
					}
				});
			}
		};
		mRecyclerView.setAdapter(endFriendAdapter);
		// Fills the grid once at start, after the adapter is attached.
		setAdapterData();
	}
	
	void initTitle()
	{
		YytStarpicTitle title = getTitleBar();
		title.setLeftImageAndClick(R.drawable.title_back_red_selector, new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		title.setTitleText("友尽列表");
	}
	void setAdapterData(){
		// Round-trips the stored list through a JSON string to turn its entries into UserInfo
		// objects.
		endFriendAdapter.setmDatas(JSONArray.parseArray(StarpicApp.getBlackList().toJSONString(), UserInfo.class));
		
	}
}
