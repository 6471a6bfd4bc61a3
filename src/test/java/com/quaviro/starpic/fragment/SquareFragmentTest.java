/*
 * Robolectric tests of the main screen's first tab, whose pages are the square (page 0), the liked
 * stars' pictures (page 1) and the followed users' timeline (page 2). Each test signs up a poster,
 * logs in the viewer, seeds the stub backend store directly or through MainScreen.post, opens
 * StarpicActivity and checks the texts a page shows and the intents its taps start. Data added
 * after the screen is open only appears after a refresh, which the tests trigger by reselecting
 * tab 0 or by returning a result to the main activity. Direct writes to backend.store are made
 * while holding its lock, since the store is shared with the server.
 */
package com.quaviro.starpic.fragment;

import static com.quaviro.starpic.MainScreen.page;
import static com.quaviro.starpic.MainScreen.post;
import static com.quaviro.starpic.MainScreen.row;
import static com.quaviro.starpic.MainScreen.shows;
import static com.quaviro.starpic.MainScreen.started;
import static com.quaviro.starpic.MainScreen.tab;
import static com.quaviro.starpic.MainScreen.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.quaviro.starpic.AppTest;
import com.quaviro.starpic.MainScreen;
import com.quaviro.starpic.R;
import com.quaviro.starpic.activity.AddStarActivity;
import com.quaviro.starpic.activity.HomeStarAlbumActivity;
import com.quaviro.starpic.activity.PicContentActivity;
import com.quaviro.starpic.activity.StarpicActivity;
import com.quaviro.starpic.entity.AlbumItem;
import com.quaviro.starpic.view.recycler.adapter.CommonRecyclerAdapter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import stub.host.Phone;
import stub.server.Store;

/** Tab 0, the square, the liked stars' pictures and the followed users' timeline. */
public class SquareFragmentTest extends AppTest {
    /**
     * Empty arrays passed to post() for pictures with no tags and no stars.
     */
    private static final String[] NO_TAGS = {};
    private static final long[] NO_STARS = {};

    private static long someoneElse(String nick) {
        // Signs up with a new phone number and takes the uid from the "user" object of the sign-up
        // answer.
        return backend.signUp(newPhone(), "secret1", nick).getJSONObject("user").getLongValue("uid");
    }

    @Test
    public void squareShowsPostedPicturesAndOpensTheTappedOne() throws Exception {
        long poster = someoneElse("拍客");
        loginNewUser("看客");
        // post() returns the created rows; the first row's id identifies the picture.
        List<JSONObject> sunset = post(backend.store, poster, NO_TAGS, NO_STARS, "海边的落日");
        post(backend.store, poster, NO_TAGS, NO_STARS, "雨后的街角");
        StarpicActivity main = MainScreen.open();
        View square = page(tab(main, 0), 0);
        assertTrue(shows(square, "雨后的街角"));

        tap(square, "海边的落日");
        Intent detail = started(main);
        assertEquals(PicContentActivity.class.getName(), detail.getComponent().getClassName());
        List<?> ids = (List<?>) detail.getSerializableExtra("pic_list");
        // The detail screen gets the whole id list plus the tapped index, and the id at that index
        // must be the tapped picture's id; the -1 default would make get() throw if the index were
        // missing.
        assertEquals(sunset.get(0).getLongValue("id"), ids.get(detail.getIntExtra("pic_posion", -1)));
    }

    @Test
    public void squareOfflineShowsTheRetryPageUntilTheNetworkIsBack() throws Exception {
        long poster = someoneElse("夜猫子");
        loginNewUser("断网的人");
        StarpicActivity main = MainScreen.open();
        View square = page(tab(main, 0), 0);
        // Clearing the active network makes the app see itself offline.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        tab(main, 0); // reselecting the tab refreshes the page
        assertEquals(View.VISIBLE, square.findViewById(R.id.no_net_layout).getVisibility());

        // Posted while offline, so the picture can only appear through the retry below.
        post(backend.store, poster, NO_TAGS, NO_STARS, "凌晨三点的月亮");
        Phone.connectWifi();
        // With Wi-Fi back, tapping the no-network layout reloads the page.
        square.findViewById(R.id.no_net_layout).performClick();
        MainScreen.settle();
        assertEquals(View.GONE, square.findViewById(R.id.no_net_layout).getVisibility());
        assertTrue(shows(square, "凌晨三点的月亮"));
    }

    @Test
    public void likedPageAsksForStarsThenShowsTheirPictures() throws Exception {
        long poster = someoneElse("追星族");
        long uid = loginNewUser("挑剔的人").getLongValue("uid");
        StarpicActivity main = MainScreen.open();
        View liked = page(tab(main, 0), 1);
        // With no liked stars, the page shows its prompt to choose some.
        assertTrue(shows(liked, "你怎么谁都不喜欢~起来选！"));
        tap(liked, "+添加艺人");
        ShadowActivity.IntentForResult add = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AddStarActivity.class.getName(), add.intent.getComponent().getClassName());
        // Adding stars opens AddStarActivity for a result, in liking mode.
        assertTrue(add.intent.getBooleanExtra("choose_like", false));

        // a star liked there that nobody has posted yet
        synchronized (backend.store) {
            // Subscribes the viewer to star 17 directly, standing in for the choice made on the
            // add screen.
            backend.store.insert("subs", row("uid", uid, "artistId", 17L));
        }
        // Returning RESULT_OK makes the page reload; the liked star has no pictures yet, so the
        // "+尝尝窝边草" button shows.
        shadowOf(main).receiveResult(add.intent, Activity.RESULT_OK, null);
        MainScreen.settle();
        assertTrue(shows(liked, "+尝尝窝边草"));

        Store s = backend.store;
        // One text creates a single picture; two texts, as on the next line, create a set that
        // opens as an album.
        JSONObject single = post(s, poster, new String[]{"Han Seo"}, new long[]{17}, "首尔的冬天").get(0);
        JSONObject album = post(s, poster, new String[]{"Han Seo"}, new long[]{17}, "机场一组", "候机").get(0);
        // A picture with no star, which the liked page must leave out.
        post(s, poster, NO_TAGS, NO_STARS, "与他无关");
        tap(liked, "+尝尝窝边草");
        add = shadowOf(main).getNextStartedActivityForResult();
        // Returning from the add screen again reloads the page, now with star 17's pictures.
        shadowOf(main).receiveResult(add.intent, Activity.RESULT_OK, null);
        MainScreen.settle();
        assertFalse(shows(liked, "与他无关"));
        tap(liked, "首尔的冬天");
        // A single picture opens by its own id.
        assertEquals(single.getLongValue("id"), started(main).getLongExtra("single_pic_id", 0));
        tap(liked, "机场一组");
        Intent set = started(main);
        assertEquals(HomeStarAlbumActivity.class.getName(), set.getComponent().getClassName());
        // A set opens HomeStarAlbumActivity, keyed by its statusId rather than a picture id.
        assertEquals(album.getLongValue("statusId"), set.getLongExtra("sid", 0));
    }

    /** The main screen of a new user who likes the star, which has 21 pictures ("第1" + unit the oldest). */
    private static StarpicActivity openWith21LikedPictures(String posterNick, String nick, long artistId, String unit) throws Exception {
        long poster = someoneElse(posterNick);
        long uid = loginNewUser(nick).getLongValue("uid");
        // The viewer likes the star before any picture exists, so every picture posted below
        // counts as liked.
        synchronized (backend.store) {
            backend.store.insert("subs", row("uid", uid, "artistId", artistId));
        }
        // 21 pictures is one more than a page of 20, so the second page holds exactly one picture.
        for (int i = 1; i <= 21; i++) post(backend.store, poster, NO_TAGS, new long[]{artistId}, "第" + i + unit);
        return MainScreen.open();
    }

    /** The picture list of the liked page, opening the page first. */
    private static RecyclerView likedList(StarpicActivity main) {
        // Selecting tab 0 and then its page 1 creates the liked page before its list is looked up.
        return (RecyclerView) page(tab(main, 0), 1).findViewById(R.id.id_stickynavlayout_innerscrollview);
    }

    @Test
    public void likedPageLoadsTheNextPageAtTheBottom() throws Exception {
        RecyclerView list = likedList(openWith21LikedPictures("高产的人", "翻页的人", 16L, "张"));
        // The first page holds 20 pictures.
        assertEquals(20, ((CommonRecyclerAdapter<?>) list.getAdapter()).getmDatas().size());
        // Scrolling to the bottom asks for the next page.
        list.scrollBy(0, 100000);
        MainScreen.settle();
        assertEquals(21, ((CommonRecyclerAdapter<?>) list.getAdapter()).getmDatas().size());
        // The 21st item, index 20, is "第1张", the first one posted, so the list runs newest first.
        assertEquals("第1张", ((AlbumItem) ((CommonRecyclerAdapter<?>) list.getAdapter()).getmDatas().get(20)).getText());
    }

    @Test
    public void afterAFailedRefreshTheLikedPageStillLoadsItsNextPageBelow() throws Exception {
        StarpicActivity main = openWith21LikedPictures("勤快的人", "刷新失败的人", 15L, "幅");
        RecyclerView list = likedList(main);
        String server = System.getProperty("starpic.server");
        // Appending "/down" to the server address makes the refresh fail.
        System.setProperty("starpic.server", server + "/down"); // the refresh is answered 404
        tab(main, 0); // reselect: refresh
        // The real address is restored before scrolling, so only the refresh fails and the
        // next-page request should still succeed.
        System.setProperty("starpic.server", server);
        list.scrollBy(0, 100000);
        MainScreen.settle();
        // A failed refresh must not stop loading: 20 + 1 = 21 items, ending with the oldest
        // picture.
        assertEquals(21, ((CommonRecyclerAdapter<?>) list.getAdapter()).getmDatas().size());
        assertEquals("第1幅", ((AlbumItem) ((CommonRecyclerAdapter<?>) list.getAdapter()).getmDatas().get(20)).getText());
    }

    @Test
    public void followingPageShowsTheFollowedUsersPostsAndTopics() throws Exception {
        long friend = someoneElse("好基友");
        long stranger = someoneElse("路人甲");
        long uid = loginNewUser("关注者").getLongValue("uid");
        StarpicActivity main = MainScreen.open();
        View following = page(tab(main, 0), 2);
        // With nobody followed, the page shows its empty prompt.
        assertTrue(shows(following, "还木有发现美味儿的基友…"));

        Store s = backend.store;
        JSONObject topic;
        synchronized (s) {
            // The viewer follows the friend, and the friend starts a topic.
            s.insert("follows", row("uid", uid, "followId", friend));
            topic = s.insert("topics", row("uid", friend, "title", "今日穿搭", "description", "晒晒你的"));
        }
        JSONObject pic = post(s, friend, NO_TAGS, NO_STARS, "新发型").get(0);
        // A stranger's picture, which the timeline must not show.
        post(s, stranger, NO_TAGS, NO_STARS, "不相干");
        tab(main, 0); // reselect: refresh
        assertTrue(shows(following, "今日穿搭"));
        // The friend's upload is summarised with its picture count, here one.
        assertTrue(shows(following, "上传了(1张)"));
        assertFalse(shows(following, "路人甲"));

        tap(following, "今日穿搭");
        assertEquals(topic.getLongValue("id"), started(main).getLongExtra("flag_topid_id", 0));
        // Clicking the single image starts the detail screen, and its intent is read from the
        // application's shadow.
        following.findViewById(R.id.iv_oneimage).performClick();
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(pic.getLongValue("id"), detail.getLongExtra("single_pic_id", 0));
    }
}
