/*
 * Decides which dialog-type notice, if any, pops up on a given page, and counts how often each one
 * has been shown, keeping counts and closed flags in NoticePrefs. tryShowPopup walks the current
 * notice list and takes the first type-2 notice that is inside its time window and passes
 * shouldSkipNotice. That notice goes to NoticeDialog.
 */
package com.bravadex.tmreader.business.notice;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

/**
 * 管理弹窗消息通知的展示次数与关闭记录。
 */
public class NoticePopupManager {
    private static NoticePopupManager instance;

    public static synchronized NoticePopupManager getInstance() {
        if (instance == null) {
            instance = new NoticePopupManager();
        }
        return instance;
    }

    private NoticePopupManager() {
    }

    private NoticePrefs prefs = new NoticePrefs();

    public boolean tryShowPopup(Context ctx, String mockPV) {
        List<NoticeData> noticeList = NoticeDataManager.getInstance().getNotices();
        if(noticeList == null || noticeList.size() <= 0){
            return false;
        }
        // Stops at the first candidate: if showNotice refuses it, later notices are not tried.
        for (NoticeData notice: noticeList) {
            if(notice != null && notice.type == 2 && notice.isValid() &&
                    !shouldSkipNotice(notice, mockPV)) {
                if (NoticeDialog.showNotice(ctx, notice)) {
                    // The count is raised when the dialog is requested, before the image load
                    // finishes.
                    increasePopupCount(notice);
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    public void markClosed(NoticeData noticeData) {
        if (noticeData != null) {
            String key = closedKey(noticeData.id);
            if (!TextUtils.isEmpty(key)) {
                prefs.setBoolean(key, true);
            }
        }
    }

    /**
     * 获取该消息通告已弹出的次数
     */
    private int getPopupCount(String id) {
        return prefs.getInt(popupNumKey(id), 0);
    }

    private void increasePopupCount(NoticeData notice) {
        if (notice.type == 2) {
            int popNum = getPopupCount(notice.id);
            prefs.setInt(popupNumKey(notice.id), popNum + 1);
        }
    }

    /**
     * 根据消息通告的规则，判断当前消息通告是否需要跳过不展示。
     */
    private boolean shouldSkipNotice(NoticeData noticeData, String mockPV) {
        // An empty page tag skips every notice.
        if (noticeData == null || TextUtils.isEmpty(mockPV)) {
            return true;
        }

        boolean skip = true;
        if (noticeData.type == 2) {
            // 过滤已关闭
            if (!noticeData.closed) {
                // 过滤部位不显示
                if (noticeData.matchesPosition(getPositionFlag(mockPV))) {
                    // 判断是否已达最大展示次数
                    int popNum = getPopupCount(noticeData.id);
                    // A notice is shown only while fewer than popupLimit showings are recorded.
                    // With a limit of 3, counts 0 to 2 pass, and a count of 3 marks the notice
                    // closed in memory so later calls skip it without reading prefs. A limit of 0
                    // never shows.
                    if (noticeData.popupLimit > 0 && noticeData.popupLimit > popNum && popNum >= 0) {
                        skip = false;
                    } else {
                        noticeData.closed = true;
                    }
                } else {
                    skip = true;
                }
            }
        }
        return skip;
    }

    private String closedKey(String noticeId) {
        return "notice_closed_key_" + noticeId;
    }

    private String popupNumKey(String noticeId) {
        return "notice_popnum_key_" + noticeId;
    }

    /**
     * 获取Flutter页面对应的PositionFlag. 弹窗只能在书架、书城、我的页面弹出。
     */
    private int getPositionFlag(String mockPV) {
        // Tags other than these three give -1, which matches only a notice whose position is -1.
        if (TextUtils.equals("tag_bookshelf@flutterpage", mockPV)) {
            return 1;
        }
        if (TextUtils.equals("tag_bookstore@flutterpage", mockPV)) {
            return 2;
        }
        if (TextUtils.equals("tag_personal@flutterpage", mockPV)) {
            return 4;
        }
        return -1;
    }
}
