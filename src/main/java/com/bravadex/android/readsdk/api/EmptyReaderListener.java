/*
 * PageListener whose callbacks all do nothing, so it can be passed where a listener is required or
 * extended to override only the events a caller cares about.
 */
package com.bravadex.android.readsdk.api;

import com.bravadex.android.readsdk.content.MarkInfo;

public class EmptyReaderListener implements PageListener {
    @Override
    public void onTurnFinished(MarkInfo markInfo) {

    }

    @Override
    public void onTurnNext(boolean loading) {

    }

    @Override
    public void onTurnPrev(boolean loading) {

    }

    @Override
    public void onReachLast() {

    }

    @Override
    public void onReachFirst() {

    }

    @Override
    public void onNoPrevChapter() {

    }

    @Override
    public void onNoNextChapter() {

    }

    @Override
    public void onContentChanged() {

    }
}
