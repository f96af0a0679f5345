/*
 * Shared static values for the player screens: alpha levels as fractions and as 0 to 255 values,
 * empty JSON literals, and a scroll offset in pixels.
 */
package com.bravadex.tmreader.business.player;

import com.bravadex.tmreader.app.MelneTroApplication;
import com.melnetro.android.main.R;

/**
 * 播放界面用到的常量
 */
public class PlayerConstants {

    public static float opaqueAlpha = 1.0F;
    public static float halfAlpha = 0.5F;
    /**
     * 255 × 1.0 gives 255, and 255 × 0.5 gives 127.5, truncated to 127. Both are computed once at
     * class load, so later changes to the float fields do not update them.
     */
    public static int opaqueAlphaValue = (int) (255F * opaqueAlpha);
    public static int halfAlphaValue = (int) (255F * halfAlpha);
    public static String jsonObjectOpen = "{";
    public static String jsonArrayOpen = "[";
    public static String emptyJsonArray = jsonArrayOpen + "]";
    public static String emptyJsonObject = jsonObjectOpen + "}";
    /**
     * Read from resources at class load, so the application context must exist before first
     * access.
     */
    public static float actionBarScrollOffset = MelneTroApplication.getAppContext().getResources()
            .getDimensionPixelSize(R.dimen.action_bar_height_scroll_offset);
}
