/*
 * Mutable record of one book's place on the shelf and its reading progress, filled through setters
 * and merged from a newer record with updateFrom. Progress is kept as readPercent in hundredths of
 * a percent. A display string derived from it is cached in readPercentText until setReadPercent
 * changes the value or updateFrom runs. equals, hashCode and isSameBook rest only on bookId, so
 * two records of the same book compare equal whatever their progress. A few yes/no checks are read
 * straight off numeric fields: rank, bookChannel and bookType.
 */
package com.bravadex.tmreader.business.bookshelf.data.bookmark;

import android.text.TextUtils;

import com.bravadex.tmreader.common.bookdownload.BookDownloadStateInfo;

import java.util.Locale;

/**
 * 书签阅读历史信息
 */
public class BookMarkInfo {
    // 当前排名
    private int rank = -1;

    private String bookId; // 书籍ID
    /**
     * Moves together with readOffset and readPercent when updateFrom copies a newer record, so the
     * three describe one reading position.
     */
    private String chapterId; // 当前阅读的章节信息
    private String chapterName; // 当前阅读章节名
    private int bookStatus; // 书籍状态
    /**
     * Starts at -1 before any progress is set; getReadPercentText treats that and any other
     * negative value as 0, so such a book shows 0.0.
     */
    private int readPercent = -1; // 已经阅读的百分比,阅读的百分比（10000代表100.00%）
    private long readOffset; // 已经阅读到该章节的阅读偏移量
    private int readStatus; // 阅读状态
    private long readTime; // 阅读时间
    private int chapterNum; // 章节序号
    private int bookDiscount; // 书籍折扣信息
    private BookDownloadStateInfo downloadInfo; // 下载信息
    private boolean hasUpdate; // 书籍是否有更新
    private String bookName; // 书名
    private String bookCoverUrl; // 封面
    /**
     * Cache for getReadPercentText; null or empty means the text is rebuilt from readPercent on
     * the next read.
     */
    private String readPercentText; // 已经阅读的百分比显示文字
    private boolean selected; // 是否被选中
    private String bookCategory; // 书籍分类
    private int bookType;
    private int chapterCount;
    private String authorName;
    private String lastChapterName;
    private String lastContent;

    private int changeType = 1; // 变化类别

    private long updateTime; // 记录更新时间

    private int bookChannel; // 书架渠道

    /**
     * @return 获取书籍名
     */
    public String getBookName() {
        return bookName;
    }

    /**
     * 设置书籍名
     *
     * @param bookName 设置书籍名
     */
    public void setBookName(final String bookName) {
        this.bookName = bookName;
    }

    /**
     * 获取阅读进度
     *
     * @return 阅读进度比例[0-10000]
     */
    public int getReadPercent() {
        // Returns the raw stored value, which is -1 when never set; getReadPercentText is the one
        // that clamps negatives for display.
        return readPercent;
    }

    public boolean hasLastChapterName() {
        // True only for a non-null, non-empty latest chapter name.
        return !TextUtils.isEmpty(lastChapterName);
    }

    /**
     * 设置阅读进度
     *
     * @param readPercent 进度值
     */
    public void setReadPercent(final int readPercent) {
        // Only a real change drops the cached text, so setting the same value again keeps any text
        // supplied through setReadPercentText.
        if (readPercent != this.readPercent) {
            // 清空
            this.readPercentText = null;
        }
        this.readPercent = readPercent;
    }

    /**
     * 获取阅读进度信息文本
     */
    public String getReadPercentText() {
        // An explicitly set non-empty text wins over the computed one and is returned unchanged.
        if (TextUtils.isEmpty(readPercentText)) {
            // Negative values, including the -1 default, are clamped to 0. Dividing by 100 then
            // turns hundredths into a percent with one decimal, e.g. 4567 -> 45.67 -> "45.7". No
            // percent sign is added, and the default locale decides the decimal separator, so some
            // locales give "45,7".
            int percent = Math.max(readPercent, 0);
            // 转换为(x.x)%百分比
            readPercentText = String.format(Locale.getDefault(), "%.1f", percent * 1.0f / 100);
        }
        return readPercentText;
    }

    /**
     * 设置阅读进度
     *
     * @param readPercentText 阅读进度信息文本
     */
    public void setReadPercentText(final String readPercentText) {
        // This text overrides the computed one until readPercent changes to a different value or
        // updateFrom clears it.
        this.readPercentText = readPercentText;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(final int rank) {
        this.rank = rank;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(final String bookId) {
        this.bookId = bookId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(final String chapterId) {
        this.chapterId = chapterId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(final String chapterName) {
        this.chapterName = chapterName;
    }

    public long getReadOffset() {
        return readOffset;
    }

    public void setReadOffset(final long readOffset) {
        this.readOffset = readOffset;
    }

    public long getReadTime() {
        return readTime;
    }

    public void setReadTime(final long readTime) {
        this.readTime = readTime;
    }

    public int getChapterNum() {
        return chapterNum;
    }

    public void setChapterNum(final int chapterNum) {
        this.chapterNum = chapterNum;
    }

    public void setBookDiscount(final int bookDiscount) {
        this.bookDiscount = bookDiscount;
    }

    public void setDownloadInfo(final BookDownloadStateInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
    }

    public void setHasUpdate(final boolean hasUpdate) {
        this.hasUpdate = hasUpdate;
    }

    public String getBookCoverUrl() {
        return bookCoverUrl;
    }

    public void setBookCoverUrl(final String bookCoverUrl) {
        this.bookCoverUrl = bookCoverUrl;
    }

    public int getChangeType() {
        return changeType;
    }

    public void setChangeType(final int changeType) {
        this.changeType = changeType;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(final long updateTime) {
        this.updateTime = updateTime;
    }

    public int getBookChannel() {
        return bookChannel;
    }

    public void setBookChannel(final int bookChannel) {
        this.bookChannel = bookChannel;
    }

    // 渠道值 801 表示推广渠道
    public boolean isPromotionChannel() {
        // bookChannel defaults to 0, so this is false until a channel is set.
        return bookChannel == 801;
    }

    public int getBookStatus() {
        return bookStatus;
    }

    public void setBookStatus(final int bookStatus) {
        this.bookStatus = bookStatus;
    }

    public int getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(final int readStatus) {
        this.readStatus = readStatus;
    }

    public String getBookCategory() {
        return bookCategory;
    }

    public void setBookCategory(final String bookCategory) {
        this.bookCategory = bookCategory;
    }

    public int getBookType() {
        return bookType;
    }

    public void setBookType(final int bookType) {
        this.bookType = bookType;
    }

    public int getChapterCount() {
        return chapterCount;
    }

    public void setChapterCount(final int chapterCount) {
        this.chapterCount = chapterCount;
    }

    public boolean isSameBook(final BookMarkInfo book) {
        // A null argument gives false; TextUtils.equals also treats two null IDs as the same book.
        return book != null && TextUtils.equals(book.getBookId(), bookId);
    }

    public void updateFrom(final BookMarkInfo book) {
        // The argument must not be null, since its fields are read directly. chapterNum,
        // bookDiscount, downloadInfo, hasUpdate, selected, changeType, updateTime, authorName and
        // chapterCount are not copied and keep this object's values.
        this.rank = book.rank;
        this.bookId = book.bookId;
        this.chapterId = book.chapterId;
        this.chapterName = book.chapterName;
        this.bookStatus = book.bookStatus;
        this.readPercent = book.readPercent;
        this.readOffset = book.readOffset;
        this.readStatus = book.readStatus;
        this.readTime = book.readTime;
        this.bookChannel = book.bookChannel;
        this.readPercentText = null; // 重新计算
        // An empty incoming name, cover or category leaves the current one in place.
        // lastChapterName and lastContent below are copied even when null.
        if (!TextUtils.isEmpty(book.bookName)) {
            this.bookName = book.bookName;
        }
        if (!TextUtils.isEmpty(book.bookCoverUrl)) {
            this.bookCoverUrl = book.bookCoverUrl;
        }
        if (!TextUtils.isEmpty(book.bookCategory)) {
            this.bookCategory = book.bookCategory;
        }
        this.bookType = book.bookType;
        this.lastChapterName = book.lastChapterName;
        this.lastContent = book.lastContent;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }

        if (o instanceof BookMarkInfo) {
            final BookMarkInfo other = (BookMarkInfo) o;
            // Only bookId decides equality, in step with hashCode; progress fields are ignored.
            return TextUtils.equals(this.bookId, other.bookId);
        }

        return false;
    }

    @Override
    public int hashCode() {
        final int prime = 31;

        int result = 1;
        // With a non-null bookId the result is 31 + bookId.hashCode(); a null bookId falls back to
        // the identity hash of this object.
        result = prime * result + ((bookId == null) ? super.hashCode() : bookId.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Prints most fields under m-prefixed labels; rank, bookStatus, readStatus, bookCategory,
        // bookChannel, chapterCount and downloadInfo are left out.
        return "BookMarkInfo{" +
                "mBookId=" + bookId +
                ", mChapterId=" + chapterId +
                ", mChapterName=" + chapterName +
                ", mReadPercent=" + readPercent +
                ", mReadOffset=" + readOffset +
                ", mReadTime=" + readTime +
                ", mChapterNum=" + chapterNum +
                ", mBookDiscount=" + bookDiscount +
                ", mHasUpdate=" + hasUpdate +
                ", mBookName=" + bookName +
                ", mBookCoverUrl=" + bookCoverUrl +
                ", mSelected=" + selected +
                ", mChangeType=" + changeType +
                ", mUpdateTime=" + updateTime +
                ", bookType=" + bookType +
                ", mAuthorName=" + authorName +
                ", mLastChapterName=" + lastChapterName +
                ", mLastContent=" + lastContent +
                '}';
    }

    // 来源 0 表示本地导入的书（不是书城出版的书，见 BookInfoTable.getPublishedBook）
    public boolean isLocalImport() {
        // Tests rank, not a separate source field. Because rank defaults to -1, a fresh record
        // does not count as a local import until rank is set to 0.
        return rank == 0;
    }

    // 书籍类型 2 表示有声书
    public boolean isAudioBook() {
        return bookType == 2;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getLastChapterName() {
        return lastChapterName;
    }

    public String getLastContent() {
        return lastContent;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public void setLastChapterName(String lastChapterName) {
        this.lastChapterName = lastChapterName;
    }

    public void setLastContent(String lastContent) {
        this.lastContent = lastContent;
    }
}
