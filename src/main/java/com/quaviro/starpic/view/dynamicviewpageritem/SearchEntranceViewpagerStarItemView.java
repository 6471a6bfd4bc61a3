/*
 * Builds a horizontal strip of star cards from a list of SearchStarInfo, one inflated layout per
 * entry, with avatar, name, fan count and a like button. initView stores each child's index in
 * temp and the list size in viewSize before calling initChildView, which reads both fields to pick
 * that card's margins. Tapping the avatar opens HomeStarActivity for the star. The like button
 * calls SearchStarInfo.changeLikeHate and flips only after the request succeeds.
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
import com.quaviro.starpic.activity.HomeStarActivity;
import com.quaviro.starpic.entity.SearchStarInfo;
import com.quaviro.starpic.utils.AbstractJsonResponseRequest;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.utils.Utils;

import java.util.ArrayList;

import org.apache.http.Header;

public class SearchEntranceViewpagerStarItemView extends DynamicItemView {

	public SearchEntranceViewpagerStarItemView(Context context, int margin, int layout, ArrayList list) {
		super(context, margin, layout, list);
	}

	/**
	 * Written by initView just before each initChildView call. A direct call to initChildView
	 * reuses the last stored index.
	 */
	int temp = 0;
	int viewSize = 0;
	@Override
	void initView(ArrayList list) {
		if(list != null) {
			viewSize = list.size();
			for(int i=0; i<list.size(); i++) {
				// The card is inflated with this view as parent but not attached, so its root gets
				// layout params that the margin code below edits before addView.
				View view = LayoutInflater.from(mContext).inflate(mLayout, this, false);
				temp = i;
				view = initChildView(view, list.get(i));
				addView(view);
			}
		}
	}

	@Override
	View initChildView(View mRootView, Object o) {
		final SearchStarInfo item = (SearchStarInfo) o;
		SimpleDraweeView mImage = (SimpleDraweeView) mRootView.findViewById(R.id.item_star_pic);
		mImage.setImageURI(Uri.parse(item.getHeadImg()));
		mImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, HomeStarActivity.class);
				intent.putExtra("uid", item.getId());
				UIUtils.startActivity(intent);
			}
		});
		TextView mName = (TextView) mRootView.findViewById(R.id.item_name);
		mName.setText(item.getName());
		Button mFollow = (Button) mRootView.findViewById(R.id.btn_search_like);
		mFollow.setText("喜欢");
		TextView mFans = (TextView) mRootView.findViewById(R.id.item_fans);
		mFans.setText(getResources().getString(R.string.hot_search_placeholder_fans, item.getFans()));
		// Sets text, colour and background from the current like state.
		setFollowUserUI(item.isLike(),mRootView.findViewById(R.id.btn_search_like));
		mRootView.findViewById(R.id.btn_search_like).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				SearchStarInfo.changeLikeHate(mContext, item, new AbstractJsonResponseRequest(true, mContext) {
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						super.onSuccess(statusCode, headers, responseString);
						// The button is drawn from the negated old value before the item is
						// toggled, so both end on the new state. On failure neither changes.
						setFollowUserUI(!item.isLike(),v);
						item.setLike(!item.isLike());
					}
				});
			}
		});
		// Unconstrained measuring gives the card's natural width before any layout pass.
		mRootView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int w = mRootView.getMeasuredWidth();
		// This is the spare width left by three cards and both outer margins, split into two gaps.
		// For example, screen 1080, marginLR 30 and card 300 give (1080 - 60 - 900) >> 1 = 60. A
		// zero or negative result falls back to 2px below.
		int margin = (Utils.getScreenWidth() - (marginLR << 1) - (w * 3)) >> 1;
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mRootView.getLayoutParams();
		// The first card gets the outer left margin and the last gets the outer right margin. The
		// others get only a right gap. A single card takes the first branch.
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
	 * v must be a Button. Not liked shows the like label in the resource colour on the yellow
	 * selector. Liked shows the cancel label in white on the gray selector.
	 */
	public void setFollowUserUI(boolean isFollow,View v) {
		if (!isFollow) {
			((Button) v).setText("喜欢");
			((Button) v).setTextColor(mContext.getResources().getColor(R.color.c4f242b));
			((Button) v).setBackgroundResource(R.drawable.yellow_selecter);
		} else {
			((Button) v).setText("取消喜欢");
			((Button) v).setTextColor(Color.parseColor("#ffffff"));
			((Button) v).setBackgroundResource(R.drawable.gray_selecter);
		}
	}
}
