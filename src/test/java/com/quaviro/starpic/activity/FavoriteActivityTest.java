/*
 * Checks FavoriteActivity's two pager pages: page 0 lists the loved pictures from picLikes and
 * page 1 the collected ones from favorites. Each page holds two of the three seeded pictures. list
 * gets a page's fragment through the pager adapter to reach its recycler list. Tapping an item
 * starts a picture screen, and the picture's id is read from that intent.
 */
package com.quaviro.starpic.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.quaviro.starpic.PicturesTest;
import com.quaviro.starpic.R;
import com.quaviro.starpic.view.recycler.ExRecyclerView;
import com.quaviro.starpic.view.recycler.adapter.CommonRecyclerAdapter;

import org.junit.Test;

/** The pictures a user loved (爱过) and collected (收藏). */
public class FavoriteActivityTest extends PicturesTest {

    private static ExRecyclerView list(FavoriteActivity a, int page) {
        ViewPager pager = a.findViewById(R.id.like_hate_pager);
        // instantiateItem hands back the fragment for that page, and its view holds the list.
        Fragment f = (Fragment) pager.getAdapter().instantiateItem(pager, page);
        return f.getView().findViewById(R.id.id_stickynavlayout_innerscrollview);
    }

    private static int count(FavoriteActivity a, int page) {
        return ((CommonRecyclerAdapter<?>) list(a, page).getAdapter()).getCount();
    }

    @Test
    public void lovedAndCollectedTabs() throws Exception {
        long owner = otherUser("发图的人");
        long loved = picture(owner, 0, "");
        long collected = picture(owner, 0, "");
        long both = picture(owner, 0, "");
        long me = loginNewUser("收藏的人").getLongValue("uid");
        backend.store.insert("picLikes", row("uid", me, "pid", loved));
        backend.store.insert("favorites", row("uid", me, "pid", collected));
        backend.store.insert("picLikes", row("uid", me, "pid", both));
        backend.store.insert("favorites", row("uid", me, "pid", both));
        // A favorite made by the owner rather than the viewer checks that the collected page keeps
        // to the user given by star_id.
        backend.store.insert("favorites", row("uid", owner, "pid", loved));

        // star_id is put as an int, narrowed from the long uid.
        FavoriteActivity a = open(FavoriteActivity.class, new Intent().putExtra("star_id", (int) me));
        waitFor(() -> list(a, 0).getAdapter() != null && count(a, 0) == 2 && count(a, 1) == 2);
        // The expected ids fix which rows these indices reach: index 1 on page 0 opens both, and
        // index 2 on page 1 opens collected.
        tapItem(list(a, 0), 1);
        assertEquals(both, shadowOf(a).getNextStartedActivity().getLongExtra(PicContentActivity.SINGLE_PIC_ID, 0));
        tapItem(list(a, 1), 2);
        assertEquals(collected, shadowOf(a).getNextStartedActivity().getLongExtra(PicContentActivity.SINGLE_PIC_ID, 0));
    }
}
