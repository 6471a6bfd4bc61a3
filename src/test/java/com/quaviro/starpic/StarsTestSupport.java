package com.quaviro.starpic;

import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quaviro.starpic.view.recycler.adapter.CommonRecyclerAdapter;

import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stub.server.Store;

/**
 * Setup data and screen readers for the stars-and-fans tests: other users, stars, other users' posts linked to a
 * star and likes on them.
 */
public abstract class StarsTestSupport extends AppTest {

    protected static Store store() {
        return backend.store;
    }

    /** Another user, not signed in on the phone. */
    protected static long otherUser(String nickName) {
        return backend.signUp(newPhone(), "secret2", nickName).getJSONObject("user").getLongValue("uid");
    }

    /** A star of the test's own, so that counts are not shared with other tests. */
    protected static long newStar(String name) {
        return store().insert("stars", row("name", name, "area", "ML", "property", "Girl")).getLongValue("id");
    }

    /** A post (status) of the user with the given number of pictures, linked to the star; returns the picture ids. */
    protected static List<Long> post(long uid, long artistId, int pictures, String text) {
        JSONObject status = store().insert("statuses", row("uid", uid, "text", text, "albumId", 0L, "tags", new JSONArray()));
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < pictures; i++) {
            JSONArray artists = new JSONArray();
            artists.add(artistId);
            ids.add(store().insert("pictures", row("uid", uid, "albumId", 0L, "statusId", status.getLongValue("id"),
                    "picUrl", System.getProperty("starpic.server") + "/img/0_0x0.jpg", "width", 300, "height", 400,
                    "text", text, "tags", new JSONArray(), "artistIds", artists)).getLongValue("id"));
        }
        return ids;
    }

    protected static void likePicture(long uid, long pid) {
        store().insert("picLikes", row("uid", uid, "pid", pid));
    }

    protected static JSONObject row(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    /** The items a recycler list of the app holds. */
    @SuppressWarnings("unchecked")
    protected static <T> List<T> items(View recycler) {
        return ((CommonRecyclerAdapter<T>) ((android.support.v7.widget.RecyclerView) recycler).getAdapter()).getmDatas();
    }

    /** The shown cell of item i in a recycler list of the app (laid out tall enough to hold every item). */
    protected static View cell(View recycler, int i) {
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) recycler;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(i + 1).itemView; // position 0 is the list's blank header
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The fragments a pager screen holds, in page order. */
    protected static List<Fragment> pages(FragmentActivity activity) {
        return activity.getSupportFragmentManager().getFragments();
    }

    /** The text of the latest toast (the app's toasts carry their text in a custom view). */
    protected static String toast() {
        if (ShadowToast.getLatestToast() == null) return null;
        View v = ShadowToast.getLatestToast().getView();
        return v instanceof TextView ? ((TextView) v).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** Every text shown under the view, joined by " | ". */
    protected static String texts(View view) {
        StringBuilder b = new StringBuilder();
        collect(view, b);
        return b.toString();
    }

    private static void collect(View v, StringBuilder b) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) b.append(((TextView) v).getText()).append(" | ");
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), b);
        }
    }

    /** Lets Handler delays on the main looper pass. */
    protected static void idleFor(long ms) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }
}
