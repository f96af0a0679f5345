package com.bravadex.android.readsdk.athena;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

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
import com.bravadex.android.readsdk.exception.LocalBookOpenException;

import java.util.List;

/**
 * Engine operations used through EngineProxy. Most calls take the ReadController of the open book.
 * Integer results from initEngine, applyConfig and updateConfig use 0 for success.
 */
public interface ReadEngine {
    /**
     * Initializes the engine instance.
     *
     * @param readerSettings Initial parameters of the settings.
     * @return 0 for success. Otherwise, the initialization failed.
     */
    int initEngine(ReaderSettings readerSettings);

    /**
     * Opens a book.
     *
     * @param path   The path of the file.
     * @param params arguments for decryption.
     * @throws LocalBookOpenException Thrown if the engine raises an error.
     */
    long openBook(String path, CryptoParams params) throws LocalBookOpenException;

    /**
     * Creates a book from a file path, title, chapter count and book type, and returns its id as a
     * long. ChapterLoader stores this id as the book id.
     */
    long createBook(String filePath, String title, int chapters, int bookType);

    /**
     * Opens the chapter with the decryption params.
     *
     * @param readerController current controller
     * @param params           arguments for decryption.
     * @return If succeeded, returns true; otherwise, returns false.
     */
    boolean openChapter(ReadController readerController, CryptoParams params);

    /**
     * Releases the native handle allocated for the controller.
     *
     * @param bookId the id of the book.
     */
    void releaseHandle(long bookId);

    /**
     * Loads book data to native.
     *
     * @param readerController a read controller.
     * @return The status of the loading.
     * @throws LocalBookOpenException Thrown if the book can't be loaded.
     */
    int loadBook(ReadController readerController) throws LocalBookOpenException;

    /**
     * Finds the index of the chapter with a key.
     *
     * @param readerController current controller
     * @param key              Special chapter key.
     */
    int findChapterIndex(ReadController readerController, String key);

    /**
     * Gets the index of the chapter with a key.
     *
     * @param readerController current controller
     * @param key              Special chapter key.
     */
    int getChapterPosition(ReadController readerController, String key);

    /**
     * Takes the controller, while releaseHandle takes the book id.
     */
    void closeBook(ReadController readerController);

    /**
     * Returns the catalog entries for the book opened under the controller.
     */
    List<TocItem> getToc(ReadController readerController);

    /**
     * Gets the text of a page specified with start offset and end offset.
     *
     * @param readerController current controller
     * @param chapterIdx       the index of the chapter.
     * @param beginPos         the start offset of the text.
     * @param endPos           the end offset if the text.
     * @return Returns the specified text.
     */
    String getPageText(ReadController readerController, int chapterIdx, int beginPos, int endPos);

    /**
     * Gets the sentence list of the text from a specific chapter.
     *
     * @param readerController current controller
     * @param chapterIdx       the index of the chapter
     * @param pageIndex        page index of the text
     */
    List<SentenceInfo> getSentences(ReadController readerController, int chapterIdx, int pageIndex);

    /**
     * Gets the information about the element clicked by the user.
     *
     * @param readerController current controller
     * @param chapterIdx       the index of the chapter
     * @param pageIdx          the index of the pages
     * @param x                x coordinate of the pressed point.
     * @param y                y coordinate of the pressed point.
     * @return If the pressed point has the elments, returns the {@link ImageHolder}
     */
    ImageHolder getClickedObject(ReadController readerController, int chapterIdx, int pageIdx, float x, float y);

    /**
     * Gets the rectangles in a pressed point.
     *
     * @param readerController current controller
     * @param chapterIdx       the index of the chapter.
     * @param pageIndex        page index of the text
     * @param x                x coordinate of the pressed point.
     * @param y                y coordinate of the pressed point.
     * @return The rectangles within a specified area of active text.
     */
    List<Rect> getRectsInArea(ReadController readerController, int chapterIdx, int pageIndex, float x, float y);

    /**
     * Gets the rectangles within a specified selected area.
     *
     * @param readerController the current controller
     * @param chapterIdx       the index of the chapter
     * @param pageIndex        current page index
     * @param x1               the start pressed point
     * @param x2               the end pressed point
     */
    List<Rect> getRectsBetween(ReadController readerController, int chapterIdx, int pageIndex, Point x1, Point x2);

    /**
     * Gets the rectangles of a selected area with the offsets of specific text.
     *
     * @param readerController current controller
     * @param chapterIdx       the index of the chapter
     * @param pageIndex        the index of the page
     * @param beginPos         the start position of the offset
     * @param endPos           the end position of the offset
     * @return The rectangles specified with the offsets.
     */
    List<Rect> getSelectionRects(ReadController readerController, int chapterIdx, int pageIndex, int beginPos, int endPos);

    /**
     * Gets information about a specified selection.
     *
     * @param readerController current controller
     * @param chapterIdx       the index of the chapter
     * @param pageIdx          the index of the page
     * @param start            the start press point.
     * @param end              the end press point.
     * @return information about the selection.
     */
    SdkSelectionInfo getSelection(ReadController readerController, int chapterIdx, int pageIdx, Point start, Point end);

    /**
     * Draws the page specified by the controller.
     *
     * @param readerController current controller
     * @param bitmap           a bitmap to hold the page.
     * @param mask             the mask mode of the drawing.
     */
    void drawPage(ReadController readerController, Bitmap bitmap, int mask, int alpha);

    /**
     * Takes the same arguments as drawPage, but draws the page overlay into the bitmap.
     */
    void drawPageOverlay(ReadController readerController, Bitmap bitmap, int mask, int alpha);

    /**
     * Gets the chapter by the index in the specific controller.
     *
     * @param readerController current controller
     * @param index            index of the chapter
     * @return The information about the chapter.
     */
    ChapterInfo getChapter(ReadController readerController, int index);

    /**
     * Gets chapter information by page information.
     *
     * @param readerController current controller
     * @param chapterPath      the cached chapter
     * @return chapter instance
     */
    ChapterInfo getChapterByPage(ReadController readerController, CachedChapter chapterPath);


    /**
     * Gets the chapter at the specific position.
     *
     * @param readerController current controller
     * @param index            the index of the chapter
     */
    ChapterInfo getChapterAt(ReadController readerController, int index);

    /**
     * Gets the chapter snapshot.
     *
     * @param readerController the current controller
     * @param chapterIdx       the index of the chapter
     */
    ChapterInfo getChapterSnapshot(ReadController readerController, int chapterIdx);

    /**
     * Goes to the chapter specified by the index.
     *
     * @param readerController current controller
     * @param chapterIndex     the index of the chapter.
     */
    void gotoChapter(ReadController readerController, final int chapterIndex);

    /**
     * Associates the data specified by {@link ChapterResource}.
     *
     * @param readerController current controller
     */
    boolean setChapterInfo(ReadController readerController, ChapterResource readListener);

    /**
     * Initializes font resource specified with the name of the font library.
     *
     * @param readerController current controller
     * @param fontName         the name of the font
     * @param fontPath         local path of the font data.
     */
    boolean setFont(ReadController readerController, String fontName, String fontPath);

    /**
     * Gets the index of a bookmark position.
     *
     * @param readerController the current controller.
     * @param chapterIdx       the index of a chapter.
     */
    int getBookmarkIndex(ReadController readerController, int chapterIdx, int beginPos, int endPos);

    /**
     * Parses path and get the real resource path.
     *
     * @param resourcePath the path of the resource.
     */
    String resolvePath(String resourcePath);

    /**
     * Applies new configuration to the engine.
     *
     * @param config the information about the configuration.
     * @return An error code. If succeeded, the code is 0.
     */
    int applyConfig(ReaderSettings2 config);

    /**
     * Updates the local cache to the new configuration.
     *
     * @param config the information about the configuration.
     * @return An error code. If succeeded, the code is 0.
     */
    int updateConfig(ReaderSettings2 config);

    /**
     * Creates a bookmark for a chapter based on the specified page.
     *
     * @param readerController current controller
     * @param chapterIdx       the index of the chapter
     * @param pageIdx          the index of the page
     */
    Bookmark createBookmark(ReadController readerController, int chapterIdx, int pageIdx);


    /**
     * Gets parsed objects like images in the displayed page.
     *
     * @param readerController current controller
     * @param chapterIdx       the index of the chapter
     * @param pageIdx          the index of the displayed page.
     * @return the information about parsed objects.
     */
    List<ImageHolder.ImageInfo> getObjects(ReadController readerController, int chapterIdx, int pageIdx);

    /**
     * Destroys the engine instance.
     */
    void destroy();
}
