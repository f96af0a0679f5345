/*
 * Wraps one native book handle, kept in mNativeBook, behind a Java API; the static initializer
 * asks AthenaLoader to load the native library before any Athena call can run. The open methods
 * first close any book already held, then store the new handle, and a result of 0 leaves the
 * object closed. Every other operation, directly or through the overload it delegates to, first
 * checks that the handle is non-zero (IllegalStateException), then checks its required object
 * arguments (NullPointerException), and passes the handle as the first argument to the matching
 * static Athena method. Shorter overloads fill in null for the optional ctrl, matrix, render-extra
 * or bookmark arguments, or 0 for line, offset and layer.
 */
package com.bravadex.athena;

import com.bravadex.athena.DataObject.AthBookCopyRightPageInfo;
import com.bravadex.athena.DataObject.AthBookFormatEnum;
import com.bravadex.athena.DataObject.AthBookMetaData;
import com.bravadex.athena.DataObject.AthBookmark;
import com.bravadex.athena.DataObject.AthBufferCanvasParam;
import com.bravadex.athena.DataObject.AthCachedChapterData;
import com.bravadex.athena.DataObject.AthChapterInfo;
import com.bravadex.athena.DataObject.AthChapterListItem;
import com.bravadex.athena.DataObject.AthCtMatrix;
import com.bravadex.athena.DataObject.AthDecryptKey;
import com.bravadex.athena.DataObject.AthFuncCtrl;
import com.bravadex.athena.DataObject.AthKeyPoint;
import com.bravadex.athena.DataObject.AthLine;
import com.bravadex.athena.DataObject.AthObject;
import com.bravadex.athena.DataObject.AthPaginateRetInfo;
import com.bravadex.athena.DataObject.AthRectArea;
import com.bravadex.athena.DataObject.AthRenderEx;
import com.bravadex.athena.DataObject.AthSearchParam;
import com.bravadex.athena.DataObject.AthSentenceStruct;
import com.bravadex.athena.DataObject.AthToc;

import java.util.ArrayList;

public class AthenaBook {

    static {
        AthenaLoader.autoLoadLibrary();
    }

    /**
     * Native handle for the open book; 0 is the only closed state, and every guarded method throws
     * IllegalStateException while it holds 0.
     */
    protected long mNativeBook = 0;

    public boolean isOpen() {
        return mNativeBook != 0;
    }

    /**
     * Can be called more than once: the handle is released only while non-zero and is then reset
     * to 0, so a second call, or the one from finalize, does nothing.
     */
    public void close() {
        if (mNativeBook != 0) {
            Athena.athCloseBook(mNativeBook);
            mNativeBook = 0;
        }
    }

    /**
     * Releases the handle of a book the caller never closed; any Throwable from the superclass
     * finalizer is swallowed.
     */
    @Override
    protected void finalize() {
        close();
        try {
            super.finalize();
        } catch (Throwable t) {
            // Ignore
        }
    }

    /**
     * Closes any book this instance already holds, so one object never keeps two handles; returns
     * false and stays closed when the native open yields 0. key, resourceRoot and ctrl are passed
     * on without null checks.
     */
    public boolean openLocalBook(String path, AthDecryptKey key, String resourceRoot, AthFuncCtrl ctrl) {
        close();
        mNativeBook = Athena.athOpenLocalBook(path, key, resourceRoot, ctrl);
        return mNativeBook != 0;
    }

    /**
     * Uses the same close-then-open order as openLocalBook; format is read through nativeInt, so a
     * null format throws NullPointerException after the previous book has already been closed.
     */
    public boolean openCachedBook(AthBookFormatEnum format, String path, int usrInfo,
                                  String resourceRoot) {
        close();
        mNativeBook = Athena.athOpenCachedBook(format.nativeInt, path, usrInfo, resourceRoot);
        return mNativeBook != 0;
    }

    /**
     * count and ctrl are forwarded unchecked; the int result comes straight from the native call.
     */
    public int generateChapters(int count, AthFuncCtrl ctrl) throws IllegalStateException {
        checkBookIsOpen();
        return Athena.athGenerateChapters(mNativeBook, count, ctrl);
    }

    public int generateChapters(int count) throws IllegalStateException {
        return generateChapters(count, null);
    }

    /**
     * Forwards a count of -1 with no ctrl.
     */
    public int generateChapters() throws IllegalStateException {
        return generateChapters(-1, null);
    }

    public boolean updateDecryptKey(AthDecryptKey key) throws IllegalStateException {
        checkBookIsOpen();
        return Athena.athUpdateDecryptKey(mNativeBook, key);
    }

    public boolean checkDecryptKey() throws IllegalStateException {
        checkBookIsOpen();
        return Athena.athCheckDecryptKey(mNativeBook);
    }

    public int getChapterCount() throws IllegalStateException {
        checkBookIsOpen();
        return Athena.athGetChapterCount(mNativeBook);
    }

    public ArrayList<AthToc> getToc() throws IllegalStateException {
        checkBookIsOpen();
        return Athena.athGetToc(mNativeBook);
    }

    public AthBookMetaData getMetaData() throws IllegalStateException {
        checkBookIsOpen();
        return Athena.athGetMetaData(mNativeBook);
    }

    public ArrayList<AthChapterListItem> getChapterList() throws IllegalStateException {
        checkBookIsOpen();
        return Athena.athGetChapterList(mNativeBook);
    }

    /**
     * ctrl is optional; the one-argument overload passes null.
     */
    public int paginateChapter(int index, AthFuncCtrl ctrl) throws
            IllegalStateException {
        checkBookIsOpen();
        return Athena.athPaginateChapter(mNativeBook, index, ctrl);
    }

    public int paginateChapter(int index) throws IllegalStateException {
        return paginateChapter(index, null);
    }

    /**
     * The open check runs before the null check, so on a closed book this throws
     * IllegalStateException even when data is also null.
     */
    public int paginateCachedChapter(int index, AthCachedChapterData data, AthFuncCtrl ctrl)
            throws IllegalStateException, NullPointerException {
        checkBookIsOpen();
        checkAthCachedChapterDataParamIsNotNull(data);
        return Athena.athPaginateCachedChapter(mNativeBook, index, data, ctrl);
    }

    public int paginateCachedChapter(int index, AthCachedChapterData data)
            throws IllegalStateException, NullPointerException {
        return paginateCachedChapter(index, data, null);
    }

    /**
     * Keeps the same open-then-null check order as paginateCachedChapter and returns the native
     * boolean.
     */
    public boolean setCachedChapterData(int index, AthCachedChapterData data)
            throws IllegalStateException, NullPointerException {
        checkBookIsOpen();
        checkAthCachedChapterDataParamIsNotNull(data);
        return Athena.athSetCachedChapterData(mNativeBook, index, data);
    }

    public AthChapterInfo getChapterInfo(int index) throws IllegalStateException {
        checkBookIsOpen();
        return Athena.athGetChapterInfo(mNativeBook, index);
    }

    /**
     * The native call's result, if any, is not returned to the caller.
     */
    public void depaginateChapter(int index) throws IllegalStateException {
        checkBookIsOpen();
        Athena.athDepaginateChapter(mNativeBook, index);
    }

    /**
     * bookmark and ctrl are both optional; the one-argument overload passes null for each.
     */
    public int repaginateChapter(int index, AthBookmark bookmark, AthFuncCtrl ctrl)
            throws IllegalStateException {
        checkBookIsOpen();
        return Athena.athRepaginateChapter(mNativeBook, index, bookmark, ctrl);
    }

    public int repaginateChapter(int index) throws IllegalStateException {
        return repaginateChapter(index, null, null);
    }

    public int autoCreateAndPaginateCatalogChapter(AthFuncCtrl ctrl)
            throws IllegalStateException {
        checkBookIsOpen();
        return Athena.athAutoCreateAndPaginateCatalogChapter(mNativeBook, ctrl);
    }

    public int autoCreateAndPaginateCatalogChapter() throws IllegalStateException {
        return autoCreateAndPaginateCatalogChapter(null);
    }


    /**
     * Only canvasBitmap is required; it is typed as Object and handed to the native call
     * unchanged, while ctMatrix, renderEx and ctrl may be null, as the three-argument overload
     * passes them.
     */
    public boolean renderPage(int index, int page, Object canvasBitmap,
                              AthCtMatrix ctMatrix, AthRenderEx renderEx, AthFuncCtrl ctrl)
            throws IllegalStateException, NullPointerException {
        checkBookIsOpen();
        if (canvasBitmap == null) {
            throw new NullPointerException("canvasBitmap参数不应当为空");
        }
        return Athena.athRenderPage(mNativeBook, index, page, canvasBitmap, ctMatrix, renderEx, ctrl);
    }

    public boolean renderPage(int index, int page, Object canvasBitmap)
            throws IllegalStateException, NullPointerException {
        return renderPage(index, page, canvasBitmap, null, null, null);
    }

    /**
     * Mirrors renderPage, but canvasParam is the required target; the three-argument overload
     * passes null for the matrix, render extras and ctrl.
     */
    public boolean renderPageToBuffer(int index, int page, AthBufferCanvasParam canvasParam,
                                      AthCtMatrix ctMatrix, AthRenderEx renderEx, AthFuncCtrl ctrl)
            throws IllegalStateException, NullPointerException {
        checkBookIsOpen();
        if (canvasParam == null) {
            throw new NullPointerException("bufferCanvas参数不应当为空");
        }
        return Athena.athRenderPageToBuffer(mNativeBook, index, page, canvasParam, ctMatrix, renderEx, ctrl);
    }

    public boolean renderPageToBuffer(int index, int page, AthBufferCanvasParam canvasParam)
            throws IllegalStateException, NullPointerException {
        return renderPageToBuffer(index, page, canvasParam, null, null, null);
    }

    /**
     * filePath is the only required argument; ctrl is passed through and may be null.
     */
    public boolean renderPageToImageFile(int index, int page, String filePath, AthFuncCtrl ctrl)
            throws IllegalStateException, NullPointerException {
        checkBookIsOpen();
        if (filePath == null) {
            throw new NullPointerException("imgPath参数不应当为空");
        }
        return Athena.athRenderPageToImageFile(mNativeBook, index, page, filePath, ctrl);
    }

    public AthPaginateRetInfo getPaginateRetInfo(int index, int page) throws IllegalStateException {
        checkBookIsOpen();
        return Athena.athGetPaginateRetInfo(mNativeBook, index, page);
    }

    public String getChapterURI(int index) throws IllegalStateException {
        checkBookIsOpen();
        return Athena.athGetChapterURI(mNativeBook, index);
    }

    /**
     * uri is rejected with NullPointerException before it can reach the native lookup;
     * getChapterPageByURI applies the same order of checks.
     */
    public int getChapterByURI(String uri) throws IllegalStateException, NullPointerException {
        checkBookIsOpen();
        checkUriIsNotNull(uri);
        return Athena.athGetChapterByURI(mNativeBook, uri);
    }

    public int getChapterPageByURI(String uri) throws IllegalStateException, NullPointerException {
        checkBookIsOpen();
        checkUriIsNotNull(uri);
        return Athena.athGetChapterPageByURI(mNativeBook, uri);
    }

    /**
     * Applies the same null check as the other URI lookups.
     */
    public AthLine getLineByURI(String uri) throws IllegalStateException, NullPointerException {
        checkBookIsOpen();
        checkUriIsNotNull(uri);
        // Delegates to athGetLineByURL with the URI as given.
        return Athena.athGetLineByURL(mNativeBook, uri);
    }

    public AthBookmark getBookmark(int chapterIndex, int page, int line, int charOffset)
            throws IllegalStateException {
        checkBookIsOpen();
        return Athena.athGetBookmark(mNativeBook, chapterIndex, page, line, charOffset);
    }

    public AthBookmark getBookmark(int chapterIndex, int page) throws IllegalStateException {
        return getBookmark(chapterIndex, page, 0, 0);
    }

    /**
     * The three bookmark-based lookups share checkBookmarkParamIsNotNull, so a null bookmark never
     * reaches native code.
     */
    public int getChapterByBookmark(AthBookmark bookmark)
            throws IllegalStateException, NullPointerException {
        checkBookIsOpen();
        checkBookmarkParamIsNotNull(bookmark);
        return Athena.athGetChapterByBookmark(mNativeBook, bookmark);
    }

    public int getChapterPageByBookmark(AthBookmark bookmark)
            throws IllegalStateException, NullPointerException {
        checkBookIsOpen();
        checkBookmarkParamIsNotNull(bookmark);
        return Athena.athGetChapterPageByBookmark(mNativeBook, bookmark);
    }

    public AthLine getLineByBookmark(AthBookmark bookmark)
            throws IllegalStateException, NullPointerException {
        checkBookIsOpen();
        checkBookmarkParamIsNotNull(bookmark);
        return Athena.athGetLineByBookmark(mNativeBook, bookmark);
    }

    /**
     * The keypoint null check is written inline rather than through a helper, but it gives the
     * same kind of exception.
     */
    public ArrayList<AthLine> getSelectedLinesByKeypoint(AthKeyPoint keypoint)
            throws IllegalStateException, NullPointerException {
        checkBookIsOpen();
        if (keypoint == null) {
            throw new NullPointerException("keypoint参数不应当为空");
        }
        return Athena.athGetSelectedLinesByKeypoint(mNativeBook, keypoint);
    }

    /**
     * rect is checked with checkRectParamIsNotNull, as in getKeypointByRect and
     * getSelectedSentencesByRect.
     */
    public ArrayList<AthLine> getSelectedLinesByRect(int chapterIndex, int page, AthRectArea rect)
            throws IllegalStateException, NullPointerException {
        checkBookIsOpen();
        checkRectParamIsNotNull(rect);
        return Athena.athGetSelectedLinesByRect(mNativeBook, chapterIndex, page, rect);
    }

    public ArrayList<AthKeyPoint> getKeypointByRect(int chapterIndex, int page, AthRectArea rect)
            throws IllegalStateException, NullPointerException {
        checkBookIsOpen();
        checkRectParamIsNotNull(rect);
        return Athena.athGetKeypointByRect(mNativeBook, chapterIndex, page, rect);
    }

    public ArrayList<AthSentenceStruct> getSelectedSentencesByRect(int chapterIndex, int page,
                                                                   AthRectArea rect)
            throws IllegalStateException, NullPointerException {
        checkBookIsOpen();
        checkRectParamIsNotNull(rect);
        return Athena.athGetSelectedSentencesByRect(mNativeBook, chapterIndex, page, rect);
    }

    /**
     * The selection is given as two plain int points, so the open check is the only guard.
     */
    public ArrayList<AthSentenceStruct> getSelectedSentencesByPoint(int chapterIndex, int page,
                                                                    int startX, int startY,
                                                                    int endX, int endY)
            throws IllegalStateException {
        checkBookIsOpen();
        return Athena.athGetSelectedSentencesByPoint(mNativeBook, chapterIndex, page,
                startX, startY, endX, endY);
    }

    /**
     * param is required and ctrl is optional; the one-argument overload passes null for ctrl.
     */
    public ArrayList<AthKeyPoint> search(AthSearchParam param, AthFuncCtrl ctrl)
            throws IllegalStateException, NullPointerException {
        checkBookIsOpen();
        if (param == null) {
            throw new NullPointerException("param参数不应当为空");
        }
        return Athena.athSearch(mNativeBook, param, ctrl);
    }

    public ArrayList<AthKeyPoint> search(AthSearchParam param)
            throws IllegalStateException, NullPointerException {
        return search(param, null);
    }

    public ArrayList<AthObject> getObjectsInfo(int chapterIndex, int page, int layerType)
            throws IllegalStateException {
        checkBookIsOpen();
        return Athena.athGetObjectsInfo(mNativeBook, chapterIndex, page, layerType);
    }

    /**
     * Uses layerType 0.
     */
    public ArrayList<AthObject> getObjectsInfo(int chapterIndex, int page)
            throws IllegalStateException {
        return getObjectsInfo(chapterIndex, page, 0);
    }

    public AthObject getObjectInfoByLayerPos(int chapterIndex, int page, int layerType, int x, int y)
            throws IllegalStateException {
        checkBookIsOpen();
        return Athena.athGetObjectInfoByPos(mNativeBook, chapterIndex, page, layerType, x, y);
    }

    /**
     * Fixes layerType at 0 and goes through getObjectInfoByLayerPos, which calls
     * athGetObjectInfoByPos.
     */
    public AthObject getObjectInfoByPos(int chapterIndex, int page, int x, int y)
            throws IllegalStateException {
        return getObjectInfoByLayerPos(chapterIndex, page, 0, x, y);
    }

    /**
     * Returns the byte array from the native call unchanged.
     */
    public byte[] getObjectRawData(String uri) throws IllegalStateException, NullPointerException {
        checkBookIsOpen();
        checkUriIsNotNull(uri);
        return Athena.athGetObjectRawData(mNativeBook, uri);
    }

    /**
     * uri is checked before dstPath, so when both are null the exception carries the uri message.
     */
    public boolean exportObjectRawData(String uri, String dstPath)
            throws IllegalStateException, NullPointerException {
        checkBookIsOpen();
        checkUriIsNotNull(uri);
        if (dstPath == null) {
            throw new NullPointerException("dstPath参数不应当为空");
        }
        return Athena.athExportObjectRawData(mNativeBook, uri, dstPath);
    }

    /**
     * Both arguments are tested in one condition, so a null in either gives the same combined
     * message.
     */
    public boolean saveCachedOnlineFile(String uri, String path)
            throws IllegalStateException, NullPointerException {
        checkBookIsOpen();
        if (uri == null || path == null) {
            throw new NullPointerException("innerUrl、cachedPath参数不应当为空");
        }
        return Athena.athSaveCachedOnlineFile(mNativeBook, uri, path);
    }

    /**
     * index and count are forwarded without range checks.
     */
    public String exportChapterText(int index, int count) throws IllegalStateException {
        checkBookIsOpen();
        return Athena.athExportChapterText(mNativeBook, index, count);
    }

    public boolean postOpenEPubInitLayoutOptions(int options) throws IllegalStateException {
        checkBookIsOpen();
        return Athena.athPostOpenEPubInitLayoutOptions(mNativeBook, options);
    }

    /**
     * replacePageInfo is passed without a null check, unlike most object arguments in this class.
     */
    public boolean postOpenEPubSetReplaceCopyRightBeforeInitLayoutOptions(AthBookCopyRightPageInfo replacePageInfo)
            throws IllegalStateException {
        checkBookIsOpen();
        return Athena.athPostOpenEPubSetReplaceCopyRightBeforeInitLayoutOptions(mNativeBook, replacePageInfo);
    }

    /**
     * Guards every native call apart from the open methods and close, which check the handle
     * themselves.
     */
    private void checkBookIsOpen() throws IllegalStateException {
        if (mNativeBook == 0) {
            throw new IllegalStateException("书籍未正确打开");
        }
    }

    /**
     * Throws before native code is reached; the message names the argument that was null.
     */
    private void checkRectParamIsNotNull(AthRectArea rect) throws NullPointerException {
        if (rect == null) {
            throw new NullPointerException("rect参数不应当为空");
        }
    }

    private void checkBookmarkParamIsNotNull(AthBookmark bookmark) throws NullPointerException {
        if (bookmark == null) {
            throw new NullPointerException("bookmark参数不应当为空");
        }
    }

    private void checkAthCachedChapterDataParamIsNotNull(AthCachedChapterData data)
            throws NullPointerException {
        if (data == null) {
            throw new NullPointerException("data参数不应当为空");
        }
    }

    private void checkUriIsNotNull(String uri) throws NullPointerException {
        if (uri == null) {
            throw new NullPointerException("uri参数不应当为空");
        }
    }

}
