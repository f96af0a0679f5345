/*
 * Sits between the reader's settings menu view, the reading SDK and a MenuPresenter. The view
 * calls in with user actions, and most of them are forwarded to the presenter, often only after
 * menuView.hideMenuThen has hidden the menu and then runs the action. Book, chapter and progress
 * queries go to ReaderSdk. Auto-turn speed and duration are kept in ReaderSettings, and other
 * display settings are handed to the presenter. The auto-turn controller is the only mutable
 * state: it is created on start, adjusted by the speed and duration setters, and released on stop.
 * The constructor registers a page listener that onDestroy must remove.
 */
package com.bravadex.reader.menu;

import android.content.Context;

import com.bravadex.android.readsdk.api.Bookmark;
import com.bravadex.android.readsdk.api.ChapterInfo;
import com.bravadex.android.readsdk.api.EmptyReaderListener;
import com.bravadex.android.readsdk.api.PageEvents;
import com.bravadex.android.readsdk.api.PageListener;
import com.bravadex.android.readsdk.api.ReaderSdk;
import com.bravadex.android.readsdk.api.TocItem;
import com.bravadex.android.readsdk.flip.slide.PageTurnController;
import com.bravadex.android.readsdk.flip.slide.PageTurnListener;
import com.bravadex.tmreader.reader.ReaderConstants;
import com.bravadex.tmreader.reader.api.ReaderSettings;
import com.bravadex.tmreader.reader.menu.R;
import com.bravadex.tmreader.reader.model.ChapterStateCache;
import com.bravadex.tmreader.reader.model.TypefaceInfo;
import com.bravadex.tmreader.reader.theme.ThemePalette;
import com.bravadex.tmreader.reader.theme.ThemeUtils;
import com.melnetro.android.bookinfo.PayBookInfo;

import java.util.List;

/**
 * Reader menu controller.
 */
class MenuController {

    /**
     * Used to reach ReaderSettings, ReaderConfig and string resources.
     */
    private final Context context;
    private final ReaderSdk readerApi;
    private final ReaderSettingMenuView menuView;
    private final MenuPresenter presenter;
    /**
     * Captured once from the presenter at construction. isPaidBook, getBookId and
     * isFontSizeEnabled read this copy, whereas getBookModel asks the presenter again on each
     * call.
     */
    private final ChapterStateCache bookModel;
    /**
     * Non-null exactly while auto-turn is running. It is set in the deferred start runnable and
     * cleared in stopAutoTurn, and isAutoTurning tests nothing else.
     */
    private PageTurnController autoTurnController;

    MenuController(Context context, ReaderSettingMenuView menuView,
                   ReaderSdk readerApi, MenuPresenter presenter) {
        this.context = context;
        this.readerApi = readerApi;
        this.menuView = menuView;
        this.presenter = presenter;
        bookModel = presenter.getBookModel();
        // fontSizeListener is an instance field initializer, so it is already assigned when this
        // constructor body runs. This registration must be matched by a call to onDestroy.
        PageEvents.addListener(fontSizeListener);
        // Computed once here. After this, onContentChanged recomputes it whenever the page content
        // changes.
        final boolean fontSizeEnabled = isFontSizeEnabled();
        menuView.setFontSizeEnable(fontSizeEnabled);
        // The note entry is shown only when font size is enabled (the current chapter is cached)
        // and the presenter also allows notes.
        menuView.setNoteEntryVisible(fontSizeEnabled && presenter.isNoteEntryEnabled());
    }

    public boolean isPaidBook() {
        return bookModel.getBookInfo().isTopClass801();
    }

    public String getBookId() {
        return bookModel.getBookId();
    }

    public ReaderSdk getReaderApi() {
        return readerApi;
    }

    ChapterStateCache getBookModel() {
        return presenter.getBookModel();
    }

    void addToBookshelf() {
        presenter.addToBookshelf();
    }

    void onMenuClose() {
        // The presenter callback runs only after the menu has finished hiding. Most actions below
        // use the same hide-then-run pattern, so they start with the menu out of the way.
        menuView.hideMenuThen(new Runnable() {
            @Override
            public void run() {
                presenter.onMenuClose();
            }
        });
    }

    void playBook() {
        menuView.hideMenuThen(new Runnable() {
            @Override
            public void run() {
                controlPlayer(1);
            }
        });
    }

    void openCurrentSong() {
        menuView.hideMenuThen(new Runnable() {
            @Override
            public void run() {
                controlPlayer(2);
            }
        });
    }

    void openMoreSettings() {
        menuView.hideMenuThen(new Runnable() {
            @Override
            public void run() {
                presenter.openMoreSettings();
            }
        });
    }

    void showPageSetting() {
        menuView.showPageSetting();
    }

    void showTypefaceSetting() {
        menuView.showTypefaceSetting();
    }

    void openBookDetail(final ChapterStateCache cache) {
        menuView.hideMenuThen(new Runnable() {
            @Override
            public void run() {
                presenter.openBookDetail(cache);
            }
        });
    }

    void openComments(final ChapterStateCache cache) {
        menuView.hideMenuThen(new Runnable() {
            @Override
            public void run() {
                presenter.openComments(cache);
            }
        });
    }

    void setToolbarStates(boolean topBar, boolean bottomBar) {
        presenter.setToolbarStates(topBar, bottomBar);
    }

    boolean isVoiceReadingSupported() {
        return presenter.isVoiceReadingSupported();
    }

    void shareBook(final ChapterStateCache cache) {
        menuView.hideMenuThen(new Runnable() {
            @Override
            public void run() {
                presenter.shareBook(cache);
            }
        });
    }

    void startVoiceReading() {
        menuView.hideMenuThen(new Runnable() {
            @Override
            public void run() {
                presenter.startVoiceReading();
            }
        });
    }

    void openOriginalBook() {
        menuView.hideMenuThen(new Runnable() {
            @Override
            public void run() {
                presenter.openOriginalBook();
                // Runs after openOriginalBook inside the same deferred runnable, so the title bar
                // reflects the tip flag as it stands after the presenter has handled the request.
                menuView.setTitleBarState(shouldShowOriginBookTip());
            }
        });
    }

    void dismissMenu() {
        menuView.hideMenu();
    }

    void exitReader() {
        presenter.exitReader();
    }

    void onBuyClick() {
        // A VIP chapter shows the download view inside the menu. Any other chapter goes to the
        // menu that the presenter opens from "reader_top".
        if (isVipChapter()) {
            menuView.showDownloadView();
        } else {
            openTopBarMenu();
        }
    }

    boolean isVipChapter() {
        // With no pay info from the presenter this returns false. isFree and isPaymentRequired use
        // the same null fallback.
        PayBookInfo bookInfo = presenter.getBookInfo();
        if (bookInfo != null) {
            return bookInfo.isPaid();
        }
        return false;
    }

    boolean isFree() {
        PayBookInfo bookInfo = presenter.getBookInfo();
        if (bookInfo != null) {
            return bookInfo.isFree();
        }
        return false;
    }

    boolean isPaymentRequired() {
        PayBookInfo bookInfo = presenter.getBookInfo();
        if (bookInfo != null) {
            // True only when book info exists and its top class equals 503.
            return bookInfo.getBookTopClass() == 503;
        }
        return false;
    }

    private void openTopBarMenu() {
        // When ReaderConfig.getBuyGuide returns anything other than -1, the menu is hidden before
        // the presenter opens its menu. For -1 the presenter is called at once, with the reader
        // menu still shown.
        if (com.bravadex.tmreader.reader.systembar.ReaderConfig.getBuyGuide(context) != -1) {
            menuView.hideMenuThen(new Runnable() {
                @Override
                public void run() {
                    presenter.openMenuFrom("reader_top");
                }
            });
        } else {
            presenter.openMenuFrom("reader_top");
        }
    }

    void applyThemeDeferred(final ThemePalette theme, boolean lazy) {
        // With lazy set, the theme is applied only after the menu has hidden. Otherwise it is
        // applied during this call.
        if (lazy) {
            menuView.hideMenuThen(new Runnable() {
                @Override
                public void run() {
                    applyTheme(theme);
                }
            });
        } else {
            applyTheme(theme);
        }
    }

    private void applyTheme(ThemePalette theme) {
        final boolean isNight = ReaderSettings.getInstance(context).isNightMode();
        // onNightModeChange is called for a light background in day mode or a dark background in
        // night mode, and skipped in the other two combinations.
        if (ThemeUtils.isLightTheme(theme.getBackgroundColor())) {
            if (!isNight) {
                presenter.onNightModeChange();
            }
        } else {
            if (isNight) {
                presenter.onNightModeChange();
            }
        }
        // Night mode is settled first, then the palette is applied and the menu view is asked to
        // refresh so its colors follow.
        presenter.applyTheme(theme);
        menuView.requestThemeRefresh();
    }

    ChapterInfo getCurrentChapter() {
        return readerApi.getCurrentChapter();
    }

    int getPageCount() {
        return readerApi.getPageCount();
    }

    /**
     * Returns the current catalog item, or null if neither a catalog item nor a chapter is available.
     */
    TocItem getCurrentCatalogItem() {
        // The index comes from readerApi.getPageCount(). When the list is null or the index falls
        // outside it, a bare TocItem is built from the current chapter's title with that same
        // index. For example, a list of 5 and a value of 7 give a fallback item with index 7. Null
        // is returned only when there is no current chapter either.
        int chapterIndex = readerApi.getPageCount();
        List<TocItem> catalogs = readerApi.getPageLines();
        if (catalogs != null && chapterIndex >= 0 && chapterIndex < catalogs.size()) {
            return catalogs.get(chapterIndex);
        } else {
            ChapterInfo chapterInfo = readerApi.getCurrentChapter();
            if (chapterInfo == null) {
                return null;
            }
            TocItem item = new TocItem();
            item.setChapterIndex(chapterIndex);
            item.setTitle(chapterInfo.getTitle());
            return item;
        }
    }

    /**
     * Returns current reading progress.
     */
    float getReadProgress() {
        return readerApi.getProgress();
    }

    /**
     * Returns {@code true} if the catalog has more than one item.
     */
    boolean hasMultipleChapters() {
        List<TocItem> catalogs = readerApi.getPageLines();
        // A null catalog counts as having no multiple chapters.
        return catalogs != null && catalogs.size() > 1;
    }

    private PageListener fontSizeListener = new EmptyReaderListener() {
        @Override
        public void onContentChanged() {
            // Recomputed on every content change because the current chapter may now be a
            // different one, cached or not. Any open bottom popups are dismissed at the same time.
            boolean fontSizeEnabled = isFontSizeEnabled();
            menuView.setFontSizeEnable(fontSizeEnabled);
            menuView.setNoteEntryVisible(fontSizeEnabled && presenter.isNoteEntryEnabled());
            menuView.dismissBottomPopups();
        }
    };

    private boolean isFontSizeEnabled() {
        // Font size is enabled only when the chapter under the current bookmark is cached in
        // bookModel.
        final int chapterIndex = readerApi.getCurrentBookmark().getChapterIndex();
        return bookModel.isChapterCached(chapterIndex);
    }

    void gotoPrevPage() {
        readerApi.getCurrentPage();
    }

    void gotoNextPage() {
        readerApi.getCurrentChapterIndex();
    }

    Bookmark getCurrentBookmark() {
        return readerApi.getCurrentBookmark();
    }

    void saveBookmark(Bookmark bookmark) {
        readerApi.jumpToBookmark(bookmark);
    }

    void jumpToChapter(int chapterIndex) {
        readerApi.gotoChapter(chapterIndex);
    }

    TypefaceInfo getCurrentTypeface() {
        return presenter.getCurrentTypeface();
    }

    List<TypefaceInfo> getTypefaceList() {
        return presenter.getTypefaceList();
    }

    void applyTypeface(TypefaceInfo info) {
        presenter.applyTypeface(info);
    }

    void downloadTypeface(TypefaceInfo info) {
        presenter.downloadTypeface(info);
    }

    /**
     * To be called when typeface page show.
     */
    void onTypefaceMenuShow() {
        presenter.onTypefaceMenuShow();
    }

    void setBrightness(int brightness) {
        presenter.setBrightness(brightness);
    }

    void setFontSize(int fontSize) {
        presenter.setFontSize(fontSize);
    }

    void setPageTurnMode(int mode) {
        presenter.setPageTurnMode(mode);
    }

    void showMessage(int resId) {
        presenter.showMessage(resId);
    }

    TypefaceMenuContract.TypefaceLoader getDownloadPresenter() {
        return presenter.getDownloadPresenter();
    }

    void openNoteEditor() {
        menuView.hideMenuThen(new Runnable() {
            @Override
            public void run() {
                presenter.openNoteEditor();
            }
        });
    }

    void startAutoTurn() {
        // When the presenter refuses, a message is shown, the menu stays open and no controller is
        // created.
        if (!presenter.canStartAutoTurn()) {
            showMessage(R.string.reader_auto_turn_forbidden);
            return;
        }

        menuView.hideMenuThen(new Runnable() {
            @Override
            public void run() {
                // The presenter is notified first. Then a fresh controller gets its speed from
                // LINE_HEIGHTS at the saved gear and its mode from the saved duration. The
                // listener is attached before start, so every callback reaches this controller.
                presenter.onAutoTurnResume();
                autoTurnController = presenter.createAutoTurner();
                autoTurnController.setSpeed(
                        ReaderConstants.LINE_HEIGHTS[getAutoTurnSpeedIndex()]);
                autoTurnController.setMode(getAutoTurnDuration());
                autoTurnController.setListener(autoTurnListener);
                autoTurnController.start();
            }
        });
    }

    void setAutoTurnDuration(int millis) {
        // Persisted so the next startAutoTurn picks it up, and applied live when a controller is
        // running.
        ReaderSettings.getInstance(context).setAutoTurnStyle(millis);
        if (autoTurnController != null) {
            autoTurnController.setMode(millis);
        }
    }

    int getAutoTurnDuration() {
        return ReaderSettings.getInstance(context).getAutoTurnStyle();
    }

    /**
     * Interrupt the auto-turning.
     */
    void pauseAutoTurn() {
        // Does nothing when auto-turn is not running; resumeAutoTurn behaves the same way.
        if (autoTurnController != null) {
            autoTurnController.hold();
        }
    }

    /**
     * Resume from interrupted state.
     */
    void resumeAutoTurn() {
        if (autoTurnController != null) {
            autoTurnController.resume();
        }
    }

    /**
     * Quit auto turn.
     */
    void stopAutoTurn() {
        // onAutoTurnHold is called even when nothing is running. The turner is released only if
        // one exists, and dropping the reference makes isAutoTurning return false. The menu hides
        // and the exit tip shows in every case.
        presenter.onAutoTurnHold();
        if (autoTurnController != null) {
            presenter.releaseAutoTurner();
            autoTurnController = null;
        }
        menuView.hideMenu();
        showMessage(R.string.reader_auto_turn_exit_tip);
    }

    boolean isAutoTurning() {
        return autoTurnController != null;
    }

    int getAutoTurnSpeedCount() {
        // One speed gear per LINE_HEIGHTS entry, so valid gear indices run from 0 to length-1.
        return ReaderConstants.LINE_HEIGHTS.length;
    }

    int getAutoTurnSpeedIndex() {
        return ReaderSettings.getInstance(context).getAutoTurnGear();
    }

    void setAutoTurnSpeedIndex(int index) {
        // The index reads LINE_HEIGHTS directly, so it must lie within
        // 0..getAutoTurnSpeedCount()-1. adjustAutoTurnSpeed checks this range before calling.
        ReaderSettings.getInstance(context).setAutoTurnGear(index);
        if (autoTurnController != null) {
            autoTurnController.setSpeed(
                    ReaderConstants.LINE_HEIGHTS[index]);
        }
    }

    void adjustAutoTurnSpeed(final int direction) {
        int index = getAutoTurnSpeedIndex();
        // The direction is added to the current gear. Example with 5 gears: gear 2 plus 1 gives
        // gear 3, and the tip shows "4" because newIndex+1 is displayed. At gear 4 plus 1 the
        // result 5 is out of range, so nothing changes and no tip appears.
        int newIndex = index + direction;
        if (newIndex >= 0 && newIndex < getAutoTurnSpeedCount()) {
            setAutoTurnSpeedIndex(newIndex);
            presenter.showAutoTurnSpeedTip(
                    context.getString(R.string.reader_auto_turn_speed, newIndex + 1));
        }
    }

    void onDestroy() {
        // Removes the listener registered in the constructor. After this call, content changes no
        // longer update the menu.
        PageEvents.removeListener(fontSizeListener);
    }

    /**
     * Immutable result of findCatalogByProgress, holding a TOC position, a title and a progress
     * value.
     */
    static class CatalogInfo {
        public final int index;
        public final String title;
        public final float percent;

        public CatalogInfo(int index, String title, float percent) {
            this.index = index;
            this.title = title;
            this.percent = percent;
        }

        @Override
        public String toString() {
            return "CatalogInfo{" +
                    "index=" + index +
                    ", title='" + title + '\'' +
                    ", percent=" + percent +
                    '}';
        }
    }

    /**
     * @param percent Target progress.
     * @return Catalog info for the progress; the index is -1 if there is no catalog.
     */
    CatalogInfo findCatalogByProgress(float percent) {
        List<TocItem> catalogs = readerApi.getPageLines();
        List<ChapterInfo> chapterList = readerApi.getChapters();
        if (catalogs == null || catalogs.isEmpty()) {
            // An empty or null catalog gives index -1, with the progress printed as the title; for
            // example, 0.25 gives the title "0.25".
            return new CatalogInfo(-1, String.valueOf(percent), percent);
        }
        int size = catalogs.size();

        // Progress at or above 1, or one that no chapter end exceeds, selects the last entry.
        // Progress at or below 0 selects the first entry. In both cases the progress is left
        // unchanged.
        int index = size - 1;
        if (percent <= 0f) {
            index = 0;
        } else if (percent < 1.0f) {
            // For progress strictly between 0 and 1, the first entry whose chapter's end progress
            // exceeds it wins, and the progress snaps to that chapter's start. Example: with
            // chapter ends of 0.3, 0.6 and 1.0, a progress of 0.5 gives index 1, and the progress
            // becomes that chapter's start, such as 0.3.
            for (int i = 0; i < size; i++) {
                TocItem item = catalogs.get(i);
                ChapterInfo bookChapterInfo = chapterList.get(item.getChapterIndex());
                if (bookChapterInfo != null && percent < bookChapterInfo.getEndProgress()) {
                    index = i;
                    percent = bookChapterInfo.getStartProgress();
                    break;
                }
            }
        }

        TocItem item = catalogs.get(index);
        return new CatalogInfo(index, item.getTitle(), percent);
    }

    /**
     * Given to each auto-turn controller. It mirrors hold and resume to the presenter and can end
     * auto-turn from within.
     */
    private PageTurnListener autoTurnListener = new PageTurnListener() {

        @Override
        public void onHold() {
            presenter.onAutoTurnHold();
        }

        @Override
        public void onResumed() {
            presenter.onAutoTurnResume();
        }

        @Override
        public void onPendingStart() {

        }

        @Override
        public boolean canResume() {
            // Resuming is refused while the auto-turn menu is shown. Otherwise a resume message is
            // shown and resuming is allowed.
            if (menuView.isAutoTurnShown()) {
                return false;
            }
            showMessage(R.string.reader_auto_turn_resume);
            return true;
        }

        @Override
        public int measure(int eventType, int xPos, int yPos, int pages) {
            // While a controller exists, the event opens the auto-turn menu and 3 is returned;
            // otherwise 4 is returned.
            if (autoTurnController != null) {
                menuView.showAutoTurnMenu();
                return 3;
            } else {
                return 4;
            }
        }

        @Override
        public boolean canStart() {
            // When the presenter no longer allows auto-turn, stopAutoTurn releases the controller
            // and shows the exit tip, and false is returned.
            if (presenter.canStartAutoTurn()) {
                return true;
            }
            stopAutoTurn();
            return false;
        }

        @Override
        public void onBlocked() {
            // Blocked auto-turn ends the same way as a user stop.
            stopAutoTurn();
        }
    };

    int getPageNoteCount() {
        return presenter.getPageNoteCount();
    }

    void openPageNotes() {
        menuView.hideMenuThen(new Runnable() {
            @Override
            public void run() {
                presenter.openPageNotes();
            }
        });
    }

    boolean isNightMode() {
        return presenter.isNightMode();
    }

    boolean isCommentEnabled() {
        return presenter.isCommentEnabled();
    }

    boolean isSpeechEnabled() {
        return presenter.isSpeechEnabled();
    }

    boolean isTtsEnabled() {
        return presenter.isTtsEnabled();
    }

    boolean isPlaying() {
        return presenter.isPlaying();
    }

    String getTtsVoiceName() {
        return presenter.getTtsVoiceName();
    }

    boolean isOriginalBookAvailable() {
        return presenter.isOriginalBookAvailable();
    }

    boolean shouldShowOriginBookTip() {
        return presenter.shouldShowOriginBookTip();
    }

    int getErrorCode() {
        return presenter.getBookInfo().getBookTopClass();
    }

    public void controlPlayer(int action) {
        presenter.controlPlayer(action);
    }
}
