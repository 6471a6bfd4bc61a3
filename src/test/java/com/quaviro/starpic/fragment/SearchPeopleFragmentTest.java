/*
 * Tests the people search, reached by picking type 0 in the type wheel and then searching. The
 * first test checks three sub-tabs. The star section shows the exact star and its pictures. The 大V
 * tab shows only users flagged as vuser, with their title. The 用户 tab shows ordinary and flagged
 * users alike. Liking, following and the screens started by taps are checked against the store.
 * The second test searches for a name that matches no star and files a report from the empty view.
 */
package com.quaviro.starpic.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quaviro.starpic.R;
import com.quaviro.starpic.activity.HomeOtherActivity;
import com.quaviro.starpic.activity.PicContentActivity;
import com.quaviro.starpic.activity.SearchActivity;

import org.junit.Test;

/** Search people: stars, V users, users; report a missing star. */
public class SearchPeopleFragmentTest extends SearchScreens {

    /**
     * Every people-search test starts here. The type must be chosen before search() runs, because
     * the keyword is submitted under whichever type is selected at that moment.
     */
    private static SearchActivity searchPeople(String keyword) throws Exception {
        SearchActivity act = openSearch();
        // Wheel row 0 must be the people type. The assertion on the selector's label below fails
        // if the rows are reordered.
        chooseType(act, 0);
        search(act, keyword);
        return act;
    }

    /**
     * Switches sub-tab by tapping the visible title text, then settles so the tab's list has
     * loaded before it is read.
     */
    private static void tab(SearchActivity act, String title) {
        text(act.findViewById(R.id.search_people_nav_top), title).performClick();
        settle();
    }

    @Test
    public void findsTheStarVUsersAndUsersAndLikesAndFollowsThem() throws Exception {
        long me = loginNewUser("people fan").getLongValue("uid");
        long star = put("stars", "{\"name\":\"Lyra Moss\",\"area\":\"US\",\"property\":\"Girl\"}").getLongValue("id");
        // The picture belongs to uid 2, not to the star. It reaches the star's picture list
        // through artistIds and its tag.
        long pic = put("pictures", "{\"uid\":2,\"albumId\":0,\"text\":\"stage\",\"tags\":[\"Lyra Moss\"],\"artistIds\":[" + star + "],"
                + "\"picUrl\":\"" + System.getProperty("starpic.server") + "/img/0_0x0.jpg\",\"width\":4,\"height\":3}").getLongValue("id");
        long vip = newUser("Lyra Moss Studio");
        // The vuser flag and title put this user on the 大V tab, where the title is shown.
        backend.store.find("users", vip).put("vuser", true);
        backend.store.find("users", vip).put("title", "官方工作室");
        long fan = newUser("Lyra Moss lover");

        // The lowercase keyword must still find "Lyra Moss" as the exact star match.
        SearchActivity act = searchPeople("lyra moss");
        assertEquals("人物", ((TextView) act.findViewById(R.id.spinner_sel_tv)).getText().toString());
        assertEquals("Lyra Moss", ((TextView) act.findViewById(R.id.id_exact_user_name)).getText().toString());
        Button like = act.findViewById(R.id.search_people_star_like_btn);
        like.performClick();
        settle();
        assertTrue(stored("subs", "uid", me, "artistId", star));
        assertEquals("取消喜欢", like.getText().toString());
        drainStarted();
        RecyclerView pics = act.findViewById(R.id.search_people_star_innerscrollview);
        // As in the other search tests, the picture list is scrolled and settled so that find(),
        // which sees only attached visible views, can reach the picture cell.
        pics.scrollToPosition(1);
        settle();
        tapRow(find(pics, v -> v.getId() == R.id.news_pic));
        Intent intent = started();
        assertEquals(PicContentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(pic, intent.getLongExtra("single_pic_id", 0));

        tab(act, "大V");
        View vips = act.findViewById(R.id.search_people_star_vip_gv);
        assertNotNull(text(vips, "官方工作室"));
        // The plain user also contains the keyword, but lacks the flag and so must stay off the 大V
        // tab.
        assertNull(text(vips, "Lyra Moss lover"));
        Button follow = (Button) inRow(vips, "Lyra Moss Studio", R.id.v_attention_btn);
        follow.performClick();
        settle();
        assertTrue(stored("follows", "uid", me, "followId", vip));
        assertEquals("取消关注", follow.getText().toString());
        inRow(vips, "Lyra Moss Studio", R.id.v_photo).performClick();
        intent = started();
        assertEquals(HomeOtherActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(vip, intent.getLongExtra("uid", 0));
        // The extra's value is checked as given, without interpreting the number.
        assertEquals(2, intent.getIntExtra("home_flag", 0));

        tab(act, "用户");
        View users = act.findViewById(R.id.search_people_user_gv);
        // The 用户 tab lists the flagged user as well, so flagged users appear on both tabs.
        assertNotNull(text(users, "Lyra Moss Studio"));
        follow = (Button) inRow(users, "Lyra Moss lover", R.id.item_search_user_attention_btn);
        follow.performClick();
        settle();
        assertTrue(stored("follows", "uid", me, "followId", fan));
        assertEquals("取消关注", follow.getText().toString());
    }

    @Test
    public void reportsAStarThatIsNotFound() throws Exception {
        long me = loginNewUser("report fan").getLongValue("uid");
        // No stored star has this name, so the star section shows its empty view with a report
        // button.
        SearchActivity act = searchPeople("Nobody Qzx");
        View empty = act.findViewById(R.id.search_star_empty);
        assertTrue(empty.isShown());
        empty.findViewById(R.id.report_btn).performClick();
        settle();
        assertEquals("报告成功", latestToast());
        // The report is stored under this user with artistName equal to the keyword exactly as
        // typed, including its capitals.
        assertTrue(stored("artistReports", "uid", me, "artistName", "Nobody Qzx"));
    }
}
