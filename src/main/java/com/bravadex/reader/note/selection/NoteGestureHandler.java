/*
 * Extends the SDK selection handler with the note UI: a magnifier while a selection is being
 * dragged, and a menu once the finger lifts, with copy and add-note actions. The magnifier and the
 * menu are created lazily on first use and take the last theme and night mode given to applyTheme.
 * Adding a note builds a BookNote from the current selection, stamps it with a position scaled by
 * 10000 and passes it to NoteCallback. Both menu actions end by clearing the selection, which also
 * hides the menu and the magnifier.
 */
package com.bravadex.reader.note.selection;

import android.app.Activity;
import android.view.MotionEvent;

import com.bravadex.android.readsdk.api.ReaderSdk;
import com.bravadex.android.readsdk.api.ReaderSettings2;
import com.bravadex.android.readsdk.api.SdkSelectionInfo;
import com.bravadex.android.readsdk.content.ReadController;
import com.bravadex.android.readsdk.content.Reader;
import com.bravadex.android.readsdk.feature.selection.SelectionHandler;
import com.bravadex.android.utils.DisplayUtils;
import com.bravadex.reader.note.model.BookNote;
import com.bravadex.tmreader.common.stats.ReaderStats;
import com.bravadex.tmreader.reader.theme.ThemePalette;
import com.melnetro.android.bookinfo.PayBookInfo;

/**
 * 笔记手势事件监听器
 */
public class NoteGestureHandler extends SelectionHandler {

    private final NoteCallback noteCallback;
    private final Activity activity;
    private final ReaderSdk reader;
    private MagnifierView magnifier;
    private ThemePalette theme;
    private NoteMenu menu;
    private boolean nightMode;
    private final PayBookInfo bookInfo;
    /**
     * Set when a scroll is consumed after the last onDown, so onLongPress logs the drag-selection
     * stat once per gesture.
     */
    private boolean scrolledSinceDown;

    public NoteGestureHandler(Activity activity, ReaderSdk readerSdk, PayBookInfo bookInfo, NoteCallback callback) {
        super(readerSdk);
        this.activity = activity;
        reader = readerSdk;
        noteCallback = callback;
        this.bookInfo = bookInfo;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // The stat is logged only when the base class handled the double tap.
        if (super.onDoubleTap(e)) {
            ReaderStats.logLongPressShow();
            return true;
        }
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        scrolledSinceDown = false;
        // A new touch hides the menu of an existing selection. onLongPress (the touch up) shows it again if a
        // selection remains.
        if (hasSelection()) {
            dismissMenu();
        }
        return super.onDown(e);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // The magnifier follows only the scrolls that the base class consumed.
        if (super.onScroll(e1, e2, distanceX, distanceY)) {
            showMagnifier(e2);
            scrolledSinceDown = true;
            return true;
        }
        return false;
    }

    @Override
    public boolean onLongPress(MotionEvent e) {
        if (scrolledSinceDown) {
            ReaderStats.logLongPressChoose();
            scrolledSinceDown = false;
        }
        // The magnifier is hidden and the menu shown before super.onLongPress runs.
        dismissMagnifier();
        if (hasSelection()) {
            showMenu();
        }
        return super.onLongPress(e);
    }

    @Override
    public void clearSelection() {
        super.clearSelection();
        dismissMenu();
        dismissMagnifier();
    }

    public void applyTheme(ThemePalette theme, boolean nightMode) {
        this.theme = theme;
        this.nightMode = nightMode;
        if (magnifier != null) {
            magnifier.setThemeInfo(nightMode);
        }
        if (menu != null) {
            menu.applyTheme(theme, nightMode);
        }
    }

    private void showMenu() {
        if (menu == null) {
            menu = new NoteMenu(activity, new NoteMenu.MenuListener() {
                @Override
                public void onOpenNote() {
                    addNote();
                }

                @Override
                public void onCopy() {
                    // The selection is read before it is cleared; with no selection nothing is
                    // copied, but the selection is still cleared.
                    SdkSelectionInfo selected = getSelectionInfo();
                    if (selected != null) {
                        noteCallback.onCopy(selected.getContent());
                    }
                    clearSelection();
                }
            });
            // Only the first creation is themed here; later theme changes reach the menu through
            // applyTheme.
            menu.applyTheme(theme, nightMode);
        }
        // The menu is placed from the selection's line rectangles.
        menu.show(getSelectionRects());
    }

    private void dismissMenu() {
        if (menu != null) {
            menu.dismiss();
        }
    }

    private void showMagnifier(MotionEvent e2) {
        if (magnifier == null) {
            magnifier = new MagnifierView(activity, this, nightMode);
        }
        magnifier.showAt((int) e2.getX(), (int) e2.getY());
    }

    private void dismissMagnifier() {
        if (magnifier != null) {
            magnifier.dismiss();
        }
    }

    private void addNote() {
        SdkSelectionInfo selected = getSelectionInfo();
        if (selected != null) {
            BookNote note = new BookNote(reader, bookInfo.getBookId(), selected);
            // Scales the progress by 10000, e.g. 0.4137 becomes 4137; the int cast truncates.
            int percent = (int) (computePercent() * 10000);
            note.setPercent(percent);
            noteCallback.saveNote(note);
        }
        clearSelection();
    }

    /**
     * Interpolates linearly between the two progress values the reader returns for the current
     * page, by how far the selection's top lies between the text area's top and bottom in pixels.
     * Example: prev 0.40, curr 0.42, top 40, bottom 1960 and startY 1000 give 0.40 + 960/1920 *
     * 0.02 = 0.41.
     */
    private float computePercent() {
        Reader readerCore = reader.getReaderController();
        ReadController controller = readerCore.getController();
        int currChapter = controller.getChapterIndex();
        int currPage = controller.getPageIndex();
        float prev = readerCore.getChapterProgress(currChapter, currPage);
        float curr = readerCore.getOffsetProgress(currChapter, currPage);
        ReaderSettings2 settings = reader.getSettings();
        int top = DisplayUtils
                .dip2px(reader.getContext(), settings.getPaddingLeft() + settings.getParagraphSpacing());
        int bottom = DisplayUtils.dip2px(reader.getContext(), settings.getPageHeight() - settings.getPaddingRight());
        // The smaller y of the two selection ends is used, so the result does not depend on the
        // drag direction.
        int startY = Math.min(getStartPoint().y, getEndPoint().y);
        return prev + 1f * (startY - top) / (bottom - top) * (curr - prev);
    }
}
