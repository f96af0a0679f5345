/*
 * The first test feeds a notice answer straight into NoticeSyncTask.parseAction. It then releases
 * the NoticeDataManager singleton and checks the parsed fields read back from the cache, and that
 * appendParams sends the stored updatetime with the next request. The second test runs the task
 * through ActionExecutor against AppServer, asks NoticePopupManager for a popup and waits for a
 * NoticeDialog with the server's title.
 */
package com.bravadex.tmreader.business.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import appserver.AppServer;
import com.bravadex.tmreader.business.main.action.ActionExecutor;
import com.bravadex.tmreader.common.account.TestAccounts;
import com.bravadex.tmreader.common.api.ApiHelper;
import com.melnetro.android.main.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class NoticeSyncTaskTest {

    @Test
    public void launchAnswerIsCachedParsedAndItsTimeSentNextLaunch() throws Exception {
        // Released first so the parse below does not start from notices another test left in the
        // singleton.
        NoticeDataManager.release();
        NoticeSyncTask task = new NoticeSyncTask();
        // One normal entry and one dialog entry; after the reload the normal one comes first. Its
        // popNum "2" is read as popupLimit 2, and the dialog's type "x", which is not a number, is
        // read as -1.
        task.parseAction("notice", new JSONObject().put("updatetime", "17")
                .put("normal", new JSONArray().put(new JSONObject().put("id", "n1").put("type", "1").put("popNum", "2")))
                .put("dialog", new JSONArray().put(new JSONObject().put("id", "d1").put("type", "x"))));

        // a new start reads the notices back from the cache file
        NoticeDataManager.release();
        List<NoticeData> notices = NoticeDataManager.getInstance().getNotices();
        assertEquals(2, notices.size());
        assertEquals("n1", notices.get(0).id);
        assertEquals(2, notices.get(0).popupLimit);
        assertEquals(-1, notices.get(1).type);

        // Starts empty; appendParams nests a notice object whose updatetime is the "17" from the
        // parsed answer, still a string.
        JSONObject params = new JSONObject();
        task.appendParams(RuntimeEnvironment.getApplication(), params);
        assertEquals("17", params.getJSONObject("notice").getString("updatetime"));
    }

    /** The launch answer's popup notice shows on the shelf. */
    @Test
    public void theServersPopupNoticeShows() throws Exception {
        ApiHelper.httpsDisabled = true;
        AppServer.start();
        // Released so the popup below is decided by the server's answer alone.
        NoticeDataManager.release();
        ActionExecutor launch = new ActionExecutor();
        launch.addAction(new NoticeSyncTask());
        launch.execute();

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NoticePopupManager.getInstance().tryShowPopup(activity, "tag_bookshelf@flutterpage");
        // Polls until the latest dialog is a NoticeDialog; that dialog's views are read below.
        TestAccounts.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof NoticeDialog;
            }
        });
        // Runs the work the dialog posted to the main looper, so its views are laid out before
        // their size is checked.
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.notice_title_textview);
        assertEquals("Welcome", title.getText().toString());
        // laid out within the dialog, not pushed out of it
        assertTrue(title.getHeight() > 0);
    }
}
