/*
 * Checks the tabs of another user's home page, and of one's own, against records written straight
 * into the backend store. home() opens the home screen for a uid and waits until the album tab has
 * a view. tab() then finds a tab's fragment by its class among the pager's pages, and list() and
 * count() read that fragment's list. The tests cover pictures, albums and talks as a visitor sees
 * them, private albums as their owner sees them, medals from the user record, and the fan card
 * built from stored profile fields.
 */
package com.quaviro.starpic.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.quaviro.starpic.PicturesTest;
import com.quaviro.starpic.R;
import com.quaviro.starpic.activity.HomeOtherActivity;
import com.quaviro.starpic.view.recycler.ExRecyclerView;
import com.quaviro.starpic.view.recycler.adapter.CommonRecyclerAdapter;

import org.junit.Test;

import java.util.List;

/** A user's pictures, albums, talks, medals and fan card, as the tabs of a home page show them. */
public class ProfileTabsTest extends PicturesTest {

    /**
     * Walks every pager position and asks the adapter for the page object there. It returns the
     * first one that is an instance of kind, or throws AssertionError when no page is, so a
     * removed tab fails loudly here.
     */
    private static <T extends Fragment> T tab(HomeOtherActivity home, Class<T> kind) {
        ViewPager pager = home.findViewById(R.id.id_stickynavlayout_viewpager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            Object f = pager.getAdapter().instantiateItem(pager, i);
            if (kind.isInstance(f)) return kind.cast(f);
        }
        throw new AssertionError("no tab " + kind.getSimpleName());
    }

    private static ExRecyclerView list(Fragment f) {
        return f.getView().findViewById(R.id.id_stickynavlayout_innerscrollview);
    }

    /**
     * This reads the adapter's getCount(), not the RecyclerView's item count.
     */
    private static int count(Fragment f) {
        return ((CommonRecyclerAdapter<?>) list(f).getAdapter()).getCount();
    }

    private static HomeOtherActivity home(long uid) {
        HomeOtherActivity home = open(HomeOtherActivity.class, new Intent().putExtra("uid", uid)
                .putExtra("home_flag", HomeOtherActivity.FLAG_ATTATION));
        // Having the album tab's view stands in for the pager's fragments being ready. The
        // fragments are then fetched again with tab().
        waitFor(() -> tab(home, MyAlbumFragment.class).getView() != null);
        return home;
    }

    @Test
    public void othersSeePicturesTalksAndPublicAlbumsOnly() throws Exception {
        long owner = otherUser("发图的人");
        long open = album(owner, "公开图册", false);
        // This album is marked private (true). Visitors must not see it, while its owner sees it
        // flagged.
        long secret = album(owner, "私密图册", true);
        long single = picture(owner, open, "单张");
        picture(owner, secret, "一组");
        // This reuses the status id of the private album's picture, so the picture inserted next
        // joins the same status. That status then holds two pictures, which shows as the
        // two-picture upload row and opens as a set.
        long twoSid = backend.store.first("pictures", p -> p.getLongValue("albumId") == secret).getLongValue("statusId");
        backend.store.insert("pictures", row("uid", owner, "albumId", secret, "statusId", twoSid,
                "picUrl", uploadImage(), "width", 8, "height", 6));
        long topic = backend.store.insert("topics", row("uid", owner, "title", "今日穿搭", "description", "晒一晒",
                "tags", new JSONArray())).getLongValue("id");
        JSONArray images = new JSONArray();
        images.add(row("url", uploadImage(), "width", 8, "height", 6));
        backend.store.insert("posts", row("uid", owner, "topicId", topic, "description", "我的", "images", images));
        loginNewUser("访客");

        HomeOtherActivity home = home(owner);
        MyPictureFragment pictures = tab(home, MyPictureFragment.class);
        MyAlbumFragment albums = tab(home, MyAlbumFragment.class);
        MyTalkFragment talks = tab(home, MyTalkFragment.class);
        // The three counts are awaited together because each tab loads on its own. Pictures come
        // to three across both albums, albums to one because the private one is hidden, and talks
        // to four.
        waitFor(() -> count(pictures) == 3 && count(albums) == 1 && count(talks) == 4);
        List<String> albumRow = rowTexts(list(albums));
        assertTrue(albumRow.contains("公开图册"));
        // "(1)" is the public album's picture count: one picture, named 单张.
        assertTrue(albumRow.contains("(1)"));
        assertFalse(albumRow.contains("私密图册"));
        List<String> talkRows = rowTexts(list(talks));
        assertTrue(talkRows.containsAll(List.of("上传了(1张)", "上传了(2张)", "发布了话题", "今日穿搭", "#今日穿搭#")));
        // a picture row opens the picture, a set's grid opens the set
        for (int i = 0; i < list(talks).getChildCount(); i++) {
            android.view.View row = list(talks).getChildAt(i);
            android.view.View one = row.findViewById(R.id.iv_oneimage);
            android.view.ViewGroup grid = row.findViewById(R.id.iv_ngrid_layout);
            // A one-picture row opens through its single image view. A two-picture row opens
            // through the second cell of its grid.
            if (texts(row).contains("上传了(1张)")) one.performClick();
            if (texts(row).contains("上传了(2张)")) grid.getChildAt(1).performClick();
        }
        // The single picture's id must come back as single_pic_id. The set screen must then
        // receive the shared status id as sid.
        assertEquals(single, nextFromApp().getLongExtra("single_pic_id", 0));
        Intent set = org.robolectric.Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(com.quaviro.starpic.activity.HomeStarAlbumActivity.class.getName(), set.getComponent().getClassName());
        assertEquals(twoSid, set.getLongExtra("sid", 0));
    }

    @Test
    public void ownerSeesPrivateAlbumsMarked() throws Exception {
        long me = loginNewUser("图册主人").getLongValue("uid");
        album(me, "公开图册", false);
        long secret = album(me, "私密图册", true);
        // An empty-text picture in the private album. It makes the counts read "(1)" for the
        // private album and "(0)" for the public one.
        picture(me, secret, "");
        HomeOtherActivity home = home(me);
        MyAlbumFragment albums = tab(home, MyAlbumFragment.class);
        waitFor(() -> count(albums) == 2);
        assertTrue(rowTexts(list(albums)).containsAll(List.of("公开图册", "私密图册", "(1)", "(0)")));
        ExRecyclerView rows = list(albums);
        // Adapter position 1 must be the private album. findViewHolderForAdapterPosition returns
        // null for a position that is not laid out, which would fail here with an exception.
        android.view.View privateRow = rows.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(android.view.View.VISIBLE, privateRow.findViewById(R.id.home_file_personal_iv).getVisibility());
    }

    @Test
    public void medalsComeWithTheProfile() throws Exception {
        long owner = otherUser("大V");
        JSONArray honours = new JSONArray();
        honours.add(row("name", "打榜达人", "depict", "连续打榜30天"));
        // Medals are attached to the user record itself, so they arrive with the profile rather
        // than from a separate table.
        backend.store.find("users", owner).put("honours", honours);
        loginNewUser("访客");
        HomeOtherActivity home = home(owner);
        ListView list = tab(home, VipMedalFragment.class).getView().findViewById(R.id.id_stickynavlayout_innerscrollview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // getView with a null convertView builds a fresh row from the adapter, so its texts can be
        // read without relying on the ListView's layout.
        assertTrue(texts(list.getAdapter().getView(0, null, list)).containsAll(List.of("打榜达人", "连续打榜30天")));
    }

    /** Another user's fan card, read-only. */
    @Test
    public void fanCardShowsTheStoredArchive() throws Exception {
        long owner = otherUser("粉丝甲");
        // The stored gender value "Girl" is expected to be shown as 女. The age and brief are
        // expected to be shown as stored; the city is not asserted.
        backend.store.find("users", owner).fluentPut("gender", "Girl").fluentPut("age", 20)
                .fluentPut("city", "杭州").fluentPut("brief", "爱看演唱会");
        loginNewUser("访客");
        HomeOtherActivity home = home(owner);
        android.view.View card = tab(home, MyVermicelliFragment.class).getView();
        waitFor(() -> texts(card).contains("爱看演唱会"));
        assertTrue(texts(card).toString(), texts(card).containsAll(List.of("女", "20", "爱看演唱会")));
    }
}
