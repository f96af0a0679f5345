/*
 * Seeds each user's local bookshelf once with the books listed in a bundled asset JSON.
 * presetBooks checks a per-user done flag in VersionStore, parses the asset through BookInfoLoader
 * and drops books already on the shelf. It then builds bookmarks with update time 0 and rising
 * read times and saves them in one call. Only a successful save writes a flag for each book and
 * the user's done flag, so a failed save leaves the user to be tried again on the next call.
 */
package com.bravadex.tmreader.business.bookshelf.data.bookmark2;

import android.text.TextUtils;

import com.bravadex.android.utils.FileIoUtils;
import com.bravadex.android.utils.LogUtils;
import com.bravadex.tmreader.app.VersionStore;
import com.bravadex.tmreader.business.bookshelf.data.BookMarkManager;
import com.bravadex.tmreader.business.bookshelf.data.BookMarkUtils;
import com.bravadex.tmreader.business.bookshelf.data.bookmark.BookMarkInfo;
import com.bravadex.tmreader.reader.book.BookInfoLoader;
import com.melnetro.android.AppConfig;
import com.melnetro.android.bookinfo.PayBookInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 预设书籍帮助类
 *
 */

public class BookPresetHelper {

    private static final String TAG = "BookPresetHelper";

    private static final boolean DEBUG = AppConfig.DEBUG;

    // 预设书签的起始阅读时间
    public static final long FIRST_CHANGE_TIME = 1451577600L;

    /**
     * 添加预设书籍到本地数据库，各个账号只预设一次
     *
     * @return 新预设的书籍个数
     */
    public static int presetBooks(String userId, List<BookMarkInfo> localBooks) {
        // The per-user done flag turns every later call for that user into a no-op that returns 0.
        if (isPresetDone(userId)) {
            return 0;
        }

        if (DEBUG) {
            LogUtils.i(TAG, "============ presetBook() start ============" + " userId: " + userId);
        }

        long time = System.currentTimeMillis();

        // 加载本地json，预设书籍
        List<PayBookInfo> presetBooks = loadPresetBooks(userId);
        // 需要加入书签中的预设书籍
        List<PayBookInfo> addPresetBooks = new ArrayList<>();

        // With no local books, every parsed preset is added.
        if (localBooks == null || localBooks.isEmpty()) {
            addPresetBooks.addAll(presetBooks);
        } else {
            // True when the asset yielded any book; together with an empty add list, it means
            // every preset is already on the shelf, so the user is marked done without saving.
            boolean hasSyncPreset = !presetBooks.isEmpty();

            // 去掉已经在本地书架的预设书籍
            for (PayBookInfo preset : presetBooks) {
                if (preset != null) {
                    boolean exist = false;

                    for (BookMarkInfo local : localBooks) {
                        // Presets are matched to local books by bookId only.
                        if (local != null && TextUtils.equals(local.getBookId(), preset.getBookId())) {
                            exist = true;
                            break;
                        }
                    }

                    if (!exist) {
                        addPresetBooks.add(preset);
                    }
                }
            }

            // 如果没有除预设之外的可添加的书籍，说明同步时已经添加了预设书籍
            if (hasSyncPreset && addPresetBooks.isEmpty()) {
                if (DEBUG) {
                    LogUtils.i(TAG, "============ presetBook() end =====sync has preset books======="
                            + " userId: " + userId);
                }
                markPresetDone(userId);
                return 0;
            }
        }

        if (DEBUG) {
            LogUtils.i(TAG, "   loadBookList: time= " + (System.currentTimeMillis() - time)
                    + ", bookSize = " + presetBooks.size() + ", needAddBookSize = "
                    + addPresetBooks.size());
        }

        // 待保存到本地的书签列表
        List<BookMarkInfo> saveBookMarks = new ArrayList<>();

        // Read times rise by one per book from FIRST_CHANGE_TIME, so three presets get that value,
        // +1 and +2, in asset order.
        long readTime = FIRST_CHANGE_TIME;
        for (PayBookInfo payBook : addPresetBooks) {
            BookMarkInfo markInfo = BookMarkUtils.buildBookMark(payBook);
            if (markInfo != null) {
                markInfo.setUpdateTime(0L);
                markInfo.setReadTime(readTime++);
                saveBookMarks.add(markInfo);
            }
        }

        // If the save fails, neither the per-book flags nor the done flag are written, so the next
        // call repeats the whole preset.
        boolean result = BookMarkManager.getInstance().saveBookMarkList(saveBookMarks, false);

        // 预设是否成功标记：每本书都标记
        if (result && !saveBookMarks.isEmpty()) {
            for (BookMarkInfo markInfo : saveBookMarks) {
                markPresetBook(userId, markInfo.getBookId());
            }
        }

        // 全部预设完成，标记成功
        if (result) {
            markPresetDone(userId);
        }

        if (DEBUG) {
            LogUtils.i(TAG, "   presetBook() saveSuccess: " + result
                    + ", size: " + saveBookMarks.size() + ", user time: " + (System.currentTimeMillis() - time));
            LogUtils.i(TAG, "============ presetBook() end ============ user time: "
                    + (System.currentTimeMillis() - time));
        }

        return saveBookMarks.size();
    }

    /**
     * Any failure while reading or parsing the asset stops the loop and returns the books parsed
     * so far, possibly none; entries that parse to null are skipped.
     */
    private static List<PayBookInfo> loadPresetBooks(String userId) {
        List<PayBookInfo> books = new ArrayList<>();

        try {
            String json = FileIoUtils.readAssetAsString("preset/bookmark/books.json");
            JSONArray jsonArray = new JSONArray(json);

            for (int i = 0; i < jsonArray.length(); i++) {
                // 书籍信息
                PayBookInfo markInfo = BookInfoLoader.parseBookInfo(userId, jsonArray.getString(i), false);

                if (markInfo != null) {
                    books.add(markInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return books;
    }

    // 判断当前用户是否已经预设过书籍
    public static boolean isPresetDone(String userId) {
        return VersionStore.getInstance().getBoolean(presetDoneKey(userId), false);
    }

    private static void markPresetDone(String userId) {
        VersionStore.getInstance().setBoolean(presetDoneKey(userId), true);
    }

    /**
     * Per-book flags use a key pattern separate from the user's done flag, both built from the raw
     * userId.
     */
    private static void markPresetBook(String userId, String bookId) {
        String key = presetBookKey(userId, bookId);
        VersionStore.getInstance().setBoolean(key, true);

        LogUtils.e(TAG, "setPresetBook() key= " + key);
    }

    private static String presetDoneKey(String userId) {
        return "preset_book_" + userId;
    }

    private static String presetBookKey(String userId, String bookId) {
        return "presetBook_" + userId + "_" + bookId;
    }
}
