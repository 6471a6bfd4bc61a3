/*
 * Tests the profile tab (tab 3) of the main screen against the backend store. It covers name,
 * follower counts and sign-in run, signing in once a day, and picking and cropping a new
 * background and avatar through Gallery. It also covers a profile that fails its first load
 * offline and loads on retry. Store rows are changed under the store's lock before the screen
 * opens, and background uploads are awaited through preferences, the store and toasts. After each
 * test, the uploader's jobs are cleared.
 */
package com.quaviro.starpic.fragment;

import static com.quaviro.starpic.MainScreen.tab;
import static com.quaviro.starpic.MainScreen.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quaviro.starpic.AppTest;
import com.quaviro.starpic.MainScreen;
import com.quaviro.starpic.R;
import com.quaviro.starpic.activity.HomeOtherActivity;
import com.quaviro.starpic.activity.LikeAndHateActivity;
import com.quaviro.starpic.activity.SettingActivity;
import com.quaviro.starpic.activity.StarpicActivity;
import com.quaviro.starpic.upload.UploadManager;
import com.quaviro.starpic.utils.SharedPreferencesHelper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.LocalDate;

import stub.host.Gallery;
import stub.host.Phone;

/** Tab 3, my profile, the daily sign-in, and changing the profile background and the avatar. */
public class MyFragmentTest extends AppTest {

    @After
    public void freeTheUploader() {
        // The uploader is a singleton, so clearing its jobs keeps one test's upload from reaching
        // the next.
        UploadManager.getInstance().deleteAllJob();
    }

    private static JSONObject me(long uid) {
        return backend.store.find("users", uid);
    }

    private static void signedOn(long uid, int... daysAgo) {
        // Dates are ISO yyyy-MM-dd strings counted back from today, so daysAgo 1, 2, 5 gives
        // yesterday, the day before and five days back.
        JSONArray days = new JSONArray();
        for (int d : daysAgo) days.add(LocalDate.now().minusDays(d).toString());
        synchronized (backend.store) {
            me(uid).put("signDays", days);
        }
    }

    private static String text(View mine, int id) {
        return ((TextView) mine.findViewById(id)).getText().toString();
    }

    private static void offline() {
        // Removes the active network from the application's connectivity service.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
    }

    @Test
    public void profileShowsMeMyCountsAndSignInRun() throws Exception {
        long fan = backend.signUp(newPhone(), "secret1", "小粉丝").getJSONObject("user").getLongValue("uid");
        long uid = loginNewUser("有粉丝的人").getLongValue("uid");
        // Yesterday and the day before form a run of 2. The day five back is not joined to it, as
        // the "2" asserted below shows.
        signedOn(uid, 1, 2, 5);
        synchronized (backend.store) {
            // The fan follows this user, so one follower and no follows reads 1/0.
            backend.store.insert("follows", MainScreen.row("uid", fan, "followId", uid));
        }
        StarpicActivity main = MainScreen.open();
        View mine = tab(main, 3);
        assertEquals("有粉丝的人", text(mine, R.id.user_name));
        assertEquals("1/0", text(mine, R.id.id_vermicelli_value));
        assertEquals("2", text(mine, R.id.id_my_sign_right_tv));

        mine.findViewById(R.id.fans_attation_layout).performClick();
        Intent fans = MainScreen.started(main);
        assertEquals(LikeAndHateActivity.class.getName(), fans.getComponent().getClassName());
        // The fans page is opened with come_flag 2 and the user's id as an int extra.
        assertEquals(2, fans.getIntExtra("come_flag", 0));
        assertEquals(uid, fans.getIntExtra("star_id", 0));
        mine.findViewById(R.id.id_setting_img).performClick();
        assertEquals(SettingActivity.class.getName(), MainScreen.started(main).getComponent().getClassName());
    }

    @Test
    public void signInRaisesTheRunOnceADay() throws Exception {
        long uid = loginNewUser("天天签到").getLongValue("uid");
        signedOn(uid, 1);
        StarpicActivity main = MainScreen.open();
        View mine = tab(main, 3);
        // Signed only yesterday, the run is 1.
        assertEquals("1", text(mine, R.id.id_my_sign_right_tv));

        mine.findViewById(R.id.id_my_sign_ll).performClick();
        MainScreen.settle();
        // Signing in shows the success toast, raises the run to 2 and adds today's date in the
        // store.
        assertEquals("签到成功", toast());
        assertEquals("2", text(mine, R.id.id_my_sign_right_tv));
        assertTrue(me(uid).getJSONArray("signDays").contains(LocalDate.now().toString()));

        mine.findViewById(R.id.id_my_sign_ll).performClick();
        MainScreen.settle();
        // A second sign-in the same day is refused and adds no date.
        assertEquals("今天已经签到过了", toast());
        assertEquals("2", text(mine, R.id.id_my_sign_right_tv));
        assertEquals(2, me(uid).getJSONArray("signDays").size());

        offline();
        mine.findViewById(R.id.id_my_sign_ll).performClick();
        // Offline, the tap is refused with "network not connected".
        assertEquals("网络未连接", toast());
    }

    @Test
    public void backgroundIsPickedCroppedUploadedAndKept() throws Exception {
        long uid = loginNewUser("换背景").getLongValue("uid");
        StarpicActivity main = MainScreen.open();
        View mine = tab(main, 3);
        mine.findViewById(R.id.id_home_detaile_image).performClick();
        // Tapping the background picks a 1200×800 image and crops it. The wait polls preferences
        // for the uploaded URL.
        Gallery.pick(main, Gallery.put("DCIM/Camera/beach.jpg", 1200, 800, 0x3366cc, 0));
        Gallery.crop(main);
        waitFor(() -> SharedPreferencesHelper.getSharedPreferences().getString("mStarpicBgImgUrl", null) != null);

        String bg = SharedPreferencesHelper.getSharedPreferences().getString("mStarpicBgImgUrl", null);
        // The same URL is on the user's row, and the host serves an image 950 pixels wide there.
        assertEquals(bg, me(uid).getString("bgImgUrl"));
        HttpURLConnection image = (HttpURLConnection) new URL(bg).openConnection();
        assertEquals(200, image.getResponseCode());
        assertEquals(950, javax.imageio.ImageIO.read(image.getInputStream()).getWidth());
    }

    @Test
    public void avatarIsUploadedUnlessAnUploadIsRunning() throws Exception {
        long uid = loginNewUser("换头像").getLongValue("uid");
        StarpicActivity main = MainScreen.open();
        View mine = tab(main, 3);
        mine.findViewById(R.id.id_round_image).performClick();
        Gallery.pick(main, Gallery.put("DCIM/Camera/face.jpg", 600, 900, 0x3366cc, 0));
        Gallery.crop(main);
        // 修改成功 ("changed successfully") marks the avatar upload as done.
        waitFor(() -> "修改成功".equals(toast()));

        String avatar = SharedPreferencesHelper.getSharedPreferences().getString("mStarpicSmallAvatar", null);
        assertEquals(avatar, me(uid).getString("headImg"));
        // The small avatar is the full URL with _0x0. replaced by _100x100., so x_0x0.jpg becomes
        // x_100x100.jpg. The preference holds the full URL.
        assertEquals(avatar.replace("_0x0.", "_100x100."), me(uid).getString("smallAvatar"));

        // With the uploader marked busy, the cropped avatar is refused with the please-wait toast.
        UploadManager.getInstance().setUploading(true);
        mine.findViewById(R.id.id_round_image).performClick();
        Gallery.pick(main, Gallery.put("DCIM/Camera/face2.jpg", 600, 600, 0x3366cc, 0));
        Gallery.crop(main);
        assertEquals("已有上传文件，请稍等！", toast());

        offline();
        mine.findViewById(R.id.id_round_image).performClick();
        // Offline, tapping the avatar is refused with "network not connected".
        assertEquals("网络未连接", toast());
    }

    @Test
    public void followingSomeoneBeforeMyProfileFirstLoadsLeavesMyTabToLoadOnRetry() throws Exception {
        loginNewUser("断网开机");
        long host = backend.signUp(newPhone(), "secret1", "被关注者").getJSONObject("user").getLongValue("uid");
        // The network is off at start, so the profile tab fails its first load.
        offline();
        StarpicActivity main = MainScreen.open();
        View mine = tab(main, 3);
        Phone.connectWifi();
        // Opens another user's home page directly, with that user's id.
        Intent intent = new Intent(main, HomeOtherActivity.class).putExtra(HomeOtherActivity.PARAMS_ID, host)
                .putExtra(HomeOtherActivity.PARAMS_FLAG_V, HomeOtherActivity.FLAG_LIKE_HEAT);
        HomeOtherActivity page = Robolectric.buildActivity(HomeOtherActivity.class, intent).setup().get();
        waitFor(() -> "被关注者".equals(((TextView) page.findViewById(R.id.user_name)).getText().toString()));
        page.findViewById(R.id.id_home_page_vip_attemtion).performClick(); // the follow tells my tab to refresh its counts
        // The follow must be stored before the tab is retried.
        waitFor(() -> backend.store.first("follows", f -> f.getLongValue("followId") == host) != null);
        MainScreen.settle();

        mine.findViewById(R.id.retry_net_btn).performClick();
        waitFor(() -> "断网开机".equals(text(mine, R.id.user_name)));
        // Retry loads the profile with no followers and one follow, shown as 0/1.
        assertEquals("0/1", text(mine, R.id.id_vermicelli_value));
    }
}
