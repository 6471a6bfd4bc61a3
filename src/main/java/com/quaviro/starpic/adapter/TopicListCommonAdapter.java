/*
 * Binds topic posts to recycler rows. For each post it picks one of three image layouts: none, one
 * sized image view, or a nine-grid of several images. It then fills in the author, level, pinned
 * badge, time, text and counts. convert is the per-row entry point and routes to handlerOneImage
 * or handleMoreImage by image count. oneImgMaxWidth is computed once in the constructor and shared
 * by every single-image row. Image and more-button clicks go to the one OnTopicItemListener set
 * through setOnTopicItemListener, while an avatar click starts HomeOtherActivity directly.
 */
package com.quaviro.starpic.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.facebook.imagepipeline.common.ResizeOptions;
import com.quaviro.starpic.R;
import com.quaviro.starpic.activity.HomeOtherActivity;
import com.quaviro.starpic.entity.PicFormat;
import com.quaviro.starpic.entity.SquareListEntity;
import com.quaviro.starpic.entity.lick.TopicListPostListInfo;
import com.quaviro.starpic.entity.lick.UserType;
import com.quaviro.starpic.interfacer.MyHomeTalkClickInterface;
import com.quaviro.starpic.utils.LoginUtils;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.utils.Utils;
import com.quaviro.starpic.view.MySimpleDraweeView;
import com.quaviro.starpic.view.hackyview.Image;
import com.quaviro.starpic.view.hackyview.NineGridlayout;
import com.quaviro.starpic.view.recycler.adapter.CommonRecyclerAdapter;
import com.quaviro.starpic.view.recycler.holder.RecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

public class TopicListCommonAdapter extends CommonRecyclerAdapter<TopicListPostListInfo> {
    /**
     * Upper bound in pixels for the width of a lone image, fixed for the adapter's lifetime.
     */
    private int oneImgMaxWidth;

    /**
     * Stays null until setOnTopicItemListener is called; every forwarding click checks it first,
     * so clicks before then do nothing.
     */
    private OnTopicItemListener onTopicItemListener;

    public TopicListCommonAdapter(Context context, int itemLayoutId) {
        super(R.layout.item_topic_list_ninegridlayout);
        // Integer division runs before the multiply: with a 1080 px screen and dp72 resolving to
        // 216 px, 864 / 3 = 288, times 2 gives 576.
        oneImgMaxWidth = (Utils.getScreenWidth() - UIUtils.getDimens(R.dimen.dp72)) / 3 * 2;
    }


    @Override
    public void convert(final RecyclerViewHolder helper, final TopicListPostListInfo item) {
        // A null image list is handled like an empty one. Rows are recycled, so every branch sets
        // both image views explicitly and none relies on earlier state.
        if (null != item.images) {
            if (item.images.isEmpty()) {
                helper.setViewVisablity(R.id.iv_oneimage, View.GONE)
                        .setViewVisablity(R.id.iv_ngrid_layout, View.GONE);
            } else if (item.images.size() == 1) {
                helper.setViewVisablity(R.id.iv_oneimage, View.VISIBLE)
                        .setViewVisablity(R.id.iv_ngrid_layout, View.GONE);
                handlerOneImage(helper, item);
            } else {
                helper.setViewVisablity(R.id.iv_oneimage, View.GONE)
                        .setViewVisablity(R.id.iv_ngrid_layout, View.VISIBLE);
                handleMoreImage(helper, item);
            }
        } else {
            helper.setViewVisablity(R.id.iv_oneimage, View.GONE)
                    .setViewVisablity(R.id.iv_ngrid_layout, View.GONE);
        }

        // 头像
        MySimpleDraweeView rightHeader = helper.getView(R.id.riv_head);
        // item.user is read without a null check here and below, so every post must carry a user.
        rightHeader.setRoundDraweeViewUrl(item.user.bigAvatar);
        // 昵称
        helper.setText(R.id.tv_name, item.user.nickName);
        // 等级
        helper.setViewVisablity(R.id.tv_level, View.VISIBLE);
        // The level number is formatted into the txt_level string resource, and the label is made
        // visible on each bind.
        helper.setText(R.id.tv_level, UIUtils.getString(R.string.txt_level, item.user.level));
        // 置顶
        helper.setViewVisablity(R.id.tv_top, item.top ? View.VISIBLE : View.GONE).setText(R.id.tv_top, "置顶");
        // 加V
        helper.setViewVisablity(R.id.iv_item_vip_icon, item.user.type == UserType.VIP_USER ? View.VISIBLE : View.GONE);

        // 点击头像进入主页.
        helper.setOnClickListener(R.id.riv_head, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping your own avatar does nothing; only other users' avatars open their home
                // page.
                if (item.user.uid != LoginUtils.getInstance().getUID()) {
                    Intent intent = new Intent(UIUtils.getContext(), HomeOtherActivity.class);
                    // This is the same VIP_USER test that shows the V badge. It selects home_flag
                    // 2 instead of 1.
                    if (item.user.type != 2) {
                        intent.putExtra("home_flag", 1);
                    } else {
                        intent.putExtra("home_flag", 2);
                    }
                    // The target screen gets the tapped user's uid together with the home_flag
                    // chosen above.
                    intent.putExtra("uid", item.user.uid);
                    UIUtils.startActivity(intent);
                }
            }
        });

        // 发布时间
        helper.setText(R.id.tv_time, Utils.getOverTime(item.created));
        // 文字内容
        helper.setText(R.id.tv_content, item.description);
        // 喜欢、评论数
        helper.setText(R.id.tv_messages, (item.commentCount + "")).setText(R.id.tv_likes, (item.commendCount + ""));
        // 更多Menu
        helper.setOnClickListener(R.id.iv_more, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder itself is passed on, so the listener can work out which row was
                // tapped.
                if (null != onTopicItemListener) {
                    onTopicItemListener.onMoreClick(helper);
                }
            }
        });

    }

    /**
     * Copies each image URL, in order, into a SquareListEntity, which is the type the grid takes.
     * The grid's click reports a position, and the listener receives it together with the post's
     * own images list rather than the grid's URL list.
     */
    private void handleMoreImage(RecyclerViewHolder helper, final TopicListPostListInfo item) {
        ArrayList<SquareListEntity> mData = new ArrayList<>();
        for (Image iamge : item.images) {
            SquareListEntity entity = new SquareListEntity();
            entity.setPicUrl(iamge.getUrl());
            mData.add(entity);
        }
        ((NineGridlayout) helper.getView(R.id.iv_ngrid_layout)).setImagesData(mData, "topic");
        ((NineGridlayout) helper.getView(R.id.iv_ngrid_layout)).setMyHomeTalkClickInterface(new MyHomeTalkClickInterface() {
            @Override
            public void onHomeTalkClick(ArrayList<String> urlList, int postion) {
                if (null != onTopicItemListener) {
                    onTopicItemListener.onImageClick(item.images, postion);
                }
            }
        });
    }

    /**
     * Only called when the post has exactly one image. The view is sized from oneImgMaxWidth and
     * the picture's own width and height. ResizeOptions limits the decode to oneImgMaxWidth and
     * the source height. The gif marker depends on whether the original URL ends in ".gif", tested
     * before the URL is rewritten for loading.
     */
    private void handlerOneImage(RecyclerViewHolder helper, final TopicListPostListInfo item) {
        Image pic = item.images.get(0);
        MySimpleDraweeView oneImgView = helper.getView(R.id.iv_oneimage);
        oneImgView.setMaxWidthLayoutParams(oneImgMaxWidth, pic.getWidth(), pic.getHeight());

        ResizeOptions options = new ResizeOptions(oneImgMaxWidth, pic.getHeight());
        oneImgView.setResizeOptions(options);

        oneImgView.setIsShowGifIdentify(item.images.get(0).getUrl().endsWith(".gif"));
        oneImgView.setDraweeViewUrl(PicFormat.replace0x0Or640X0To320x0(pic.getUrl()));

        // Position 0 is always reported, because this view only ever shows the first image.
        helper.getView(R.id.iv_oneimage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != onTopicItemListener) {
                    onTopicItemListener.onImageClick(item.images, 0);
                }
            }
        });
    }

    public void setOnTopicItemListener(OnTopicItemListener onTopicItemListener) {
        this.onTopicItemListener = onTopicItemListener;
    }

    /**
     * Callbacks for row interactions; both are optional, since the adapter skips them when no
     * listener is set.
     */
    public interface OnTopicItemListener {
        void onMoreClick(RecyclerViewHolder helper);

        void onImageClick(List<Image> images, int Position);
    }
}
