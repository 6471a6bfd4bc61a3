/*
 * Opens the picture page, PicContentActivity, with a single id or a list and position, and drives
 * the PicFragment pages of its pager against rows placed in the backend store: tags, comments and
 * replies, likes, favourites, download and the full-size viewer, reporting, rewards, deleting and
 * moving. open() stores the activity in the screen field, which page(), send() and shareMenu()
 * then use, so it has to run first. Checks wait on the store or a toast because requests answer
 * asynchronously, and settle() just runs the screen for a second when there is no single condition
 * to wait for.
 */
package com.quaviro.starpic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quaviro.starpic.PicturesTest;
import com.quaviro.starpic.R;
import com.quaviro.starpic.dialog.ConsumerDashangDialog;
import com.quaviro.starpic.fragment.PicFragment;
import com.quaviro.starpic.utils.FileUtil;
import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/** A picture's page, and what can be done on it. */
public class PicContentActivityTest extends PicturesTest {

    /**
     * Set by open() and used by the helpers below; each test opens its own screen.
     */
    private PicContentActivity screen;

    private PicFragment open(Intent intent) {
        screen = open(PicContentActivity.class, intent);
        // First wait for the pager's fragments, then for the uploader's name, which shows the
        // picture's data has arrived.
        waitFor(() -> !screen.getSupportFragmentManager().getFragments().isEmpty());
        PicFragment f = page(screen.pager.getCurrentItem());
        waitFor(() -> ((TextView) f.getView().findViewById(R.id.user_name_text)).length() > 0);
        return f;
    }

    private PicFragment openPicture(long pid) {
        // A single id opens a one-picture pager.
        return open(new Intent().putExtra(PicContentActivity.SINGLE_PIC_ID, pid));
    }

    private PicFragment page(int position) {
        // Asks the pager's adapter for the fragment at that position, the same call the pager
        // itself makes.
        return (PicFragment) screen.pager.getAdapter().instantiateItem(screen.pager, position);
    }

    private static ListView comments(PicFragment f) {
        return f.getView().findViewById(R.id.comment_list);
    }

    /** The row of the comment list at position (the header is 0), as the list binds it. */
    private static View commentRow(PicFragment f, int position) {
        ListView list = comments(f);
        // Binds a fresh row with no recycled view, so clicks on it reach the listeners the adapter
        // sets; position 1 is the first comment.
        return list.getAdapter().getView(position, null, list);
    }

    private static String rowText(View row) {
        return ((TextView) row.findViewById(R.id.comment_content)).getText().toString();
    }

    private void send(String text) {
        ((EditText) screen.findViewById(R.id.commit_edit)).setText(text);
        // The send icon posts whatever the edit box holds, to the picture on the current page.
        screen.findViewById(R.id.comment_send_icon).performClick();
    }

    /** Runs the screen for a second: answers to requests still on their way arrive meanwhile. */
    private static void settle() {
        // One second by the wall clock, with the screen running while waitFor polls.
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Opens the share popup and taps the entry with that name. */
    private void shareMenu(PicFragment f, int name) {
        f.getView().findViewById(R.id.share_icon).performClick();
        waitFor(() -> popup() != null && popup().isShowing());
        // The share popup's entries sit in a grid; each is bound and matched by its visible text.
        GridView grid = popup().getContentView().findViewById(R.id.gvmenu);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            if (texts(item).contains(screen.getString(name))) {
                grid.performItemClick(item, i, i);
                return;
            }
        }
        // Fails the test when the popup has no entry with that text.
        throw new AssertionError("no menu entry " + screen.getString(name));
    }

    private static PopupWindow popup() {
        // The popup most recently shown anywhere in the app.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void showsPictureWithItsTagsAndCommentsAndSwipesToTheNext() throws Exception {
        long owner = otherUser("拍照的人");
        long first = picture(owner, album(owner, "海边", false), "海边的她", "街拍", "林小雨");
        long second = picture(owner, 0, "第二张");
        backend.store.insert("comments", row("pid", first, "uid", otherUser("路人甲"), "text", "好看", "replyTo", 0L));
        loginNewUser("看图的人");

        // The list is (second, first) and position 1 opens on first.
        PicFragment f = open(new Intent().putExtra(PicContentActivity.PIC_LIST, new ArrayList<>(Arrays.asList(second, first)))
                .putExtra(PicContentActivity.PIC_POSION, 1));
        // Two rows: the header and the one comment.
        waitFor(() -> comments(f).getAdapter().getCount() == 2);
        assertTrue(texts(f.getView()).contains("海边的她"));
        // The header's comment count covers the one stored comment.
        assertEquals("评论（1）", ((TextView) f.getView().findViewById(R.id.comment_content)).getText().toString());
        assertEquals("海边", ((TextView) f.getView().findViewById(R.id.folder_name)).getText().toString());
        assertEquals("好看", rowText(commentRow(f, 1)));
        f.getView().findViewById(R.id.pic_folder_layout).performClick();
        Intent album = shadowOf(screen).getNextStartedActivity();
        assertEquals(PublicAlbumActivity.class.getName(), album.getComponent().getClassName());
        // The album page is started with the picture's album id.
        assertEquals(stored("pictures", first).getLongValue("albumId"), album.getLongExtra("albumid", 0));

        // the star tag opens the star's page, the plain tag the tag list
        android.widget.ListAdapter tags = ((com.quaviro.starpic.view.HorizontalListView) f.getView().findViewById(R.id.tag_list)).getAdapter();
        // Two tags; the one at index 1 is the star tag.
        assertEquals(2, tags.getCount());
        tags.getView(1, null, null).findViewById(R.id.tag_name).performClick();
        Intent star = shadowOf(screen).getNextStartedActivity();
        assertEquals(HomeStarActivity.class.getName(), star.getComponent().getClassName());
        assertEquals(11L, star.getLongExtra("uid", 0));

        // swiping back to the first picture: a comment goes to that one
        screen.pager.setCurrentItem(0);
        // Position 0 holds second, since the list was given as (second, first).
        waitFor(() -> page(0).getView() != null);
        send("第一张也好看");
        // The comment lands on second, the picture on the current page.
        waitFor(() -> count("comments", "pid", second) == 1);
    }

    @Test
    public void deletedPictureIsReported() throws Exception {
        loginNewUser("看图的人");
        // No picture has this id, so the screen closes with a toast.
        screen = open(PicContentActivity.class, new Intent().putExtra(PicContentActivity.SINGLE_PIC_ID, 999999L));
        waitFor(() -> screen.isFinishing());
        assertEquals("该图片已被删除，解除关联", toast());
    }

    @Test
    public void offlineShowsTheErrorAndPullingDownCloses() throws Exception {
        long pid = picture(otherUser("拍照的人"), 0, "");
        loginNewUser("看图的人");
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // No active network, so the page can't load.
        shadowOf(cm).setActiveNetworkInfo(null);
        screen = open(PicContentActivity.class, new Intent().putExtra(PicContentActivity.SINGLE_PIC_ID, pid));
        waitFor(() -> !screen.getSupportFragmentManager().getFragments().isEmpty());
        assertEquals(screen.getString(R.string.prompt_error_nonet), toast());
        // The page shows its network error view as well as the toast.
        assertEquals(View.VISIBLE, page(0).getView().findViewById(R.id.net_error).getVisibility());

        stub.host.Phone.connectWifi();
        PicFragment f = openPicture(pid);
        // Pulling down on a loaded page closes the screen.
        pullDown(f.getView().findViewById(R.id.refresh_layout));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void likeAndUnlike() throws Exception {
        long owner = otherUser("拍照的人");
        long pid = picture(owner, 0, "");
        loginNewUser("点赞的人");
        PicFragment f = openPicture(pid);
        View zan = f.getView().findViewById(R.id.zan_pic);
        // iv_1 shows the first liker's avatar and is hidden while nobody likes the picture.
        View firstLiker = f.getView().findViewById(R.id.iv_1);
        assertEquals(View.GONE, firstLiker.getVisibility());

        zan.performClick();
        waitFor(() -> firstLiker.getVisibility() == View.VISIBLE);
        // One like row, and a picCommend message for the owner naming this picture.
        assertEquals(1, count("picLikes", "pid", pid));
        assertNotNull(backend.store.first("messages", m -> m.getLongValue("uid") == owner
                && "picCommend".equals(m.getString("source")) && m.getJSONObject("data").getLongValue("pid") == pid));

        // A second tap on a liked picture unlikes it.
        zan.performClick();
        waitFor(() -> firstLiker.getVisibility() == View.GONE);
        assertEquals(0, count("picLikes", "pid", pid));
    }

    /** Two quick taps on like ask the server to like twice: the picture stays liked, as the server has it. */
    @Test
    public void twoQuickLikeTapsLeaveThePictureLiked() throws Exception {
        long pid = picture(otherUser("拍照的人"), 0, "");
        loginNewUser("点赞的人");
        PicFragment f = openPicture(pid);
        View zan = f.getView().findViewById(R.id.zan_pic);
        zan.performClick();
        zan.performClick();
        // No visible change marks the end of two likes, so the test just lets answers arrive.
        settle();
        // Still one like row: the second like request doesn't add another.
        assertEquals(1, count("picLikes", "pid", pid));
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.iv_1).getVisibility());
    }

    @Test
    public void commentAndReply() throws Exception {
        long owner = otherUser("拍照的人");
        long pid = picture(owner, 0, "");
        long cid = backend.store.insert("comments", row("pid", pid, "uid", otherUser("路人甲"), "text", "好看", "replyTo", 0L))
                .getLongValue("id");
        loginNewUser("评论的人");
        PicFragment f = openPicture(pid);
        waitFor(() -> comments(f).getAdapter().getCount() == 2);

        // An empty comment is refused with a toast.
        send("");
        assertEquals(screen.getString(R.string.comment_null), toast());

        // Tapping a comment row makes it the reply target, shown as the edit box's hint.
        commentRow(f, 1).performClick();
        waitFor(() -> "回复 路人甲：".equals(String.valueOf(((EditText) screen.findViewById(R.id.commit_edit)).getHint())));
        send("同意");
        waitFor(() -> comments(f).getAdapter().getCount() == 3);
        assertEquals(screen.getString(R.string.comment_ok), toast());
        // The newest comment is listed first, at position 1, with the reply prefix.
        assertEquals("回复路人甲:同意", rowText(commentRow(f, 1)));
        // The reply is stored with the id of the comment it answers.
        assertEquals(cid, backend.store.first("comments", c -> "同意".equals(c.getString("text"))).getLongValue("replyTo"));
        assertNotNull(backend.store.first("messages", m -> m.getLongValue("uid") == owner && "picComment".equals(m.getString("source"))));

        send("第二条");
        waitFor(() -> comments(f).getAdapter().getCount() == 4);
        // A sent reply clears the target, so the next comment is a plain one with replyTo 0.
        assertEquals("第二条", rowText(commentRow(f, 1)));
        assertEquals(0L, backend.store.first("comments", c -> "第二条".equals(c.getString("text"))).getLongValue("replyTo"));
    }

    /** A reply started on one picture's comment does not follow the user to the next picture. */
    @Test
    public void swipingToAnotherPictureDropsTheReplyTarget() throws Exception {
        long owner = otherUser("拍照的人");
        long first = picture(owner, 0, "");
        long second = picture(owner, 0, "");
        backend.store.insert("comments", row("pid", first, "uid", otherUser("路人甲"), "text", "好看", "replyTo", 0L));
        loginNewUser("评论的人");
        PicFragment f = open(new Intent().putExtra(PicContentActivity.PIC_LIST, new ArrayList<>(Arrays.asList(first, second))));
        waitFor(() -> comments(f).getAdapter().getCount() == 2);
        commentRow(f, 1).performClick();
        waitFor(() -> "回复 路人甲：".equals(String.valueOf(((EditText) screen.findViewById(R.id.commit_edit)).getHint())));

        // Swipes to the second picture while a reply target is still set.
        screen.pager.setCurrentItem(1);
        waitFor(() -> page(1).getView() != null);
        send("第二张也好看");
        waitFor(() -> count("comments", "pid", second) == 1);
        // The comment on the second picture answers nothing.
        assertEquals(0L, backend.store.first("comments", c -> c.getLongValue("pid") == second).getLongValue("replyTo"));
    }

    @Test
    public void likeAComment() throws Exception {
        long owner = otherUser("拍照的人");
        long pid = picture(owner, 0, "");
        long cid = backend.store.insert("comments", row("pid", pid, "uid", owner, "text", "自己顶", "replyTo", 0L)).getLongValue("id");
        loginNewUser("点赞的人");
        PicFragment f = openPicture(pid);
        waitFor(() -> comments(f).getAdapter().getCount() == 2);

        commentRow(f, 1).findViewById(R.id.zan_comment).performClick();
        waitFor(() -> count("commentLikes", "cid", cid) == 1);
        // The comment's like count shows 1 once the like is stored.
        waitFor(() -> "1".equals(((TextView) commentRow(f, 1).findViewById(R.id.comment_count)).getText().toString()));
        commentRow(f, 1).findViewById(R.id.zan_comment).performClick();
        waitFor(() -> count("commentLikes", "cid", cid) == 0);
        // The second tap removes the like and shows its own toast.
        waitFor(() -> screen.getString(R.string.comment_cancel_zan_ok).equals(toast()));
    }

    @Test
    public void deleteMyComment() throws Exception {
        long owner = otherUser("拍照的人");
        long pid = picture(owner, 0, "");
        long me = loginNewUser("评论的人").getLongValue("uid");
        long cid = backend.store.insert("comments", row("pid", pid, "uid", me, "text", "说错了", "replyTo", 0L)).getLongValue("id");
        PicFragment f = openPicture(pid);
        waitFor(() -> comments(f).getAdapter().getCount() == 2);

        ListView list = comments(f);
        list.setSelection(1);
        waitFor(() -> list.getLastVisiblePosition() >= 1);
        // Child views are indexed from the first visible row, so position 1 is mapped onto the
        // list's children.
        View row = list.getChildAt(1 - list.getFirstVisiblePosition());
        assertTrue(row.performLongClick());
        android.app.Dialog menu = dialog();
        ListView items = ((android.app.AlertDialog) menu).getListView();
        // The first menu item deletes, with the comment id passed as the item id.
        items.performItemClick(items.getChildAt(0), 0, cid);
        // Only the header is left.
        waitFor(() -> comments(f).getAdapter().getCount() == 1);
        assertNull(stored("comments", cid));
    }

    @Test
    public void collectAndUncollect() throws Exception {
        long pid = picture(otherUser("拍照的人"), 0, "");
        long me = loginNewUser("收藏的人").getLongValue("uid");
        openPicture(pid);

        screen.findViewById(R.id.shoucang_icon).performClick();
        // The first tap adds a favourite and the second removes it, each with its own toast.
        waitFor(() -> count("favorites", "uid", me) == 1);
        waitFor(() -> screen.getString(R.string.picture_shou_ok).equals(toast()));
        screen.findViewById(R.id.shoucang_icon).performClick();
        waitFor(() -> count("favorites", "uid", me) == 0);
        waitFor(() -> screen.getString(R.string.picture_cancel_shou_ok).equals(toast()));
    }

    @Test
    public void downloadAndFullSize() throws Exception {
        String url = uploadImage();
        long pid = picture(otherUser("拍照的人"), 0, "");
        loginNewUser("下载的人");
        PicFragment f = openPicture(pid);

        // Downloads are saved under FileUtil.FILE_PATH with the last path segment of the image URL
        // as name.
        File saved = new File(FileUtil.FILE_PATH, url.substring(url.lastIndexOf('/') + 1));
        // Deleting first means a non-empty file proves a new download.
        saved.delete();
        screen.findViewById(R.id.download_icon).performClick();
        waitFor(() -> saved.length() > 0);
        waitFor(() -> ("图片已保存到" + saved.getParent()).equals(toast()));

        f.getView().findViewById(R.id.pic).performClick();
        PicBigPicActivity big = next(screen);
        waitFor(() -> big.findViewById(R.id.viewpager) != null
                && ((android.support.v4.view.ViewPager) big.findViewById(R.id.viewpager)).getAdapter() != null);
        // The full-size viewer first shows iv_artwork, which a tap hides.
        assertEquals(View.VISIBLE, big.findViewById(R.id.iv_artwork).getVisibility());
        big.findViewById(R.id.iv_artwork).performClick();
        assertEquals(View.GONE, big.findViewById(R.id.iv_artwork).getVisibility());
        // Deleted again so the viewer's own download is checked separately.
        saved.delete();
        big.findViewById(R.id.iv_download).performClick();
        waitFor(() -> saved.length() > 0);
        // The saved bytes equal the image the server serves.
        assertTrue(Arrays.equals(Files.readAllBytes(saved.toPath()),
                new java.net.URL(url).openStream().readAllBytes()));
    }

    /** Back on the big picture after it was paused (e.g. another app in front), 原图 still shows the original. */
    @Test
    public void fullSizeStillWorksAfterTheBigPictureIsResumed() throws Exception {
        long pid = picture(otherUser("拍照的人"), 0, "");
        loginNewUser("看图的人");
        PicFragment f = openPicture(pid);
        f.getView().findViewById(R.id.pic).performClick();
        // Built from the started intent so the test controls its lifecycle.
        ActivityController<PicBigPicActivity> big = Robolectric.buildActivity(PicBigPicActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup();
        android.support.v4.view.ViewPager pager = big.get().findViewById(R.id.viewpager);
        waitFor(() -> pager.getAdapter() != null);
        View artwork = big.get().findViewById(R.id.iv_artwork);
        assertEquals(View.VISIBLE, artwork.getVisibility());

        // Pauses and resumes the viewer before iv_artwork is tapped.
        big.pause().resume();
        settle();
        artwork.performClick();
        assertEquals(View.GONE, artwork.getVisibility());
    }

    @Test
    public void reportOnce() throws Exception {
        long pid = picture(otherUser("拍照的人"), 0, "");
        long me = loginNewUser("举报的人").getLongValue("uid");
        PicFragment f = openPicture(pid);

        shareMenu(f, R.string.share_inform);
        waitFor(() -> "举报成功！".equals(toast()));
        // The first report stores one complaint.
        assertEquals(1, count("complaints", "uid", me));
        shareMenu(f, R.string.share_inform);
        waitFor(() -> "你已经举报过这张图片了".equals(toast()));
        // A second report is refused and adds no row.
        assertEquals(1, count("complaints", "uid", me));
    }

    @Test
    public void rewardMovesPointsWithinLimits() throws Exception {
        long owner = otherUser("拍照的人");
        long pid = picture(owner, 0, "");
        long me = loginNewUser("打赏的人").getLongValue("uid");
        PicFragment f = openPicture(pid);
        shareMenu(f, R.string.share_dashang);
        waitFor(() -> dialog() instanceof ConsumerDashangDialog);
        ConsumerDashangDialog d = (ConsumerDashangDialog) dialog();

        d.findViewById(R.id.dashang).performClick();
        // Empty, then 3001, which is over the 3000 cap, are refused before any request.
        assertEquals("请输入打赏的金额", toast());
        d.getDashangEdit().setText("3001");
        d.findViewById(R.id.dashang).performClick();
        assertEquals("最多打赏3000！", toast());
        d.getDashangEdit().setText("60");
        d.findViewById(R.id.dashang).performClick();
        waitFor(() -> "打赏成功".equals(toast()));
        // 60 moves from me to the owner; 40 left and 160 show each began with 100 points.
        assertEquals(40, stored("users", me).getIntValue("credits"));
        assertEquals(160, stored("users", owner).getIntValue("credits"));
        assertNotNull(backend.store.first("messages", m -> m.getLongValue("uid") == owner && "award".equals(m.getString("source"))));

        // more than the 40 points left
        shareMenu(f, R.string.share_dashang);
        // A new dialog, not the one used before, is waited for.
        waitFor(() -> dialog() != d && dialog() instanceof ConsumerDashangDialog);
        ConsumerDashangDialog again = (ConsumerDashangDialog) dialog();
        again.getDashangEdit().setText("50");
        again.findViewById(R.id.dashang).performClick();
        // 50 is more than the 40 left, so the reward is refused and the credits stay put.
        waitFor(() -> "积分不足，无法打赏".equals(toast()));
        assertEquals(40, stored("users", me).getIntValue("credits"));
    }

    @Test
    public void deleteMyPicture() throws Exception {
        long me = loginNewUser("删图的人").getLongValue("uid");
        long pid = picture(me, album(me, "旧图", false), "");
        PicFragment f = openPicture(pid);
        shareMenu(f, R.string.share_delete);
        waitFor(() -> screen.isFinishing());
        assertEquals("删除图片成功", toast());
        // Deleting my own picture removes its row and closes the screen.
        assertNull(stored("pictures", pid));
    }

    /** Someone's picture added to my album leaves that album only; the picture stays its owner's. */
    @Test
    public void deleteAnAddedPictureFromMyAlbum() throws Exception {
        long pid = picture(otherUser("拍照的人"), 0, "");
        long me = loginNewUser("收图的人").getLongValue("uid");
        long mine = album(me, "收藏夹", false);
        // Links someone else's picture into my album.
        backend.store.insert("albumPics", row("albumId", mine, "pid", pid, "uid", me));
        // ALBUM_ID and ALBUM_MY tell the page it was opened from my own album.
        PicFragment f = open(new Intent().putExtra(PicContentActivity.SINGLE_PIC_ID, pid)
                .putExtra(PicContentActivity.ALBUM_ID, mine).putExtra(PicContentActivity.ALBUM_MY, true));
        shareMenu(f, R.string.share_delete);
        waitFor(() -> screen.isFinishing());
        assertEquals(0, count("albumPics", "pid", pid));
        // Only the album link goes; the picture row stays.
        assertNotNull(stored("pictures", pid));
    }

    @Test
    public void moveMyPictureToAnotherAlbum() throws Exception {
        long me = loginNewUser("整理的人").getLongValue("uid");
        long pid = picture(me, album(me, "旧图册", false), "");
        long target = album(me, "新图册", false);
        PicFragment f = openPicture(pid);
        shareMenu(f, R.string.share_move);
        MovePicActivity move = next(screen);
        // Choosing the target album in the move screen moves the picture.
        pickAlbum(move, "新图册");
        waitFor(move::isFinishing);
        assertEquals("移动成功", toast());
        // The picture row now points at the new album.
        assertEquals(target, stored("pictures", pid).getLongValue("albumId"));

        // the picture page hears of it: reloads and records the move
        shadowOf(screen).receiveResult(move.getIntent(), Activity.RESULT_OK, new Intent());
        waitFor(() -> "新图册".equals(((TextView) f.getView().findViewById(R.id.folder_name)).getText().toString()));
        // The move is also recorded as the pic_move analytics event.
        assertTrue(MobclickAgent.EVENTS.contains("pic_move"));
    }

    @Test
    public void addSomeonesPictureToMyAlbum() throws Exception {
        long pid = picture(otherUser("拍照的人"), 0, "");
        long me = loginNewUser("收图的人").getLongValue("uid");
        long mine = album(me, "收藏夹", false);
        openPicture(pid);
        screen.findViewById(R.id.setting_icon).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        MovePicActivity add = next(screen);
        // The same MovePicActivity opens in add mode, shown by its select_addto text.
        assertTrue(texts(add.getWindow().getDecorView()).contains(add.getString(R.string.modify_pic_select_addto)));
        pickAlbum(add, "收藏夹");
        waitFor(add::isFinishing);
        // Adding makes an albumPics link into my album instead of moving the picture.
        assertNotNull(backend.store.first("albumPics", x -> x.getLongValue("albumId") == mine && x.getLongValue("pid") == pid));
    }
}
