/*
 * Gets first chance at a raw URL; true ends navigation.
 */
package com.bravadex.android.nav;

import android.content.Context;

public interface UrlHandler {
    
    boolean tryHandle(Context context, String url);
    
}
