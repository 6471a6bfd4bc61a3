package com.quaviro.starpic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.quaviro.starpic.utils.LoginUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import stub.host.Gallery;
import stub.host.Phone;
import stub.server.Backend;

/**
 * Base of the app's tests: one backend stand-in for the whole run (HttpClients reaches it through the
 * starpic.server setting), the app's per-run caches reset before each test, and helpers to wait for network
 * answers on the main looper and to follow the activities the app starts. Fresco is left running after a test:
 * the app initializes it again as the next test starts, and a layout pass left over from a test runs just before.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static Backend backend;
    private static String server;
    private static long nextPhone = 13900000000L;

    @Before
    public void startBackend() throws Exception {
        if (backend == null) {
            backend = new Backend();
            server = backend.start(0);
        }
        // a test class in another sandbox (e.g. native graphics) has its own backend: point the app at this one
        System.setProperty("starpic.server", server);
        resetStatics();
        Phone.connectWifi();
        // one phone storage for the run: the app keeps paths under it in static fields (FileUtil)
        ShadowEnvironment.setExternalStorageDirectory(Gallery.STORAGE.toPath());
    }

    /**
     * A request still running when the test ends would answer while the next test's application is being set up,
     * and its callback would run against this test's finished one: let them finish now, so the answers go with this
     * test's looper queue.
     */
    @After
    public void finishRequests() throws Exception {
        Field client = HttpClients.class.getDeclaredField("mClient");
        client.setAccessible(true);
        ThreadPoolExecutor requests = (ThreadPoolExecutor) ((AsyncHttpClient) client.get(null)).getThreadPool();
        long end = System.currentTimeMillis() + 10000;
        while (requests.getActiveCount() > 0 && System.currentTimeMillis() < end) Thread.sleep(10);
    }

    /** Caches that the app keeps in static fields hold the previous test's Application: drop them. */
    private static void resetStatics() throws Exception {
        clear("com.quaviro.starpic.utils.SharedPreferencesHelper", "mSharedPreferences", "mEditor");
        clear("com.quaviro.starpic.utils.SharedPreferencesForeverHelper", "mSharedPreferences", "mEditor");
        clear("com.quaviro.starpic.openshare.MenuUtils", "menuUtils", "shareType", "dataType", "dataId");
        clear("com.quaviro.starpic.utils.NotificationUtil", "util");
        clear("com.quaviro.starpic.MessageService", "messageString");
        clear("com.quaviro.starpic.upload.UploadManager", "instance");
        clear("de.greenrobot.event.EventBus", "defaultInstance");
        // endless animations of an earlier test's screens (the refresh dog) would keep nineoldandroids from
        // scheduling frames for new ones: its frame message went with the earlier test's looper queue
        com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
    }

    private static void clear(String className, String... fields) throws Exception {
        Class<?> c = Class.forName(className);
        for (String name : fields) {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /**
     * Runs the main looper until the condition holds (network answers arrive there), or fails after 30 s. The
     * looper's clock moves on as the wait goes, so frames (layout passes) are drawn meanwhile and after.
     */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                // let the screen draw what arrived
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                return;
            }
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lays a recycler list out short (480 x 100) and scrolls it to its bottom, where it asks for its next page. */
    protected static void scrollToTheBottom(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 100);
        list.scrollBy(0, 1000000);
    }

    /** The next activity that the given one started, created and shown the way the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static <T extends Activity> ActivityController<T> launch(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup();
    }

    /** A phone number no earlier test used. */
    protected static String newPhone() {
        return String.valueOf(++nextPhone);
    }

    /** Signs a new user in through the app's own LoginUtils.doLogin, with the answer the stand-in gives. */
    protected static JSONObject loginNewUser(String nickName) throws Exception {
        JSONObject answer = backend.signUp(newPhone(), "secret1", nickName);
        LoginUtils.getInstance().doLogin(new org.json.JSONObject(answer.toJSONString()));
        return answer.getJSONObject("user");
    }
}
