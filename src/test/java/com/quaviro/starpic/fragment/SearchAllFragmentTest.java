/*
 * Drives the search-everything view of SearchActivity using the shared steps from SearchScreens.
 * The test stores a star, a topic, a public and a private album, and a tagged picture that all
 * share one word. It then searches once for that word in upper case, checks what each section
 * shows and taps through the items. Finally it searches for text that matches nothing and expects
 * the empty page. drainStarted() before the taps ensures started() returns only intents those taps
 * produced.
 */
package com.quaviro.starpic.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;

import com.quaviro.starpic.R;
import com.quaviro.starpic.activity.HomeOtherActivity;
import com.quaviro.starpic.activity.PicContentActivity;
import com.quaviro.starpic.activity.PublicAlbumActivity;
import com.quaviro.starpic.activity.SearchActivity;
import com.quaviro.starpic.activity.lick.TopicListActivity;

import org.junit.Test;

/** Search everything (全部). */
public class SearchAllFragmentTest extends SearchScreens {

    @Test
    public void findsTheTopicAlbumAndPicturesSharingAWordAndShowsTheEmptyPageForNoMatch() throws Exception {
        long me = loginNewUser("all fan").getLongValue("uid");
        long owner = newUser("Aurora keeper");
        long topic = put("topics", "{\"uid\":" + owner + ",\"title\":\"Aurora hunters\",\"tags\":[]}").getLongValue("id");
        long album = put("albums", "{\"uid\":" + owner + ",\"title\":\"Aurora nights\",\"personal\":false,\"tags\":[]}").getLongValue("id");
        // Same word, but this album is private. The search must leave it out, and the test asserts
        // this below.
        put("albums", "{\"uid\":" + owner + ",\"title\":\"Aurora diary\",\"personal\":true,\"tags\":[]}");
        // The picture matches only through its lowercase tag, not its text, so the picture section
        // depends on tag matching.
        long pic = put("pictures", "{\"uid\":" + owner + ",\"albumId\":" + album + ",\"text\":\"green sky\",\"tags\":[\"aurora\"],"
                + "\"picUrl\":\"" + System.getProperty("starpic.server") + "/img/0_0x0.jpg\",\"width\":4,\"height\":3}").getLongValue("id");
        long star = put("stars", "{\"name\":\"Aurora Vale\",\"area\":\"US\",\"property\":\"Girl\"}").getLongValue("id");

        SearchActivity act = openSearch();
        // The upper-case keyword against "Aurora" titles and an "aurora" tag checks that matching
        // ignores case.
        search(act, "AURORA");
        View page = act.findViewById(R.id.menu_frame_main);
        assertEquals("Aurora Vale", ((android.widget.TextView) act.findViewById(R.id.search_all_result_name)).getText().toString());
        assertNotNull(text(page, "#Aurora hunters#"));
        assertNotNull(text(page, "Aurora nights"));
        assertNull(text(page, "Aurora diary"));
        // The pictures section's heading must be visible because one picture matched.
        assertEquals(View.VISIBLE, act.findViewById(R.id.search_all_pics_tip_tv).getVisibility());

        Button like = act.findViewById(R.id.search_all_result_like);
        like.performClick();
        settle();
        // stored() compares both fields as strings, so the long uid and star id match however the
        // backend stores them.
        assertTrue(stored("subs", "uid", me, "artistId", star));
        assertEquals("取消喜欢", like.getText().toString());

        // This clears intents recorded so far, including any from the like tap, so the next
        // started() reflects the topic tap alone.
        drainStarted();
        GridView topics = act.findViewById(R.id.fragment_search_all_ref_topics_view);
        View cell = text(topics, "#Aurora hunters#");
        // The grid index comes from indexOfChild, which equals the adapter position only while the
        // grid is unscrolled. The id argument is not used by the check.
        topics.performItemClick(cell, topics.indexOfChild(cell), 0);
        Intent intent = started();
        assertEquals(TopicListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(topic, intent.getLongExtra("flag_topid_id", 0));
        assertEquals("Aurora hunters", intent.getStringExtra("flag_topid_title"));

        // In the album row, the cover opens the public album and the owner's icon opens the
        // owner's home.
        inRow(page, "Aurora nights", R.id.search_photo_album_mainphoto).performClick();
        intent = started();
        assertEquals(PublicAlbumActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(album, intent.getLongExtra("albumid", 0));
        inRow(page, "Aurora nights", R.id.item_search_photo_album_r_icon).performClick();
        intent = started();
        assertEquals(HomeOtherActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(owner, intent.getLongExtra("uid", 0));

        RecyclerView waterfall = act.findViewById(R.id.search_all_innerscrollview);
        // find() sees only attached, visible views, so the waterfall is scrolled and settled
        // before its picture cell is searched for.
        waterfall.scrollToPosition(1);
        settle();
        // tapRow climbs to the recycler's direct child, so the click lands on the row that carries
        // the item listener.
        tapRow(find(waterfall, v -> v.getId() == R.id.news_pic));
        intent = started();
        assertEquals(PicContentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(pic, intent.getLongExtra("single_pic_id", 0));

        search(act, "qwxz nothing");
        // isShown() also requires every ancestor to be visible, so the empty view must really be
        // on screen, not just set to VISIBLE.
        assertTrue(act.findViewById(R.id.search_all_empty).isShown());
    }
}
