/*
 * Builds a horizontal row of album cards for search results from SearchAlbumInfo entries, using
 * the same card and thumbnail sizes as the artist album row. initView inflates and binds each
 * entry inside its own try/catch, so an entry that throws is printed and left out while the others
 * still appear. The first card has no left margin and the rest have 16dp. initChildView sets the
 * cover, which opens PublicAlbumActivity, the round avatar, which opens HomeOtherActivity, then
 * name, count, title and up to four thumbnails.
 */
package com.quaviro.starpic.view.dynamicviewpageritem;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviro.starpic.R;
import com.quaviro.starpic.activity.HomeOtherActivity;
import com.quaviro.starpic.activity.PublicAlbumActivity;
import com.quaviro.starpic.entity.SquareListEntity;
import com.quaviro.starpic.entity.search.SearchAlbumInfo;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.view.MySimpleDraweeView;

import java.util.ArrayList;

/**
 * @desc 搜索全部 专辑item View
 */
public class SearchAllViewpagerAlbumItemView extends DynamicItemView {

    public SearchAllViewpagerAlbumItemView(Context context, int count, int layout, ArrayList list) {
        super(context, count, layout, list);
    }

    @Override
    void initView(ArrayList list) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                // Any exception from inflating, binding or sizing one entry skips only that card,
                // because addView is the last step in the block.
                try {
                    View view = LayoutInflater.from(mContext).inflate(mLayout, this, false);
                    View v = initChildView(view, list.get(i));
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
                    params.setMargins(UIUtils.getDimens(R.dimen.dp16), 0, 0, 0);
                    // Only the first card loses its left margin, so the 16dp spacing falls between
                    // cards and not at the row start.
                    if (i == 0) {
                        params.leftMargin = 0;
                    }
                    params.width = UIUtils.getHalfScreenWidthReduceDP16X3();
                    params.height = UIUtils.getScreenHeightByHalfScreenWidthReduceDP16X3();
                    view.setLayoutParams(params);
                    // v is the same view as view, since initChildView returns the root it was
                    // given.
                    addView(v);
                } catch (Exception e) {
                    System.out.println(e.toString());
                }

            }

        }
    }

    @Override
    View initChildView(View mRootView, Object o) {// 设置专辑item封面和内容
        final SearchAlbumInfo item = (SearchAlbumInfo) o;
        MySimpleDraweeView mImageView = (MySimpleDraweeView) mRootView.findViewById(R.id.search_photo_album_mainphoto);
        ViewGroup.LayoutParams params = mImageView.getLayoutParams();
        params.width = UIUtils.getHalfScreenWidthReduceDP16X3();
        params.height = UIUtils.getHalfScreenWidthReduceDP16X3();
        mImageView.setLayoutParams(params);
        mImageView.setDraweeViewUrl(item.getCover());
        mImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PublicAlbumActivity.class);
                intent.putExtra("albumid", item.getId());
                intent.putExtra("uid", item.getUser().getId());
                UIUtils.startActivity(intent);

            }
        });
        // Same formula as ArtistAblumItemView: card width minus three 2dp gaps, divided by four.
        final int itemSize = (UIUtils.getHalfScreenWidthReduceDP16X3() - UIUtils.dip2px(2) * 3) / 4;
        MySimpleDraweeView mRoundUserImg = (MySimpleDraweeView) mRootView.findViewById(R.id.item_search_photo_album_r_icon);
        params = mRoundUserImg.getLayoutParams();
        params.height = itemSize;
        params.width = itemSize;
        mRoundUserImg.setLayoutParams(params);

        // getUser() is dereferenced here and in both click handlers, so a null user throws; during
        // binding that is caught by initView's try.
        mRoundUserImg.setRoundDraweeViewUrl(item.getUser().getHeadImg());
        mRoundUserImg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, HomeOtherActivity.class);
                intent.putExtra("uid", item.getUser().getId());
                intent.putExtra("home_flag", 1);
                UIUtils.startActivity(intent);
            }
        });
        TextView name = (TextView) mRootView.findViewById(R.id.user_name);
        name.setText(item.getUser().getName());
        TextView num = (TextView) mRootView.findViewById(R.id.content_num);
        // The picture count is passed as the format argument of
        // R.string.hot_search_placeholder_num.
        num.setText(getResources().getString(R.string.hot_search_placeholder_num, item.getPicCount()));
        TextView tv_ablum_content = (TextView) mRootView.findViewById(R.id.tv_ablum_content);
        tv_ablum_content.setText(item.getTitle());
        MySimpleDraweeView mImageView1 = (MySimpleDraweeView) mRootView.findViewById(R.id.img_1);
        MySimpleDraweeView mImageView2 = (MySimpleDraweeView) mRootView.findViewById(R.id.img_2);
        MySimpleDraweeView mImageView3 = (MySimpleDraweeView) mRootView.findViewById(R.id.img_3);
        MySimpleDraweeView mImageView4 = (MySimpleDraweeView) mRootView.findViewById(R.id.img_4);
        LinearLayout icon_list_layout = (LinearLayout) mRootView.findViewById(R.id.icon_list_layout);
        params = icon_list_layout.getLayoutParams();
        params.height = itemSize;
        icon_list_layout.setLayoutParams(params);
        // Each pic is cast to SquareListEntity, and indices 0 to 3 map to img_1 to img_4; later
        // indices fall to default and are ignored. Slots without a pic are not hidden here, unlike
        // in the artist row.
        for (int i = 0; i < item.getPics().size(); i++) {
            String tempUrl = ((SquareListEntity) item.getPics().get(i)).getPicUrl();
            switch (i) {
            case 0:
                mImageView1.setDraweeViewUri(tempUrl, false);
                break;
            case 1:
                mImageView2.setDraweeViewUri(tempUrl, false);
                break;
            case 2:
                mImageView3.setDraweeViewUri(tempUrl, false);
                break;
            case 3:
                mImageView4.setDraweeViewUri(tempUrl, false);
                break;

            default:
                break;
            }
        }
        return mRootView;
    }
}
