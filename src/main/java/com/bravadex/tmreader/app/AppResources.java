package com.bravadex.tmreader.app;

import com.melnetro.android.main.R;

/**
 * Resources the app frame names by role.
 */
public class AppResources {
    /**
     * The video of the first-launch introduction (raw resource).
     */
    public static final int INTRO_VIDEO_RES = R.raw.intro_video;
}
