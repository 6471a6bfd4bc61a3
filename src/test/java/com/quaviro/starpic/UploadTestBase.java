package com.quaviro.starpic;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.quaviro.starpic.activity.StarpicActivity;
import com.quaviro.starpic.activity.uploadpic.SelectePicActivity;
import com.quaviro.starpic.editpic.PhotoEditActivity;
import com.quaviro.starpic.editpic.view.CanvasView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

import stub.host.Gallery;

/**
 * Upload and photo edit: an empty gallery and a signed-in user for each test, the upload and editor singletons of
 * the previous test dropped, and the steps every such test starts with.
 */
public abstract class UploadTestBase extends AppTest {
    /** The signed-in user of the test (openPicker). */
    protected static JSONObject me;

    @Before
    public void freshGallery() throws Exception {
        for (String[] f : new String[][]{{"upload.UploadManager", "instance"},
                {"editpic.entity.TemplateData", "instance"}, {"editpic.entity.EditModel", "instance"},
                {"editpic.entity.LocalImageModel", "instance"}, {"editpic.util.ChangePhotoHelper", "wChangePhotoHelper"},
                {"utils.ToastUtils", "mToastInstance"}, {"utils.NotificationUtil", "util"},
                {"utils.AsynchronousHandler", "wGHandlerMainThread"}}) {
            Field field = Class.forName("com.quaviro.starpic." + f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        Gallery.install();
    }

    /** A picture of the gallery, big enough to be picked (over 10 KB). */
    protected static File photo(String relPath, int rgb, int age) throws Exception {
        return Gallery.put(relPath, 160, 120, rgb, age);
    }

    /** Signs a new user in and opens the picker from the main screen's centre button. */
    protected static SelectePicActivity openPicker() throws Exception {
        me = loginNewUser("up" + System.nanoTime() % 100000);
        Activity main = Robolectric.buildActivity(StarpicActivity.class).setup().get();
        main.findViewById(R.id.show_pic_layout).performClick();
        SelectePicActivity picker = next(main);
        // the gallery is read in the background; the grid shows it once the progress bar goes
        waitFor(() -> picker.findViewById(R.id.progressbar).getVisibility() == View.GONE
                && ((GridView) picker.findViewById(R.id.gridView)).getChildCount() > 0);
        return picker;
    }

    /** Picks the grid cells and confirms: the editor. */
    protected static PhotoEditActivity edit(SelectePicActivity picker, int... cells) throws Exception {
        for (int cell : cells) tapCell(picker, cell);
        picker.findViewById(R.id.upload_album_browse_confirm).performClick();
        PhotoEditActivity editor = next(picker);
        ViewPager pages = editor.findViewById(R.id.vp_photo);
        // the first photo is shown once its size is known
        waitFor(() -> pages.getChildCount() > 0 && ((CanvasView) pages.getChildAt(0).findViewById(R.id.cv_view)).hasInit);
        return editor;
    }

    /** Taps the grid cell at this position (0 is the camera tile). */
    protected static void tapCell(SelectePicActivity picker, int position) {
        click(picker.findViewById(R.id.gridView), position);
    }

    /**
     * Taps an adapter view's item, laid out or not (an item out of sight gets its view from the adapter), and lets
     * the main thread handle what the tap posted.
     */
    protected static void click(AdapterView<?> list, int position) {
        View v = list.getChildAt(position - list.getFirstVisiblePosition());
        if (v == null) v = list.getAdapter().getView(position, null, list);
        assertTrue(list.performItemClick(v, position, position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a view and lets the main thread handle what the tap posted. */
    protected static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The text of the latest toast (the app's ToastUtils shows its own view). */
    protected static String toast() {
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }
}
