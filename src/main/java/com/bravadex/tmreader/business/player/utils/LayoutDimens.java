/*
 * Gives two layout sizes as fixed fractions of the screen height, read from the application
 * context and truncated to whole units.
 */
package com.bravadex.tmreader.business.player.utils;

import com.bravadex.tmreader.app.MelneTroApplication;
import com.melnetro.android.util.ScreenUtils;

public class LayoutDimens {

    public static int getPanelHeight() {
        // About 46% of the height, for example 877 on a screen 1920 tall.
        return (int) (0.45727137f
                * ScreenUtils.getScreenRect(MelneTroApplication.getAppContext()).height());
    }

    public static int getTopMargin() {
        // About 8.5% of the height, for example 164 on a screen 1920 tall.
        return (int) (0.08545727f
                * ScreenUtils.getScreenRect(MelneTroApplication.getAppContext()).height());
    }

}
