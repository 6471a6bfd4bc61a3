/*
 * Checks a star's home page opened by PARAMS_ID. It covers the header counts and the four tabs:
 * recent posts, 24 h hot, god pictures and contributors. It also covers liking the star with the
 * heart and the message for an unknown id. tab reads a page fragment's list items through pages
 * and items. Data is seeded through post, likePicture and direct subs rows. The second test
 * recreates the activity, then makes the contributors tab load its next page, first with the
 * network off and then with it back on.
 */
package com.quaviro.starpic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.quaviro.starpic.R;
import com.quaviro.starpic.StarsTestSupport;
import com.quaviro.starpic.entity.AlbumItem;
import com.quaviro.starpic.entity.ContributeItem;
import com.quaviro.starpic.entity.StarInfo;
import com.quaviro.starpic.entity.TimeLineEntity;
import com.quaviro.starpic.view.recycler.ExRecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import stub.host.Phone;

/** A star's home page, liking it from there. */
public class HomeStarActivityTest extends StarsTestSupport {

    /**
     * Builds the intent with the application context and sets the star id under PARAMS_ID.
     */
    private static HomeStarActivity open(long artistId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeStarActivity.class);
        intent.putExtra(HomeStarActivity.PARAMS_ID, artistId);
        return Robolectric.buildActivity(HomeStarActivity.class, intent).setup().get();
    }

    /**
     * Generic, so each caller receives the items as the entity type its tab holds.
     */
    private static <T> List<T> tab(HomeStarActivity star, int page) {
        Fragment f = pages(star).get(page);
        return items(f.getView().findViewById(R.id.id_stickynavlayout_innerscrollview));
    }

    @Test
    public void starPageShowsHeaderAndItsFourTabs() throws Exception {
        loginNewUser("看星星");
        // a posts a two-picture album and b a single picture. b's third post is about another star
        // and must not appear.
        long a = otherUser("阿拍"), b = otherUser("阿赞"), id = newStar("晴空"), other = newStar("别人");
        List<Long> album = post(a, id, 2, "机场两张");
        List<Long> single = post(b, id, 1, "街拍一张");
        post(b, other, 1, "别的明星");
        // single gets two likes and the album's second picture gets one, and a likes the star
        // itself through a subs row.
        likePicture(a, single.get(0));
        likePicture(b, single.get(0));
        likePicture(b, album.get(1));
        store().insert("subs", row("uid", a, "artistId", id));

        HomeStarActivity star = open(id);
        waitFor(() -> ((TextView) star.findViewById(R.id.id_star_name)).getText().length() > 0
                && tab(star, 3).size() == 2);
        assertEquals("晴空", ((TextView) star.findViewById(R.id.id_star_name)).getText().toString());
        // 2 matches the two users who posted pictures of this star, and 1 matches the single subs
        // row.
        assertEquals("2", ((TextView) star.findViewById(R.id.id_star_big_god_tv)).getText().toString());
        assertEquals("1", ((TextView) star.findViewById(R.id.id_star_vermicelli_tv)).getText().toString());

        // recent: one entry a post, newest first; the album post counts its pictures
        List<TimeLineEntity> recent = tab(star, 0);
        assertEquals(2, recent.size());
        assertEquals("pic", recent.get(0).getType());
        // single was posted after the album, so it comes first; the album's entry reports 2 for
        // getPicCount.
        assertEquals((long) single.get(0), recent.get(0).getData().getId());
        assertEquals(2, recent.get(1).getData().getPicCount());
        // 24 h hot: every picture of the star, the most liked first; god pictures: only the liked ones
        List<AlbumItem> hot = tab(star, 1);
        // hot holds all three pictures of this star, with single first because it has two likes.
        assertEquals(3, hot.size());
        assertEquals((long) single.get(0), hot.get(0).getId());
        List<AlbumItem> god = tab(star, 2);
        // god keeps only the two liked pictures, and the first of them has 2 likes.
        assertEquals(2, god.size());
        assertEquals(2, god.get(0).getCommendCount());
        // contributors ranked by the likes their pictures got
        List<ContributeItem> contributors = tab(star, 3);
        // b ranks first with prestige 2 from single's two likes, and a comes second with rank 2.
        assertEquals(b, contributors.get(0).getUid());
        assertEquals(2, contributors.get(0).getPrestigeValue());
        assertEquals(2, contributors.get(1).getRanking());
    }

    @Test
    public void contributorsStayTheStarsWhenThePageIsRecreatedAndAnOfflinePageIsAskedAgain() throws Exception {
        loginNewUser("转屏看榜");
        long id = newStar("转转");
        long[] fans = new long[4];
        for (int i = 0; i < 4; i++) {
            fans[i] = otherUser("贡献" + i);
            // Fan i's picture gets 4 - i likes, all from user -5: fan 0 has 4 and fan 3 has 1, so
            // the ranking runs from fan 0 to fan 3.
            for (long pid : post(fans[i], id, 1, "图" + i)) for (int n = i; n < 4; n++) likePicture(-5L, pid);
        }
        ActivityController<HomeStarActivity> page = Robolectric.buildActivity(HomeStarActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeStarActivity.class).putExtra(HomeStarActivity.PARAMS_ID, id)).setup();
        // Only three of the four contributors arrive at first, so fans[3] needs a later page.
        waitFor(() -> tab(page.get(), 3).size() == 3);
        page.recreate(); // e.g. the phone is turned
        HomeStarActivity star = page.get();
        waitFor(() -> tab(star, 3).size() == 3);
        // After recreation the tab still lists this star's contributors, with fan 0 first.
        assertEquals(fans[0], ((ContributeItem) tab(star, 3).get(0)).getUid());

        ExRecyclerView list = (ExRecyclerView) pages(star).get(3).getView().findViewById(R.id.id_stickynavlayout_innerscrollview);
        // With no active network, the scroll to the bottom does not load, and the footer ends up
        // hidden again.
        shadowOf((ConnectivityManager) star.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        scrollToTheBottom(list);
        waitFor(() -> list.getFooterView().getVisibility() != View.VISIBLE);
        // With wifi back on, scrolling up one pixel and then far down starts the load again, and
        // this time it brings fans[3] as the fourth row.
        Phone.connectWifi();
        list.scrollBy(0, -1);
        list.scrollBy(0, 1000000);
        waitFor(() -> tab(star, 3).size() == 4);
        assertEquals(fans[3], ((ContributeItem) tab(star, 3).get(3)).getUid());
    }

    @Test
    public void heartLikesAndUnlikesTheStar() throws Exception {
        long me = loginNewUser("爱心").getLongValue("uid"), id = newStar("心星");
        HomeStarActivity star = open(id);
        TextView fans = star.findViewById(R.id.id_star_vermicelli_tv);
        waitFor(() -> fans.getText().length() > 0);
        // A newly created star starts with 0 fans.
        assertEquals("0", fans.getText().toString());

        star.findViewById(R.id.id_home_star_love).performClick();
        waitFor(() -> "喜欢成功".equals(toast()));
        // The liked list's page 0 now holds the star, which shows the like reached the subs store.
        LikeAndHateActivity liked = LikeAndHateActivityTest.open(0, me);
        waitFor(() -> items(LikeAndHateActivityTest.list(liked, 0)).size() == 1);
        assertEquals("心星", ((StarInfo) items(LikeAndHateActivityTest.list(liked, 0)).get(0)).getName());
        // opened again, the page counts the new fan
        HomeStarActivity again = open(id);
        TextView fansAgain = again.findViewById(R.id.id_star_vermicelli_tv);
        waitFor(() -> fansAgain.getText().length() > 0);
        assertEquals("1", fansAgain.getText().toString());

        // The heart on the reopened page unlikes the star and removes the subs row.
        again.findViewById(R.id.id_home_star_love).performClick();
        waitFor(() -> "取消喜欢成功".equals(toast()));
        assertTrue(store().first("subs", x -> x.getLongValue("uid") == me && x.getLongValue("artistId") == id) == null);
    }

    @Test
    public void anUnknownStarShowsTheServersMessage() throws Exception {
        loginNewUser("迷路");
        // An id with no star makes the server answer with its error message, shown as a toast.
        open(-5);
        waitFor(() -> "明星不存在".equals(toast()));
    }
}
