/*
 * Contract for a per-chapter content provider: asynchronous chapter requests report back through
 * ChapterCallback, alongside per-chapter title, URI, crypto parameters and a total chapter count,
 * with onDestroy ending its use.
 */
package com.bravadex.android.readsdk.content;

import com.bravadex.android.readsdk.api.CryptoParams;

public interface ChapterSource {

    interface ChapterCallback {
        void onSuccess();

        void onError();
    }

    String getName();

    boolean requestChapter(int chapterIndex, ChapterCallback callback);

    boolean hasChapter(int chapterIndex);

    String getChapterTitle(int chapterIndex);

    String getChapterUri(int chapterIndex);

    CryptoParams getChapterMark(int chapterIndex);

    int getChapterCount();

    void onDestroy();
}
