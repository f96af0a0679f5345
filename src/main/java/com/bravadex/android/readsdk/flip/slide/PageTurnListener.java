package com.bravadex.android.readsdk.flip.slide;

import com.bravadex.android.readsdk.api.Measurer;

public interface PageTurnListener extends Measurer, AnimatedTurnBase.TurnCallback {

    /**
     * called when the active turn mode has been held
     */
    void onHold();

    /**
     * False makes scheduleResume skip the delayed resume.
     */
    boolean canResume();

    void onResumed();
}
