/*
 * Header showing a title and up to six album tiles, each with a cover, a picture count and a name,
 * laid out in rows of three. The SeriesContentHead constructor stores the albums and basic info,
 * then init inflates the layout and, only when both are present, refreshView fills the tiles.
 * Slots beyond the album count are hidden, and a tap on a filled tile opens PublicAlbumActivity
 * for that album.
 */
package com.quaviro.starpic.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.imagepipeline.common.ResizeOptions;
import com.quaviro.starpic.R;
import com.quaviro.starpic.activity.PublicAlbumActivity;
import com.quaviro.starpic.entity.lick.Album;
import com.quaviro.starpic.entity.lick.Basic;
import com.quaviro.starpic.entity.lick.SeriesContentHead;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.utils.Utils;

import java.util.List;

public class SeriesContentHeadView extends RelativeLayout {
    private static final String TAG = "SeriesContentHeadView";
    /**
     * Side length of one square tile: screen width minus two dp16 margins and two dp20 gaps, split
     * three ways. Example: on a 1080 px screen where they resolve to 48 and 60 px, (1080 - 96 -
     * 120) / 3 = 288.
     */
    private int imgSize = ((Utils.getScreenWidth() - UIUtils.getDimens(R.dimen.dp16) * 2) - UIUtils.getDimens(R.dimen.dp20) * 2) / 3;
    private RelativeLayout[] rlViews;
    private MySimpleDraweeView[] imageViews;
    private TextView[] textViews;
    private TextView[] numViews;
    // 图片的 ID
    private int[] imgId = {R.id.img_1, R.id.img_2, R.id.img_3, R.id.img_4, R.id.img_5, R.id.img_6};
    // 图集数字 ID
    private int[] numId = {R.id.num_1, R.id.num_2, R.id.num_3, R.id.num_4, R.id.num_5, R.id.num_6};
    // 图集文字 ID
    private int[] tvId = {R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4, R.id.tv_5, R.id.tv_6};
    // rl ID
    private int[] rlId = {R.id.ll_item_1, R.id.ll_item_2, R.id.ll_item_3, R.id.ll_item_4, R.id.ll_item_5, R.id.ll_item_6};

    /**
     * Each of the four id arrays holds this many entries, and index i in every array refers to the
     * same tile.
     */
    public static final int viewCount = 6;
    private List<Album> list;
    private Basic basic;
    private TextView mTvComment;
    private TextView mTvHeadTitle;

    public SeriesContentHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SeriesContentHeadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Field initializers, imgSize included, run before this body, and list and basic are set
     * before init so it can fill the tiles; the XML constructors leave both null and init only
     * inflates the layout.
     */
    public SeriesContentHeadView(Context context, SeriesContentHead info) {
        super(context);
        list = info.albums;
        basic = info.basic;
        init();
    }

    private void init() {
        // Inflates with attach set to true, so the layout's views become children of this view and
        // the findViewById calls below search them.
        UIUtils.inflate(R.layout.series_content_head_view, this, true);
        textViews = new TextView[viewCount];
        numViews = new TextView[viewCount];
        imageViews = new MySimpleDraweeView[viewCount];
        rlViews = new RelativeLayout[viewCount];

        mTvComment = (TextView) findViewById(R.id.tv_comment);
        mTvHeadTitle = (TextView) findViewById(R.id.tv_head_title);

        // Square decode size passed to every cover image, independent of the on-screen imgSize.
        ResizeOptions resizeOptions = new ResizeOptions(UIUtils.getDimens(R.dimen.dp93),UIUtils.getDimens(R.dimen.dp93));
        if (basic != null && list != null) {
            refreshView(resizeOptions);
        }
    }

    private void refreshView(ResizeOptions resizeOptions) {
        mTvHeadTitle.setText(basic.content);
        for (int i = 0; i < viewCount; i++) {
            imageViews[i] = (MySimpleDraweeView) findViewById(imgId[i]);
            textViews[i] = (TextView) findViewById(tvId[i]);
            numViews[i] = (TextView) findViewById(numId[i]);
            rlViews[i] = (RelativeLayout) findViewById(rlId[i]);

            // 如果数据不足则隐藏不必要的视图
            if(i>=list.size()){
                imageViews[i].setVisibility(GONE);
                textViews[i].setVisibility(GONE);
                numViews[i].setVisibility(GONE);
                continue;
            }

            // 按屏幕宽度设置图片和文字的大小
            LayoutParams imageViewParams = (LayoutParams) imageViews[i].getLayoutParams();
            imageViewParams.height = imgSize;
            imageViewParams.width = imgSize;
            imageViews[i].setLayoutParams(imageViewParams);
            LayoutParams tvViewParam = (LayoutParams) textViews[i].getLayoutParams();
            tvViewParam.width = imgSize;
            textViews[i].setLayoutParams(tvViewParam);

            final Album album = list.get(i);
            imageViews[i].setResizeOptions(resizeOptions);
            imageViews[i].setDraweeViewUrl(list.get(i).cover);
            numViews[i].setVisibility(VISIBLE);
            numViews[i].setText(album.picCount + "");
            textViews[i].setText(album.title);

            // album is a final local per iteration, so each tile's listener opens its own album,
            // sending its id and owner uid as the albumid and uid extras.
            rlViews[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent toOtherAc = new Intent(UIUtils.getContext(), PublicAlbumActivity.class);
                    toOtherAc.putExtra("albumid",album.id);
                    toOtherAc.putExtra("uid",album.user.uid);
                    UIUtils.startActivity(toOtherAc);
                }
            });
        }
    }

    public TextView getmTvComment() {
        return mTvComment;
    }
}
