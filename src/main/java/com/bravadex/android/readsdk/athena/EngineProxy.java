package com.bravadex.android.readsdk.athena;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;

import com.bravadex.android.readsdk.api.Bookmark;
import com.bravadex.android.readsdk.api.ChapterInfo;
import com.bravadex.android.readsdk.api.ChapterResource;
import com.bravadex.android.readsdk.api.CryptoParams;
import com.bravadex.android.readsdk.api.ImageHolder;
import com.bravadex.android.readsdk.api.ReaderSettings;
import com.bravadex.android.readsdk.api.ReaderSettings2;
import com.bravadex.android.readsdk.api.SdkSelectionInfo;
import com.bravadex.android.readsdk.api.SentenceInfo;
import com.bravadex.android.readsdk.api.TocItem;
import com.bravadex.android.readsdk.content.ReadController;
import com.bravadex.android.readsdk.exception.InitEngineException;
import com.bravadex.android.readsdk.exception.LocalBookOpenException;

import java.util.List;

/**
 * Proxies engine access in SDK.
 */
public class EngineProxy {
    /**
     * The engine is fixed at construction. engineSettings is set by initEngine; config starts as a
     * default ReaderSettings2 and is replaced by applyConfig or updateConfig.
     */
    private final ReadEngine engine;
    private ReaderSettings engineSettings;
    private ReaderSettings2 config;

    public EngineProxy() {
        engine = AthenaHelper.getEngine();
        config = new ReaderSettings2();
    }

    /**
     * engineSettings is assigned before the engine result is checked, so this reports true even
     * after initEngine threw. A null passed to updateConfig makes it false.
     */
    public boolean isInit() {
        return engineSettings != null && config != null;
    }

    public long openBookDefault(String filePath) throws LocalBookOpenException {
        // Opens with null crypto params.
        return openBook(filePath, null);
    }

    public long openBook(String filePath, CryptoParams cryptoParams) throws LocalBookOpenException {
        // TextUtils.isEmpty also covers null, so a null or empty path throws before the engine is
        // called.
        if (TextUtils.isEmpty(filePath)) {
            throw new LocalBookOpenException(filePath);
        }

        // The returned handle is what releaseHandle expects.
        return engine.openBook(filePath, cryptoParams);
    }

    public boolean openChapter(ReadController controller, CryptoParams cryptoParams) {
        return engine.openChapter(controller, cryptoParams);
    }

    /**
     * No path check here, unlike openBook.
     */
    public long createBook(String filePath, String title, int chapters, int bookType) {
        return engine.createBook(filePath, title, chapters, bookType);

    }

    /**
     * Initializes the engine with the params.
     *
     * @param engineSettings the reader settings.
     * @throws InitEngineException Thrown if failed to initialize the engine.
     */
    public void initEngine(ReaderSettings engineSettings) throws InitEngineException {
        this.engineSettings = engineSettings;
        int result = engine.initEngine(engineSettings);
        if (result != 0) {
            throw new InitEngineException(result);
        }
    }

    public void applyConfig(ReaderSettings2 config) throws InitEngineException {
        // A null config is rejected with code -8 and the previous config is kept.
        if (config != null) {
            this.config = config;
        } else {
            throw new InitEngineException(-8);
        }
        // The new config is already stored, so it stays current even if the engine rejects it.
        int result = engine.applyConfig(config);
        if (result != 0) {
            throw new InitEngineException(result);
        }
    }

    /**
     * Updates the engine configuration.
     *
     * @param config flags of the underlying engine
     * @throws InitEngineException Exception with error code when failed to update flags.
     */
    public void updateConfig(ReaderSettings2 config) throws InitEngineException {
        // There is no null check here, unlike applyConfig. The config is stored before the engine
        // runs, so it stays even when this throws.
        this.config = config;
        int result = engine.updateConfig(config);
        if (result != 0) {
            throw new InitEngineException(result);
        }
    }

    /**
     * Gets the current configuration.
     *
     * @return the configuration.
     */
    public ReaderSettings2 getConfig() {
        // Returns the constructor's default until a config is applied or updated.
        return config;
    }

    /**
     * Normalizes the file path specified by users.
     *
     * @param uri Uri information.
     * @return Actual path of the uri.
     */
    public String resolvePath(String uri) {
        return engine.resolvePath(uri);
    }

    /**
     * Engine failures reach the caller as LocalBookOpenException.
     */
    public int loadBook(ReadController readerController) throws LocalBookOpenException {
        return engine.loadBook(readerController);
    }

    public List<TocItem> getToc(ReadController readerController) {
        return engine.getToc(readerController);
    }

    /**
     * Destroys the engine.
     */
    public void destroy() {
        engine.destroy();
    }

    /**
     * Releases the native handle of a book.
     *
     * @param bookIdHandle Native handle of the book.
     */
    public void releaseHandle(long bookIdHandle) {
        engine.releaseHandle(bookIdHandle);
    }

    /**
     * Gets text within the specified range in a page.
     *
     * @param readerController current controller
     * @param chapterIdx       the index of the chapter.
     * @param startOffset      Start offset.
     * @param endOffset        End offset.
     * @return the text specified with the offset.
     */
    public String getPageText(ReadController readerController,
                              int chapterIdx, int startOffset, int endOffset) {
        return engine.getPageText(readerController, chapterIdx, startOffset, endOffset);
    }

    /**
     * Gets the text of a page, sentence by sentence.
     *
     * @param readerController current controller
     * @param chapterIdx       the index of the chapter
     * @param pageIndex        the index of the page
     * @return the information about the sentence.
     */
    public List<SentenceInfo> getSentences(ReadController readerController, int chapterIdx, int pageIndex) {
        return engine.getSentences(readerController, chapterIdx, pageIndex);
    }

    /**
     * Gets the rects of the content at the point.
     *
     * @param readerController current controller
     * @param chapterIdx       the index of the chapter.
     * @param pageIdx          the index of the displayed page.
     * @param x                x coordinate of the target point.
     * @param y                y coordinate of the target point.
     * @return Rect list.
     */
    public List<Rect> getRectsInArea(ReadController readerController, int chapterIdx, int pageIdx, float x, float y) {
        return engine.getRectsInArea(readerController, chapterIdx, pageIdx, x, y);
    }

    /**
     * Gets the rectangles between two points in the page.
     *
     * @param readerController the current controller
     * @param chapterIdx       the index of the chapter
     * @param pageIdx          the index of the page
     */
    public List<Rect> getRectsBetween(ReadController readerController, int chapterIdx, int pageIdx, Point p1, Point p2) {
        return engine.getRectsBetween(readerController, chapterIdx, pageIdx, p1, p2);
    }

    /**
     * Gets the selection between two points.
     *
     * @param readerController current controller
     * @param chapterIdx       the index of the chapter
     * @param pageIdx          the index of the page
     */
    public SdkSelectionInfo getSelection(ReadController readerController, int chapterIdx, int pageIdx, Point startPoint, Point endPoint) {
        return engine.getSelection(readerController, chapterIdx, pageIdx, startPoint, endPoint);
    }

    /**
     * Gets the rectangles of the text between the offsets.
     *
     * @param readerController current controller
     * @param chapterIdx       the index of the chapter
     * @param pageIdx          the index of the page
     * @param startOffset      the start offset
     * @param endOffset        the end offset
     */
    public List<Rect> getSelectionRects(ReadController readerController, int chapterIdx, int pageIdx, int startOffset, int endOffset) {
        return engine.getSelectionRects(readerController, chapterIdx, pageIdx, startOffset, endOffset);
    }

    public Bookmark createBookmark(ReadController readerController, int chapterIdx, int pageIdx) {
        return engine.createBookmark(readerController, chapterIdx, pageIdx);
    }

    public int getBookmarkIndex(ReadController readerController, Bookmark bookmark) {
        // bookmark must be non-null. Its type and offset fill the engine's third and fourth
        // arguments.
        return engine.getBookmarkIndex(readerController,
                bookmark.getChapterIndex(), bookmark.getType(), bookmark.getOffset());
    }

    /**
     * Draws a page with the specific controller.
     *
     * @param readerController current controller
     * @param bitmap           a bitmap to hold the page
     * @param setTransparent   the mask mode of the drawing.
     */
    public void drawPage(ReadController readerController, Bitmap bitmap, int setTransparent, int alpha) {
        // setTransparent is passed through as the engine's mask mode.
        engine.drawPage(readerController, bitmap, setTransparent, alpha);
    }

    /**
     * Draws the overlay of a page with the specific controller.
     *
     * @param readerController current controller
     * @param bitmap           a bitmap to hold the page
     * @param setTransparent   the mask mode of the drawing.
     */
    public void drawPageOverlay(ReadController readerController, Bitmap bitmap, int setTransparent, int alpha) {
        // Same arguments as drawPage, but only the overlay is drawn.
        engine.drawPageOverlay(readerController, bitmap, setTransparent, alpha);
    }

    /**
     * Returns a specified chapter.
     *
     * @param readerController current controller
     * @param chapterIdx       the index of a chapter to return.
     * @return {@link ChapterInfo} of the chapter specified with the chapter index.
     */
    public ChapterInfo getChapter(ReadController readerController, int chapterIdx) {
        return engine.getChapter(readerController, chapterIdx);
    }

    /**
     * Gets the chapter for a cached chapter.
     *
     * @param readerController current controller
     * @param chapter          a cached chapter
     * @return {@link ChapterInfo} of the chapter specified with the cached {@link CachedChapter}.
     */
    public ChapterInfo getChapterByPage(ReadController readerController, CachedChapter chapter) {
        // The cached chapter is handed over as is.
        return engine.getChapterByPage(readerController, chapter);
    }

    /**
     * Creates the snapshot of a chapter specified with the index of the chapter.
     *
     * @param readerController current controller
     * @param chapterIdx       the index of the chapter
     * @return the information object of the specified chapter.
     */
    public ChapterInfo getChapterSnapshot(ReadController readerController, int chapterIdx) {
        return engine.getChapterSnapshot(readerController, chapterIdx);
    }

    /**
     * Goes to the chapter specified by the index.
     *
     * @param readerController current controller
     * @param chapterIdx       the index of the chapter
     */
    public void gotoChapter(ReadController readerController, int chapterIdx) {
        engine.gotoChapter(readerController, chapterIdx);
    }

    /**
     * Associates a chapter resource with the controller.
     *
     * @param readerController current controller
     */
    public boolean setChapterInfo(ReadController readerController, ChapterResource readListener) {
        return engine.setChapterInfo(readerController, readListener);
    }

    /**
     * Check whether the area is in the range of an element and get the object information.
     *
     * @param readerController current controller
     * @param chapterIdx       the index of a chapter.
     * @param pageIdx          the index of the displayed page.
     * @param x                x coordinate of the target point.
     * @param y                y coordinate of the target point.
     */
    public ImageHolder getClickedObject(ReadController readerController, int chapterIdx, int pageIdx, float x, float y) {
        return engine.getClickedObject(readerController, chapterIdx, pageIdx, x, y);
    }

    public ChapterInfo getChapterAt(ReadController readerController, int index) {
        return engine.getChapterAt(readerController, index);
    }

    public boolean setFont(ReadController readerController, String fontName, String fontPath) {
        return engine.setFont(readerController, fontName, fontPath);
    }

    /**
     * Gets the index of the chapter in the book.
     *
     * @param readerController current controller
     * @param key              Object key specified with an index.
     * @return the index of the chapter.
     */
    public int findChapterIndex(ReadController readerController, String key) {
        return engine.findChapterIndex(readerController, key);
    }

    public int getChapterPosition(ReadController readerController, String key) {
        return engine.getChapterPosition(readerController, key);
    }

    /**
     * Closes the book.
     *
     * @param readerController current controller
     */
    public void closeBook(ReadController readerController) {
        engine.closeBook(readerController);
    }

    /**
     * Gets parsed elements in a specified page.
     *
     * @param readerController current controller
     * @param chapterIdx       the index of the chapter
     * @param pageIdx          the index of the page index.
     * @return image list in the page.
     */
    public List<ImageHolder.ImageInfo> getObjects(ReadController readerController, int chapterIdx, int pageIdx) {
        return engine.getObjects(readerController, chapterIdx, pageIdx);
    }
}
