/*
 * Book excerpt-and-note record that places a note in the book's table of contents and keeps that
 * placement as a JSON string. Both SDK constructors copy the chapter index, offsets and progress,
 * then call fillChapterFields, which finds the current table-of-contents entry and its nearest
 * level-1 ancestor and stores them through setContentFields. setContentFields and setContent keep
 * the content string and the parsed ExtraContent in step, so the group, title, digest, level and
 * parent getters always read the parsed object. Identity comes from uuid alone.
 */
package com.bravadex.reader.note.model;

import android.text.TextUtils;

import com.bravadex.android.readsdk.api.Bookmark;
import com.bravadex.android.readsdk.api.ReaderSdk;
import com.bravadex.android.readsdk.api.SdkSelectionInfo;
import com.bravadex.android.readsdk.api.TocItem;
import com.bravadex.android.utils.CollectionUtils;
import com.bravadex.tmreader.reader.note.R;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * 书籍的书摘笔记实体
 */
public class BookNote implements Serializable {

    /**
     * 书摘笔记顶层列表
     */
    public static final int LEVEL_PARENT = 1;

    /**
     * 书摘笔记变化的状态 - 无效果
     */
    public static final int CHANGE_TYPE_NONE = 0;

    /**
     * 书摘笔记变化的状态 - 添加书摘笔记
     */
    public static final int CHANGE_TYPE_ADD = 1;

    /**
     * 书摘笔记变化的状态 - 修改书摘笔记
     */
    public static final int CHANGE_TYPE_MODIFY = 2;

    /**
     * 书摘笔记变化的状态 - 删除书摘笔记
     */
    public static final int CHANGE_TYPE_DELETE = 3;

    /**
     * 书摘笔记类型 - 公开
     */
    public static final int NOTE_TYPE_PUBLIC = 2;

    /**
     * 书摘笔记类型 - 私有
     */
    public static final int NOTE_TYPE_PRIVATE = 1;

    /**
     * 笔记审核状态 - 审核成功
     */
    public static final int REVIEW_TYPE_SUCCESS = 1;
    /**
     * 笔记审核状态 - 审核中
     */
    public static final int REVIEW_TYPE_REVIEWING = 2;
    /**
     * 笔记审核状态 - 审核失败
     */
    public static final int REVIEW_TYPE_FAIL = 3;

    /**
     * Starts at -1 and keeps that value until setId assigns one.
     */
    private long id = -1;
    /**
     * Transient, so Java serialization leaves it out, and Gson skips it by default.
     */
    private transient String bookId;

    /**
     * 全局唯一id
     */
    private String uuid;

    /**
     * 章节id
     */
    private String chapterId;

    /**
     * 起始点
     */
    private int startOffset;

    /**
     * 结束点
     */
    private int endOffset;

    /**
     * 点击的类型
     */
    private int offsetType;

    /**
     * 创建时间
     */
    private long createTime;

    /**
     * 更新时间
     */
    private long updateTime;

    /**
     * 整本书阅读的百分比
     */
    private int percent;

    /***
     * 用户写的内容
     */
    private String note;

    /**
     * 书摘标志位，表示是新增、修改或删除
     */
    private int changeType;
    /**
     * 赞数
     */
    private int likeCount;

    /**
     * 笔记公开类型
     */
    private int noteType = NOTE_TYPE_PUBLIC;
    /**
     * 笔记审核状态
     */
    private int reviewStatus = REVIEW_TYPE_REVIEWING;

    /**
     * JSON字符串格式的数据
     */
    private String content;

    /**
     * content解析的额外内容
     */
    private ExtraContent extraContent;

    public BookNote() {
    }

    /**
     * Builds a note for a bookmark position rather than a text selection.
     */
    public BookNote(ReaderSdk sdk, String bookId, Bookmark bookmark) {
        this.bookId = bookId;
        // Progress is scaled by 10000 and truncated, so a progress of 0.1234 is stored as 1234.
        this.percent = (int) (sdk.getProgress() * 10000);
        this.chapterId = String.valueOf(bookmark.getChapterIndex());
        this.offsetType = bookmark.getType();
        this.startOffset = bookmark.getOffset();
        // A bookmark marks one point, so the start and end offsets are equal and the range is
        // empty.
        this.endOffset = bookmark.getOffset();
        // content为空
        String digest = sdk.getChapterTitle(1);
        fillChapterFields(sdk, digest);
    }

    /**
     * Builds a note from a text selection, whose selected text becomes the digest.
     */
    public BookNote(ReaderSdk sdk, String bookId, SdkSelectionInfo selectionInfo) {
        this.bookId = bookId;
        this.percent = (int) (sdk.getProgress() * 10000);
        this.chapterId = String.valueOf(selectionInfo.getChapterIndex());
        this.offsetType = selectionInfo.getType();
        this.startOffset = selectionInfo.getStartOffset();
        this.endOffset = selectionInfo.getEndOffset();
        // fillChapterFields below replaces this with the serialized ExtraContent, so after
        // construction the selected text survives only as the digest.
        this.content = selectionInfo.getContent();
        String digest = selectionInfo.getContent();
        fillChapterFields(sdk, digest);
    }

    /**
     * Fills the content fields from the current page's table-of-contents entries. An empty digest
     * is first replaced by a localized placeholder string.
     */
    private void fillChapterFields(ReaderSdk sdk, String digest) {
        if (TextUtils.isEmpty(digest)) {
            digest = sdk.getContext().getString(R.string.note_empty_digest_info);
        }

        List<TocItem> pageLines = sdk.getPageLines();
        if (CollectionUtils.isEmpty(pageLines)) {
            // digest为空
            setContentFields(0, "", "", 0, 0, "");

        } else {
            // The SDK's page count is used directly as the index of the current entry in
            // pageLines.
            int pageIndex = sdk.getPageCount();
            // 查找顶级目录，找不到时使用第一项
            int parentChapterIndex = 0;
            // Walks backward from the current entry to the nearest level-1 entry. For levels
            // [1,2,1,2,2] and pageIndex 4, it checks indices 4 and 3 (level 2) and stops at 2. If
            // no level-1 entry is found, the parent index stays 0.
            for (int i = pageIndex; i >= 0; i--) {
                TocItem item = pageLines.get(i);
                if (item.getLevel() == 1) {
                    parentChapterIndex = i;
                    break;
                }
            }

            TocItem parentItem = pageLines.get(parentChapterIndex);
            TocItem currentItem = pageLines.get(pageIndex);

            // The group id is the current entry's index, and the parent id is the index of the
            // level-1 ancestor.
            setContentFields(pageIndex,
                    currentItem.getTitle(), digest,
                    currentItem.getLevel(), parentChapterIndex, parentItem.getTitle());
        }
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public int getStartOffset() {
        return startOffset;
    }

    public void setStartOffset(int startOffset) {
        this.startOffset = startOffset;
    }

    public int getEndOffset() {
        return endOffset;
    }

    public void setEndOffset(int endOffset) {
        this.endOffset = endOffset;
    }

    public int getOffsetType() {
        return offsetType;
    }

    public void setOffsetType(int offsetType) {
        this.offsetType = offsetType;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
        // Parses the new JSON at once so extraContent never lags behind content. A null or empty
        // string is parsed as well, which can leave extraContent null.
        try {
            this.extraContent = new Gson().fromJson(content, ExtraContent.class);
        } catch (Exception e) {
            // A parse failure becomes a RuntimeException that names the book id and the raw
            // content, so one malformed stored note stops the caller.
            throw new RuntimeException("BookId:" + bookId + "Error content " + content, e);
        }
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getChangeType() {
        return changeType;
    }

    public void setChangeType(int changeType) {
        this.changeType = changeType;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getNoteType() {
        return noteType;
    }

    public void setNoteType(int privateOrPublicNote) {
        this.noteType = privateOrPublicNote;
    }

    public int getReviewStatus() {
        return reviewStatus;
    }

    public void setReviewStatus(int reviewStatus) {
        this.reviewStatus = reviewStatus;
    }

    /**
     * 生成额外内容并序列化为content
     */
    public void setContentFields(int groupId, String title, String digest, int level, int parentId, String parentTitle) {
        // Both fields are set together. Ints are turned into strings, and the digest is written
        // under the JSON key tagText.
        this.extraContent = new ExtraContent(groupId, title, digest, level, parentId, parentTitle);
        this.content = new Gson().toJson(this.extraContent);
    }

    /**
     * Any failure, whether a non-numeric string or a missing extraContent, gives 0.
     */
    public int getGroupId() {
        try {
            return Integer.valueOf(this.extraContent.groupId);
        } catch (Exception e) {
            return 0;
        }
    }

    public String getTitle() {
        return this.extraContent.title;
    }

    public String getDigest() {
        return this.extraContent.digest;
    }

    /**
     * An unparsable or missing level counts as top-level, so such notes are grouped as parents.
     */
    public int getLevel() {
        try {
            return Integer.valueOf(this.extraContent.level);
        } catch (Exception e) {
            return LEVEL_PARENT;
        }
    }

    /**
     * A top-level note is its own parent. With level "1" and groupId "3", this returns 3, and
     * parentGroupId is not read.
     */
    public int getParentId() {
        if (getLevel() == LEVEL_PARENT) {
            return getGroupId();
        }
        try {
            return Integer.valueOf(this.extraContent.parentGroupId);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Follows the same rule as getParentId: a top-level note reports its own title.
     */
    public String getParentTitle() {
        return getLevel() == LEVEL_PARENT ? this.extraContent.title : this.extraContent.parentTitle;
    }

    /**
     * Equality rests on uuid alone, so two notes that both lack a uuid compare equal, whatever
     * their offsets.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        BookNote that = (BookNote) object;
        return Objects.equals(uuid, that.uuid);
    }

    /**
     * Hashes the same single field that equals compares, which keeps the equals/hashCode contract.
     */
    @Override
    public int hashCode() {
        return Objects.hash(uuid);
    }

    /**
     * 本地自己解析的额外的数据
     */
    private static class ExtraContent implements Serializable {

        /**
         * All numeric values are stored as strings, and the getters parse them back with a
         * fallback.
         */
        @SerializedName("groupId")
        private String groupId;

        @SerializedName("title")
        private String title;

        /**
         * Gson reads and writes the digest under the key tagText, not digest.
         */
        @SerializedName("tagText")
        private String digest;

        @SerializedName("level")
        private String level;

        @SerializedName("parentGroupId")
        private String parentGroupId;

        @SerializedName("parentTitle")
        private String parentTitle;

        private ExtraContent(int groupId, String title, String digest, int level, int parentId, String parentTitle) {
            this.groupId = String.valueOf(groupId);
            this.title = title;
            this.digest = digest;
            this.level = String.valueOf(level);
            this.parentGroupId = String.valueOf(parentId);
            this.parentTitle = parentTitle;
        }
    }
}
