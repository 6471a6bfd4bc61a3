/*
 * Binds comments into rows with avatar, name, level, VIP badge, like icon and count, time and
 * content. Tapping another user's avatar opens their profile, and tapping the like icon sends a
 * GET to the support or cancel-support endpoint depending on the comment's current state. A single
 * isSupporting flag shared by the whole adapter lets only one like request run at a time. On a
 * successful response the comment's local state is flipped and the list is redrawn, with no
 * refetch.
 */
package com.quaviro.starpic.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quaviro.starpic.HttpClients;
import com.quaviro.starpic.R;
import com.quaviro.starpic.activity.HomeOtherActivity;
import com.quaviro.starpic.entity.lick.Comment;
import com.quaviro.starpic.utils.Loger;
import com.quaviro.starpic.utils.LoginUtils;
import com.quaviro.starpic.utils.ToastUtils;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.utils.Utils;
import com.quaviro.starpic.view.MySimpleDraweeView;
import com.quaviro.starpic.view.recycler.adapter.CommonRecyclerAdapter;
import com.quaviro.starpic.view.recycler.holder.RecyclerViewHolder;

import org.apache.http.Header;

/**
 * 艺人评论列表控件
 */
public class ArtistCommentRecAdapter extends CommonRecyclerAdapter<Comment> {

    private static final String TAG = "ArtistCommentRecAdapter";
    /**
     * True while a like request is in flight; shared across all rows and reset on both success and
     * failure, so taps meanwhile are dropped.
     */
    private boolean isSupporting;

    /**
     * Both arguments are ignored; the row layout is always item_series_content_comment.
     */
    public ArtistCommentRecAdapter(Context context,int layoutId) {
        super(R.layout.item_series_content_comment);
    }

    @Override
    public void convert(RecyclerViewHolder helper, final Comment item) {
        //显示头像
        MySimpleDraweeView draweeView = helper.getView(R.id.user_icon);
        draweeView.setRoundDraweeViewUrl(item.headImg);

        //显示用户名字
        helper.setText(R.id.user_name, item.userName);

        //显示用户等级
        if (item.level > 0) {
            helper.setViewVisablity(R.id.tv_level, View.VISIBLE);
            helper.setText(R.id.tv_level, UIUtils.getString(R.string.txt_level, item.level));
        } else {
            helper.setViewVisablity(R.id.tv_level, View.INVISIBLE);
        }

        //显示用户Vip标志
        helper.setViewVisablity(R.id.iv_item_vip_icon, item.vuser ? View.VISIBLE : View.GONE);

        helper.setOnClickListener(R.id.user_icon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping your own avatar does nothing; others open HomeOtherActivity with
                // home_flag 1 for a normal user and 2 for a VIP user.
                if (item.userId != LoginUtils.getInstance().getUID()) {
                    Intent intent = new Intent(UIUtils.getContext(), HomeOtherActivity.class);
                    if (!item.vuser) { // 普通用户
                        intent.putExtra("home_flag", 1);
                    } else { // vip用户
                        intent.putExtra("home_flag", 2);
                    }
                    intent.putExtra("uid", item.userId);
                    UIUtils.startActivity(intent);
                }
            }
        });
        //显示点赞图标
        helper.setImageResource(R.id.zan_comment, item.supported ? R.drawable.zan_down : R.drawable.zan_up);

        //显示当前用户的总支持数
        if (item.totalSupports > 0) {
            helper.setText(R.id.tv_zan_count, item.totalSupports + "");
            helper.setViewVisablity(R.id.tv_zan_count, View.VISIBLE);
        } else {
            helper.setViewVisablity(R.id.tv_zan_count, View.INVISIBLE);
        }
        TextView zanCount = helper.getView(R.id.tv_zan_count);
        zanCount.setTextColor(item.supported ? UIUtils.getColor(R.color.ffe707) : UIUtils.getColor(R.color.c7b7b7b));
        //显示评论时间
        helper.setText(R.id.comment_time, Utils.getOverTime(item.dateCreated));
        //显示评论内容
        helper.setText(R.id.comment_content,item.content);

        //点赞或者取消点赞
        helper.setOnClickListener(R.id.zan_comment, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The endpoint is chosen from the current state: liked comments call
                // cancelsupport, others call support.
                if (item.supported) {
                    supportOrCancelSupportComment(item, "http://api.photoapp.example/operate/comment/cancelsupport.json");
                } else {
                    supportOrCancelSupportComment(item, "http://api.photoapp.example/operate/comment/support.json");
                }
            }

        });
    }

    /**
     *  点赞或者取消点赞
     */
    private void supportOrCancelSupportComment(final Comment item, String url) {
        // A tap while another request is pending is ignored without any feedback.
        if (!isSupporting) {
            isSupporting = true;
            RequestParams params = new RequestParams();
            params.put("belongId", item.belongId);
            params.put("commentId", item.id);
            HttpClients.get(UIUtils.getContext(), url, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Loger.e(TAG, "on Fileure responseString:" + responseString);
                    ToastUtils.showToast(UIUtils.getString(R.string.request_failure));
                    isSupporting = false;
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    JSONObject object = JSON.parseObject(responseString);
                    // Success means either "success" is true, or "rs" is present and equals 200;
                    // for example {"rs":200} counts, while {"success":false} does not.
                    if ((object.getBoolean("success") != null && object.getBoolean("success"))
                            || (object.getBoolean("rs") != null && object.getIntValue("rs") == 200)) {
                        // The state is toggled locally: liking raises the total by one and
                        // unliking lowers it by one, e.g. 4 becomes 5 and back to 4.
                        item.supported = !item.supported;
                        if (item.supported) {
                            item.totalSupports++;
                        } else {
                            item.totalSupports--;
                        }
                        // The whole list is redrawn, since the changed row's position is not
                        // tracked here.
                        ArtistCommentRecAdapter.this.notifyDataSetChanged();
                    }
                    // Also reached for a response that is not a success, leaving the comment
                    // unchanged but unlocking further taps.
                    isSupporting = false;
                }
            });
        }
    }
}
