/*
 * Checks the message tab's interaction list against notifications planted in the backend. It
 * covers how each kind of notification is worded, grouped and filtered, and which screen and
 * extras each tap in a row opens. Each test logs in a new user, inserts rows and notifications,
 * then opens the tab with messages() and finds rows by their text.
 */
package com.quaviro.starpic.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quaviro.starpic.MessagesTestBase;
import com.quaviro.starpic.R;
import com.quaviro.starpic.activity.HomeOtherActivity;
import com.quaviro.starpic.activity.PicContentActivity;
import com.quaviro.starpic.activity.PostDetailActivity;
import com.quaviro.starpic.activity.StarpicActivity;
import com.quaviro.starpic.activity.lick.TopicListActivity;

import org.junit.Test;

import java.util.Arrays;

/** Interaction messages (tab 2, first page): comments, likes, follows and rewards on my pictures and posts. */
public class MessageFragmentTest extends MessagesTestBase {

    /** The main screen's message tab, once its first page has arrived. */
    private static RecyclerView messages() {
        // Opens the main screen and its message tab. It then polls until the first page has either
        // produced rows or shown the empty layout, which is found two levels above the list.
        StarpicActivity main = launch(StarpicActivity.class).get();
        main.findViewById(R.id.messageTabbarLayout).performClick();
        waitFor(() -> {
            RecyclerView list = main.findViewById(R.id.message_list);
            // the page has loaded: rows beside the header and footer, or the empty page
            return list != null && (!rows(list).isEmpty()
                    || ((View) list.getParent().getParent()).findViewById(R.id.data_null_layout).isShown());
        });
        // The list is looked up again because the one found inside the wait is local to the
        // lambda.
        return main.findViewById(R.id.message_list);
    }

    private static long picture(long owner) {
        // Inserts a picture row with a fixed image URL, owned by the given user, and returns the
        // new row's id.
        return insert("pictures", "uid", owner, "picUrl", "http://img.example/img/7_0x0.jpg").getLongValue("id");
    }

    @Test
    public void commentOnMyPictureShowsAndOpensThePictureToReply() throws Exception {
        long me = loginNewUser("小雨的粉丝").getLongValue("uid");
        JSONObject other = otherUser("路人甲");
        long pid = picture(me);
        long cid = insert("comments", "pid", pid, "uid", uid(other), "text", "这张太美了", "replyTo", 0).getLongValue("id");
        notify(me, uid(other), "picComment", "pid", pid, "cid", cid);

        View row = row(messages(), "这张太美了");
        // The row shows the commenter's name, "commented on your picture" and "just now".
        assertTrue(texts(row).containsAll(Arrays.asList("路人甲", "评论了你的图片", "刚刚")));
        row.findViewById(R.id.talk_to_user).performClick();
        Intent reply = started();
        assertEquals(PicContentActivity.class.getName(), reply.getComponent().getClassName());
        // Reply opens the picture with its id, the commenter's name and the comment id to reply
        // to.
        assertEquals(pid, reply.getLongExtra("single_pic_id", 0));
        assertEquals("路人甲", reply.getStringExtra("reuser_name"));
        assertEquals(cid, reply.getLongExtra("recomment_id", 0));
        row.findViewById(R.id.user_icon).performClick();
        Intent home = started();
        assertEquals(HomeOtherActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(uid(other), home.getLongExtra("uid", 0));
    }

    @Test
    public void likesAndFollowsAreGatheredOneRowPerPicture() throws Exception {
        long me = loginNewUser("被赞的人").getLongValue("uid");
        JSONObject a = otherUser("点赞A"), b = otherUser("点赞B");
        long pid = picture(me);
        // User a likes twice and b once; the row counts distinct users, 2 in all.
        notify(me, uid(a), "picCommend", "pid", pid);
        notify(me, uid(b), "picCommend", "pid", pid);
        notify(me, uid(a), "picCommend", "pid", pid);
        // a follow through the shared producer keeps its own message
        assertEquals(200, call(b, "/friendships/create.json", "uid", String.valueOf(me)).getIntValue("status"));

        RecyclerView list = messages();
        // There are two rows: the picture's likes gathered into one, and the follow.
        assertEquals(2, rows(list).size());
        View likes = row(list, "赞了一下你的图片");
        assertTrue(texts(likes).contains("共2位用户"));
        assertTrue(texts(row(list, "很喜欢你")).contains("共1位用户"));
        // The thumbnail opens the liked picture.
        likes.findViewById(R.id.message_pic_1).performClick();
        Intent pic = started();
        assertEquals(PicContentActivity.class.getName(), pic.getComponent().getClassName());
        assertEquals(pid, pic.getLongExtra("single_pic_id", 0));
    }

    @Test
    public void postCommentOpensThePostAndItsTopic() throws Exception {
        long me = loginNewUser("发帖人").getLongValue("uid");
        JSONObject other = otherUser("回帖人");
        long topic = insert("topics", "uid", me, "title", "机场街拍", "image", "http://img.example/img/8_0x0.jpg").getLongValue("id");
        // The post holds one image, given as a JSON array.
        long post = insert("posts", "topicId", topic, "uid", me, "description", "今天的",
                "images", JSON.parseArray("[{\"url\":\"http://img.example/img/9_0x0.jpg\"}]")).getLongValue("id");
        long cid = insert("postComments", "postId", post, "uid", uid(other), "text", "同款求链接", "replyTo", 0).getLongValue("id");
        notify(me, uid(other), "postComment", "postId", post, "cid", cid);

        View row = row(messages(), "同款求链接");
        // The row shows "commented on your topic" and the topic title between # signs.
        assertTrue(texts(row).containsAll(Arrays.asList("评论了你的话题", "#机场街拍#")));
        row.findViewById(R.id.post_title).performClick();
        Intent topicScreen = started();
        assertEquals(TopicListActivity.class.getName(), topicScreen.getComponent().getClassName());
        // The title leads to the topic list; the image below leads to the post.
        assertEquals(topic, topicScreen.getLongExtra("flag_topid_id", 0));
        row.findViewById(R.id.message_pic).performClick();
        Intent postScreen = started();
        assertEquals(PostDetailActivity.class.getName(), postScreen.getComponent().getClassName());
        assertEquals(post, postScreen.getLongExtra("id", 0));
    }

    @Test
    public void rewardShowsThePointsAndGoneContentIsLeftOut() throws Exception {
        long me = loginNewUser("被打赏的人").getLongValue("uid");
        JSONObject other = otherUser("土豪");
        long kept = picture(me), deleted = picture(me);
        // An award of 5 points, with gains of 5 points and 1 reputation.
        notify(me, uid(other), "award", "pid", kept, "g", 5, "gc", 5, "gr", 1);
        notify(me, uid(other), "picCommend", "pid", deleted);
        // The picture is deleted after its like was planted, under the store's lock like the other
        // store changes in these tests.
        synchronized (backend.store) {
            backend.store.delete("pictures", p -> p.getLongValue("id") == deleted);
        }
        // nothing is kept for acting on one's own content
        notify(me, me, "picCommend", "pid", kept);

        RecyclerView list = messages();
        // Only the award remains: the like of a deleted picture and the self-like are left out.
        assertEquals(1, rows(list).size());
        assertTrue(texts(rows(list).get(0)).containsAll(Arrays.asList("土豪", "给你打赏了5积分", "你获得了5积分和1声望")));
    }

    @Test
    public void noMessagesShowsTheEmptyPage() throws Exception {
        loginNewUser("新来的");
        RecyclerView list = messages();
        // The empty page's text is searched from the root view, because it lies outside the list.
        assertTrue(texts(list.getRootView()).contains("一个评论、点赞都不给人家，心碎ing…"));
        assertEquals(0, rows(list).size());
    }
}
