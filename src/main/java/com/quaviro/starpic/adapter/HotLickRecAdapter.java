/*
 * Recycler adapter for popular guide cards laid out in two columns. Each card shows the topic
 * title and the first image, whose URL is passed through PicFormat.replace0x0To320x0 and
 * center-cropped. Before each card first draws, its horizontal padding is set from where it
 * landed: a full dp16 on the outer side and half on the inner side. Tapping the image opens the
 * post detail screen with the item id, and tapping the topic text opens the topic list with the
 * topic id.
 */
package com.quaviro.starpic.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.quaviro.starpic.R;
import com.quaviro.starpic.activity.PostDetailActivity;
import com.quaviro.starpic.activity.lick.TopicListActivity;
import com.quaviro.starpic.entity.PicFormat;
import com.quaviro.starpic.entity.lick.HotLickInfo;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.utils.Utils;
import com.quaviro.starpic.view.MySimpleDraweeView;
import com.quaviro.starpic.view.recycler.adapter.CommonRecyclerAdapter;
import com.quaviro.starpic.view.recycler.holder.RecyclerViewHolder;

/**
 * 热门攻略
 */
public class HotLickRecAdapter extends CommonRecyclerAdapter<HotLickInfo> {
  /**
   * One ResizeOptions object shared by all rows, computed from the screen size when the adapter is
   * built.
   */
  private final ResizeOptions options = new ResizeOptions(UIUtils.getScreenWidthReduceDP16X3(), UIUtils.getScreenHeightByScreenWidthReduceDP16X3());

  public HotLickRecAdapter(Context context, int layoutId) {
    super(R.layout.item_hot_lick);
  }

  /**
   * 右列条目左侧内边距取一半，其余条目右侧内边距取一半
   */
  @Override
  public void convert(final RecyclerViewHolder helper, final HotLickInfo item) {
    //绘制前根据条目位置调整内边距
    helper.itemView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
      @Override
      public boolean onPreDraw() {
        // The listener removes itself on its first call, so it runs once per bind, after layout,
        // when getRight is known.
        helper.itemView.getViewTreeObserver().removeOnPreDrawListener(this);
        // A card whose right edge lies beyond half the screen plus half of dp16, but not past the
        // screen, counts as the right column. On a 1080px screen with dp16 = 48px, a right edge of
        // 1032 exceeds 564, so the card gets half padding on the left and full padding on the
        // right; left-column cards get the mirror.
        if (helper.itemView.getRight() <= Utils.getScreenWidth() &&
            helper.itemView.getRight() > (Utils.getScreenWidth() * 1.0f / 2 + UIUtils.getDimens(R.dimen.dp16) / 2)) {
          helper.itemView.setPadding(UIUtils.getDimens(R.dimen.dp16) / 2, UIUtils.getDimens(R.dimen.dp5), UIUtils.getDimens(R.dimen.dp16), UIUtils.getDimens(R.dimen.dp5));
        } else {
          helper.itemView.setPadding(UIUtils.getDimens(R.dimen.dp16), UIUtils.getDimens(R.dimen.dp5), UIUtils.getDimens(R.dimen.dp16) / 2, UIUtils.getDimens(R.dimen.dp5));
        }
        // Returning true lets this frame draw with the new padding.
        return true;
      }
    });
    // A missing topic passes an empty title into the placeholder string instead of dereferencing
    // null.
    helper.setText(R.id.item_topic_text, UIUtils.getString(R.string.hot_search_placeholder_topic, item.topic == null ? "" : item.topic.title));
    // The converted URL is written back into the item's own image list; the item needs at least
    // one image.
    item.images.get(0).url = PicFormat.replace0x0To320x0(item.images.get(0).url);
    MySimpleDraweeView draweeView = ((MySimpleDraweeView) helper.getView(R.id.iv_choiceness_pic));
    draweeView.setWidthAndHeight(item.images.get(0).width, item.images.get(0).height);
    draweeView.setResizeOptions(options);
    draweeView.setDraweeViewScaleType(ScalingUtils.ScaleType.CENTER_CROP);
    draweeView.setDraweeViewUrl(item.images.get(0).url);
    helper.setOnClickListener(R.id.iv_choiceness_pic, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Listeners capture the bound item and are re-set on every convert, so a recycled row
        // opens its current item.
        Intent startTopicList = new Intent(UIUtils.getContext(), PostDetailActivity.class);
        startTopicList.putExtra("id", item.id);
        UIUtils.startActivity(startTopicList);
      }
    });
    helper.setOnClickListener(R.id.item_topic_text, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent startTopicList = new Intent(UIUtils.getContext(), TopicListActivity.class);
        startTopicList.putExtra("flag_topid_id", item.topicId);
        UIUtils.startActivity(startTopicList);
      }
    });
  }
}
