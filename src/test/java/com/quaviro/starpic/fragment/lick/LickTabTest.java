/*
 * Robolectric tests of the main screen's second tab, whose page 0 is the lick home and page 1 is
 * the god picks. Each test seeds the stub backend store under its lock, opens StarpicActivity,
 * selects the page and checks the texts shown and the intents its taps start. Screens started from
 * a tap are built with Robolectric.buildActivity from the captured intent and settled, so their
 * loaded content can be checked too. Because the store is shared by the tests of a run, the
 * seeding code counts existing rows so that the new data always ranks first.
 */
package com.quaviro.starpic.fragment.lick;

import static com.quaviro.starpic.MainScreen.page;
import static com.quaviro.starpic.MainScreen.post;
import static com.quaviro.starpic.MainScreen.row;
import static com.quaviro.starpic.MainScreen.shows;
import static com.quaviro.starpic.MainScreen.tab;
import static com.quaviro.starpic.MainScreen.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quaviro.starpic.AppTest;
import com.quaviro.starpic.MainScreen;
import com.quaviro.starpic.R;
import com.quaviro.starpic.activity.HomeStarAlbumActivity;
import com.quaviro.starpic.activity.PicContentActivity;
import com.quaviro.starpic.activity.PostDetailActivity;
import com.quaviro.starpic.activity.StarpicActivity;
import com.quaviro.starpic.activity.lick.CategoryDisplayActivity;
import com.quaviro.starpic.activity.lick.TopicListActivity;
import com.quaviro.starpic.activity.lick.WebActivity;
import com.quaviro.starpic.activity.lick.topic.MoreTopicsActivity;
import com.quaviro.starpic.activity.lick.recommend.SeriesContentActivity;
import com.quaviro.starpic.entity.lick.HotLickInfo;
import com.quaviro.starpic.entity.lick.Topic;
import com.quaviro.starpic.view.recycler.ExRecyclerView;
import com.quaviro.starpic.view.recycler.adapter.CommonRecyclerAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stub.server.Store;

/** Tab 1, the lick home and the god picks with their categories. */
public class LickTabTest extends AppTest {

    private static Intent started() {
        // Reads the next intent started through the application and fails with "nothing started"
        // instead of returning null.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) throw new AssertionError("nothing started");
        return intent;
    }

    private static JSONArray image(String url) {
        JSONArray images = new JSONArray();
        // One image entry, 640 by 640, in the form stored for a post's images.
        images.add(row("url", url, "width", 640, "height", 640));
        return images;
    }

    @Test
    public void lickHomeShowsBannerPicksRanksHotTopicsAndPosts() throws Exception {
        long author = backend.signUp(newPhone(), "secret1", "话题王").getJSONObject("user").getLongValue("uid");
        loginNewUser("爱舔的人");
        Store s = backend.store;
        JSONObject pick, topic, hot;
        synchronized (s) {
            // A featured "series" page with an empty cover.
            pick = s.insert("pages", row("type", "series", "title", "夏日特辑", "cover", ""));
            topic = s.insert("topics", row("uid", author, "title", "晒晒机场照"));
            // A second topic with no posts, which should not rank ahead of the first.
            s.insert("topics", row("uid", author, "title", "冷门话题"));
            // hot topics are the ones with the most posts: more than any other topic of the run
            long most = 0;
            for (JSONObject t : s.table("topics")) {
                most = Math.max(most, s.count("posts", p -> p.getLongValue("topicId") == t.getLongValue("id")));
            }
            // Inserts most + 1 posts without pictures, so the topic strictly leads: if the busiest
            // topic so far has 3 posts, 4 are added here.
            for (long i = 0; i <= most; i++) {
                s.insert("posts", row("topicId", topic.getLongValue("id"), "uid", author, "description", "没有图"));
            }
            // The one post with a picture, which should appear among the hot posts below.
            hot = s.insert("posts", row("topicId", topic.getLongValue("id"), "uid", author,
                    "images", image(System.getProperty("starpic.server") + "/img/0_0x0.jpg")));
        }
        StarpicActivity main = MainScreen.open();
        View home = page(tab(main, 1), 0);
        assertTrue(shows(home, "舔APP 玩法说明"));
        // All four rank entries are present.
        assertTrue(shows(home, "舔力榜") && shows(home, "舔神榜") && shows(home, "明星榜") && shows(home, "专题榜"));
        assertTrue(shows(home, "往期回顾"));

        home.findViewById(R.id.img_head).performClick();
        Intent banner = started();
        assertEquals(WebActivity.class.getName(), banner.getComponent().getClassName());
        // The banner opens WebActivity, titled with the banner's text.
        assertEquals("舔APP 玩法说明", banner.getStringExtra("title"));
        tap(home, "夏日特辑");
        Intent series = started();
        assertEquals(SeriesContentActivity.class.getName(), series.getComponent().getClassName());
        // The pick's id is passed as a string extra.
        assertEquals(pick.getString("id"), series.getStringExtra("id"));
        // hot topics, then "更多"
        GridView topics = (GridView) home.findViewById(R.id.gv_hot_topic);
        tap(topics, "#晒晒机场照#");
        assertEquals(topic.getLongValue("id"), started().getLongExtra("flag_topid_id", 0));
        // The grid ends with an extra Topic entry titled "更多".
        assertEquals("更多", ((Topic) topics.getAdapter().getItem(topics.getCount() - 1)).title);
        for (int i = 0; i < topics.getCount(); i++) { // every row of the grid shows, 更多 too
            assertTrue(shows(topics, "#" + ((Topic) topics.getAdapter().getItem(i)).title + "#"));
        }
        tap(topics, "#更多#");
        Intent more = started();
        assertEquals(MoreTopicsActivity.class.getName(), more.getComponent().getClassName());
        // Builds the screen from the captured intent and settles it so its topic list has loaded.
        Activity moreTopics = Robolectric.buildActivity(MoreTopicsActivity.class, more).setup().get();
        MainScreen.settle();
        assertTrue(shows(moreTopics.getWindow().getDecorView(), "晒晒机场照"));
        // the hot posts below: only posts with pictures
        RecyclerView list = (RecyclerView) home.findViewById(R.id.recycler_view);
        List<?> hots = ((CommonRecyclerAdapter<?>) list.getAdapter()).getmDatas();
        int at = -1;
        for (int i = 0; i < hots.size(); i++) {
            // Every hot post must carry at least one image, so posts without pictures are left
            // out.
            assertFalse(((HotLickInfo) hots.get(i)).images.isEmpty());
            // Adapter positions are one past data positions because the header takes position 0.
            if (((HotLickInfo) hots.get(i)).id == hot.getLongValue("id")) at = i + 1; // after the header
        }
        // Scrolling first lays the row out, since findViewByPosition finds only rows that are laid
        // out.
        list.scrollToPosition(at);
        MainScreen.settle();
        View item = list.getLayoutManager().findViewByPosition(at);
        assertTrue(shows(item, "#晒晒机场照#"));
        item.findViewById(R.id.iv_choiceness_pic).performClick();
        Intent post = started();
        assertEquals(PostDetailActivity.class.getName(), post.getComponent().getClassName());
        // The post detail screen receives the post's id.
        assertEquals(hot.getLongValue("id"), post.getLongExtra("id", 0));
    }

    @Test
    public void godPicksShowTheLikedPicturesByCategory() throws Exception {
        long stage = backend.signUp(newPhone(), "secret1", "前排摄影").getJSONObject("user").getLongValue("uid");
        long street = backend.signUp(newPhone(), "secret1", "街头猎人").getJSONObject("user").getLongValue("uid");
        long fan = loginNewUser("舔神粉").getLongValue("uid");
        Store s = backend.store;
        // Two pictures tagged "演唱会" and a two-picture set tagged "街拍"; only the first of each
        // should be liked enough to show.
        JSONObject concert = post(s, stage, new String[]{"演唱会"}, new long[]{}, "安可").get(0);
        JSONObject set = post(s, street, new String[]{"街拍"}, new long[]{}, "一组街拍", "第二张").get(0);
        post(s, street, new String[]{"演唱会"}, new long[]{}, "没人点赞");
        synchronized (s) { // the most liked of the run, so they head the list
            // Finds the most likes any picture already has in this run.
            long most = 0;
            for (JSONObject p : s.table("pictures")) {
                most = Math.max(most, s.count("picLikes", l -> l.getLongValue("pid") == p.getLongValue("id")));
            }
            // The concert picture gets most + 2 likes and the set most + 1: with most = 2, 4 and 3
            // likes, both above every older picture.
            for (long u = 0; u <= most + 1; u++) {
                // The viewer likes first; negative uids then serve as extra distinct likers.
                long liker = u == 0 ? fan : -u;
                s.insert("picLikes", row("uid", liker, "pid", concert.getLongValue("id")));
                if (u <= most) s.insert("picLikes", row("uid", liker, "pid", set.getLongValue("id")));
            }
        }
        StarpicActivity main = MainScreen.open();
        View god = page(tab(main, 1), 1);
        // the 9 categories: three up top, six in the grid
        assertTrue(shows(god, "街拍") && shows(god, "杂志") && shows(god, "综艺") && shows(god, "演唱会"));
        assertTrue(shows(god, "前排摄影") && shows(god, "街头猎人"));
        // The picture no one liked is left out.
        assertFalse(shows(god, "没人点赞"));
        tap(god, "街头猎人");
        Intent album = started();
        assertEquals(HomeStarAlbumActivity.class.getName(), album.getComponent().getClassName());
        // Tapping the set's poster opens the album by its statusId.
        assertEquals(set.getLongValue("statusId"), album.getLongExtra("sid", 0));

        // Tapping a category opens CategoryDisplayActivity for it.
        tap(god, "演唱会");
        Intent category = started();
        assertEquals(CategoryDisplayActivity.class.getName(), category.getComponent().getClassName());
        Activity display = Robolectric.buildActivity(CategoryDisplayActivity.class, category).setup().get();
        MainScreen.settle();
        View list = display.getWindow().getDecorView();
        assertTrue(shows(list, "安可"));
        // The category list holds the concert picture but not the street set, which has another
        // tag.
        assertFalse(shows(list, "一组街拍"));
        tap(list, "安可");
        Intent detail = started();
        assertEquals(PicContentActivity.class.getName(), detail.getComponent().getClassName());
        // A picture in the category list opens by its own id.
        assertEquals(concert.getLongValue("id"), detail.getLongExtra("single_pic_id", 0));
    }

    @Test
    public void hotPostsEndTheLoadingWhenTheNextPageFails() throws Exception {
        loginNewUser("翻不动");
        StarpicActivity main = MainScreen.open();
        View home = page(tab(main, 1), 0);
        ExRecyclerView list = (ExRecyclerView) home.findViewById(R.id.recycler_view);
        // Appending "/down" makes every later request to the server fail.
        System.setProperty("starpic.server", System.getProperty("starpic.server") + "/down"); // answered 404
        scrollToTheBottom(list);
        // While the next page is being fetched, the footer shows.
        assertEquals(View.VISIBLE, list.getFooterView().getVisibility());
        MainScreen.settle();
        // Once the request fails, the footer is hidden again, so loading does not hang.
        assertEquals(View.INVISIBLE, list.getFooterView().getVisibility());
    }
}
