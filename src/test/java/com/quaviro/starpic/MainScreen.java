package com.quaviro.starpic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quaviro.starpic.activity.StarpicActivity;
import com.quaviro.starpic.utils.SharedPreferencesForeverHelper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stub.server.Store;

/** Helpers of the main-screen tests: the signed-in main screen, what it shows, and content put in the store. */
public final class MainScreen {
    private MainScreen() {
    }

    /** The main screen as a signed-in user reaches it, past the first-run overlay, with its start-up calls answered. */
    public static StarpicActivity open() {
        SharedPreferencesForeverHelper.getEditor().putBoolean("isGuideDisplay", true).commit();
        StarpicActivity main = Robolectric.buildActivity(StarpicActivity.class).setup().get();
        settle();
        return main;
    }

    /** The view of the tab's fragment (0 square ... 3 mine), opening the tab first. */
    public static View tab(StarpicActivity main, int index) {
        int[] ids = {R.id.squareTabbarLayout, R.id.talkTabbarLayout, R.id.messageTabbarLayout, R.id.myTabbarLayout};
        main.findViewById(ids[index]).performClick();
        settle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) return f.getView();
        }
        throw new AssertionError("no tab shown");
    }

    /** The view of a page of the pager in the given view (a tab's square_pager), made the current page. */
    public static View page(View tab, int index) {
        ViewPager pager = (ViewPager) tab.findViewById(R.id.square_pager);
        pager.setCurrentItem(index);
        settle();
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    /** Lets network answers, background parsing and short delays run. */
    public static void settle() {
        for (int i = 0; i < 15; i++) {
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The shown views (under root) whose text is the given one. */
    public static List<TextView> texts(View root, String text) {
        List<TextView> found = new ArrayList<>();
        collect(root, text, found);
        return found;
    }

    private static void collect(View v, String text, List<TextView> found) {
        if (!v.isShown()) return;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) found.add((TextView) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), text, found);
        }
    }

    public static boolean shows(View root, String text) {
        return !texts(root, text).isEmpty();
    }

    /** Taps the shown view with that text (or its nearest clickable parent). */
    public static void tap(View root, String text) {
        List<TextView> found = texts(root, text);
        if (found.isEmpty()) throw new AssertionError("no view shows " + text);
        View v = found.get(0);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        settle();
    }

    /** The text of the latest toast (the app's ToastUtils shows it in its own view). */
    public static String toast() {
        if (ShadowToast.getLatestToast() == null) return null;
        View v = ShadowToast.getLatestToast().getView();
        return v instanceof TextView ? ((TextView) v).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    public static Intent started(Activity a) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        if (intent == null) throw new AssertionError("nothing started");
        return intent;
    }

    /** An upload post of the user with one picture per text, as /statuses/post.json stores them; returns the pictures. */
    public static List<JSONObject> post(Store s, long uid, String[] tags, long[] artistIds, String... texts) {
        synchronized (s) {
            JSONArray stars = new JSONArray();
            for (long id : artistIds) stars.add(id);
            JSONObject status = new JSONObject();
            status.put("uid", uid);
            status.put("text", texts[0]);
            status.put("tags", JSONArray.parseArray(JSONArray.toJSONString(tags)));
            s.insert("statuses", status);
            List<JSONObject> pics = new ArrayList<>();
            for (String text : texts) {
                JSONObject p = new JSONObject();
                p.put("uid", uid);
                p.put("statusId", status.getLongValue("id"));
                p.put("picUrl", System.getProperty("starpic.server") + "/img/0_0x0.jpg");
                p.put("width", 640);
                p.put("height", 480);
                p.put("text", text);
                p.put("tags", status.get("tags"));
                p.put("artistIds", stars);
                pics.add(s.insert("pictures", p));
            }
            return pics;
        }
    }

    public static JSONObject row(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }
}
