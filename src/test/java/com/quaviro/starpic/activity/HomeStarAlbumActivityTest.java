/*
 * Checks HomeStarAlbumActivity in two modes. Given a status id (sid), it lists the pictures of one
 * post. Given TYPE 1 and ALBUM_ID, it lists an album's pictures page by page. Pictures come from
 * the picture helper and from direct inserts into the pictures table, and counts are read from the
 * activity's mAlbumWaterFallAdapter.
 */
package com.quaviro.starpic.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.quaviro.starpic.PicturesTest;
import com.quaviro.starpic.R;
import com.quaviro.starpic.view.recycler.ExRecyclerView;

import org.junit.Test;

/** The pictures of one upload post (status set), and a featured album. */
public class HomeStarAlbumActivityTest extends PicturesTest {

    @Test
    public void statusSetAndFeaturedAlbumShowTheirPictures() throws Exception {
        long owner = otherUser("发图的人");
        long albumId = album(owner, "精选", false);
        long first = picture(owner, albumId, "一组图");
        // Reads first's post id back so that second can join the same post.
        long sid = stored("pictures", first).getLongValue("statusId");
        // second copies first's picUrl and statusId, shares its album, and gets a size of 8 by 6.
        long second = backend.store.insert("pictures", row("uid", owner, "albumId", albumId, "statusId", sid,
                "picUrl", stored("pictures", first).getString("picUrl"), "width", 8, "height", 6)).getLongValue("id");
        // A picture in another post, which the set view leaves out; that is why the count stays at
        // 2.
        picture(owner, 0, "另一组");
        loginNewUser("看图的人");

        HomeStarAlbumActivity set = open(HomeStarAlbumActivity.class, new Intent().putExtra("sid", sid));
        waitFor(() -> set.mAlbumWaterFallAdapter.getCount() == 2);
        assertEquals("图集列表", ((TextView) set.findViewById(R.id.yyt_title_middcontent)).getText().toString());
        // Item 1 of the set opens second.
        tapItem((ExRecyclerView) set.findViewById(R.id.public_album_recylerview), 1);
        Intent picture = shadowOf(set).getNextStartedActivity();
        assertEquals(second, picture.getLongExtra(PicContentActivity.SINGLE_PIC_ID, 0));

        // The album now holds 22 pictures: first, second and the 20 added here.
        for (int i = 0; i < 20; i++) picture(owner, albumId, "后来加的");
        HomeStarAlbumActivity featured = open(HomeStarAlbumActivity.class, new Intent()
                .putExtra(HomeStarAlbumActivity.TYPE, 1).putExtra(HomeStarAlbumActivity.ALBUM_ID, albumId));
        // The first page shows 20 of the 22.
        waitFor(() -> featured.mAlbumWaterFallAdapter.getCount() == 20);
        assertEquals("精选图集", ((TextView) featured.findViewById(R.id.yyt_title_middcontent)).getText().toString());
        // the next page continues after the last one shown
        scrollToEnd((ExRecyclerView) featured.findViewById(R.id.public_album_recylerview));
        waitFor(() -> featured.mAlbumWaterFallAdapter.getCount() > 20);
        // After the scroll all 22 are shown and the last one is first, the earliest picture
        // inserted, so the next page continued where the first one stopped.
        assertEquals(first, featured.mAlbumWaterFallAdapter.getLastData().getId());
        assertEquals(22, featured.mAlbumWaterFallAdapter.getCount());
    }
}
