/*
 * Binds AlbumItem entries into waterfall-grid cards. Each card has a focus-cropped thumbnail sized
 * to the item, a featured badge for type 1, an image count and GIF badge, and a bottom bar with
 * text and like and comment counts. The image loads through a request and controller built by
 * UIUtils with screen-based resize options, and this replaces whatever controller the recycled
 * view held. isSinglePic hides the bottom bar for every item; otherwise each part shows or hides
 * according to which of the text and the counts are present.
 */
package com.quaviro.starpic.adapter;

import android.graphics.PointF;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quaviro.starpic.R;
import com.quaviro.starpic.entity.AlbumItem;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.utils.Utils;
import com.quaviro.starpic.view.MySimpleDraweeView;
import com.quaviro.starpic.view.recycler.adapter.CommonRecyclerAdapter;
import com.quaviro.starpic.view.recycler.holder.RecyclerViewHolder;

public class FolderWaterFallAdapter extends CommonRecyclerAdapter<AlbumItem> {

    /**
     * Only ever assigned false here, so showing single pictures depends on callers setting it
     * directly.
     */
    boolean isSinglePic = false;
    /**
     * Focus point (0,0) is the top-left corner, so FOCUS_CROP keeps the top-left part of images
     * that overflow the view.
     */
    private PointF pointF = new PointF(0f, 0f);

    int picWidth = (Utils.getScreenWidth() - UIUtils.dip2px(3 * 16)) / 2;
    /**
     * These three fields are overwritten on every convert call and hold only the last bound row's
     * objects.
     */
    private AbstractDraweeController controller;
    private ResizeOptions options;
    private ImageRequest request;

    public FolderWaterFallAdapter() {
        super(R.layout.item_pic_waterfall_list);
    }

    /**
     * 设置图片、角标及底部文字和评论点赞数
     * 类型为1时显示精选角标
     */
    @Override
    public void convert(RecyclerViewHolder helper, AlbumItem item) {
        helper.setText(R.id.pic_commit, item.getText());

        MySimpleDraweeView draweeView = helper.getView(R.id.news_pic);
        // A fresh hierarchy on each bind discards any scale type or focus left by a previously
        // bound item.
        draweeView.setHierarchy(UIUtils.getDefaultGenericDraweeHierarchy());
        draweeView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP);
        draweeView.getHierarchy().setActualImageFocusPoint(pointF);

        draweeView.setWidthAndHeight(item.getWidth(), item.getHeight());
        // Decode size comes from the screen width minus three 16dp margins, not from this item's
        // dimensions.
        options=new ResizeOptions(UIUtils.getScreenWidthReduceDP16X3(), UIUtils.getScreenHeightByScreenWidthReduceDP16X3());
        request= UIUtils.getDefaultImageRequest(Uri.parse(item.getThumbnailPic()), options);
        controller=UIUtils.getDefaultDraweeControllerBuilder(request,draweeView);
        draweeView.setController(controller);


        if (item.getType() == 1) {
            helper.setViewVisablity(R.id.jingxuan_icon, View.VISIBLE);
        } else {
            helper.setViewVisablity(R.id.jingxuan_icon, View.GONE);
        }

        // The count shows only for multi-image items: 3 displays "3", while 0 or 1 hides it.
        if (item.getImgCount() > 1) {
            helper.setViewVisablity(R.id.pic_count, View.VISIBLE);
            helper.setText(R.id.pic_count, item.getImgCount() + "");
        } else {
            helper.setViewVisablity(R.id.pic_count, View.GONE);
        }

        // The GIF badge needs a non-null thumbnail URL ending in "gif" and exactly one image; a
        // multi-image GIF album shows the count instead.
        if (item.getThumbnailPic() != null && item.getThumbnailPic().endsWith("gif") && item.getImgCount() == 1) {
            helper.setViewVisablity(R.id.gif_icon, View.VISIBLE);
        } else {
            helper.setViewVisablity(R.id.gif_icon, View.GONE);
        }

        // The bar is hidden when isSinglePic is set, or when both counts are 0 and the text is
        // empty. Otherwise it is visible, the counts row hides only when both counts are 0, and
        // the text hides when empty. For example, 0 likes, 2 comments and no text show the bar and
        // counts but hide the text.
        if (isSinglePic) {
            helper.setViewVisablity(R.id.id_bottom_layout_waterfall, View.GONE);
        } else {
            //评价数量都没有 也不显示
            if (item.getCommentCount() == 0 && item.getCommendCount() == 0 && TextUtils.isEmpty(item.getText())) {
                helper.setViewVisablity(R.id.id_bottom_layout_waterfall, View.GONE);
            } else {
                helper.setViewVisablity(R.id.id_bottom_layout_waterfall, View.VISIBLE);
                if (item.getCommentCount() == 0 && item.getCommendCount() == 0) {
                    helper.setViewVisablity(R.id.id_commit_layout, View.GONE);
                } else {
                    helper.setViewVisablity(R.id.id_commit_layout, View.VISIBLE);
                    helper.setText(R.id.like_num, item.getCommendCount() + "");
                    helper.setText(R.id.comment_num, item.getCommentCount() + "");
                }
                if (TextUtils.isEmpty(item.getText())) {
                    helper.setViewVisablity(R.id.pic_commit, View.GONE);
                } else {
                    helper.setViewVisablity(R.id.pic_commit, View.VISIBLE);
                    helper.setText(R.id.pic_commit, item.getText());
                }
            }
        }
    }

}
