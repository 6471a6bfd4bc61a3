/*
 * Backs a ListView of editable profile rows. Each row is wrapped in a SlideView that can slide
 * open to show a delete area. getView puts the row layout inside a new SlideView, keeps its child
 * views in a ViewHolder stored as the tag, and decides per position whether the head image, the
 * value text or neither is shown. Every SlideView reports to onSlide, which keeps
 * mLastSlideViewWithStatusOn on the one open row; the delete click uses that field to scroll the
 * open row back after removing the item. The two partial-update methods rewrite one visible row's
 * value text without rebinding the list.
 */
package com.quaviro.starpic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaviro.starpic.R;
import com.quaviro.starpic.entity.VermicelliItem;
import com.quaviro.starpic.view.MySimpleDraweeView;
import com.quaviro.starpic.view.slidelistview.SlideView;

import java.util.Arrays;
import java.util.List;

public class MyVermicelliEditAdapter extends BaseAdapter implements SlideView.OnSlideListener {
	private int[] filter = { 1, 2, 3, 4, 5, 6, 7 };
	private Context mContext;
	private List<VermicelliItem.VermicelliChild> datalist;
	private LayoutInflater mInflater;
	private ListView homeMyVermicelliView;
	private SlideView mLastSlideViewWithStatusOn;

	/**
	 * Natural width of the delete holder, measured once in setMargin and reused for every row; 0
	 * means it has not been measured yet.
	 */
	private int width;

	public MyVermicelliEditAdapter(Context context, List<VermicelliItem.VermicelliChild> mlist, ListView myHomeMyVermicelliView) {
		mContext = context;
		datalist = mlist;
		homeMyVermicelliView = myHomeMyVermicelliView;
		mInflater = LayoutInflater.from(mContext);
	}

	public void updateData(List<VermicelliItem.VermicelliChild> mlist) {
		datalist = mlist;
		notifyDataSetChanged();
	}

	/**
	 * @Description: 更新某一项得值
	 */
	public void updateProgressPartly(ListView myListView, int index, String value) {
		// 得到当前界面，可见的item项的最小位置
		int visibleFirstPosi = myListView.getFirstVisiblePosition();
		// 得到当前界面，可见的item项的最大位置
		int visibleLastPosi = myListView.getLastVisiblePosition();

		/**
		 * 只更新可见区域
		 */
		if (index >= visibleFirstPosi && index <= visibleLastPosi) {
			// The index is an adapter position, but getChildAt counts only the rows on screen, so
			// the first visible position is subtracted: with rows 5 to 9 visible, index 7 maps to
			// child 2.
			View view = myListView.getChildAt(index - visibleFirstPosi); // 得到相应的item
			// A row whose tag is null or not a ViewHolder is left unchanged.
			if (view.getTag() instanceof ViewHolder) {
				ViewHolder vh = (ViewHolder) view.getTag();
				vh.value.setText(value); // 改变item显示的值
			}
		}
	}

	/**
	 * @Description: 更新某一项得值
	 */
	public void updateSignProgressPartly(ListView myListView, int index, String nickname) {
		// 得到当前界面，可见的item项的最小位置
		int visibleFirstPosi = myListView.getFirstVisiblePosition();
		// 得到当前界面，可见的item项的最大位置
		int visibleLastPosi = myListView.getLastVisiblePosition();

		/**
		 * 只更新可见区域
		 */
		if (index >= visibleFirstPosi && index <= visibleLastPosi) {
			// Same position-to-child mapping as updateProgressPartly; here the nickname replaces
			// the value text.
			View view = myListView.getChildAt(index - visibleFirstPosi); // 得到相应的item
			if (view.getTag() instanceof ViewHolder) {
				ViewHolder vh = (ViewHolder) view.getTag();
				vh.value.setText(nickname); // 改变item显示的值
			}
		}
	}

	@Override
	public int getCount() {
		return datalist.size();
	}

	@Override
	public Object getItem(int position) {
		return datalist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Recycled rows are the SlideView returned below, so convertView is cast directly; the
		// holder is built from the SlideView because the item layout sits inside it.
		SlideView slideView = (SlideView) convertView;
		if (slideView == null) {
			View itemView = mInflater.inflate(R.layout.activity_home_my_vermicelli_list_item, null);
			slideView = new SlideView(mContext);
			slideView.setContentView(itemView);
			holder = new ViewHolder(slideView);
			slideView.setOnSlideListener(this);
			slideView.setTag(holder);
		} else {
			holder = (ViewHolder) slideView.getTag();
		}
		final VermicelliItem.VermicelliChild item = datalist.get(position);
		// Links the data item to the row now showing it; shrink closes a recycled row that was
		// left open at another position.
		item.slideView = slideView;
		item.slideView.shrink();
		// binarySearch needs filter in ascending order.
		Arrays.sort(filter);
		// Row 0 loads the head image from the item's value and hides the value text; rows 1 to 7
		// (the filter entries) hide the head image; every later row shows the value text and
		// passes 1 to huadong.
		if (position == 0) {
			slideView.huadong(0);
			holder.headimage.setVisibility(View.VISIBLE);
			holder.value.setVisibility(View.GONE);
			holder.headimage.setDraweeViewUrl(item.getValue());
		} else if (Arrays.binarySearch(filter, position) >= 0 || position == datalist.size()) {
			holder.headimage.setVisibility(View.GONE);
			slideView.huadong(0);
		} else {
			holder.headimage.setVisibility(View.GONE);
			holder.value.setVisibility(View.VISIBLE);
			slideView.huadong(1);
		}
		holder.name.setText(item.getName());
		holder.value.setText(item.getValue());
		holder.id_value_flag.setText(item.getMsg());
		setMargin(item.slideView.mHolder, item.slideView.mViewContent,
				position);

		// position is captured when the row is bound, so the click removes the item at that
		// position; notifyDataSetChanged then rebinds the rows that remain.
		holder.deleteHolder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				datalist.remove(position);
				mLastSlideViewWithStatusOn.scrollTo(0, 0);
				notifyDataSetChanged();
			}
		});
		return slideView;
	}

	/**
	 * Gives rows 1 and 8 a 30-pixel top gap and every other row except the last a zero gap, and
	 * sets the delete holder to the cached width. The last row's params are not set here: in a
	 * 10-row list, position 9 keeps whatever params its views already had.
	 */
	public void setMargin(View mHolder, View mViewContent, int position) {
		// UNSPECIFIED with size 0 lets mHolder report the width its content wants, not a width
		// limited by a parent.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		// 手动对mHolder进行尺寸测量
		mHolder.measure(w, h);
		// 只在第一次取出测量得到的宽度
		if (width == 0) {
			width = mHolder.getMeasuredWidth();
		}

		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams paramHolder = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		if (position == 1 || position == 8) {
			param.topMargin = 30;
			mViewContent.setLayoutParams(param);

			paramHolder.topMargin = 30;
			paramHolder.width = width;
			mHolder.setLayoutParams(paramHolder);

		} else if (position != datalist.size() - 1) {
			param.topMargin = 0;
			mViewContent.setLayoutParams(param);

			paramHolder.topMargin = 0;
			paramHolder.width = width;
			mHolder.setLayoutParams(paramHolder);
		}

	}

	private static class ViewHolder {

		public RelativeLayout listitem;
		public ImageView image;
		public MySimpleDraweeView headimage;
		public TextView name, value, id_value_flag;
		public ViewGroup deleteHolder;

		ViewHolder(View view) {
			listitem = (RelativeLayout) view.findViewById(R.id.listitem);
			image = (ImageView) view.findViewById(R.id.image);
			headimage = (MySimpleDraweeView) view.findViewById(R.id.headimage);
			name = (TextView) view.findViewById(R.id.name);
			value = (TextView) view.findViewById(R.id.value);
			id_value_flag = (TextView) view.findViewById(R.id.id_value_flag);
			deleteHolder = (ViewGroup) view.findViewById(R.id.holder);
		}
	}

	@Override
	public void onSlide(View view, int status) {
		// Collapsing the previous row before recording the new one keeps at most one row open.
		if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
			mLastSlideViewWithStatusOn.shrink();
		}

		// 2: 滑动展开状态
		if (status == 2) {
			mLastSlideViewWithStatusOn = (SlideView) view;
		}
	}
}
