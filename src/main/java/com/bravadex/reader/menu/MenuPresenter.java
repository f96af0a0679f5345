/*
 * Declares everything MenuController delegates to its host. This covers book data (pay info, the
 * chapter cache, typefaces), feature flags for menu entries, actions such as comments, sharing,
 * notes and voice reading, display settings, and the auto-turn lifecycle. MenuController takes one
 * instance in its constructor and calls it for the UI actions it receives.
 */
package com.bravadex.reader.menu;

import com.bravadex.android.readsdk.flip.slide.PageTurnController;
import com.bravadex.tmreader.reader.model.ChapterStateCache;
import com.bravadex.tmreader.reader.model.TypefaceInfo;
import com.bravadex.tmreader.reader.theme.ThemePalette;
import com.melnetro.android.bookinfo.PayBookInfo;

import java.util.List;

public interface MenuPresenter {
    /**
     * May return null. MenuController's paid, free and payment checks then report false.
     */
    PayBookInfo getBookInfo();

    ChapterStateCache getBookModel();

    TypefaceInfo getCurrentTypeface();

    boolean isVoiceReadingSupported();

    boolean isNoteEntryEnabled();

    boolean canStartAutoTurn();

    boolean isPlaying();

    boolean shouldShowOriginBookTip();

    boolean isNightMode();

    boolean isCommentEnabled();

    boolean isSpeechEnabled();

    boolean isTtsEnabled();

    boolean isOriginalBookAvailable();

    int getPageNoteCount();

    String getTtsVoiceName();

    List<TypefaceInfo> getTypefaceList();

    TypefaceMenuContract.TypefaceLoader getDownloadPresenter();

    void applyTypeface(TypefaceInfo info);

    void downloadTypeface(TypefaceInfo info);

    void openBookDetail(ChapterStateCache cache);

    void openComments(ChapterStateCache cache);

    void shareBook(ChapterStateCache cache);

    void openMenuFrom(String clickFrom);

    void setBrightness(int brightness);

    void setFontSize(int fontSize);

    void setPageTurnMode(int mode);

    void controlPlayer(int action);

    void onAutoTurnHold();

    void onAutoTurnResume();

    void onNightModeChange();

    void openPageNotes();

    void startVoiceReading();

    void openOriginalBook();

    void openNoteEditor();

    void addToBookshelf();

    void onMenuClose();

    void exitReader();

    void setToolbarStates(boolean top, boolean bottom);

    void applyTheme(ThemePalette theme);

    void onTypefaceMenuShow();

    void openMoreSettings();

    void showAutoTurnSpeedTip(String message);

    void showMessage(int messageId);

    /**
     * MenuController calls this each time auto-turn starts, then sets speed, mode and listener on
     * the result before start. releaseAutoTurner is called on stop, after which MenuController
     * drops its reference.
     */
    PageTurnController createAutoTurner();

    void releaseAutoTurner();
}
