/*
 * Checks the editorial pages: the past-issues list, the series, exclusive, artist, topic-set and
 * V-user pages, and the hot event with its two vote buttons and comment box. open() starts a page
 * with its seeded id as a String extra and waits for the title bar to have text before the test
 * reads anything else. Assertions compare against seeded ids, titles and names, and the checks on
 * the follows, pkVotes, opComments and opCommentLikes tables tie each screen action to the row it
 * stores.
 */
package com.quaviro.starpic.activity.lick.recommend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.quaviro.starpic.R;
import com.quaviro.starpic.activity.lick.LickTest;
import com.quaviro.starpic.activity.lick.TopicListActivity;
import com.quaviro.starpic.view.recycler.ExRecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The editors' pages (seed-topics.json), a hot event's votes and the pages' comments. */
public class EditorialTest extends LickTest {

    private static <T extends Activity> T open(Class<T> cls, long id) {
        // The id goes in as a String extra under "id", not as a long.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("id", String.valueOf(id));
        T a = Robolectric.buildActivity(cls, i).setup().get();
        // A non-empty title is taken as the sign that the page's request has completed.
        waitFor(() -> !text(a, R.id.yyt_title_middcontent).isEmpty());
        return a;
    }

    /** Past issues list every page, newest first, and each row opens its kind of page. */
    @Test
    public void pastIssuesOpenEachKindOfPage() throws Exception {
        loginNewUser("读者");
        OldTimeyActivity old = launch(OldTimeyActivity.class).get();
        Class<?>[] kinds = {VipBrocastActivity.class, HotTopicActivity.class, HotEventActivity.class,
                ArtistActivity.class, ExclusiveOriginalActivity.class, SeriesContentActivity.class};
        for (int i = 0; i < kinds.length; i++) {
            // Rows run from newest to oldest in the order of kinds, so row i+1 carries id 806 − i:
            // row 1 is the V page 806 and row 6 is the series page 801.
            row(old, i + 1).findViewById(R.id.rl).performClick();
            Intent started = shadowOf(old).getNextStartedActivity();
            assertEquals(kinds[i].getName(), started.getComponent().getClassName());
            assertEquals(String.valueOf(806 - i), started.getStringExtra("id"));
        }

        SeriesContentActivity series = open(SeriesContentActivity.class, 801);
        assertEquals("街拍系列", text(series, R.id.yyt_title_middcontent));
        assertEquals("机场街拍", text(series, R.id.tv_1));
        assertEquals("演唱会现场", text(series, R.id.tv_2));
        ExclusiveOriginalActivity sole = open(ExclusiveOriginalActivity.class, 802);
        assertEquals("星图小编", text(sole, R.id.tv_name));
        assertEquals("一周机场私服合集", text(sole, R.id.desc_content));
    }

    /** An artist page shows its stars; a topic set leads to its topics; a V user can be followed. */
    @Test
    public void artistTopicSetAndVipPages() throws Exception {
        long me = loginNewUser("读者").getLongValue("uid");
        ArtistActivity artist = open(ArtistActivity.class, 803);
        // The artist names are filled in after the title, so their view is waited for on its own.
        waitFor(() -> artist.findViewById(R.id.tv_artist_name_1) != null);
        assertEquals("林小雨", text(artist, R.id.tv_artist_name_1));

        HotTopicActivity set = open(HotTopicActivity.class, 805);
        assertEquals("今日穿搭", text(set, R.id.id_topic_text));
        assertEquals("演唱会返图", text(row(set, 1), R.id.tv_title));
        click(set, R.id.ll_head_imgs);
        Intent topic = shadowOf(set).getNextStartedActivity();
        assertEquals(TopicListActivity.class.getName(), topic.getComponent().getClassName());
        // Tapping the head images opens the topic list for topic 821, passed as a long under
        // flag_topid_id.
        assertEquals(821, topic.getLongExtra("flag_topid_id", 0));

        VipBrocastActivity vip = open(VipBrocastActivity.class, 806);
        assertEquals("星图小编", text(vip, R.id.tv_bigv_name));
        assertEquals("关注", text(vip, R.id.btn_bigv_attention));
        click(vip, R.id.btn_bigv_attention);
        waitFor(() -> "取消关注".equals(text(vip, R.id.btn_bigv_attention)));
        // Following turns the button to its unfollow label and stores exactly one follow from this
        // user of user 1.
        assertEquals(1, count("follows", f -> f.getLongValue("uid") == me && f.getLongValue("followId") == 1));
    }

    /** Commenting needs a vote first; a user votes one side once. */
    @Test
    public void hotEventVoteOnceAndCommentOnlyAfterVoting() throws Exception {
        long me = loginNewUser("吃瓜").getLongValue("uid");
        HotEventActivity event = open(HotEventActivity.class, 804);
        // Waits for the praise counter to read 0, so that the later 1 is this user's vote.
        waitFor(() -> event.findViewById(R.id.gravity_tian_tv) != null && "0".equals(text(event, R.id.gravity_tian_tv)));
        click(event, R.id.send_comment_btn);
        // Empty text is refused at once, while the refusal of a comment made before voting comes
        // later and has to be awaited.
        assertEquals("评论不能为空!", toast());
        type(event, R.id.id_input_tucao, "冲");
        click(event, R.id.send_comment_btn);
        waitToast("还没有选择一种舌头");

        click(event, R.id.praise_tongue_btn);
        waitFor(() -> "1".equals(text(event, R.id.gravity_tian_tv)));
        // A vote for the other side is refused: that counter stays 0, and only one vote is stored
        // for this user.
        click(event, R.id.cruel_tongue_btn);
        waitToast("已经选择过一种舌头了");
        assertEquals("0", text(event, R.id.gravity_du_tv));
        assertEquals(1, count("pkVotes", v -> v.getLongValue("uid") == me));

        click(event, R.id.send_comment_btn);
        waitToast("评论成功");
        // Once the user has voted, the same comment is accepted and stored against page 804.
        assertEquals(1, count("opComments", c -> c.getLongValue("pageId") == 804 && c.getLongValue("uid") == me));
    }

    /** A comment page that the server refuses ends the loading at the bottom of a series page. */
    @Test
    public void seriesPageEndsItsLoadingWhenMoreCommentsFail() throws Exception {
        loginNewUser("读者");
        SeriesContentActivity series = open(SeriesContentActivity.class, 801);
        // Waits for the comment tab to show its count, so the first comment page has loaded before
        // the bottom is reached.
        waitFor(() -> text(series, R.id.tv_comment).startsWith("评论("));
        ExRecyclerView list = series.findViewById(R.id.recycler_view);
        // Adding /down to the server property makes the next comment page fail.
        System.setProperty("starpic.server", System.getProperty("starpic.server") + "/down"); // answered 404
        scrollToTheBottom(list);
        assertEquals(View.VISIBLE, list.getFooterView().getVisibility());
        // The footer shows while the next page loads, and it has to hide again once that request
        // fails.
        waitFor(() -> list.getFooterView().getVisibility() != View.VISIBLE);
    }

    /** Comment on a series page (empty refused) and like the comment. */
    @Test
    public void seriesCommentAndLike() throws Exception {
        long me = loginNewUser("读者").getLongValue("uid");
        SeriesContentActivity series = open(SeriesContentActivity.class, 801);
        waitFor(() -> "评论(0)".equals(text(series, R.id.tv_comment)));
        click(series, R.id.tv_send);
        assertEquals("评论不能为空!", toast());
        type(series, R.id.et_comment, "收藏了");
        click(series, R.id.tv_send);
        waitToast("评论成功");
        // One comment takes the tab from 评论(0) to 评论(1) and appears in row 1.
        assertEquals("评论(1)", text(series, R.id.tv_comment));
        assertEquals("收藏了", text(row(series, 1), R.id.comment_content));
        row(series, 1).findViewById(R.id.zan_comment).performClick();
        // Liking the comment sets its count to 1 and stores exactly one like for this user.
        waitFor(() -> "1".equals(text(row(series, 1), R.id.tv_zan_count)));
        assertEquals(1, count("opCommentLikes", l -> l.getLongValue("uid") == me));
    }
}
