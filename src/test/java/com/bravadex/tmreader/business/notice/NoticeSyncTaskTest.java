package com.bravadex.tmreader.business.notice;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NoticeSyncTaskTest {

    @Test
    public void launchAnswerIsCachedParsedAndItsTimeSentNextLaunch() throws Exception {
        NoticeDataManager.release();
        NoticeSyncTask task = new NoticeSyncTask();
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

        JSONObject params = new JSONObject();
        task.appendParams(RuntimeEnvironment.getApplication(), params);
        assertEquals("17", params.getJSONObject("notice").getString("updatetime"));
    }
}
