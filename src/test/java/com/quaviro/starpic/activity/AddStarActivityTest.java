/*
 * Drives the add-star screen, reached from the liked/hated list screen, through searching, liking,
 * hating and the limit on liked stars. Each test checks both the screen and the subs and hates
 * rows in the backend store. Each test logs in a fresh user, seeds stars with newStar and opens
 * LikeAndHateActivity on a page. It then reaches AddStarActivity through addFrom. The list screen
 * only reloads after the add screen's result is handed back to it by hand through receiveResult.
 */
package com.quaviro.starpic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.quaviro.starpic.R;
import com.quaviro.starpic.StarsTestSupport;
import com.quaviro.starpic.entity.StarInfo;

import org.junit.Test;

import java.util.List;

/** Finding stars to like or hate from my list (AddStarActivity), hating one, the liked-stars limit. */
public class AddStarActivityTest extends StarsTestSupport {

    /**
     * Clicks the add button on an already opened list screen and returns the AddStarActivity it
     * starts, so the list screen must be open before this is called.
     */
    private static AddStarActivity addFrom(LikeAndHateActivity list) throws Exception {
        list.findViewById(R.id.add_star).performClick();
        return next(list);
    }

    /**
     * Looks the grid up again on each call, so the conditions passed to waitFor read the adapter's
     * current items, not those from before an answer.
     */
    private static View grid(AddStarActivity add) {
        return add.findViewById(R.id.search_star_gv);
    }

    @Test
    public void findAStarByNameAndLikeIt() throws Exception {
        long me = loginNewUser("找星").getLongValue("uid");
        long moon = newStar("月光少年");
        LikeAndHateActivity mine = LikeAndHateActivityTest.open(0, me);
        AddStarActivity add = addFrom(mine);
        waitFor(() -> !items(grid(add)).isEmpty()); // the recommended stars

        ((EditText) add.findViewById(R.id.search_edit)).setText("月光");
        ListView suggestions = add.findViewById(R.id.search_star_result_list);
        // Typing only part of the name must give exactly one suggestion. Clicking it at position 0
        // replaces the grid with that single star, which is checked by its id against moon.
        waitFor(() -> suggestions.getAdapter().getCount() == 1);
        suggestions.performItemClick(null, 0, 0);
        waitFor(() -> items(grid(add)).size() == 1 && ((StarInfo) items(grid(add)).get(0)).getId() == moon);
        View cell = cell(grid(add), 0);
        // Before the click the button shows the like label. After the backend answers, the item's
        // subStatus becomes true and a fresh cell shows the cancel label.
        assertEquals("喜欢", text(cell, R.id.star_btn));
        cell.findViewById(R.id.star_btn).performClick();
        waitFor(() -> ((StarInfo) items(grid(add)).get(0)).isSubStatus());
        assertEquals("取消喜欢", text(cell(grid(add), 0), R.id.star_btn));

        // Going back after a like reports RESULT_OK. The list screen gets that result through
        // receiveResult and then shows the one liked star on page 0.
        add.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        shadowOf(mine).receiveResult(shadowOf(mine).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        waitFor(() -> items(LikeAndHateActivityTest.list(mine, 0)).size() == 1);
        assertEquals("月光少年", ((StarInfo) items(LikeAndHateActivityTest.list(mine, 0)).get(0)).getName());
    }

    @Test
    public void hatingALikedStarMovesItToTheHatedList() throws Exception {
        long me = loginNewUser("避雷").getLongValue("uid");
        long thunder = newStar("雷声大");
        // Inserts a subs row directly, so the star starts out as already liked by this user.
        store().insert("subs", row("uid", me, "artistId", thunder));
        LikeAndHateActivity mine = LikeAndHateActivityTest.open(0, me);
        ((ViewPager) mine.findViewById(R.id.like_hate_pager)).setCurrentItem(1);
        AddStarActivity add = addFrom(mine);
        assertEquals(View.VISIBLE, add.findViewById(R.id.data_null_layout).getVisibility());

        EditText search = add.findViewById(R.id.search_edit);
        search.setText("雷声");
        // The IME search action runs the search straight away, without going through the
        // suggestion list.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> items(grid(add)).size() == 1);
        // The button label is compared with the hate string resource, not with a literal.
        assertEquals(add.getString(R.string.hate), text(cell(grid(add), 0), R.id.star_btn));
        cell(grid(add), 0).findViewById(R.id.star_btn).performClick();
        waitFor(() -> ((StarInfo) items(grid(add)).get(0)).isBlack());

        // Hating a liked star deletes its subs row. A fresh list screen then shows the star on
        // page 1 and nothing on page 0.
        assertNull(store().first("subs", x -> x.getLongValue("uid") == me && x.getLongValue("artistId") == thunder));
        LikeAndHateActivity again = LikeAndHateActivityTest.open(0, me);
        waitFor(() -> items(LikeAndHateActivityTest.list(again, 1)).size() == 1);
        assertTrue(items(LikeAndHateActivityTest.list(again, 0)).isEmpty());
        // un-hating it again empties the hated list
        cell(grid(add), 0).findViewById(R.id.star_btn).performClick();
        // Clicking the same button a second time turns isBlack back to false, and the hates table
        // is left with no row for this user.
        waitFor(() -> !((StarInfo) items(grid(add)).get(0)).isBlack());
        assertNull(store().first("hates", x -> x.getLongValue("uid") == me));
    }

    @Test
    public void likingBeyondTheLimitShowsTheServersMessage() throws Exception {
        long me = loginNewUser("贪心").getLongValue("uid");
        // Fills the user's liked list with exactly 100 subs rows, each for a star with its own
        // name, so one more like goes past the server's limit.
        for (int i = 0; i < 100; i++) store().insert("subs", row("uid", me, "artistId", newStar("满额" + i)));
        // The one extra star, which the search below then finds on its own.
        newStar("多一个");
        AddStarActivity add = addFrom(LikeAndHateActivityTest.open(0, me));
        waitFor(() -> !items(grid(add)).isEmpty()); // the recommended stars
        EditText search = add.findViewById(R.id.search_edit);
        search.setText("多一个");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> items(grid(add)).size() == 1);

        cell(grid(add), 0).findViewById(R.id.star_btn).performClick();
        // The refusal shows up as a toast with the server's message. The item stays unliked and
        // the subs count stays at 100.
        waitFor(() -> "喜欢的明星已经超过100个了，不能再多了！".equals(toast()));
        List<StarInfo> shown = items(grid(add));
        assertTrue(!shown.get(0).isSubStatus());
        assertEquals(100, store().count("subs", x -> x.getLongValue("uid") == me));
        // Because no change was accepted, going back reports RESULT_CANCELED instead of the
        // RESULT_OK of the first test.
        add.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(add).getResultCode());
    }
}
