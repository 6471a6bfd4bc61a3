/*
 * Lists TagNew entries with the delete button always hidden. Each tag's name opens either an
 * artist home or a tag listing, depending on its type.
 */
package com.quaviro.starpic.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.quaviro.starpic.R;
import com.quaviro.starpic.activity.HomeStarActivity;
import com.quaviro.starpic.activity.TagListActivity;
import com.quaviro.starpic.entity.TagNew;

public class TagNewAdapter extends CommonAdapter<TagNew>
{
	public TagNewAdapter(Context context)
	{
		super(context, R.layout.item_add_tag);
	}

	@Override
	public void convert(ViewHolder helper, final TagNew item)
	{
		helper.setText(R.id.tag_name, item.getTag());
		helper.setViewVisablity(R.id.del_tag, View.GONE);
		// The type "artist", in any letter case, gets the star icon and opens HomeStarActivity
		// with the tag's object id as uid. Every other type is treated as a plain tag.
		if(item.getType().equalsIgnoreCase("artist"))
		{
			helper.setImageResource(R.id.tag_pic, R.drawable.star_icon);
			helper.setOnClickListener(R.id.tag_name, new View.OnClickListener(){
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(mContext, HomeStarActivity.class);
					intent.putExtra("uid", item.getObjId());
					mContext.startActivity(intent);
				}
			});
		}
		else
		{
			helper.setImageResource(R.id.tag_pic, R.drawable.tag_icon);
			
			helper.setOnClickListener(R.id.tag_name, new View.OnClickListener()
			{				
				@Override
				public void onClick(View v)
				{
					// A plain tag is passed by its text, not by id.
					Intent intent = new Intent(mContext, TagListActivity.class);
					intent.putExtra("taglist_artist_tag", item.getTag());
					mContext.startActivity(intent);
				}
			});
		}	
	}

}
