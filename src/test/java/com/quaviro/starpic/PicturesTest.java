package com.quaviro.starpic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

import stub.server.Users;

/**
 * Helpers of the picture and album tests: users, albums and pictures put straight into the backend
 * stand-in (content of other screens: uploads, accounts), and what the user sees (toasts, texts, dialogs).
 */
public abstract class PicturesTest extends AppTest {

    /** A user who is not signed in here: the owner of what the signed-in user looks at. */
    protected static long otherUser(String nick) {
        return Users.create(backend.store, null, "pw", nick).getLongValue("uid");
    }

    protected static long album(long uid, String title, boolean personal) {
        return backend.store.insert("albums", row("uid", uid, "title", title, "description", "", "personal", personal,
                "tags", new JSONArray())).getLongValue("id");
    }

    /** A picture of uid in the album, as an upload post (status) stores it. */
    protected static long picture(long uid, long albumId, String text, String... tags) throws Exception {
        JSONArray tagList = new JSONArray();
        for (String t : tags) tagList.add(t);
        long sid = backend.store.insert("statuses", row("uid", uid, "text", text, "albumId", albumId, "tags", tagList))
                .getLongValue("id");
        return backend.store.insert("pictures", row("uid", uid, "albumId", albumId, "statusId", sid,
                "picUrl", uploadImage(), "width", 8, "height", 6, "text", text, "tags", tagList,
                "artistIds", new JSONArray())).getLongValue("id");
    }

    private static String imageUrl;

    /** Puts one small PNG on the image host and keeps its URL for the pictures made here. */
    protected static String uploadImage() throws Exception {
        if (imageUrl != null) return imageUrl;
        BufferedImage img = new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        String boundary = "b0undary";
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"cmd\"\r\n\r\n"
                + "[{\"sizes\":\"320x0,640x0\",\"srcImg\":\"file\",\"op\":\"scale\"}]\r\n--" + boundary
                + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.png\"\r\n"
                + "Content-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(png.toByteArray());
        body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("starpic.server") + "/edit").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream os = c.getOutputStream()) {
            os.write(body.toByteArray());
        }
        JSONObject answer = JSONObject.parseObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        imageUrl = answer.getJSONArray("images").getJSONObject(0).getString("path");
        return imageUrl;
    }

    protected static JSONObject row(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    protected static JSONObject stored(String table, long id) {
        return backend.store.find(table, id);
    }

    protected static int count(String table, String key, long value) {
        return backend.store.count(table, x -> x.getLongValue(key) == value);
    }

    /** The text of the toast shown last (the app's toasts carry their own TextView). */
    protected static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) return null;
        return t.getView() instanceof TextView ? ((TextView) t.getView()).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The last shown dialog of that kind (a wait dialog may have come up after it). */
    @SuppressWarnings("unchecked")
    protected static <T extends Dialog> T dialog(Class<T> kind) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (kind.isInstance(shown.get(i))) return (T) shown.get(i);
        }
        throw new AssertionError("no " + kind.getSimpleName() + " shown");
    }

    /** Every text shown under the view, for checks of what a screen shows. */
    protected static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    /** The activity started through the application context (UIUtils.startActivity). */
    protected static Intent nextFromApp() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Taps the item at the adapter position of a recycler list, laid out tall enough to hold it. */
    protected static void tapItem(android.support.v7.widget.RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 6000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Scrolls a recycler list to its end, where it asks for the next page, and lets the request start. */
    protected static void scrollToEnd(android.support.v7.widget.RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.scrollBy(0, 1000000);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
    }

    /** The texts of every row a recycler list binds, laid out tall enough to hold them all. */
    protected static List<String> rowTexts(android.support.v7.widget.RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) out.addAll(texts(list.getChildAt(i)));
        return out;
    }

    /** A finger pulling the view down from its top and letting go; the pull's animations then run. */
    protected static void pullDown(View v) {
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 10, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10, android.view.MotionEvent.ACTION_MOVE, 100, 100, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_MOVE, 100, 400, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 30, android.view.MotionEvent.ACTION_UP, 100, 400, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    /** Taps the album with that title in the album picker (MovePicActivity). */
    protected static void pickAlbum(Activity screen, String title) {
        android.widget.ListView list = screen.findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(title)) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no album " + title);
    }

    protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}
