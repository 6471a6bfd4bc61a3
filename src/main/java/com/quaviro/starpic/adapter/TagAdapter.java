/*
 * Lists tag strings with an optional delete button per row. By default the button is shown and
 * removes its tag when tapped.
 */
package com.quaviro.starpic.adapter;

import android.content.Context;
import android.view.View;

import com.quaviro.starpic.R;

public class TagAdapter extends CommonAdapter<String>
{
	boolean showDel = true;

	public TagAdapter(Context context)
	{
		super(context, R.layout.item_add_tag);
	}
	
	public TagAdapter(Context context,boolean showDel)
	{
		super(context, R.layout.item_add_tag);
		this.showDel = showDel;
	}

	@Override
	public void convert(ViewHolder helper, final String item)
	{
		helper.setText(R.id.tag_name, item);
		if(showDel)
		{
			helper.setOnClickListener(R.id.del_tag, new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// Removes the tag by value from mDatas and redraws the list, so the following
					// rows shift up.
					mDatas.remove(item);
					notifyDataSetChanged();
				}

			});
		}else
		{
			helper.setViewVisablity(R.id.del_tag,View.GONE);
		}
	}

}
