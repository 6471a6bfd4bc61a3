/*
 * Shared helpers for the topic and editorial tests. The store helpers build, find and count rows
 * under backend.store's lock, and topic inserts a topic followed by one post per description. View
 * helpers read texts, fetch list rows, and tap entries in the latest dialog or the share popup.
 * Several of them poll with waitFor, because screens load their content asynchronously.
 */
package com.quaviro.starpic.activity.lick;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.quaviro.starpic.AppTest;
import com.quaviro.starpic.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Helpers of the topic and editorial tests: stored setup rows, toasts, screens, dialogs and the share popup. */
public abstract class LickTest extends AppTest {

    /** A row put straight into the stand-in's store (setup data). */
    protected static JSONObject insert(String table, Object... kv) {
        JSONObject o = new JSONObject();
        // kv alternates keys and values, e.g. "uid", 2, "title", "x" puts two fields; an odd count
        // throws on the last key and a non-String key fails the cast.
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        synchronized (backend.store) {
            // Returns the row the store gives back, which topic reads its id from.
            return backend.store.insert(table, o);
        }
    }

    protected static JSONObject find(String table, long id) {
        synchronized (backend.store) {
            return backend.store.find(table, id);
        }
    }

    protected static int count(String table, java.util.function.Predicate<JSONObject> p) {
        synchronized (backend.store) {
            return backend.store.count(table, p);
        }
    }

    /** A topic of the given owner, with one post (one image) per description given. */
    protected static JSONObject topic(long owner, String title, String... posts) {
        JSONObject t = insert("topics", "uid", owner, "title", title, "description", title + "的介绍",
                "tags", new com.alibaba.fastjson.JSONArray().fluentAdd("街拍"), "image", "/img/seed-821_0x0.jpg");
        // Each post is tied to the new topic by the id the store assigned, and is owned by uid 2.
        for (String d : posts) post(t.getLongValue("id"), 2, d);
        return t;
    }

    protected static JSONObject post(long topicId, long uid, String description) {
        // Each post gets a single 100 by 80 image whose URL starts with the starpic.server system
        // property.
        JSONObject img = new JSONObject().fluentPut("url", System.getProperty("starpic.server") + "/img/seed-822_0x0.jpg")
                .fluentPut("width", 100).fluentPut("height", 80);
        return insert("posts", "topicId", topicId, "uid", uid, "description", description,
                "images", new com.alibaba.fastjson.JSONArray().fluentAdd(img), "top", false);
    }

    protected static String toast() {
        Toast t = ShadowToast.getLatestToast();
        // Returns null when no toast has been shown since the last reset.
        return t == null ? null : ((TextView) t.getView()).getText().toString();
    }

    protected static void waitToast(String text) {
        waitFor(() -> text.equals(toast()));
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The row at this adapter position (0 = the header; a footer follows the rows) of the screen's list. */
    protected static View row(Activity a, int position) {
        waitFor(() -> a.findViewById(R.id.recycler_view) != null);
        RecyclerView rv = a.findViewById(R.id.recycler_view);
        // Needs more than position + 1 items because a footer follows the rows; position 2, for
        // example, waits for a count of at least 4.
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > position + 1);
        rv.scrollToPosition(position);
        // The holder exists only once the scroll has been laid out, so poll for it.
        waitFor(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    protected static void idle(long ms) {
        // Advances the main looper's clock by ms, running the tasks that fall due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Clicks a button of the dialog on screen. */
    protected static void clickDialog(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(id).performClick();
    }

    /** Taps the entry of the share popup (MenuUtils) whose title is given, once its menu has been built. */
    protected static void clickMenu(String title) {
        // Waits until the popup is showing and its grid has an adapter, since the menu entries are
        // built after the popup opens.
        waitFor(() -> {
            PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return p != null && p.isShowing() && ((GridView) p.getContentView().findViewById(R.id.gvmenu)).getAdapter() != null;
        });
        GridView grid = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.gvmenu);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Builds each entry view from the adapter to read its title, then clicks that
            // position, passing it as the id too.
            View item = grid.getAdapter().getView(i, null, grid);
            if (title.equals(text(item, R.id.id_public_item_tv))) {
                grid.performItemClick(item, i, i);
                return;
            }
        }
        // Fails the test when no entry has the given title.
        throw new AssertionError("no menu entry " + title);
    }
}
