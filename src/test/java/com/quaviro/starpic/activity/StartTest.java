/*
 * Starts the app the way the launcher does and follows each route out of the splash. FirstActivity
 * leads to LogoActivity, which saves the server time and, after a three-second delay, opens one of
 * three screens depending on stored state: the guide pages, the main screen or login home.
 */
package com.quaviro.starpic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.quaviro.starpic.AppTest;
import com.quaviro.starpic.FirstActivity;
import com.quaviro.starpic.utils.SharedPreferencesHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Open the app from its launcher: splash, server-time sync, routing. */
public class StartTest extends AppTest {

    /** The launcher intent as the home screen sends it, and the splash it leads to. */
    private static Activity splash() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.quaviro.starpic");
        // The manifest's launcher entry must point at FirstActivity.
        assertEquals(FirstActivity.class.getName(), launch.getComponent().getClassName());
        Activity first = Robolectric.buildActivity(FirstActivity.class, launch).setup().get();
        Activity logo = next(first);
        assertTrue(logo instanceof LogoActivity);
        return logo;
    }

    private static void splashDelay() {
        // Advances the main looper's clock by three seconds so the splash's delayed routing runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void firstRunShowsGuidePagesThenLoginHome() throws Exception {
        Activity logo = splash();
        waitFor(() -> SharedPreferencesHelper.getSharedPreferences().getLong("mTimeServer", 0) != 0);
        long serverTime = SharedPreferencesHelper.getSharedPreferences().getLong("mTimeServer", 0);
        // The saved server time must be within one minute of the local clock.
        assertTrue(Math.abs(serverTime - System.currentTimeMillis()) < 60000);

        splashDelay();
        Activity guide = next(logo);
        assertTrue(guide instanceof LogoFristActivity);
        assertTrue(logo.isFinishing());
        // swipe to the last guide page and tap it
        ViewPager pages = (ViewPager) ((ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0);
        // Jumps to the last page and idles so its view is laid out; the loop then clicks every
        // page child that has a listener.
        pages.setCurrentItem(pages.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (pages.getChildAt(i).hasOnClickListeners()) pages.getChildAt(i).performClick();
        }
        assertTrue(next(guide) instanceof LoginHomeActivity);
    }

    @Test
    public void signedInRunGoesStraightToTheMainScreen() throws Exception {
        // A logged-in user skips both the guide and login home.
        loginNewUser("阿星");
        Activity logo = splash();
        splashDelay();
        assertTrue(next(logo) instanceof StarpicActivity);
    }

    @Test
    public void laterRunGoesStraightToLoginHome() throws Exception {
        // isVideoDisplay true means the guide was already seen, so with no login the splash goes
        // to login home.
        SharedPreferencesHelper.getEditor().putBoolean("isVideoDisplay", true).commit();
        Activity logo = splash();
        splashDelay();
        assertTrue(next(logo) instanceof LoginHomeActivity);
    }
}
