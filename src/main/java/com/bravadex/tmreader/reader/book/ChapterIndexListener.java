/*
 * Callback that receives a chapter index when it changes.
 */
package com.bravadex.tmreader.reader.book;

public interface ChapterIndexListener {
    void onChapterIndexChanged(int index);
}
