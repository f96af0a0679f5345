/*
 * A RelativeLayout overlay whose shown visibility comes from two inputs, the last requested
 * visibility and a force-invisible flag. Both setters go through applyVisibility, so while the
 * flag is set the view stays GONE, and clearing the flag restores the last requested value.
 */
package com.bravadex.tmreader.flutter.container;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

public class CacheView extends RelativeLayout {

    /**
     * The last value passed to setCacheVisibility, kept so that clearing the force flag can
     * restore it. It starts as GONE.
     */
    private int cacheVisibility = View.GONE;
    private boolean forceInvisible;

    public CacheView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // ViewGroups skip their own drawing by default, so this turns it back on.
        setWillNotDraw(false);
    }

    public void setForceInvisible(boolean invisible) {
        this.forceInvisible = invisible;
        applyVisibility(cacheVisibility);
    }

    public void setCacheVisibility(int visibility) {
        cacheVisibility = visibility;
        applyVisibility(visibility);
    }

    // a forced-invisible cache stays gone regardless of the requested visibility
    private void applyVisibility(int visibility) {
        super.setVisibility(forceInvisible ? GONE : visibility);
    }

}
