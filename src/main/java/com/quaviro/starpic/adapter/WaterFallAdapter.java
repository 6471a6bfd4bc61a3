/*
 * Fills a list-adapter row with a waterfall card for a SquareListEntity. It uses the same image
 * loading as the recycler version: a default drawee hierarchy, FOCUS_CROP at a (0,0) focus point,
 * and a Fresco request with a fixed screen-based resize bound. Visibility of the gif marker and
 * the bottom bar with counts and caption follows from the entity's URL, counts and text. Once the
 * bottom-bar logic is done, the entity's type decides whether jingxuan_icon is shown. isSinglePic,
 * set only by the three-argument constructor, hides the bottom bar for every row.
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
import com.quaviro.starpic.entity.SquareListEntity;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.utils.Utils;
import com.quaviro.starpic.view.MySimpleDraweeView;

public class WaterFallAdapter extends CommonAdapter<SquareListEntity> {
    boolean isSinglePic = false;
    /**
     * Overwritten on each convert call; they keep no state between rows.
     */
    private ImageRequest request;
    private AbstractDraweeController controller;
    private ResizeOptions options;
    /**
     * Shared by every row: a (0,0) focus point, which with FOCUS_CROP anchors cropping at the
     * top-left corner.
     */
    private PointF pointF;
    int picWidth;
    boolean showJing;
    public WaterFallAdapter(Context context, boolean showJing) {
        super(context, R.layout.item_pic_waterfall_list);
        pointF=new PointF(0,0);
        // For example, a 1080 px screen with 48dp at 144 px gives 468 px per column.
        picWidth = (Utils.getScreenWidth() - UIUtils.dip2px(48)) / 2;
        this.showJing = showJing;
    }
    public WaterFallAdapter(Context context, boolean showJing,boolean isSinglepic) {
        super(context, R.layout.item_pic_waterfall_list);
        pointF=new PointF(0,0);
        picWidth = (Utils.getScreenWidth() - UIUtils.dip2px(48)) / 2;
        this.showJing = showJing;
        this.isSinglePic = isSinglepic;
    }

    @Override
    public void convert(ViewHolder helper, SquareListEntity entity) {
        helper.setText(R.id.pic_commit,entity.getText());
        MySimpleDraweeView image = helper.getView(R.id.news_pic);
        // Replacing the hierarchy first means a reused row view starts from the default drawee
        // settings before this card's scale type and focus are applied.
        image.setHierarchy(UIUtils.getDefaultGenericDraweeHierarchy());
        image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP);
        image.getHierarchy().setActualImageFocusPoint(pointF);
        // The view is sized from the entity's reported width and height before the image request
        // is attached.
        image.setWidthAndHeight(entity.getWidth(),entity.getHeight());
        options=new ResizeOptions(UIUtils.getScreenWidthReduceDP16X3(),UIUtils.getScreenHeightByScreenWidthReduceDP16X3());
        request=UIUtils.getDefaultImageRequest(Uri.parse(entity.getPicUrl()), options);
        controller=UIUtils.getDefaultDraweeControllerBuilder(request,image);
        image.setController(controller);
        // When showJing is true this shows jingxuan_icon, but the type check at the end of convert
        // runs later and decides its final visibility.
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
        // Three cases: single-picture mode hides the bar; no comments, no likes and no text also
        // hides it; otherwise the bar shows, and the counts row and the caption are each shown
        // only if they have content.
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
        // This runs last, so for jingxuan_icon it overrides the showJing block: type 1 shows it
        // and any other type hides it.
        if(entity.getType()==1){
            helper.setViewVisablity(R.id.jingxuan_icon,View.VISIBLE);
        }else{
            helper.setViewVisablity(R.id.jingxuan_icon,View.GONE);
        }
    }
}
