/*
 * Binds special-collection entries into cards with a title, flattened description text, a
 * center-cropped cover sized from the item's width and height, a round small avatar, and a count
 * badge shown only when the entry holds more than one collection. The constructor arguments are
 * ignored, and the layout is always item_category_display.
 */
package com.quaviro.starpic.adapter;

import android.content.Context;
import android.graphics.PointF;
import android.view.View;

import com.facebook.drawee.drawable.ScalingUtils;
import com.quaviro.starpic.R;
import com.quaviro.starpic.entity.lick.CategoryDisplayInfo;
import com.quaviro.starpic.view.MySimpleDraweeView;
import com.quaviro.starpic.view.recycler.adapter.CommonRecyclerAdapter;
import com.quaviro.starpic.view.recycler.holder.RecyclerViewHolder;

/**
 * 特辑展示的布局
 */
public class CategoryDisplayRecAdapter extends CommonRecyclerAdapter<CategoryDisplayInfo> {

    private static final String TAG = "CategoryDisplayRecAdapter";
    private PointF pointF = new PointF(0.5f, 0);

    public CategoryDisplayRecAdapter(Context context, int layoutId) {
        super(R.layout.item_category_display);
    }

    @Override
    public void convert(RecyclerViewHolder helper, CategoryDisplayInfo item) {
        //显示标题
        helper.setText(R.id.tv_title, item.name);
        //显示内容
        helper.setText(R.id.tv_content, item.comment.replaceAll("\r|\n|\t", ""));

        //显示图片
        MySimpleDraweeView draweeView = helper.getView(R.id.iv_pic);
        // Sizing the view from the item's own width and height before loading gives the card its
        // aspect ratio; CENTER_CROP then fills it.
        draweeView.setWidthAndHeight(item.width, item.height);
        draweeView.setDraweeViewScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        draweeView.setDraweeViewUrl(item.getImgUrl());
        //显示小头像
        MySimpleDraweeView draweeView1 = helper.getView(R.id.riv_pic);
        draweeView1.setRoundDraweeViewUrl(item.headImg);

        //如果有多个特辑
        if (item.count > 1) {
            //显示多个特辑标志
            helper.setViewVisablity(R.id.tv_num, View.VISIBLE);
            helper.setText(R.id.tv_num,item.count + "");
        } else {
            helper.setViewVisablity(R.id.tv_num, View.GONE);
        }
    }
}
