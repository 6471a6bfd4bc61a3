package com.quaviro.starpic.activity.lick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;

import com.alibaba.fastjson.JSONObject;
import com.quaviro.starpic.R;
import com.quaviro.starpic.activity.AddTagActivity;
import com.quaviro.starpic.activity.lick.topic.CreateTopicActivity;
import com.quaviro.starpic.activity.lick.topic.MyCreateTopicsActivity;
import com.quaviro.starpic.activity.lick.topic.MyTopicAndCollectActivity;
import com.quaviro.starpic.activity.lick.topic.PublishTopicActivity;
import com.quaviro.starpic.activity.uploadpic.SelectePicActivity;
import com.quaviro.starpic.editpic.PhotoEditActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/** G1-G8 and G13: topics, from "my topics" to a topic's posts and its owner's settings. */
public class TopicTest extends LickTest {

    private static RecyclerView list(Activity a) {
        return a.findViewById(R.id.recycler_view);
    }

    /** G4 + G13 + G1 + G3: create a topic, find it under my topics, publish a post with one picture in it. */
    @Test
    public void createTopicThenPublishAPostInIt() throws Exception {
        long me = loginNewUser("阿星").getLongValue("uid");
        MyTopicAndCollectActivity mine = launch(MyTopicAndCollectActivity.class).get();
        waitFor(() -> mine.findViewById(R.id.item_topic_num) != null && "0".equals(text(mine, R.id.item_topic_num)));

        click(mine, R.id.ll_create_topic);
        CreateTopicActivity create = next(mine);
        // checked in the code's order
        click(create, R.id.ll_create_topic);
        assertEquals("请设置话题背景", toast());
        click(create, R.id.rl_change_head);
        pickAndCrop(create);
        click(create, R.id.ll_create_topic);
        assertEquals("请添加标签", toast());
        click(create, R.id.iv_add_tag);
        Intent tagRequest = shadowOf(create).peekNextStartedActivityForResult().intent;
        AddTagActivity tags = next(create);
        type(tags, R.id.tag_edit, "机场");
        click(tags, R.id.submit_tag);
        click(tags, R.id.yyt_title_right_image);
        shadowOf(create).receiveResult(tagRequest, shadowOf(tags).getResultCode(), shadowOf(tags).getResultIntent());
        click(create, R.id.ll_create_topic);
        assertEquals("请填写标题", toast());
        type(create, R.id.et_topic_title, " 机场 私服 ");
        click(create, R.id.ll_create_topic);
        assertEquals("请填写描述", toast());
        type(create, R.id.et_topic_desc, "晒机场照");
        click(create, R.id.ll_create_topic);
        waitToast("创建成功");
        assertTrue(create.isFinishing());
        assertEquals("1", text(mine, R.id.item_topic_num));

        // my topics → the new topic
        mine.findViewById(R.id.item_topic_num).performClick();
        MyCreateTopicsActivity created = next(mine);
        waitFor(() -> list(created) != null && list(created).getAdapter().getItemCount() == 3);
        assertEquals("机场私服(0)", text(row(created, 1), R.id.tv_title));
        row(created, 1).performClick();
        TopicListActivity topic = next(created);
        waitFor(() -> list(topic) != null);
        assertEquals("机场私服", text(topic, R.id.yyt_title_middcontent));
        assertEquals("0", text(topic, R.id.tv_talk_number));

        // publish: the add tile opens the picker, the picker the editor, the editor comes back here
        click(topic, R.id.ll_publish_topic);
        ActivityController<PublishTopicActivity> pc =
                Robolectric.buildActivity(PublishTopicActivity.class, shadowOf(topic).getNextStartedActivity()).setup();
        PublishTopicActivity publish = pc.get();
        type(publish, R.id.et_topic_desc, "第一帖");
        GridView grid = publish.findViewById(R.id.gv_img);
        grid.performItemClick(null, 0, 0);
        File photo = jpeg("photo1.jpg");
        gallery(photo);
        SelectePicActivity picker = next(publish);
        idle(10);
        GridView pics = picker.findViewById(R.id.gridView);
        pics.performItemClick(pics.getAdapter().getView(1, null, pics), 1, 1);
        assertEquals("1/9", text(picker, R.id.upload_album_browse_count));
        click(picker, R.id.upload_album_browse_confirm);
        PhotoEditActivity edit = next(picker);
        // the editor takes the tap once its first page is ready
        waitFor(() -> {
            click(edit, R.id.ok_btn);
            return shadowOf(edit).peekNextStartedActivity() != null;
        });
        Intent back = shadowOf(edit).getNextStartedActivity();
        assertEquals(PublishTopicActivity.class.getName(), back.getComponent().getClassName());
        pc.newIntent(back);
        assertEquals(2, grid.getAdapter().getCount());
        click(publish, R.id.yyt_title_right_image);
        waitToast("发布完成");
        assertEquals(TopicListActivity.class.getName(),
                shadowOf(publish).getNextStartedActivity().getComponent().getClassName());
        idle(300);
        waitFor(() -> list(topic).getAdapter().getItemCount() == 3);
        assertEquals("1", text(topic, R.id.tv_talk_number));
        assertEquals("第一帖", text(row(topic, 1), R.id.tv_content));

        JSONObject stored = find("topics", backend.store.where("topics", t -> t.getLongValue("uid") == me).get(0).getLongValue("id"));
        assertEquals("[\"机场\"]", stored.getJSONArray("tags").toJSONString());
        assertTrue(stored.getString("image").contains("/img/"));
    }
}
