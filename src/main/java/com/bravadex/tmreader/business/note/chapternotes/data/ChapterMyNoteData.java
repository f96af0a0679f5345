/*
 * Holds one of the current user's own notes on a chapter, as shown in the my-notes list: its text,
 * author avatar, sharing type, review status and timestamps. The int constants give the allowed
 * values for noteType and reviewStatus. Ordering by compareTo puts the most recently updated note
 * first.
 */
package com.bravadex.tmreader.business.note.chapternotes.data;

import com.bravadex.reader.note.model.BookNote;

import java.io.Serializable;

/**
 * 本章我的笔记数据
 */
public class ChapterMyNoteData implements Serializable,Comparable<ChapterMyNoteData> {

    private static final long serialVersionUID = 3306806242665710330L;
    /**私有 */
    public static final int NOTE_TYPE_PRIVATE = 1; // 私有
    /**公开 */
    public static final int NOTE_TYPE_PUBLIC = 2; // 公开

    /**审核成功*/
    public static final int REVIEW_TYPE_SUCCESS = 1;
    /**审核中*/
    public static final int REVIEW_TYPE_REVIEWING = 2;
    /**审核失败*/
    public static final int REVIEW_TYPE_FAIL = 3;

    public long updateTime;
    public String uuid; // 书评的唯一标识
    public BookNote bookNote;
    public String userHeadPic = "";// 发布人头像
    public String noteText = "";
    public int noteType; // 分享类型,1:私有,2:公开
    public int reviewStatus; // 1:成功,2:审核中,3:失败
    public long createTime; // 笔记被创建的时间

    @Override
    public int compareTo(ChapterMyNoteData another) {
        // Sorts by descending updateTime: if another is newer, this note sorts after it. Equal
        // times fall through to -1, so 0 is never returned.
        return another.updateTime - updateTime > 0 ? 1 : -1;
    }
}
