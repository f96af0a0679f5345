/*
 * Turns a single tap on the reading page into an image event. It asks the reader controller for
 * the image under the touch point and reports it to the registered listener as image info, an
 * online URL or a local cache path, in that order of preference.
 */
package com.bravadex.android.readsdk.feature.body;

import android.text.TextUtils;
import android.view.MotionEvent;

import com.bravadex.android.readsdk.api.ImageEventListener;
import com.bravadex.android.readsdk.api.ImageHolder;
import com.bravadex.android.readsdk.api.ReaderSdk;
import com.bravadex.android.readsdk.feature.GestureAdapter;

/**
 * 处理正文界面手势。
 */
public class TapHandler extends GestureAdapter {
    private final ReaderSdk host;
    private ImageEventListener tapListener;

    public TapHandler(ReaderSdk host) {
        this.host = host;
    }

    public void setTapListener(ImageEventListener tapListener) {
        this.tapListener = tapListener;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // While the host is animating, the tap is consumed and nothing else happens.
        if (host.isAnimating()) {
            return true;
        }
        // Without a listener no hit test is done and the tap is not consumed.
        if (tapListener != null) {
            final ImageHolder touchTarget = findTapTarget(e.getX(), e.getY());
            if (touchTarget == null) {
                return false;
            }
            final ImageHolder.ImageInfo imageInfo = touchTarget.getImageInfo();
            // Image info wins, then a non-empty source URL, then a non-empty cache path; a target
            // with none of these is not consumed. Otherwise the listener's return value decides
            // whether the tap is consumed.
            if (imageInfo != null) {
                return tapListener.onImageTap(imageInfo);
            } else if (!TextUtils.isEmpty(touchTarget.getSourceUrl())) {
                return tapListener.onOnlineUrlTap(touchTarget.getSourceUrl());
            } else if (!TextUtils.isEmpty(touchTarget.getCachePath())) {
                return tapListener.onLocalPathTap(touchTarget.getCachePath());
            } else {
                return false;
            }
        }
        return false;
    }

    private ImageHolder findTapTarget(float x, float y) {
        return host.getReaderController().getTouchTarget(x, y);
    }
}
