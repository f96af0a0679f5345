/*
 * Stand-in for the Umeng share SDK, written for this project: no share platform is installed
 * here, so every share ends cancelled.
 */
package com.umeng.socialize;

import android.app.Dialog;

public final class Config {

    /** Shown by the SDK while a share is being prepared. */
    public static Dialog dialog;

    public static String REDIRECT_URL;
}
