/*
 * Checks what happens with the notification of a finished download. ApkDownloader starts a visible
 * download of a file from the local server, the download URI is read back from preferences, and
 * the numeric id at the end of that URI is used as the notification id. Once the download manager
 * reports the download complete, the test fires the notification's content intent. It then expects
 * a view intent for the downloaded file with the EPUB MIME type, and the notification to be gone.
 */
package com.bravadex.tmreader.common.downloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.bravadex.android.utils.PreferenceUtils;
import com.bravadex.tmreader.business.update.ApkDownloader;
import com.bravadex.tmreader.common.account.TestAccounts;
import com.bravadex.tmreader.common.downloads.api.DownloadManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadReceiverTest {

    @Test
    public void tapOnAFinishedDownloadsNotificationOpensItsFile() throws Exception {
        AppServer.start();
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // The update dialog's button: a visible download of the server's file.
        ApkDownloader.startDownload("9.0.0.0", "http://127.0.0.1:" + AppServer.PORT + "/files/epub/1001.epub", false);
        // Reads the "apk_uri" preference, which startDownload is expected to fill. If it were
        // empty, parsing the id below would fail.
        final Uri uri = Uri.parse(PreferenceUtils.getString("apk_uri", ""));
        // ContentUris.parseId reads the last path segment as a long, which is cast to the int id
        // used to look up the notification.
        final int id = (int) ContentUris.parseId(uri);
        TestAccounts.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DownloadManager.getInstance().getDownloadState(uri).isCompleted();
            }
        });
        // Lets main-thread work posted on completion run before the notification is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Notification done = shadowOf(notifications).getNotification(id);
        assertNotNull(done);

        // Clears earlier recorded starts so the next one is the intent the notification sends.
        shadowOf(app).clearNextStartedActivities();
        done.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.fromFile(ApkDownloader.getApkFile()), open.getData());
        // The MIME type follows the served file, an EPUB.
        assertEquals("application/epub+zip", open.getType());
        assertNull(shadowOf(notifications).getNotification(id));
    }
}
