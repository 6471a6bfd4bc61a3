/*
 * Drives the post detail screen through Robolectric against the backend LickTest provides, seeding
 * topics, posts and comments and then checking both the screen and the stored rows after each
 * click. Each test logs in a fresh user, while the seeded topic belongs to uid 1 and the post to
 * uid 2. Answers from the backend arrive asynchronously. Checks on stored rows, or on text that
 * changes after a reply, go through waitFor or waitToast. Checks read straight after a click cover
 * what the screen decides on its own.
 */
package com.quaviro.starpic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.quaviro.starpic.R;
import com.quaviro.starpic.activity.lick.LickTest;
import com.quaviro.starpic.activity.lick.TopicListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A post, its likes and comments, and its menu. */
public class PostDetailTest extends LickTest {

    /**
     * Counts rows of the table whose numeric field key equals id, using the predicate form of
     * count; here it counts postLikes by postId, postComments by postId and postCommentLikes by
     * cid.
     */
    private static int count(String table, String key, long id) {
        return count(table, x -> x.getLongValue(key) == id);
    }

    /** Open a post from its topic, like it, comment, reply to a comment and like that comment. */
    @Test
    public void likeCommentReplyAndLikeAComment() throws Exception {
        loginNewUser("评论家");
        long topicId = topic(1, "穿搭").getLongValue("id");
        long postId = post(topicId, 2, "看这张").getLongValue("id");
        // Seeds one top-level comment by uid 1 with replyTo 0, so the screen opens showing 评论(1),
        // and this comment is the one the later reply targets.
        long cid = insert("postComments", "postId", postId, "uid", 1, "text", "不错", "replyTo", 0).getLongValue("id");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), TopicListActivity.class).putExtra("flag_topid_id", topicId);
        TopicListActivity topic = Robolectric.buildActivity(TopicListActivity.class, open).setup().get();
        // Row 1 of the topic list is taken as the seeded post; the click must carry the post into
        // PostDetailActivity, which next() returns as the activity the click started.
        row(topic, 1).performClick();
        PostDetailActivity post = next(topic);
        waitFor(() -> post.findViewById(R.id.id_desc_tv) != null);
        assertEquals("看这张", text(post, R.id.id_desc_tv));
        assertEquals("评论(1)", text(post, R.id.id_comment_num_tv));
        assertEquals("不错", text(row(post, 1), R.id.comment_content));

        // Liking stores one postLikes row and one postCommend message for uid 2, the post's
        // author; the second tap below removes the like again.
        click(post, R.id.id_praise_tiplist_icon);
        waitFor(() -> count("postLikes", "postId", postId) == 1);
        assertEquals(1, count("messages", m -> m.getLongValue("uid") == 2 && "postCommend".equals(m.getString("source"))));
        // The second tap waits until the like shows on screen, so it acts on a like the screen has
        // already taken in.
        waitFor(() -> post.findViewById(R.id.iv_1).getVisibility() == android.view.View.VISIBLE);
        click(post, R.id.id_praise_tiplist_icon);
        waitFor(() -> count("postLikes", "postId", postId) == 0);

        click(post, R.id.id_send_btn);
        // An empty comment is refused on the screen itself, so the toast is read at once with no
        // wait.
        assertEquals("输入内容不能为空！", toast());
        type(post, R.id.comment_et, "真好看");
        click(post, R.id.id_send_btn);
        waitToast("评论成功");
        assertEquals("评论(2)", text(post, R.id.id_comment_num_tv));
        // The new comment goes in at row 1 and pushes the seeded comment down to row 2.
        assertEquals("真好看", text(row(post, 1), R.id.comment_content));
        assertEquals(1, count("messages", m -> m.getLongValue("uid") == 2 && "postComment".equals(m.getString("source"))));

        // Tapping the text of row 2, the seeded comment by uid 1, turns the input into a reply and
        // puts that user's name into the hint.
        row(post, 2).findViewById(R.id.comment_content).performClick();
        assertEquals("回复 星图小编：", ((EditText) post.findViewById(R.id.comment_et)).getHint().toString());
        type(post, R.id.comment_et, "谢谢");
        click(post, R.id.id_send_btn);
        waitFor(() -> count("postComments", "postId", postId) == 3);
        // The first stored match is taken as the reply just sent; its text is sender name, 回复,
        // target name, then the typed text, and replyTo holds the seeded comment's id.
        JSONObject reply = backend.store.where("postComments", x -> x.getLongValue("postId") == postId).get(0);
        assertEquals("评论家 回复 星图小编：谢谢", reply.getString("text"));
        assertEquals(cid, reply.getLongValue("replyTo"));

        waitFor(() -> "评论家 回复 星图小编：谢谢".equals(text(row(post, 1), R.id.comment_content)));
        // After the reply the rows read reply, 真好看, 不错, so row 3 holds comment cid; its count must
        // show 1 and match a single postCommentLikes row.
        row(post, 3).findViewById(R.id.zan_comment).performClick();
        waitFor(() -> "1".equals(text(row(post, 3), R.id.tv_zan_count)));
        assertEquals(1, count("postCommentLikes", "cid", cid));
    }

    /** Two quick taps on a comment's like, before the answers arrive, leave it liked once, as the server has it. */
    @Test
    public void twoQuickTapsOnACommentLikeLeaveItLikedOnce() throws Exception {
        loginNewUser("手快");
        long topicId = topic(1, "晚霞").getLongValue("id");
        long postId = post(topicId, 2, "天边").getLongValue("id");
        long cid = insert("postComments", "postId", postId, "uid", 1, "text", "好看", "replyTo", 0).getLongValue("id");
        // Opens the detail screen directly with the extras the topic list passes: post id, topic
        // owner uid and topic id.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PostDetailActivity.class)
                .putExtra("id", postId).putExtra("topicUid", 1L).putExtra("topicId", topicId);
        PostDetailActivity post = Robolectric.buildActivity(PostDetailActivity.class, open).setup().get();
        View like = row(post, 1).findViewById(R.id.zan_comment);
        // Two taps with no wait between them, so the second is sent while the first request is
        // still open.
        like.performClick();
        like.performClick();
        waitFor(() -> count("postCommentLikes", "cid", cid) == 1);
        finishRequests(); // both answers are in
        // One more waitFor pass after the answers are finished lets their callbacks reach the row
        // before the final checks.
        waitFor(() -> true);
        assertEquals(1, count("postCommentLikes", "cid", cid));
        assertEquals("1", text(row(post, 1), R.id.tv_zan_count));
    }

    /** The post's menu offers reporting to others; pinning or deleting in someone else's topic is refused. */
    @Test
    public void othersReportAndOnlyTheTopicOwnerPinsOrDeletes() throws Exception {
        long me = loginNewUser("路人").getLongValue("uid");
        long topicId = topic(1, "小编的话题").getLongValue("id");
        long postId = post(topicId, 2, "帖").getLongValue("id");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PostDetailActivity.class)
                .putExtra("id", postId).putExtra("topicUid", 1L).putExtra("topicId", topicId);
        PostDetailActivity post = Robolectric.buildActivity(PostDetailActivity.class, open).setup().get();
        waitFor(() -> post.findViewById(R.id.id_desc_tv) != null);
        // The right-hand title image opens the post's menu, and clickMenu picks an entry by its
        // label.
        click(post, R.id.yyt_title_right_image);
        clickMenu("举报");
        waitToast("举报成功");

        // a screen that believes I own the topic (a stale topicUid) offers pin and delete; the server refuses both
        open.putExtra("topicUid", me);
        PostDetailActivity stale = Robolectric.buildActivity(PostDetailActivity.class, open).setup().get();
        waitFor(() -> stale.findViewById(R.id.id_desc_tv) != null);
        click(stale, R.id.yyt_title_right_image);
        clickMenu("置顶");
        waitToast("只有话题发起人可以这样做");
        // Clearing the shown toasts keeps the refusal from pinning from satisfying the wait after
        // delete.
        ShadowToast.reset();
        click(stale, R.id.yyt_title_right_image);
        clickMenu("删除");
        waitToast("只有话题发起人可以这样做");
        // Both refusals leave the post stored and not pinned.
        assertTrue(find("posts", postId) != null);
        assertTrue(!find("posts", postId).getBooleanValue("top"));
    }
}
