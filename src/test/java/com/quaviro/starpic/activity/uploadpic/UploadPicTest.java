/*
 * Carries picked pictures from the picker through the editor to the upload screen, then checks the
 * backend store and the image host for what the post became. The main test sets a description, an
 * album answered for the folder screen and two tags, then verifies the stored status, its pictures
 * and their bytes. The others cover no network, a second upload while one runs, another user's
 * album and a file the host refuses. Posting finishes the screen and the upload carries on, so
 * results are awaited through the toast text and the store.
 */
package com.quaviro.starpic.activity.uploadpic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quaviro.starpic.R;
import com.quaviro.starpic.UploadTestBase;
import com.quaviro.starpic.activity.AddTagActivity;
import com.quaviro.starpic.activity.StarpicActivity;
import com.quaviro.starpic.entity.AlbumItem;
import com.quaviro.starpic.view.flowlayout.FlowLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import stub.host.Gallery;
import stub.host.Phone;
import stub.server.Shapes;

/** Upload the picked pictures as a post with a description, an album and tags. */
public class UploadPicTest extends UploadTestBase {

    @Test
    public void twoPicturesBecomeAPostInTheChosenAlbum() throws Exception {
        File sea = photo("DCIM/Camera/sea.png", 0x2060a0, 200);
        File sand = photo("DCIM/Camera/sand.png", 0xc0a060, 100);
        UploadPicActivity upload = toUploadScreen(openPicker(), 1, 2);
        // The album row is inserted after the screens open and belongs to the logged-in user,
        // unlike the album in the refused-album test.
        JSONObject album = backend.store.insert("albums", row("uid", me.getLongValue("uid"), "title", "夏天"));
        ((EditText) upload.findViewById(R.id.input_image_desc)).setText("海边的一天");

        // the album: the folder screen answers the row tapped
        upload.findViewById(R.id.image_folder_layout).performClick();
        // Once the answer arrives, the label reads the select-album prefix followed by the album
        // title.
        chooseAlbum(upload, album);
        assertEquals("选择图册:夏天", ((TextView) upload.findViewById(R.id.image_name)).getText().toString());

        // tags: one typed, one of the hot ones
        upload.findViewById(R.id.add_tag).performClick();
        ShadowActivity.IntentForResult tagRequest = shadowOf(upload).getNextStartedActivityForResult();
        // The tag screen is built from the captured request intent rather than started, and its
        // answer is fed back to the upload screen by hand below.
        AddTagActivity tags = Robolectric.buildActivity(AddTagActivity.class, tagRequest.intent).setup().get();
        ((EditText) tags.findViewById(R.id.tag_edit)).setText("海边");
        tags.findViewById(R.id.submit_tag).performClick();
        FlowLayout hot = tags.findViewById(R.id.hot_tag_layout);
        // Hot tags arrive asynchronously. The first one's text is captured before the tap, so the
        // stored order can be checked: the typed tag first, then the hot one.
        waitFor(() -> hot.getChildCount() > 0);
        String hotTag = ((TextView) hot.getChildAt(0)).getText().toString();
        hot.getChildAt(0).performClick();
        tags.findViewById(R.id.yyt_title_right_image).performClick();
        shadowOf(upload).receiveResult(tagRequest.intent, shadowOf(tags).getResultCode(), shadowOf(tags).getResultIntent());
        // Once tags are set, tag_text is hidden.
        assertEquals(View.GONE, upload.findViewById(R.id.tag_text).getVisibility());

        upload.findViewById(R.id.yyt_title_right_image).performClick();
        // Posting opens the main screen with the upload_pic action and finishes this screen, while
        // the upload goes on.
        Intent home = shadowOf(upload).getNextStartedActivity();
        assertEquals(StarpicActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("upload_pic", home.getAction());
        assertTrue(upload.isFinishing());

        long uid = me.getLongValue("uid");
        // Success shows only as the toast 上传成功 (upload succeeded), so the store is read after it.
        waitFor(() -> "上传成功".equals(toast()));
        List<JSONObject> posts = backend.store.where("statuses", s -> s.getLongValue("uid") == uid);
        assertEquals(1, posts.size());
        assertEquals("海边的一天", posts.get(0).getString("text"));
        assertEquals(Arrays.asList("海边", hotTag), posts.get(0).getJSONArray("tags"));
        List<JSONObject> pictures = backend.store.where("pictures",
                p -> p.getLongValue("statusId") == posts.get(0).getLongValue("id"));
        // Both pictures are tied to the one status by statusId and to the chosen album by albumId.
        assertEquals(2, pictures.size());
        for (JSONObject p : pictures) {
            assertEquals(album.getLongValue("id"), p.getLongValue("albumId"));
            assertEquals(160, p.getIntValue("width"));
        }
        // the image host keeps the very files picked (no edits: the originals go up); the first picked (sand) is
        // images[0], stored first
        assertArrayEquals(Files.readAllBytes(sand.toPath()), fetch(pictures.get(1).getString("picUrl")));
        assertArrayEquals(Files.readAllBytes(sea.toPath()), fetch(pictures.get(0).getString("picUrl")));
    }

    @Test
    public void noNetworkBusyUploaderAndRefusedAlbum() throws Exception {
        photo("DCIM/Camera/one.png", 0x406080, 100);
        SelectePicActivity picker = openPicker();
        UploadPicActivity upload = toUploadScreen(picker, 1);
        // A second upload screen over the same intent, used later to try an upload while the first
        // one runs.
        UploadPicActivity second = Robolectric.buildActivity(UploadPicActivity.class, upload.getIntent()).setup().get();

        ConnectivityManager net = (ConnectivityManager) upload.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, posting is refused at once with the network-error toast. Wifi is
        // restored for the rest of the test.
        shadowOf(net).setActiveNetworkInfo(null);
        upload.findViewById(R.id.yyt_title_right_image).performClick();
        assertEquals("网络异常", toast());
        Phone.connectWifi();

        // someone else's album: the upload goes out, the post is refused
        upload.findViewById(R.id.image_folder_layout).performClick();
        // The album belongs to uid 1, not to the logged-in user.
        chooseAlbum(upload, backend.store.insert("albums", row("uid", 1, "title", "编辑部")));
        upload.findViewById(R.id.yyt_title_right_image).performClick();
        // a second upload while the first one runs
        second.findViewById(R.id.yyt_title_right_image).performClick();
        // While the first upload runs, the second screen is turned away with the please-wait toast
        // instead of starting another upload.
        assertEquals("已有上传文件，请稍等！", toast());

        waitFor(() -> "上传失败".equals(toast()));
        // The upload ends in the failure toast, and no status is stored for this user.
        assertEquals(0, backend.store.count("statuses", s -> s.getLongValue("uid") == me.getLongValue("uid")));
    }

    @Test
    public void aRefusedPictureStopsThePost() throws Exception {
        photo("DCIM/Camera/sea.png", 0x2060a0, 200);
        // a gallery file named like a photo that is not one: the image host refuses it
        File notes = new File(Gallery.root(), "DCIM/Camera/notes.jpg");
        // Text bytes under a .jpg name: 1000 lines of 不是图片 ("not a picture").
        Files.write(notes.toPath(), "不是图片\n".repeat(1000).getBytes(StandardCharsets.UTF_8));
        // Cell 2 is picked before cell 1.
        UploadPicActivity upload = toUploadScreen(openPicker(), 2, 1);
        upload.findViewById(R.id.yyt_title_right_image).performClick();

        // Either toast ends the wait; the checks below require failure and no post.
        waitFor(() -> "上传失败".equals(toast()) || "上传成功".equals(toast()));
        finishRequests(); // the other picture's upload, and any post that follows it
        // The two drains around this wait also cover requests issued only after the first batch
        // completes, such as the post.
        waitFor(() -> true);
        finishRequests();
        assertEquals(0, backend.store.count("statuses", s -> s.getLongValue("uid") == me.getLongValue("uid")));
        assertEquals("上传失败", toast());
    }

    private static UploadPicActivity toUploadScreen(SelectePicActivity picker, int... cells) throws Exception {
        // Goes from picker to editor to upload screen: picks the given cells, confirms in the
        // editor with ok_btn and returns the activity that was started.
        Activity editor = edit(picker, cells);
        editor.findViewById(R.id.ok_btn).performClick();
        return next(editor);
    }

    /** What SelectUploadFolderActivity answers for the album's row. */
    private static void chooseAlbum(UploadPicActivity upload, JSONObject album) {
        // Takes the folder-screen request the tap made and checks its target. It then answers
        // RESULT_OK with an AlbumItem parsed from the album's JSON shape.
        ShadowActivity.IntentForResult request = shadowOf(upload).getNextStartedActivityForResult();
        assertEquals(SelectUploadFolderActivity.class.getName(), request.intent.getComponent().getClassName());
        AlbumItem item = JSON.parseObject(Shapes.album(backend.store, album, 0).toJSONString(), AlbumItem.class);
        shadowOf(upload).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("album", item));
    }

    private static JSONObject row(Object... kv) {
        JSONObject o = new JSONObject();
        // Keys and values alternate, so row("uid", 5, "title", "夏天") gives {uid:5, title:夏天}. An
        // odd count throws ArrayIndexOutOfBoundsException, and a non-String key throws
        // ClassCastException.
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    private static byte[] fetch(String url) throws Exception {
        // Reads the whole response body; try-with-resources closes the stream.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
