/*
 * Records reader and audio analytics events, mostly through StatisticsHelper's UT recorder; enter
 * and exit also go to the click recorder, and audio pages report appear and disappear to the
 * UTAnalytics default tracker. The current book and paid id are static state shared by every
 * caller, and the last setter call wins. Enter and exit are dropped until a non-null book is set.
 * The other events that carry bid read it through getBookId, which sends "" when no book is set.
 * Each event builds a fresh map, so no parameters carry over between calls.
 */
package com.bravadex.tmreader.common.stats;

import com.bravadex.tmreader.common.log.statistics.StatisticsHelper;
import com.bravadex.tmreader.reader.model.ChapterStateCache;
import com.ut.mini.UTAnalytics;

import java.util.HashMap;
import java.util.Map;

/**
 * 阅读器统计。
 */
public class ReaderStats {
    /**
     * When null, logEnter and logExit record nothing, and other events send an empty bid.
     */
    private static ChapterStateCache readerBook;
    /**
     * Stays 0 until setPaidId is called, and is sent only with enter and exit.
     */
    private static int paidId;

    /**
     * 用于 ReaderStats 取 bid
     *
     * @param book
     */
    public static void setReaderBook(ChapterStateCache book) {
        // No null check is made; passing null turns off enter and exit logging.
        ReaderStats.readerBook = book;
    }

    /**
     * 用于 ReaderStats 取 paid
     *
     * @param paid
     */
    public static void setPaidId(int paid) {
        ReaderStats.paidId = paid;
    }

    /**
     * 记录进入阅读器。
     * 参数 percent=进入阅读器时的进度(万分比)
     *
     * @param percentage 进度
     */
    public static void logEnter(float percentage) {
        // This guard is required because putBaseParams dereferences readerBook directly.
        if (readerBook == null) {
            return;
        }
        Map<String, String> params = new HashMap<>(8);
        putBaseParams(params);
        // Scaled to ten-thousandths, and the int cast truncates toward zero: 0.5 becomes 5000,
        // 0.31239 becomes 3123, and 1.0 becomes 10000.
        params.put("percent", String.valueOf((int) (percentage * 10000)));
        // The same map goes to both recorders, so the two backends receive identical parameters.
        StatisticsHelper.UTRecordApi.recordEventWithParams("ReaderActivity", "enter", params);
        StatisticsHelper.StatisticsApi.recordClickWithParams("ReaderActivity", "enter", params);
    }

    /**
     * 记录退出阅读器，主要是汇报结束时看到哪里了。
     * 参数 percent=结束时的进度
     * <p>
     * 参数为 int 类型万分比，例如 0.3123 变成 3123，0.31239 变成 3123
     *
     * @param percentage 进度
     * @param exitType   退出类型
     */
    public static void logExit(float percentage, String exitType) {
        if (readerBook == null) {
            return;
        }
        Map<String, String> params = new HashMap<>(8);
        putBaseParams(params);
        // exitType is stored exactly as the caller passed it.
        params.put("exit_type", exitType);
        params.put("percent", String.valueOf((int) (percentage * 10000)));
        StatisticsHelper.UTRecordApi.recordEventWithParams("ReaderActivity", "exit", params);
        StatisticsHelper.StatisticsApi.recordClickWithParams("ReaderActivity", "exit", params);
    }

    /**
     * 传入统一参数：bid paid
     *
     * @param params
     */
    private static void putBaseParams(Map<String, String> params) {
        // Precondition: readerBook is non-null. Unlike getBookId, this does not replace a null
        // book id with "".
        params.put("bid", readerBook.getBookId());
        params.put("paid", String.valueOf(paidId));
    }

    /**
     * 记录页面停留时长和翻的字数
     * <p>
     * 参数名：
     * word_count : 翻过的字数
     *
     * @param bookId
     * @param chapterIndex
     * @param pageIndex
     * @param wordCount
     * @param isBuyPage    1 是购买页，0 不是
     * @param enterTime
     * @param exitTime
     */
    public static void logPage(String bookId
            , int chapterIndex
            , int pageIndex
            , int wordCount
            , boolean isBuyPage
            , long enterTime
            , long exitTime) {
        // Uses no shared state: bid comes from the argument, so pages are recorded even when no
        // book is set. Only the UT recorder receives them.
        Map<String, String> params = new HashMap<>(8);
        params.put("word_count", String.valueOf(wordCount));
        params.put("bid", bookId);
        params.put("chapter_id", String.valueOf(chapterIndex));
        params.put("page_id", String.valueOf(pageIndex));
        // The enter and exit times are turned into strings as given, with no unit conversion or
        // duration computed.
        params.put("enter_tm", String.valueOf(enterTime));
        params.put("exit_tm", String.valueOf(exitTime));
        params.put("is_buy_page", isBuyPage ? "1" : "0");
        StatisticsHelper.UTRecordApi.recordEventWithParams("ReaderActivity", "page", params);
    }

    /**
     * The event name is the caller's; only the current book id is attached.
     */
    public static void logEvent(String event) {
        Map<String, String> params = new HashMap<>(8);
        params.put("bid", getBookId());
        StatisticsHelper.UTRecordApi.recordEventWithParams("ReaderActivity", event, params);
    }

    public static void logSimpleEvent(String event) {
        // No parameters at all, not even bid.
        StatisticsHelper.UTRecordApi.recordEvent("ReaderActivity", event);
    }

    public static void logChapterEvent(String event, String chapterName, int chapterIndex) {
        Map<String, String> params = new HashMap<>(8);
        params.put("bid", getBookId());
        params.put("chapter_name", chapterName);
        params.put("chapter_index", String.valueOf(chapterIndex));
        StatisticsHelper.UTRecordApi.recordEventWithParams("ReaderActivity", event, params);
    }

    /**
     * Records both the chapter before the jump and the chapter after it, each by name and index.
     */
    public static void logProgressAdjust(String preChapterName, int preChapterIndex, String chapterName, int chapterIndex) {
        Map<String, String> params = new HashMap<>(8);
        params.put("bid", getBookId());
        params.put("pre_chapter_name", preChapterName);
        params.put("pre_chapter_index", String.valueOf(preChapterIndex));
        params.put("chapter_name", chapterName);
        params.put("chapter_index", String.valueOf(chapterIndex));
        StatisticsHelper.UTRecordApi.recordEventWithParams("ReaderActivity", "progress_adjust", params);
    }

    /**
     * Carries no bid, only the old and new values as strings.
     */
    public static void logValueChange(String event, String preValue, String currentValue) {
        Map<String, String> params = new HashMap<>(8);
        params.put("last_value", preValue);
        params.put("current_value", currentValue);
        StatisticsHelper.UTRecordApi.recordEventWithParams("ReaderActivity", event, params);
    }

    public static void logTypeface(String event, String typeface) {
        Map<String, String> params = new HashMap<>(8);
        params.put("typeface_name", typeface);
        StatisticsHelper.UTRecordApi.recordEventWithParams("ReaderActivity", event, params);
    }

    public static void logTurnMode(String turnMode) {
        Map<String, String> params = new HashMap<>(8);
        params.put("turn_type", turnMode);
        StatisticsHelper.UTRecordApi.recordEventWithParams("ReaderActivity", "turn_mode", params);
    }

    public static void logBoolEvent(String event, boolean value) {
        Map<String, String> params = new HashMap<>(8);
        params.put("value", value ? "1" : "0");
        StatisticsHelper.UTRecordApi.recordEventWithParams("ReaderActivity", event, params);
    }

    /**
     * The page name comes from the caller instead of the fixed "ReaderActivity" used elsewhere.
     */
    public static void logCatalogSelect(String activityId, String chapterName) {
        Map<String, String> params = new HashMap<>(8);
        params.put("bid", getBookId());
        params.put("chapter_name", chapterName);
        StatisticsHelper.UTRecordApi.recordEventWithParams(activityId, "catalog_select", params);
    }

    /**
     * Never returns null: a missing book, or a book whose id is null, gives "".
     */
    private static String getBookId() {
        String bid = readerBook != null ? readerBook.getBookId() : null;
        if (bid == null) {
            bid = "";
        }
        return bid;
    }

    public static void logBookmarkEvent(String event,
                                        String chapterPrefixId,
                                        int offsetType,
                                        int offset,
                                        int color) {
        Map<String, String> params = new HashMap<String, String>(8);
        params.put("bid", getBookId());
        // These keys are camelCase, unlike the snake_case keys used by the other events.
        params.put("chapterIndex", chapterPrefixId);
        params.put("offsetType", String.valueOf(offsetType));
        params.put("offset", String.valueOf(offset));
        params.put("color", String.valueOf(color));
        StatisticsHelper.UTRecordApi.recordEventWithParams("ReaderActivity", event, params);
    }

    public static void logScreenByMark(int color) {
        Map<String, String> params = new HashMap<>(8);
        params.put("bid", getBookId());
        params.put("color", String.valueOf(color));
        StatisticsHelper.UTRecordApi.recordEventWithParams("ReaderActivity", "screen_by_mark", params);
    }

    /**
     * The caller's entries are copied first and bid is put last, so a "bid" in statsParams is
     * always overwritten. A null or empty map leaves bid as the only parameter.
     */
    public static void logAudioEvent(String event, Map statsParams) {
        Map<String, String> params = new HashMap<>(8);
        if (statsParams != null && statsParams.size() > 0) {
            params.putAll(statsParams);
        }
        params.put("bid", getBookId());
        StatisticsHelper.UTRecordApi.recordEventWithParams("AudioActivity", event, params);
    }

    /**
     * A null page records nothing.
     */
    public static void trackAudioPageAppear(Object page, String uid) {
        if (page == null) {
            return;
        }

        Map<String, String> properties = new HashMap<>(8);
        properties.put("bid", getBookId());
        properties.put("uid", uid);
        // Properties are attached before pageAppear so that they belong to this appearance, which
        // is named "AudioActivity".
        UTAnalytics.getInstance().getDefaultTracker().updatePageProperties(page, properties);

        UTAnalytics.getInstance().getDefaultTracker().pageAppear(page, "AudioActivity");
    }

    public static void trackPageDisappear(Object page) {
        if (page == null) {
            return;
        }
        // Ends the tracking of a page previously passed to pageAppear; a null page is ignored.
        UTAnalytics.getInstance().getDefaultTracker().pageDisAppear(page);
    }

    /**
     * 目录笔记，点击公开。
     */
    public static void logCatalogNotePublic(String bid, boolean isPublic) {
        Map<String, String> params = new HashMap<>(8);
        // The argument named bid goes under "noteid", while the "bid" key holds the current book's
        // id.
        params.put("bid", getBookId());
        params.put("noteid", bid);
        params.put("is_public", isPublic ? "1" : "0");
        StatisticsHelper.UTRecordApi.recordEventWithParams("ReaderActivity", "catalog_note_cl_public", params);
    }

    /**
     * 目录笔记，点击编辑。
     */
    public static void logCatalogNoteEdit(String bid) {
        Map<String, String> params = new HashMap<>(8);
        params.put("bid", getBookId());
        params.put("noteid", bid);
        StatisticsHelper.UTRecordApi.recordEventWithParams("ReaderActivity", "catalog_note_cl_edit", params);
    }

    /**
     * 目录笔记，点击删除。
     */
    public static void logCatalogNoteDelete(String bid) {
        Map<String, String> params = new HashMap<>(8);
        params.put("bid", getBookId());
        params.put("noteid", bid);
        StatisticsHelper.UTRecordApi.recordEventWithParams("ReaderActivity", "catalog_note_cl_delete", params);
    }

    /**
     * 目录笔记，跳到笔记所在位置。
     */
    public static void logCatalogNoteJump(String bid) {
        Map<String, String> params = new HashMap<>(8);
        params.put("bid", getBookId());
        params.put("noteid", bid);
        StatisticsHelper.UTRecordApi.recordEventWithParams("ReaderActivity", "catalog_note_jump_to_note", params);
    }

    /**
     * 目录展示。
     */
    public static void logCatalogShow(boolean isSort) {
        Map<String, String> params = new HashMap<>(8);
        params.put("bid", getBookId());
        // show_type is "1" when isSort is true and "0" otherwise.
        params.put("show_type", isSort ? "1" : "0");
        StatisticsHelper.UTRecordApi.recordEventWithParams("ReaderActivity", "catalog_show", params);
    }

    /**
     * 目录笔记展示。
     */
    public static void logCatalogNoteShow(boolean isPublic) {
        Map<String, String> params = new HashMap<>(8);
        params.put("bid", getBookId());
        params.put("show_type", isPublic ? "1" : "0");
        StatisticsHelper.UTRecordApi.recordEventWithParams("ReaderActivity", "catalog_note_show", params);
    }

    /**
     * 目录书签展示。
     */
    public static void logCatalogMarkShow(boolean isMark) {
        Map<String, String> params = new HashMap<>(8);
        params.put("bid", getBookId());
        params.put("show_type", isMark ? "1" : "0");
        // The event name is sent exactly as spelled here.
        StatisticsHelper.UTRecordApi.recordEventWithParams("ReaderActivity", "catelog_mark_show", params);
    }

    /**
     * Takes bid explicitly instead of reading the shared book; chapterId is sent as "enter_from"
     * and isMine as "is_new".
     */
    public static void logEditNoteShow(String activityId, String bid, String chapterId, boolean isMine) {
        Map<String, String> params = new HashMap<String, String>(8);
        params.put("bid", bid);
        params.put("enter_from", chapterId);
        params.put("is_new", isMine ? "1" : "0");
        StatisticsHelper.UTRecordApi.recordEventWithParams(activityId, "edit_note_show", params);
    }

    public static void logEditNotePublic(String activityId, String bid, String chapterId, boolean isPublic) {
        Map<String, String> params = new HashMap<>(8);
        params.put("bid", bid);
        params.put("enter_from", chapterId);
        params.put("is_public", isPublic ? "1" : "0");
        StatisticsHelper.UTRecordApi.recordEventWithParams(activityId, "edit_note_cl_public", params);
    }

    /**
     * Combines the flags of the show and public events with the note id, using the same key names.
     */
    public static void logEditNoteSend(String activityId, String bid, String noteId, String chapterId, boolean isMine, boolean isPublic) {
        Map<String, String> params = new HashMap<String, String>(8);
        params.put("bid", bid);
        params.put("enter_from", chapterId);
        params.put("noteid", noteId);
        params.put("is_public", isPublic ? "1" : "0");
        params.put("is_new", isMine ? "1" : "0");
        StatisticsHelper.UTRecordApi.recordEventWithParams(activityId, "edit_note_cl_send_note", params);
    }

    /**
     * Only bid and the enter_from value are sent for a close.
     */
    public static void logEditNoteClose(String activityId, String bid, String chapterId) {
        Map<String, String> params = new HashMap<String, String>(8);
        params.put("bid", bid);
        params.put("enter_from", chapterId);
        StatisticsHelper.UTRecordApi.recordEventWithParams(activityId, "edit_note_cl_close", params);
    }

    public static void logMenuPublicNotes() {
        Map<String, String> params = new HashMap<String, String>(8);
        params.put("bid", getBookId());
        StatisticsHelper.UTRecordApi.recordEventWithParams("ReaderActivity", "menu_cl_public_notes", params);
    }

    /**
     * is_login records whether the user was logged in when the menu item was tapped.
     */
    public static void logMenuEditNote(boolean isLogin) {
        Map<String, String> params = new HashMap<String, String>(8);
        params.put("bid", getBookId());
        params.put("is_login", isLogin ? "1" : "0");
        StatisticsHelper.UTRecordApi.recordEventWithParams("ReaderActivity", "menu_cl_edit_note", params);
    }

    public static void logPublicNotes() {
        Map<String, String> params = new HashMap<String, String>(8);
        params.put("bid", getBookId());
        StatisticsHelper.UTRecordApi.recordEventWithParams("ReaderActivity", "cl_public_notes", params);
    }

    public static void logLongPressShow() {
        Map<String, String> params = new HashMap<String, String>(8);
        params.put("bid", getBookId());
        StatisticsHelper.UTRecordApi.recordEventWithParams("ReaderActivity", "long_press_show", params);
    }

    public static void logLongPressChoose() {
        Map<String, String> params = new HashMap<String, String>(8);
        params.put("bid", getBookId());
        StatisticsHelper.UTRecordApi.recordEventWithParams("ReaderActivity", "long_press_choose", params);
    }

    /**
     * Same login flag as the menu event, reported for the long-press note action.
     */
    public static void logLongPressNote(boolean isLogin) {
        Map<String, String> params = new HashMap<String, String>(8);
        params.put("bid", getBookId());
        params.put("is_login", isLogin ? "1" : "0");
        StatisticsHelper.UTRecordApi.recordEventWithParams("ReaderActivity", "long_press_cl_note", params);
    }

    public static void logLongPressCopy() {
        Map<String, String> params = new HashMap<String, String>(8);
        params.put("bid", getBookId());
        StatisticsHelper.UTRecordApi.recordEventWithParams("ReaderActivity", "long_press_cl_copy", params);
    }
}
