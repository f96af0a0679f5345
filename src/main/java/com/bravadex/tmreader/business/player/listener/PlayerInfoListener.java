/*
 * Callback interface that receives a position with its duration, and a pair of book and chapter
 * ids.
 */
package com.bravadex.tmreader.business.player.listener;

public interface PlayerInfoListener {

    void onSeek(int position, int duration);

    void onPlayInfo(String bookId, String chapterId);
}
