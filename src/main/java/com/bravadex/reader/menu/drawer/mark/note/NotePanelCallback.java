/*
 * Adapts the drawer presenter to the mark drawer interface for the note list. Most methods forward
 * one-to-one in the same way as the label list callback. Here, though, the load state is the
 * catalog position, a retry scrolls to the current position, and the item list ignores the
 * requested type. The empty-state image is chosen from the theme's background color code.
 */
package com.bravadex.reader.menu.drawer.mark.note;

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
 * 交互回调——书评列表
 *
 */
public class NotePanelCallback implements MarkDrawerContract.DrawerPresenter {

    private final DrawerContract.Presenter delegate;

    public NotePanelCallback(DrawerContract.Presenter delegate) {
        this.delegate = delegate;
    }

    @Override
    public int getLoadState() {
        // The catalog position is returned unchanged as the load state.
        return delegate.getCatalogPosition();
    }

    @Override
    public void retryLoad() {
        delegate.scrollToCurrent();
    }

    @Override
    public List<MarkItem> getMarkItems(int type) {
        // The type argument is ignored; the full list from getMarks is returned.
        return delegate.getMarks();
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
        return BaseApplication.getAppContext().getString(R.string.book_note_filter_empty);
    }

    @Override
    public int getEmptyImageResId(ThemePalette theme, boolean isLandscape) {
        int resId;
        int bg = theme.getBackgroundColor();
        // Background code 0 or 4 gives the night image, 1 white, 2 yellow and 3 blue, and any
        // other code falls back to white; for example, 4 gives night. isLandscape is not used.
        switch (bg) {
            case 0:
            case 4:
                resId = R.drawable.mark_view_empty_night;
                break;
            case 1:
                resId = R.drawable.mark_view_empty_white;
                break;
            case 2:
                resId = R.drawable.mark_view_empty_yellow;
                break;
            case 3:
                resId = R.drawable.mark_view_empty_blue;
                break;
            default:
                resId = R.drawable.mark_view_empty_white;
                break;
        }

        return resId;
    }

    @Override
    public int getCountFormatResId() {
        return R.string.book_note_number;
    }
}
