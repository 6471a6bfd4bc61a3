/*
 * Drives the picture picker through Robolectric against the Gallery and Camera helpers. One test
 * moves between folders, adds a camera shot, drops a picture in the preview screen and checks what
 * is handed to the editor. The other checks the size refusals and the limit of nine. Results
 * between screens are fed back by hand with receiveResult, because shadowed activities do not
 * deliver them to each other.
 */
package com.quaviro.starpic.activity.uploadpic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.quaviro.starpic.R;
import com.quaviro.starpic.UploadTestBase;
import com.quaviro.starpic.editpic.PhotoEditActivity;
import com.quaviro.starpic.entity.FileItem;

import org.junit.Test;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;

import stub.host.Camera;
import stub.host.Gallery;

/** Pick pictures from the gallery or the camera and preview the selection. */
public class SelectePicTest extends UploadTestBase {

    @Test
    public void pickFromAnotherFolderAndTheCameraThenPreview() throws Exception {
        photo("DCIM/Camera/beach.png", 0x3080c0, 300);
        File cat = photo("Pictures/Saved/cat.png", 0x808000, 100);
        // Two photos sit in different folders, and the picker opens on the Camera folder; with
        // nothing picked, confirm stays disabled.
        SelectePicActivity picker = openPicker();
        assertEquals("/Camera", text(picker, R.id.yyt_title_middcontent));
        assertFalse(picker.findViewById(R.id.upload_album_browse_confirm).isEnabled());

        // the folder list: Camera first, then Saved
        picker.findViewById(R.id.yyt_title_mid_layout).performClick();
        PopupWindow folders = shadowOf(picker.getApplication()).getLatestPopupWindow();
        ListView rows = (ListView) folders.getContentView();
        assertEquals(2, rows.getAdapter().getCount());
        // Row 1 is the Saved folder. In its grid, cell 0 is the camera tile and cell 1 is cat, so
        // the counter, selected over maximum, reads 1/9.
        click(rows, 1);
        assertEquals("/Saved", text(picker, R.id.yyt_title_middcontent));
        tapCell(picker, 1);
        assertEquals("1/9", text(picker, R.id.upload_album_browse_count));

        // the camera tile: the photo taken joins the selection
        tapCell(picker, 0);
        // Camera.answer replies to the camera request with a 320×240 picture. The picture is added
        // asynchronously, so the counter is polled until it reads 2/9.
        File shot = Camera.answer(picker, 320, 240, 0x20a020);
        waitFor(() -> "2/9".equals(text(picker, R.id.upload_album_browse_count)));
        assertTrue(shot.getPath().startsWith(new File(Gallery.root(), "yytsp").getPath()));

        // preview both, take the first (cat) out
        picker.findViewById(R.id.upload_album_browse_preview).performClick();
        ShowSelectedPicActivity preview = next(picker);
        // The preview opens on the first of the two selected pictures, cat. Unchecking it and
        // submitting removes it once the result reaches the picker.
        assertEquals("1/2", text(preview, R.id.pic_num_text));
        ((CheckBox) preview.findViewById(R.id.yyt_title_right_check)).setChecked(false);
        preview.findViewById(R.id.submit_pic).performClick();
        shadowOf(picker).receiveResult(new Intent(picker, ShowSelectedPicActivity.class), shadowOf(preview).getResultCode(),
                shadowOf(preview).getResultIntent());
        assertEquals("1/9", text(picker, R.id.upload_album_browse_count));

        // what is left goes on to the editor
        picker.findViewById(R.id.upload_album_browse_confirm).performClick();
        Intent edit = shadowOf(picker).getNextStartedActivity();
        assertEquals(PhotoEditActivity.class.getName(), edit.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        ArrayList<FileItem> chosen = (ArrayList<FileItem>) edit.getSerializableExtra("file_item");
        assertEquals(1, chosen.size());
        assertEquals(shot.getPath(), chosen.get(0).getTruePath());
        assertFalse(chosen.contains(fileItem(cat)));
    }

    @Test
    public void tooSmallTooBigAndTheTenthAreRefused() throws Exception {
        // The taps below rely on this grid order: cell 0 is the camera tile, cell 1 tiny, cell 2
        // huge, and cells 3 to 12 the ten photos.
        Gallery.put("DCIM/Camera/tiny.png", 16, 16, 0xff0000, 10);
        File huge = Gallery.put("DCIM/Camera/huge.jpg", 64, 64, 0x00ff00, 20);
        try (RandomAccessFile f = new RandomAccessFile(huge, "rw")) {
            // setLength grows the image file to 21 MiB (22,020,096 bytes), so its size alone
            // brings the too-big refusal.
            f.setLength(21L * 1024 * 1024);
        }
        huge.setLastModified(System.currentTimeMillis() - 20000);
        // Each photo gets its own grey, from 0x101010 for p0 up to 0xa0a0a0 for p9.
        for (int i = 0; i < 10; i++) photo("DCIM/Camera/p" + i + ".png", 0x101010 * (i + 1), 100 + i);
        SelectePicActivity picker = openPicker();
        assertFalse(picker.findViewById(R.id.upload_album_browse_preview).isEnabled());

        tapCell(picker, 1);
        // Neither refusal (too small for a 16×16 image, too big for the 21 MiB file) selects
        // anything, so the counter stays at 0/9.
        assertEquals("你的图片太小了（-_-）", toast());
        tapCell(picker, 2);
        assertEquals("图片太大我们都装不下了", toast());
        assertEquals("0/9", text(picker, R.id.upload_album_browse_count));
        // Cells 3 to 11 are nine photos, which fill the selection. Cell 12, the tenth, is refused
        // with the at-most-nine message.
        for (int i = 3; i < 12; i++) tapCell(picker, i);
        assertEquals("9/9", text(picker, R.id.upload_album_browse_count));
        assertTrue(picker.findViewById(R.id.upload_album_browse_confirm).isEnabled());
        tapCell(picker, 12);
        assertEquals("最多只能选择9张图片", toast());
        assertEquals("9/9", text(picker, R.id.upload_album_browse_count));
        // nor may the camera add a tenth
        tapCell(picker, 0);
        assertEquals("最多只能选择9张图片", toast());
        assertNull(shadowOf(picker).getNextStartedActivity());
    }

    /**
     * Builds an item with only its true path set, used with contains to check that cat has left
     * the list.
     */
    private static FileItem fileItem(File f) {
        FileItem item = new FileItem();
        item.setTruePath(f.getPath());
        return item;
    }
}
