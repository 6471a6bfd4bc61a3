/*
 * Drives the like/hate screen through Robolectric in each of its come_flag modes and checks it
 * against rows seeded in the test store's subs, hates and follows tables. Each test seeds rows,
 * opens the screen with open() and waits until the grid on each pager page holds the expected
 * number of items. It then clicks buttons and asserts both the refreshed grid and the store. The
 * two pager pages hold liked and hated stars in mode 0, fans and follows in mode 2, and a star's
 * top uploaders and fans when opened from the star page. Lists load asynchronously, so list checks
 * sit behind a waitFor on item counts.
 */
package com.quaviro.starpic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.quaviro.starpic.R;
import com.quaviro.starpic.StarsTestSupport;
import com.quaviro.starpic.entity.StarInfo;
import com.quaviro.starpic.entity.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** My liked and hated stars, fans and follows, a star's top uploaders and fans. */
public class LikeAndHateActivityTest extends StarsTestSupport {

    /** The screen as its callers open it: SquareFragment (0), the profile header (1, 2), the star page (3). */
    static LikeAndHateActivity open(int comeFlag, long id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LikeAndHateActivity.class);
        intent.putExtra("come_flag", comeFlag);
        // The id goes in as an int extra under star_id in every mode, including the user ids
        // passed in modes 0, 1 and 2.
        intent.putExtra("star_id", (int) id);
        // setup() takes the activity through create, start, resume and visible, so its pager and
        // page fragments exist when this returns.
        return Robolectric.buildActivity(LikeAndHateActivity.class, intent).setup().get();
    }

    /**
     * Index 0 is the first pager page and 1 the second; the fragment's getView() is null until
     * that page has built its view.
     */
    static View list(LikeAndHateActivity screen, int page) {
        return pages(screen).get(page).getView().findViewById(R.id.like_hate_gv);
    }

    @Test
    public void editModeRemovesLikedAndHatedStars() throws Exception {
        long me = loginNewUser("管家").getLongValue("uid");
        long rain = newStar("雨"), snow = newStar("雪"), fog = newStar("雾");
        // Two likes and one hate give page 0 two stars and page 1 one star in mode 0.
        store().insert("subs", row("uid", me, "artistId", rain));
        store().insert("subs", row("uid", me, "artistId", snow));
        store().insert("hates", row("uid", me, "artistId", fog));

        LikeAndHateActivity screen = open(0, me);
        // Both pages load their own lists, so the wait covers both counts.
        waitFor(() -> items(list(screen, 0)).size() == 2 && items(list(screen, 1)).size() == 1);
        // The star subscribed second comes first, so for these two rows the later subscription is
        // listed first.
        assertEquals("雪", ((StarInfo) items(list(screen, 0)).get(0)).getName());
        // Outside edit mode the delete control of a cell is hidden.
        assertEquals(View.GONE, cell(list(screen, 0), 0).findViewById(R.id.del_star).getVisibility());

        // The title's right image toggles edit mode for the page currently shown.
        screen.findViewById(R.id.yyt_title_right_image).performClick();
        // The cell is read after the toggle so its del_star reflects edit mode.
        View snowCell = cell(list(screen, 0), 0);
        assertEquals(View.VISIBLE, snowCell.findViewById(R.id.del_star).getVisibility());
        snowCell.findViewById(R.id.del_star).performClick();
        waitFor(() -> items(list(screen, 0)).size() == 1);
        // Deleting removes the row from the store as well as from the grid.
        assertNull(store().first("subs", x -> x.getLongValue("uid") == me && x.getLongValue("artistId") == snow));

        ((ViewPager) screen.findViewById(R.id.like_hate_pager)).setCurrentItem(1);
        screen.findViewById(R.id.yyt_title_right_image).performClick(); // leave edit mode
        screen.findViewById(R.id.yyt_title_right_image).performClick(); // edit the hated page
        // Page 1 holds only the hated star, so deleting cell 0 should empty both the grid and this
        // user's hates.
        cell(list(screen, 1), 0).findViewById(R.id.del_star).performClick();
        waitFor(() -> items(list(screen, 1)).isEmpty());
        // Matching on uid alone is enough, as this user had exactly one hates row.
        assertNull(store().first("hates", x -> x.getLongValue("uid") == me));
    }

    @Test
    public void anotherUsersLikesShowMyStateAndTheirHatesStayPrivate() throws Exception {
        long me = loginNewUser("串门").getLongValue("uid");
        long friend = otherUser("朋友"), both = newStar("共同爱"), theirs = newStar("他的爱"), hated = newStar("他的雷");
        store().insert("subs", row("uid", friend, "artistId", theirs));
        store().insert("subs", row("uid", friend, "artistId", both));
        // Only the shared star is also in my subs, which decides the button text on each cell
        // below.
        store().insert("subs", row("uid", me, "artistId", both));
        store().insert("hates", row("uid", friend, "artistId", hated));

        // Mode 1 opens another user's lists, here the friend's.
        LikeAndHateActivity profile = open(1, friend);
        waitFor(() -> items(list(profile, 0)).size() == 2);
        // Cell 0 is the shared star, and its button shows my state (cancel_like), not the
        // friend's.
        assertEquals(profile.getString(R.string.cancel_like), text(cell(list(profile, 0), 0), R.id.star_btn));
        assertEquals(profile.getString(R.string.like), text(cell(list(profile, 0), 1), R.id.star_btn));
        // The shared star has two subscribers, the friend and me, hence 粉丝:2.
        assertEquals("粉丝:2", text(cell(list(profile, 0), 0), R.id.star_count));
        View hates = pages(profile).get(1).getView();
        // In mode 1 the hated page hides its grid and shows the data_null text, although the
        // friend does have a hates row.
        assertEquals(View.GONE, hates.findViewById(R.id.like_hate_gv).getVisibility());
        assertEquals("这是一只善良汪，可以做朋友", text(hates, R.id.data_null_text));
    }

    @Test
    public void followingAFanAddsThemToMyFollowsAndMeToTheirFans() throws Exception {
        long me = loginNewUser("小甲").getLongValue("uid");
        long fan = otherUser("小乙");
        // One follows row means the fan follows me, so in mode 2 page 0 (fans) holds one user and
        // page 1 (follows) none.
        store().insert("follows", row("uid", fan, "followId", me));

        LikeAndHateActivity mine = open(2, me);
        waitFor(() -> items(list(mine, 0)).size() == 1);
        assertTrue(items(list(mine, 1)).isEmpty());
        View fanCell = cell(list(mine, 0), 0);
        assertEquals("小乙", text(fanCell, R.id.star_name));
        assertEquals("关注", text(fanCell, R.id.star_btn));

        fanCell.findViewById(R.id.star_btn).performClick();
        // The item's hasFollowed flag flips once the follow request has been answered.
        waitFor(() -> ((UserInfo) items(list(mine, 0)).get(0)).isHasFollowed());
        assertEquals("取消关注", text(cell(list(mine, 0), 0), R.id.star_btn));
        // Reopened screens show the new row from both sides: my follows page holds the fan, and
        // the fan's fans page holds me.
        LikeAndHateActivity again = open(2, me);
        waitFor(() -> items(list(again, 1)).size() == 1);
        assertEquals(fan, ((UserInfo) items(list(again, 1)).get(0)).getUid());
        LikeAndHateActivity theirs = open(2, fan);
        waitFor(() -> items(list(theirs, 0)).size() == 1);
        assertEquals(me, ((UserInfo) items(list(theirs, 0)).get(0)).getUid());

        // The button on my follows page of the reopened screen now unfollows.
        cell(list(again, 1), 0).findViewById(R.id.star_btn).performClick();
        waitFor(() -> !((UserInfo) items(list(again, 1)).get(0)).isHasFollowed());
        LikeAndHateActivity after = open(2, fan);
        // With my only follow gone, the fan's fans page shows its empty layout.
        waitFor(() -> pages(after).get(0).getView().findViewById(R.id.data_null_layout).getVisibility() == View.VISIBLE);
        assertNull(store().first("follows", f -> f.getLongValue("uid") == me));
    }

    @Test
    public void starPageOpensItsTopUploadersAndFans() throws Exception {
        long me = loginNewUser("路人").getLongValue("uid");
        long star = newStar("群星"), busy = otherUser("勤快"), lazy = otherUser("偶尔"), fan = otherUser("铁粉");
        // busy posts three pictures and lazy one, so busy must rank first among the star's top
        // uploaders.
        post(lazy, star, 1, "一张");
        post(busy, star, 3, "三张");
        store().insert("subs", row("uid", fan, "artistId", star));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeStarActivity.class);
        intent.putExtra(HomeStarActivity.PARAMS_ID, star);
        HomeStarActivity page = Robolectric.buildActivity(HomeStarActivity.class, intent).setup().get();

        // The star page's fans entry opens this screen on its second page.
        page.findViewById(R.id.id_star_vermicelli_ll).performClick();
        LikeAndHateActivity fans = next(page);
        // Gives the pager time to move to the requested page before its current item is read.
        idleFor(200);
        assertEquals(1, ((ViewPager) fans.findViewById(R.id.like_hate_pager)).getCurrentItem());
        // Page 1 holds the one fan and page 0 the two uploaders.
        waitFor(() -> items(list(fans, 1)).size() == 1 && items(list(fans, 0)).size() == 2);
        List<UserInfo> gods = items(list(fans, 0));
        assertEquals(busy, gods.get(0).getUid());
        View fanCell = cell(list(fans, 1), 0);
        assertEquals("铁粉", text(fanCell, R.id.star_name));
        // On this screen the fan item's subStatus flag, not hasFollowed, tracks the follow.
        fanCell.findViewById(R.id.star_btn).performClick();
        waitFor(() -> ((UserInfo) items(list(fans, 1)).get(0)).isSubStatus());
        assertNotNull(store().first("follows", f -> f.getLongValue("uid") == me && f.getLongValue("followId") == fan));

        // The uploaders entry is only checked through the intent it starts.
        page.findViewById(R.id.id_star_god).performClick();
        Intent godsIntent = org.robolectric.Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(3, godsIntent.getIntExtra("come_flag", 0));
        // page_count reads 0, which is also what getIntExtra returns when the extra is absent.
        assertEquals(0, godsIntent.getIntExtra("page_count", 0));
    }
}
