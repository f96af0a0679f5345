/*
 * Opens the video introduction screen from the given context by handing an explicit intent to
 * ActivityUtils.startActivityFromContext.
 */
package com.bravadex.tmreader.business.splash.introduction;

import android.content.Context;
import android.content.Intent;

import com.bravadex.tmreader.app.ActivityUtils;

public class IntroductionLauncher {

    public static void openVideoIntroduction(Context context) {
        Intent intent = new Intent(context, IntroductionVideoActivity.class);
        ActivityUtils.startActivityFromContext(context, intent);
    }


}
