/*
 * Loads book metadata into PayBookInfo, preferring the local BookInfoTable record and otherwise
 * fetching it from the server with signed request parameters. parseBookInfo turns server JSON into
 * a record: it fills fixed defaults for missing keys, can URL-decode text fields, and applies the
 * promotion and ebook sections. Remote results are saved back to the table. A non-free result
 * clears the stored decrypt key, and a switch from free to non-free on an unpaid book also deletes
 * its local book directory. fetchDownloadInfo stores the returned rcid as that decrypt key.
 */
package com.bravadex.tmreader.reader.book;

import android.text.TextUtils;

import com.bravadex.android.utils.FileIoUtils;
import com.bravadex.android.utils.UrlUtils;
import com.bravadex.tmreader.common.api.APIConstants;
import com.bravadex.tmreader.common.network.loader.SignConstants;
import com.bravadex.tmreader.common.network.loader.StringLoader;
import com.bravadex.tmreader.common.network.request.RequestFacade;
import com.bravadex.tmreader.common.network.request.RequestParams;
import com.bravadex.tmreader.common.network.model.StringResponseInfo;
import com.bravadex.tmreader.reader.book.provider.bean.ChapterDownloadInfo;
import com.bravadex.tmreader.reader.database.BookInfoTable;
import com.bravadex.tmreader.reader.bookinfo.BookPathUtils;
import com.melnetro.android.bookinfo.PayBookInfo;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookInfoLoader {

    /**
     * A stored record is returned without contacting the server; a missing one falls back to a
     * remote fetch, and the result is null if both fail.
     */
    public static PayBookInfo getBookInfo(String userId, String bookId) {
        PayBookInfo bookInfo = BookInfoTable.getInstance().getPublishedBook(userId, bookId);
        if (bookInfo == null) {
            bookInfo = getBookInfoWithCache(userId, bookId);
        }
        return bookInfo;
    }

    private static PayBookInfo fetchBookInfoRemote(String userId, String bookId) {
        // The request carries bookId and a timestamp; buildRequestParams signs them with sign key
        // 1, and a null result skips the request.
        HashMap<String, String> bookInfoParam = new HashMap<>(32);
        bookInfoParam.put("bookId", bookId);
        bookInfoParam.put("timestamp", String.valueOf(RequestFacade.getTimestamp()));

        final HashMap<String, String> bookInfoParamMap =
                RequestParams.buildRequestParams(bookInfoParam, SignConstants.getSignKey(1));
        if (bookInfoParamMap != null) {
            StringResponseInfo responseInfo =
                    StringLoader.loadStringWithParams(APIConstants.getBookInfoUrl(), bookInfoParamMap);
            if (responseInfo != null && responseInfo.isSuccess()) {
                // Server data is parsed without URL decoding; a failed request, non-success
                // response or unparsable body yields null.
                return parseRemoteBookInfo(userId, responseInfo.getData());
            }
        }
        return null;
    }

    public static PayBookInfo getBookInfoWithCache(String userId, String bookId) {
        // The remote result wins whenever it is non-null; the cached record is returned only when
        // the fetch fails, and may itself be null.
        PayBookInfo remote = fetchBookInfoRemote(userId, bookId);
        PayBookInfo cache = BookInfoTable.getInstance().getPublishedBook(userId, bookId);
        if (remote != null) {
            // A non-free book has its decrypt key cleared to empty whether or not its free state
            // changed.
            if (!remote.isFree()) {
                BookInfoTable.getInstance().updateDecryptKey(userId, bookId, "");
            }
            // Example: cached free=true with remote free=false and paid=false deletes the local
            // book directory; remote paid=true keeps it.
            if (cache != null
                    && remote.isFree() != cache.isFree()
                    && !remote.isFree() && !remote.isPaid()) {
                deleteBookCache(userId, bookId);
            }
            // The remote record replaces the stored one, so the next getBookInfo call is served
            // locally.
            BookInfoTable.getInstance().saveBook(remote);
            return remote;
        }
        return cache;
    }

    public static void updateFreeState(String userId, String bookId, boolean isFree) {
        // Only an existing local record is changed; without one this does nothing.
        PayBookInfo bookInfo = BookInfoTable.getInstance().getPublishedBook(userId, bookId);
        if (bookInfo != null) {
            if (!isFree) {
                // The key is cleared before the unchanged-state check, so a repeated call with
                // false still clears it.
                BookInfoTable.getInstance().updateDecryptKey(userId, bookId, "");
            }
            if (bookInfo.isFree() == isFree) {
                return;
            }
            // Files are deleted only when an unpaid book switches to non-free; a paid book keeps
            // its downloaded content.
            if (!isFree && !bookInfo.isPaid()) {
                deleteBookCache(userId, bookId);
            }
            bookInfo.setFree(isFree);
            BookInfoTable.getInstance().saveBook(bookInfo);
        }
    }

    private static void deleteBookCache(String userId, String bookId) {
        String dir = BookPathUtils.getBookDirPath(userId, bookId);
        File bookDir = new File(dir);
        FileIoUtils.deleteDir(bookDir);
    }

    private static PayBookInfo parseRemoteBookInfo(String userId, String data) {
        return parseBookInfo(userId, data, false);
    }

    public static PayBookInfo parseBookInfo(String userId, String content, boolean needDecode) {
        // Returns null for empty content, a missing or empty bookId, or malformed JSON.
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        try {
            JSONObject contentObject = new JSONObject(content);
            // 书id
            String bookId = optStringValue(contentObject, "bookId", needDecode);
            if (TextUtils.isEmpty(bookId)) {
                return null;
            }
            PayBookInfo bean = new PayBookInfo();

            // Missing keys fall back to fixed values: hide absent or false gives 1 and true gives
            // 2, readIsOpen absent or true gives 1, shelfStatus defaults to 0, topClass to 503,
            // formats to "2" and bookType to 2. BookValidator reports an error status when the
            // hide, read or shelf value is 2.
            bean.setUserId(userId);
            // 书id
            bean.setBookId(bookId);
            // 书名
            bean.setBookName(optStringValue(contentObject, "bookName", needDecode));
            // 书封面地址
            bean.setBookSubtitle(optStringValue(contentObject, "bookCover", needDecode));
            // 作者
            bean.setBookSourceName(optStringValue(contentObject, "authorName", needDecode));
            // 隐藏状态
            bean.setBookHideState(contentObject.optBoolean("hide") ? 2 : 1);
            // 阅读打开状态
            bean.setReadHideState(contentObject.optBoolean("readIsOpen", true) ? 1 : 2);
            // 下架状态
            bean.setShelfStatus(Integer.parseInt(contentObject.optString("shelfStatus", "0")));
            // 收费模式
            bean.setPayMode(2);
            // 购买状态
            bean.setPaid(contentObject.optBoolean("isBuy") ? 1 : 0);
            // 书简介
            bean.setBookShelfId(optStringValue(contentObject, "introduction", needDecode));
            // 顶级分类
            bean.setBookTopClass(contentObject.optInt("topClass", 503));
            // 支持的格式
            bean.setPubFormats(optStringWithDefault(contentObject, "formats", needDecode, "2"));
            // 图书类型
            bean.setBookType(contentObject.optInt("bookType", 2));
            // Both flags default to false when their key is absent.
            bean.setEncrypted(contentObject.optBoolean("listIsOpen"));
            bean.setBought(contentObject.optBoolean("coverIsOpen"));

            bean.setBookSource(1);
            // The last-read time is stamped with the parse time, not a server value.
            bean.setLastReadTime(System.currentTimeMillis());
            // dateUpdated is read as a string and parsed as a long, defaulting to 0 when absent.
            bean.setBookUpdateTime(Long.parseLong(contentObject.optString("dateUpdated", "0")));

            JSONObject productInfo = contentObject.optJSONObject("productInfo");
            fillProductInfo(bean, productInfo, needDecode);

            // Read without decoding even when needDecode is true.
            bean.setBookVersionCode(optStringValue(contentObject, "readFeatureOpt", false));

            bean.setBookSeriesId(optStringValue(contentObject, "doubanScore", needDecode));
            bean.setBookDescription(optStringValue(contentObject, "prize", needDecode));
            bean.setBookCoverUrl(optStringValue(contentObject, "advantage", needDecode));
            bean.setBookAuthor(optStringValue(contentObject, "oneWord", needDecode));
            bean.setBookCategory(optStringValue(contentObject, "copywriterName", needDecode));
            bean.setBookLanguage(optStringValue(contentObject, "copyrights", needDecode));
            bean.setBookTags(optStringValue(contentObject, "readerId", needDecode));

            JSONObject readerInfo = contentObject.optJSONObject("readerInfo");
            fillReaderInfo(bean, readerInfo, needDecode);

            JSONArray promotionInfoList = contentObject.optJSONArray("promotionInfo");
            // Must run after setPaid, because applyPromotion reads isPaid to decide whether a
            // promotion makes the book free.
            applyPromotion(bean, promotionInfoList);


            JSONObject miaoduInfo = contentObject.optJSONObject("miaoduInfo");
            JSONObject ebookInfo = contentObject.optJSONObject("ebookInfo");

            // miaoduInfo takes precedence and sets version 2, ebookInfo alone sets version 1, and
            // with neither the version is left as constructed.
            if (miaoduInfo != null) {
                bean.setBookVersion(2);
                fillEbookInfo(bean, miaoduInfo, needDecode);
            } else if (ebookInfo != null) {
                bean.setBookVersion(1);
                fillEbookInfo(bean, ebookInfo, needDecode);
            }

            return bean;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void fillProductInfo(PayBookInfo bean, JSONObject productInfo, boolean needDecode) {
        // A missing productInfo leaves all these fields unset.
        if (productInfo != null) {
            // Product id, price and discount are kept raw regardless of needDecode.
            bean.setBookCopyrightInfo(optStringValue(productInfo, "tbProductId", false));
            // 图书原价
            bean.setItemPrice(optStringValue(productInfo, "itemPrice", false));
            // 图书折扣
            bean.setBookDiscount(optStringValue(productInfo, "discount", false));
            // 出版社
            bean.setPublisher(optStringValue(productInfo, "tbPublisher", needDecode));
            // 出版年月
            bean.setBookLabel(optStringValue(productInfo, "tbPubDate", needDecode));
            // ISBN
            bean.setIsbn(optStringValue(productInfo, "isbn", needDecode));
            // 译者
            bean.setTranslator(optStringValue(productInfo, "translator", needDecode));
        }
    }

    private static void applyPromotion(PayBookInfo bookInfo, JSONArray promotionInfoList) {
        // A paid book is not marked free here; otherwise one item with disType 1 is enough, and
        // entries that are not objects are skipped.
        if (promotionInfoList != null && promotionInfoList.length() > 0) {
            JSONObject item;
            for (int i = 0; i < promotionInfoList.length(); i++) {
                item = promotionInfoList.optJSONObject(i);
                if (item != null
                        && item.optInt("disType") == 1 && !bookInfo.isPaid()) {
                    bookInfo.setFree(true);
                }
            }
        }
    }

    private static void fillReaderInfo(PayBookInfo bean, JSONObject readerInfo, boolean needDecode) {
        // A missing readerInfo leaves these fields unset.
        if (readerInfo == null) {
            return;
        }
        bean.setBookSeries(optStringValue(readerInfo, "name", needDecode));
        bean.setBookPublishDate(optStringValue(readerInfo, "avatar", needDecode));
        bean.setBookEdition(optStringValue(readerInfo, "job", needDecode));
        bean.setBookPageCount(optStringValue(readerInfo, "resume", needDecode));
        bean.setBookRating(optStringValue(readerInfo, "works", needDecode));
        bean.setBookSummary(optStringValue(readerInfo, "poster", needDecode));
    }

    private static void fillEbookInfo(PayBookInfo bean, JSONObject ebookInfo, boolean needDecode) {
        // Called with whichever of miaoduInfo or ebookInfo parseBookInfo selected, so the object
        // is non-null here.
        bean.setBookCoverImage(optStringValue(ebookInfo, "bookId", needDecode));
        bean.setBookLink(optStringValue(ebookInfo, "bookCover", needDecode));
        bean.setBookPreview(optStringValue(ebookInfo, "bookName", needDecode));
        bean.setBookExtra(optStringValue(ebookInfo, "oneWord", needDecode));
        bean.setBookNote(optStringValue(ebookInfo, "advantage", needDecode));
    }

    private static String optStringValue(JSONObject object, String name, boolean decode) {
        return optStringWithDefault(object, name, decode, "");
    }

    private static String optStringWithDefault(JSONObject object, String name, boolean decode, String defaultValue) {
        // isNull is true for both a missing key and JSON null, and either returns defaultValue.
        if (object.isNull(name)) {
            return defaultValue;
        }
        // For a present non-string value optString returns its string form; for example, a number
        // 5 becomes "5".
        String content = object.optString(name, defaultValue);
        // Empty strings are returned as they are, skipping the decode step.
        if (TextUtils.isEmpty(content)) {
            return content;
        }

        if (decode) {
            return UrlUtils.decode(content);
        } else {
            return content;
        }
    }

    public static ChapterDownloadInfo fetchDownloadInfo(String userId, String bookId, int payModel) {
        HashMap<String, String> bookInfoParam = new HashMap<>(32);
        bookInfoParam.put("bookId", bookId);
        // type carries the caller's payModel as a decimal string; signing matches
        // fetchBookInfoRemote.
        bookInfoParam.put("type", String.valueOf(payModel));
        bookInfoParam.put("timestamp", String.valueOf(RequestFacade.getTimestamp()));

        final HashMap<String, String> bookInfoParamMap =
                RequestParams.buildRequestParams(bookInfoParam, SignConstants.getSignKey(1));
        if (bookInfoParamMap != null) {
            StringResponseInfo responseInfo =
                    StringLoader.loadStringWithParams(APIConstants.getEpubDownloadUrl(), bookInfoParamMap);
            if (responseInfo != null && responseInfo.isSuccess()) {
                String content = responseInfo.getData();
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // Absent keys come back as empty strings from optString.
                    String downloadUrl = jsonObject.optString("url");
                    String rcid = jsonObject.optString("rcid");
                    String fileSha1 = jsonObject.optString("fileSha1");
                    ChapterDownloadInfo downloadInfo = new ChapterDownloadInfo();
                    // url, rcid and fileSha1 go into downloadUrl, filePath and tempPath
                    // respectively.
                    downloadInfo.setDownloadUrl(downloadUrl);
                    downloadInfo.setFilePath(rcid);
                    downloadInfo.setTempPath(fileSha1);

                    // A non-empty rcid becomes the book's decrypt key, the value
                    // getBookInfoWithCache and updateFreeState clear to empty for non-free books.
                    if (!TextUtils.isEmpty(rcid)) {
                        BookInfoTable.getInstance().updateDecryptKey(userId, bookId, rcid);
                    }
                    return downloadInfo;
                } catch (JSONException e) {
                    // A malformed body falls through to return null.
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
