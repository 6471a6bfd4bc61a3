/*
 * Covers the first-login guide, where a new user likes stars from the recommended grid, from a
 * filtered grid and from a searched one. The user then finishes to the main screen, and exactly
 * those likes are stored as subs rows. The second test also checks the limit of nine likes.
 * indexOf finds stars by name because the backend's stars table is shared with other tests, and
 * likesOf reads the stored artist ids back. The second test adds two stars of its own and deletes
 * them and their subs rows in finally.
 */
package com.quaviro.starpic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.quaviro.starpic.R;
import com.quaviro.starpic.entity.StarInfo;
import com.quaviro.starpic.utils.SharedPreferencesForeverHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Pick favourite stars on first login. */
public class GuideAddStarTest extends AccountTestBase {

    private static StarInfo star(GridView grid, int i) {
        return (StarInfo) grid.getAdapter().getItem(i);
    }

    /** Taps the like button of the i-th star on screen and waits for the stand-in's answer to show. */
    /** Where the grid lists the star (other tests add stars of their own), or -1. */
    private static int indexOf(GridView grid, String name) {
        // Scans adapter items, not on-screen children, and returns the first position with that
        // name.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (name.equals(star(grid, i).getName())) return i;
        }
        return -1;
    }

    private static void like(GridView grid, int i) {
        // i selects the i-th child view on screen, which is not the adapter position once the grid
        // has scrolled.
        View cell = grid.getChildAt(i);
        cell.findViewById(R.id.star_btn).performClick();
        // Keeps hold of cell so the label is read from the same view after the like is answered.
        waitFor(() -> "取消喜欢".equals(text(cell, R.id.star_btn)));
    }

    private static Set<Long> likesOf(long uid) {
        Set<Long> ids = new HashSet<>();
        // The where filter keeps only this user's rows, and the set drops repeated artist ids.
        for (JSONObject sub : backend.store.where("subs", x -> x.getLongValue("uid") == uid)) {
            ids.add(sub.getLongValue("artistId"));
        }
        return ids;
    }

    @Test
    public void likeRecommendedFilteredAndSearchedStarsThenFinish() throws Exception {
        long me = loginNewUser("新人").getLongValue("uid");
        GuideAddStarActivity guide = launch(GuideAddStarActivity.class).get();
        // Opening the guide sets isGuideAddStar in the persistent preferences.
        assertTrue(SharedPreferencesForeverHelper.getSharedPreferences().getBoolean("isGuideAddStar", false));
        GridView grid = guide.findViewById(R.id.search_star_gv);
        waitFor(() -> grid.getChildCount() > 0);
        StarInfo first = star(grid, 0);
        like(grid, 0);
        // The fan label is compared with the subNum read from the same grid item.
        assertEquals("粉丝:" + first.getSubNum(), text(grid.getChildAt(0), R.id.star_count));
        assertEquals(View.VISIBLE, guide.findViewById(R.id.id_guide_add_start_list).getVisibility());

        // the filter's wheels start at 欧美 and 女歌手
        click(guide, R.id.id_guide_filter_icon);
        Dialog filter = ShadowDialog.getLatestDialog();
        // Confirming at the starting wheel values keeps Nova Lane and drops 林小雨, which shows the
        // filter has replaced the grid's contents.
        filter.findViewById(R.id.confirm_sel).performClick();
        waitFor(() -> indexOf(grid, "Nova Lane") >= 0 && indexOf(grid, "林小雨") < 0);
        StarInfo filtered = star(grid, indexOf(grid, "Nova Lane"));
        like(grid, indexOf(grid, "Nova Lane"));

        click(guide, R.id.id_guide_search_icon);
        type(guide, R.id.search_edit, "han");
        ListView suggestions = guide.findViewById(R.id.id_search_star_result_list);
        // Typing han gives one suggestion. Clicking it replaces the grid with Han Seo alone, and
        // the test never likes that star.
        waitFor(() -> suggestions.getAdapter().getCount() == 1);
        suggestions.performItemClick(null, 0, 0);
        waitFor(() -> grid.getAdapter().getCount() == 1 && "Han Seo".equals(star(grid, 0).getName()));

        // Finishing starts StarpicActivity and shows a toast. The stored likes are exactly the
        // first and the filtered star, not the searched one.
        click(guide, R.id.id_home_guide_add_iv);
        assertEquals(StarpicActivity.class.getName(), startedClass(guide));
        assertEquals("成功关注", toast());
        Set<Long> picked = new HashSet<>();
        picked.add(first.getId());
        picked.add(filtered.getId());
        assertEquals(picked, likesOf(me));
    }

    @Test
    public void atMostNineStarsArePicked() throws Exception {
        // like and the tenth click read child views, so the tall screen is needed to lay out at
        // least ten cells at once.
        RuntimeEnvironment.setQualifiers("+h1000dp"); // every star of the list on screen
        List<JSONObject> extra = new ArrayList<>();
        for (String name : new String[]{"测试星甲", "测试星乙"}) {
            JSONObject s = new JSONObject();
            s.put("name", name);
            s.put("area", "ML");
            s.put("property", "Boy");
            // insert returns the stored row. It is kept so that finally can delete exactly these
            // rows and the subs rows pointing at them.
            extra.add(backend.store.insert("stars", s));
        }
        try {
            long me = loginNewUser("贪心").getLongValue("uid");
            GuideAddStarActivity guide = launch(GuideAddStarActivity.class).get();
            GridView grid = guide.findViewById(R.id.search_star_gv);
            waitFor(() -> grid.getChildCount() >= 10);
            // Nine likes reach the limit. The tenth click is refused with a toast, its label stays
            // at like, and nine subs rows remain.
            for (int i = 0; i < 9; i++) like(grid, i);
            grid.getChildAt(9).findViewById(R.id.star_btn).performClick();
            assertEquals("你喜爱的艺人已绕地球两圈", toast());
            assertEquals("喜欢", text(grid.getChildAt(9), R.id.star_btn));
            assertEquals(9, likesOf(me).size());
        } finally {
            backend.store.delete("stars", extra::contains);
            // Matches subs rows to the added stars through the id each inserted row carries.
            backend.store.delete("subs", x -> extra.stream().anyMatch(s -> s.getLongValue("id") == x.getLongValue("artistId")));
        }
    }
}
