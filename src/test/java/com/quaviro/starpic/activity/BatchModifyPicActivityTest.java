/*
 * Exercises the batch picture screen, which is reached from an album page through its option
 * dialog. It covers refusing both actions while nothing is selected, deleting and moving selected
 * pictures, and pulling the grid down. openBatch opens PublicAlbumActivity for an album, clicks
 * its title button once visible, picks the batch option in AlbumOptionDialog, and waits for the
 * grid to show the expected count. Outcomes are checked against the backend's pictures table.
 */
package com.quaviro.starpic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.quaviro.starpic.PicturesTest;
import com.quaviro.starpic.R;
import com.quaviro.starpic.dialog.AlbumOptionDialog;
import com.quaviro.starpic.dialog.TipDialog;
import com.quaviro.starpic.view.pulltorefresh.PullToLoadGridView;

import org.junit.Test;

import java.time.Duration;

/** Batch moving and deleting an album's pictures. */
public class BatchModifyPicActivityTest extends PicturesTest {

    /**
     * The pull-to-load view wraps the real GridView; the adapter and item clicks go through the
     * inner view.
     */
    private static GridView grid(BatchModifyPicActivity batch) {
        return ((PullToLoadGridView) batch.findViewById(R.id.select_remove_pic_alum_view)).getRefreshableView();
    }

    private static void select(GridView grid, int position) {
        // Builds the cell with getView so performItemClick receives a real view, and passes the
        // position as the id too. Two calls on positions 0 and 1 make the title read 已选择2张.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    private static BatchModifyPicActivity openBatch(long albumId, int pictures) throws Exception {
        PublicAlbumActivity page = open(PublicAlbumActivity.class, new Intent().putExtra("albumid", albumId));
        waitFor(() -> page.findViewById(R.id.yyt_title_right_image).getVisibility() == View.VISIBLE);
        page.findViewById(R.id.yyt_title_right_image).performClick();
        dialog(AlbumOptionDialog.class).findViewById(R.id.batch_modify_pic_btn).performClick();
        BatchModifyPicActivity batch = next(page);
        // pictures is the count expected on the first load, not the album size. With 22 pictures
        // in the album, the last test passes 21.
        waitFor(() -> grid(batch).getAdapter().getCount() == pictures);
        return batch;
    }

    @Test
    public void nothingSelectedIsRefusedThenTwoAreDeleted() throws Exception {
        long me = loginNewUser("整理的人").getLongValue("uid");
        long albumId = album(me, "一堆", false);
        long kept = picture(me, albumId, "");
        long a = picture(me, albumId, "");
        long b = picture(me, albumId, "");
        BatchModifyPicActivity batch = openBatch(albumId, 3);

        // With no selection both actions are refused, each with its own toast: first move, then
        // delete.
        batch.findViewById(R.id.modify_pic_click).performClick();
        assertEquals("您还没选择相片", toast());
        batch.findViewById(R.id.remove_pic_click).performClick();
        assertEquals("没有选择要删除的图片", toast());

        select(grid(batch), 0);
        select(grid(batch), 1);
        assertEquals("已选择2张", ((TextView) batch.findViewById(R.id.yyt_title_middcontent)).getText().toString());
        // Deleting asks for confirmation in TipDialog. Its right button confirms, after which the
        // screen finishes with RESULT_OK.
        batch.findViewById(R.id.remove_pic_click).performClick();
        dialog(TipDialog.class).findViewById(R.id.share_dlg_btn_right).performClick();
        waitFor(batch::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(batch).getResultCode());
        // Positions 0 and 1 held a and b, so kept, the first picture inserted, sits after them in
        // the grid and stays in its album.
        assertNull(stored("pictures", a));
        assertNull(stored("pictures", b));
        assertEquals(albumId, stored("pictures", kept).getLongValue("albumId"));
    }

    @Test
    public void selectedPictureMovesAndTheGridReloads() throws Exception {
        long me = loginNewUser("整理的人").getLongValue("uid");
        long albumId = album(me, "一堆", false);
        long target = album(me, "另一堆", false);
        picture(me, albumId, "");
        // moved is inserted last and is the picture at position 0, the one selected below.
        long moved = picture(me, albumId, "");
        BatchModifyPicActivity batch = openBatch(albumId, 2);

        select(grid(batch), 0);
        batch.findViewById(R.id.modify_pic_click).performClick();
        MovePicActivity move = next(batch);
        // pickAlbum chooses the target album by name on the move screen, which then finishes.
        pickAlbum(move, "另一堆");
        waitFor(move::isFinishing);
        assertEquals(target, stored("pictures", moved).getLongValue("albumId"));
        // The move screen's result is handed back by hand through receiveResult. The batch screen
        // then reloads to one picture and resets its selection count to zero.
        shadowOf(batch).receiveResult(move.getIntent(), shadowOf(move).getResultCode(), shadowOf(move).getResultIntent());
        waitFor(() -> grid(batch).getAdapter().getCount() == 1);
        assertEquals("已选择0张", ((TextView) batch.findViewById(R.id.yyt_title_middcontent)).getText().toString());
    }

    /** Pulling the grid down at its top only ends the pull; it loads no further page. */
    @Test
    public void pullingDownLoadsNothingMore() throws Exception {
        long me = loginNewUser("整理的人").getLongValue("uid");
        long albumId = album(me, "很多", false);
        for (int i = 0; i < 22; i++) picture(me, albumId, "");
        // Of the 22 pictures only 21 show, so the first load holds 21.
        BatchModifyPicActivity batch = openBatch(albumId, 21);
        PullToLoadGridView pull = batch.findViewById(R.id.select_remove_pic_alum_view);

        pullDown(pull);
        waitFor(() -> !pull.IsRefreshing());
        // Idles the main looper for a second so that any delayed load has run before the count is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(21, grid(batch).getAdapter().getCount());
    }
}
