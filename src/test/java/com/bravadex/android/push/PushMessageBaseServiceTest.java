/*
 * Drives PushMessageBaseService.onMessage with an intent whose extras carry the message JSON under
 * "body" and the ids under "id" and "task_id". The Service subclass records the parsed UMessage
 * and passes it to dispatchMessage. That call must show the notification built by the provider
 * registered through PushManager. A body that is not JSON must stop before onPushMessage is
 * reached.
 */
package com.bravadex.android.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.umeng.message.entity.UMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class PushMessageBaseServiceTest {

    public static class Service extends PushMessageBaseService {
        UMessage received;

        @Override
        protected void onPushMessage(Context context, UMessage msg) {
            received = msg;
            dispatchMessage(context, msg);
        }
    }

    @Test
    public void messageIntentIsParsedAndShownThroughTheAppsNotificationProvider() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Kept outside the provider so the test can read the ticker text that the provider sets on
        // it.
        final Notification custom = new Notification();
        PushManager.setNotificationProvider(context, new NotificationProvider() {
            @Override
            public Notification getNotification(Context c, UMessage umsg) {
                custom.tickerText = umsg.title + "/" + umsg.custom;
                return custom;
            }
        });
        Service service = Robolectric.setupService(Service.class);

        // The custom field is itself a JSON string nested inside the body, so it is escaped twice;
        // it parses to {"page":"detail"}, which must appear unchanged in the ticker text.
        Intent intent = new Intent()
                .putExtra("body", "{\"display_type\":\"notification\",\"body\":{\"title\":\"New chapter\","
                        + "\"text\":\"t\",\"custom\":\"{\\\"page\\\":\\\"detail\\\"}\"}}")
                .putExtra("id", "m1").putExtra("task_id", "t1");
        service.onMessage(context, intent);

        assertEquals("m1", service.received.message_id);
        assertEquals("t1", service.received.task_id);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification was posted to the notification manager.
        assertEquals(1, Shadows.shadowOf(manager).size());
        assertEquals("New chapter/{\"page\":\"detail\"}", String.valueOf(custom.tickerText));

        service.received = null;
        service.onMessage(context, new Intent().putExtra("body", "not json"));
        // received stays null, so onPushMessage was never called for the malformed body.
        assertNull(service.received);
    }
}
