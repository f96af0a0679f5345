package com.bravadex.android.readsdk.flip.slide;

import com.bravadex.android.readsdk.api.ReaderSdk;
import com.bravadex.android.readsdk.view.ViewHost;

/**
 * Turn type 1, the one the auto page turn drives. The page is moved as in the slide turn, with
 * its shadow on the moving edge.
 */
class CurlTurnHandler extends SlideFlipHandler {

    CurlTurnHandler(ReaderSdk readerSdk, ViewHost viewHost) {
        super(readerSdk.getReaderController(), viewHost);
    }
}
