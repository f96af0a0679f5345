/*
 * Supplies per-page note counts and opens a note list, each keyed by chapter and page index, for
 * the page note mark.
 */
package com.bravadex.reader.note.count;

import android.content.Context;

/**
 * 笔记数据源
 */
public interface NoteCountSource {

    interface Refresher {
        void onRefresh();
    }

    int getNoteCount(int chapterIndex, int pageIndex);

    boolean hasNotes(int chapterIndex, int pageIndex);

    void openNotes(Context context, int chapterIndex, int pageIndex);
}
