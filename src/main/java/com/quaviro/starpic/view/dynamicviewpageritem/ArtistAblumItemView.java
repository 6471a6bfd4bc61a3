/*
 * Builds a horizontal row of album cards, one per Album in the list, each sized to the half-screen
 * card width computed by UIUtils. The superclass constructor calls initView, which inflates
 * mLayout for each entry, binds it through initChildView, applies the card size and a 16dp left
 * margin, and adds it. initChildView hands the large cover, the up-to-four thumbnails and the
 * round avatar to three helpers, then sets title, picture count and nickname, and makes the card
 * open PublicAlbumActivity. The thumbnail size and both ResizeOptions are static, so they are
 * computed once from screen metrics and shared by every instance.
 */
package com.quaviro.starpic.view.dynamicviewpageritem;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.quaviro.starpic.R;
import com.quaviro.starpic.activity.PublicAlbumActivity;
import com.quaviro.starpic.entity.lick.Album;
import com.quaviro.starpic.utils.Loger;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.view.MySimpleDraweeView;

import java.util.ArrayList;

/**
 * 专辑item自定义View
 */
public class ArtistAblumItemView extends DynamicItemView{
    private static final String TAG = "ArtistAblumItemView";
    /**
     * Card width minus the three 2dp gaps, split four ways, so four thumbnails and three gaps fit
     * one card width; e.g. width 321px with 2dp = 4px gives (321 - 12) / 4 = 77 after integer
     * truncation.
     */
    private static final int itemSize = (UIUtils.getHalfScreenWidthReduceDP16X3() - UIUtils.dip2px(2) * 3) / 4;
    /**
     * Slot j of an album's pics is shown in imgId[j]; configFourPic loops exactly four times, so
     * this array must keep four entries.
     */
    public static int[] imgId = {R.id.img_1, R.id.img_2, R.id.img_3, R.id.img_4};//四张 专辑封面的id
    /**专辑封面 图片的步长 宽*/
    private static final ResizeOptions options = new ResizeOptions(UIUtils.getHalfScreenWidthReduceDP16X3(), UIUtils.getHalfScreenWidthReduceDP16X3());
    /**专辑内容 4张小封面 图片的步长*/
    private static final ResizeOptions itemSizeOptions = new ResizeOptions(itemSize, itemSize);

    public ArtistAblumItemView(Context context, int count, int layout, ArrayList list) {
        super(context, count, layout, list);
    }

    @Override
    void initView(ArrayList list) {
        if (list != null) {
            final int size = list.size();
            for (int i = 0; i < size; i++) {
                // Inflating against this parent with attachToRoot false gives the root
                // LinearLayout layout params, which makes the cast below valid; the view is
                // attached only by addView.
                View view = LayoutInflater.from(mContext).inflate(mLayout, this, false);
                initChildView(view, list.get(i));
                LayoutParams params = (LayoutParams) view.getLayoutParams();
                // Every card, including the first, gets the 16dp left margin, unlike the search
                // album row which zeroes it for the first card.
                params.setMargins(UIUtils.getDimens(R.dimen.dp16), 0, 0, 0);
                params.width = UIUtils.getHalfScreenWidthReduceDP16X3();
                params.height = UIUtils.getScreenHeightByHalfScreenWidthReduceDP16X3();
                view.setLayoutParams(params);
                addView(view);
            }
        }
    }

    /**
     * Casts the entry to Album, so the list must hold Album objects; album.user is dereferenced
     * here and in the helpers, so an album without a user throws.
     */
    @Override
    public View initChildView(View mRootView, Object o) {
        //设置专辑item封面和内容
        final Album album = (Album) o;
        configCover(mRootView, album);//设置专辑item封面
        //设置4张图片
        configFourPic(mRootView, album);

        //设置用户头像
        configUserAvator(mRootView, album);

        //设置专辑
        TextView tv_ablum_content = (TextView) mRootView.findViewById(R.id.tv_ablum_content);
        tv_ablum_content.setText(album.title);

        //图片数
        final TextView tv_discribe = (TextView) mRootView.findViewById(R.id.content_num);
        // The picture count is the format argument of R.string.txt_number.
        tv_discribe.setText(UIUtils.getString(R.string.txt_number, album.picCount));

        //用户名字
        final TextView tv_username = (TextView) mRootView.findViewById(R.id.name);
        tv_username.setText(album.user.nickName);

        //整个item 跳转至 专辑
        final RelativeLayout rl = (RelativeLayout) mRootView.findViewById(R.id.rl);
        // The listener captures the final album, so each card opens its own album with the album
        // id and the owner's uid as extras.
        rl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PublicAlbumActivity.class);
                intent.putExtra("albumid", album.id);
                intent.putExtra("uid", album.user.uid);
                UIUtils.startActivity(intent);
            }
        });
        return mRootView;
    }

    /**
     * The avatar gets the same edge length as one thumbnail, itemSize, and is loaded as a round
     * image.
     */
    private void configUserAvator(View mRootView, Album album) {
        final MySimpleDraweeView item_vip_brocast_head_icon = (MySimpleDraweeView) mRootView.findViewById(R.id.item_vip_brocast_head_icon);
        android.view.ViewGroup.LayoutParams params = item_vip_brocast_head_icon.getLayoutParams();
        params.height = itemSize;
        params.width = itemSize;
        item_vip_brocast_head_icon.setLayoutParams(params);//设置头像 的宽高都是4张小封面的宽
        item_vip_brocast_head_icon.setRoundDraweeViewUrl(album.user.bigAvatar);
    }

    /**
     * The cover is a square of the card width, center-cropped, and the ResizeOptions ask the image
     * pipeline to decode it at that size rather than at full resolution.
     */
    private void configCover(View mRootView, Album album) {
        final MySimpleDraweeView vip_brocast_mainphoto = (MySimpleDraweeView) mRootView.findViewById(R.id.vip_brocast_mainphoto);

        //给此View 宽高参数
        android.view.ViewGroup.LayoutParams vip_brocast_mainphoto_params = vip_brocast_mainphoto.getLayoutParams();
        vip_brocast_mainphoto_params.width = UIUtils.getHalfScreenWidthReduceDP16X3();
        vip_brocast_mainphoto_params.height = UIUtils.getHalfScreenWidthReduceDP16X3();
        vip_brocast_mainphoto.setLayoutParams(vip_brocast_mainphoto_params);

        //设置图片步长 和 缩放模式
        vip_brocast_mainphoto.setDraweeViewScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        vip_brocast_mainphoto.setResizeOptions(options);
        vip_brocast_mainphoto.setDraweeViewUrl(album.cover);

    }

    /**
     * A null pics list hides the whole thumbnail row; otherwise the row height is set to itemSize
     * and each of the four slots is filled or hidden.
     */
    private void configFourPic(View mRootView, Album album) {
        if (album.pics != null) {
            Loger.d(TAG, "album.pics is not null");
            final LinearLayout icon_list_layout = (LinearLayout) mRootView.findViewById(R.id.icon_list_layout);//专辑item的底部4张图片的容器
            ViewGroup.LayoutParams iconParams = icon_list_layout.getLayoutParams();
            iconParams.height = itemSize;
            icon_list_layout.setLayoutParams(iconParams);
            for (int j = 0; j < 4; j++) {
                if (j >= album.pics.size()) {
                    // Slots past the list end are GONE; e.g. with two pics, img_3 and img_4 are
                    // hidden. Pics beyond the fourth are never shown.
                    mRootView.findViewById(imgId[j]).setVisibility(View.GONE);//执行的时候将多余的隐藏掉
                } else {
                    int id = imgId[j];//设置每张小图片
                    final MySimpleDraweeView pic = (MySimpleDraweeView) mRootView.findViewById(id);
                    pic.setResizeOptions(itemSizeOptions);//设置图片步长
                    pic.setDraweeViewScaleType(ScalingUtils.ScaleType.CENTER_CROP);
                    pic.setDraweeViewUrl(album.pics.get(j));
                }
            }
        } else {
            Loger.d(TAG, "album.pics is null");
            mRootView.findViewById(R.id.icon_list_layout).setVisibility(View.GONE);
        }
    }
}
