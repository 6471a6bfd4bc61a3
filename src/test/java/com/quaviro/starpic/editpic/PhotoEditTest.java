/*
 * Exercises the photo editor over a picture picked in the gallery. It places built-in and gallery
 * logos, pack stickers and text stickers as layers of the first page's EditData, and checks the
 * caps of five layers and forty logos. It also checks that the saved and uploaded copy has the
 * logo's pixels drawn in. Editor state is read through the EditModel singleton and the editor's
 * statics, and work handed to the background thread is awaited with userThreadDone before files
 * are read. Gallery answers reach the editor by hand through receiveResult.
 */
package com.quaviro.starpic.editpic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.quaviro.starpic.R;
import com.quaviro.starpic.UploadTestBase;
import com.quaviro.starpic.activity.uploadpic.UploadPicActivity;
import com.quaviro.starpic.editpic.entity.EditData;
import com.quaviro.starpic.editpic.entity.EditModel;
import com.quaviro.starpic.editpic.entity.PasterItem;
import com.quaviro.starpic.entity.FileItem;
import com.quaviro.starpic.utils.AsynchronousHandler;
import com.quaviro.starpic.view.HorizontalListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import stub.host.Gallery;

/**
 * Watermark logos (built-in and from the gallery), sticker packs and text stickers drawn onto the photo, and
 * the edited copy uploaded. Real pixels need Robolectric's native graphics.
 */
public class PhotoEditTest extends UploadTestBase {

    @Test
    public void logoLayerIsDrawnIntoTheCopyThatIsUploaded() throws Exception {
        photo("DCIM/Camera/stage.png", 0x00c000, 100);
        PhotoEditActivity editor = openEditor();
        HorizontalListView logos = logoBar(editor);
        // The logo bar starts with the built-in asset logos, and item 0 is the first logo file.
        assertEquals("assets://logo/logo_01.png", ((PasterItem) logos.getAdapter().getItem(0)).getPath());
        click(logos, 0); // a plain red logo
        EditData page = EditModel.getInstance().getEditDataNoSetCurIndex(0);
        // Placing the logo adds a layer asynchronously. Its first element's center is then read as
        // an offset within the canvas view.
        waitFor(() -> page.getLayerDataList().size() == 1);
        float[] at = page.getLayerDataList().get(0).getEltGrouplist().get(0).getCenter();
        // This is the canvas view of the pager's first page. Its left and top, added to the layer
        // center, locate the logo in the saved image.
        View canvas = ((ViewPager) editor.findViewById(R.id.vp_photo)).getChildAt(0).findViewById(R.id.cv_view);

        // the screen shows the page for a while (the photo fades in) before the user taps "ok"
        View shown = (View) canvas.getParent();
        shown.draw(new Canvas(Bitmap.createBitmap(shown.getWidth(), shown.getHeight(), Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tap(editor, R.id.ok_btn);
        UploadPicActivity upload = next(editor);
        @SuppressWarnings("unchecked")
        FileItem item = ((ArrayList<FileItem>) upload.getIntent().getSerializableExtra("file_item")).get(0);
        // The edited copy's path comes on the FileItem. The copy is written on the background
        // thread, hence the wait before decoding it.
        File saved = new File(item.getChangedFilePath());
        userThreadDone();
        Bitmap copy = BitmapFactory.decodeFile(saved.getPath());
        // The pixel is the canvas offset plus the layer center, and it must be red. For example, a
        // canvas at left 0 and top 40 with a center of (100, 80) gives pixel (100, 120).
        int logo = copy.getPixel(canvas.getLeft() + (int) at[0], canvas.getTop() + (int) at[1]);
        assertTrue(Integer.toHexString(logo), Color.red(logo) > 200 && Color.green(logo) < 60 && Color.blue(logo) < 60);
        // Three pixels in from the canvas corner, the green photo (0x00c000) shows through; each
        // assert's message is the pixel as hex.
        int photoSeen = copy.getPixel(canvas.getLeft() + 3, canvas.getTop() + 3);
        assertTrue(Integer.toHexString(photoSeen), Color.green(photoSeen) > 150 && Color.red(photoSeen) < 100);

        upload.findViewById(R.id.yyt_title_right_image).performClick();
        waitFor(() -> "上传成功".equals(toast()));
        String url = backend.store.where("pictures", p -> p.getLongValue("uid") == me.getLongValue("uid"))
                .get(0).getString("picUrl");
        byte[] uploaded;
        try (InputStream in = new URL(url).openStream()) {
            uploaded = in.readAllBytes();
        }
        // the edited copy went up, not the original
        assertArrayEquals(Files.readAllBytes(saved.toPath()), uploaded);
    }

    @Test
    public void customLogoFromTheGalleryIsKeptUntilDeleted() throws Exception {
        File mine = Gallery.put("Pictures/mylogo.png", 90, 40, 0xff00ff, 500);
        File broken = new File(Gallery.root(), "Pictures/broken.png");
        // An empty file under a .png name, which cannot be decoded as an image.
        assertTrue(broken.createNewFile());
        photo("DCIM/Camera/face.png", 0x808080, 100);
        PhotoEditActivity editor = openEditor();
        HorizontalListView logos = logoBar(editor);

        pickLogo(editor, broken);
        // The empty file is refused with 图片无法使用 ("picture cannot be used").
        assertEquals("图片无法使用", toast());
        pickLogo(editor, mine);
        waitFor(() -> EditModel.getInstance().getEditDataNoSetCurIndex(0).getLayerDataList().size() == 1);
        assertEquals(4, logos.getAdapter().getCount());
        assertEquals("file://" + mine.getPath(), ((PasterItem) logos.getAdapter().getItem(0)).getPath());
        userThreadDone();
        // logo.db is written on the background thread, so it is read only after that thread
        // drains.
        assertTrue(storedLogos(editor).contains("file://" + mine.getPath()));

        // a long press offers to delete it
        logos.getOnItemLongClickListener().onItemLongClick(logos, logos.getChildAt(0), 0, 0);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals("是否删除该贴纸", ((TextView) tip.findViewById(R.id.id_content_tv)).getText().toString());
        // The right dialog button confirms the deletion.
        tip.findViewById(R.id.share_dlg_btn_right).performClick();
        assertEquals(3, logos.getAdapter().getCount());
        userThreadDone();
        assertFalse(storedLogos(editor).contains(mine.getPath()));
    }

    @Test
    public void stickerFromAPackAndATextSticker() throws Exception {
        photo("DCIM/Camera/wall.png", 0xe0e0e0, 100);
        PhotoEditActivity editor = openEditor();
        EditData page = EditModel.getInstance().getEditDataNoSetCurIndex(0);
        tap(editor, R.id.img_bottom_main_pager);
        HorizontalListView groups = editor.findViewById(R.id.lv_pager_main);
        HorizontalListView items = editor.findViewById(R.id.lv_pager_content);
        // Sticker groups load asynchronously; group 1 holds four stickers and group 0 eight text
        // backgrounds.
        waitFor(() -> groups.getAdapter().getCount() == 2);
        click(groups, 1);
        assertEquals(4, items.getAdapter().getCount());
        click(items, 2);
        waitFor(() -> page.getLayerDataList().size() == 1);

        // back to the groups, then the "kuaitie" text backgrounds
        tap(editor, R.id.img_taotu);
        click(groups, 0);
        assertEquals(8, items.getAdapter().getCount());
        click(items, 0);
        EditText text = editor.findViewById(R.id.text_edit);
        assertEquals(View.VISIBLE, text.getVisibility());
        // at most 46 GB18030 bytes: 23 Chinese characters, not 24, and nothing after the 23rd
        text.setText(repeat("星", 24));
        assertEquals("", text.getText().toString());
        text.setText(repeat("星", 23));
        text.append("a");
        assertEquals(repeat("星", 23), text.getText().toString());
        text.setText("星光");
        // Done commits the text as the second layer and hides the field. Item 0's background and
        // text color are left in EditModel's statics.
        text.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> page.getLayerDataList().size() == 2);
        assertEquals(View.GONE, text.getVisibility());
        assertEquals("kuaitie_img/logo_bg_1.png", EditModel.backgound);
        assertEquals("#171e00", EditModel.textColor);
    }

    @Test
    public void fiveLayersAPhotoAndFortyLogos() throws Exception {
        photo("DCIM/Camera/crowd.png", 0x204060, 100);
        PhotoEditActivity editor = openEditor();
        HorizontalListView logos = logoBar(editor);
        EditData page = EditModel.getInstance().getEditDataNoSetCurIndex(0);
        // 37 logos of one's own and the 3 built-in ones; each new logo is put on the photo too
        for (int i = 0; i < 37; i++) {
            pickLogo(editor, Gallery.put("Pictures/logos/l" + i + ".png", 20, 20, 0x0000ff, 1000 + i));
            // Layers cap at five: i = 0 to 4 gives 1 to 5 layers. From i = 5 on, each pick adds a
            // logo to the bar but is refused as a layer with the five-stickers toast.
            int layers = Math.min(i + 1, 5);
            waitFor(() -> page.getLayerDataList().size() == layers);
        }
        assertEquals("贴纸不能超过5张！", toast());
        // The 37 picked logos plus 3 built-in ones make 40. After that, "+" shows the quota dialog
        // instead of opening the gallery.
        assertEquals(40, logos.getAdapter().getCount());
        tap(editor, R.id.img_add_logo);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals("Logo已超过最大添加额度，长按贴纸可清除现有的贴纸",
                ((TextView) tip.findViewById(R.id.id_content_tv)).getText().toString());
        // peek leaves the queue as it is; null means no chooser was started.
        assertNull(shadowOf(editor).peekNextStartedActivity());

        // a text sticker is a layer too
        tap(editor, R.id.img_bottom_main_pager);
        HorizontalListView groups = editor.findViewById(R.id.lv_pager_main);
        waitFor(() -> groups.getAdapter().getCount() == 2);
        click(groups, 0);
        // At five layers, text background item 3 is refused, and the text field never opens.
        click(editor.findViewById(R.id.lv_pager_content), 3);
        assertEquals("贴纸不能超过5张！", toast());
        assertEquals(View.GONE, editor.findViewById(R.id.text_edit).getVisibility());
        assertEquals(5, page.getLayerDataList().size());
    }

    /** The editor over the gallery's newest picture, ready to edit (the photo loaded). */
    private static PhotoEditActivity openEditor() throws Exception {
        // Picks grid cell 1, then waits on the editor's static canEdit flag.
        PhotoEditActivity editor = edit(openPicker(), 1);
        waitFor(() -> PhotoEditActivity.canEdit);
        return editor;
    }

    private static HorizontalListView logoBar(Activity editor) {
        tap(editor, R.id.img_bottom_main_logo);
        HorizontalListView logos = editor.findViewById(R.id.lv_templates);
        // At least the three built-in logos must be listed before the bar is used.
        waitFor(() -> logos.getAdapter().getCount() >= 3);
        return logos;
    }

    /** "+" in the logo bar, and the gallery's answer with this file. */
    private static void pickLogo(Activity editor, File file) {
        tap(editor, R.id.img_add_logo);
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        Intent wanted = request.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, wanted.getAction());
        assertEquals("image/*", wanted.getType());
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, Gallery.picked(file));
        // Pops the next started activity so it does not turn up in later checks of started
        // activities.
        shadowOf(editor).getNextStartedActivity();
    }

    /** The app's own logo list file. */
    private static String storedLogos(Activity app) throws Exception {
        // Reads the whole of logo.db from the app's private files as UTF-8.
        try (InputStream in = app.openFileInput("logo.db")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Waits for the app's background thread (files are written there) to finish what it was given. */
    private static void userThreadDone() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The countdown is queued behind tasks already posted to that thread, so await returns
        // once they have run. It blocks for good if the thread never runs it.
        AsynchronousHandler.handlerUserThread().post(done::countDown);
        done.await();
    }

    private static String repeat(String s, int n) {
        // Builds n NUL characters and replaces each with s, so repeat("星", 3) is "星星星".
        return new String(new char[n]).replace("\0", s);
    }
}
