/*
 * Binds a user's own timeline entries to the item_home_my_talk_ninegridlayout row, choosing a
 * layout by case-insensitive type. "pic" shows one sized image and "status" shows the nine-grid.
 * "topic" shows a topic card, and "post" shows a topic tag plus either one image or the grid.
 * After the type-specific part, every row gets the same image-tap and avatar-tap handlers, name,
 * avatar and badge. Taps become Intents for the picture, post, topic, album or other-user screens.
 * The nine-grid reports taps through the shared myHomeTalkClickInterface.
 */
package com.quaviro.starpic.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.quaviro.starpic.R;
import com.quaviro.starpic.activity.HomeOtherActivity;
import com.quaviro.starpic.activity.HomeStarAlbumActivity;
import com.quaviro.starpic.activity.PicContentActivity;
import com.quaviro.starpic.activity.PostDetailActivity;
import com.quaviro.starpic.activity.lick.TopicListActivity;
import com.quaviro.starpic.entity.SquareListEntity;
import com.quaviro.starpic.entity.TimeBaseEntity;
import com.quaviro.starpic.entity.TimeLineEntity;
import com.quaviro.starpic.interfacer.MyHomeTalkClickInterface;
import com.quaviro.starpic.utils.LoginUtils;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.utils.Utils;
import com.quaviro.starpic.view.MySimpleDraweeView;
import com.quaviro.starpic.view.hackyview.NineGridlayout;
import com.quaviro.starpic.view.recycler.adapter.CommonRecyclerAdapter;
import com.quaviro.starpic.view.recycler.holder.RecyclerViewHolder;

import java.util.ArrayList;

/**
 * 个人页面我的话题页面
 */
public class MyTalkFragmentAdapter extends CommonRecyclerAdapter<TimeLineEntity>{

    /**
     * This Activity is used both as the Intent context and to start most of the target screens.
     */
    private Activity mContext;
    /**
     * This is the width cap for single images. It is computed once and reused by the pic and
     * single-image post paths.
     */
    private int oneImgMaxWidth;

    public MyTalkFragmentAdapter(Activity context) {
        super(R.layout.item_home_my_talk_ninegridlayout);
        mContext = context;
        // Integer division runs before the multiply. For example, a 1080px screen with dp72 at
        // 216px gives (1080 - 216) / 3 * 2 = 288 * 2 = 576.
        oneImgMaxWidth = (Utils.getScreenWidth() - UIUtils.getDimens(R.dimen.dp72)) / 3 * 2;
    }

    @Override
    public void convert(RecyclerViewHolder helper, TimeLineEntity item) {
        // type and entity are final so the click listeners created below can capture them.
        final String type = item.getType();
        final TimeBaseEntity entity = item.getData();

        ImageView ivVipIcon = helper.getView(R.id.iv_vip_icon);
        NineGridlayout ivMore = helper.getView(R.id.iv_ngrid_layout);
        MySimpleDraweeView ivOne = helper.getView(R.id.iv_oneimage);
        LinearLayout ivThreeLayout = helper.getView(R.id.iv_three_layout);
        MySimpleDraweeView ivThreeImage = helper.getView(R.id.iv_three_image);
        TextView joinTopicContent = helper.getView(R.id.join_talk_content);
        TextView joinTopicName = helper.getView(R.id.join_talk_title);

        TextView userName = helper.getView(R.id.user_name);
        TextView timeText = helper.getView(R.id.time_text);
        TextView topicName = helper.getView(R.id.talk_name);
        TextView topicContent = helper.getView(R.id.talk_conten);
        MySimpleDraweeView headImage = helper.getView(R.id.my_talk_image);
        TextView sendTopic = helper.getView(R.id.send_topic);
        LinearLayout joinTopicLayout = helper.getView(R.id.join_topic_layout);
        ImageView daVIcon = helper.getView(R.id.iv_vip_icon);

        // Each handled type sets the visibility of the grid, the single image and the topic card,
        // because recycled rows keep whatever the previous item set.
        if (type.equalsIgnoreCase("pic")) {
            sendTopic.setVisibility(View.VISIBLE);
            // 显示一张图片，其他隐藏
            ivMore.setVisibility(View.GONE);
            ivThreeLayout.setVisibility(View.GONE);
            joinTopicContent.setVisibility(View.GONE);
            ivOne.setVisibility(View.VISIBLE);
            joinTopicLayout.setVisibility(View.GONE);
            // 动态修改当前图片的宽高
            ivOne.setDraweeViewScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            // ivOne is sized from the width cap and the entity's width and height.
            ivOne.setMaxWidthLayoutParams(oneImgMaxWidth, entity.getWidth(), entity.getHeight());

            // There is no null check here, so picUrl must be set for pic rows.
            if (entity.getPicUrl().endsWith("gif")){
                ivOne.setIsShowGifIdentify(true);
            }else{
                ivOne.setIsShowGifIdentify(false);
            }
            // The decode target pairs the capped width with the entity's original height.
            ivOne.setResizeOptions(new ResizeOptions(oneImgMaxWidth, entity.getHeight()));
            ivOne.setDraweeViewUrl(entity.getPicUrl());
            timeText.setText(Utils.getOverTime(entity.getCreatedAt()));
            // Pic entries always report a single upload.
            sendTopic.setText("上传了(1张)");
        } else if (type.equalsIgnoreCase("status")) {
            sendTopic.setVisibility(View.VISIBLE);
            joinTopicLayout.setVisibility(View.GONE);
            joinTopicContent.setVisibility(View.GONE);
            ivMore.setVisibility(View.VISIBLE);
            ivOne.setVisibility(View.GONE);
            ivThreeLayout.setVisibility(View.GONE);
            // The grid gets the shared click interface together with the whole item and its id, so
            // a tap can be routed by the item's type.
            ivMore.setMyHomeTalkClickInterface(myHomeTalkClickInterface);
            ivMore.setTalkIdData(item, entity.getId());
            // getImages must be non-null for status rows. The label counts the list, so 4 images
            // give "上传了(4张)".
            sendTopic.setText("上传了(" + entity.getImages().size() + "张)");
            timeText.setText(Utils.getOverTime(entity.getCreatedAt()));
        } else if (type.equalsIgnoreCase("topic")) {
            sendTopic.setVisibility(View.VISIBLE);
            ivMore.setVisibility(View.GONE);
            ivThreeLayout.setVisibility(View.VISIBLE);
            ivOne.setVisibility(View.GONE);
            joinTopicLayout.setVisibility(View.GONE);
            joinTopicContent.setVisibility(View.GONE);
            topicName.setText(entity.getTitle());
            topicContent.setText(entity.getDescription());
            ivThreeImage.setDraweeViewUrl(entity.getImage());
            sendTopic.setText("发布了话题");
            // A tap on the topic card opens TopicListActivity with this entity's id under
            // "flag_topid_id".
            ivThreeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, TopicListActivity.class);
                    intent.putExtra("flag_topid_id", entity.getId());
                    mContext.startActivity(intent);
                }
            });
            // Topic and post rows format getCreated, while pic and status rows use getCreatedAt.
            timeText.setText(Utils.getOverTime(entity.getCreated()));
        } else if (type.equalsIgnoreCase("post")) {
            // Post rows show the joined-topic block in place of the upload label.
            joinTopicLayout.setVisibility(View.VISIBLE);
            sendTopic.setVisibility(View.GONE);
            joinTopicContent.setVisibility(View.GONE);
            // With null images, every image view is hidden in this branch.
            if (entity.getImages() != null) {
                // Exactly one image takes the single-view path. Any other size, including an empty
                // list, goes to the grid.
                if (entity.getImages().size() == 1) {
                    ivMore.setVisibility(View.GONE);
                    ivThreeLayout.setVisibility(View.GONE);
                    ivOne.setVisibility(View.VISIBLE);
                    // 动态修改当前图片的宽高
                    ivOne.setDraweeViewScaleType(ScalingUtils.ScaleType.CENTER_CROP);
                    // Images are cast to SquareListEntity, and element 0 supplies the size, gif
                    // flag, decode height and URL.
                    ivOne.setMaxWidthLayoutParams(oneImgMaxWidth,
                            ((SquareListEntity) entity.getImages().get(0)).getWidth(),
                            ((SquareListEntity) entity.getImages().get(0)).getHeight());
                    if (((SquareListEntity) entity.getImages().get(0)).getPicUrl().endsWith("gif")){
                        ivOne.setIsShowGifIdentify(true);
                    }else{
                        ivOne.setIsShowGifIdentify(false);
                    }
                    ivOne.setResizeOptions(new ResizeOptions(oneImgMaxWidth,
                            ((SquareListEntity) entity.getImages().get(0)).getHeight()));
                    ivOne.setDraweeViewUrl(((SquareListEntity) entity.getImages().get(0)).getPicUrl());
                } else {
                    ivMore.setVisibility(View.VISIBLE);
                    ivOne.setVisibility(View.GONE);
                    ivThreeLayout.setVisibility(View.GONE);
                    // This wires the grid the same way as the status branch, so the shared
                    // interface decides the target screen from the type.
                    ivMore.setMyHomeTalkClickInterface(myHomeTalkClickInterface);
                    ivMore.setTalkIdData(item, entity.getId());
                }
            } else {
                ivMore.setVisibility(View.GONE);
                ivOne.setVisibility(View.GONE);
                ivThreeLayout.setVisibility(View.GONE);
            }
            // The topic title is wrapped in '#', for example "#Summer#". It is blank when the post
            // has no topic.
            joinTopicName.setText(entity.getTopic() == null ? "" : "#" + entity.getTopic().getTitle() + "#");
            joinTopicName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, TopicListActivity.class);
                    // Long.valueOf makes the extra a Long under the same "flag_topid_id" key the
                    // topic card uses.
                    intent.putExtra("flag_topid_id", Long.valueOf(entity.getTopicId()));
                    mContext.startActivity(intent);
                }
            });
            timeText.setText(Utils.getOverTime(entity.getCreated()));
        } else if (type.equalsIgnoreCase("favorite")) {

        }
        // This listener is set for every type. Pic and status open PicContentActivity with the
        // entity id, and every other type opens PostDetailActivity with the id and the logged-in
        // UID as "topicUid".
        ivOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type.equalsIgnoreCase("pic") || type.equalsIgnoreCase("status")) {
                    Intent intent = new Intent(mContext, PicContentActivity.class);
                    intent.putExtra("single_pic_id", entity.getId());
                    UIUtils.startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, PostDetailActivity.class);
                    intent.putExtra("id", entity.getId());
                    intent.putExtra("topicUid", LoginUtils.getInstance().getUID());
                    mContext.startActivity(intent);
                }
            }
        });
        // Tapping the avatar does nothing when it belongs to the logged-in user. Otherwise it
        // opens HomeOtherActivity with home_flag 1 for user type 1 and 2 for any other type.
        headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(entity.getUser().getUid() != LoginUtils.getInstance().getUID()){
                    Intent intent = new Intent(mContext, HomeOtherActivity.class);
                    if(entity.getUser().getType() == 1){
                        intent.putExtra("home_flag", 1);
                    }else{
                        intent.putExtra("home_flag", 2);
                    }
                    intent.putExtra("uid", entity.getUser().getUid());
                    mContext.startActivity(intent);
                }
            }
        });
        // The badge is visible only for user type 2, and the branch hides it for any other type,
        // again because rows are recycled.
        if(entity.getUser().getType() == 2){
            daVIcon.setVisibility(View.VISIBLE);
        }else{
            daVIcon.setVisibility(View.GONE);
        }
        // The avatar and nickname come from the entity's user, so getUser must be non-null for
        // every row.
        headImage.setRoundDraweeViewUrl(entity.getUser().getBigAvatar());
        userName.setText(entity.getUser().getNickName());
        if(2 == entity.getUser().getType()){
            ivVipIcon.setVisibility(View.VISIBLE);
        }else{
            ivVipIcon.setVisibility(View.GONE);
        }
    }

    /**
     * One instance is shared by every row. Only talkId's first element is read, so the list must
     * be non-empty and numeric. "status" opens the album with it as "sid", "post" opens post
     * detail, and any other type is ignored.
     */
    MyHomeTalkClickInterface myHomeTalkClickInterface = new MyHomeTalkClickInterface() {

        @Override
        public void onHomeTalkClick(ArrayList<String> talkId, int position, String type) {
            if (type.equalsIgnoreCase("status")) {
                Intent intent = new Intent(mContext, HomeStarAlbumActivity.class);
                intent.putExtra("sid", Long.valueOf(talkId.get(0)));
                mContext.startActivity(intent);
            } else if (type.equalsIgnoreCase("post")) {
                Intent intent = new Intent(mContext, PostDetailActivity.class);
                intent.putExtra("id", Long.parseLong(talkId.get(0)));
                intent.putExtra("topicUid", LoginUtils.getInstance().getUID());
                mContext.startActivity(intent);
            }
        }
    };
}
