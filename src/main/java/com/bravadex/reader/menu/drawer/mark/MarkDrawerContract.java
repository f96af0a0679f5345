/*
 * Defines what the drawer presenter supplies to the mark list, the filter bar and the item
 * holders: items for a filter type, the load state, empty-state and count resources, and note
 * actions.
 */
package com.bravadex.reader.menu.drawer.mark;

import android.content.Context;

import com.bravadex.reader.data.model.Label;
import com.bravadex.reader.note.model.BookNote;
import com.bravadex.tmreader.reader.theme.ThemePalette;

import java.util.List;

/**
 * 书签和笔记列表视图逻辑接口.
 */
public interface MarkDrawerContract {

    interface DrawerPresenter {

        /**
         * MarkListView and BookmarkFilterView pass -1 to get all items.
         */
        List<MarkItem> getMarkItems(int filterType);

        void retryLoad();

        /**
         * MarkListView shows loading for 0 and the retry error for 2. Any other value with an
         * empty list shows the empty view.
         */
        int getLoadState();

        String getEmptyText();

        int getEmptyImageResId(ThemePalette theme, boolean nightMode);

        int getCountFormatResId();

        void showNote(Context context, BookNote bookNote, ThemePalette theme);

        void selectNote(BookNote bookNote);

        void addNoteListener(Label listener);

        void removeNoteListener(Label listener);

        void editNote(Context context, BookNote bookNote, ThemePalette theme);

        void deselectNote(BookNote bookNote);

    }

}
