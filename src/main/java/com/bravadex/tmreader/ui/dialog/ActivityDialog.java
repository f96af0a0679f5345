/*
 * Empty Activity subclass that adds no behavior of its own.
 */
package com.bravadex.tmreader.ui.dialog;

import android.app.Activity;

public class ActivityDialog extends Activity {
}
