/*
 * Opens the tag list screen twice, once for a tag that two of three seeded pictures carry and once
 * for an unused tag. It checks the item count, which picture a tapped row opens, and the empty
 * view.
 */
package com.quaviro.starpic.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.quaviro.starpic.PicturesTest;
import com.quaviro.starpic.R;
import com.quaviro.starpic.view.recycler.ExRecyclerView;
import com.quaviro.starpic.view.recycler.adapter.CommonRecyclerAdapter;

import org.junit.Test;

/** The pictures carrying a tag. */
public class TagListActivityTest extends PicturesTest {

    private static CommonRecyclerAdapter<?> list(TagListActivity a) {
        return (CommonRecyclerAdapter<?>) ((ExRecyclerView) a.findViewById(R.id.id_tag_list_xlistview)).getAdapter();
    }

    @Test
    public void picturesWithTheTagOnlyAndAnEmptyTag() throws Exception {
        long owner = otherUser("发图的人");
        picture(owner, 0, "", "演唱会", "林小雨");
        // The later of the two tagged pictures; tapping list position 1 must open it.
        long newest = picture(owner, 0, "", "演唱会");
        picture(owner, 0, "", "机场");
        loginNewUser("看图的人");

        TagListActivity tag = open(TagListActivity.class, new Intent().putExtra(TagListActivity.TAGLIST_PARAM_TAG, "演唱会"));
        // Loading is asynchronous, so wait for exactly the two tagged pictures, leaving out the
        // one tagged differently.
        waitFor(() -> list(tag).getCount() == 2);
        tapItem((ExRecyclerView) tag.findViewById(R.id.id_tag_list_xlistview), 1);
        assertEquals(newest, shadowOf(tag).getNextStartedActivity().getLongExtra(PicContentActivity.SINGLE_PIC_ID, 0));

        TagListActivity none = open(TagListActivity.class, new Intent().putExtra(TagListActivity.TAGLIST_PARAM_TAG, "没人用"));
        // An unused tag shows the empty view and an adapter with no items.
        waitFor(() -> none.findViewById(R.id.tag_list_empty).getVisibility() == View.VISIBLE);
        assertEquals(0, list(none).getCount());
    }
}
