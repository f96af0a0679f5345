package com.bravadex.tmreader.business.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import appserver.AppServer;
import com.bravadex.tmreader.business.main.MainActivity;
import com.bravadex.tmreader.common.account.TestAccounts;
import com.bravadex.tmreader.common.api.ApiHelper;
import com.bravadex.tmreader.reader.activity.ReadFromHomeTest;
import com.bravadex.tmreader.reader.activity.ReaderMenuSettingsTest;
import com.bravadex.tmreader.reader.activity.ReaderVoiceTest;
import com.melnetro.android.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The home's search route opens the search box: its input, clear icon and Cancel side by side. */
@RunWith(RobolectricTestRunner.class)
public class BookSearchActivityTest {

    @Test
    public void theInputTakesTapsTheClearIconEmptiesItAndCancelCloses() throws Exception {
        ApiHelper.httpsDisabled = true;
        AppServer.start();
        TestAccounts.newGuest();
        Robolectric.buildActivity(MainActivity.class).setup();
        BookSearchActivity search = Robolectric.buildActivity(BookSearchActivity.class,
                ReadFromHomeTest.playRoute("{\"page\":\"bookSearch\"}", BookSearchActivity.class)).setup().get();
        View window = search.getWindow().getDecorView();
        EditText input = search.findViewById(R.id.search_box_input);
        int[] at = new int[2];
        input.getLocationInWindow(at);
        ReaderMenuSettingsTest.tap(window, at[0] + input.getWidth() / 2f, at[1] + input.getHeight() / 4f);
        assertFalse(search.isFinishing());
        assertTrue(input.hasFocus());

        input.append("sea");
        ReaderVoiceTest.tapOn(window, search.findViewById(R.id.search_box_clear));
        assertEquals("", input.getText().toString());
        ReaderVoiceTest.tapOn(window, search.findViewById(R.id.search_box_operate_text));
        assertTrue(search.isFinishing());
    }
}
