package com.quaviro.starpic.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.starpic.AppTest;
import com.quaviro.starpic.constants.AppConstants;
import com.quaviro.starpic.utils.LoginUtils;
import com.quaviro.starpic.utils.SharedPreferencesHelper;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The account screens' tests: typing into and clicking the screens, the toast on show, the text messages the
 * backend stand-in sends (its log is the SMS gateway).
 */
public abstract class AccountTestBase extends AppTest {
    private static final List<String> SMS = new CopyOnWriteArrayList<>();

    static {
        Logger.getLogger("stub.server").addHandler(new Handler() {
            @Override
            public void publish(LogRecord r) {
                if (r.getMessage().startsWith("SMS to ")) SMS.add(r.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }

    /** The code countdowns are statics of the app: a new run of the screens starts without one. */
    @Before
    public void noCountdown() {
        AppConstants.CODE_VALID_TIME = 0;
        AppConstants.REGIST_CODE_VALID_TIME = 0;
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The text of the toast on show (the app's toasts carry their own text view). */
    public static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) return null;
        return t.getView() instanceof TextView ? ((TextView) t.getView()).getText().toString()
                : ShadowToast.getTextOfLatestToast();
    }

    /** Waits for a toast with this text, shown after this call. */
    public static void waitForToast(String text) {
        ShadowToast.reset();
        waitFor(() -> text.equals(toast()));
    }

    public static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The code in the latest text message sent to the phone, or null. */
    public static String smsCode(String phone) {
        for (int i = SMS.size() - 1; i >= 0; i--) {
            Matcher m = Pattern.compile("^SMS to " + phone + ": .*?(\\d{6})").matcher(SMS.get(i));
            if (m.find()) return m.group(1);
        }
        return null;
    }

    /** Waits for the activity to start another one and takes its intent. */
    public static Intent started(Activity a) {
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    public static String startedClass(Activity a) {
        return started(a).getComponent().getClassName();
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T build(Intent intent) throws ClassNotFoundException {
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent)
                .setup().get();
    }

    public static SharedPreferences prefs() {
        return SharedPreferencesHelper.getSharedPreferences();
    }

    public static boolean loggedIn() {
        return LoginUtils.getInstance().isLogined();
    }

    public static void offline() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }
}
