package com.quaviro.starpic.fragment;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.quaviro.starpic.AppTest;
import com.quaviro.starpic.R;
import com.quaviro.starpic.activity.SearchActivity;
import com.quaviro.starpic.activity.StarpicActivity;
import com.quaviro.starpic.view.wheel.WheelView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** The search tests' common steps: open search from tab 0, type, pick a type, read what the screen shows. */
public abstract class SearchScreens extends AppTest {

    protected static SearchActivity openSearch() throws Exception {
        return openSearch(R.id.squareTabbarLayout);
    }

    /** The main screen's tab, its title's search button, and the search screen it opens. */
    protected static SearchActivity openSearch(int tab) throws Exception {
        Activity main = Robolectric.buildActivity(StarpicActivity.class).setup().get();
        main.findViewById(tab).performClick();
        settle();
        drainStarted();
        find(main.getWindow().getDecorView(), v -> v.getId() == R.id.yyt_title_right_image).performClick();
        Intent intent = started();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        waitFor(() -> find(search.findViewById(R.id.menu_frame_main), v -> v.getId() == R.id.hot_search_tags_tip) != null);
        settle();
        return search;
    }

    /** Types the keyword (suggestions follow) and presses the keyboard's search key. */
    protected static void search(SearchActivity act, String keyword) {
        EditText input = act.findViewById(R.id.search_input_et);
        input.setText(keyword);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
    }

    /** Opens the type picker, turns its wheel to the row and confirms. */
    protected static void chooseType(SearchActivity act, int row) {
        act.findViewById(R.id.spinner_sel_tv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((WheelView) dialog.findViewById(R.id.search_type_wheelview)).setCurrentItem(row);
        dialog.findViewById(R.id.confirm_sel).performClick();
        settle();
    }

    /** Lets the network answers arrive and the screens lay out. */
    protected static void settle() {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void drainStarted() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
    }

    /** The activity intent the last tap started. */
    protected static Intent started() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        return intent;
    }

    protected static String latestToast() {
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    /** The first shown view under root that matches. */
    protected static View find(View root, Predicate<View> p) {
        List<View> all = findAll(root, p);
        return all.isEmpty() ? null : all.get(0);
    }

    protected static List<View> findAll(View root, Predicate<View> p) {
        List<View> all = new ArrayList<>();
        collect(root, p, all);
        return all;
    }

    private static void collect(View v, Predicate<View> p, List<View> out) {
        if (v == null || v.getVisibility() != View.VISIBLE) return;
        if (p.test(v)) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), p, out);
        }
    }

    /** The shown text view under root whose text is the given one. */
    protected static TextView text(View root, String text) {
        return (TextView) find(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    /** The shown view with the id inside the row (the item's own layout) that shows the text. */
    protected static View inRow(View root, String text, int id) {
        View row = text(root, text);
        while (row != null && row.findViewById(id) == null) row = (View) row.getParent();
        return row == null ? null : row.findViewById(id);
    }

    /** Taps the list row (a recycler's item) that holds the view. */
    protected static void tapRow(View inside) {
        View row = inside;
        while (!(row.getParent() instanceof android.support.v7.widget.RecyclerView)) row = (View) row.getParent();
        row.performClick();
    }

    /** A user nobody signs in as. */
    protected static long newUser(String nickName) {
        return backend.signUp(newPhone(), "secret1", nickName).getJSONObject("user").getLongValue("uid");
    }

    protected static JSONObject put(String table, String json) {
        return backend.store.insert(table, JSONObject.parseObject(json));
    }

    protected static boolean stored(String table, String field, Object value, String field2, Object value2) {
        return backend.store.first(table, r -> String.valueOf(value).equals(r.getString(field))
                && String.valueOf(value2).equals(r.getString(field2))) != null;
    }
}
