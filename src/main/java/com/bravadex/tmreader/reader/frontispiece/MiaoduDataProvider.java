/*
 * Fetches and caches one book's catalog and chapter content for the user present at creation. The
 * catalog comes from catalog.json in the book directory, or else from a signed network request
 * whose response is then written to that file. Chapter content is looked up in an in-memory map,
 * then in a file named by the chapter id, then from the network, with downloaded text saved to
 * disk. loadCatalog has to run before the index-based methods return anything, since they read
 * catalogList and treat a null list as empty.
 */
package com.bravadex.tmreader.reader.frontispiece;

import com.bravadex.android.utils.CollectionUtils;
import com.bravadex.android.utils.FileIoUtils;
import com.bravadex.tmreader.common.account.AccountHelper;
import com.bravadex.tmreader.common.api.APIConstants;
import com.bravadex.tmreader.common.network.loader.SignConstants;
import com.bravadex.tmreader.common.network.loader.StringLoader;
import com.bravadex.tmreader.common.network.model.StringResponseInfo;
import com.bravadex.tmreader.common.network.request.RequestFacade;
import com.bravadex.tmreader.common.network.request.RequestParams;
import com.bravadex.tmreader.reader.book.ChapterNameProvider;
import com.bravadex.tmreader.reader.bookinfo.BookPathUtils;
import com.bravadex.tmreader.reader.frontispiece.content.GoldenPhraseData;
import com.bravadex.tmreader.reader.model.ChapterInfo;
import com.bravadex.tmreader.util.FileLogger;
import com.melnetro.android.AppConfig;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MiaoduDataProvider implements ChapterNameProvider {

    private final String bookId;
    private final String userId;
    /**
     * Null until loadCatalog succeeds; its indexes are the chapter indexes used by the chapter
     * source and the views.
     */
    private List<ChapterInfo> catalogList;
    /**
     * Parsed chapters by index; a concurrent map because background load tasks write to it while
     * the main thread reads it.
     */
    private Map<Integer, GoldenPhraseData> chapterCache = new ConcurrentHashMap<>();

    public MiaoduDataProvider(String bookId) {
        this.bookId = bookId;
        // The user id is captured once, so the root path stays tied to the account present at
        // creation.
        userId = AccountHelper.getUserId();
        if (AppConfig.DEBUG) {
            FileLogger.i("MiaoduDataProvider", "Create MiaoduDataProvider bookId:" + bookId + ", userId:" + userId);
        }
    }

    public int getChapterCount() {
        if (catalogList == null) {
            return 0;
        }
        return catalogList.size();
    }

    public List<ChapterInfo> getCatalogList() {
        return catalogList;
    }

    public ChapterInfo getCatalogItem(int index) {
        if (catalogList != null && index >= 0 && index < catalogList.size()) {
            return catalogList.get(index);
        }
        return null;
    }

    /**
     * Loads only when the list is null or empty, and the local file wins over the network. If both
     * fail, the list stays null or empty and the next call tries again.
     */
    public List<ChapterInfo> loadCatalog() {
        if (CollectionUtils.isEmpty(catalogList)) {
            catalogList = ChapterJsonParser.parseCatalog(ChapterJsonParser.readFileText(
                    new File(getRootPath(), "catalog.json")));

            if (CollectionUtils.isEmpty(catalogList)) {
                catalogList = fetchCatalogFromNetwork();
            }
        }
        return catalogList;
    }

    /**
     * Signs the bookId and a timestamp with the key from SignConstants.getSignKey(1). The response
     * is written to catalog.json only when it parses, and a failed request returns null.
     */
    private List<ChapterInfo> fetchCatalogFromNetwork() {
        HashMap<String, String> params = new HashMap<>(5);
        params.put("bookId", bookId);
        params.put("timestamp", String.valueOf(RequestFacade.getTimestamp()));
        HashMap<String, String> signedParams = RequestParams.buildRequestParams(params, SignConstants.getSignKey(1));
        StringResponseInfo response = StringLoader.loadStringWithParams(APIConstants.getCatalogListUrl(), signedParams);
        if (response != null && response.isSuccess()) {
            List<ChapterInfo> catalogInfo = ChapterJsonParser.parseCatalog(response.getData());
            if (catalogInfo != null) {
                saveCatalogFile("catalog.json", response.getData());
            }
            return catalogInfo;
        } else {
            return null;
        }
    }

    private void saveCatalogFile(String fileName, String content) {
        File file = resolveBookFile(fileName);
        if (file == null) {
            return;
        }
        FileIoUtils.writeText(file, content);
    }

    /**
     * Returns null when the name is null, when canonical paths cannot be resolved, or when the
     * file falls outside the book root, as "../x" would. The separator is appended to the root so
     * that a sibling directory whose name merely starts with the root's name does not count as
     * inside it.
     */
    private File resolveBookFile(String fileName) {
        if (fileName == null) {
            return null;
        }
        String rootPath = getRootPath();
        File file = new File(rootPath, fileName);
        try {
            String basePath = new File(rootPath, ".").getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            if (!file.getCanonicalPath().startsWith(basePath)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return file;
    }

    /**
     * True if the chapter is in memory or its file exists and is non-empty; an index outside the
     * catalog has no file and gives false.
     */
    public boolean isChapterCached(int index) {
        if (chapterCache.get(index) != null) {
            return true;
        }
        File chapterFile = getChapterFile(index);
        return chapterFile != null && chapterFile.exists() && chapterFile.length() > 0;
    }

    /**
     * On a memory miss it parses the chapter file and keeps the result; a successful parse also
     * sets the catalog item's word count to 1. A file that exists but does not parse gives null
     * and is not cached.
     */
    public GoldenPhraseData loadCachedChapter(int chapterIndex) {
        GoldenPhraseData data = chapterCache.get(chapterIndex);
        if (data != null) {
            return data;
        }
        if (isChapterCached(chapterIndex)) {
            data = ChapterJsonParser.parseChapter(ChapterJsonParser.readFileText(getChapterFile(chapterIndex)));
            if (data != null) {
                ChapterInfo chapterInfo = getCatalogItem(chapterIndex);
                if (chapterInfo != null) {
                    chapterInfo.setWordCount(1);
                }
                chapterCache.put(chapterIndex, data);
            }
            return data;
        }
        return null;
    }

    /**
     * Goes to the network only when no cached copy parses; a download is kept in memory here and
     * written to disk by fetchChapterFromNetwork.
     */
    public GoldenPhraseData loadChapter(int chapterIndex) {
        GoldenPhraseData cachedData = loadCachedChapter(chapterIndex);
        if (cachedData != null) {
            return cachedData;
        }
        GoldenPhraseData data = fetchChapterFromNetwork(getCatalogItem(chapterIndex));
        if (data != null) {
            chapterCache.put(chapterIndex, data);
        }
        return data;
    }

    /**
     * Requests the chapter by book id and chapter id, and saves the body under a file named by the
     * chapter id, which getChapterFile later reads. Word count becomes 1 whenever the request
     * succeeds, even if the body does not parse.
     */
    private GoldenPhraseData fetchChapterFromNetwork(ChapterInfo chapterInfo) {
        if (chapterInfo == null) {
            return null;
        }
        StringResponseInfo response = StringLoader.loadString(APIConstants.getChapterContentUrl(bookId, chapterInfo.getChapterId()));
        if (response != null && response.isSuccess()) {
            GoldenPhraseData chapderData = ChapterJsonParser.parseChapter(response.getData());
            if (chapderData != null) {
                saveCatalogFile(chapterInfo.getChapterId(), response.getData());
            }
            chapterInfo.setWordCount(1);
            return chapderData;
        } else {
            return null;
        }
    }

    /**
     * A chapter's file is named by its chapter id inside the book root, as checked by
     * resolveBookFile; indexes outside the catalog give null.
     */
    private File getChapterFile(int index) {
        ChapterInfo chapterInfo = getCatalogItem(index);
        if (chapterInfo != null) {
            return resolveBookFile(chapterInfo.getChapterId());
        } else {
            return null;
        }
    }

    public String getRootPath() {
        return BookPathUtils.getBookDirPath(userId, bookId);
    }

    /**
     * Uses only cached content, never triggers a download, and returns the note from the chapter
     * data.
     */
    @Override
    public String getChapterName(int chapterIndex) {
        GoldenPhraseData chapterData = loadCachedChapter(chapterIndex);
        if (chapterData != null) {
            return chapterData.getNote();
        }
        return null;
    }
}
