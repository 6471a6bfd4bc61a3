/*
 * Builds a horizontal strip of user cards from a list of SearchUserInfo, each with avatar, name,
 * VIP badge and a follow button. As in the star strip, initView stores the index in temp and the
 * size in viewSize before each initChildView call, and the margins depend on them. The avatar
 * opens HomeOtherActivity with the user's id and home_flag "1". The follow button calls
 * SearchUserInfo.changeFriendShip, and the button and item change only after success.
 */
package com.quaviro.starpic.view.dynamicviewpageritem;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quaviro.starpic.R;
import com.quaviro.starpic.activity.HomeOtherActivity;
import com.quaviro.starpic.entity.SearchUserInfo;
import com.quaviro.starpic.utils.AbstractJsonResponseRequest;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.utils.Utils;

import java.util.ArrayList;

import org.apache.http.Header;

public class SearchEntranceViewpagerUserItemView extends DynamicItemView {
	public SearchEntranceViewpagerUserItemView(Context context, int margin, int layout, ArrayList list) {
		super(context, margin, layout, list);
	}

	/**
	 * Index of the card being built, set by initView before each initChildView call.
	 */
	int temp = 0;
	/**
	 * Set before the loop so initChildView can tell which card is the last.
	 */
	int viewSize;

	@Override
	void initView(ArrayList list) {
		if(list != null) {
			viewSize = list.size();
			for(int i=0; i<list.size(); i++) {
				View view = LayoutInflater.from(mContext).inflate(mLayout, this, false);
				temp = i;
				view = initChildView(view, list.get(i));
				addView(view);
			}
		}
	}

	@Override
	View initChildView(View mRootView, Object o) {
		final SearchUserInfo item = (SearchUserInfo) o;
		SimpleDraweeView mImageView = (SimpleDraweeView) mRootView.findViewById(R.id.item_user_pic);
		mImageView.setImageURI(Uri.parse(item.getHeadImg()));
		// 点击用户头像跳转到个人主页
		mImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, HomeOtherActivity.class);
				intent.putExtra("uid", item.getId());
				intent.putExtra("home_flag", "1");
				UIUtils.startActivity(intent);
			}
		});
		TextView mName = (TextView) mRootView.findViewById(R.id.item_name);
		mName.setText(item.getName());
		Button btnAttention = (Button) mRootView.findViewById(R.id.btn_attention);
		btnAttention.setText("关注");
		// Draws follow or unfollow from the item's current state.
		setFollowUserUI(item.isFollow(), mRootView.findViewById(R.id.btn_attention));
		mRootView.findViewById(R.id.btn_attention).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				SearchUserInfo.changeFriendShip(mContext, item, new AbstractJsonResponseRequest(true, mContext) {
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						super.onSuccess(statusCode, headers, responseString);
						// The UI takes the negated old value and then the item is toggled, so both
						// agree. A failed request leaves them as they were.
						setFollowUserUI(!item.isFollow(), v);
						item.setFollow(!item.isFollow());
					}
				});
			}
		});
		// State 0 hides the VIP badge. Any other value shows it.
		if (item.getState() == 0) {
			mRootView.findViewById(R.id.img_is_vip).setVisibility(GONE);
		} else {
			mRootView.findViewById(R.id.img_is_vip).setVisibility(VISIBLE);
		}
		// The card's natural width comes from measuring without limits.
		mRootView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int w = mRootView.getMeasuredWidth();
		// This is the gap between three cards after both outer margins. With screen 720, marginLR
		// 20 and card 200, (720 - 40 - 600) >> 1 = 40. When the cards overflow, the gap falls back
		// to 2px.
		int margin = (Utils.getScreenWidth() - (marginLR << 1) - (w * 3)) >> 1;
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mRootView.getLayoutParams();
		// The first card takes the outer left margin and the last card the outer right margin.
		// Middle cards get only the right gap, and one card alone counts as first.
		if(temp == 0) {
			params.leftMargin = marginLR;
			params.rightMargin = margin > 0?margin:2;
		} else {
			if(temp == (viewSize-1)) {
				params.leftMargin = 0;
				params.rightMargin = marginLR;
			} else {
				params.leftMargin = 0;
				params.rightMargin = margin > 0?margin:2;
			}
		}
		mRootView.setLayoutParams(params);
		return mRootView;
	}
	/**
	 * v must be a Button. Follow text in the resource colour on yellow when not followed. Unfollow
	 * text in white on gray when followed.
	 */
	public void setFollowUserUI(boolean isFollow,View v) {
		if (!isFollow) {
			((Button) v).setText("关注");
			((Button) v).setTextColor(mContext.getResources().getColor(R.color.c4f242b));
			v.setBackgroundResource(R.drawable.yellow_selecter);
		}else
		{
			((Button) v).setText("取消关注");
			((Button) v).setTextColor(Color.parseColor("#ffffff"));
			v.setBackgroundResource(R.drawable.gray_selecter);
		}
	}
}
