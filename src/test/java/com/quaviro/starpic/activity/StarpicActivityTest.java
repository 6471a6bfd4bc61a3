/*
 * Checks what the main screen does when a logged-in user opens it. It keeps the IM token and chat
 * blacklist, and passes the push client id through MessageService. It picks the opening page from
 * the user's subscriptions and shows a one-time guide overlay. It shows a bind-phone prompt driven
 * by bindCount, and opens the messages tab from a push payload. Setup rows go straight into
 * backend.store under its lock, and state carried between launches lives in the two
 * shared-preference helpers.
 */
package com.quaviro.starpic.activity;

import static com.quaviro.starpic.MainScreen.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.starpic.AppTest;
import com.quaviro.starpic.MainScreen;
import com.quaviro.starpic.MessageService;
import com.quaviro.starpic.R;
import com.quaviro.starpic.StarpicApp;
import com.quaviro.starpic.utils.SharedPreferencesForeverHelper;
import com.quaviro.starpic.utils.SharedPreferencesHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The main screen's start-up after login. */
public class StarpicActivityTest extends AppTest {

    @Test
    public void startUpConnectsImKeepsBlackListInitsPushAndOpensLikes() throws Exception {
        long uid = loginNewUser("小林").getLongValue("uid");
        // A second account, whose uid goes on the user's chat blacklist below.
        long blocked = backend.signUp(newPhone(), "secret1", "烦人精").getJSONObject("user").getLongValue("uid");
        synchronized (backend.store) {
            backend.store.insert("imBlacks", row("uid", uid, "blackUid", blocked));
            // One subscription makes the screen open on page 1 of the square pager rather than
            // page 0.
            backend.store.insert("subs", row("uid", uid, "artistId", 12L));
        }
        StarpicActivity main = MainScreen.open();

        // the IM token the backend issued is kept, and the connect it allowed fetched the chat blacklist
        assertTrue(SharedPreferencesHelper.getSharedPreferences().getString("token", "").startsWith(uid + ":"));
        // The kept token starts with the uid and a colon, and the blacklisted uid is known to the
        // app once the connect has run.
        assertTrue(StarpicApp.isBlack(blocked));
        // push: Getui hands its client id to the app's MessageService, which keeps it
        Intent push = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The started service carries the client-id action; running it stores the extra in
        // preferences.
        assertEquals(MessageService.ACTION_CLIENTID, push.getAction());
        Robolectric.buildService(MessageService.class, push).create().startCommand(0, 1);
        assertEquals(push.getStringExtra("clientid"),
                SharedPreferencesHelper.getSharedPreferences().getString("mStarpicClientid", null));
        // a liked star: tab 0 shows 喜欢
        assertEquals(1, ((ViewPager) main.findViewById(R.id.square_pager)).getCurrentItem());
        // no forced update (the online setting is empty): the screen stays
        assertFalse(main.isFinishing());
        // No started activity means no update screen replaced this one.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void firstRunShowsTheGuideOverlayOnce() throws Exception {
        loginNewUser("新人");
        // Built directly, so the guide flag is still unset and the overlay is added as the last
        // child of the content view.
        StarpicActivity main = Robolectric.buildActivity(StarpicActivity.class).setup().get();
        MainScreen.settle();
        ViewGroup content = main.findViewById(android.R.id.content);
        View overlay = content.getChildAt(content.getChildCount() - 1);
        assertTrue(overlay instanceof ImageView);
        // nothing liked: tab 0 stays on 广场
        assertEquals(0, ((ViewPager) main.findViewById(R.id.square_pager)).getCurrentItem());

        overlay.performClick();
        // Tapping removes the overlay, leaving only the layout, and sets isGuideDisplay in the
        // forever preferences, so the second launch adds no overlay.
        assertEquals(1, content.getChildCount());
        assertTrue(SharedPreferencesForeverHelper.getSharedPreferences().getBoolean("isGuideDisplay", false));
        StarpicActivity again = Robolectric.buildActivity(StarpicActivity.class).setup().get();
        assertEquals(1, ((ViewGroup) again.findViewById(android.R.id.content)).getChildCount());
    }

    /**
     * Sets the launch counter, clears earlier dialogs and opens the main screen; returns the
     * dialog shown during that launch, or null if none was.
     */
    private static Dialog launchAt(int bindCount) {
        SharedPreferencesHelper.getEditor().putInt("bindCount", bindCount).commit();
        ShadowDialog.reset();
        MainScreen.open();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void bindPhonePromptOnTheTenthAndEveryHundredthLaunch() throws Exception {
        loginNewUser("没绑手机");
        // At 8 no prompt shows, and the launch raises the counter to 9.
        assertNull(launchAt(8));
        assertEquals(9, SharedPreferencesHelper.getSharedPreferences().getInt("bindCount", 0));

        // At 10 the prompt shows and the counter moves to 11; 200 prompts as well.
        Dialog prompt = launchAt(10);
        assertEquals(getString(R.string.bind_phone_title), ((TextView) prompt.findViewById(R.id.id_content_tv)).getText().toString());
        assertEquals(11, SharedPreferencesHelper.getSharedPreferences().getInt("bindCount", 0));
        // "去绑定" opens the binding screen
        prompt.findViewById(R.id.share_dlg_btn_right).performClick();
        Intent bind = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AccountBindingPhoneActivity.class.getName(), bind.getComponent().getClassName());

        // "知道了" with "下次不再提醒" ticked: never again
        prompt = launchAt(200);
        ((CheckBox) prompt.findViewById(R.id.id_not_message_checkbox)).setChecked(true);
        // The left button with the box ticked closes the prompt and suppresses later ones, so 300
        // shows none.
        prompt.findViewById(R.id.share_dlg_btn_left).performClick();
        assertFalse(prompt.isShowing());
        assertNull(launchAt(300));

        // a bound phone (bindStatus 4) is never prompted
        SharedPreferencesHelper.getEditor().putBoolean("bindNextNot", false).putInt("bindStatus", 4).commit();
        assertNull(launchAt(10));
    }

    @Test
    public void rongPushOpensTheMessagesTabWithTheNoticeMarked() throws Exception {
        loginNewUser("收消息");
        Intent payload = new Intent(MessageService.ACTION_PAYLOAD).putExtra("payload",
                "{\"dataType\":\"link\",\"data\":{\"id\":\"m.example/tian/rule\"},\"aps\":{\"alert\":\"新规则上线\"}}");
        // The finally block clears MessageService.messageString so the payload kept here does not
        // reach later tests.
        Robolectric.buildService(MessageService.class, payload).create().startCommand(0, 1);
        try {
            // Marks the guide as shown so no overlay is added over the content.
            SharedPreferencesForeverHelper.getEditor().putBoolean("isGuideDisplay", true).commit();
            // The push_rong action makes the screen open with the messages tab selected.
            StarpicActivity main = Robolectric.buildActivity(StarpicActivity.class, new Intent("push_rong")).setup().get();
            MainScreen.settle();
            assertTrue(main.findViewById(R.id.messageTabbarLayout).isSelected());
            View messages = main.getSupportFragmentManager().getFragments().get(0).getView();
            assertTrue(MainScreen.shows(messages, "消息"));
            // The notices entry's parent row must carry the unread badge.
            View notices = (View) MainScreen.texts(messages, "通知").get(0).getParent();
            assertTrue(MainScreen.shows(notices, "1")); // the badge
        } finally {
            MessageService.messageString = null;
        }
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
