/*
 * Recycler adapter for favorite pictures. Each row sizes its image view from the item's width and
 * height, loads the middle-size picture with autoplay off, and shows a GIF badge when the picture
 * URL ends in "gif".
 */
package com.quaviro.starpic.adapter;

import android.view.View;

import com.quaviro.starpic.R;
import com.quaviro.starpic.entity.SquareListEntity;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.utils.Utils;
import com.quaviro.starpic.view.MySimpleDraweeView;
import com.quaviro.starpic.view.recycler.adapter.CommonRecyclerAdapter;
import com.quaviro.starpic.view.recycler.holder.RecyclerViewHolder;

public class FavoriteAdapter extends CommonRecyclerAdapter<SquareListEntity> {

    int picWidth = (Utils.getScreenWidth() - UIUtils.dip2px(3 * 16)) / 2;

    boolean isLeft;

    public FavoriteAdapter(boolean isLeft) {
        super(R.layout.item_pic_favorite_list);
        this.isLeft = isLeft;

    }

    @Override
    public void convert(RecyclerViewHolder helper, SquareListEntity item) {

        MySimpleDraweeView simpleDraweeView = helper.getView(R.id.news_pic);
        simpleDraweeView.setWidthAndHeight(item.getWidth(), item.getHeight());
        simpleDraweeView.setDraweeViewUrl(item.getMiddlePic());
        simpleDraweeView.setAutoPlayAnimations(false);

        // The badge is decided from getPicUrl while the image shown comes from getMiddlePic; both
        // branches set visibility so a recycled row drops a stale badge.
        if (item.getPicUrl().endsWith("gif")){
            helper.setViewVisablity(R.id.gif_icon,View.VISIBLE);
        }else {
            helper.setViewVisablity(R.id.gif_icon,View.GONE);
        }
    }


}
