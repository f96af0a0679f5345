/*
 * Holds one public note on a chapter as parsed from the server, together with the like state the
 * user can toggle. Ordering by compareTo puts notes with more likes first and breaks ties by newer
 * updateTime. The isSameNote method compares identity by uuid plus update time, so an edited note
 * counts as a different entry.
 */
package com.bravadex.tmreader.business.note.chapternotes.data;

import android.text.TextUtils;

import java.io.Serializable;

public class ChapterNoteData implements Serializable, Comparable<ChapterNoteData> {

    private static final long serialVersionUID = 5300080760001689142L;
    public String noteUuid = "";    // 笔记的唯一标识
    public String noteText = "";     // 笔记的文字内容
    public long updateTime = 0L;    // 笔记更新时间
    public long responseTime = 0L;  // 本次请求的响应时间
    public int likeNum = 0;      // 笔记点赞个数
    public boolean myLike;      // 是否点过赞
    public String userId = "";       // 用户唯一ID,用于判断是不是自己的笔记
    public String userNick = "";     // 用户昵称
    public String userHeadPic = "";  // 用户头像
    public boolean isShelfNote;
    public boolean likeStatusChange;

    /**
     * Two references to the same object, including two nulls, match. One null never matches.
     * Otherwise both noteUuid and updateTime must be equal, so a note that was edited on the
     * server compares as different.
     */
    public static boolean isSameNote(ChapterNoteData data1, ChapterNoteData data2) {
        if (data1 == data2) {
            return true;
        }

        if (data1 == null || data2 == null) {
            return false;
        }

        return TextUtils.equals(data1.noteUuid, data2.noteUuid) && data1.updateTime == data2.updateTime;
    }

    /**
     * Like count descending first; for example 5 likes sorts before 2 likes whatever their times.
     * With equal likes the newer updateTime comes first, and equal times give -1.
     */
    @Override
    public int compareTo(ChapterNoteData another) {
        if (another.likeNum - likeNum > 0) {
            return 1;
        } else if (another.likeNum - likeNum < 0) {
            return -1;
        } else {
            return another.updateTime - updateTime > 0 ? 1 : -1;
        }
    }
}
