/*
 * Turns a single tap into a reader call by asking a Measurer for a zone code, based on the tap
 * position and the page size. The page size comes only from onSettingsChanged.
 */
package com.bravadex.android.readsdk.feature.gesture;

import android.view.MotionEvent;

import com.bravadex.android.readsdk.api.Measurer;
import com.bravadex.android.readsdk.api.ReaderSdk;
import com.bravadex.android.readsdk.api.ReaderSettings2;
import com.bravadex.android.readsdk.api.SettingsListener;
import com.bravadex.android.readsdk.feature.GestureAdapter;

public class TapHandler extends GestureAdapter implements SettingsListener {
    private final ReaderSdk reader;
    private Measurer zoneDetector;
    /**
     * Stays 0 until the first settings callback, so the default detector compares x against 0 and
     * any tap at a non-negative x gets code 1.
     */
    private int pageWidth;
    private int pageHeight;

    public TapHandler(ReaderSdk reader) {
        this.reader = reader;
        // The default detector returns 2 for the left half of the page and 1 otherwise.
        zoneDetector = new TapZoneDetector();
    }


    public void setZoneDetector(Measurer detector) {
        this.zoneDetector = detector;
    }

    @Override
    public void onSettingsChanged(ReaderSettings2 readerSettings2) {
        pageWidth = readerSettings2.getPageWidth();
        pageHeight = readerSettings2.getPageHeight();
    }

    /**
     * The coordinates are cut to int before measuring. Code 3 consumes the tap with no action, 1
     * calls getVerticalZone, and 2 calls getHorizontalZone. Code 4 and any other code return
     * false, so the tap is not consumed. For example, with width 1080 a tap at x=300 gives 300 <
     * 540, so code 2 and getHorizontalZone.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        int type = zoneDetector.measure(x, y, pageWidth, pageHeight);
        switch (type) {
            case 3: {
                return true;
            }
            case 1: {
                reader.getVerticalZone(event);
                return true;
            }
            case 2: {
                reader.getHorizontalZone(event);
                return true;
            }
            case 4:
            default:
                break;
        }

        return false;
    }
}
