/*
 * Holds one bookmark of a book: its position, percent and sync fields are plain properties, and
 * its chapter fields (group, title, digest, level, parent) are kept twice, as the JSON string
 * content and as a parsed ExtraContent. setContent parses the JSON and setContentFields builds it
 * from values, so each keeps the two forms in step. The chapter getters read through extra(),
 * which parses content again when the parsed form is missing. Equality and hash use only book,
 * chapter, offset and offset type.
 */
package com.bravadex.reader.data.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Objects;

/**
 * A bookmark ("label") of a book: its position (chapter, offset and offset type), colour type,
 * reading percent, sync state, and the chapter fields kept as JSON in content, as in BookNote.
 */
public class Label implements Serializable {

    /**
     * Top level of the catalog.
     */
    public static final int LEVEL_PARENT = 1;

    private String bookId;
    private String chapterId;
    private int offset;
    private int offsetType;
    private int percent;
    private long updateTime;
    private int type;
    private String content;
    private int changeType;
    /**
     * Transient, so a Java-deserialized Label starts with this null and extra() rebuilds it from
     * content on first use.
     */
    private transient ExtraContent extraContent;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getOffsetType() {
        return offsetType;
    }

    public void setOffsetType(int offsetType) {
        this.offsetType = offsetType;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getChangeType() {
        return changeType;
    }

    public void setChangeType(int changeType) {
        this.changeType = changeType;
    }

    public String getContent() {
        return content;
    }

    /**
     * Takes the JSON content; malformed content leaves the chapter fields empty.
     */
    public void setContent(String content) {
        this.content = content;
        try {
            // Gson returns null for null content, and malformed JSON throws a runtime exception
            // that the catch turns into null; a key missing from the JSON leaves its field at 0 or
            // null.
            this.extraContent = new Gson().fromJson(content, ExtraContent.class);
        } catch (RuntimeException e) {
            this.extraContent = null;
        }
    }

    /**
     * Serializes the fields under the ExtraContent names, so digest is written as tagText; the old
     * content is replaced whole.
     */
    public void setContentFields(int groupId, String title, String digest, int level, int parentId, String parentTitle) {
        this.extraContent = new ExtraContent(groupId, title, digest, level, parentId, parentTitle);
        this.content = new Gson().toJson(this.extraContent);
    }

    /**
     * When content is malformed, extraContent stays null, so each call parses the string again and
     * still returns null.
     */
    private ExtraContent extra() {
        if (extraContent == null && content != null) {
            setContent(content);
        }
        return extraContent;
    }

    public int getGroupId() {
        return extra() == null ? 0 : extraContent.groupId;
    }

    public String getTitle() {
        return extra() == null ? null : extraContent.title;
    }

    public String getDigest() {
        return extra() == null ? null : extraContent.digest;
    }

    public int getLevel() {
        // With no parsed content a label counts as top level, but parsed JSON without a level key
        // gives 0, not LEVEL_PARENT.
        return extra() == null ? LEVEL_PARENT : extraContent.level;
    }

    /**
     * A top-level label is its own parent.
     */
    public int getParentId() {
        // extraContent is non-null on the second branch, since getLevel returns LEVEL_PARENT
        // whenever extra() is null. Example: {"groupId":5,"level":1} gives 5;
        // {"groupId":5,"level":2,"parentGroupId":3} gives 3.
        return getLevel() == LEVEL_PARENT ? getGroupId() : extraContent.parentGroupId;
    }

    public String getParentTitle() {
        return getLevel() == LEVEL_PARENT ? getTitle() : extraContent.parentTitle;
    }

    /**
     * Two labels are the same bookmark when they mark the same position of the same book.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Label that = (Label) o;
        // Percent, type, update time, change type and content are not compared, so two labels at
        // one position with different content are equal.
        return offset == that.offset && offsetType == that.offsetType
                && Objects.equals(bookId, that.bookId) && Objects.equals(chapterId, that.chapterId);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal labels share a hash in sets and
        // maps.
        return Objects.hash(bookId, chapterId, offset, offsetType);
    }

    private static class ExtraContent implements Serializable {
        @SerializedName("groupId")
        private int groupId;
        @SerializedName("title")
        private String title;
        /**
         * The JSON key for digest is tagText, both when content is parsed and when
         * setContentFields writes it.
         */
        @SerializedName("tagText")
        private String digest;
        @SerializedName("level")
        private int level;
        @SerializedName("parentGroupId")
        private int parentGroupId;
        @SerializedName("parentTitle")
        private String parentTitle;

        private ExtraContent(int groupId, String title, String digest, int level, int parentId, String parentTitle) {
            this.groupId = groupId;
            this.title = title;
            this.digest = digest;
            this.level = level;
            this.parentGroupId = parentId;
            this.parentTitle = parentTitle;
        }
    }
}
