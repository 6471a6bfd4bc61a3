/*
 * Binds TimeLineEntity items to item_pic_waterfall_list cells. Items whose type is "pic" (in any
 * case) show the entity's picUrl. Every other type shows its thumbnailPic and may show a
 * picture-count badge. Both branches set each toggled view explicitly, so recycled cells never
 * keep stale visibility, and the selected icon is always hidden. Each image loads through a fresh
 * default hierarchy with focus crop on a shared point, and its request is resized by UIUtils
 * helpers.
 */
package com.quaviro.starpic.adapter;

import android.content.Context;
import android.graphics.PointF;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quaviro.starpic.R;
import com.quaviro.starpic.entity.TimeBaseEntity;
import com.quaviro.starpic.entity.TimeLineEntity;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.utils.Utils;
import com.quaviro.starpic.view.MySimpleDraweeView;
import com.quaviro.starpic.view.recycler.adapter.CommonRecyclerAdapter;
import com.quaviro.starpic.view.recycler.holder.RecyclerViewHolder;

public class MercentlyFallAdapter extends CommonRecyclerAdapter<TimeLineEntity>{

    /**
     * These three fields hold the options, request and controller of the most recently bound cell.
     * Each convert call overwrites them, so they carry no per-row state.
     */
    private ResizeOptions options;
    private ImageRequest request;
    private AbstractDraweeController controller;
    /**
     * In Fresco's relative coordinates, (0,0) is the top-left corner, so FOCUS_CROP keeps that
     * corner of the image in view when it crops.
     */
    private PointF pointF = new PointF(0, 0);
    /**
     * This is the screen width minus 48dp, halved. For example, a 1080px screen at density 3 gives
     * (1080 - 144) / 2 = 468.
     */
    int picWidth = (Utils.getScreenWidth() - UIUtils.dip2px(48)) / 2;


    public MercentlyFallAdapter(Context context) {
        super(R.layout.item_pic_waterfall_list);
    }

    @Override
    public void convert(RecyclerViewHolder helper, TimeLineEntity item) {
        TimeBaseEntity entity = item.getData();
        // The type is matched case-insensitively, so getType must not be null.
        if (item.getType().equalsIgnoreCase("pic")) {
            helper.setViewVisablity(R.id.jingxuan_icon, View.GONE);
            helper.setViewVisablity(R.id.pic_count, View.GONE);
            // The null check guards endsWith. The suffix test has no dot, so any URL ending in
            // those three letters counts as a gif.
            if (entity.getPicUrl() != null && entity.getPicUrl().endsWith("gif")) {
                helper.setViewVisablity(R.id.gif_icon, View.VISIBLE);
            } else {
                helper.setViewVisablity(R.id.gif_icon, View.GONE);
            }
            helper.setViewVisablity(R.id.id_bottom_layout_waterfall, View.VISIBLE);
            // The like/comment block is hidden only when both counts are zero. For example, 0
            // likes with 2 comments still shows the block, with "0" as the like count.
            if (entity.getCommendCount() == 0 && entity.getCommentCount() == 0) {
                helper.setViewVisablity(R.id.id_commit_layout, View.GONE);
            } else {
                helper.setViewVisablity(R.id.id_commit_layout, View.VISIBLE);
            }
            helper.setText(R.id.like_num, entity.getCommendCount() + "");
            helper.setText(R.id.comment_num, entity.getCommentCount() + "");
            // TextUtils.isEmpty treats both null and "" as no caption.
            if (TextUtils.isEmpty(entity.getText())) {
                helper.setViewVisablity(R.id.pic_commit, View.GONE);
            } else {
                helper.setViewVisablity(R.id.pic_commit, View.VISIBLE);
                helper.setText(R.id.pic_commit, entity.getText());
            }

            MySimpleDraweeView sdv = helper.getView(R.id.news_pic);
            // A new default hierarchy is installed first, so the scale type and focus point below
            // apply to it. Otherwise they would change whatever hierarchy a previous row left on
            // this view.
            sdv.setHierarchy(UIUtils.getDefaultGenericDraweeHierarchy());
            sdv.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP);
            sdv.getHierarchy().setActualImageFocusPoint(pointF);
            sdv.setWidthAndHeight(entity.getWidth(), entity.getHeight());

            // The decode size comes from the UIUtils screen-based helpers. It is the same for
            // every cell, whatever the entity's own dimensions are.
            options = new ResizeOptions(UIUtils.getScreenWidthReduceDP16X3(), UIUtils.getScreenHeightByScreenWidthReduceDP16X3());
            request = UIUtils.getDefaultImageRequest(Uri.parse(entity.getPicUrl()), options);
            controller = UIUtils.getDefaultDraweeControllerBuilder(request, sdv);
            sdv.setController(controller);
        } else {
            // This branch repeats the pic branch, except that it uses the picture count and
            // thumbnailPic. A non-pic item with 3 pictures shows "3" and no gif icon, even when
            // the thumbnail is a gif.
            helper.setViewVisablity(R.id.jingxuan_icon, View.GONE);
            helper.setViewVisablity(R.id.pic_count, View.VISIBLE);
            // The count is shown only when it is not 1. The gif badge below, in
            // contrast, applies only when the count is exactly 1.
            if(entity.getPicCount() != 1){
                helper.setText(R.id.pic_count, entity.getPicCount() + "");
            } else {
                helper.setViewVisablity(R.id.pic_count, View.GONE);
            }
            if(entity.getThumbnailPic() != null && entity.getThumbnailPic().endsWith("gif") && entity.getPicCount() == 1) {
                helper.setViewVisablity(R.id.gif_icon, View.VISIBLE);
            } else {
                helper.setViewVisablity(R.id.gif_icon, View.GONE);
            }
            // The bottom layout and caption rules match the pic branch, so a recycled cell looks
            // the same whichever branch bound it last.
            helper.setViewVisablity(R.id.id_bottom_layout_waterfall, View.VISIBLE);
            if (entity.getCommendCount() == 0 && entity.getCommentCount() == 0) {
                helper.setViewVisablity(R.id.id_commit_layout, View.GONE);
            } else {
                helper.setViewVisablity(R.id.id_commit_layout, View.VISIBLE);
            }
            helper.setText(R.id.like_num, entity.getCommendCount() + "");
            helper.setText(R.id.comment_num, entity.getCommentCount() + "");
            if (TextUtils.isEmpty(entity.getText())) {
                helper.setViewVisablity(R.id.pic_commit, View.GONE);
            } else {
                helper.setViewVisablity(R.id.pic_commit, View.VISIBLE);
                helper.setText(R.id.pic_commit, entity.getText());
            }

            MySimpleDraweeView sdv = helper.getView(R.id.news_pic);
            sdv.setHierarchy(UIUtils.getDefaultGenericDraweeHierarchy());
            sdv.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP);
            sdv.getHierarchy().setActualImageFocusPoint(pointF);
            sdv.setWidthAndHeight(entity.getWidth(), entity.getHeight());

            options = new ResizeOptions(UIUtils.getScreenWidthReduceDP16X3(), UIUtils.getScreenHeightByScreenWidthReduceDP16X3());
            // Non-pic items load their thumbnail, not a full picture URL.
            request = UIUtils.getDefaultImageRequest(Uri.parse(entity.getThumbnailPic()), options);
            controller = UIUtils.getDefaultDraweeControllerBuilder(request, sdv);
            sdv.setController(controller);
        }
    }

}
