/*
 * Fills six fixed slots from a list of Recommend entries. Each slot shows a square cover image and
 * a title, and opens a detail screen on tap. The constructor inflates the layout, allocates the
 * per-slot view arrays and shared resize options, then initView binds slot i to list item i. Slots
 * beyond the list are hidden, and items beyond the sixth are never shown.
 */
package com.quaviro.starpic.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.imagepipeline.common.ResizeOptions;
import com.quaviro.starpic.R;
import com.quaviro.starpic.activity.lick.recommend.ArtistActivity;
import com.quaviro.starpic.activity.lick.recommend.ExclusiveOriginalActivity;
import com.quaviro.starpic.activity.lick.recommend.HotEventActivity;
import com.quaviro.starpic.activity.lick.recommend.HotTopicActivity;
import com.quaviro.starpic.activity.lick.recommend.OldTimeyActivity;
import com.quaviro.starpic.activity.lick.recommend.SeriesContentActivity;
import com.quaviro.starpic.activity.lick.recommend.VipBrocastActivity;
import com.quaviro.starpic.entity.lick.Recommend;
import com.quaviro.starpic.utils.UIUtils;

import java.util.List;

public class EditorRecommendItem extends RelativeLayout {
    /**
     * 界面包含的图片数量
     */
    public static final int viewCount = 6;
    private TextView[] textViews;
    private MySimpleDraweeView[] imageViews;
    private RelativeLayout[] rlViews;

    /**
     * Shared by all slots so each cover is decoded at imgSize by imgSize pixels.
     */
    private ResizeOptions options;

    private int[] imgId = {R.id.img_1, R.id.img_2, R.id.img_3, R.id.img_4, R.id.img_5, R.id.img_6};
    private int[] tvId = {R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4, R.id.tv_5, R.id.tv_6};
    private int[] rlId = {R.id.ll_item_1, R.id.ll_item_2, R.id.ll_item_3, R.id.ll_item_4, R.id.ll_item_5, R.id.ll_item_6};


    public EditorRecommendItem(Context context) {
        super(context);
    }

    /**
     * The list must be non-null. imgSize is the square edge in pixels, used for the images and as
     * the title width.
     */
    public EditorRecommendItem(Context context, AttributeSet attrs, List<Recommend> list, int imgSize) {
        super(context, attrs);
        int listSize = list.size();
        UIUtils.inflate(R.layout.editor_recommend_item, this, true);
        textViews = new TextView[viewCount];
        imageViews = new MySimpleDraweeView[viewCount];
        rlViews = new RelativeLayout[viewCount];
        options = new ResizeOptions(imgSize, imgSize);
        initView(list, imgSize, listSize);
    }

    private void initView(List<Recommend> list, int imgSize, int listSize) {
        for (int i = 0; i < viewCount; i++) {
            imageViews[i] = (MySimpleDraweeView) findViewById(imgId[i]);
            textViews[i] = (TextView) findViewById(tvId[i]);
            rlViews[i] = (RelativeLayout) findViewById(rlId[i]);
            // Only the image and title are hidden for empty slots. The slot container keeps its
            // visibility and gets no click listener.
            if (i >= listSize) {
                imageViews[i].setVisibility(GONE);
                textViews[i].setVisibility(GONE);
            } else {
                // The cast relies on the image and title having a RelativeLayout parent, since
                // LayoutParams inside this RelativeLayout subclass resolves to
                // RelativeLayout.LayoutParams.
                LayoutParams params = (LayoutParams) imageViews[i].getLayoutParams();
                params.height = imgSize;
                params.width = imgSize;
                imageViews[i].setLayoutParams(params);
                LayoutParams params1 = (LayoutParams) textViews[i].getLayoutParams();
                params1.width = imgSize;
                textViews[i].setLayoutParams(params1);
                final Recommend recommend = list.get(i);
                textViews[i].setText(recommend.title);
                String uri;
                // An empty or null cover falls back to a res: URI built from the old_timey
                // drawable id, which the drawee view loads in place of a URL.
                if (TextUtils.isEmpty(list.get(i).cover)) {
                    Uri res = new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.old_timey)).build();
                    uri = res.toString();
                } else {
                    uri = list.get(i).cover;
                }
                // The resize options are set before the URL so the decode size applies to this
                // load.
                imageViews[i].setResizeOptions(options);
                imageViews[i].setDraweeViewUrl(uri);
                rlViews[i].setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Class clazz = null;
                        // Maps the item's type string to a detail screen. Any other type leaves
                        // clazz null, and the tap does nothing.
                        switch (recommend.type) {
                            case "series":
                                clazz = SeriesContentActivity.class;
                                break;
                            case "sole":
                                clazz = ExclusiveOriginalActivity.class;
                                break;
                            case "artist":
                                clazz = ArtistActivity.class;
                                break;
                            case "hotevent":
                                clazz = HotEventActivity.class;
                                break;
                            case "hottopicset":
                                clazz = HotTopicActivity.class;
                                break;
                            case "vuser":
                                clazz = VipBrocastActivity.class;
                                break;
                            case "old_timey":
                                clazz = OldTimeyActivity.class;
                                break;
                        }
                        if (clazz != null) {
                            // The id is passed as a string extra named "id", e.g. id 42 becomes
                            // "42", and the activity is started through UIUtils with the context
                            // UIUtils supplies.
                            Intent intent = new Intent(UIUtils.getContext(), clazz);
                            intent.putExtra("id", recommend.id + "");
                            UIUtils.startActivity(intent);
                        }
                    }
                });
            }
        }
    }
}
