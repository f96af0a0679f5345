/*
 * Pairs the download presenter with its view: the presenter exposes the data manager's actions and
 * its numeric state and progress, and the view receives each state change.
 */
package com.bravadex.tmreader.business.voice.tts2;

import com.bravadex.tmreader.business.voice.base.BasePresenter;
import com.bravadex.tmreader.business.voice.base.VoiceView;

public interface TtsDownloadContract {
    interface DownloadPresenter extends BasePresenter {
        void startDownload();
        void pauseDownload();
        void resumeDownload();
        void unzipData();
        int getState();
        int getProgress();
    }

    interface DownloadView extends VoiceView<DownloadPresenter> {
        void onDownloadStateChanged(int state, int progress);
    }
}
