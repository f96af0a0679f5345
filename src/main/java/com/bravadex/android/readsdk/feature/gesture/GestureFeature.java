/*
 * Feature whose only listener is a TapHandler. The constructor registers that handler for settings
 * changes, which is how it learns the page width and height it uses to classify taps.
 */
package com.bravadex.android.readsdk.feature.gesture;

import com.bravadex.android.readsdk.api.Measurer;
import com.bravadex.android.readsdk.api.ReaderSdk;
import com.bravadex.android.readsdk.feature.AbstractFeature;
import com.bravadex.android.readsdk.feature.GestureListener;
import com.bravadex.android.readsdk.feature.SurfaceListener;

public class GestureFeature extends AbstractFeature {
    private TapHandler tapHandler;

    public GestureFeature(ReaderSdk reader) {
        super(reader);
        this.tapHandler = new TapHandler(reader);
        reader.addSettingsListener(tapHandler);
    }

    /**
     * Replaces the mapping from tap position to zone code; TapHandler.onSingleTapUp defines which
     * codes lead to an action.
     */
    public void setZoneDetector(Measurer detector) {
        tapHandler.setZoneDetector(detector);
    }

    @Override
    public GestureListener getGestureListener() {
        return tapHandler;
    }

    /**
     * Returns the same null as AbstractFeature; this feature supplies only the gesture listener.
     */
    @Override
    public SurfaceListener getSurfaceListener() {
        return null;
    }
}
