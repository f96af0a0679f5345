/*
 * Adapts the drawer presenter to the mark drawer interface for the label list. Each method
 * forwards to one presenter method, so the load state is the presenter's chapter count and a retry
 * reloads the catalog. Only the empty-state text, the empty image and the count format are decided
 * here, and these are fixed resources.
 */
package com.bravadex.reader.menu.drawer.mark.label;

import android.content.Context;

import com.bravadex.reader.data.model.Label;
import com.bravadex.reader.menu.drawer.DrawerContract;
import com.bravadex.reader.menu.drawer.mark.MarkDrawerContract;
import com.bravadex.reader.menu.drawer.mark.MarkItem;
import com.bravadex.reader.note.model.BookNote;
import com.bravadex.tmreader.app.BaseApplication;
import com.bravadex.tmreader.reader.menu.R;
import com.bravadex.tmreader.reader.theme.ThemePalette;

import java.util.List;

/**
 * 交互回调——标签列表
 *
 */
public class LabelPanelCallback implements MarkDrawerContract.DrawerPresenter {

    private final DrawerContract.Presenter delegate;

    public LabelPanelCallback(DrawerContract.Presenter delegate) {
        this.delegate = delegate;
    }

    @Override
    public int getLoadState() {
        // The chapter count is returned unchanged, with no mapping to separate states.
        return delegate.getChapterCount();
    }

    @Override
    public void retryLoad() {
        delegate.reloadCatalog();
    }

    @Override
    public List<MarkItem> getMarkItems(int type) {
        // The requested type is passed through, so filtering is left to the presenter.
        return delegate.getMarksAt(type);
    }

    @Override
    public void addNoteListener(Label item) {
        delegate.addReadListener(item);
    }

    @Override
    public void removeNoteListener(Label item) {
        delegate.removeReadListener(item);
    }

    @Override
    public void selectNote(BookNote note) {
        delegate.addNote(note);
    }

    @Override
    public void showNote(Context context, BookNote note, ThemePalette theme) {
        delegate.showNoteEditor(context, note, theme);
    }

    @Override
    public void editNote(Context context, BookNote note, ThemePalette theme) {
        delegate.showNoteDetail(context, note, theme);
    }

    @Override
    public void deselectNote(BookNote note) {
        delegate.deleteNote(note);
    }

    @Override
    public String getEmptyText() {
        // Read through the application context, so it needs no Activity.
        return BaseApplication.getAppContext().getString(R.string.book_label_filter_empty);
    }

    @Override
    public int getEmptyImageResId(ThemePalette theme, boolean isLandscape) {
        // Only isLandscape picks the image; the theme argument is ignored.
        return isLandscape ? R.drawable.label_view_empty_night
                : R.drawable.label_view_empty_day;
    }

    @Override
    public int getCountFormatResId() {
        return R.string.book_label_number;
    }
}
