package com.quaviro.starpic;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quaviro.starpic.utils.SharedPreferencesHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;


/** Helpers for the messages, chat, settings and sharing tests. */
public abstract class MessagesTestBase extends AppTest {

    /** A record put straight into the backend stand-in's store (setup data of other screens). */
    protected static JSONObject insert(String table, Object... kv) {
        synchronized (backend.store) {
            return backend.store.insert(table, obj(kv));
        }
    }

    /** What other screens keep when a user acts on someone else's content. */
    protected static void notify(long owner, long from, String source, Object... data) {
        synchronized (backend.store) {
            backend.store.notify(owner, from, source, obj(data));
        }
    }

    protected static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    /** Another signed-up user (the login answer: access_token and user). */
    protected static JSONObject otherUser(String nickName) {
        return backend.signUp(newPhone(), "secret1", nickName);
    }

    /** The signed-in user of the app, for calls made as them. */
    protected static JSONObject me() {
        return obj("access_token", SharedPreferencesHelper.getSharedPreferences().getString("mStarpicAccess_token", ""));
    }

    protected static long uid(JSONObject login) {
        return login.getJSONObject("user").getLongValue("uid");
    }

    /** A request to the backend stand-in as the given user (another user's part, made through the shared producers). */
    protected static JSONObject call(JSONObject login, String path, String... kv) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("starpic.server") + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        if (login != null) c.setRequestProperty("Authorization", "Bearer " + login.getString("access_token"));
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        JSONObject answer = JSON.parseObject(bytes.toString("UTF-8"));
        answer.put("status", c.getResponseCode());
        return answer;
    }

    /** The text of the toast shown last, or null. */
    protected static String toast() {
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : ((TextView) t.getView()).getText().toString();
    }

    /** The next screen the app started through its application context (UIUtils.startActivity). */
    protected static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The rows a list shows (its header and footer left out). */
    protected static List<View> rows(RecyclerView list) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            int type = list.getChildViewHolder(v).getItemViewType();
            if (type != 7 && type != 8) rows.add(v);
        }
        return rows;
    }

    /** The row showing the given text. */
    protected static View row(RecyclerView list, String text) {
        for (View v : rows(list)) {
            if (texts(v).contains(text)) return v;
        }
        return null;
    }

    /** Taps the shown text (the nearest view that takes the tap). */
    protected static void tap(View root, String text) {
        View v = find(root, text);
        if (v == null) throw new AssertionError("not shown: " + text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    protected static View find(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The texts shown in a view and its children. */
    protected static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) return;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Lets answers that change nothing visible arrive. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 600;
        waitFor(() -> System.currentTimeMillis() > end);
    }
}
