/*
 * Robolectric tests of the search screen: each test logs in a fresh viewer, creates a second user
 * who owns the content, writes pictures, topics and albums to the test server with put(), then
 * picks a result type, runs a query and checks the rows and the intents their taps start. The type
 * index passed to chooseType selects the list: 3 for tags, 1 for topics and 4 for pictures, whose
 * albums sit under the "图册" label of the same page. Seeding must come before the query, because
 * the lists are read only when a search runs.
 */
package com.quaviro.starpic.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quaviro.starpic.R;
import com.quaviro.starpic.activity.PicContentActivity;
import com.quaviro.starpic.activity.PublicAlbumActivity;
import com.quaviro.starpic.activity.SearchActivity;
import com.quaviro.starpic.activity.TagListActivity;
import com.quaviro.starpic.activity.lick.TopicListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Search tags, topics, pictures and albums. */
public class SearchTagsTopicsPhotosTest extends SearchScreens {

    /**
     * Read on each call, so the picture URL always points at the server named by the
     * starpic.server property at that moment.
     */
    private static String img() {
        return System.getProperty("starpic.server") + "/img/0_0x0.jpg";
    }

    @Test
    public void findsTagsWithTheirPicturesCountedAndTopics() throws Exception {
        loginNewUser("tag fan");
        long owner = newUser("Nebula host");
        // Both pictures carry the same tag, so the one tag row found below should count two
        // pictures.
        put("pictures", "{\"uid\":" + owner + ",\"albumId\":0,\"text\":\"a\",\"tags\":[\"Nebula walk\"],\"picUrl\":\"" + img() + "\"}");
        put("pictures", "{\"uid\":" + owner + ",\"albumId\":0,\"text\":\"b\",\"tags\":[\"Nebula walk\"],\"picUrl\":\"" + img() + "\"}");
        // The topic matches "nebula" only through its description, not its title, so the topics
        // list must search descriptions too.
        long topic = put("topics", "{\"uid\":" + owner + ",\"title\":\"Stargazing\",\"description\":\"nebula photos here\",\"tags\":[]}")
                .getLongValue("id");

        SearchActivity act = openSearch();
        chooseType(act, 3);
        // The lower-case query still finds the capitalised tag "Nebula walk".
        search(act, "nebula");
        RecyclerView tags = act.findViewById(R.id.search_tags_lv);
        // The count cell of the tag row reads "2张", one for each of the two pictures seeded above.
        assertEquals("2张", ((TextView) inRow(tags, "Nebula walk", R.id.amount_tv)).getText().toString());
        // Intents started earlier are drained, so the started() call after the tap reads the
        // intent from this tap.
        drainStarted();
        tapRow(text(tags, "Nebula walk"));
        Intent intent = started();
        assertEquals(TagListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Nebula walk", intent.getStringExtra("taglist_artist_tag"));

        chooseType(act, 1);
        ListView topics = act.findViewById(R.id.search_topics_lv);
        assertNotNull(text(topics, "nebula photos here"));
        // The picture tag must not show up among topic results, since the topic's own tag list is
        // empty.
        assertNull(text(topics, "Nebula walk"));
        View row = text(topics, "Stargazing");
        while (row.getParent() != topics) row = (View) row.getParent();
        topics.performItemClick(row, topics.indexOfChild(row), 0);
        intent = started();
        assertEquals(TopicListActivity.class.getName(), intent.getComponent().getClassName());
        // The extra key "flag_topid_id" is the one the app reads, so it is used exactly as
        // spelled.
        assertEquals(topic, intent.getLongExtra("flag_topid_id", 0));
    }

    @Test
    public void findsPicturesAndAlbumsButNotAnotherUsersPersonalAlbum() throws Exception {
        loginNewUser("photo fan");
        long owner = newUser("Comet chaser");
        long album = put("albums", "{\"uid\":" + owner + ",\"title\":\"Comet trail\",\"personal\":false,\"tags\":[]}").getLongValue("id");
        // A personal album of another user, which the search must not reveal.
        long hidden = put("albums", "{\"uid\":" + owner + ",\"title\":\"Comet secrets\",\"personal\":true,\"tags\":[]}").getLongValue("id");
        long pic = put("pictures", "{\"uid\":" + owner + ",\"albumId\":" + album + ",\"text\":\"comet over hills\",\"tags\":[],"
                + "\"picUrl\":\"" + img() + "\",\"width\":4,\"height\":3}").getLongValue("id");
        // This text matches "comet" too, but the picture lives in the hidden album, so exactly one
        // picture is expected below.
        put("pictures", "{\"uid\":" + owner + ",\"albumId\":" + hidden + ",\"text\":\"comet in secret\",\"tags\":[],\"picUrl\":\"" + img() + "\"}");

        SearchActivity act = openSearch();
        chooseType(act, 4);
        search(act, "comet");
        RecyclerView pics = act.findViewById(R.id.search_photo_singlepic_innerscrollview);
        assertEquals(1, findAll(pics, v -> v.getId() == R.id.news_pic).size());
        drainStarted();
        tapRow(find(pics, v -> v.getId() == R.id.news_pic));
        Intent intent = started();
        assertEquals(PicContentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(pic, intent.getLongExtra("single_pic_id", 0));

        // Switches the page to its album list by clicking the "图册" label, then lets the load
        // finish.
        text(act.findViewById(R.id.search_photo_nav_top), "图册").performClick();
        settle();
        RecyclerView albums = act.findViewById(R.id.search_photo_album_innerscrollview);
        // The album row shows its owner's nick, not the viewer's.
        assertEquals("Comet chaser", ((TextView) inRow(albums, "Comet trail", R.id.user_name)).getText().toString());
        assertNull(text(albums, "Comet secrets"));
        tapRow(text(albums, "Comet trail"));
        intent = started();
        assertEquals(PublicAlbumActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(album, intent.getLongExtra("albumid", 0));
        // The album screen receives both the album id and its owner's uid.
        assertEquals(owner, intent.getLongExtra("uid", 0));
    }

    /** Scrolls the list to its end, which loads the next page. */
    private static void scrollToEnd(RecyclerView list) {
        // A distance far larger than any list, so the scroll always reaches the last row.
        list.scrollBy(0, 100000);
        // Advances the main looper by 400 ms of fake time so delayed work started by the scroll
        // runs before settle().
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        settle();
    }

    @Test
    public void picturesComePageByPageUntilNoneAreLeft() throws Exception {
        loginNewUser("meteor fan");
        long owner = newUser("Meteor counter");
        // Twelve matches, two more than the first page shows.
        for (int i = 0; i < 12; i++) {
            put("pictures", "{\"uid\":" + owner + ",\"albumId\":0,\"text\":\"meteor " + i + "\",\"tags\":[],\"picUrl\":\""
                    + img() + "\",\"width\":4,\"height\":3}");
        }
        SearchActivity act = openSearch();
        chooseType(act, 4);
        search(act, "meteor");
        RecyclerView pics = act.findViewById(R.id.search_photo_singlepic_innerscrollview);
        // First page: 10 pictures + header + footer = 12 items.
        assertEquals(10 + 2, pics.getAdapter().getItemCount()); // + the list's header and footer rows
        scrollToEnd(pics);
        // The second page adds the remaining 2: 12 pictures + 2 = 14.
        assertEquals(12 + 2, pics.getAdapter().getItemCount());
        // Toasts are cleared so latestToast() reports only what the third load shows.
        ShadowToast.reset();
        scrollToEnd(pics);
        assertEquals(12 + 2, pics.getAdapter().getItemCount());
        // No items are added, and the toast says there is nothing more.
        assertEquals("没有更多了", latestToast());
    }
}
