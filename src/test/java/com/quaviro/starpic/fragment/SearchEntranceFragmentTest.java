/*
 * Tests the search entrance, the page SearchActivity shows before any keyword is entered. Three
 * fresh users each subscribe to one star, follow one user, favourite one topic and upload a
 * picture with one tag. This makes those four the entries the hot lists are expected to show. The
 * test then checks the fan count label, toggles like and follow while confirming the stored
 * records and button labels, and taps a star, a user, a tag and a topic to check which screen each
 * starts and with what extra.
 */
package com.quaviro.starpic.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.quaviro.starpic.R;
import com.quaviro.starpic.activity.HomeOtherActivity;
import com.quaviro.starpic.activity.HomeStarActivity;
import com.quaviro.starpic.activity.SearchActivity;
import com.quaviro.starpic.activity.TagListActivity;
import com.quaviro.starpic.activity.lick.TopicListActivity;
import com.quaviro.starpic.view.MultipleTextView;

import org.junit.Test;

/** The search entrance's hot tags, topics, stars and users, and its like and follow buttons. */
public class SearchEntranceFragmentTest extends SearchScreens {

    @Test
    public void showsTheMostUsedLikedAndFollowedAndItsButtonsLikeAndFollow() throws Exception {
        long me = loginNewUser("entrance fan").getLongValue("uid");
        long star = put("stars", "{\"name\":\"Quill Zed\",\"area\":\"US\",\"property\":\"Boy\"}").getLongValue("id");
        long idol = newUser("Quill Idol");
        long topic = put("topics", "{\"uid\":" + idol + ",\"title\":\"Quill club\",\"tags\":[]}").getLongValue("id");
        // Three of everything gives the star its "3人喜欢" label. It also gives the tag, topic, star
        // and user enough use to appear on the entrance.
        for (int i = 0; i < 3; i++) {
            long fan = newUser("quill fan " + i);
            put("subs", "{\"uid\":" + fan + ",\"artistId\":" + star + "}");
            put("follows", "{\"uid\":" + fan + ",\"followId\":" + idol + "}");
            put("topicFavorites", "{\"uid\":" + fan + ",\"topicId\":" + topic + "}");
            put("pictures", "{\"uid\":" + fan + ",\"albumId\":0,\"text\":\"q\",\"tags\":[\"羽毛笔\"],\"artistIds\":[]}");
        }

        SearchActivity act = openSearch();
        View page = act.findViewById(R.id.menu_frame_main);
        // The count is read before this user likes the star, so it reflects only the three fans'
        // subscriptions.
        assertEquals("3人喜欢", ((TextView) inRow(page, "Quill Zed", R.id.item_fans)).getText().toString());
        Button like = (Button) inRow(page, "Quill Zed", R.id.btn_search_like);
        // Before the tap the button reads 喜欢; after it, a subs record exists and the label reads
        // 取消喜欢.
        assertEquals("喜欢", like.getText().toString());
        like.performClick();
        settle();
        assertTrue(stored("subs", "uid", me, "artistId", star));
        assertEquals("取消喜欢", like.getText().toString());

        Button follow = (Button) inRow(page, "Quill Idol", R.id.btn_attention);
        follow.performClick();
        settle();
        assertTrue(stored("follows", "uid", me, "followId", idol));
        assertEquals("取消关注", follow.getText().toString());
        // A second tap must undo the follow. The follows record disappears and the label returns
        // to 关注, so the button toggles on each tap.
        follow.performClick();
        settle();
        assertTrue(!stored("follows", "uid", me, "followId", idol));
        assertEquals("关注", follow.getText().toString());

        // Earlier taps may have started nothing, but clearing the record keeps each started() tied
        // to the tap just before it.
        drainStarted();
        inRow(page, "Quill Zed", R.id.item_star_pic).performClick();
        Intent intent = started();
        assertEquals(HomeStarActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(star, intent.getLongExtra("uid", 0));
        inRow(page, "Quill Idol", R.id.item_user_pic).performClick();
        intent = started();
        assertEquals(HomeOtherActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(idol, intent.getLongExtra("uid", 0));

        MultipleTextView tags = act.findViewById(R.id.hot_search_tags_view);
        // text() finds the tag's own TextView inside the tag view, and tapping it must open the
        // tag list with the tag as taglist_artist_tag.
        text(tags, "羽毛笔").performClick();
        intent = started();
        assertEquals(TagListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("羽毛笔", intent.getStringExtra("taglist_artist_tag"));

        GridView topics = act.findViewById(R.id.hot_search_topic_view);
        View cell = text(topics, "#Quill club#");
        // As on the results page, the item is clicked by its child index within the grid, which
        // matches its adapter position while the grid is unscrolled.
        topics.performItemClick(cell, topics.indexOfChild(cell), 0);
        intent = started();
        assertEquals(TopicListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(topic, intent.getLongExtra("flag_topid_id", 0));
    }
}
