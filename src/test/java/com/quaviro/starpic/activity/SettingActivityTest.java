/*
 * Exercises the settings screen end to end. It covers the push switch, which needs a client id
 * saved through MessageService and writes a pushSettings row to the backend. It also covers the
 * sound and friend switches, which are held only by the screen, and clearing the cache folder
 * after a confirm dialog. The remaining tests cover the update check, the feedback conversation,
 * and the rules and about pages. The two helpers read the user's push row from the backend store
 * and the saved push flag from shared preferences.
 */
package com.quaviro.starpic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.quaviro.starpic.MessagesTestBase;
import com.quaviro.starpic.MessageService;
import com.quaviro.starpic.R;
import com.quaviro.starpic.activity.lick.WebActivity;
import com.quaviro.starpic.utils.SharedPreferencesHelper;
import com.umeng.fb.ConversationActivity;
import com.umeng.fb.FeedbackAgent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

/** The settings screen (MyFragment's gear). Recommending the app is with the sharing tests. */
public class SettingActivityTest extends MessagesTestBase {

    private static JSONObject pushSetting(long uid) {
        // Synchronizes on the store like every other store access in these tests; returns null
        // when the user has no push row, which the second test relies on.
        synchronized (backend.store) {
            return backend.store.first("pushSettings", p -> p.getLongValue("uid") == uid);
        }
    }

    private static boolean pushSaved() {
        // Defaults to true, so an unset key reads as push on and only a saved switch-off reads
        // false.
        return SharedPreferencesHelper.getSharedPreferences().getBoolean("mStarpicPushMessage", true);
    }

    @Test
    public void pushSwitchSendsTheClientIdThePushServiceGot() throws Exception {
        long me = loginNewUser("不想被打扰").getLongValue("uid");
        // the main screen starts the push SDK, which hands its client id to the app's MessageService
        launch(StarpicActivity.class);
        Intent[] service = new Intent[1];
        // Polls until the launched main screen has started a service; the one-element array lets
        // the lambda hand the intent out.
        waitFor(() -> (service[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null);
        assertEquals(MessageService.class.getName(), service[0].getComponent().getClassName());
        // Starting the service by hand delivers the client id, which ends up under
        // mStarpicClientid as the next assert checks.
        Robolectric.buildService(MessageService.class, service[0]).create().startCommand(0, 1);
        String clientId = service[0].getStringExtra("clientid");
        assertEquals(clientId, SharedPreferencesHelper.getSharedPreferences().getString("mStarpicClientid", ""));

        SettingActivity settings = launch(SettingActivity.class).get();
        CheckBox push = settings.findViewById(R.id.id_message_remind_checkbox);
        assertTrue(push.isChecked());
        push.performClick();
        // The switch saves asynchronously, so wait for the flag first; the backend row then holds
        // the client id prefixed with gt- as device token and allow false.
        waitFor(() -> !pushSaved());
        assertEquals("gt-" + clientId, pushSetting(me).getString("deviceToken"));
        assertFalse(pushSetting(me).getBooleanValue("allow"));
        // A freshly launched settings screen reads the saved state and shows the switch off.
        assertFalse(((CheckBox) launch(SettingActivity.class).get().findViewById(R.id.id_message_remind_checkbox)).isChecked());
    }

    @Test
    public void withoutAClientIdThePushSwitchIsRefusedAndTheOtherSwitchesStayOnTheScreen() throws Exception {
        long me = loginNewUser("没有推送的人").getLongValue("uid");
        SettingActivity settings = launch(SettingActivity.class).get();
        settings.findViewById(R.id.id_message_remind_checkbox).performClick();
        settle();
        // With no client id stored, the click changes nothing: the flag stays true and no push row
        // is written.
        assertTrue(pushSaved());
        assertNull(pushSetting(me));
        // The sound and friend switches (on at first) are only kept by the screen
        CheckBox sound = settings.findViewById(R.id.id_sound_checkbox), friends = settings.findViewById(R.id.id_friends_checkbox);
        sound.performClick();
        friends.performClick();
        assertFalse(sound.isChecked() || friends.isChecked());
        // A new screen shows sound on again, so the earlier change was never saved.
        assertTrue(((CheckBox) launch(SettingActivity.class).get().findViewById(R.id.id_sound_checkbox)).isChecked());
    }

    @Test
    public void clearCacheEmptiesTheCacheFolderAfterAsking() throws Exception {
        loginNewUser("清缓存的人");
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pics");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "a.jpg"))) {
            // 3072 bytes is exactly 3 KB, which the size label must show as 3.00KB.
            out.write(new byte[3072]);
        }
        SettingActivity settings = launch(SettingActivity.class).get();
        TextView size = settings.findViewById(R.id.id_setting_clear_cache_tv);
        assertEquals("3.00KB", size.getText().toString());
        settings.findViewById(R.id.id_setting_clear_cache_rl).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(texts(ask.getWindow().getDecorView()).contains("是否清空缓存数据？"));
        // The left button cancels and leaves the folder in place; the right one, below, confirms
        // and deletes it.
        ask.findViewById(R.id.share_dlg_btn_left).performClick();
        assertTrue(dir.exists());
        settings.findViewById(R.id.id_setting_clear_cache_rl).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_dlg_btn_right).performClick();
        assertFalse(dir.exists());
        // After clearing, the label reads 0K and a success toast is shown.
        assertEquals("0K", size.getText().toString());
        assertEquals("清理缓存成功", toast());
    }

    @Test
    public void updateCheckSaysThisIsTheLatestVersion() throws Exception {
        loginNewUser("检查更新的人");
        SettingActivity settings = launch(SettingActivity.class).get();
        settings.findViewById(R.id.id_setting_update_rl).performClick();
        // The update check answers asynchronously, so poll the latest toast.
        waitFor(() -> "您已经是最新版本".equals(toast()));
    }

    @Test
    public void feedbackScreenKeepsAndListsEachSentMessageButNotAnEmptyOne() throws Exception {
        loginNewUser("有话要说");
        SettingActivity settings = launch(SettingActivity.class).get();
        settings.findViewById(R.id.id_setting_feedback_rl).performClick();
        ConversationActivity feedback = next(settings);
        ViewGroup screen = (ViewGroup) ((ViewGroup) feedback.findViewById(android.R.id.content)).getChildAt(0);
        ListView list = (ListView) screen.getChildAt(0);
        EditText text = (EditText) screen.getChildAt(1);
        // The list's size on opening is used as the start index of this test's entries in
        // FeedbackAgent.SENT.
        int before = list.getCount();
        // The blank middle message must be dropped, leaving the other two in order, both in SENT
        // and in the list.
        for (String message : new String[]{"图片加载有点慢", "  ", "希望能加夜间模式"}) {
            text.setText(message);
            tap(screen, "发送");
        }
        List<String> sent = Arrays.asList("图片加载有点慢", "希望能加夜间模式");
        assertEquals(sent, FeedbackAgent.SENT.subList(before, FeedbackAgent.SENT.size()));
        settle();
        assertTrue(texts(list).containsAll(sent));
    }

    @Test
    public void rulesAndAboutPages() throws Exception {
        loginNewUser("看规则的人");
        SettingActivity settings = launch(SettingActivity.class).get();
        settings.findViewById(R.id.id_setting_prestige_rl).performClick();
        // The rules row opens the web screen with the page address in the id extra and its title
        // in the title extra.
        Intent rules = shadowOf(settings).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), rules.getComponent().getClassName());
        assertEquals("http://m.musicsite.example/tian/rule", rules.getStringExtra("id"));
        assertEquals("声望值/等级/积分规则", rules.getStringExtra("title"));

        settings.findViewById(R.id.id_setting_about_rl).performClick();
        // The about screen shows the version and opens the terms page through the same web-screen
        // extras.
        AboutActivity about = next(settings);
        assertEquals("1.0.0", ((TextView) about.findViewById(R.id.id_version_about)).getText().toString());
        about.findViewById(R.id.id_version_copyright).performClick();
        Intent terms = shadowOf(about).getNextStartedActivity();
        assertEquals("http://m.musicapp.example/tian/copyright", terms.getStringExtra("id"));
        assertEquals("舔服务条款及版权声明", terms.getStringExtra("title"));
    }
}
