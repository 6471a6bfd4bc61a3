/*
 * The start command's driver (not a test: its name keeps plain `mvn test` from running it). It plays the phone's
 * part under Robolectric, the app's host: starts the backend stand-in on 127.0.0.1 (port from -Dstarpic.port,
 * default 8765) and points the app at it, gives the phone Wi-Fi and a gallery, sends the manifest's launcher intent,
 * lets the splash's delay pass, follows the activities the app starts, and prints each screen reached (activity and
 * visible texts). Where a screen waits for the user, it does what a new user would: swipes through the guide, logs
 * in with the seeded account 13800000002 / fan2 and finishes the star picking, so the run ends on the main screen.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package stub.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quaviro.starpic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stub.server.Backend;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Backend backend = new Backend();
        String base = backend.start(Integer.getInteger("starpic.port", 8765));
        System.setProperty("starpic.server", base);
        System.out.println("backend stand-in at " + base);
        Phone.connectWifi();
        ShadowEnvironment.setExternalStorageDirectory(Gallery.STORAGE.toPath());
        Gallery.install();

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = open(launch);
        for (int i = 0; i < 12; i++) {
            Intent next = waitForNext(screen);
            if (next == null) break;
            screen = open(next);
            act(screen);
        }
        backend.stop();
    }

    /** What the user does on the screens that wait for them. */
    private static void act(Activity screen) {
        switch (screen.getClass().getSimpleName()) {
            case "LogoFristActivity": // the guide: swipe to the last page and tap it
                ViewPager pages = (ViewPager) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
                pages.setCurrentItem(pages.getAdapter().getCount() - 1);
                idle(100);
                for (int i = 0; i < pages.getChildCount(); i++) {
                    if (pages.getChildAt(i).hasOnClickListeners()) pages.getChildAt(i).performClick();
                }
                break;
            case "LoginHomeActivity":
                screen.findViewById(R.id.login_title_txt).performClick();
                break;
            case "LoginActivity":
                ((EditText) screen.findViewById(R.id.et_login_email)).setText("13800000002");
                ((EditText) screen.findViewById(R.id.et_login_password)).setText("fan2");
                screen.findViewById(R.id.login_ok_button).performClick();
                break;
            case "GuideAddStarActivity":
                idle(2000);
                screen.findViewById(R.id.id_home_guide_add_iv).performClick();
                break;
            default:
        }
    }

    /** The next screen the app starts, as network answers and delays arrive (up to 10 s). */
    private static Intent waitForNext(Activity screen) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            idle(100);
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next == null) next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(20);
        }
        return null;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        Activity a = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        idle(500);
        List<String> texts = new ArrayList<>();
        collect(a.getWindow().getDecorView(), texts);
        System.out.println("screen: " + a.getClass().getSimpleName() + " " + texts);
        return a;
    }

    private static void collect(View v, List<String> texts) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            texts.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
        }
    }
}
