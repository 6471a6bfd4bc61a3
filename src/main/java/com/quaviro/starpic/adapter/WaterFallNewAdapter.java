/*
 * Binds SquareListEntity items into recycler waterfall cards. The image is loaded directly through
 * MySimpleDraweeView with its URL and a CENTER_CROP scale type, and no explicit request is built.
 * Gif marker, bottom bar, counts row and caption follow the same visibility rules as the other
 * waterfall adapters, and the entity's type again decides jingxuan_icon last. getLastDatas gives
 * callers the final bound item, or null when the list is empty.
 */
package com.quaviro.starpic.adapter;

import android.content.Context;
import android.graphics.PointF;
import android.text.TextUtils;
import android.view.View;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quaviro.starpic.R;
import com.quaviro.starpic.entity.SquareListEntity;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.utils.Utils;
import com.quaviro.starpic.view.MySimpleDraweeView;
import com.quaviro.starpic.view.recycler.adapter.CommonRecyclerAdapter;
import com.quaviro.starpic.view.recycler.holder.RecyclerViewHolder;

public class WaterFallNewAdapter extends CommonRecyclerAdapter<SquareListEntity> {
    boolean isSinglePic = false;
    /**
     * Declared like the other waterfall adapters, but convert here loads images without them.
     */
    private ImageRequest request;
    private AbstractDraweeController controller;
    private ResizeOptions options;
    private PointF pointF;
    int picWidth;
    boolean showJing;
    public WaterFallNewAdapter(Context context, boolean showJing) {
        super(R.layout.item_pic_waterfall_list);
        pointF=new PointF(0,0);
        // For example, on a 1080 px screen with 48dp at 144 px this is (1080 - 144) / 2 = 468 px.
        picWidth = (Utils.getScreenWidth() - UIUtils.dip2px(48)) / 2;
        this.showJing = showJing;
    }
    public WaterFallNewAdapter(Context context, boolean showJing,boolean isSinglepic) {
        super(R.layout.item_pic_waterfall_list);
        pointF=new PointF(0,0);
        picWidth = (Utils.getScreenWidth() - UIUtils.dip2px(48)) / 2;
        this.showJing = showJing;
        this.isSinglePic = isSinglepic;
    }

    @Override
    public void convert(RecyclerViewHolder helper, SquareListEntity entity) {
        helper.setText(R.id.pic_commit,entity.getText());
        MySimpleDraweeView image = helper.getView(R.id.news_pic);
        // The view is sized from the entity's dimensions before the URL is set, so the card holds
        // its size while the image loads.
        image.setWidthAndHeight(entity.getWidth(),entity.getHeight());
        image.setDraweeViewScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        image.setDraweeViewUrl(entity.getPicUrl());
        // showJing never changes after construction, so setting only VISIBLE is enough even for
        // recycled rows; the type check below still has the last word on jingxuan_icon.
        if(showJing){
            helper.setViewVisablity(R.id.jingxuan_icon,View.VISIBLE);
            helper.setViewVisablity(R.id.pic_count,View.VISIBLE);
            helper.setText(R.id.pic_count,"100");
        }
        if(entity.getPicUrl().endsWith("gif")){
            helper.setViewVisablity(R.id.gif_icon,View.VISIBLE);
        }else{
            helper.setViewVisablity(R.id.gif_icon,View.GONE);
        }
        // For example, with isSinglePic false, 2 comments, 0 likes and text present, the bar, the
        // counts row (like_num "0", comment_num "2") and the caption are all shown.
        if (isSinglePic){
            helper.setViewVisablity(R.id.id_bottom_layout_waterfall, View.GONE);
        }else if (entity.getCommentCount() == 0
                && entity.getCommendCount() == 0
                && TextUtils.isEmpty(entity.getText())){
            helper.setViewVisablity(R.id.id_bottom_layout_waterfall, View.GONE);
        }else {
            helper.setViewVisablity(R.id.id_bottom_layout_waterfall, View.VISIBLE);
            if (entity.getCommentCount() == 0
                    && entity.getCommendCount() == 0){
                helper.setViewVisablity(R.id.id_commit_layout, View.GONE);
            }else {
                helper.setViewVisablity(R.id.id_commit_layout, View.VISIBLE);
                helper.setText(R.id.like_num, "" + entity.getCommendCount());
                helper.setText(R.id.comment_num, "" + entity.getCommentCount());
            }
            if (TextUtils.isEmpty(entity.getText())){
                helper.setViewVisablity(R.id.pic_commit, View.GONE);
            }else {
                helper.setViewVisablity(R.id.pic_commit, View.VISIBLE);
                helper.setText(R.id.pic_commit, entity.getText());
            }
        }
        // Because this runs after the showJing block, an entity whose type is not 1 hides
        // jingxuan_icon even when showJing is true.
        if(entity.getType()==1){
            helper.setViewVisablity(R.id.jingxuan_icon,View.VISIBLE);
        }else{
            helper.setViewVisablity(R.id.jingxuan_icon,View.GONE);
        }
    }
    /**
     * Reads the superclass's mDatas list. It returns null rather than throwing when the list is
     * empty, so callers must handle null.
     */
    public SquareListEntity getLastDatas(){
        return mDatas.size()==0?null:mDatas.get(mDatas.size() - 1);
    }
}
