/*
 * Carries one book's catalogue, shelf, reading and sale details as mutable fields, each behind a
 * getter and setter, plus a few checks derived from them. Five int status fields start at -2
 * instead of 0, so a value never written can be told apart from a real 0. isTopClass801,
 * isTopClass503, isNormalState and isEvenVersion only read fields and change nothing. The getters
 * at the end expose some fields under second names, so two accessors share each of those fields
 * and one setter changes both readings. Nothing here is synchronized.
 */
package com.melnetro.android.bookinfo;

import android.text.TextUtils;

/**
 * 图书基础信息类
 */
public class BaseBookInfo {

    private String bookId;
    private String bookKey;
    private String bookName;
    private String bookAuthor;
    private String bookSubtitle;
    private String bookSourceName;
    private String bookUrl;
    private String bookVersionCode;

    /**
     * bookSource, bookTopClass, bookType and the other plain ints start at 0; only the five status
     * fields preset below start at -2.
     */
    private int bookSource;
    private int bookTopClass;
    /**
     * Starts at -2, so an update status that was never set can be told apart from a real 0.
     */
    private int bookUpdateStatus = -2;
    private int maxChapterNum;
    private long bookUpdateTime;
    private long catalogUpdateTime; // 目录更新时间
    private int bookType;
    /**
     * Also -2 until set; toString prints it, so an unset instance shows needUpdateCatalog=-2.
     */
    private int needUpdateCatalog = -2;

    private String state;
    private String userId;
    /**
     * Starts at -2; isNormalState rejects only 20301 here, so a book whose hide state was never
     * set counts as normal, and getBookStatus reads this same field.
     */
    private int bookHideState = -2;
    /**
     * Starts at -2 and is tested by isNormalState against 20302; getAudioStatus returns this same
     * field.
     */
    private int readHideState = -2;
    /**
     * getSaleStatus returns this field, so it reports -2 until setShelfStatus is called.
     */
    private int shelfStatus = -2;// 书架显示状态
    private String bookShelfId;
    private int deleteFlag; // 删除标志
    private int bookVersion;
    /**
     * Defaults to false, so isFree() reports a paid book until setFree(true) runs; PayBookInfo
     * prints it as free=.
     */
    private boolean isFree;// true为免费，false为付费
    private boolean bought;
    private boolean encrypted;
    private String pubFormats;// 发行信息
    private String firstChapterId;// 第一章id
    private String firstChapterName;



    private String bookLabel;
    private String publisher;       // 出版社信息
    private String isbn;

    private int chapterCount;
    private long lastReadTime;
    private long downloadTime;

    private String bookCopyrightInfo;

    /**
     * Held as a String, separate from the float price in PayBookInfo; this class's toString prints
     * itemPrice, while PayBookInfo's prints both.
     */
    private String itemPrice;
    private String bookDiscount;// 打折信息

    private String translator;// 译者

    /**
     * toString leaves out every field from here down; of these, bookCoverUrl is also read through
     * getInfoLineTwo.
     */
    private String bookSeriesId;
    private String bookDescription;
    private String bookCoverUrl;
    private String bookCategory;
    private String bookLanguage;
    private String bookTags;
    private String bookSeries;
    private String bookPublishDate;
    private String bookEdition;
    private String bookPageCount;
    private String bookRating;
    private String bookSummary;
    private String bookCoverImage;
    private String bookLink;
    private String bookPreview;
    private String bookExtra;
    private String bookNote;

    /**
     * Prints a fixed subset of fields, each read through its getter, so a subclass that overrides
     * a getter changes the printed value; null strings print as null, and PayBookInfo appends this
     * whole text after its own.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("BaseBookInfo{");
        sb.append("bookId=").append(getBookId());
        sb.append(", bookName=").append(getBookName());
        sb.append(", bookSource=").append(getBookSource());
        sb.append(", bookTopClass=").append(getBookTopClass());
        sb.append(", bookUpdateTime=").append(getBookUpdateTime());
        sb.append(", state=").append(getState());
        sb.append(", maxChapterNum=").append(getMaxChapterNum());
        sb.append(", userId=").append(getUserId());
        sb.append(", needUpdateCatalog=").append(getNeedUpdateCatalog());
        sb.append(", catalogUpdateTime=").append(getCatalogUpdateTime());
        sb.append(", bookHideState=").append(getBookHideState());
        sb.append(", readHideState=").append(getReadHideState());
        sb.append(", shelfStatus=").append(getShelfStatus());
        sb.append(", deleteFlag=").append(getDeleteFlag());
        sb.append(", pubFormats=").append(getPubFormats());
        sb.append(", firstChapterId=").append(getFirstChapterId());
        sb.append(", firstChapterName=").append(getFirstChapterName());
        sb.append(", bookType=").append(getBookType());
        sb.append(", itemPrice=").append(getItemPrice());
        sb.append("}");
        return sb.toString();
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookKey() {
        return bookKey;
    }

    public void setBookKey(String bookKey) {
        this.bookKey = bookKey;
    }

    public String getBookSubtitle() {
        return bookSubtitle;
    }

    public void setBookSubtitle(String bookSubtitle) {
        this.bookSubtitle = bookSubtitle;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getBookSourceName() {
        return bookSourceName;
    }

    public void setBookSourceName(String bookSourceName) {
        this.bookSourceName = bookSourceName;
    }

    public int getBookSource() {
        return bookSource;
    }

    public void setBookSource(int bookSource) {
        this.bookSource = bookSource;
    }

    public int getBookTopClass() {
        return bookTopClass;
    }

    public void setBookTopClass(int bookTopClass) {
        this.bookTopClass = bookTopClass;
    }

    /**
     * 0x321 is 801 in decimal, so this holds only for a bookTopClass of exactly 801; the default 0
     * gives false.
     */
    public boolean isTopClass801() {
        return bookTopClass == 0x321;
    }

    /**
     * 0x1f7 is 503 in decimal; true only for a bookTopClass of exactly 503, so this and
     * isTopClass801 can never both be true.
     */
    public boolean isTopClass503() {
        return bookTopClass == 0x1f7;
    }

    public int getBookUpdateStatus() {
        return bookUpdateStatus;
    }

    public void setBookUpdateStatus(int bookUpdateStatus) {
        this.bookUpdateStatus = bookUpdateStatus;
    }

    public long getBookUpdateTime() {
        return bookUpdateTime;
    }

    public void setBookUpdateTime(long bookUpdateTime) {
        this.bookUpdateTime = bookUpdateTime;
    }

    public String getBookUrl() {
        return bookUrl;
    }

    public void setBookUrl(String bookUrl) {
        this.bookUrl = bookUrl;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public int getMaxChapterNum() {
        return maxChapterNum;
    }

    public void setMaxChapterNum(int maxChapterNum) {
        this.maxChapterNum = maxChapterNum;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getNeedUpdateCatalog() {
        return needUpdateCatalog;
    }

    public void setNeedUpdateCatalog(int needUpdateCatalog) {
        this.needUpdateCatalog = needUpdateCatalog;
    }

    public long getCatalogUpdateTime() {
        return catalogUpdateTime;
    }

    public void setCatalogUpdateTime(long catalogUpdateTime) {
        this.catalogUpdateTime = catalogUpdateTime;
    }

    public int getBookHideState() {
        return bookHideState;
    }

    public void setBookHideState(int bookHideState) {
        this.bookHideState = bookHideState;
    }

    public int getReadHideState() {
        return readHideState;
    }

    public void setReadHideState(int readHideState) {
        this.readHideState = readHideState;
    }

    public int getShelfStatus() {
        return shelfStatus;
    }

    public void setShelfStatus(int shelfStatus) {
        this.shelfStatus = shelfStatus;
    }

    public String getBookShelfId() {
        return bookShelfId;
    }

    public void setBookShelfId(String bookShelfId) {
        this.bookShelfId = bookShelfId;
    }

    public int getDeleteFlag() {
        return deleteFlag;
    }

    public void setDeleteFlag(int deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

    public String getPubFormats() {
        return pubFormats;
    }

    public void setPubFormats(String pubFormats) {
        this.pubFormats = pubFormats;
    }

    public String getFirstChapterId() {
        return firstChapterId;
    }

    public String getFirstChapterName() {
        return firstChapterName;
    }

    public long getLastReadTime() {
        return lastReadTime;
    }

    public void setLastReadTime(long lastReadTime) {
        this.lastReadTime = lastReadTime;
    }

    public int getChapterCount() {
        return chapterCount;
    }

    public void setChapterCount(int chapterCount) {
        this.chapterCount = chapterCount;
    }

    public long getDownloadTime() {
        return downloadTime;
    }

    public void setDownloadTime(long downloadTime) {
        this.downloadTime = downloadTime;
    }

    public int getBookType() {
        return bookType;
    }

    public void setBookType(int bookType) {
        this.bookType = bookType;
    }

    /**
     * Returns false when bookHideState is 20301 or readHideState is 20302; each code is compared
     * only with its own field, so a readHideState of 20301 still counts as normal, and the -2
     * defaults pass.
     */
    public boolean isNormalState() {
        return bookHideState != 20301 && readHideState != 20302;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    /**
     * bought is a plain flag independent of PayBookInfo's paid field; setPayStatus and isPaid do
     * not touch it.
     */
    public boolean isBought() {
        return bought;
    }

    public void setBought(boolean bought) {
        this.bought = bought;
    }

    public String getBookCopyrightInfo() {
        return bookCopyrightInfo;
    }

    public void setBookCopyrightInfo(String bookCopyrightInfo) {
        this.bookCopyrightInfo = bookCopyrightInfo;
    }

    public String getItemPrice() {
        return itemPrice;
    }

    public void setItemPrice(String itemPrice) {
        this.itemPrice = itemPrice;
    }

    public String getBookDiscount() {
        return bookDiscount;
    }

    public void setBookDiscount(String bookDiscount) {
        this.bookDiscount = bookDiscount;
    }

    public boolean isFree() {
        return isFree;
    }

    /**
     * The field itself is named isFree, so the parameter is called free and the assignment needs
     * no this.
     */
    public void setFree(boolean free) {
        isFree = free;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getBookLabel() {
        return bookLabel;
    }

    public void setBookLabel(String bookLabel) {
        this.bookLabel = bookLabel;
    }

    public String getIsbn() {
        return isbn;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }

    public String getTranslator() {
        return translator;
    }

    public void setTranslator(String translator) {
        this.translator = translator;
    }

    public String getBookVersionCode() {
        return bookVersionCode;
    }

    public void setBookVersionCode(String bookVersionCode) {
        this.bookVersionCode = bookVersionCode;
    }

    /**
     * Reads bookVersionCode as a decimal int and tests its low bit, treating a missing or
     * unparseable code as even. For example "12" gives 12 & 1 = 0, true; "7" gives false; "-3"
     * gives false because its low bit in two's complement is 1; "abc", " 12" and "3000000000" all
     * fail to parse and give true.
     */
    public boolean isEvenVersion() {

        // TextUtils.isEmpty is true for both null and a zero-length string, so neither reaches the
        // parse.
        if (TextUtils.isEmpty(bookVersionCode)) {
            return true;
        } else {
            try {
                // Integer.valueOf takes an optional sign and decimal digits only; anything else,
                // including values beyond the int range, throws NumberFormatException, and the
                // boxed result is unboxed into code.
                int code = Integer.valueOf(bookVersionCode);

                return (code & 1) == 0;
            } catch (Exception e) {
                return true;
            }
        }
    }

    public String getBookSeriesId() {
        return bookSeriesId;
    }

    public void setBookSeriesId(String bookSeriesId) {
        this.bookSeriesId = bookSeriesId;
    }

    public String getBookDescription() {
        return bookDescription;
    }

    public void setBookDescription(String bookDescription) {
        this.bookDescription = bookDescription;
    }

    public String getBookCoverUrl() {
        return bookCoverUrl;
    }

    public void setBookCoverUrl(String bookCoverUrl) {
        this.bookCoverUrl = bookCoverUrl;
    }

    public String getBookAuthor() {
        return bookAuthor;
    }

    public void setBookAuthor(String bookAuthor) {
        this.bookAuthor = bookAuthor;
    }

    public String getBookCategory() {
        return bookCategory;
    }

    public void setBookCategory(String bookCategory) {
        this.bookCategory = bookCategory;
    }

    public String getBookLanguage() {
        return bookLanguage;
    }

    public void setBookLanguage(String bookLanguage) {
        this.bookLanguage = bookLanguage;
    }

    public String getBookTags() {
        return bookTags;
    }

    public void setBookTags(String bookTags) {
        this.bookTags = bookTags;
    }

    public String getBookSeries() {
        return bookSeries;
    }

    public void setBookSeries(String bookSeries) {
        this.bookSeries = bookSeries;
    }

    public String getBookPublishDate() {
        return bookPublishDate;
    }

    public void setBookPublishDate(String bookPublishDate) {
        this.bookPublishDate = bookPublishDate;
    }

    public String getBookEdition() {
        return bookEdition;
    }

    public void setBookEdition(String bookEdition) {
        this.bookEdition = bookEdition;
    }

    public String getBookPageCount() {
        return bookPageCount;
    }

    public void setBookPageCount(String bookPageCount) {
        this.bookPageCount = bookPageCount;
    }

    public String getBookRating() {
        return bookRating;
    }

    public void setBookRating(String bookRating) {
        this.bookRating = bookRating;
    }

    public String getBookSummary() {
        return bookSummary;
    }

    public void setBookSummary(String bookSummary) {
        this.bookSummary = bookSummary;
    }

    public int getBookVersion() {
        return bookVersion;
    }

    public void setBookVersion(int bookVersion) {
        this.bookVersion = bookVersion;
    }

    public String getBookCoverImage() {
        return bookCoverImage;
    }

    public void setBookCoverImage(String bookCoverImage) {
        this.bookCoverImage = bookCoverImage;
    }

    public String getBookLink() {
        return bookLink;
    }

    public void setBookLink(String bookLink) {
        this.bookLink = bookLink;
    }

    public String getBookPreview() {
        return bookPreview;
    }

    public void setBookPreview(String bookPreview) {
        this.bookPreview = bookPreview;
    }

    public String getBookExtra() {
        return bookExtra;
    }

    public void setBookExtra(String bookExtra) {
        this.bookExtra = bookExtra;
    }

    public String getBookNote() {
        return bookNote;
    }

    public void setBookNote(String bookNote) {
        this.bookNote = bookNote;
    }


    // Readers' names for fields that the loader fills under other names (BookInfoLoader.parseBookInfo).

    /** The cover image URL ("bookCover"), stored as bookSubtitle. */
    public String getCoverUrl() {
        // Goes through getBookSubtitle rather than the field, so a subclass override of that
        // getter changes this result too; setBookSubtitle is the only setter for the value.
        return getBookSubtitle();
    }

    /** The author ("authorName"), stored as bookSourceName. */
    public String getAuthorName() {
        // Shares storage with getBookSourceName, so setBookSourceName changes both readings.
        return getBookSourceName();
    }

    /** The introduction ("introduction"), stored as bookShelfId. */
    public String getDescription() {
        // Shares storage with getBookShelfId; setBookShelfId is the only setter for the value, and
        // toString does not print it.
        return getBookShelfId();
    }

    /** The one-line pitch ("oneWord"), stored as bookAuthor. */
    public String getInfoLineOne() {
        // Shares storage with getBookAuthor, so setBookAuthor changes both readings; toString
        // omits it.
        return getBookAuthor();
    }

    /** The selling point ("advantage"), stored as bookCoverUrl. */
    public String getInfoLineTwo() {
        // Shares storage with getBookCoverUrl, so setBookCoverUrl changes both readings.
        return getBookCoverUrl();
    }

    /**
     * Another name for getPubFormats; the same value appears in toString as pubFormats.
     */
    public String getFormats() {
        return getPubFormats();
    }

    /** 2 when the book is hidden ("hide"). */
    public int getBookStatus() {
        // Reads bookHideState, which starts at -2, so a book whose hide state was never set
        // reports -2 here, not 2 or 0.
        return getBookHideState();
    }

    /** 2 when the book is off sale ("shelfStatus"). */
    public int getSaleStatus() {
        // Reads shelfStatus, which stays -2 until setShelfStatus runs.
        return getShelfStatus();
    }

    /** 2 when reading (and so listening) is closed ("readIsOpen"). */
    public int getAudioStatus() {
        // Reads readHideState, -2 until set; isNormalState tests this same field against 20302.
        return getReadHideState();
    }
}
