/*
 * Tests the private-chat path: another user's page, its message button, the chat screen the IM
 * deep link opens, and the chat settings where a partner is blocked or unblocked. Each test logs
 * in a fresh user, then checks the screen, the backend and StarpicApp.isBlack. The backend is read
 * through stored imBlacks rows or through direct API calls. The helpers build activities from
 * intents the way the system starts them, so a wrong manifest entry or extra fails the test.
 */
package com.quaviro.starpic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.quaviro.starpic.MessagesTestBase;
import com.quaviro.starpic.R;
import com.quaviro.starpic.StarpicApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Private chat from a user's page; blocking a chat partner and the blocked list (友尽列表). */
public class PrivateChatTest extends MessagesTestBase {

    /** Another user's page, once their profile has arrived. */
    private static HomeOtherActivity userPage(JSONObject user) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeOtherActivity.class)
                .putExtra("uid", uid(user)).putExtra("home_flag", 2);
        HomeOtherActivity page = Robolectric.buildActivity(HomeOtherActivity.class, intent).setup().get();
        String nick = user.getJSONObject("user").getString("nickName");
        // The profile counts as arrived when the nickname appears anywhere in the page's view
        // tree.
        waitFor(() -> texts(page.getWindow().getDecorView()).contains(nick));
        return page;
    }

    /** The chat screen as the IM service opens it (rong://<package>/conversation/private?targetId=..). */
    private static SendMessageActivity chat(Intent view) {
        // Resolving through the package manager first makes the test fail if the manifest stops
        // routing this URI to SendMessageActivity.
        String target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name;
        assertEquals(SendMessageActivity.class.getName(), target);
        return Robolectric.buildActivity(SendMessageActivity.class, view).setup().get();
    }

    private static Intent chatWith(long uid) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("rong://com.quaviro.starpic/conversation/private?targetId=" + uid));
    }

    @Test
    public void messageButtonOnAFollowedUsersPageOpensTheChat() throws Exception {
        loginNewUser("想聊天的人");
        JSONObject other = otherUser("聊天对象");
        // Following the other user through the API is what lets the message button open a chat;
        // the next test shows the refusal without it.
        assertEquals(200, call(me(), "/friendships/create.json", "uid", String.valueOf(uid(other))).getIntValue("status"));

        HomeOtherActivity page = userPage(other);
        page.findViewById(R.id.id_home_page_vip_message).performClick();
        // The test reads the intent the click started and opens it through chat(), as the system
        // would.
        Intent view = shadowOf(page).getNextStartedActivity();
        assertEquals(String.valueOf(uid(other)), view.getData().getQueryParameter("targetId"));
        SendMessageActivity chat = chat(view);
        TextView title = chat.findViewById(R.id.yyt_title_middcontent);
        // The title fills in with the partner's nickname once it is fetched.
        waitFor(() -> "聊天对象".equals(title.getText().toString()));
        assertFalse(chat.isFinishing());
    }

    @Test
    public void messageButtonNeedsAFollow() throws Exception {
        loginNewUser("陌生人");
        HomeOtherActivity page = userPage(otherUser("不认识的人"));
        page.findViewById(R.id.id_home_page_vip_message).performClick();
        // Without a follow the button only toasts and starts nothing.
        assertEquals("还没有加Ta为好友！", toast());
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void blockFromTheChatSettingsThenUnblockFromTheList() throws Exception {
        long me = loginNewUser("要拉黑的人").getLongValue("uid");
        JSONObject other = otherUser("烦人的人");
        SendMessageActivity chat = chat(chatWith(uid(other)));
        chat.findViewById(R.id.yyt_title_right_image).performClick();
        MessageSettingActivity settings = next(chat);
        ImageView blockSwitch = settings.findViewById(R.id.friend_end_check);
        // Tapping the switch sends the block; the app's blocked set, the switch image and the
        // stored imBlacks row are checked after it.
        blockSwitch.performClick();
        waitFor(() -> StarpicApp.isBlack(uid(other)));
        assertEquals(R.drawable.switch_on, shadowOf(blockSwitch.getDrawable()).getCreatedFromResId());
        assertEquals(1, backend.store.count("imBlacks", b -> b.getLongValue("uid") == me));
        // the chat with a blocked user closes at once
        assertTrue(chat(chatWith(uid(other))).isFinishing());

        // The blocked list opens from the same settings screen and shows each blocked user as a
        // row whose star_btn unblocks them.
        settings.findViewById(R.id.friend_end_list).performClick();
        FriendEndActivity list = next(settings);
        RecyclerView grid = list.findViewById(R.id.friend_end_gv);
        waitFor(() -> rows(grid).size() == 1);
        assertTrue(texts(rows(grid).get(0)).contains("烦人的人"));
        rows(grid).get(0).findViewById(R.id.star_btn).performClick();
        // Unblocking removes the row, clears the app's flag and deletes the stored row.
        waitFor(() -> rows(grid).isEmpty());
        assertFalse(StarpicApp.isBlack(uid(other)));
        assertEquals(0, backend.store.count("imBlacks", b -> b.getLongValue("uid") == me));
    }

    @Test
    public void blockingYourselfIsRefused() throws Exception {
        long me = loginNewUser("自己").getLongValue("uid");
        // Settings are opened with the logged-in user's own uid as the chat partner.
        Activity settings = Robolectric.buildActivity(MessageSettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MessageSettingActivity.class).putExtra("uid", me)).setup().get();
        ImageView blockSwitch = settings.findViewById(R.id.friend_end_check);
        blockSwitch.performClick();
        // settle() runs pending work; after it neither the switch nor StarpicApp may show a block.
        settle();
        assertFalse(StarpicApp.isBlack(me));
        assertEquals(R.drawable.switch_off, shadowOf(blockSwitch.getDrawable()).getCreatedFromResId());
        // The server also answers 400 when asked directly to block oneself, so the refusal does
        // not rest on the screen alone.
        assertEquals(400, call(me(), "/yim/user/black.json", "userId", String.valueOf(me), "blackUserIds", String.valueOf(me)).getIntValue("status"));
    }
}
