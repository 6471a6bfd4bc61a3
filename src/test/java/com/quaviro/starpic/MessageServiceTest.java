/*
 * Checks how MessageService handles pushes and how the notices tab reacts to them. Each push
 * starts the service with a JSON payload, then reads back the intent saved in the notification it
 * posted and checks the target screen and extras for each source code. The main screen is then
 * opened to check that the notices badge shows and that tapping 通知 hides it and clears
 * MessageService.messageString.
 */
package com.quaviro.starpic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.quaviro.starpic.activity.PublicAlbumActivity;
import com.quaviro.starpic.activity.StarpicActivity;
import com.quaviro.starpic.activity.lick.recommend.HotEventActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A pushed payload becomes a notification opening the screen its source code names, and marks the notices tab. */
public class MessageServiceTest extends MessagesTestBase {

    /**
     * The payload is built by string concatenation, so dataType, id and alert must not contain
     * quotes or backslashes.
     */
    private static Intent push(String dataType, String id, String alert) {
        Robolectric.buildService(MessageService.class, new Intent(MessageService.ACTION_PAYLOAD).putExtra("payload",
                "{\"dataType\":\"" + dataType + "\",\"aps\":{\"alert\":\"" + alert + "\",\"badge\":1},\"data\":{\"id\":\"" + id + "\"}}"))
                .create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up under the hash of the data id; if none was posted under
        // it, shown is null and the next line throws.
        Notification shown = shadowOf(manager).getNotification(id.hashCode());
        return shadowOf(shown.contentIntent).getSavedIntent();
    }

    @Test
    public void pushOpensTheScreenItsSourceNamesAndMarksTheNoticesTab() throws Exception {
        loginNewUser("收推送的人");
        // An rdsj push opens HotEventActivity and passes the id on unchanged as the string extra
        // id.
        Intent event = push("rdsj", "31", "热点事件开始投票啦");
        assertEquals(HotEventActivity.class.getName(), event.getComponent().getClassName());
        assertEquals("31", event.getStringExtra("id"));
        Intent album = push("album", "32", "你的图册上了推荐");
        assertEquals(PublicAlbumActivity.class.getName(), album.getComponent().getClassName());
        // The album screen takes the id as a long; the default 0 makes a missing albumid extra
        // fail against 32.
        assertEquals(32L, album.getLongExtra("albumid", 0));

        StarpicActivity main = launch(StarpicActivity.class).get();
        main.findViewById(R.id.messageTabbarLayout).performClick();
        waitFor(() -> main.findViewById(R.id.message_num) != null);
        // The badge is the message_num view in the same parent as the 通知 label.
        View badge = ((View) find(main.getWindow().getDecorView(), "通知").getParent()).findViewById(R.id.message_num);
        assertTrue(badge.isShown());
        tap(main.getWindow().getDecorView(), "通知");
        assertFalse(badge.isShown());
        assertNull(MessageService.messageString);
    }
}
