/*
 * Tests another user's page, opened with PARAMS_ID and FLAG_LIKE_HEAT. Until the visitor follows
 * the host, the message button is refused with a toast. After following, it opens a chat through
 * an ACTION_VIEW intent whose data carries the host's id and name. Unfollowing brings the refusal
 * back. Follows are checked in the backend's follows table. The second test holds the store's
 * monitor while it builds the page and taps, so the tap comes before the profile arrives.
 */
package com.quaviro.starpic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.quaviro.starpic.R;
import com.quaviro.starpic.StarsTestSupport;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Another user's page: follow and unfollow, and the chat that needs a follow first. */
public class HomeOtherActivityTest extends StarsTestSupport {

    @Test
    public void chatOpensOnlyAfterFollowing() throws Exception {
        long me = loginNewUser("来访者").getLongValue("uid");
        long host = otherUser("主人家");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeOtherActivity.class);
        intent.putExtra(HomeOtherActivity.PARAMS_ID, host);
        intent.putExtra(HomeOtherActivity.PARAMS_FLAG_V, HomeOtherActivity.FLAG_LIKE_HEAT);
        HomeOtherActivity page = Robolectric.buildActivity(HomeOtherActivity.class, intent).setup().get();
        TextView name = page.findViewById(R.id.user_name);
        // The displayed name shows that the profile has loaded. A tap made before that behaves
        // differently, as the second test checks.
        waitFor(() -> "主人家".equals(name.getText().toString()));

        page.findViewById(R.id.id_home_page_vip_message).performClick();
        assertEquals("还没有加Ta为好友！", toast());
        // A refused tap starts no activity.
        assertNull(shadowOf(page).getNextStartedActivity());

        page.findViewById(R.id.id_home_page_vip_attemtion).performClick();
        // Following is asynchronous, so the test waits for the follows row before checking its
        // followId.
        waitFor(() -> store().first("follows", f -> f.getLongValue("uid") == me) != null);
        assertEquals(host, store().first("follows", f -> f.getLongValue("uid") == me).getLongValue("followId"));
        // Taps inside the loop because the chat may only open a while after the follow row is
        // stored.
        waitFor(() -> {
            page.findViewById(R.id.id_home_page_vip_message).performClick();
            return shadowOf(page).peekNextStartedActivity() != null;
        });
        Intent chat = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        // The targetId query parameter holds the host's id as text, and title holds the display
        // name.
        assertEquals(String.valueOf(host), chat.getData().getQueryParameter("targetId"));
        assertEquals("主人家", chat.getData().getQueryParameter("title"));

        // A second tap on the follow button unfollows.
        page.findViewById(R.id.id_home_page_vip_attemtion).performClick();
        waitFor(() -> {
            // Each round clears toasts and drains the chats that were started, so the check only
            // sees what this tap produced.
            ShadowToast.reset();
            while (shadowOf(page).getNextStartedActivity() != null) continue; // chats opened before the answer came
            page.findViewById(R.id.id_home_page_vip_message).performClick();
            return "还没有加Ta为好友！".equals(toast());
        });
        assertNull(shadowOf(page).getNextStartedActivity());
        assertNull(store().first("follows", f -> f.getLongValue("uid") == me));
    }

    @Test
    public void messageTappedBeforeTheProfileArrivesWaitsForIt() throws Exception {
        loginNewUser("急性子");
        long host = otherUser("慢回复");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeOtherActivity.class);
        intent.putExtra(HomeOtherActivity.PARAMS_ID, host);
        intent.putExtra(HomeOtherActivity.PARAMS_FLAG_V, HomeOtherActivity.FLAG_LIKE_HEAT);
        HomeOtherActivity page;
        synchronized (store()) { // the server answers only once the page is open and tapped
            page = Robolectric.buildActivity(HomeOtherActivity.class, intent).setup().get();
            page.findViewById(R.id.id_home_page_vip_message).performClick();
        }
        // A tap made before the profile arrives starts nothing. Once the name shows, the same tap
        // gives the not-yet-a-friend toast.
        assertNull(shadowOf(page).getNextStartedActivity());
        TextView name = page.findViewById(R.id.user_name);
        waitFor(() -> "慢回复".equals(name.getText().toString()));
        page.findViewById(R.id.id_home_page_vip_message).performClick();
        assertEquals("还没有加Ta为好友！", toast());
    }
}
