package com.bravadex.tmreader.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.bravadex.reader.menu.TitleView;
import com.bravadex.tmreader.business.voice.tts2.TtsDataManager;
import com.bravadex.tmreader.common.account.TestAccounts;
import com.melnetro.android.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * The menu's "Listen" without voice data offers its download, whose bar carries its label and
 * starts it on a tap; when the download fails its toast says so, and when the dialog is closed the
 * voice page stays hidden over the reader. (A class of its own: a second voice page in one JVM
 * meets the first.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderVoiceDownloadTest {

    @Test
    public void aCancelledVoiceDownloadLeavesTheReaderClear() throws Exception {
        ReaderActivity reader = ReaderMenuSettingsTest.openFromTheHome("1001").get();
        View window = reader.getWindow().getDecorView();
        ReaderMenuSettingsTest.tap(window, window.getWidth() / 2f, window.getHeight() / 2f); // closes the first-run guide
        ReaderMenuSettingsTest.tap(window, window.getWidth() / 2f, window.getHeight() / 2f);
        TitleView title = reader.getReaderMenu().findViewById(com.bravadex.tmreader.reader.menu.R.id.reader_title);
        ReaderVoiceTest.tapOn(window, title.getMenuItemById(5).getView()); // Listen
        Dialog download = ShadowDialog.getLatestDialog();
        View bar = download.findViewById(R.id.pb_download);
        int[] barAt = new int[2], labelAt = new int[2];
        bar.getLocationInWindow(barAt);
        download.findViewById(R.id.tv_hint).getLocationInWindow(labelAt);
        assertTrue(labelAt[1] > barAt[1] && labelAt[1] < barAt[1] + bar.getHeight()); // the label lies on the bar
        ReaderVoiceTest.tapOn(download.getWindow().getDecorView(), bar);
        TestAccounts.await(new Callable<Boolean>() {
            public Boolean call() {
                return TtsDataManager.getInstance().getState() == 4; // the download failed
            }
        });
        assertEquals(reader.getString(R.string.tts_pls_try_download_manually),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString());
        download.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        download.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(window.findViewById(R.id.voice_player_panel_page).isShown());
    }
}
