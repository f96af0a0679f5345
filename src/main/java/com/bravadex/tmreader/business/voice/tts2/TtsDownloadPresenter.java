/*
 * Forwards the dialog's actions to the TtsDataManager singleton and routes the manager's state
 * changes back to the view. Its constructor makes it the manager's single listener, replacing any
 * earlier presenter, so only the newest presenter's view gets updates.
 */
package com.bravadex.tmreader.business.voice.tts2;

public class TtsDownloadPresenter implements TtsDataManager.DataListener, TtsDownloadContract.DownloadPresenter {

    private TtsDownloadContract.DownloadView view;

    public TtsDownloadPresenter(TtsDownloadContract.DownloadView view) {
        this.view = view;
        TtsDataManager.getInstance().setListener(this);
    }

    @Override
    public void startDownload() {
        TtsDataManager.getInstance().startDownload();
    }

    @Override
    public void pauseDownload() {
        TtsDataManager.getInstance().pauseDownload();
    }

    @Override
    public void resumeDownload() {
        TtsDataManager.getInstance().resumeDownload();
    }

    @Override
    public int getState() {
        return TtsDataManager.getInstance().getState();
    }

    @Override
    public int getProgress() {
        return TtsDataManager.getInstance().getProgress();
    }

    @Override
    public void unzipData() {
        TtsDataManager.getInstance().unzipData();
    }

    @Override
    public void onProgressChanged(int state, int progress) {
        // Receives the code and progress from each download callback and from the unpack result.
        view.onDownloadStateChanged(state, progress);
    }
}
