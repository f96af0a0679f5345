/*
 * Stand-in for the Umeng share SDK, written for this project: no share platform is installed
 * here, so every share ends cancelled.
 */
package com.umeng.socialize.media;

import android.app.Activity;

/**
 * Where Weibo returns after a share.
 */
public class WBShareCallBackActivity extends Activity {
}
