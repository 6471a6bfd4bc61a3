/*
 * Binds comment rows on a post detail screen: author avatar, name, level, VIP icon, time, text and
 * a like control with its count. Tapping the avatar opens the author's home. Tapping the text
 * turns the hosting PostDetailActivity's comment box into a reply to that comment. Tapping the
 * like icon sends a like or unlike request and updates the row on success. setTargetActivity must
 * be called before any row is tapped, since the text handler writes fields of that activity.
 */
package com.quaviro.starpic.adapter;

import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.quaviro.starpic.HttpClients;
import com.quaviro.starpic.R;
import com.quaviro.starpic.activity.HomeOtherActivity;
import com.quaviro.starpic.activity.PostDetailActivity;
import com.quaviro.starpic.entity.CommentItem;
import com.quaviro.starpic.utils.AbstractJsonResponseRequest;
import com.quaviro.starpic.utils.LoginUtils;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.utils.Utils;
import com.quaviro.starpic.view.recycler.adapter.CommonRecyclerAdapter;
import com.quaviro.starpic.view.recycler.holder.RecyclerViewHolder;

import org.apache.http.Header;

public class PostDetailREcAdapter extends CommonRecyclerAdapter<CommentItem> {

    private PostDetailActivity targetActivity;

    /**
     * layoutId is ignored; every row uses the comment item layout passed to the superclass.
     */
    public PostDetailREcAdapter(int layoutId) {

        super(R.layout.item_topic_detail_comment);
    }

    @Override
    public void convert(final RecyclerViewHolder helper, final CommentItem item) {

        // User type 2 shows the VIP icon; any other type hides it.
        if (2 == item.getUser().getType()) {
            helper.setViewVisablity(R.id.iv_item_vip_icon, View.VISIBLE);
        } else {
            helper.setViewVisablity(R.id.iv_item_vip_icon, View.GONE);
        }

        helper.setRoundImageByUrl(R.id.user_icon, item.getUser().getBigAvatar());
        helper.setText(R.id.user_name, item.getUser().getNickName());

        helper.setViewVisablity(R.id.tv_level, View.VISIBLE);
        helper.setText(R.id.tv_level, UIUtils.getString(R.string.txt_level, item.getUser().getLevel()));

        helper.setImageResource(R.id.zan_comment, item.commended ? R.drawable.zan_down : R.drawable.zan_up);
        // A count of zero shows an empty string rather than 0, while 3 shows "3". The icon and the
        // count colour follow commended.
        helper.setText(R.id.tv_zan_count, item.getCommendCount() == 0 ? "" : item.getCommendCount() + "");
        ((TextView) helper.getView(R.id.tv_zan_count)).setTextColor(item.commended ? UIUtils.getColor(R.color.ffe707) : UIUtils.getColor(R.color.c7b7b7b));
        helper.setText(R.id.comment_time, Utils.getOverTime(item.getCreatedAt()));
        helper.setText(R.id.comment_content, item.getText());

        helper.setOnClickListener(R.id.user_icon, new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // No navigation happens when the author is the logged-in user.
                if (LoginUtils.getInstance().getUID() != (item.getUser().getUid())) {
                    int flag;
                    // type 2 is a VIP user: open as star home (2), otherwise as user home (1)
                    if (2 != item.getUser().getType()) {
                        flag = 1;
                    } else {
                        flag = 2;
                    }
                    HomeOtherActivity.launch(targetActivity, item.getUser().getUid(), flag);
                }
            }
        });
        helper.setOnClickListener(R.id.comment_content, new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // For another user's comment, this points the activity's comment box at the
                // comment. It sets a hint naming the author, moves the cursor to the end and
                // focuses the box. It then stores the comment id and a reply prefix built from the
                // current user's name and the author's name.
                if (item.user.getUid() != LoginUtils.getInstance().getUID()) {
                    targetActivity.mEtComment.setHint("回复 " + item.user.getNickName() + "：");
                    targetActivity.mEtComment.setSelection(targetActivity.mEtComment.length());
                    targetActivity.mEtComment.setFocusable(true);
                    targetActivity.mEtComment.setFocusableInTouchMode(true);
                    targetActivity.mEtComment.requestFocus();
                    targetActivity.commentId = item.id;
                    targetActivity.replyCommentNickName = LoginUtils.getInstance().getUname() + " 回复 " + item.user.getNickName() + "：";
                }
            }
        });

        helper.setOnClickListener(R.id.zan_comment, new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The state at tap time picks the endpoint and is compared again on success. For
                // example, two quick taps on an unliked comment with count 4 both send a like. The
                // first success makes it liked with 5; the second sees the state already changed
                // and leaves it at 5.
                final boolean wasCommended = item.commended;
                RequestParams params = new RequestParams();
                params.put("cid", item.getId());
                HttpClients.post(UIUtils.getContext(),
                        item.commended ?

                                "http://papi.photoapp.example/topic/posts/comments/commend/cancel.json" :

                                "http://papi.photoapp.example/topic/posts/comments/commend.json",
                        params, new AbstractJsonResponseRequest(false, UIUtils.getContext()) {

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                                // Failure only runs the superclass handling; the row's state and
                                // count stay unchanged.
                                super.onFailure(statusCode, headers, responseString, throwable);
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                                super.onSuccess(statusCode, headers, responseString);

                                // State and count change only on success, by exactly one, to the
                                // state this request asked for, and only if not already there.
                                if (item.commended == wasCommended) {
                                    item.commended = !wasCommended;  //切换点赞状态并更新点赞数
                                    if (item.commended) {
                                        item.setCommendCount(item.getCommendCount() + 1);
                                    } else {
                                        item.setCommendCount(item.getCommendCount() - 1);
                                    }
                                }
                                // Rebinds only this row, so the icon, count and colour reflect the
                                // new state.
                                notifyItemChanged(helper.getAdapterPosition());

                            }
                        });
            }
        });

    }

    /**
     * Supplies the activity used for navigation, whose comment box and reply fields the row
     * handlers write.
     */
    public void setTargetActivity(PostDetailActivity targetActivity) {

        this.targetActivity = targetActivity;
    }
}
