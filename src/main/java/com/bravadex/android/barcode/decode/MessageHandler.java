package com.bravadex.android.barcode.decode;

import android.os.Handler;

/**
 * A handler on the creating thread's looper that a scanner view starts and stops.
 */
public abstract class MessageHandler extends Handler {

    public abstract void start();

    public abstract void stop();
}
