/*
 * Receives the context and style after an Activity launch.
 */
package com.bravadex.android.nav;

import android.content.Context;

public interface TransitionCallback {
    
    void onTransition(Context context, Nav.TransitionStyle style);
    
}
