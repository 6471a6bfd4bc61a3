/*
 * Walks the topic screens under Robolectric, from creating a topic to posting in it, collecting
 * it, its owner's settings and reporting, and checks both what each screen shows and what the test
 * backend stored. Each test logs in a fresh user, and next() follows the activity a screen
 * started. A screen that returns a result gets it by hand through receiveResult, and a screen
 * brought back by a new intent gets it through ActivityController.newIntent, because the shadow
 * only records the started intent. Inside a test the order of taps matters, because several
 * screens check their fields one at a time and report only the first gap.
 */
package com.quaviro.starpic.activity.lick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;

import com.alibaba.fastjson.JSONObject;
import com.quaviro.starpic.R;
import com.quaviro.starpic.activity.AddTagActivity;
import com.quaviro.starpic.activity.lick.topic.CreateTopicActivity;
import com.quaviro.starpic.activity.lick.topic.MyCreateTopicsActivity;
import com.quaviro.starpic.activity.lick.topic.MoreTopicsActivity;
import com.quaviro.starpic.activity.lick.topic.MyTopicAndCollectActivity;
import com.quaviro.starpic.activity.lick.topic.PublishTopicActivity;
import com.quaviro.starpic.activity.uploadpic.SelectePicActivity;
import com.quaviro.starpic.editpic.PhotoEditActivity;
import com.quaviro.starpic.entity.FileItem;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;

import stub.host.Gallery;

/** Topics, from "my topics" to a topic's posts and its owner's settings. */
public class TopicTest extends LickTest {

    @Before
    public void emptyGallery() throws Exception {
        // Runs before every test. The picker tests select grid positions by index, so the pictures
        // in the gallery must be only those the test itself puts there.
        Gallery.install();
    }

    private static RecyclerView list(Activity a) {
        // Every list screen here keeps its rows in the view with id recycler_view. This can be
        // null until the layout is inflated, which is why callers wait for list(a) != null before
        // reading the adapter.
        return a.findViewById(R.id.recycler_view);
    }

    /** Create a topic, find it under my topics, publish a post with one picture in it. */
    @Test
    public void createTopicThenPublishAPostInIt() throws Exception {
        // The uid is kept so the end of the test can find this user's topic in the backend store.
        long me = loginNewUser("阿星").getLongValue("uid");
        MyTopicAndCollectActivity mine = launch(MyTopicAndCollectActivity.class).get();
        // Waits for the created-topics counter to read 0, so the later check for 1 proves that
        // creating a topic updated this screen while it stayed open.
        waitFor(() -> mine.findViewById(R.id.item_topic_num) != null && "0".equals(text(mine, R.id.item_topic_num)));

        click(mine, R.id.ll_create_topic);
        CreateTopicActivity create = next(mine);
        // checked in the code's order
        click(create, R.id.ll_create_topic);
        // With nothing filled in, the first refusal is for the missing background; the tag, title
        // and description are reported only once each earlier field is set.
        assertEquals("请设置话题背景", toast());
        click(create, R.id.rl_change_head);
        // pick hands the file from Gallery.put back to the screen as the chosen picture, and crop
        // completes the cropping step that sets the background.
        Gallery.pick(create, Gallery.put("DCIM/Camera/bg.jpg", 240, 180, 0x336699, 0));
        Gallery.crop(create);
        click(create, R.id.ll_create_topic);
        assertEquals("请添加标签", toast());
        click(create, R.id.iv_add_tag);
        // The request is peeked rather than taken, so next() can still build AddTagActivity from
        // it; receiveResult later needs this same intent to route the tag result.
        Intent tagRequest = shadowOf(create).peekNextStartedActivityForResult().intent;
        AddTagActivity tags = next(create);
        type(tags, R.id.tag_edit, "机场");
        click(tags, R.id.submit_tag);
        click(tags, R.id.yyt_title_right_image);
        // Robolectric does not pass a finished activity's result back to its caller on its own, so
        // the tag screen's result code and intent are handed to the create screen here.
        shadowOf(create).receiveResult(tagRequest, shadowOf(tags).getResultCode(), shadowOf(tags).getResultIntent());
        click(create, R.id.ll_create_topic);
        assertEquals("请填写标题", toast());
        // The title is typed with spaces inside and around it; the list later shows 机场私服, so the
        // screen drops all of them.
        type(create, R.id.et_topic_title, " 机场 私服 ");
        click(create, R.id.ll_create_topic);
        assertEquals("请填写描述", toast());
        type(create, R.id.et_topic_desc, "晒机场照");
        click(create, R.id.ll_create_topic);
        waitToast("创建成功");
        // A successful create finishes its screen, and the still-open my-topics screen goes from 0
        // to 1.
        assertTrue(create.isFinishing());
        assertEquals("1", text(mine, R.id.item_topic_num));

        // my topics → the new topic
        mine.findViewById(R.id.item_topic_num).performClick();
        MyCreateTopicsActivity created = next(mine);
        // Waits for three adapter items; the user's single topic is at position 1, shown as its
        // title with its post count in brackets, (0) here.
        waitFor(() -> list(created) != null && list(created).getAdapter().getItemCount() == 3);
        assertEquals("机场私服(0)", text(row(created, 1), R.id.tv_title));
        row(created, 1).performClick();
        TopicListActivity topic = next(created);
        waitFor(() -> list(topic) != null);
        assertEquals("机场私服", text(topic, R.id.yyt_title_middcontent));
        // tv_talk_number is the post count, which stays 0 until the publish below.
        assertEquals("0", text(topic, R.id.tv_talk_number));

        // publish: the add tile opens the picker, the picker the editor, the editor comes back here
        click(topic, R.id.ll_publish_topic);
        // The publish screen is built from the intent the topic screen started instead of through
        // next(), because its controller is needed later to deliver the editor's intent with
        // newIntent.
        ActivityController<PublishTopicActivity> pc =
                Robolectric.buildActivity(PublishTopicActivity.class, shadowOf(topic).getNextStartedActivity()).setup();
        PublishTopicActivity publish = pc.get();
        type(publish, R.id.et_topic_desc, "第一帖");
        GridView grid = publish.findViewById(R.id.gv_img);
        // Position 0 of the grid is the add tile, and clicking it starts the picker.
        grid.performItemClick(null, 0, 0);
        // The photo goes into the gallery before the picker is built, so the picker's load finds
        // it.
        Gallery.put("DCIM/Camera/photo1.jpg", 240, 180, 0x336699, 0);
        SelectePicActivity picker = next(publish);
        // The picker loads in the background, and the progress bar turning GONE marks the grid as
        // filled.
        waitFor(() -> picker.findViewById(R.id.progressbar).getVisibility() == View.GONE);
        GridView pics = picker.findViewById(R.id.gridView);
        // The photo is clicked at position 1, and the counter then reads one picked out of a limit
        // of nine.
        pics.performItemClick(pics.getAdapter().getView(1, null, pics), 1, 1);
        assertEquals("1/9", text(picker, R.id.upload_album_browse_count));
        click(picker, R.id.upload_album_browse_confirm);
        PhotoEditActivity edit = next(picker);
        // the editor takes the tap once its first page is ready
        waitFor(() -> {
            // waitFor re-runs this lambda, so ok_btn is clicked again on every try until the
            // editor has started an activity.
            click(edit, R.id.ok_btn);
            return shadowOf(edit).peekNextStartedActivity() != null;
        });
        Intent back = shadowOf(edit).getNextStartedActivity();
        assertEquals(PublishTopicActivity.class.getName(), back.getComponent().getClassName());
        // Delivering through the controller reaches the same PublishTopicActivity, and its grid
        // grows from the add tile alone to two cells.
        pc.newIntent(back);
        assertEquals(2, grid.getAdapter().getCount());
        click(publish, R.id.yyt_title_right_image);
        waitToast("发布完成");
        // After publishing, the screen starts TopicListActivity again instead of only finishing.
        assertEquals(TopicListActivity.class.getName(),
                shadowOf(publish).getNextStartedActivity().getComponent().getClassName());
        idle(300);
        // After the reload the topic list holds three items, with the new post at position 1, and
        // the post count reads 1.
        waitFor(() -> list(topic).getAdapter().getItemCount() == 3);
        assertEquals("1", text(topic, R.id.tv_talk_number));
        assertEquals("第一帖", text(row(topic, 1), R.id.tv_content));

        // The topic is found by owner uid, and this new user owns only the one topic made above,
        // so get(0) is that topic.
        JSONObject stored = find("topics", backend.store.where("topics", t -> t.getLongValue("uid") == me).get(0).getLongValue("id"));
        // Tags are stored as a JSON array holding the tag added through AddTagActivity, and the
        // image field holds the uploaded background's path.
        assertEquals("[\"机场\"]", stored.getJSONArray("tags").toJSONString());
        assertTrue(stored.getString("image").contains("/img/"));
    }

    private static TopicListActivity openTopic(long id) {
        // Opens a topic straight from its id, passed as a long under flag_topid_id, skipping the
        // list screens. It then waits until the topic page's list view exists.
        Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), TopicListActivity.class);
        i.putExtra("flag_topid_id", id);
        TopicListActivity a = Robolectric.buildActivity(TopicListActivity.class, i).setup().get();
        waitFor(() -> list(a) != null);
        return a;
    }

    /** The intent PhotoEditActivity sends back to the publish screen with the chosen pictures. */
    private static Intent chosen(long topicId, File... files) {
        ArrayList<FileItem> items = new ArrayList<>();
        for (File f : files) {
            FileItem item = new FileItem();
            item.setTruePath(f.getAbsolutePath());
            item.setFilePath("file://" + f.getAbsolutePath());
            items.add(item);
        }
        // The topic id travels with the pictures so the publish screen posts to that topic.
        return new Intent(org.robolectric.RuntimeEnvironment.getApplication(), PublishTopicActivity.class)
                .putExtra("file_item", items).putExtra("FLAG_PUBLISH_TOPIC_TOPIC_ID", topicId);
    }

    /** Empty text and no picture are refused; back while the pictures upload stops the post. */
    @Test
    public void publishRefusesEmptyInputsAndBackStopsIt() throws Exception {
        loginNewUser("小鹿");
        // The topic is opened by id, so the test does not depend on what any list screen shows.
        long id = topic(2, "演唱会").getLongValue("id");
        TopicListActivity topic = openTopic(id);
        click(topic, R.id.ll_publish_topic);
        ActivityController<PublishTopicActivity> pc =
                Robolectric.buildActivity(PublishTopicActivity.class, shadowOf(topic).getNextStartedActivity()).setup();
        PublishTopicActivity publish = pc.get();
        click(publish, R.id.yyt_title_right_image);
        // Empty text is refused before pictures are checked; with text but no picture, the second
        // refusal appears.
        assertEquals("还没填写回复内容！", toast());
        type(publish, R.id.et_topic_desc, "现场");
        click(publish, R.id.yyt_title_right_image);
        assertEquals("至少要包含一张图片哦!", toast());

        // chosen() stands in for the editor's return with two pictures, skipping the picker and
        // editor that the first test walks through.
        pc.newIntent(chosen(id, Gallery.put("DCIM/Camera/a.jpg", 240, 180, 0xcc6633, 2),
                Gallery.put("DCIM/Camera/b.jpg", 240, 180, 0x33cc66, 1)));
        click(publish, R.id.yyt_title_right_image);
        // Back is pressed right after publishing starts, while the pictures are still uploading,
        // so the publish is stopped and the screen goes back to the topic list.
        publish.onBackPressed();
        assertEquals("发布终止", toast());
        assertEquals(TopicListActivity.class.getName(),
                shadowOf(publish).getNextStartedActivity().getComponent().getClassName());
        // Waits a fixed 1.5 seconds so that a post that had not really stopped would have time to
        // reach the backend, and then checks that none exists for the topic.
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(0, count("posts", p -> p.getLongValue("topicId") == id));
    }

    /** The picker takes at most nine pictures. */
    @Test
    public void pickerRefusesATenthPicture() throws Exception {
        loginNewUser("小鹿");
        TopicListActivity topic = openTopic(topic(2, "演唱会").getLongValue("id"));
        click(topic, R.id.ll_publish_topic);
        PublishTopicActivity publish = next(topic);
        ((GridView) publish.findViewById(R.id.gv_img)).performItemClick(null, 0, 0);
        // Ten pictures are stored, one more than the picker allows.
        for (int i = 0; i < 10; i++) Gallery.put("DCIM/Camera/p" + i + ".jpg", 240, 180, 0x101010 * (i + 1), 10 - i);
        SelectePicActivity picker = next(publish);
        waitFor(() -> picker.findViewById(R.id.progressbar).getVisibility() == View.GONE);
        GridView pics = picker.findViewById(R.id.gridView);
        // Positions 1 to 10 are clicked, one for each picture. The tenth click is refused with the
        // limit toast, and the counter stays at 9 of 9.
        for (int i = 1; i <= 10; i++) pics.performItemClick(pics.getAdapter().getView(i, null, pics), i, i);
        assertEquals("最多只能选择9张图片", toast());
        assertEquals("9/9", text(picker, R.id.upload_album_browse_count));
    }

    /** Collect a topic from "more topics", see it with its unread posts among my collected ones, uncollect it. */
    @Test
    public void collectShowsUnreadCountsThenUncollect() throws Exception {
        loginNewUser("收藏家");
        // The topic starts with two posts, so its page shows 2 posts before anything is collected.
        long id = topic(1, "新话题", "帖1", "帖2").getLongValue("id");
        MoreTopicsActivity more = launch(MoreTopicsActivity.class).get();
        assertEquals("新话题", text(row(more, 1), R.id.tv_title));
        row(more, 1).performClick();
        TopicListActivity topic = next(more);
        waitFor(() -> list(topic) != null);
        assertEquals("2", text(topic, R.id.tv_talk_number));
        click(topic, R.id.iv_collect);
        waitToast("收藏成功");
        assertEquals("1", text(topic, R.id.tv_collect_number));
        // Collecting stores exactly one topicFavorites row for this topic, and the collect counter
        // on the page reads 1.
        assertEquals(1, count("topicFavorites", f -> f.getLongValue("topicId") == id));

        // A third post added after collecting is the one unread post, so the collected list shows
        // the title followed by (1).
        post(id, 2, "帖3");
        MyTopicAndCollectActivity mine = launch(MyTopicAndCollectActivity.class).get();
        assertEquals("新话题(1)", text(row(mine, 1), R.id.tv_title));

        // The same icon toggles, so a second click uncollects it and both the counter and the
        // stored favourites go back to 0.
        click(topic, R.id.iv_collect);
        waitToast("取消收藏!");
        assertEquals("0", text(topic, R.id.tv_collect_number));
        assertEquals(0, count("topicFavorites", f -> f.getLongValue("topicId") == id));
    }

    /** The owner edits the description and tags, then sets a new background. */
    @Test
    public void ownerEditsDescriptionTagsAndBackground() throws Exception {
        long me = loginNewUser("主人").getLongValue("uid");
        // This user owns the topic, and the title-bar menu then offers the owner's settings and
        // background entries.
        JSONObject t = topic(me, "我的话题");
        TopicListActivity topic = openTopic(t.getLongValue("id"));
        click(topic, R.id.yyt_title_right_image);
        clickDialog(R.id.btn_setting);
        TopicListSettingActivity setting = next(topic);
        assertEquals("我的话题", text(setting, R.id.tv_topic_title));
        // The description is typed with spaces around it; the topic page later shows it trimmed.
        type(setting, R.id.et_topic_desc, " 新的介绍 ");
        click(setting, R.id.iv_add_tag);
        Intent tagRequest = shadowOf(setting).peekNextStartedActivityForResult().intent;
        AddTagActivity tags = next(setting);
        type(tags, R.id.tag_edit, "返图");
        click(tags, R.id.submit_tag);
        click(tags, R.id.yyt_title_right_image);
        shadowOf(setting).receiveResult(tagRequest, shadowOf(tags).getResultCode(), shadowOf(tags).getResultIntent());
        click(setting, R.id.yyt_title_right_image);
        // Saving finishes the settings screen at once, and the success toast and the topic page's
        // new description arrive afterwards.
        assertTrue(setting.isFinishing());
        waitToast("设置成功");
        waitFor(() -> "新的介绍".equals(text(topic, R.id.tv_topic_desc)));
        // The new tag 返图 is added after the topic's existing tag 街拍 rather than replacing it.
        assertEquals("[\"街拍\",\"返图\"]", find("topics", t.getLongValue("id")).getJSONArray("tags").toJSONString());

        click(topic, R.id.yyt_title_right_image);
        clickDialog(R.id.btn_set_bg);
        Gallery.pick(topic, Gallery.put("DCIM/Camera/bg.jpg", 240, 180, 0x336699, 0));
        Gallery.crop(topic);
        // The background upload is done once the stored image field is set, and only then is the
        // success toast awaited.
        waitFor(() -> find("topics", t.getLongValue("id")).getString("image") != null);
        waitToast("设置成功");
    }

    /** The owner pins a post and deletes one from the topic's list, then deletes the topic. */
    @Test
    public void ownerPinsAndDeletesPostsThenTheTopic() throws Exception {
        long me = loginNewUser("主人").getLongValue("uid");
        long id = topic(me, "待删话题", "帖A", "帖B").getLongValue("id");
        MyCreateTopicsActivity mine = launch(MyCreateTopicsActivity.class).get();
        row(mine, 1).performClick();
        TopicListActivity topic = next(mine);
        // Before pinning, 帖A is in row 2, below the other post.
        assertEquals("帖A", text(row(topic, 2), R.id.tv_content));
        row(topic, 2).findViewById(R.id.iv_more).performClick();
        clickMenu("置顶");
        waitToast("置顶成功");
        // Pinning moves 帖A to row 1 and shows the pinned label on it.
        assertEquals("帖A", text(row(topic, 1), R.id.tv_content));
        assertEquals("置顶", text(row(topic, 1), R.id.tv_top));
        // Row 2 now holds 帖B, so deleting it leaves only the pinned post: one post in all, and
        // that one marked top.
        row(topic, 2).findViewById(R.id.iv_more).performClick();
        clickMenu("删除");
        waitToast("删除成功");
        assertEquals("1", text(topic, R.id.tv_talk_number));
        assertEquals(1, count("posts", p -> p.getLongValue("topicId") == id && p.getBooleanValue("top")));
        assertEquals(1, count("posts", p -> p.getLongValue("topicId") == id));

        click(topic, R.id.yyt_title_right_image);
        clickDialog(R.id.btn_delete);
        waitToast("删除成功");
        // Deleting the topic finishes its page, and the created-topics list that is still open
        // then counts two items.
        waitFor(topic::isFinishing);
        assertEquals(null, find("topics", id));
        assertEquals(2, list(mine).getAdapter().getItemCount());
    }

    /** Someone else's topic: its details, reporting it once, reporting a post. */
    @Test
    public void othersSeeDetailsAndReport() throws Exception {
        long me = loginNewUser("路人").getLongValue("uid");
        long id = topic(1, "别人的话题", "帖X").getLongValue("id");
        TopicListActivity topic = openTopic(id);
        click(topic, R.id.yyt_title_right_image);
        clickDialog(R.id.btn_see_detail);
        TopicListDetailActivity detail = next(topic);
        assertEquals("别人的话题", text(detail, R.id.tv_topic_title));
        assertEquals("别人的话题的介绍", text(detail, R.id.tv_topic_desc));

        click(topic, R.id.yyt_title_right_image);
        clickDialog(R.id.btn_inform);
        waitToast("举报成功");
        click(topic, R.id.yyt_title_right_image);
        clickDialog(R.id.btn_inform);
        // Reporting the same topic a second time is refused with an already-reported toast.
        waitToast("你已经举报过了");

        row(topic, 1).findViewById(R.id.iv_more).performClick();
        // A post is reported from its own row menu and stored under postReports, separate from the
        // topic report.
        clickMenu("举报");
        waitToast("举报成功");
        assertEquals(1, count("postReports", r -> r.getLongValue("uid") == me));
    }
}
