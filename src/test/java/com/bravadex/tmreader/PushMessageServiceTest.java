/*
 * Drives one push message end to end under Robolectric and checks that its notification's tap
 * lands on the page the payload names. The test builds the payload that PushMessageService reads:
 * a "body" JSON whose "custom" string carries the route under "data". The service posts a single
 * notification. The tap is then replayed by hand in the order the app chains it: the content
 * intent starts the service again, that run starts PushClickActivity, and once the main looper
 * idles the page itself is started.
 */
package com.bravadex.tmreader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.bravadex.tmreader.activity.PushClickActivity;
import com.bravadex.tmreader.business.bookdetail.BookDetailActivity;
import com.bravadex.tmreader.business.main.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A push message, as the app registers for them at start, to the running app: it posts a
 * notification, whose tap opens the page that the message's payload names.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageServiceTest {

    @Test
    public void aMessagePostsANotificationWhoseTapOpensThePageItNames() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the app is open at its home
        Robolectric.buildActivity(MainActivity.class).setup();
        // Empties the started-activity queue, so that later getNextStartedActivity reads return
        // only what the push and its tap start, not what MainActivity launched.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the home started is not this job's
        }
        String route = "{\"page\":\"bookCover\",\"params\":{\"bookId\":\"1001\"}}";
        // "custom" is stored as a string rather than a nested object, and its "data" is itself a
        // JSON string, so the route is encoded twice.
        JSONObject custom = new JSONObject().put("ignorable", "0").put("data", route);
        JSONObject message = new JSONObject().put("display_type", "notification").put("body", new JSONObject()
                .put("title", "New chapter").put("text", "The Lantern Keeper has a new chapter")
                .put("custom", custom.toString()));
        Intent arrived = new Intent(app, PushMessageService.class).putExtra("body", message.toString()).putExtra("id", "m1");
        Robolectric.buildService(PushMessageService.class, arrived).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New chapter", notification.extras.getString(Notification.EXTRA_TITLE));

        // Under Robolectric, sending the PendingIntent only queues a service start; the test
        // starts the service itself with that intent, under a new start id of 2.
        notification.contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedService();
        Robolectric.buildService(PushMessageService.class, tap).create().startCommand(0, 2);
        Intent click = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(PushClickActivity.class, click).setup();
        // The page is read only after the main looper has run its pending tasks.
        shadowOf(Looper.getMainLooper()).idle();
        Intent page = shadowOf(app).getNextStartedActivity();
        // The bookCover route with bookId 1001 must open BookDetailActivity and carry the id as
        // the "bookId" extra.
        assertEquals(BookDetailActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("1001", page.getStringExtra("bookId"));
    }
}
