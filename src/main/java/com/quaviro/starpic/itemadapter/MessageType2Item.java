/*
 * Binds one MessageEntity into the item_message_2 row for three sources: comments on a picture,
 * comments on a topic post, and point awards. Each matching branch fills the sender's nickname,
 * round avatar, the picture and the time. It also toggles the post-title block and the reply
 * button, then wires clicks that open the picture page or post detail. After the branch, a single
 * avatar listener is attached whatever the source. That listener opens the sender's home page
 * unless the sender is the logged-in user.
 */
package com.quaviro.starpic.itemadapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviro.starpic.R;
import com.quaviro.starpic.activity.HomeOtherActivity;
import com.quaviro.starpic.activity.PicContentActivity;
import com.quaviro.starpic.activity.PostDetailActivity;
import com.quaviro.starpic.activity.lick.TopicListActivity;
import com.quaviro.starpic.entity.MessageEntity;
import com.quaviro.starpic.utils.LoginUtils;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.utils.Utils;
import com.quaviro.starpic.view.MySimpleDraweeView;
import com.quaviro.starpic.view.recycler.multiadapter.AdapterItem;
import com.quaviro.starpic.view.recycler.multiadapter.ViewHolder;

public class MessageType2Item implements AdapterItem<MessageEntity> {

    private static final String TAG = MessageType1Item.class.getSimpleName();
    @Override
    public int getLayoutResId() {
        return R.layout.item_message_2;
    }

    /**
     * All views are looked up first, so each branch only sets texts, visibility and listeners on
     * them.
     */
    @Override
    public void initViews(final ViewHolder viewHolder, final MessageEntity entity, final int pos) {
        TextView messageContent = (TextView) viewHolder.getView(R.id.message_content);
        MySimpleDraweeView messagePic = (MySimpleDraweeView) viewHolder.getView(R.id.message_pic);
        TextView messageTime = (TextView) viewHolder.getView(R.id.message_time);
        MySimpleDraweeView userIcon = (MySimpleDraweeView) viewHolder.getView(R.id.user_icon);
        ImageView talkToUser = (ImageView) viewHolder.getView(R.id.talk_to_user);
        final TextView userName = (TextView) viewHolder.getView(R.id.user_name);
        TextView userNameRight = (TextView) viewHolder.getView(R.id.user_name_right);
        TextView userNameDown = (TextView) viewHolder.getView(R.id.user_name_down);
        TextView postTitle = (TextView) viewHolder.getView(R.id.post_title);
        LinearLayout postLayout = (LinearLayout) viewHolder.getView(R.id.post_layout);


        // Matching ignores case, and getSource() must not be null.
        if (entity.getSource().equalsIgnoreCase("picComment")) {
            userName.setText(entity.getUser().getNickName());
            messageContent.setText(entity.getContent());
            userIcon.setRoundDraweeViewUrl(entity.getUser().getSmallAvatar());
            messagePic.setDraweeViewUrl(entity.getData().getPic().getMiddlePic());
            messageTime.setText(Utils.getOverTime(entity.getCreatedAt()));
            // For picture comments the action text sits to the right of the name, and the post
            // block below stays hidden.
            userNameRight.setText("评论了你的图片");
            postLayout.setVisibility(View.GONE);
            //绑定点击事件
            talkToUser.setVisibility(View.VISIBLE);
            // The reply button opens the same picture page as a picture tap but also sends the
            // commenter's nickname as reuser_name and the comment id (getCid) as recomment_id,
            // which a plain picture tap omits.
            talkToUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(UIUtils.getContext(), PicContentActivity.class);
                    intent.putExtra("single_pic_id", entity.getData().getPic().getId());
                    intent.putExtra("reuser_name", entity.getUser().getNickName());
                    intent.putExtra("recomment_id", entity.getData().getCid());
                    UIUtils.startActivity(intent);
                }
            });

            //除了给user_name赋值userName之外，正常点击事件给的是图片
            messagePic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(UIUtils.getContext(), PicContentActivity.class);
                    intent.putExtra("single_pic_id", entity.getData().getPic().getId());
                    UIUtils.startActivity(intent);
                }
            });

        } else if (entity.getSource().equalsIgnoreCase("postComment")) {
            userName.setText(entity.getUser().getNickName());
            messageContent.setText(entity.getContent());
            userIcon.setRoundDraweeViewUrl(entity.getUser().getSmallAvatar());
            // The thumbnail is the post's first image, so the post must have at least one image;
            // get(0) on an empty list throws.
            messagePic.setDraweeViewUrl(entity.getData().getPost().getImages().get(0).getPicUrl());
            messagePic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(UIUtils.getContext(),
                            PostDetailActivity.class);
                    intent.putExtra("topicUid", entity.getUser().getUid());
                    intent.putExtra("id", entity.getData().getPost().getId());
                    UIUtils.startActivity(intent);
                }
            });
            messageTime.setText(Utils.getOverTime(entity.getCreatedAt()));
            // The right-hand text is cleared because for post comments the action text goes to
            // userNameDown under the topic title.
            userNameRight.setText("");
            // The topic title is shown between hash signs, e.g. a topic titled Cats reads #Cats#.
            postTitle.setText("#" + entity.getData().getPost().getTopic().getTitle() + "#");
            postTitle.setVisibility(View.VISIBLE);
            postTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(UIUtils.getContext(), TopicListActivity.class);
                    intent.putExtra("flag_topid_id", Long.valueOf(entity.getData().getPost().getTopicId()));
                    UIUtils.startActivity(intent);
                }
            });
            userNameDown.setText("评论了你的话题");
            postLayout.setVisibility(View.VISIBLE);
            //绑定点击事件
            talkToUser.setVisibility(View.VISIBLE);
            // Here the reply button opens the same PostDetailActivity as the picture, with the
            // same topicUid and id extras.
            talkToUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(UIUtils.getContext(),
                            PostDetailActivity.class);
                    intent.putExtra("topicUid", entity.getUser().getUid());
                    intent.putExtra("id", entity.getData().getPost().getId());
                    UIUtils.startActivity(intent);
                }
            });
        } else if (entity.getSource().equalsIgnoreCase("award")) {
            userName.setText(entity.getUser().getNickName());
            userIcon.setRoundDraweeViewUrl(entity.getUser().getSmallAvatar());
            messagePic.setDraweeViewUrl(entity.getData().getPic().getMiddlePic());
            messagePic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(UIUtils.getContext(), PicContentActivity.class);
                    intent.putExtra("single_pic_id", entity.getData().getPic().getId());
                    UIUtils.startActivity(intent);
                }
            });
            messageTime.setText(Utils.getOverTime(entity.getCreatedAt()));
            // With getG() returning 10 this reads 给你打赏了10积分; the empty string between the parts
            // adds nothing.
            userNameRight.setText("给你打赏了" + "" + entity.getData().getG() + "积分");
            postTitle.setVisibility(View.GONE);
            // Builds the reward sentence from the two optional amounts. With gc "5" and gr "2" it
            // gives 你获得了5积分和2声望. With only gr "2" it gives 你获得了2声望, because the prefix is chosen
            // by whether anything was appended yet. With both empty the content text is empty.
            StringBuilder builder = new StringBuilder("");
            // TextUtils.isEmpty treats both null and "" as absent, so either one skips that part.
            if (!TextUtils.isEmpty(entity.getData().getGc())) {
                builder.append("你获得了").append(entity.getData().getGc() + "积分");

            }
            if (!TextUtils.isEmpty(entity.getData().getGr())) {
                builder.append(builder.length() == 0 ? "你获得了" : "和").append(entity.getData().getGr() + "声望");
            }
            messageContent.setText(builder.toString());
            postLayout.setVisibility(View.GONE);
            // Awards have no reply action, so the reply button is hidden.
            talkToUser.setVisibility(View.GONE);
        }

        //点击头像进入用户主页
        userIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //如果不是自己
                if (entity.getUser().getUid() != LoginUtils.getInstance().getUID()) {
                    Intent intent = new Intent(UIUtils.getContext(),HomeOtherActivity.class);
                    // home_flag is 1 for a sender of type 1 and 2 for any other type.
                    if (entity.getUser().getType() == 1) {
                        intent.putExtra("home_flag", 1);
                    } else {
                        intent.putExtra("home_flag", 2);
                    }
                    intent.putExtra("uid", entity.getUser().getUid());
                    UIUtils.startActivity(intent);
                }
            }
        });
    }
}
