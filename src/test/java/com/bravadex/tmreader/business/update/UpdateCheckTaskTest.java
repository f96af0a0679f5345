package com.bravadex.tmreader.business.update;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTaskTest {

    private static void answer(String appVer) throws Exception {
        new UpdateCheckTask().parseAction("update", new JSONObject().put("updatetime", "1")
                .put("appVer", appVer).put("desc", "").put("url", "http://127.0.0.1/app.apk"));
    }

    @Test
    public void onlyANewerServerVersionCountsAsAnUpdate() throws Exception {
        UpdateManager.release();
        answer("9.0.0.0");
        assertTrue(UpdateManager.getInstance().hasNewVersion());
        // after a restart the version comes from the preferences
        UpdateManager.release();
        assertTrue(UpdateManager.getInstance().hasNewVersion());

        answer("1.0.4.0");
        assertFalse(UpdateManager.getInstance().hasNewVersion());
    }
}
