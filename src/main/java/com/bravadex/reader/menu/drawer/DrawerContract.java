/*
 * Declares both sides of the reader's side drawer. The view side gets refresh, download and
 * teardown callbacks. The presenter side supplies book, chapter, catalog, mark and note data and
 * carries out user actions. A view is bound by passing it to attachView, and the presenter's
 * support checks decide which pages the view builds.
 */
package com.bravadex.reader.menu.drawer;

import android.content.Context;

import com.bravadex.reader.data.model.Label;
import com.bravadex.reader.menu.drawer.catalog.CatalogDownloadListener;
import com.bravadex.reader.menu.drawer.mark.MarkItem;
import com.bravadex.reader.note.model.BookNote;
import com.bravadex.tmreader.reader.model.CatalogViewDownloadInfo;
import com.bravadex.tmreader.reader.model.ChapterInfo;
import com.bravadex.tmreader.reader.theme.ThemePalette;
import com.melnetro.android.bookinfo.PayBookInfo;

import java.util.List;

public interface DrawerContract {

    /**
     * Catalog download callbacks come from the parent listener. In DrawerView, refreshBookmarks
     * and refreshNotes reload the mark and note pages when those pages exist.
     */
    interface View2 extends CatalogDownloadListener {

        void refreshBookmarks();

        void refreshNotes();

        void onDestroy();
    }

    interface Presenter {

        boolean isCatalogEmpty();

        int getCurrentChapterIndex();

        int getChapterCount();

        PayBookInfo getBook();

        void reloadCatalog();

        int getCatalogPosition();

        void scrollToCurrent();

        List<MarkItem> getMarks();

        boolean hasMarkSupport();

        List<ChapterInfo> getCatalogItems();

        boolean hasCatalog();

        void refreshCatalog();

        void showNoteEditor(Context context, BookNote note, ThemePalette theme);

        void addReadListener(Label listener);

        boolean hasNoteSupport();

        void attachView(View2 view);

        void addNote(BookNote note);

        void deleteNote(BookNote item);

        void downloadBook(CatalogViewDownloadInfo downloadInfo);

        void showNoteDetail(Context context, BookNote item, ThemePalette theme);

        void removeReadListener(Label listener);

        void selectMark(int position);

        List<MarkItem> getMarksAt(int position);

        int getCurrentChapter();
    }
}
