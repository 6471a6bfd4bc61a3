/*
 * Binds SquareListEntity items into waterfall cards: an image sized from the item's width and
 * height, a gif badge, a featured badge, and a bottom bar with like and comment counts and a
 * caption. Two constructor flags steer the layout: showJing forces the featured badge and a count
 * label, and isSinglePic always hides the bottom bar. The context argument is not stored.
 */
package com.quaviro.starpic.adapter;

import android.content.Context;
import android.graphics.PointF;
import android.text.TextUtils;
import android.view.View;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quaviro.starpic.R;
import com.quaviro.starpic.entity.SquareListEntity;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.utils.Utils;
import com.quaviro.starpic.view.MySimpleDraweeView;
import com.quaviro.starpic.view.recycler.adapter.CommonRecyclerAdapter;
import com.quaviro.starpic.view.recycler.holder.RecyclerViewHolder;

public class AlbumWaterFallAdapter extends CommonRecyclerAdapter<SquareListEntity> {

    private AbstractDraweeController controller;
    private ResizeOptions options;
    private ImageRequest request;
    boolean isSinglePic = false;
    /**
     * When true, every card shows the featured badge and the count label regardless of the item's
     * type.
     */
    boolean showJing;

    public AlbumWaterFallAdapter(Context context, boolean showJing) {
        super(R.layout.item_pic_waterfall_list_recycleview);
        this.showJing = showJing;
    }

    public AlbumWaterFallAdapter(Context context, boolean showJing, boolean isSinglepic) {
        super(R.layout.item_pic_waterfall_list_recycleview);
        this.showJing = showJing;
        isSinglePic = isSinglepic;
    }

    private PointF pointF = new PointF(0, 0);
    int picWidth = (Utils.getScreenWidth() - UIUtils.dip2px(48)) / 2;

    @Override
    public void convert(RecyclerViewHolder helper, SquareListEntity item) {
        //显示文字
        helper.setText(R.id.pic_commit, item.getText());
        //显示图片
        MySimpleDraweeView draweeView = helper.getView(R.id.news_pic);
        // A fresh ResizeOptions is built on each bind from the screen-size helpers, capping the
        // decoded image size.
        options = new ResizeOptions(UIUtils.getScreenWidthReduceDP16X3(), UIUtils.getScreenHeightByScreenWidthReduceDP16X3());
        draweeView.setWidthAndHeight(item.getWidth(), item.getHeight());
        draweeView.setResizeOptions(options);
        draweeView.setDraweeViewUrl(item.getPicUrl());

        // This branch only turns the views on; when showJing is false the count label is left as
        // the layout or a reused holder had it.
        if (showJing) {
            helper.setViewVisablity(R.id.jingxuan_icon, View.VISIBLE);
            helper.setViewVisablity(R.id.pic_count, View.VISIBLE);
            helper.setText(R.id.pic_count,"100");
        }

        // Gif detection is a case-sensitive suffix check on the url, so "a.gif" gets the badge and
        // "a.GIF" does not.
        if (item.getPicUrl().endsWith("gif")) {
            helper.setViewVisablity(R.id.gif_icon, View.VISIBLE);
        } else {
            helper.setViewVisablity(R.id.gif_icon, View.GONE);
        }

        //图册中图片不见显数据
        if (isSinglePic) {
            helper.setViewVisablity(R.id.id_bottom_layout_waterfall, View.GONE);
        } else {
            //不显示底部布局
            if (item.getCommentCount() == 0 && item.getCommendCount() == 0 && TextUtils.isEmpty(item.getText())) {
                helper.setViewVisablity(R.id.id_bottom_layout_waterfall, View.GONE);
            } else {
                helper.setViewVisablity(R.id.id_bottom_layout_waterfall, View.VISIBLE);

                //设置点赞数目
                if (item.getCommentCount() == 0 && item.getCommendCount() == 0) {
                    helper.setViewVisablity(R.id.id_commit_layout, View.GONE);
                } else {
                    helper.setViewVisablity(R.id.id_commit_layout, View.VISIBLE);
                    helper.setText(R.id.like_num, item.getCommendCount() + "");
                    helper.setText(R.id.comment_num, item.getCommentCount() + "");
                }
                //设置图片名字
                if (TextUtils.isEmpty(item.getText())) {
                    helper.setViewVisablity(R.id.pic_commit, View.GONE);
                } else {
                    helper.setViewVisablity(R.id.pic_commit, View.VISIBLE);
                    helper.setText(R.id.pic_commit, item.getText());
                }
            }
        }

        //是否是精选
        if (showJing || item.getType() == 1) {
            helper.setViewVisablity(R.id.jingxuan_icon, View.VISIBLE);
        } else {
            helper.setViewVisablity(R.id.jingxuan_icon, View.GONE);
        }
    }
}
