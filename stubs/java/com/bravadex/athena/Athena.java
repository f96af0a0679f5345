/*
 * Open books are kept in a static map under handles taken from a counter that starts at 1, and
 * athOpenLocalBook answers 0 when it fails. The screen, font, zoom, margin and colour settings are
 * static, so all open books share them. Each setting that changes the layout bumps layoutVersion.
 * A chapter checks its own version on its next paginate, render or position call and lays itself
 * out again only then. Work on one book's chapters synchronizes on that Book. A page is a run of
 * whole StaticLayout lines that fit the screen height less the top and bottom margins. Page
 * coordinates passed in or out are shifted by the left and top margins.
 */
package com.bravadex.athena;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.LeadingMarginSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import com.bravadex.athena.DataObject.AthBookCopyRightPageInfo;
import com.bravadex.athena.DataObject.AthBookMetaData;
import com.bravadex.athena.DataObject.AthBookmark;
import com.bravadex.athena.DataObject.AthBufferCanvasParam;
import com.bravadex.athena.DataObject.AthCachedChapterData;
import com.bravadex.athena.DataObject.AthChapterInfo;
import com.bravadex.athena.DataObject.AthChapterListItem;
import com.bravadex.athena.DataObject.AthCtMatrix;
import com.bravadex.athena.DataObject.AthDecryptKey;
import com.bravadex.athena.DataObject.AthFontParam;
import com.bravadex.athena.DataObject.AthFuncCtrl;
import com.bravadex.athena.DataObject.AthKeyPoint;
import com.bravadex.athena.DataObject.AthLine;
import com.bravadex.athena.DataObject.AthObject;
import com.bravadex.athena.DataObject.AthPaginateRetInfo;
import com.bravadex.athena.DataObject.AthRectArea;
import com.bravadex.athena.DataObject.AthRenderEx;
import com.bravadex.athena.DataObject.AthReplaceFontModeEnum;
import com.bravadex.athena.DataObject.AthResParam;
import com.bravadex.athena.DataObject.AthSearchParam;
import com.bravadex.athena.DataObject.AthSentenceSelectMode;
import com.bravadex.athena.DataObject.AthSentenceStruct;
import com.bravadex.athena.DataObject.AthStyleParam;
import com.bravadex.athena.DataObject.AthTextStyleParam;
import com.bravadex.athena.DataObject.AthToc;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

/**
 * STAND-IN for the native layout and render engine (libathena, JNI), which can't be had. A plain
 * Java engine with the static members the code calls: it opens a local EPUB, zipped or unpacked
 * into a folder (OPF spine, XHTML as text, TOC from NCX or nav), or chapters handed over as cached
 * data, paginates each chapter with StaticLayout from the screen, font size, line height and
 * margins set here, renders a page's text into the Bitmap it is handed and maps bookmarks
 * (chapter, offset) to pages and back. An online chapter is one whose OPF manifest item carries
 * ath:opts (the chapter flags: 2 pay, 4 to download), ath:url and ath:size
 * (xmlns:ath="urn:athena:online"); its XHTML is not in the book until athSaveCachedOnlineFile
 * hands in the downloaded file (an unpacked book's is kept in place, where the book's next opening
 * reads it). Calls the program never reaches, and text queries for a page outside a chapter's
 * layout, answer empty. Decryption is not done: books are read as they are.
 */
public class Athena {

    private static final Map<Long, Book> BOOKS = new HashMap<>();
    private static final AtomicLong NEXT_HANDLE = new AtomicLong(1);
    private static final Map<String, Typeface> FONTS = new HashMap<>();

    private static int screenWidth = 720;
    private static int screenHeight = 1280;
    private static int baseFontSize = 16;
    private static float lineHeightScale = 1f;
    private static float zoom = 1f;
    private static float textZoom = 1f;
    private static int textColor = 0xff333333;
    private static int bgColor = 0xffffffff;
    private static AthStyleParam style = new AthStyleParam();
    private static AthTextStyleParam textStyle;
    /** Bumped by every setting that changes the layout; chapters laid out before are stale. */
    private static int layoutVersion;

    // ---------------- engine and settings ----------------

    public static synchronized boolean athInitEngine(String resDir, String cacheDir) {
        return true;
    }

    public static synchronized void athDestroyEngine() {
        BOOKS.clear();
        FONTS.clear();
    }

    public static String athGetVersion() {
        return "athena-java-standin";
    }

    public static boolean athSetEnumOption(int option, int value) {
        return true;
    }

    public static synchronized void athSetBaseFontSize(int size) {
        baseFontSize = size;
        layoutVersion++;
    }

    public static synchronized boolean athSetLineHeightScale(float scale) {
        lineHeightScale = scale;
        layoutVersion++;
        return true;
    }

    public static synchronized boolean athSetZoom(float zoomFactor, float textZoomFactor) {
        zoom = zoomFactor;
        textZoom = textZoomFactor;
        layoutVersion++;
        return true;
    }

    public static synchronized boolean athSetScreen(int width, int height, int dpiX, int dpiY) {
        if (width <= 0 || height <= 0) {
            return false;
        }
        screenWidth = width;
        screenHeight = height;
        layoutVersion++;
        return true;
    }

    public static synchronized boolean athSetDefaultStyle(AthStyleParam param) {
        if (param == null) {
            return false;
        }
        style = param;
        layoutVersion++;
        return true;
    }

    public static synchronized boolean athSetTextDefaultStyle(AthTextStyleParam param) {
        textStyle = param;
        layoutVersion++;
        return param != null;
    }

    public static synchronized boolean athSetDefaultColor(int text, int background) {
        textColor = text;
        bgColor = background;
        return true;
    }

    public static void athSetSentenceSelectMode(AthSentenceSelectMode mode, int a, int b) {
    }

    /** Registers a font file; answers its name, or "" when the file can't be used. */
    public static synchronized String athAddFont(String path) {
        if (path == null || !new File(path).isFile()) {
            return "";
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        if (!FONTS.containsKey(name)) {
            try {
                FONTS.put(name, Typeface.createFromFile(path));
            } catch (RuntimeException e) {
                return "";
            }
        }
        return name;
    }

    public static String athAddCJKFont(String path) {
        return athAddFont(path);
    }

    public static void athDeleteRef(String name) {
    }

    public static synchronized boolean athSetReplaceFonts(AthReplaceFontModeEnum mode, String cjk, String western) {
        return athSetForceReplaceFonts(cjk, western);
    }

    public static synchronized boolean athSetForceReplaceFonts(String cjk, String western) {
        if (!FONTS.containsKey(cjk)) {
            return false;
        }
        style.fontCJK = cjk;
        style.fontWesten = western;
        layoutVersion++;
        return true;
    }

    public static boolean athSetFontParams(String name, AthFontParam param) {
        return FONTS.containsKey(name);
    }

    public static boolean athSetTypeFaceProportionForFont(String name, float proportion) {
        return FONTS.containsKey(name);
    }

    public static boolean athAddRes(AthResParam param) {
        return param != null && param.localPath != null && new File(param.localPath).exists();
    }

    // ---------------- books ----------------

    public static long athOpenLocalBook(String path, AthDecryptKey key, String resRoot, AthFuncCtrl fc) {
        Book book = new Book();
        int error = 0;
        if (path == null || !new File(path).exists()) {
            error = -4;
        } else {
            try {
                book.readEpub(path);
                if (book.chapters.isEmpty()) {
                    error = -7;
                }
            } catch (IOException e) {
                error = -5;
            } catch (Exception e) {
                error = -6;
            }
        }
        if (fc != null) {
            fc.pendingError = error;
        }
        return error != 0 ? 0 : register(book);
    }

    /** A book whose chapters come one by one through athPaginateCachedChapter. */
    public static long athOpenCachedBook(int format, String path, int chapterCount, String title) {
        Book book = new Book();
        book.path = path;
        for (int i = 0; i < chapterCount; i++) {
            book.chapters.add(new Chapter(i, "", null, ""));
        }
        return register(book);
    }

    private static synchronized long register(Book book) {
        long handle = NEXT_HANDLE.getAndIncrement();
        BOOKS.put(handle, book);
        return handle;
    }

    private static synchronized Book book(long handle) {
        return BOOKS.get(handle);
    }

    public static synchronized void athCloseBook(long handle) {
        BOOKS.remove(handle);
    }

    public static boolean athUpdateDecryptKey(long handle, AthDecryptKey key) {
        return book(handle) != null;
    }

    public static boolean athCheckDecryptKey(long handle) {
        return book(handle) != null;
    }

    public static int athGetChapterCount(long handle) {
        Book book = book(handle);
        return book == null ? 0 : book.chapters.size();
    }

    public static int athGenerateChapters(long handle, int count, AthFuncCtrl fc) {
        Book book = book(handle);
        if (fc != null) {
            fc.pendingError = book == null ? -4 : book.chapters.isEmpty() ? -7 : 0;
        }
        return book == null ? 0 : book.chapters.size();
    }

    public static ArrayList<AthToc> athGetToc(long handle) {
        Book book = book(handle);
        return book == null ? null : new ArrayList<>(book.toc);
    }

    public static AthBookMetaData athGetMetaData(long handle) {
        return book(handle) == null ? null : new AthBookMetaData();
    }

    public static ArrayList<AthChapterListItem> athGetChapterList(long handle) {
        return new ArrayList<>();
    }

    public static AthChapterInfo athGetChapterInfo(long handle, int index) {
        Book book = book(handle);
        Chapter chapter = book == null ? null : book.chapter(index);
        if (chapter == null) {
            return null;
        }
        synchronized (book) {
            AthChapterInfo info = new AthChapterInfo();
            info.index = index;
            info.pageCount = chapter.pageStarts == null ? 0 : chapter.pageStarts.length;
            info.name = chapter.title;
            info.headerDisplayName = chapter.title;
            info.uri = chapter.uri;
            int total = 0;
            int before = 0;
            for (Chapter c : book.chapters) {
                if (c.index < index) {
                    before += c.text.length();
                }
                total += c.text.length();
            }
            info.startProgress = total == 0 ? 0f : before / (float) total;
            info.endProgress = total == 0 ? 1f : (before + chapter.text.length()) / (float) total;
            // The books here have no colours of their own: 0 leaves the reader's colours in force.
            info.innerBGColor = 0;
            info.innerFrontColor = 0;
            info.opts = chapter.opts;
            if (chapter.onlineUrl != null) {
                info.onlineInfo = new DataObject.AthOnlineInfo();
                info.onlineInfo.onlineUrl = chapter.onlineUrl;
                info.onlineInfo.optBits = chapter.opts;
                info.onlineInfo.byteSize = chapter.byteSize;
                info.onlineInfo.innerPath = chapter.uri;
                // An unpacked book keeps its downloaded chapters in place.
                if (new File(book.path).isDirectory()) {
                    info.onlineInfo.localPath = new File(book.path, chapter.uri).getPath();
                }
            }
            return info;
        }
    }

    public static int athPaginateChapter(long handle, int index, AthFuncCtrl fc) {
        Book book = book(handle);
        Chapter chapter = book == null ? null : book.chapter(index);
        if (chapter == null) {
            return 0;
        }
        synchronized (book) {
            return chapter.paginate(false);
        }
    }

    public static int athPaginateCachedChapter(long handle, int index, AthCachedChapterData data, AthFuncCtrl fc) {
        Book book = book(handle);
        Chapter chapter = book == null ? null : book.chapter(index);
        if (chapter == null || data == null) {
            return 0;
        }
        String text = data.dataString == null ? "" : data.dataString;
        File file = new File(text.startsWith("file://") ? text.substring(7) : text);
        try {
            if (text.length() < 1024 && file.isFile()) {
                text = new String(readAll(new FileInputStream(file)),
                        data.encoding == null ? "UTF-8" : data.encoding);
            }
        } catch (IOException e) {
            if (fc != null) {
                fc.pendingError = -4;
            }
            return 0;
        }
        synchronized (book) {
            chapter.title = data.title == null ? "" : data.title;
            chapter.text = text.indexOf('<') >= 0 ? htmlToText(text) : text.trim();
            return chapter.paginate(true);
        }
    }

    public static boolean athSetCachedChapterData(long handle, int index, AthCachedChapterData data) {
        return athPaginateCachedChapter(handle, index, data, null) > 0;
    }

    public static int athRepaginateChapter(long handle, int index, AthBookmark bookmark, AthFuncCtrl fc) {
        Book book = book(handle);
        Chapter chapter = book == null ? null : book.chapter(index);
        if (chapter == null) {
            return 0;
        }
        synchronized (book) {
            return chapter.paginate(true);
        }
    }

    public static void athDepaginateChapter(long handle, int index) {
        Book book = book(handle);
        Chapter chapter = book == null ? null : book.chapter(index);
        if (chapter != null) {
            synchronized (book) {
                chapter.layout = null;
                chapter.pageStarts = null;
            }
        }
    }

    public static int athAutoCreateAndPaginateCatalogChapter(long handle, AthFuncCtrl fc) {
        return 0;
    }

    // ---------------- rendering ----------------

    /**
     * Draws the page's lines into the bitmap; option bit 0x10 first fills it with the background
     * colour.
     */
    public static boolean athRenderPage(long handle, int index, int page, Object bitmap,
                                        AthCtMatrix matrix, AthRenderEx renderEx, AthFuncCtrl fc) {
        Book book = book(handle);
        Chapter chapter = book == null ? null : book.chapter(index);
        if (chapter == null || !(bitmap instanceof Bitmap)) {
            return false;
        }
        synchronized (book) {
            int pages = chapter.paginate(false);
            if (page < 0 || page >= pages) {
                return false;
            }
            Canvas canvas = new Canvas((Bitmap) bitmap);
            if (renderEx != null && (renderEx.renderOptions & 0x10) != 0) {
                canvas.drawColor(bgColor);
            }
            StaticLayout layout = chapter.layout;
            layout.getPaint().setColor(textColor);
            int first = layout.getLineForOffset(chapter.pageStarts[page]);
            int last = chapter.lastLine(page);
            int top = layout.getLineTop(first);
            canvas.save();
            canvas.translate(marginLeft(), marginTop() - top);
            canvas.clipRect(0, top, layout.getWidth(), layout.getLineBottom(last));
            layout.draw(canvas);
            canvas.restore();
            return true;
        }
    }

    public static boolean athRenderPageToBuffer(long handle, int index, int page, AthBufferCanvasParam param,
                                                AthCtMatrix matrix, AthRenderEx renderEx, AthFuncCtrl fc) {
        return false;
    }

    public static boolean athRenderPageToImageFile(long handle, int index, int page, String path, AthFuncCtrl fc) {
        return false;
    }

    public static AthPaginateRetInfo athGetPaginateRetInfo(long handle, int index, int page) {
        return null;
    }

    // ---------------- positions ----------------

    public static String athGetChapterURI(long handle, int index) {
        Book book = book(handle);
        Chapter chapter = book == null ? null : book.chapter(index);
        return chapter == null ? null : chapter.uri;
    }

    public static int athGetChapterByURI(long handle, String uri) {
        Book book = book(handle);
        if (book == null || uri == null) {
            return -1;
        }
        return book.chapterOf(uri);
    }

    public static int athGetChapterPageByURI(long handle, String uri) {
        return 0;
    }

    public static AthLine athGetLineByURL(long handle, String uri) {
        return null;
    }

    /** The position of a page's first character; data holds the page's text. */
    public static AthBookmark athGetBookmark(long handle, int index, int page, int line, int offset) {
        Book book = book(handle);
        Chapter chapter = book == null ? null : book.chapter(index);
        if (chapter == null) {
            return null;
        }
        synchronized (book) {
            int pages = chapter.paginate(false);
            if (page < 0 || page >= pages) {
                return new AthBookmark(0, index, 0, "");
            }
            int start = chapter.pageStarts[page];
            int end = page + 1 < pages ? chapter.pageStarts[page + 1] : chapter.layout.getText().length();
            return new AthBookmark(0, index, start,
                    chapter.layout.getText().subSequence(start, end).toString());
        }
    }

    public static int athGetChapterByBookmark(long handle, AthBookmark bookmark) {
        return bookmark == null ? -1 : bookmark.context;
    }

    /** The page of the bookmark's chapter that holds its offset. */
    public static int athGetChapterPageByBookmark(long handle, AthBookmark bookmark) {
        Book book = book(handle);
        Chapter chapter = book == null || bookmark == null ? null : book.chapter(bookmark.context);
        if (chapter == null) {
            return -1;
        }
        synchronized (book) {
            int pages = chapter.paginate(false);
            int page = 0;
            while (page + 1 < pages && chapter.pageStarts[page + 1] <= bookmark.position) {
                page++;
            }
            return page;
        }
    }

    public static AthLine athGetLineByBookmark(long handle, AthBookmark bookmark) {
        return null;
    }

    /** The line rectangles of a chapter text range, on every page it spans. */
    public static ArrayList<AthLine> athGetSelectedLinesByKeypoint(long handle, AthKeyPoint keyPoint) {
        ArrayList<AthLine> lines = new ArrayList<>();
        Book book = book(handle);
        Chapter chapter = book == null || keyPoint == null ? null : book.chapter(keyPoint.context);
        if (chapter == null) {
            return lines;
        }
        synchronized (book) {
            int pages = chapter.paginate(false);
            for (int page = 0; page < pages; page++) {
                for (AthRectArea r : chapter.rects(page, keyPoint.startPos, keyPoint.endPos)) {
                    AthLine line = new AthLine();
                    line.page = page;
                    line.startX = r.startX;
                    line.startY = r.startY;
                    line.endX = r.endX;
                    line.endY = r.endY;
                    lines.add(line);
                }
            }
        }
        return lines;
    }

    /** The line rectangles of the text between the rect's two corner points. */
    public static ArrayList<AthLine> athGetSelectedLinesByRect(long handle, int index, int page, AthRectArea rect) {
        ArrayList<AthKeyPoint> points = athGetKeypointByRect(handle, index, page, rect);
        if (points.isEmpty()) {
            return new ArrayList<>();
        }
        ArrayList<AthLine> lines = athGetSelectedLinesByKeypoint(handle, points.get(0));
        ArrayList<AthLine> onPage = new ArrayList<>();
        for (AthLine line : lines) {
            if (line.page == page) {
                onPage.add(line);
            }
        }
        return onPage;
    }

    /** The text between the rect's two corner points (start and end of a selection). */
    public static ArrayList<AthKeyPoint> athGetKeypointByRect(long handle, int index, int page, AthRectArea rect) {
        ArrayList<AthKeyPoint> points = new ArrayList<>();
        Book book = book(handle);
        Chapter chapter = book == null || rect == null ? null : book.chapter(index);
        if (chapter == null) {
            return points;
        }
        synchronized (book) {
            if (page < 0 || page >= chapter.paginate(false)) {
                return points;
            }
            int a = chapter.offsetAt(page, rect.startX, rect.startY);
            int b = chapter.offsetAt(page, rect.endX, rect.endY);
            int start = Math.min(a, b);
            int end = Math.max(a, b) + 1;
            end = Math.min(end, chapter.layout.getText().length());
            points.add(new AthKeyPoint(index, start, end,
                    chapter.layout.getText().subSequence(start, end).toString()));
        }
        return points;
    }

    /** The sentences of the page (the rect covers the page). */
    public static ArrayList<AthSentenceStruct> athGetSelectedSentencesByRect(long handle, int index, int page,
                                                                             AthRectArea rect) {
        Book book = book(handle);
        Chapter chapter = book == null ? null : book.chapter(index);
        if (chapter == null) {
            return new ArrayList<>();
        }
        synchronized (book) {
            return chapter.sentences(page, -1);
        }
    }

    /** The sentence under the point. */
    public static ArrayList<AthSentenceStruct> athGetSelectedSentencesByPoint(long handle, int index, int page,
                                                                              int startX, int startY, int endX, int endY) {
        Book book = book(handle);
        Chapter chapter = book == null ? null : book.chapter(index);
        if (chapter == null) {
            return new ArrayList<>();
        }
        synchronized (book) {
            if (page < 0 || page >= chapter.paginate(false)) {
                return new ArrayList<>();
            }
            return chapter.sentences(page, chapter.offsetAt(page, startX, startY));
        }
    }

    public static ArrayList<AthKeyPoint> athSearch(long handle, AthSearchParam param, AthFuncCtrl fc) {
        return new ArrayList<>();
    }

    public static ArrayList<AthObject> athGetObjectsInfo(long handle, int index, int page, int layerType) {
        return new ArrayList<>();
    }

    public static AthObject athGetObjectInfoByPos(long handle, int index, int page, int layerType, int x, int y) {
        return null;
    }

    public static byte[] athGetObjectRawData(long handle, String uri) {
        return null;
    }

    public static boolean athExportObjectRawData(long handle, String uri, String dstPath) {
        return false;
    }

    /** Takes the downloaded file of an online chapter as its text. */
    public static boolean athSaveCachedOnlineFile(long handle, String uri, String path) {
        Book book = book(handle);
        Chapter chapter = book == null || uri == null || path == null ? null : book.chapter(book.chapterOf(uri));
        if (chapter == null || !new File(path).isFile()) {
            return false;
        }
        try {
            String text = htmlToText(new String(readAll(new FileInputStream(path)), "UTF-8"));
            synchronized (book) {
                chapter.text = text;
                chapter.opts &= ~4;
                chapter.paginate(true);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static String athExportChapterText(long handle, int index, int count) {
        Book book = book(handle);
        Chapter chapter = book == null ? null : book.chapter(index);
        return chapter == null ? null : chapter.text;
    }

    public static boolean athPostOpenEPubInitLayoutOptions(long handle, int options) {
        return book(handle) != null;
    }

    public static boolean athPostOpenEPubSetReplaceCopyRightBeforeInitLayoutOptions(long handle,
                                                                                   AthBookCopyRightPageInfo info) {
        return book(handle) != null;
    }

    // ---------------- the engine's own work ----------------

    private static int marginLeft() {
        return style.margin == null ? 0 : style.margin.left;
    }

    private static int marginTop() {
        return style.margin == null ? 0 : style.margin.top;
    }

    private static synchronized StaticLayout layOut(String title, String text) {
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        float size = baseFontSize * (zoom > 0 ? zoom : 1f) * (textZoom > 0 ? textZoom : 1f);
        paint.setTextSize(size);
        paint.setColor(textColor);
        Typeface typeface = style.fontCJK == null ? null : FONTS.get(style.fontCJK);
        if (typeface != null) {
            paint.setTypeface(typeface);
        }
        SpannableStringBuilder sb = new SpannableStringBuilder();
        if (title.length() > 0) {
            sb.append(title).append('\n');
            float ratio = textStyle != null && textStyle.chTitle != null && textStyle.chTitle.size > 0
                    ? textStyle.chTitle.size : 1.3f;
            sb.setSpan(new RelativeSizeSpan(ratio), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        int indent = (int) (style.indentCJK * size);
        for (String para : text.split("\n")) {
            int start = sb.length();
            sb.append(para).append('\n');
            if (indent > 0) {
                sb.setSpan(new LeadingMarginSpan.Standard(indent, 0), start, sb.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        int right = style.margin == null ? 0 : style.margin.right;
        int width = Math.max(1, screenWidth - marginLeft() - right);
        float lineHeight = style.lineHeight > 0 ? style.lineHeight : 1.5f;
        return new StaticLayout(sb, paint, width, Layout.Alignment.ALIGN_NORMAL,
                lineHeight * (lineHeightScale > 0 ? lineHeightScale : 1f), 0f, false);
    }

    private static synchronized int pageHeight() {
        int bottom = style.margin == null ? 0 : style.margin.bottom;
        return Math.max(1, screenHeight - marginTop() - bottom);
    }

    static String htmlToText(String html) {
        String s = html.replaceAll("(?is)<(head|script|style)[^>]*>.*?</\\1>", "")
                .replaceAll("(?i)<br[^>]*>", "\n")
                .replaceAll("(?i)</(p|div|h[1-6]|li|tr|blockquote)>", "\n")
                .replaceAll("<[^>]*>", "");
        s = s.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"").replace("&apos;", "'");
        Matcher m = Pattern.compile("&#(x?)([0-9a-fA-F]+);").matcher(s);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            int code = Integer.parseInt(m.group(2), m.group(1).isEmpty() ? 10 : 16);
            m.appendReplacement(sb, Matcher.quoteReplacement(new String(Character.toChars(code))));
        }
        m.appendTail(sb);
        s = sb.toString().replace("&amp;", "&");
        StringBuilder out = new StringBuilder();
        for (String line : s.split("\n")) {
            String t = line.trim();
            if (t.length() > 0) {
                out.append(out.length() > 0 ? "\n" : "").append(t);
            }
        }
        return out.toString();
    }

    static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static class Chapter {
        final int index;
        String title;
        final String uri;
        String text;
        /** The chapter flags (2 pay, 4 to download) and, for an online chapter, where it is. */
        int opts;
        String onlineUrl;
        int byteSize;
        StaticLayout layout;
        /** The text offset in {@link #layout} where each page begins. */
        int[] pageStarts;
        int version = -1;

        Chapter(int index, String title, String uri, String text) {
            this.index = index;
            this.title = title;
            this.uri = uri;
            this.text = text;
        }

        /** Lays the chapter out when that wasn't done with the current settings; answers the page count. */
        int paginate(boolean force) {
            if (!force && pageStarts != null && version == layoutVersion) {
                return pageStarts.length;
            }
            version = layoutVersion;
            layout = layOut(title, text);
            int height = pageHeight();
            List<Integer> starts = new ArrayList<>();
            int line = 0;
            int lines = layout.getLineCount();
            while (line < lines) {
                starts.add(layout.getLineStart(line));
                int top = layout.getLineTop(line);
                line++;
                while (line < lines && layout.getLineBottom(line) - top <= height) {
                    line++;
                }
            }
            pageStarts = new int[starts.size()];
            for (int i = 0; i < pageStarts.length; i++) {
                pageStarts[i] = starts.get(i);
            }
            return pageStarts.length;
        }

        /** Whether the page is one of the chapter's laid-out pages. */
        boolean laidOut(int page) {
            return pageStarts != null && page >= 0 && page < pageStarts.length;
        }

        /** The chapter text offset at a point of the page; -1 for a page outside the layout. */
        int offsetAt(int page, int x, int y) {
            if (!laidOut(page)) {
                return -1;
            }
            int first = layout.getLineForOffset(pageStarts[page]);
            int line = layout.getLineForVertical(y - marginTop() + layout.getLineTop(first));
            line = Math.max(first, Math.min(line, lastLine(page)));
            return layout.getOffsetForHorizontal(line, x - marginLeft());
        }

        /** The rectangles, in page pixels, of the part of [start, end) that lies on the page. */
        List<AthRectArea> rects(int page, int start, int end) {
            List<AthRectArea> rects = new ArrayList<>();
            if (!laidOut(page)) {
                return rects;
            }
            int first = layout.getLineForOffset(pageStarts[page]);
            int top = layout.getLineTop(first) - marginTop();
            for (int line = first; line <= lastLine(page); line++) {
                int s = Math.max(start, layout.getLineStart(line));
                int e = Math.min(end, layout.getLineEnd(line));
                if (s >= e) {
                    continue;
                }
                int left = (int) layout.getPrimaryHorizontal(s);
                int right = e < layout.getLineEnd(line) ? (int) layout.getPrimaryHorizontal(e)
                        : (int) layout.getLineRight(line);
                rects.add(new AthRectArea(left + marginLeft(), layout.getLineTop(line) - top,
                        Math.max(left, right) + marginLeft(), layout.getLineBottom(line) - top));
            }
            return rects;
        }

        /** The sentences of a page, or only the one holding the offset when it is not -1. */
        ArrayList<AthSentenceStruct> sentences(int page, int offset) {
            ArrayList<AthSentenceStruct> list = new ArrayList<>();
            if (!laidOut(page)) {
                return list;
            }
            CharSequence text = layout.getText();
            int pageEnd = page + 1 < pageStarts.length ? pageStarts[page + 1] : text.length();
            int start = pageStarts[page];
            for (int i = start; i < pageEnd; i++) {
                char c = text.charAt(i);
                boolean last = i == pageEnd - 1;
                if (!last && "\n。！？!?.；;".indexOf(c) < 0) {
                    continue;
                }
                int end = i + 1;
                String data = text.subSequence(start, end).toString();
                if (data.trim().length() > 0 && (offset < 0 || (offset >= start && offset < end))) {
                    AthSentenceStruct sentence = new AthSentenceStruct();
                    sentence.data = data;
                    sentence.lineRects = rects(page, start, end);
                    list.add(sentence);
                }
                start = end;
            }
            return list;
        }

        int lastLine(int page) {
            if (page + 1 < pageStarts.length) {
                return layout.getLineForOffset(pageStarts[page + 1]) - 1;
            }
            return layout.getLineCount() - 1;
        }
    }

    private static class Book {
        String path;
        final List<Chapter> chapters = new ArrayList<>();
        final List<AthToc> toc = new ArrayList<>();

        Chapter chapter(int index) {
            return index >= 0 && index < chapters.size() ? chapters.get(index) : null;
        }

        int chapterOf(String uri) {
            String file = uri.split("#")[0];
            for (Chapter c : chapters) {
                if (c.uri != null && (c.uri.equals(file) || c.uri.endsWith("/" + file))) {
                    return c.index;
                }
            }
            return -1;
        }

        /**
         * container.xml, then the OPF's manifest and spine; the TOC from the NCX or the nav page.
         * The EPUB is a zip file or a folder it was unpacked into.
         */
        void readEpub(String file) throws Exception {
            path = file;
            File folder = new File(file);
            ZipFile zip = null;
            if (!folder.isDirectory()) {
                try {
                    zip = new ZipFile(file);
                } catch (IOException e) {
                    throw new IOException("not an epub", e);
                }
            }
            try {
                if (!has(zip, folder, "META-INF/container.xml")) {
                    throw new IOException("no container");
                }
                String opfPath = attr(read(zip, folder, "META-INF/container.xml"), "rootfile", "full-path").get(0);
                String base = opfPath.contains("/") ? opfPath.substring(0, opfPath.lastIndexOf('/') + 1) : "";
                Map<String, String> hrefs = new HashMap<>();
                Map<String, String[]> online = new HashMap<>();
                String ncx = null;
                String nav = null;
                List<String> spine = new ArrayList<>();
                XmlPullParser p = parser(read(zip, folder, opfPath));
                for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
                    if (e != XmlPullParser.START_TAG) {
                        continue;
                    }
                    if ("item".equals(p.getName())) {
                        String href = base + p.getAttributeValue(null, "href");
                        hrefs.put(p.getAttributeValue(null, "id"), href);
                        if (p.getAttributeValue(null, "ath:url") != null) {
                            online.put(href, new String[]{p.getAttributeValue(null, "ath:opts"),
                                    p.getAttributeValue(null, "ath:url"), p.getAttributeValue(null, "ath:size")});
                        }
                        if ("application/x-dtbncx+xml".equals(p.getAttributeValue(null, "media-type"))) {
                            ncx = href;
                        }
                        String props = p.getAttributeValue(null, "properties");
                        if (props != null && props.contains("nav")) {
                            nav = href;
                        }
                    } else if ("itemref".equals(p.getName())) {
                        spine.add(p.getAttributeValue(null, "idref"));
                    }
                }
                for (String id : spine) {
                    String href = hrefs.get(id);
                    String[] onlineInfo = online.get(href);
                    if (onlineInfo != null && !has(zip, folder, href)) {
                        Chapter c = new Chapter(chapters.size(), "", href, "");
                        c.opts = Integer.parseInt(onlineInfo[0]);
                        c.onlineUrl = onlineInfo[1];
                        c.byteSize = Integer.parseInt(onlineInfo[2]);
                        chapters.add(c);
                        continue;
                    }
                    if (href == null || !has(zip, folder, href)) {
                        continue;
                    }
                    String html = read(zip, folder, href);
                    Matcher t = Pattern.compile("(?is)<title[^>]*>(.*?)</title>").matcher(html);
                    String title = t.find() ? htmlToText(t.group(1)) : "";
                    chapters.add(new Chapter(chapters.size(), title, href, htmlToText(html)));
                    if (onlineInfo != null) {
                        // A downloaded online chapter: still a pay chapter, no longer to download.
                        chapters.get(chapters.size() - 1).opts = Integer.parseInt(onlineInfo[0]) & ~4;
                    }
                }
                if (ncx != null && has(zip, folder, ncx)) {
                    readNcx(read(zip, folder, ncx), dir(ncx));
                } else if (nav != null && has(zip, folder, nav)) {
                    readNav(read(zip, folder, nav), dir(nav));
                }
                for (AthToc item : toc) {
                    Chapter c = chapter(item.chapter);
                    if (c != null && c.title.length() == 0) {
                        c.title = item.title;
                    }
                }
            } finally {
                if (zip != null) {
                    zip.close();
                }
            }
        }

        private void readNcx(String xml, String dir) throws Exception {
            XmlPullParser p = parser(xml);
            int depth = 0;
            String label = null;
            for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
                if (e == XmlPullParser.START_TAG && "navPoint".equals(p.getName())) {
                    depth++;
                    label = null;
                } else if (e == XmlPullParser.END_TAG && "navPoint".equals(p.getName())) {
                    depth--;
                } else if (e == XmlPullParser.START_TAG && "text".equals(p.getName()) && label == null) {
                    label = p.nextText().trim();
                } else if (e == XmlPullParser.START_TAG && "content".equals(p.getName())) {
                    addToc(label, dir + p.getAttributeValue(null, "src"), depth);
                }
            }
        }

        private void readNav(String html, String dir) {
            Matcher m = Pattern.compile("(?is)<(/?)ol[^>]*>|<a[^>]*href=\"([^\"]*)\"[^>]*>(.*?)</a>").matcher(html);
            int depth = 0;
            while (m.find()) {
                if (m.group(2) == null) {
                    depth += m.group(1).isEmpty() ? 1 : -1;
                } else {
                    addToc(htmlToText(m.group(3)), dir + m.group(2), depth);
                }
            }
        }

        private void addToc(String title, String uri, int level) {
            AthToc item = new AthToc();
            item.title = title == null ? "" : title;
            item.uri = uri;
            item.level = Math.max(1, level);
            item.chapter = chapterOf(uri);
            item.opts = item.chapter < 0 ? 0 : chapters.get(item.chapter).opts;
            toc.add(item);
        }

        private static String dir(String path) {
            return path.contains("/") ? path.substring(0, path.lastIndexOf('/') + 1) : "";
        }

        private static boolean has(ZipFile zip, File folder, String name) {
            return zip != null ? zip.getEntry(name) != null : new File(folder, name).isFile();
        }

        private static String read(ZipFile zip, File folder, String name) throws IOException {
            if (!has(zip, folder, name)) {
                throw new IOException("missing " + name);
            }
            InputStream in = zip != null ? zip.getInputStream(zip.getEntry(name)) : new FileInputStream(new File(folder, name));
            return new String(readAll(in), "UTF-8");
        }

        private static XmlPullParser parser(String xml) throws Exception {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser p = factory.newPullParser();
            p.setInput(new StringReader(xml));
            return p;
        }

        private static List<String> attr(String xml, String tag, String name) throws Exception {
            List<String> values = new ArrayList<>();
            XmlPullParser p = parser(xml);
            for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
                if (e == XmlPullParser.START_TAG && tag.equals(p.getName())) {
                    values.add(p.getAttributeValue(null, name));
                }
            }
            if (values.isEmpty()) {
                throw new IOException("no " + tag);
            }
            return values;
        }
    }
}
