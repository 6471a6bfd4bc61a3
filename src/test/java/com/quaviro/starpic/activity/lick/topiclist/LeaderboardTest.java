/*
 * Seeds the backend store with counted rows and checks how each leaderboard screen ranks its
 * entries and what tapping them opens. board() builds a screen, hands it back through a
 * one-element array and returns its adapter items once they appear, so later clicks and
 * started-intent checks go to the screen just built. fake() repeats one stored row n times to set
 * a count, and user entries are looked up by user id, not position, because the boards hold rows
 * from the whole run.
 */
package com.quaviro.starpic.activity.lick.topiclist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;

import com.quaviro.starpic.R;
import com.quaviro.starpic.StarsTestSupport;
import com.quaviro.starpic.activity.HomeOtherActivity;
import com.quaviro.starpic.activity.HomeStarActivity;
import com.quaviro.starpic.activity.lick.TopicListActivity;
import com.quaviro.starpic.entity.lick.ListArtistInfo;
import com.quaviro.starpic.entity.lick.ListPowerAndGodInfo;
import com.quaviro.starpic.entity.lick.ListTopicInfo;
import com.quaviro.starpic.view.recycler.ExRecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The leaderboards, ranked from the stored counts: 舔力 (pictures posted, likes given, comments written), 舔神
 * (likes received), a star's fans, a topic's posts and collectors. The scores are made larger than what other
 * tests store, so that these entries are on the first page.
 */
public class LeaderboardTest extends StarsTestSupport {

    /**
     * The array lets the caller get the screen as well as its items.
     */
    private static <T extends Activity> List<?> board(Class<T> cls, Activity[] shown) {
        T screen = Robolectric.buildActivity(cls).setup().get();
        shown[0] = screen;
        // Items appearing, not just the view existing, marks the load as done.
        waitFor(() -> screen.findViewById(R.id.recycler_view) != null && !items(screen.findViewById(R.id.recycler_view)).isEmpty());
        return items(screen.findViewById(R.id.recycler_view));
    }

    /** The entry of the user in a user board (the boards are shared by the whole run). */
    private static ListPowerAndGodInfo entry(List<?> board, long userId) {
        for (Object o : board) {
            // Entries are matched by userId, so a user's position on a shared board does not
            // matter.
            if (((ListPowerAndGodInfo) o).userId == userId) return (ListPowerAndGodInfo) o;
        }
        // Throws instead of returning null, so a missing user fails with its id in the message.
        throw new AssertionError("not on the board: " + userId);
    }

    private static void fake(String table, int n, Object... kv) {
        // The same row is inserted n times, so n is the amount that row adds to a board's count.
        for (int i = 0; i < n; i++) store().insert(table, row(kv));
    }

    @Test
    public void boardsRankByTheStoredCountsAndOpenTheirEntries() throws Exception {
        long me = loginNewUser("看榜").getLongValue("uid");
        long busy = otherUser("勤劳舔"), loved = otherUser("人气舔");
        long busyPic = post(busy, newStar("榜外"), 1, "一张").get(0), lovedPic = post(loved, newStar("榜外2"), 1, "一张").get(0);
        // busy gives 60 likes and loved gives 50; loved's picture then receives 70 and busy's
        // receives 65.
        fake("picLikes", 60, "uid", busy, "pid", -1L);      // likes given
        fake("picLikes", 50, "uid", loved, "pid", -1L);
        fake("picLikes", 70, "uid", -2L, "pid", lovedPic);  // likes received
        fake("picLikes", 65, "uid", -2L, "pid", busyPic);
        long star = newStar("榜首星");
        fake("subs", 60, "uid", -3L, "artistId", star);
        long topic = store().insert("topics", row("uid", busy, "title", "榜首话题", "description", "热闹")).getLongValue("id");
        fake("posts", 60, "topicId", topic, "uid", busy);
        store().insert("topicFavorites", row("uid", me, "topicId", topic));
        Activity[] shown = new Activity[1];

        List<?> power = board(ListLickForceActivity.class, shown);
        // The power score adds pictures posted to likes given: busy has 1 + 60 = 61 and loved has
        // 1 + 50 = 51, so loved ranks right below busy.
        assertEquals(61, entry(power, busy).score);
        assertEquals(51, entry(power, loved).score);
        assertEquals(entry(power, busy).rank + 1, entry(power, loved).rank);
        // Ranks start at 1, so the entry of rank r is list index r − 1, which is also the cell
        // that gets clicked.
        assertEquals(entry(power, busy), power.get(entry(power, busy).rank - 1));
        cell(shown[0].findViewById(R.id.recycler_view), entry(power, busy).rank - 1).performClick();
        Intent user = shadowOf(shown[0]).getNextStartedActivity();
        assertEquals(HomeOtherActivity.class.getName(), user.getComponent().getClassName());
        assertEquals(busy, user.getLongExtra(HomeOtherActivity.PARAMS_ID, 0));

        List<?> god = board(ListLickGodActivity.class, shown);
        // Likes received put loved (70) one rank above busy (65).
        assertEquals(70, entry(god, loved).score);
        assertEquals(65, entry(god, busy).score);
        assertEquals(entry(god, loved).rank + 1, entry(god, busy).rank);

        List<?> stars = board(ListStarActivity.class, shown);
        assertEquals("榜首星", ((ListArtistInfo) stars.get(0)).artistName);
        // Sixty fan rows make the new star first, with a score of 60.
        assertEquals(60, ((ListArtistInfo) stars.get(0)).score);
        cell(shown[0].findViewById(R.id.recycler_view), 0).performClick();
        Intent starPage = shadowOf(shown[0]).getNextStartedActivity();
        assertEquals(HomeStarActivity.class.getName(), starPage.getComponent().getClassName());
        assertEquals(star, starPage.getLongExtra(HomeStarActivity.PARAMS_ID, 0));

        List<?> topics = board(ListTopicActivity.class, shown);
        ListTopicInfo first = (ListTopicInfo) topics.get(0);
        assertEquals(topic, first.topicId);
        // Sixty posts plus one collector give the topic a score of 61.
        assertEquals(61, first.score);
        // favorited is true because the stored favourite belongs to the logged-in user.
        assertTrue(first.favorited);
        cell(shown[0].findViewById(R.id.recycler_view), 0).performClick();
        assertEquals(TopicListActivity.class.getName(), shadowOf(shown[0]).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void myOwnEntryOpensNothing() throws Exception {
        long me = loginNewUser("自恋").getLongValue("uid");
        // Forty likes given put the user on the board, so tapping their own cell checks that it
        // starts no activity.
        fake("picLikes", 40, "uid", me, "pid", -1L);
        Activity[] shown = new Activity[1];
        List<?> power = board(ListLickForceActivity.class, shown);
        View mine = cell(shown[0].findViewById(R.id.recycler_view), entry(power, me).rank - 1);
        mine.performClick();
        assertNull(shadowOf(shown[0]).getNextStartedActivity());
    }

    @Test
    public void loadingMoreOfflineKeepsTheBoardAndEndsTheLoading() throws Exception {
        loginNewUser("断网翻榜");
        for (int i = 0; i < 3; i++) fake("picLikes", 30, "uid", otherUser("上榜" + i), "pid", -1L);
        Activity[] shown = new Activity[1];
        int before = board(ListLickForceActivity.class, shown).size();
        ExRecyclerView list = (ExRecyclerView) shown[0].findViewById(R.id.recycler_view);
        // Clearing the active network info makes the app see no connection when it asks for more.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        scrollToTheBottom(list);
        assertEquals(View.VISIBLE, list.getFooterView().getVisibility());
        waitFor(() -> list.getFooterView().getVisibility() != View.VISIBLE);
        // The failed load leaves the board's item count as it was.
        assertEquals(before, items(list).size());
    }

    @Test
    public void theTopicBoardShowsACollectMadeOnTheTopicAndEndsALoadMoreTheServerRefuses() throws Exception {
        loginNewUser("收藏榜单");
        long owner = otherUser("开题人");
        long topic = store().insert("topics", row("uid", owner, "title", "收藏榜题", "description", "新")).getLongValue("id");
        fake("posts", 40, "topicId", topic, "uid", owner);
        for (int i = 0; i < 3; i++) {
            // Three more topics with 30 posts each rank below the 40-post topic.
            fake("posts", 30, "topicId", store().insert("topics", row("uid", owner, "title", "陪榜" + i)).getLongValue("id"), "uid", owner);
        }
        Activity[] shown = new Activity[1];
        List<?> topics = board(ListTopicActivity.class, shown);
        ExRecyclerView list = (ExRecyclerView) shown[0].findViewById(R.id.recycler_view);
        int at = 0, before = topics.size();
        while (((ListTopicInfo) topics.get(at)).topicId != topic) at++;
        cell(list, at).performClick(); // collected on the topic's own page, the board's row follows
        TopicListActivity opened = next(shown[0]);
        waitFor(() -> opened.findViewById(R.id.iv_collect) != null);
        opened.findViewById(R.id.iv_collect).performClick();
        waitFor(() -> "收藏成功".equals(toast()));
        ImageView icon = (ImageView) cell(list, at).findViewById(R.id.iv_collect);
        // The board's row, which stayed on screen, now shows the collected drawable even though
        // the collect was made on the topic page.
        assertEquals(R.drawable.shoucanged, shadowOf(icon.getDrawable()).getCreatedFromResId());

        String server = System.getProperty("starpic.server");
        System.setProperty("starpic.server", server + "/down"); // the next page is answered 404
        scrollToTheBottom(list);
        assertEquals(View.VISIBLE, list.getFooterView().getVisibility());
        waitFor(() -> list.getFooterView().getVisibility() != View.VISIBLE);
        // The refused page leaves the board's item count unchanged.
        assertEquals(before, items(list).size());
    }
}
