/*
 * Exercises the message tab's notices page through the app's screens against backend data that
 * each test sets up. notices() is the shared entry point. It opens the main screen, switches to
 * the message tab and then to the notices page, and returns the list once it holds more than two
 * items. One test taps three notices in turn and checks the screen each one starts and the extra
 * it passes. The other two long-press the welcome notice and confirm deletion: once it succeeds
 * for this user only, and once it fails because a deletion is already stored.
 */
package com.quaviro.starpic.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.quaviro.starpic.MessagesTestBase;
import com.quaviro.starpic.R;
import com.quaviro.starpic.activity.PublicAlbumActivity;
import com.quaviro.starpic.activity.StarpicActivity;
import com.quaviro.starpic.activity.lick.WebActivity;
import com.quaviro.starpic.activity.lick.recommend.SeriesContentActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** System notices (tab 2, second page): each opens the screen its source names; a user deletes their own view of one. */
public class NoticeFragmentTest extends MessagesTestBase {
    /**
     * Every test finds the welcome notice's row by this exact text, so a change to the notice's
     * wording breaks all three tests.
     */
    private static final String WELCOME = "欢迎来到舔！看看声望值、等级和积分的规则吧";

    /** The notices page of the main screen's message tab, once its first page has arrived. */
    private static RecyclerView notices() {
        StarpicActivity main = launch(StarpicActivity.class).get();
        main.findViewById(R.id.messageTabbarLayout).performClick();
        // This waits only for the tab's views to be in place. The list is looked up again after
        // the tap, and its item count is checked separately.
        waitFor(() -> main.findViewById(R.id.notice_list) != null);
        tap(main.getWindow().getDecorView(), "通知");
        RecyclerView list = main.findViewById(R.id.notice_list);
        // More than two items means at least three rows are bound. The first test taps three
        // different notices, so a lower threshold could return before all their rows exist.
        waitFor(() -> list.getAdapter().getItemCount() > 2);
        return list;
    }

    @Test
    public void eachNoticeOpensTheScreenItsSourceNames() throws Exception {
        long me = loginNewUser("看通知的人").getLongValue("uid");
        // The series notice is expected to hand over this page's id as a string extra.
        long page = insert("pages", "type", "series", "title", "春日系列").getLongValue("id");
        long album = insert("albums", "uid", me, "title", "我的图册").getLongValue("id");
        // The album id is stored as a string inside data, but the album screen must receive it as
        // a long: an album with id 42 arrives as 42L under albumid.
        insert("notices", "uid", me, "source", "album", "content", "你的图册上了推荐", "data", obj("id", String.valueOf(album)));

        RecyclerView list = notices();
        // Tapping the welcome notice must open the web screen, with the rules page address carried
        // in its id extra.
        row(list, WELCOME).performClick();
        Intent web = started();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://m.musicsite.example/tian/rule", web.getStringExtra("id"));
        row(list, "小编精选的系列内容上新了").performClick();
        Intent series = started();
        assertEquals(SeriesContentActivity.class.getName(), series.getComponent().getClassName());
        assertEquals(String.valueOf(page), series.getStringExtra("id"));
        row(list, "你的图册上了推荐").performClick();
        Intent albumScreen = started();
        assertEquals(PublicAlbumActivity.class.getName(), albumScreen.getComponent().getClassName());
        assertEquals(album, albumScreen.getLongExtra("albumid", 0));
    }

    @Test
    public void deletingANoticeHidesItForMeOnly() throws Exception {
        loginNewUser("删通知的人");
        // This user is created before the deletion. Their notice feed is read afterwards to show
        // that the notice itself still exists.
        JSONObject other = otherUser("另一个人");
        RecyclerView list = notices();
        row(list, WELCOME).performLongClick();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(texts(tip.getWindow().getDecorView()).contains("是否删除该通知?"));
        // The dialog's right-hand button is the one that confirms deletion.
        tip.findViewById(R.id.share_dlg_btn_right).performClick();
        waitFor(() -> "删除成功！".equals(toast()));
        assertNull(row(list, WELCOME));
        // This user's feed loses the welcome text while the other user's feed keeps it. Deleting a
        // notice therefore hides it per user and does not remove it from the backend.
        assertTrue(call(me(), "/notifies/notify.json").toJSONString().indexOf(WELCOME) < 0);
        assertTrue(call(other, "/notifies/notify.json").toJSONString().contains(WELCOME));
    }

    @Test
    public void deletingANoticeAlreadyGoneFails() throws Exception {
        long me = loginNewUser("慢一步的人").getLongValue("uid");
        RecyclerView list = notices();
        row(list, WELCOME).performLongClick();
        // A deletion record for this user is stored after the dialog opens but before it is
        // confirmed. The test expects the confirm to report failure.
        insert("noticeDeletes", "uid", me, "noticeId", 9101L);
        ShadowDialog.getLatestDialog().findViewById(R.id.share_dlg_btn_right).performClick();
        waitFor(() -> "删除失败！".equals(toast()));
        // A failed deletion leaves the row in the list.
        assertNotNull(row(list, WELCOME));
    }
}
