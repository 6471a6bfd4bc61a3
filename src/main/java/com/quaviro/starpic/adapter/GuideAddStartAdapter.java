/*
 * Shows chosen StarInfo entries as round head images, each with a delete control that removes that
 * entry from the adapter's list and redraws.
 */
package com.quaviro.starpic.adapter;

import android.content.Context;
import android.view.View;

import com.quaviro.starpic.R;
import com.quaviro.starpic.entity.StarInfo;

public class GuideAddStartAdapter extends CommonAdapter<StarInfo> {

    public GuideAddStartAdapter(Context context) {
        super(context, R.layout.item_guide_start_add_tag);
    }

    @Override
    public void convert(ViewHolder helper, final StarInfo item) {
        helper.setRoundImageByUrl(R.id.id_item_guide_start_add_imageview, item.getHeadImg());
        // The listener is replaced on every bind, so it removes the item currently shown in that
        // row; removal uses equals and leaves mkeys unchanged.
        helper.setOnClickListener(R.id.item_guide_start_del_tag, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDatas.remove(item);
                notifyDataSetChanged();
            }
        });

    }
}
