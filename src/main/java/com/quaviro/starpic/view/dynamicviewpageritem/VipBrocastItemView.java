/*
 * Lays out one card per AlbumItem in the supplied list and spaces the cards for a row showing two
 * per screen. initView records the list size in viewSize. Before filling each card it stores that
 * card's index in temp, which initChildView reads to pick the card's margins. initChildView fills
 * the cover, avatar, texts and up to four preview images. It wires the cover to
 * PublicAlbumActivity and the avatar to HomeOtherActivity, then measures the card to work out the
 * gap.
 */
package com.quaviro.starpic.view.dynamicviewpageritem;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviro.starpic.R;
import com.quaviro.starpic.activity.HomeOtherActivity;
import com.quaviro.starpic.activity.PublicAlbumActivity;
import com.quaviro.starpic.entity.AlbumItem;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.utils.Utils;
import com.quaviro.starpic.view.MySimpleDraweeView;

import java.util.ArrayList;

public class VipBrocastItemView extends DynamicItemView {
	
	int viewSize;

	/**
	 * 构造
	 * 
	 * @param context
	 */
	public VipBrocastItemView(Context context, int count, int layout, ArrayList mlist) {
		super(context, count, layout, mlist);
	}

	@Override
	void initView(ArrayList list) {
		if (list != null) {
			// Kept in a field because initChildView has no index parameter and needs the count to
			// recognise the last card.
			viewSize = list.size();
			for (int i = 0; i < list.size(); i++) {
				View view = LayoutInflater.from(mContext).inflate(mLayout, this, false);
				// Must be set before initChildView runs, because initChildView reads temp to
				// choose margins for this position.
				temp = i;
				initChildView(view, list.get(i));
				addView(view);
			}
		}
	}

	int temp = 0;

	@Override
	View initChildView(View mRootView, Object o) {
		final AlbumItem item = (AlbumItem) o;
		//专辑封面图片
		MySimpleDraweeView mImageView = (MySimpleDraweeView) mRootView.findViewById(R.id.vip_brocast_mainphoto);
		mImageView.setDraweeViewUrl(item.getCover());
		mImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, PublicAlbumActivity.class);
				intent.putExtra("albumid", item.getId());
				intent.putExtra("uid", item.getUser().getUid());
				UIUtils.startActivity(intent);
			}
		});
		//封面中的用户头像
		MySimpleDraweeView mRoundUserImg = (MySimpleDraweeView) mRootView.findViewById(R.id.item_vip_brocast_head_icon);
		mRoundUserImg.setRoundDraweeViewUrl(item.getUser().getSmallAvatar());
		mRoundUserImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, HomeOtherActivity.class);
				intent.putExtra("uid", item.getUser().getUid());
				intent.putExtra("home_flag", 2);
				UIUtils.startActivity(intent);
			}
		});
		//用户名字
		((TextView) mRootView.findViewById(R.id.name)).setText(item.getUser().getNickName());
		//封面中的描述例如几张图片在更新
		((TextView) mRootView.findViewById(R.id.content_num)).setText(getResources().
				getString(R.string.hot_search_placeholder_num, item.getPicCount()));
		//专辑描述
		((TextView) mRootView.findViewById(R.id.tv_ablum_content)).setText(item.getTitle());
		//专辑展示的前四张左图
		
		MySimpleDraweeView mImageView1 = (MySimpleDraweeView) mRootView.findViewById(R.id.img_1);
		MySimpleDraweeView mImageView2 = (MySimpleDraweeView) mRootView.findViewById(R.id.img_2);
		MySimpleDraweeView mImageView3 = (MySimpleDraweeView) mRootView.findViewById(R.id.img_3);
		MySimpleDraweeView mImageView4 = (MySimpleDraweeView) mRootView.findViewById(R.id.img_4);
		// Only indexes 0 to 3 match a case, so extra pictures are ignored; with fewer than four
		// pictures, the remaining image views are left as inflated. Autoplay is turned off so GIF
		// previews stay still.
		for (int i = 0; i < item.getPics().size(); i++) {
			String tempUrl = item.getPics().get(i);
			switch (i) {
			case 0:
				mImageView1.setDraweeViewUrl(tempUrl);
				mImageView1.setAutoPlayAnimations(false);//不自动播放gif动画
				break;
			case 1:
				mImageView2.setDraweeViewUrl(tempUrl);
				mImageView2.setAutoPlayAnimations(false);
				break;
			case 2:
				mImageView3.setDraweeViewUrl(tempUrl);
				mImageView3.setAutoPlayAnimations(false);
				break;
			case 3:
				mImageView4.setDraweeViewUrl(tempUrl);
				mImageView4.setAutoPlayAnimations(false);
				break;
			}
		}
		
		//手机屏宽度 - 左右旁边空余 - 单个view的宽度 * 2(屏幕上显示2个) 等于 每个item四周应该增加的距离值的总和
		int intw = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int inth = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		mRootView.measure(intw, inth);
		int intwidth =  mRootView.getMeasuredWidth();
		// Spare width after the side margins and two cards, halved; e.g. screen 1080, marginLR 20
		// and card width 500 give (1080 - 40 - 1000) >> 1 = 20px. When the cards overflow, the
		// value is zero or negative and the fallback of 2 below is used.
		int gap = (Utils.getScreenWidth() - (marginLR << 1) - (intwidth * 2)) >> 1;
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mRootView.getLayoutParams();
		// The first card gets a 10px left edge, the last a 10px right edge with no gap, and all
		// others only the gap on the right; a single card takes the first branch.
		if (temp == 0) {
			params.leftMargin = 10;
			params.rightMargin = (gap > 0) ? gap : 2;
		} else if (temp == viewSize - 1){
			params.leftMargin = 0;
			params.rightMargin = 10;
		}else {
			params.leftMargin = 0;
			params.rightMargin = (gap > 0) ? gap : 2;
		}

		mRootView.setLayoutParams(params);
		return mRootView;
	}

}
