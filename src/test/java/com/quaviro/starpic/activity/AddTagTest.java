/*
 * Checks the tag picker screen: the hot list ranked by use, the user's own used tags, typed tags,
 * and the rules on empty input, duplicates and a maximum of five chosen tags. post writes rows
 * straight into the backend's statuses table. AddTagActivity is then built with one starting tag
 * through TAG_INIT, and its TAG_RESULT extra is read after confirming.
 */
package com.quaviro.starpic.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quaviro.starpic.R;
import com.quaviro.starpic.UploadTestBase;
import com.quaviro.starpic.view.flowlayout.FlowLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Add tags from the hot and used lists or typed, within the tag screen's rules. */
public class AddTagTest extends UploadTestBase {

    @Test
    public void hotAndUsedListsTypedTagsAndTheRules() throws Exception {
        long uid = loginNewUser("tagger").getLongValue("uid");
        // the backend lives for the whole run: other tests' posts count too, so these are used most
        for (int i = 0; i < 12; i++) post(2, "巡演", i < 11 ? "后台" : "花絮");
        post(uid, "自拍", "后台");
        post(uid, "海边");
        ArrayList<String> init = new ArrayList<>(Arrays.asList("自拍"));
        Activity tags = Robolectric.buildActivity(AddTagActivity.class,
                new Intent().putExtra(AddTagActivity.TAG_INIT, init)).setup().get();
        FlowLayout hot = tags.findViewById(R.id.hot_tag_layout);
        FlowLayout used = tags.findViewById(R.id.nomal_tag_layout);
        waitFor(() -> hot.getChildCount() > 0 && used.getChildCount() > 0);
        // hot: most used first; used: mine, latest post first
        assertEquals(Arrays.asList("巡演", "后台"), texts(hot).subList(0, 2));
        // Worked order: the later own post gives 海边, and the earlier one gives 自拍 and then 后台, so
        // the list reads 海边, 自拍, 后台.
        assertEquals(Arrays.asList("海边", "自拍", "后台"), texts(used));
        // The counter starts at 1/5 because the starting list holds one tag.
        assertEquals("1/5", text(tags, R.id.tag_num));

        // Submitting with an empty edit field is refused with a toast and adds nothing.
        tags.findViewById(R.id.submit_tag).performClick();
        assertEquals("请输入标签内容！", toast());
        // Used child 1 is 自拍, which is already chosen from the starting list, so it is refused as
        // a duplicate.
        used.getChildAt(1).performClick();
        assertEquals("标签已存在！", toast());
        // Here the chosen list starts to grow, in this order: 巡演 from hot position 0, then the
        // typed text, then 海边 (used 0), then 后台 (hot 1).
        hot.getChildAt(0).performClick();
        ((EditText) tags.findViewById(R.id.tag_edit)).setText(" 夏天 ");
        // The result later holds 夏天 without the spaces typed around it, so the text is trimmed
        // before it is added.
        tags.findViewById(R.id.submit_tag).performClick();
        used.getChildAt(0).performClick();
        hot.getChildAt(1).performClick();
        assertEquals("5/5", text(tags, R.id.tag_num));
        // A sixth tag is refused with a toast once the count is at five.
        hot.getChildAt(2).performClick();
        assertEquals("标签太多了，地球人都懂得！", toast());
        // take one out again
        FlowLayout chosen = tags.findViewById(R.id.tag_flowlayout);
        // Child 1 of the chosen layout is 巡演. Removing it leaves 自拍, 夏天, 海边, 后台 in that order,
        // which is exactly what the result holds.
        chosen.getChildAt(1).findViewById(R.id.del_tag).performClick();
        assertEquals("4/5", text(tags, R.id.tag_num));

        // The title's right image confirms the choice and sets RESULT_OK, with the chosen tags in
        // the TAG_RESULT extra.
        tags.findViewById(R.id.yyt_title_right_image).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(tags).getResultCode());
        assertEquals(Arrays.asList("自拍", "夏天", "海边", "后台"),
                shadowOf(tags).getResultIntent().getSerializableExtra(AddTagActivity.TAG_RESULT));
    }

    /** A post of the user with these tags, as the upload would have stored it. */
    private static void post(long uid, String... tags) {
        JSONObject status = new JSONObject();
        status.put("uid", uid);
        // Wraps the varargs in a JSONArray, so the row's tags field is stored as an array.
        status.put("tags", new JSONArray(new ArrayList<Object>(Arrays.asList(tags))));
        backend.store.insert("statuses", status);
    }

    private static List<String> texts(FlowLayout layout) {
        List<String> out = new ArrayList<>();
        // Casts every child to TextView, so this only suits layouts whose children are plain text
        // items, such as the hot and used lists.
        for (int i = 0; i < layout.getChildCount(); i++) out.add(((TextView) layout.getChildAt(i)).getText().toString());
        return out;
    }
}
