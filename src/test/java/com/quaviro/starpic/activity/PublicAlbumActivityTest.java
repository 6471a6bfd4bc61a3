/*
 * Drives the album page, the edit screen and the dialogs they open against the backend from
 * PicturesTest, seeding albums and pictures for a chosen owner and then checking screen state and
 * stored rows. Control runs from the album page through the option dialog into EditAlbumActivity.
 * Save and delete there report back through toasts and stored changes, and on delete through a
 * result that closes the album page. Ownership is tested from two sides: the page hides its change
 * button from others, and the server refuses changes a non-owner sends.
 */
package com.quaviro.starpic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.quaviro.starpic.PicturesTest;
import com.quaviro.starpic.R;
import com.quaviro.starpic.dialog.AlbumOptionDialog;
import com.quaviro.starpic.dialog.EditAlbumDescDialog;
import com.quaviro.starpic.dialog.SelectPicCoverDialog;
import com.quaviro.starpic.entity.AlbumItem;

import org.junit.Test;

/** An album's page and who may change it, edit an album, delete an album. */
public class PublicAlbumActivityTest extends PicturesTest {

    /**
     * Returns once loading ends either way: the adapter holds at least one picture, or the empty
     * view shows; waiting on only the first would never end for an album that shows empty.
     */
    private static PublicAlbumActivity openAlbum(long albumId) {
        PublicAlbumActivity page = open(PublicAlbumActivity.class, new Intent().putExtra("albumid", albumId));
        waitFor(() -> page.mRecylerAdapter.getmDatas() != null && !page.mRecylerAdapter.getmDatas().isEmpty()
                || page.mEmptyView.getVisibility() == View.VISIBLE);
        return page;
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.yyt_title_middcontent)).getText().toString();
    }

    /** Edits one text through the title/description dialog the row opens. */
    private static void editText(EditAlbumActivity edit, int row, String text) {
        // Opens the dialog for the given row, replaces its text and confirms; only the edit screen
        // changes here, nothing is saved yet.
        edit.findViewById(row).performClick();
        EditAlbumDescDialog d = dialog(EditAlbumDescDialog.class);
        ((EditText) d.findViewById(R.id.et_my_sign)).setText(text);
        d.findViewById(R.id.yyt_title_right_image).performClick();
    }

    /**
     * Follows the path a user takes: title-bar button, option dialog, edit entry; next() returns
     * the started EditAlbumActivity.
     */
    private static EditAlbumActivity editFromAlbumPage(PublicAlbumActivity page) throws Exception {
        page.findViewById(R.id.yyt_title_right_image).performClick();
        AlbumOptionDialog options = dialog(AlbumOptionDialog.class);
        options.findViewById(R.id.edit_pic_btn).performClick();
        return next(page);
    }

    @Test
    public void othersAlbumOpensTheOwnerButOffersNoChanges() throws Exception {
        long owner = otherUser("别人");
        long albumId = album(owner, "公开图册", false);
        picture(owner, albumId, "");
        long hidden = album(owner, "私密图册", true);
        picture(owner, hidden, "");
        loginNewUser("访客");

        PublicAlbumActivity page = openAlbum(albumId);
        waitFor(() -> "公开图册".equals(title(page)));
        // Another user's album hides the title-bar change button.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.yyt_title_right_image).getVisibility());
        // Waits until a 1 is shown, matching the one picture this album holds.
        waitFor(() -> texts(page.getWindow().getDecorView()).contains("1"));
        // The owner's avatar opens their home page with the owner's uid and home_flag "1" as a
        // string extra.
        page.findViewById(R.id.header_icon).performClick();
        Intent home = shadowOf(page).getNextStartedActivity();
        assertEquals(HomeOtherActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(owner, home.getLongExtra("uid", 0));
        assertEquals("1", home.getStringExtra("home_flag"));

        // Someone else's private album loads as empty: the empty view shows and the adapter has no
        // pictures.
        PublicAlbumActivity secret = openAlbum(hidden);
        assertEquals(View.VISIBLE, secret.mEmptyView.getVisibility());
        assertTrue(secret.mRecylerAdapter.getmDatas() == null || secret.mRecylerAdapter.getmDatas().isEmpty());
    }

    @Test
    public void ownerEditsTitleDescriptionCoverAndPrivacy() throws Exception {
        long me = loginNewUser("图册主人").getLongValue("uid");
        long albumId = album(me, "旧名", false);
        // older is the first picture added; the cover grid later lists two pictures, and index 1
        // is expected to be this one.
        long older = picture(me, albumId, "");
        picture(me, albumId, "");
        PublicAlbumActivity page = openAlbum(albumId);
        waitFor(() -> "旧名".equals(title(page)));

        EditAlbumActivity edit = editFromAlbumPage(page);
        assertEquals("旧名", ((TextView) edit.findViewById(R.id.edit_album_name)).getText().toString());
        editText(edit, R.id.album_name_click_layout, "新名");
        StringBuilder longText = new StringBuilder();
        // 15 × 10 characters makes 150, so the description field must cut it to 140.
        for (int i = 0; i < 15; i++) longText.append("一二三四五六七八九十");
        editText(edit, R.id.desc_click_layout, longText.toString());
        assertEquals(140, ((TextView) edit.findViewById(R.id.edit_desc)).length());

        edit.findViewById(R.id.change_album_cover_click).performClick();
        SelectPicCoverDialog covers = dialog(SelectPicCoverDialog.class);
        GridView grid = covers.findViewById(android.R.id.list);
        waitFor(() -> grid.getAdapter().getCount() == 2);
        // Picking item 1 selects the older picture; the saved cover is its picUrl with _0x0.
        // replaced by _320x0., so a_0x0.jpg becomes a_320x0.jpg.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        ((CheckBox) edit.findViewById(R.id.is_private)).setChecked(true);

        edit.findViewById(R.id.yyt_title_right_image).performClick();
        // Save closes the edit screen only on success, so its finishing is the sign the server
        // accepted.
        waitFor(edit::isFinishing);
        assertEquals("图册已保存", toast());
        JSONObject album = stored("albums", albumId);
        assertEquals("新名", album.getString("title"));
        assertEquals(longText.substring(0, 140), album.getString("description"));
        assertEquals(stored("pictures", older).getString("picUrl").replace("_0x0.", "_320x0."), album.getString("cover"));
        assertTrue(album.getBooleanValue("personal"));
        // the album page hears of the change and reloads
        waitFor(() -> "新名".equals(title(page)));
    }

    @Test
    public void ownerDeletesTheAlbumWithItsPictures() throws Exception {
        long me = loginNewUser("图册主人").getLongValue("uid");
        long albumId = album(me, "不要了", false);
        long pid = picture(me, albumId, "");
        PublicAlbumActivity page = openAlbum(albumId);
        EditAlbumActivity edit = editFromAlbumPage(page);

        // Delete asks for confirmation in a TipDialog, and its right button confirms.
        edit.findViewById(R.id.del_album).performClick();
        dialog(com.quaviro.starpic.dialog.TipDialog.class).findViewById(R.id.share_dlg_btn_right).performClick();
        waitFor(edit::isFinishing);
        assertEquals("图册已删除", toast());
        // The album and its picture are both gone from the store.
        assertNull(stored("albums", albumId));
        assertNull(stored("pictures", pid));
        // The edit screen's result is handed to the album page through receiveResult, and the page
        // answers a delete by closing.
        shadowOf(page).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertTrue(page.isFinishing());
    }

    @Test
    public void onlyTheOwnerMayChangeAnAlbum() throws Exception {
        long owner = otherUser("别人");
        long albumId = album(owner, "别人的", false);
        loginNewUser("冒充的人");
        // An AlbumItem built by hand opens the edit screen directly, skipping the album page that
        // hides the change button, so only the server's check stands in the way.
        AlbumItem item = new AlbumItem();
        item.setId(albumId);
        item.setTitle("别人的");
        EditAlbumActivity edit = open(EditAlbumActivity.class, new Intent().putExtra("object-album-item", item));
        editText(edit, R.id.album_name_click_layout, "改掉");
        edit.findViewById(R.id.yyt_title_right_image).performClick();
        waitFor(() -> "这不是你的图册".equals(toast()));
        edit.findViewById(R.id.del_album).performClick();
        dialog(com.quaviro.starpic.dialog.TipDialog.class).findViewById(R.id.share_dlg_btn_right).performClick();
        // A refused delete leaves the edit screen open.
        waitFor(() -> "这不是你的图册".equals(toast()) && !edit.isFinishing());
        // The stored title keeps its old value after the refused save.
        assertEquals("别人的", stored("albums", albumId).getString("title"));
    }
}
