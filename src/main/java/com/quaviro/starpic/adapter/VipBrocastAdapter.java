/*
 * Binds Picture items into waterfall cards. Each card loads its image through a Fresco request
 * with a fixed resize bound and shows a gif marker for URLs ending in gif. It shows or hides a
 * bottom bar with likes, comments and caption, based on the item's counts and text. The two
 * constructors differ only in isSinglePic, which hides the bottom bar on every card. showJing is
 * fixed per adapter and, when true, shows jingxuan_icon and a pic_count label.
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
import com.quaviro.starpic.entity.lick.Picture;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.utils.Utils;
import com.quaviro.starpic.view.MySimpleDraweeView;
import com.quaviro.starpic.view.recycler.adapter.CommonRecyclerAdapter;
import com.quaviro.starpic.view.recycler.holder.RecyclerViewHolder;

public class VipBrocastAdapter extends CommonRecyclerAdapter<Picture> {
    boolean isSinglePic = false;
    /**
     * These three are rebuilt on every convert call, so they only ever hold the values for the
     * most recently bound card.
     */
    private ImageRequest request;
    private AbstractDraweeController controller;
    private ResizeOptions options;
    /**
     * Focus point (0,0) with FOCUS_CROP keeps the top-left of the image in view when it is cropped
     * to the card.
     */
    private PointF pointF;
    int picWidth;

    boolean showJing;
    public VipBrocastAdapter(Context context, boolean showJing) {
        super(R.layout.item_pic_waterfall_list);
        pointF=new PointF(0,0);
        // Half of the screen width after 48dp is taken away: a 1080 px screen with 48dp at 144 px
        // gives (1080 - 144) / 2 = 468.
        picWidth = (Utils.getScreenWidth() - UIUtils.dip2px(48)) / 2;
        this.showJing = showJing;
    }
    public VipBrocastAdapter(Context context, boolean showJing,boolean isSinglepic) {
        super(R.layout.item_pic_waterfall_list);
        pointF=new PointF(0,0);
        picWidth = (Utils.getScreenWidth() - UIUtils.dip2px(48)) / 2;
        this.showJing = showJing;
        this.isSinglePic = isSinglepic;
    }

    @Override
    public void convert(RecyclerViewHolder helper, Picture entity) {
        helper.setText(R.id.pic_commit,entity.text);
        MySimpleDraweeView image= helper.getView(R.id.news_pic);
        // A fresh default hierarchy is set before the scale type and focus point, so a recycled
        // view keeps none of its earlier drawee settings.
        image.setHierarchy(UIUtils.getDefaultGenericDraweeHierarchy());
        image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP);
        image.getHierarchy().setActualImageFocusPoint(pointF);
        image.setWidthAndHeight(entity.width,entity.height);
        // The decode bound comes from UIUtils screen helpers and is the same for every item,
        // whatever the picture's own width and height.
        options=new ResizeOptions(UIUtils.getScreenWidthReduceDP16X3(),UIUtils.getScreenHeightByScreenWidthReduceDP16X3());
        request=UIUtils.getDefaultImageRequest(Uri.parse(entity.picUrl), options);
        controller=UIUtils.getDefaultDraweeControllerBuilder(request,image);
        image.setController(controller);
        // Only VISIBLE is ever set here. Because showJing cannot change after construction, a
        // recycled view never needs to be switched back to GONE.
        if(showJing){
            helper.setViewVisablity(R.id.jingxuan_icon,View.VISIBLE);
            helper.setViewVisablity(R.id.pic_count,View.VISIBLE);
            helper.setText(R.id.pic_count,"100");
        }
        // This is a plain suffix test on the URL; a URL ending in "gif" with no dot also counts.
        if(entity.picUrl.endsWith("gif")){
            helper.setViewVisablity(R.id.gif_icon,View.VISIBLE);
        }else{
            helper.setViewVisablity(R.id.gif_icon,View.GONE);
        }
        // For example, with commentCount 0, commendCount 3 and empty text, the bar is shown. The
        // counts row is shown with like_num "3", and the caption is hidden. If all three were zero
        // or empty, the whole bar would be hidden instead.
        if (isSinglePic){
            helper.setViewVisablity(R.id.id_bottom_layout_waterfall, View.GONE);
        }else if (entity.commentCount == 0
                && entity.commendCount == 0
                && TextUtils.isEmpty(entity.text)){
            helper.setViewVisablity(R.id.id_bottom_layout_waterfall, View.GONE);
        }else {
            helper.setViewVisablity(R.id.id_bottom_layout_waterfall, View.VISIBLE);
            if (entity.commentCount == 0
                    && entity.commendCount == 0){
                helper.setViewVisablity(R.id.id_commit_layout, View.GONE);
            }else {
                helper.setViewVisablity(R.id.id_commit_layout, View.VISIBLE);
                helper.setText(R.id.like_num, "" + entity.commendCount);
                helper.setText(R.id.comment_num, "" + entity.commentCount);
            }
            if (TextUtils.isEmpty(entity.text)){
                helper.setViewVisablity(R.id.pic_commit, View.GONE);
            }else {
                helper.setViewVisablity(R.id.pic_commit, View.VISIBLE);
                helper.setText(R.id.pic_commit, entity.text);
            }
        }
    }
}
