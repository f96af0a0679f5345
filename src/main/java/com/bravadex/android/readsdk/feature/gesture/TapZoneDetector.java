package com.bravadex.android.readsdk.feature.gesture;

import com.bravadex.android.readsdk.api.Measurer;

public class TapZoneDetector implements Measurer {
    @Override
    public int measure(int x, int y, int width, int height) {
        // 2 for the left half of the page, 1 otherwise
        int type = 1;

        // Integer division: a width of 5 splits at 2, so x = 2 returns 1.
        if (x < width / 2) {
            type = 2;
        }
        return type;

    }
}
