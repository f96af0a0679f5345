/*
 * Callback for each platform the share board reports, selected or not.
 */
package com.bravadex.android.service.share;

import com.bravadex.android.service.PlatformConfig;

public interface PlatformListener {
    void onPlatformSelected(PlatformConfig.PLATFORM platform);
}
