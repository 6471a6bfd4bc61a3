/*
 * Fills a horizontal row with one inflated card per Album in the supplied list. initView inflates
 * each card against this container, passes it to initChildView for its content, then sets the
 * card's width, height and left spacing. initChildView fills the cover, up to four thumbnails, the
 * owner's avatar and the text fields. It also makes the card's rl area open PublicAlbumActivity
 * for that album. Pixel sizes and decode sizes are computed once in static fields and shared by
 * every card.
 */
package com.quaviro.starpic.view.dynamicviewpageritem;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.quaviro.starpic.R;
import com.quaviro.starpic.activity.PublicAlbumActivity;
import com.quaviro.starpic.entity.lick.Album;
import com.quaviro.starpic.utils.Loger;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.view.MySimpleDraweeView;

import java.util.ArrayList;

public class VipAblumItemView extends DynamicItemView {

	private static final String TAG = "ArtistAblumItemView";

	/**
	 * Side of one thumbnail: the cover width minus three 2dp gaps, split four ways so img_1 to
	 * img_4 fit in one row; e.g. a 300px width with 4px gaps gives (300 - 12) / 4 = 72px. The
	 * avatar reuses this size.
	 */
	private static final int itemSize = (UIUtils.getHalfScreenWidthReduceDP16X3() - UIUtils.dip2px(2) * 3) / 4;
	public static int[] imgId = {R.id.img_1, R.id.img_2, R.id.img_3, R.id.img_4};

	/**
	 * Decodes the cover at its on-screen square size rather than at the source image size.
	 */
	private static final ResizeOptions options = new ResizeOptions(UIUtils.getHalfScreenWidthReduceDP16X3(),
			UIUtils.getHalfScreenWidthReduceDP16X3());
	private static final ResizeOptions itemSizeOptions = new ResizeOptions(itemSize, itemSize);

	public VipAblumItemView(Context context, int count, int layout, ArrayList mlist) {
		super(context, count, layout, mlist);
	}

	@Override
	void initView(ArrayList list) {
		if (list != null) {

			int listSize = list.size();
			for (int i = 0; i < listSize; i++) {
				// Inflated with this as parent but not attached, so the view gets LayoutParams
				// from this container, which the cast below relies on; addView attaches it after
				// sizing.
				View view = LayoutInflater.from(mContext).inflate(mLayout, this, false);
				initChildView(view, list.get(i));

				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
				// Only cards after the first get a 16dp left margin, so the row starts flush and
				// the cards are evenly spaced.
				if (i != 0) {
					params.setMargins(UIUtils.getDimens(R.dimen.dp16), 0, 0, 0);
				}
				params.width = UIUtils.getHalfScreenWidthReduceDP16X3();
				params.height = UIUtils.getScreenHeightByHalfScreenWidthReduceDP16X3();
				view.setLayoutParams(params);
				addView(view);
			}
		}
	}

	@Override
	public View initChildView(View mRootView, Object o) {

		// Every list entry is cast to Album, so any other type fails here.
		final Album album = (Album) o;
		configCover(mRootView, album);
		configFourPic(mRootView, album);
		configUserAvator(mRootView, album);

		((TextView) mRootView.findViewById(R.id.tv_ablum_content)).setText(album.title);
		((TextView) mRootView.findViewById(R.id.content_num)).setText(UIUtils.getString(R.string.txt_number,
				album.picCount));
		((TextView) mRootView.findViewById(R.id.name)).setText(album.user.nickName);

		RelativeLayout rl = (RelativeLayout) mRootView.findViewById(R.id.rl);
		rl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, PublicAlbumActivity.class);
				// The id and uid come from the final album captured for this card, so each card
				// opens its own album.
				intent.putExtra("albumid", album.id);
				intent.putExtra("uid", album.user.uid);
				UIUtils.startActivity(intent);
			}
		});
		return mRootView;
	}

	private void configUserAvator(View mRootView, Album album) {

		MySimpleDraweeView item_vip_brocast_head_icon = (MySimpleDraweeView) mRootView.findViewById(R.id.item_vip_brocast_head_icon);

		ViewGroup.LayoutParams params = item_vip_brocast_head_icon.getLayoutParams();
		params.height = itemSize;
		params.width = itemSize;
		item_vip_brocast_head_icon.setLayoutParams(params);

		item_vip_brocast_head_icon.setRoundDraweeViewUrl(album.user.bigAvatar);
	}

	private void configCover(View mRootView, Album album) {

		MySimpleDraweeView vip_brocast_mainphoto = (MySimpleDraweeView) mRootView.findViewById(R.id.vip_brocast_mainphoto);

		ViewGroup.LayoutParams params = vip_brocast_mainphoto.getLayoutParams();
		params.width = UIUtils.getHalfScreenWidthReduceDP16X3();
		params.height = UIUtils.getHalfScreenWidthReduceDP16X3();
		vip_brocast_mainphoto.setLayoutParams(params);

		vip_brocast_mainphoto.setDraweeViewScaleType(ScalingUtils.ScaleType.CENTER_CROP);
		vip_brocast_mainphoto.setResizeOptions(options);
		vip_brocast_mainphoto.setDraweeViewUrl(album.cover);
	}

	private void configFourPic(View mRootView, Album album) {

		// A null pics list hides the whole thumbnail row; otherwise the row is pinned to one
		// thumbnail's height.
		if (album.pics != null) {
			Loger.d(TAG, "album.pics is not null");
			LinearLayout iconListLayout = (LinearLayout) mRootView.findViewById(R.id.icon_list_layout);
			ViewGroup.LayoutParams params = iconListLayout.getLayoutParams();
			params.height = itemSize;
			iconListLayout.setLayoutParams(params);

			for (int i = 0; i < 4; i++) {
				// Slots past the end of the list are hidden, and pictures beyond four are ignored;
				// e.g. two pics show img_1 and img_2 and set img_3 and img_4 to GONE.
				if (i >= album.pics.size()) {
					mRootView.findViewById(imgId[i]).setVisibility(View.GONE);
				} else {
					int id = imgId[i];
					MySimpleDraweeView pic = (MySimpleDraweeView) mRootView.findViewById(id);
					pic.setResizeOptions(itemSizeOptions);
					pic.setDraweeViewScaleType(ScalingUtils.ScaleType.CENTER_CROP);
					pic.setDraweeViewUrl(album.pics.get(i));
				}
			}
		} else {
			Loger.d(TAG, "album.pics is null");
			mRootView.findViewById(R.id.icon_list_layout).setVisibility(View.GONE);
		}
	}
}
