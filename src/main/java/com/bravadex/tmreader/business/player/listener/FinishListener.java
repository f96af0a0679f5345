/*
 * Callback interface with a single method that takes no arguments and returns nothing.
 */
package com.bravadex.tmreader.business.player.listener;

public interface FinishListener {

    void onFinished();
}
