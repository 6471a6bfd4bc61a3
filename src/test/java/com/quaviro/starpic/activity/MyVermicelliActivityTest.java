/*
 * Exercises the fan card (粉丝档案) editor reached from settings. openCard() opens it and waits for
 * its list, row() and tap() address rows by position, edit() drives the text editor and hands its
 * result back, and pick() confirms a wheel dialog. The tests use fixed positions: 0 avatar, 1
 * nickname, 2 gender, 3 age, 5 province, 7 signature, and from 8 on the custom rows held in the
 * user's beiZhu. The title's right image saves, and the tests then check the user's row in the
 * store and what a reopened card shows.
 */
package com.quaviro.starpic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.quaviro.starpic.R;
import com.quaviro.starpic.StarsTestSupport;
import com.quaviro.starpic.entity.VermicelliItem;
import com.quaviro.starpic.utils.SharedPreferencesHelper;
import com.quaviro.starpic.view.wheel.WheelView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import stub.host.Gallery;

/** Editing my fan card (粉丝档案) from the settings screen. */
public class MyVermicelliActivityTest extends StarsTestSupport {

    private static MyVermicelliActivity openCard() throws Exception {
        SettingActivity settings = launch(SettingActivity.class).get();
        settings.findViewById(R.id.id_setting_vermicelli_rl).performClick();
        MyVermicelliActivity card = next(settings);
        ListView rows = card.findViewById(R.id.list);
        // The list fills asynchronously; more than eight rows is taken as loaded, so row lookups
        // don't run against a half-filled list.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 8);
        return card;
    }

    private static VermicelliItem.VermicelliChild row(MyVermicelliActivity card, int i) {
        // Rows are VermicelliChild items; the cast fails on anything else in the list.
        return (VermicelliItem.VermicelliChild) ((ListView) card.findViewById(R.id.list)).getItemAtPosition(i);
    }

    private static void tap(MyVermicelliActivity card, int i) {
        ((ListView) card.findViewById(R.id.list)).performItemClick(null, i, i);
    }

    /** Opens the text editor for row i, types the text, confirms, and hands the result back. */
    private static MyVermicelliEditDataActivity edit(MyVermicelliActivity card, int i, int field, String text) throws Exception {
        // Tapping a text row starts the editor for a result.
        tap(card, i);
        MyVermicelliEditDataActivity editor = next(card);
        // Robolectric does not pass results between activities by itself, so the request is kept
        // to hand back by hand.
        Intent request = shadowOf(card).getNextStartedActivityForResult().intent;
        ((EditText) editor.findViewById(field)).setText(text);
        editor.findViewById(R.id.yyt_title_right_image).performClick();
        // A refused input, such as an empty nickname, keeps the editor open, and then no result is
        // passed back.
        if (editor.isFinishing()) {
            shadowOf(card).receiveResult(request, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        }
        return editor;
    }

    /** Picks the item on the wheel of the dialog just shown and confirms. */
    private static void pick(int wheel, int item) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((WheelView) dialog.findViewById(wheel)).setCurrentItem(item);
        dialog.findViewById(R.id.confirm_sel).performClick();
    }

    @Test
    public void editTheCardAndSaveIt() throws Exception {
        long me = loginNewUser("旧名字").getLongValue("uid");
        // The same object is read again after saving, so the app's changes to this user's row show
        // up in it.
        JSONObject user = store().find("users", me);
        // Stored gender Boy shows as 男 on row 2.
        user.put("gender", "Boy");
        user.put("province", "上海");
        user.put("beiZhu", "本命→←林小雨↑↓雷区→←剧透");
        MyVermicelliActivity card = openCard();
        assertEquals("旧名字", row(card, 1).getValue());
        assertEquals("男", row(card, 2).getValue());
        // The province row shows the province followed by a space.
        assertEquals("上海 ", row(card, 5).getValue());
        // With no brief the signature row shows this placeholder.
        assertEquals("你还没有签名！", row(card, 7).getValue());
        // beiZhu holds name and value pairs, →← inside a pair and ↑↓ between pairs, so its two
        // pairs become rows 8 and 9.
        assertEquals("雷区", row(card, 9).getName());

        edit(card, 1, R.id.et_my_name, "新名字");
        tap(card, 2);
        pick(R.id.search_type_wheelview, 2); // 未知
        tap(card, 3);
        pick(R.id.id_country, 30); // born 30 years ago
        edit(card, 7, R.id.et_my_sign, "每天都开心");
        // a custom row of my own, then its value
        card.findViewById(R.id.home_my_personality).performClick();
        AddTagVermicelliActivity tags = next(card);
        ((EditText) tags.findViewById(R.id.tag_edit)).setText("偶像");
        // submit_tag adds the typed tag, and the title's right image then confirms and closes the
        // tag screen.
        tags.findViewById(R.id.submit_tag).performClick();
        tags.findViewById(R.id.yyt_title_right_image).performClick();
        shadowOf(card).receiveResult(shadowOf(card).getNextStartedActivityForResult().intent,
                shadowOf(tags).getResultCode(), shadowOf(tags).getResultIntent());
        // The new tag row follows the two existing custom rows, at position 10.
        assertEquals("偶像", row(card, 10).getName());
        // A custom row's value is edited in the et_my_sign field, the same field as the signature.
        edit(card, 10, R.id.et_my_sign, "林小雨");

        card.findViewById(R.id.yyt_title_right_image).performClick();
        waitFor(card::isFinishing);
        assertEquals("修改成功", toast());
        assertEquals("新名字", user.getString("nickName"));
        // 未知 is saved as Secret.
        assertEquals("Secret", user.getString("gender"));
        // Wheel item 30 is saved as age 30.
        assertEquals("30", user.getString("age"));
        // The province is saved without the space the row showed.
        assertEquals("上海", user.getString("province"));
        assertEquals("每天都开心", user.getString("brief"));
        // The new pair is appended after the existing ones in the same format.
        assertEquals("本命→←林小雨↑↓雷区→←剧透↑↓偶像→←林小雨", user.getString("beiZhu"));

        // the card shows what was saved
        MyVermicelliActivity again = openCard();
        assertEquals("新名字", row(again, 1).getValue());
        assertEquals("未知", row(again, 2).getValue());
        assertEquals("林小雨", row(again, 10).getValue());
    }

    @Test
    public void aNewAvatarIsUploadedAndSavedWithTheCard() throws Exception {
        long me = loginNewUser("换头像").getLongValue("uid");
        MyVermicelliActivity card = openCard();
        tap(card, 0);
        // Gallery.put makes a 300 by 400 picture, and pick hands it to the card as the chosen
        // image.
        Gallery.pick(card, Gallery.put("DCIM/Camera/me.jpg", 300, 400, 0x996633, 0));
        // the phone's crop app writes the square picture where the card asked
        File out = Gallery.crop(card);
        // Row 0 now holds the crop output as a file URI.
        assertEquals("file://" + out.getAbsolutePath(), row(card, 0).getValue());

        card.findViewById(R.id.yyt_title_right_image).performClick();
        waitFor(card::isFinishing);
        String avatar = store().find("users", me).getString("headImg");
        // The uploaded avatar lives under the server given by the starpic.server system property.
        assertTrue(avatar, avatar.startsWith(System.getProperty("starpic.server") + "/img/") && avatar.contains("_0x0."));
        // Saving also updates the small avatar kept in the shared preferences.
        assertEquals(avatar, SharedPreferencesHelper.getSharedPreferences().getString("mStarpicSmallAvatar", null));
    }

    @Test
    public void anEmptyNicknameIsRefused() throws Exception {
        loginNewUser("留名");
        MyVermicelliActivity card = openCard();
        MyVermicelliEditDataActivity editor = edit(card, 1, R.id.et_my_name, "");
        assertEquals("昵称不能为空", toast());
        // The editor stays open, so edit() passed nothing back.
        assertFalse(editor.isFinishing());
        // The nickname row keeps the old name.
        assertEquals("留名", row(card, 1).getValue());
        // the signature may be emptied: it shows the placeholder again
        edit(card, 7, R.id.et_my_sign, "");
        // An empty signature brings back the hint row.
        assertTrue(row(card, 7).isHintFlag());
    }
}
