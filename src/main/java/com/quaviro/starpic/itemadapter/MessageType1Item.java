/*
 * Binds one MessageEntity into the item_message_1 row for one of three sources: picture likes,
 * follows and topic-post likes. Each call builds a fresh CommonAdapter that fills a horizontal
 * strip with round avatars of the users involved. Tapping an avatar opens that user's home page
 * unless it is the logged-in user. The branch chosen by the entity's source sets the texts and the
 * visibility of the picture and title, then attaches click listeners. These listeners open the
 * picture, topic or post screens with ids read from the entity at click time.
 */
package com.quaviro.starpic.itemadapter;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.quaviro.starpic.R;
import com.quaviro.starpic.activity.HomeOtherActivity;
import com.quaviro.starpic.activity.PicContentActivity;
import com.quaviro.starpic.activity.PostDetailActivity;
import com.quaviro.starpic.activity.lick.TopicListActivity;
import com.quaviro.starpic.adapter.CommonAdapter;
import com.quaviro.starpic.entity.MessageEntity;
import com.quaviro.starpic.entity.SimpleUser;
import com.quaviro.starpic.utils.LoginUtils;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.utils.Utils;
import com.quaviro.starpic.view.HorizontalListView;
import com.quaviro.starpic.view.MySimpleDraweeView;
import com.quaviro.starpic.view.recycler.multiadapter.AdapterItem;
import com.quaviro.starpic.view.recycler.multiadapter.ViewHolder;

public class MessageType1Item implements AdapterItem<MessageEntity> {

    @Override
    public int getLayoutResId() {
        return R.layout.item_message_1;
    }

    /**
     * A new avatar adapter is created on every bind, so each row's strip is driven only by the
     * user list of the entity passed in.
     */
    @Override
    public void initViews(final ViewHolder viewHolder, final MessageEntity entity, int pos) {

        //加载用户头像
        final CommonAdapter<SimpleUser> userHeadIconAdapter = new CommonAdapter<SimpleUser>(UIUtils.getContext(), R.layout.item_little_round_icon) {
            @Override
            public void convert(com.quaviro.starpic.adapter.ViewHolder helper, final SimpleUser item) {
                // Each avatar cell loads the user's small avatar as a round image.
                helper.setRoundImageByUrl(R.id.head_icon, item.getSmallAvatar());
                helper.setOnClickListener(R.id.head_icon, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //如果不是自己
                        if (item.getUid() != LoginUtils.getInstance().getUID()) {
                            // Reached only when the avatar's uid differs from the logged-in UID,
                            // so tapping your own avatar does nothing.
                            Intent intent = new Intent(UIUtils.getContext(), HomeOtherActivity.class);
                            // home_flag is 1 when the user's type is 1, and 2 for any other type
                            // value.
                            if (item.getType() == 1) {
                                intent.putExtra("home_flag", 1);
                            } else {
                                intent.putExtra("home_flag", 2);
                            }
                            // The uid extra tells the home page which user to show.
                            intent.putExtra("uid", item.getUid());
                            UIUtils.startActivity(intent);
                        }
                    }
                });
            }
        };

        TextView messageContent = (TextView) viewHolder.getView(R.id.message_content);
        TextView messageContentTitle = (TextView) viewHolder.getView(R.id.message_content_title);
        MySimpleDraweeView messagePic = (MySimpleDraweeView) viewHolder.getView(R.id.message_pic_1);
        TextView timeText = (TextView) viewHolder.getView(R.id.message_time);
        TextView userCount = (TextView) viewHolder.getView(R.id.user_count);
        HorizontalListView userHeadIconList = (HorizontalListView) viewHolder.getView(R.id.user_head_icon_list);

        // The source match ignores case, so "PICCOMMEND" also takes this branch. getSource() must
        // not be null. A source matching none of the three branches sets nothing, and the row's
        // views keep whatever they held before.
        if (entity.getSource().equalsIgnoreCase("picCommend")) {
            //点赞了一下你的图片--加载图片,用户信息，图片，时间
            userCount.setText("共" + entity.getData().getUserCount() + "位用户");
            // The count line above reads, for example, 共3位用户 when getUserCount() returns 3.
            messageContent.setText("赞了一下你的图片");
            // Each branch sets the visibility of messagePic and messageContentTitle itself,
            // because the branches differ: a follow hides both, while a post like shows both.
            messagePic.setVisibility(View.VISIBLE);
            messagePic.setDraweeViewUrl(entity.getData().getPic().getMiddlePic());
            timeText.setText(Utils.getOverTime(entity.getCreatedAt()));
            messageContentTitle.setVisibility(View.GONE);
            // The adapter is attached first and gets its user list through setmDatas at the end of
            // the branch.
            userHeadIconList.setAdapter(userHeadIconAdapter);
            messagePic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(UIUtils.getContext(), PicContentActivity.class);
                    // The picture id is read from the captured entity when the tap happens, not
                    // when the row is bound.
                    intent.putExtra("single_pic_id", entity.getData().getPic().getId());
                    UIUtils.startActivity(intent);
                }
            });

            userHeadIconAdapter.setmDatas(entity.getData().getUserList());
        } else if (entity.getSource().equalsIgnoreCase("follow")) {
            //关注--加载用户信息
            userCount.setText("共" + entity.getData().getUserCount() + "位用户");
            // A follow has no picture or topic title, so only the count, text, time and avatars
            // are shown.
            messageContent.setText("很喜欢你");
            timeText.setText(Utils.getOverTime(entity.getCreatedAt()));
            messagePic.setVisibility(View.GONE);
            messageContentTitle.setVisibility(View.GONE);
            userHeadIconList.setAdapter(userHeadIconAdapter);

            userHeadIconAdapter.setmDatas(entity.getData().getUserList());

        } else if (entity.getSource().equalsIgnoreCase("postCommend")) {
            //帖子点赞--加载头像 图片 内容 时间
            userCount.setText("共" + entity.getData().getUserCount() + "位用户");
            messageContent.setText("赞了一下你的话题");
            timeText.setText(Utils.getOverTime(entity.getCreatedAt()));
            messagePic.setVisibility(View.VISIBLE);
            messageContentTitle.setVisibility(View.VISIBLE);
            // The topic title is wrapped in hash signs, so a topic titled Cats is shown as #Cats#.
            messageContentTitle.setText("#" + entity.getData().getPost().getTopic().getTitle() + "#");
            messageContentTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(UIUtils.getContext(), TopicListActivity.class);
                    // The topic id goes under the key flag_topid_id, spelled as it stands, and
                    // passes through Long.valueOf.
                    intent.putExtra("flag_topid_id", Long.valueOf(entity.getData().getPost().getTopicId()));
                    UIUtils.startActivity(intent);
                }
            });
            userHeadIconList.setAdapter(userHeadIconAdapter);

            userHeadIconAdapter.setmDatas(entity.getData().getUserList());

            // The picture slot shows the topic's image, not an image of the liked post.
            messagePic.setDraweeViewUrl(entity.getData().getPost().getTopic().getImage());
            messagePic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(UIUtils.getContext(), PostDetailActivity.class);
                    intent.putExtra("id", entity.getData().getPost().getId());
                    // topicUid is filled from the message's own user (entity.getUser()), not from
                    // the post's data.
                    intent.putExtra("topicUid", entity.getUser().getUid());
                    UIUtils.startActivity(intent);
                }
            });
        }
    }
}
