/*
 * Binds album entries to cells of a RecyclerView through CommonRecyclerAdapter, using the
 * item_home_my_picture layout. For each album, convert sizes a square cover and a strip of four
 * thumbnails from the current display width. It then fills in the title, picture count, time and a
 * personal marker, and loads up to four thumbnails from the album's picture list. Tapping the
 * cover opens PublicAlbumActivity for that album when the network check passes. The uid given to
 * the second constructor is sent with each tap; with the first constructor it stays 0.
 */
package com.quaviro.starpic.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.facebook.drawee.drawable.ScalingUtils;
import com.quaviro.starpic.R;
import com.quaviro.starpic.activity.PublicAlbumActivity;
import com.quaviro.starpic.entity.AlbumItem;
import com.quaviro.starpic.utils.ToastUtils;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.utils.Utils;
import com.quaviro.starpic.view.MySimpleDraweeView;
import com.quaviro.starpic.view.recycler.adapter.CommonRecyclerAdapter;
import com.quaviro.starpic.view.recycler.holder.RecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MypictureFragmentAdapter extends CommonRecyclerAdapter<AlbumItem> {

	int wh;

	private LayoutInflater layoutInflator;

	private Context mContext;

	private List<AlbumItem> mInfos;
	private long uid;

	public MypictureFragmentAdapter(Context context) {
		super(R.layout.item_home_my_picture);
		this.mContext = context;
		this.mInfos = new ArrayList<>();
		layoutInflator = LayoutInflater.from(context);
	}

	public MypictureFragmentAdapter(Context context, long uid) {
		super(R.layout.item_home_my_picture);
		this.mContext = context;
		this.uid = uid;
		this.mInfos = new ArrayList<>();
		layoutInflator = LayoutInflater.from(context);
	}

	@Override
	public void convert(RecyclerViewHolder helper, final AlbumItem mAlbumItem) {

		// The context is cast to Activity, so the adapter must be built with an Activity; the
		// width is read again on every bind and stored in wh.
		WindowManager windowManager = ((Activity) mContext).getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		wh = display.getWidth();
		// Two cells share the width left after 16 dp of spacing: on a 1080-pixel display where
		// dip2px(16) returns 48, itemW is (1080 - 48) / 2 = 516.
		final int itemW = (wh - UIUtils.dip2px(16)) / 2;

		ViewGroup.LayoutParams param = helper.getView(R.id.home_file_pic).getLayoutParams();
		param.width = itemW;
		param.height = itemW;
		helper.getView(R.id.home_file_pic).setLayoutParams(param);

		ViewGroup.LayoutParams paramFilePic = helper.getView(R.id.icon_list_layout).getLayoutParams();
		paramFilePic.width = itemW;
		paramFilePic.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		helper.getView(R.id.icon_list_layout).setLayoutParams(paramFilePic);

		// Four thumbnails fit in the cell width after two 1.5 dp gaps; if dip2px(1.5f) returns 5,
		// itemTwoW is (516 - 10) / 4 = 126 with integer division.
		int itemTwoW = (itemW - UIUtils.dip2px(1.5f) * 2) / 4;

		// One LayoutParams object, with only its height changed, is given to all four thumbnail
		// views, so they share the same width and height settings.
		ViewGroup.LayoutParams paramTwoPicture = helper.getView(R.id.id_picture_frist_iv).getLayoutParams();
		paramTwoPicture.height = itemTwoW;
		helper.getView(R.id.id_picture_frist_iv).setLayoutParams(paramTwoPicture);
		helper.getView(R.id.id_picture_two_iv).setLayoutParams(paramTwoPicture);
		helper.getView(R.id.id_picture_three_iv).setLayoutParams(paramTwoPicture);
		helper.getView(R.id.id_picture_four_iv).setLayoutParams(paramTwoPicture);

		helper.getView(R.id.home_file_pic).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The activity receives the album id and uid as extras; without a network
				// connection only a toast is shown and nothing is opened.
				if (Utils.isNetValid(mContext)) {
					Intent intent = new Intent(mContext, PublicAlbumActivity.class);
					intent.putExtra("albumid", mAlbumItem.getId());
					intent.putExtra("uid", uid);
					mContext.startActivity(intent);
				} else {
					ToastUtils.showToast("网络未连接");
				}
			}
		});

		helper.setText(R.id.home_file_name_tv, mAlbumItem.getTitle());
		// The count is wrapped in parentheses, so an album with 12 pictures shows (12).
		helper.setText(R.id.home_file_name_count_tv, "(" + mAlbumItem.getPicCount() + ")");
		helper.setText(R.id.home_file_time_tv, Utils.generateTraceTime(mAlbumItem.getCreatedAt()));

		// The marker uses GONE rather than INVISIBLE, so it takes no space for albums that are not
		// personal.
		if (mAlbumItem.isPersonal()) {
			helper.setViewVisablity(R.id.home_file_personal_iv, View.VISIBLE);
		} else {
			helper.setViewVisablity(R.id.home_file_personal_iv, View.GONE);
		}

		MySimpleDraweeView draweeView = helper.getView(R.id.home_file_pic);
		// The cover and the thumbnails are center-cropped so that each image fills its square cell
		// without stretching.
		draweeView.setDraweeViewScaleType(ScalingUtils.ScaleType.CENTER_CROP);
		draweeView.setDraweeViewUrl(mAlbumItem.getCover());

		MySimpleDraweeView draweeView_frist_iv = helper.getView(R.id.id_picture_frist_iv);
		draweeView_frist_iv.setDraweeViewScaleType(ScalingUtils.ScaleType.CENTER_CROP);
		MySimpleDraweeView draweeView_two_iv = helper.getView(R.id.id_picture_two_iv);
		draweeView_two_iv.setDraweeViewScaleType(ScalingUtils.ScaleType.CENTER_CROP);
		MySimpleDraweeView draweeView_three_iv = helper.getView(R.id.id_picture_three_iv);
		draweeView_three_iv.setDraweeViewScaleType(ScalingUtils.ScaleType.CENTER_CROP);
		MySimpleDraweeView draweeView_four_iv = helper.getView(R.id.id_picture_four_iv);
		draweeView_four_iv.setDraweeViewScaleType(ScalingUtils.ScaleType.CENTER_CROP);

		// With 1 to 4 pictures, that many slots are filled from the left and the rest get the
		// default icon. With 0 or more than 4 pictures, all four slots get the default icon. When
		// getPics() is null, all four slots also get the default icon.
		if (null != mAlbumItem.getPics()) {
			if (mAlbumItem.getPics().size() == 1) {
				// Picture entries are cast to String and used as image URLs.
				draweeView_frist_iv.setDraweeViewUrl((String) mAlbumItem.getPics().get(0));
				draweeView_two_iv.setDraweeViewResId(R.drawable.home_page_default_icon);
				draweeView_three_iv.setDraweeViewResId(R.drawable.home_page_default_icon);
				draweeView_four_iv.setDraweeViewResId(R.drawable.home_page_default_icon);
			} else if (mAlbumItem.getPics().size() == 2) {
				draweeView_frist_iv.setDraweeViewUrl((String) mAlbumItem.getPics().get(0));
				draweeView_two_iv.setDraweeViewUrl((String) mAlbumItem.getPics().get(1));
				draweeView_three_iv.setDraweeViewResId(R.drawable.home_page_default_icon);
				draweeView_four_iv.setDraweeViewResId(R.drawable.home_page_default_icon);
			} else if (mAlbumItem.getPics().size() == 3) {
				draweeView_frist_iv.setDraweeViewUrl((String) mAlbumItem.getPics().get(0));
				draweeView_two_iv.setDraweeViewUrl((String) mAlbumItem.getPics().get(1));
				draweeView_three_iv.setDraweeViewUrl((String) mAlbumItem.getPics().get(2));
				draweeView_four_iv.setDraweeViewResId(R.drawable.home_page_default_icon);
			} else if (mAlbumItem.getPics().size() == 4) {
				draweeView_frist_iv.setDraweeViewUrl((String) mAlbumItem.getPics().get(0));
				draweeView_two_iv.setDraweeViewUrl((String) mAlbumItem.getPics().get(1));
				draweeView_three_iv.setDraweeViewUrl((String) mAlbumItem.getPics().get(2));
				draweeView_four_iv.setDraweeViewUrl((String) mAlbumItem.getPics().get(3));
			} else {
				draweeView_frist_iv.setDraweeViewResId(R.drawable.home_page_default_icon);
				draweeView_two_iv.setDraweeViewResId(R.drawable.home_page_default_icon);
				draweeView_three_iv.setDraweeViewResId(R.drawable.home_page_default_icon);
				draweeView_four_iv.setDraweeViewResId(R.drawable.home_page_default_icon);
			}
		} else {
			draweeView_frist_iv.setDraweeViewResId(R.drawable.home_page_default_icon);
			draweeView_two_iv.setDraweeViewResId(R.drawable.home_page_default_icon);
			draweeView_three_iv.setDraweeViewResId(R.drawable.home_page_default_icon);
			draweeView_four_iv.setDraweeViewResId(R.drawable.home_page_default_icon);
		}

	}
}
