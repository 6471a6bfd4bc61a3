/*
 * Binds each LickGodInfo to an item_lick_god row with a sized, center-cropped picture, a round
 * avatar, the name and a count badge. The item's count controls both the badge and where a tap on
 * the row goes. Counts above one open the album screen, and lower counts open the single-picture
 * screen.
 */
package com.quaviro.starpic.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.facebook.drawee.drawable.ScalingUtils;
import com.quaviro.starpic.R;
import com.quaviro.starpic.activity.HomeStarAlbumActivity;
import com.quaviro.starpic.activity.PicContentActivity;
import com.quaviro.starpic.entity.lick.LickGodInfo;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.view.MySimpleDraweeView;
import com.quaviro.starpic.view.recycler.adapter.CommonRecyclerAdapter;
import com.quaviro.starpic.view.recycler.holder.RecyclerViewHolder;

public class LickGodRecAdapter extends CommonRecyclerAdapter<LickGodInfo> {
    private static final String TAG = "LickGodRecAdapter";

    public LickGodRecAdapter(Context context, int layoutId) {
        super(R.layout.item_lick_god);
    }

    @Override
    public void convert(RecyclerViewHolder helper, final LickGodInfo item) {
        MySimpleDraweeView draweeView = helper.getView(R.id.iv_pic);
        // The view is sized from the item's own width and height before the URL is set, so the
        // picture is laid out at those dimensions.
        draweeView.setWidthAndHeight(item.width, item.height);
        draweeView.setDraweeViewScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        draweeView.setDraweeViewUrl(item.imgUrl);

        MySimpleDraweeView roundDraweeView = helper.getView(R.id.riv_pic);
        roundDraweeView.setRoundDraweeViewUrl(item.headImg);

        // Counts of 0 and 1 both hide the badge. For example, a count of 3 shows "3".
        if (item.count > 1) {
            helper.setText(R.id.tv_num, "" + item.count);
            helper.setViewVisablity(R.id.tv_num, View.VISIBLE);
        } else {
            // The badge is hidden explicitly because a recycled row may still show the badge of
            // its previous item.
            helper.setViewVisablity(R.id.tv_num, View.GONE);
        }
        helper.setText(R.id.tv_text, item.name);

        helper.setOnClickListener(R.id.rl, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // This uses the same threshold as the badge, so the badge is visible exactly when
                // a tap opens the album.
                if (item.count > 1) {
                    intent = new Intent(UIUtils.getContext(), HomeStarAlbumActivity.class);
                    // The album screen receives the album id under "sid". The picture screen below
                    // receives the picture id under "single_pic_id".
                    intent.putExtra("sid", item.albumId);
                } else {
                    intent = new Intent(UIUtils.getContext(), PicContentActivity.class);
                    intent.putExtra("single_pic_id", item.picId);
                }
                UIUtils.startActivity(intent);
            }
        });
    }
}
