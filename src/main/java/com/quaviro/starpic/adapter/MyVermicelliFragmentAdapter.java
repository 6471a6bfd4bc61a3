/*
 * Supplies a ListView with two kinds of rows: positions 2 and 8 are blank spacer rows, and every
 * other position shows an AlbumItem's image, title and cover text. getView inflates a layout for
 * the row's type only when no recycled view is given, keeps that type's holder in the view tag,
 * and then binds by type. Talk clicks that arrive through a MyHomeTalkClickInterface are passed on
 * to the listener set with setMyTalkListener.
 */
package com.quaviro.starpic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaviro.starpic.R;
import com.quaviro.starpic.entity.AlbumItem;
import com.quaviro.starpic.interfacer.MyHomeTalkClickInterface;

import java.util.ArrayList;
import java.util.List;

public class MyVermicelliFragmentAdapter extends BaseAdapter {

	private Context mContext;
	private List<AlbumItem> datalist;
	private ListView homeMyVermicelliView;

	private int itemOneType = 0;
	private int itemTwoType = 1;

	private MyTalkListener myTalkListener;

	public MyVermicelliFragmentAdapter(Context context, List<AlbumItem> listItems, ListView homeMyVermicelliView) {
		super();
		this.mContext = context;
		this.datalist = listItems;
		this.homeMyVermicelliView = homeMyVermicelliView;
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
	public int getItemViewType(int position) {
		if (position == 2) {
			return itemTwoType;
		} else if (position == 8) {
			return itemTwoType;
		} else {
			return itemOneType;
		}
	}

	/**
	 * With two types, the ListView hands back only a convertView of the same type, so the tag cast
	 * in getView matches the holder class.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		ViewHolder viewHolder = null;
		ViewHolderSpace holderSpace = null;
		int type = getItemViewType(position);
		final AlbumItem item = datalist.get(position);
		if (convertView == null) {
			switch (type) {
				case 0:
					convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_vermicelli_item, parent, false);
					viewHolder = new ViewHolder();
					viewHolder.vermicelli_image = (ImageView) convertView.findViewById(R.id.vermicelli_image);
					viewHolder.vermicelli_name = (TextView) convertView.findViewById(R.id.vermicelli_name);
					viewHolder.vermicelli_value = (TextView) convertView.findViewById(R.id.vermicelli_value);
					convertView.setTag(viewHolder);
					break;
				case 1:
					convertView = LayoutInflater.from(mContext).inflate(R.layout.listitemspace, parent, false);
					holderSpace = new ViewHolderSpace();
					holderSpace.textView = (TextView) convertView.findViewById(R.id.textid);
					convertView.setTag(holderSpace);
					break;
				default:
					break;
			}
		} else {
			switch (type) {
				case 0:
					viewHolder = (ViewHolder) convertView.getTag();
					break;
				case 1:
					holderSpace = (ViewHolderSpace) convertView.getTag();
					break;
				default:
					break;
			}
		}
		switch (type) {
			case 0:
				// The item id is used as a drawable resource id, cast from long to int; the cover
				// string is shown as plain text.
				viewHolder.vermicelli_image.setImageResource((int) item.getId());
				viewHolder.vermicelli_name.setText(item.getTitle());
				viewHolder.vermicelli_value.setText(item.getCover());
				break;
			case 1:
				// Spacer rows carry no data, so the text is cleared on every bind.
				holderSpace.textView.setText("");
				break;
			default:
				break;
		}

		return convertView;
	}

	/**
	 * @Description: 注册点击说话事件监听
	 */
	public void setMyTalkListener(MyTalkListener myTalkListener) {
		this.myTalkListener = myTalkListener;
	}

	/**
	 * @Description: 点击说话监听事件接口
	 */
	public interface MyTalkListener {
		public void onTalkClick(ArrayList<String> url, int location);
	}

	/**
	 * Passes every talk click to myTalkListener without a null check, so setMyTalkListener must be
	 * called before this callback fires.
	 */
	MyHomeTalkClickInterface myHomeTalkClickInterface = new MyHomeTalkClickInterface() {

		@Override
		public void onHomeTalkClick(ArrayList<String> arrayList, int location) {
			myTalkListener.onTalkClick(arrayList, location);
		}
	};

	class ViewHolder {
		public ImageView vermicelli_image;
		public TextView vermicelli_name;
		public TextView vermicelli_value;
	}

	class ViewHolderSpace {
		TextView textView;
	}
}
