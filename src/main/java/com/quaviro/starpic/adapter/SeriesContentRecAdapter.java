/*
 * Binds comment rows for a series: avatar, name, level, VIP icon, time, text and a like control
 * with its count. Tapping the avatar opens the author's home through an Intent. Tapping the like
 * icon calls supportOrCancelSupportComment, which sends one request at a time and flips the
 * comment's like state on a successful reply.
 */
package com.quaviro.starpic.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quaviro.starpic.HttpClients;
import com.quaviro.starpic.R;
import com.quaviro.starpic.activity.HomeOtherActivity;
import com.quaviro.starpic.entity.lick.Comment;
import com.quaviro.starpic.utils.Loger;
import com.quaviro.starpic.utils.LoginUtils;
import com.quaviro.starpic.utils.ToastUtils;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.utils.Utils;
import com.quaviro.starpic.view.MySimpleDraweeView;
import com.quaviro.starpic.view.recycler.adapter.CommonRecyclerAdapter;
import com.quaviro.starpic.view.recycler.holder.RecyclerViewHolder;

import org.apache.http.Header;

public class SeriesContentRecAdapter extends CommonRecyclerAdapter<Comment> {

	private static final String TAG = "SeriesContentRecAdapter";
	private boolean isSupporting;

	/**
	 * Both arguments are ignored; the layout is fixed.
	 */
	public SeriesContentRecAdapter(Context context, int layoutId) {
		super(R.layout.item_series_content_comment);
	}

	@Override
	public void convert(final RecyclerViewHolder helper,final Comment item) {
		MySimpleDraweeView draweeView = helper.getView(R.id.user_icon);

		draweeView.setRoundDraweeViewUrl(item.headImg);
		
		helper.setText(R.id.user_name,item.userName);
		
		// A level of zero or less hides the label, but INVISIBLE keeps its space in the row.
		if(item.level>0)
		{
			helper.setViewVisablity(R.id.tv_level, View.VISIBLE);			
			helper.setText(R.id.tv_level,UIUtils.getString(R.string.txt_level,item.level));
		}
		else{
			helper.setViewVisablity(R.id.tv_level, View.INVISIBLE);
		}
		
		helper.setViewVisablity(R.id.iv_item_vip_icon, item.vuser?View.VISIBLE:View.GONE);
		
		helper.setOnClickListener(R.id.user_icon,new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(item.userId != LoginUtils.getInstance().getUID())
				{
					Intent intent = new Intent(UIUtils.getContext(), HomeOtherActivity.class);
					// home_flag: 1 = user home, 2 = star home
					if(!item.vuser)
					{
						intent.putExtra("home_flag",1);
					}else{
						intent.putExtra("home_flag",2);
					}
					intent.putExtra("uid", item.userId);
					UIUtils.startActivity(intent);
				}
			}
			
		});
		helper.setImageResource(R.id.zan_comment,item.supported?R.drawable.zan_down:R.drawable.zan_up);
		
		// The like count follows the same rule: it is shown only when above zero.
		if(item.totalSupports>0)
		{
			helper.setText(R.id.tv_zan_count, ""+item.totalSupports);
			helper.setViewVisablity(R.id.tv_zan_count, View.VISIBLE);
		}
		else{
			helper.setViewVisablity(R.id.tv_zan_count, View.INVISIBLE);
		}
		
		((TextView)helper.getView(R.id.tv_zan_count)).setTextColor(item.supported?UIUtils.getColor(R.color.ffe707):UIUtils.getColor(R.color.c7b7b7b));
		
		helper.setText(R.id.comment_time, Utils.getOverTime(item.dateCreated));
		
		helper.setText(R.id.comment_content, item.content);
		
		helper.setOnClickListener(R.id.zan_comment, new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The current state picks the cancel or the like endpoint.
				if(item.supported)
				{
					supportOrCancelSupportComment(item, "http://papi.photoapp.example/operate/comment/cancelsupport.json");
				}else
				{
					supportOrCancelSupportComment(item,"http://papi.photoapp.example/operate/comment/support.json");
				}
			}
			
		});
	}
	
	/**
	 * isSupporting is one flag for the whole adapter, so while any request is pending, taps on
	 * every row are dropped. Both callbacks reset it, which lets the next tap through.
	 */
	private void supportOrCancelSupportComment(Comment item,String url)
	{
		if(!isSupporting)
		{
			isSupporting = true;
		}else{
			return;
		}
		
		RequestParams params = new RequestParams();
		// The request is a GET, with these two values sent as query parameters.
		params.put("belongId", item.belongId);
		params.put("commentId", item.id);
		
		HttpClients.get(UIUtils.getContext(), url, params, new TextHttpResponseHandler(){

			@Override
			public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
				Loger.e(TAG, "on Fileure responseString:"+responseString);
				ToastUtils.showToast(UIUtils.getString(R.string.request_failure));
				
				isSupporting = false;
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				JSONObject jsonObject = JSON.parseObject(responseString);
				// Either a true success field or an rs value of 200 counts as success. A reply
				// with neither leaves the comment unchanged but still clears the flag.
				if((jsonObject.getBoolean("success") != null && jsonObject
						.getBoolean("success"))
						|| jsonObject.getIntValue("rs") == 200)
				{
					// Flips relative to the current state: liked with 7 becomes unliked with 6.
					// All rows are then rebound.
					item.supported = !item.supported;
					if(item.supported)
					{
						item.totalSupports++;
					}else
					{
						item.totalSupports--;
					}
					
					notifyDataSetChanged();
				}
				
				isSupporting = false;
			}
			
		});
		
	}

}
