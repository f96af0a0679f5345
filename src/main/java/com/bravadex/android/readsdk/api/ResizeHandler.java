/*
 * Turns view size reports into page size settings on the reader. updateSize drops a size equal to
 * the last applied one, runs the first report synchronously and posts later reports to the main
 * looper after 200 ms. The single ResizeTask first lets the installed SizeChangeHandler consume
 * the change. Otherwise it records the size as applied, writes it into the SDK's settings and
 * calls updateSettings.
 */
package com.bravadex.android.readsdk.api;

import android.os.Handler;
import android.os.Looper;

import com.bravadex.android.readsdk.exception.ReadSdkException;
import com.bravadex.android.readsdk.util.SdkUtils;
import com.bravadex.android.readsdk.view.NoOpTouchHandler;

/**
 * Applies view size changes to the reader settings. The first size is applied at once,
 * later ones after a 200 ms delay.
 */
public class ResizeHandler {

    /**
     * -1 marks that no size has been applied yet; these values change only when a run is not
     * consumed.
     */
    private int lastWidth = -1, lastHeight = -1;
    private final ReaderSdk readerSdk;
    private SizeChangeHandler sizeChangeHandler;

    private Handler handler;
    /**
     * A single shared task: a new size overwrites the stored one, so each queued run applies the
     * latest size.
     */
    private ResizeTask resizeTask = new ResizeTask();

    /**
     * @param readerSdk SDK main logical control.
     */
    public ResizeHandler(ReaderSdk readerSdk) {
        this.readerSdk = readerSdk;
        handler = new Handler(Looper.getMainLooper());
        sizeChangeHandler = new NoOpTouchHandler();
    }

    void setSizeChangeHandler(SizeChangeHandler sizeChangeHandler) {
        this.sizeChangeHandler = sizeChangeHandler;
    }

    void onDestroy() {
        handler.removeCallbacks(resizeTask);
    }

    public boolean updateSize(int width, int height) {
        if (width == lastWidth && height == lastHeight) {
            // 若尺寸无变化，不进行处理。
            return false;
        }

        resizeTask.setSize(width, height);
        // Example: a first report of 1080x1920 runs at once, and a later 1080x1000 waits 200 ms.
        // If the first size was consumed, the last size stays -1, so the next report also runs at
        // once.
        if (lastWidth == -1 && lastHeight == -1) {
            // 首次设置尺寸，直接处理。
            resizeTask.run();
        } else {
            handler.postDelayed(resizeTask, 200);
        }
        return true;
    }

    private class ResizeTask implements Runnable {

        private int mWidth;
        private int mHeight;

        public void setSize(int width, int height) {
            mWidth = width;
            mHeight = height;
        }

        @Override
        public void run() {
            if (sizeChangeHandler != null) {
                // A consumed change leaves the last size unrecorded, so reporting the same size
                // again is processed again.
                if (sizeChangeHandler.onSizeChanged(mWidth, mHeight, lastWidth, lastHeight)) {
                    // 尺寸变化已被处理，SDK不再更新尺寸。
                    return;
                }
            }

            lastWidth = mWidth;
            lastHeight = mHeight;

            if (readerSdk != null) {
                // 应用最新的尺寸参数。
                ReaderSettings2 ReaderSettings = readerSdk.getSettings();
                ReaderSettings.setPageWidth(mWidth);
                ReaderSettings.setPageHeight(mHeight);

                try {
                    if (SdkConfig.DEBUG) {
                        SdkUtils.logTagged("VIEW", "update params by size change w:" + mWidth + ", h:" + mHeight);
                    }
                    // This goes through ReaderSdk's full settings path: listeners are notified and
                    // the layout is reloaded, or the cache is cleared when no book is open.
                    readerSdk.updateSettings(ReaderSettings);
                } catch (ReadSdkException e) {
                    // A failure is only printed; the recorded size stays updated even though
                    // applying it failed.
                    e.printStackTrace();
                }
            }
        }
    }
}
