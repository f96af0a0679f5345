/*
 * Status-bar feature that passes the reader's page events to a MiaoduPageView and feeds it clock
 * and battery updates. The time text is reformatted on each tick, and the view refreshes its time
 * on resume.
 */
package com.bravadex.tmreader.reader.miaodu.view;

import android.content.Context;

import com.bravadex.android.readsdk.api.ReaderSdk;
import com.bravadex.android.readsdk.feature.PageEventListener;
import com.bravadex.android.readsdk.feature.status.StatusFeature;
import com.bravadex.android.readsdk.util.DateFormatUtils;
import com.bravadex.android.readsdk.util.SdkUtils;
import com.bravadex.tmreader.reader.book.ChapterNameProvider;
import com.bravadex.tmreader.reader.model.ChapterStateCache;

public class MiaoduPageLayer extends StatusFeature {

    private MiaoduPageView pageView;
    private float lastScale;

    public MiaoduPageLayer(ReaderSdk readerSdk, ChapterStateCache readerModel, ChapterNameProvider chapterProvider) {
        super(readerSdk, readerSdk.getReaderController());
        pageView = new MiaoduPageView(readerSdk, readerSdk.getReaderController(), readerModel, chapterProvider);
    }

    @Override
    public PageEventListener getPageListener() {
        return pageView;
    }

    @Override
    public void onResume() {
        super.onResume();
        pageView.refreshTime();
    }

    @Override
    public void onTimeChanged(Context context) {
        String timeText = DateFormatUtils.formatTime(context);
        pageView.setTime(timeText);
    }

    @Override
    public void onBatteryChanged(float scale) {
        // A battery value equal to the previous one is dropped, so the view only updates on a real
        // change; lastScale starts at 0.
        if (SdkUtils.isFloatEqual(lastScale, scale)) {
            return;
        }
        lastScale = scale;
        pageView.setPercent(scale);
    }
}
