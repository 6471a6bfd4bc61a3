/*
 * Walks AddPicFolderActivity through naming, privacy and tags, then checks the stored album and
 * how PublicAlbumActivity shows it once two pictures are in it. The name goes in through
 * EditAlbumDescDialog, and the tag editor's answer is handed back with receiveResult instead of
 * running that screen. The second test shows that without a name the save is refused, the screen
 * stays open and no album is stored.
 */
package com.quaviro.starpic.activity.uploadpic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.quaviro.starpic.PicturesTest;
import com.quaviro.starpic.R;
import com.quaviro.starpic.activity.PicContentActivity;
import com.quaviro.starpic.activity.PublicAlbumActivity;
import com.quaviro.starpic.dialog.EditAlbumDescDialog;
import com.quaviro.starpic.view.recycler.ExRecyclerView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

/** Create an album, then browse it once two pictures are in it. */
public class AddPicFolderActivityTest extends PicturesTest {

    @Test
    public void createAlbumThenSeeItsTwoPictures() throws Exception {
        long me = loginNewUser("图册主人").getLongValue("uid");
        AddPicFolderActivity add = open(AddPicFolderActivity.class, new Intent());
        add.findViewById(R.id.change_name_layout).performClick();
        EditAlbumDescDialog name = (EditAlbumDescDialog) dialog();
        ((EditText) name.findViewById(R.id.et_my_sign)).setText("旅行");
        name.findViewById(R.id.yyt_title_right_image).performClick();
        ((CheckBox) add.findViewById(R.id.is_private)).setChecked(true);
        add.findViewById(R.id.add_tag).performClick();
        Intent tagEditor = shadowOf(add).getNextStartedActivity();
        // The tags come back as an ArrayList under tag_result and are stored in the same order.
        shadowOf(add).receiveResult(tagEditor, Activity.RESULT_OK,
                new Intent().putExtra("tag_result", new ArrayList<>(Arrays.asList("街拍", "机场"))));

        add.findViewById(R.id.yyt_title_right_image).performClick();
        waitFor(add::isFinishing);
        // The user is new, so the first album with their uid is the one just created.
        JSONObject album = backend.store.first("albums", a -> a.getLongValue("uid") == me);
        assertEquals("旅行", album.getString("title"));
        assertTrue(album.getBooleanValue("personal"));
        assertEquals(Arrays.asList("街拍", "机场"), album.getJSONArray("tags"));

        long albumId = album.getLongValue("id");
        picture(me, albumId, "第一张");
        // Only the second picture's id is kept, because tapping item 1 of the album opens that
        // picture.
        long newest = picture(me, albumId, "第二张");
        PublicAlbumActivity page = open(PublicAlbumActivity.class, new Intent().putExtra("albumid", albumId).putExtra("uid", me));
        waitFor(() -> page.mRecylerAdapter.getmDatas().size() == 2);
        // The page shows the owner's name and the picture count, 2 here.
        waitFor(() -> texts(page.getWindow().getDecorView()).contains("图册主人的图册（2张）"));
        assertEquals("旅行", ((TextView) page.findViewById(R.id.yyt_title_middcontent)).getText().toString());
        // The owner sees the title-bar right button on their own album.
        assertEquals(android.view.View.VISIBLE, page.findViewById(R.id.yyt_title_right_image).getVisibility());

        tapItem((ExRecyclerView) page.findViewById(R.id.public_album_recylerview), 1);
        Intent picture = nextFromApp();
        assertEquals(PicContentActivity.class.getName(), picture.getComponent().getClassName());
        assertEquals(newest, picture.getLongExtra(PicContentActivity.SINGLE_PIC_ID, 0));
        assertEquals(albumId, picture.getLongExtra(PicContentActivity.ALBUM_ID, 0));
        // ALBUM_MY is true because the viewer owns the album.
        assertTrue(picture.getBooleanExtra(PicContentActivity.ALBUM_MY, false));
    }

    @Test
    public void albumWithoutTitleIsNotCreated() throws Exception {
        long me = loginNewUser("图册主人").getLongValue("uid");
        AddPicFolderActivity add = open(AddPicFolderActivity.class, new Intent());
        add.findViewById(R.id.yyt_title_right_image).performClick();
        // Saving without a name gives the failure toast.
        waitFor(() -> "创建图册失败".equals(toast()));
        assertFalse(add.isFinishing());
        // The screen stays open, and no album is stored for the user.
        assertEquals(0, count("albums", "uid", me));
    }
}
