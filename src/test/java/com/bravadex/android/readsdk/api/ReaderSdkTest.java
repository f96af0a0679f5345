/*
 * setUp builds one OpenGlReadView, one PageNavigator and the ReaderSdk that joins them. It applies
 * settings whose font comes from a copied test resource, and lays the view out at 320×470. Each
 * test writes a two-chapter EPUB into the cache directory and opens it. The first test checks the
 * contents list, waits for the first page to be drawn and compares sentence and selection
 * rectangles. The second maps a bookmark to a page, and the third checks the error raised for a
 * missing file.
 */
package com.bravadex.android.readsdk.api;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Looper;

import com.bravadex.android.readsdk.content.PageNavigator;
import com.bravadex.android.readsdk.content.ReadController;
import com.bravadex.android.readsdk.exception.LocalBookOpenException;
import com.bravadex.android.readsdk.exception.LocalFileNotFoundException;
import com.bravadex.android.readsdk.view.OpenGlReadView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reading job: a local EPUB opens through ReaderSdk with the program's view and loader, is
 * paginated with the reader's settings and its first page is drawn into the page bitmap.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderSdkTest {

    /**
     * The first paragraph of chapter one; the tests look for it in the page text, the sentence
     * list and the selection.
     */
    private static final String FIRST = "Once upon a time there was a reader engine.";

    private Application app;
    private ReaderSdk sdk;
    /**
     * Kept apart from sdk because the tests read bitmaps, selections and bookmarks directly from
     * it.
     */
    private PageNavigator reader;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        OpenGlReadView view = new OpenGlReadView(app);
        reader = new PageNavigator();
        sdk = new ReaderSdk(app, view, reader);
        ReaderSettings2 settings = new ReaderSettings2();
        // The font is copied out of the classpath into a real file because the settings take a
        // path; setUp rewrites it before each test.
        settings.setHeaderText(copyResource("fonts/DroidSans.ttf", "reader.ttf").getPath());
        // These two calls supply Color.BLACK and Color.WHITE. darkPixels counts samples whose red
        // channel is under 100, which dark ink on a white page gives.
        settings.setFontSize(Color.BLACK);
        settings.setBgColor(Color.WHITE);
        sdk.openWithSettings(ReaderSettings.createDefault(app), settings);
        // Gives the view its 320×470 bounds after openWithSettings and before any book opens.
        view.layout(0, 0, 320, 470);
    }

    @Test
    public void opensEpubAndDrawsFirstPage() throws Exception {
        sdk.openBookAt(writeEpub().getPath(), null);

        List<TocItem> toc = sdk.getPageLines();
        // toc.ncx has two navPoints, so there are two entries. The second is labelled Second and
        // points at c2.xhtml, the second spine item, hence chapter index 1.
        assertEquals(2, toc.size());
        assertEquals("Second", toc.get(1).getTitle());
        assertEquals(1, toc.get(1).getChapterIndex());

        // Bookmark(0, 0, 0) is the start of chapter one.
        sdk.jumpToBookmark(new Bookmark(0, 0, 0));
        // The page may be drawn later on the main looper, so waitForText keeps pumping it until
        // text shows up.
        Bitmap page = waitForText(reader.getFrontBitmap());
        assertTrue(sdk.getChapterTitle(2).contains(FIRST));
        // The same threshold that waitForText polls for; a blank white page counts 0.
        assertTrue(darkPixels(page) > 50);

        // voice reading and notes work on the sentences and selections of the shown page
        SentenceInfo sentence = sdk.getPageElements().get(1);
        // Element 1 of the page's list is the sentence holding the first paragraph.
        assertEquals(FIRST, sentence.getContent());
        Rect line = sentence.getRectList().get(0);
        // Points one pixel inside each end of the first line, at its vertical centre, so the
        // selection spans that line's text.
        SdkSelectionInfo selection = reader.getSelectionInfo(new Point(line.left + 1, line.centerY()),
                new Point(line.right - 1, line.centerY()));
        assertTrue(selection.getContent().startsWith("Once upon"));
        // The highlight for the selection's offsets must begin where the sentence's first line
        // begins.
        Rect highlight = reader.getHighlightRects(selection.getStartOffset(), selection.getEndOffset()).get(0);
        assertEquals(line.top, highlight.top);
        assertEquals(line.left, highlight.left);
    }

    @Test
    public void bookmarksMapToTheirPages() throws Exception {
        sdk.openBookAt(writeEpub().getPath(), null);
        ReadController controller = reader.getController();
        // Chapter 1 holds the sixty long paragraphs, so at 320×470 it spans several pages.
        int pages = sdk.getEngineConfig().getChapter(controller, 1).getPageCount();
        assertTrue(pages > 2);

        // Chapter 1, page 2. The offset is positive because that page does not begin at the
        // chapter's start, and getBookmarkPageIndex maps the offset back to 2.
        Bookmark mark = reader.createBookmark(1, 2);
        assertEquals(1, mark.getChapterIndex());
        assertTrue(mark.getOffset() > 0);
        assertEquals(2, reader.getBookmarkPageIndex(mark));
    }

    @Test
    public void missingBookIsReported() throws Exception {
        try {
            // Nothing writes none.epub, so opening fails, and the LocalBookOpenException carries a
            // LocalFileNotFoundException as its cause.
            sdk.openBookAt(new File(app.getCacheDir(), "none.epub").getPath(), null);
            fail();
        } catch (LocalBookOpenException e) {
            assertTrue(e.getCause() instanceof LocalFileNotFoundException);
        }
    }

    private Bitmap waitForText(Bitmap page) throws InterruptedException {
        // At most 100 rounds of idling the main looper and sleeping 50 ms, about five seconds. The
        // bitmap is returned whether or not text appeared, and the caller's assertion decides.
        for (int i = 0; i < 100 && darkPixels(page) <= 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return page;
    }

    /**
     * Dark pixels in the body of the page, below the header and above the status bar.
     */
    private static int darkPixels(Bitmap page) {
        int count = 0;
        // Samples every second row and column between one eighth and three quarters of the height.
        // On a 470-pixel-high page that is rows 58 to 350, and a 320-wide page gives 160 samples
        // per row. Only the red channel is read, so white (255) is skipped and black (0) counts.
        for (int y = page.getHeight() / 8; y < page.getHeight() * 3 / 4; y += 2) {
            for (int x = 0; x < page.getWidth(); x += 2) {
                if (Color.red(page.getPixel(x, y)) < 100) {
                    count++;
                }
            }
        }
        return count;
    }

    private File copyResource(String name, String target) throws Exception {
        File file = new File(app.getCacheDir(), target);
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(name);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            // The resource must be on the test classpath, otherwise in is null and read throws;
            // read returns -1 at end of stream, which ends the loop.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
        return file;
    }

    private File writeEpub() throws Exception {
        StringBuilder longText = new StringBuilder();
        // Sixty paragraphs make the second chapter long enough to span several pages, which
        // bookmarksMapToTheirPages relies on.
        for (int i = 0; i < 60; i++) {
            longText.append("<p>Paragraph ").append(i)
                    .append(" of the second chapter, long enough to wrap over several lines.</p>");
        }
        File file = new File(app.getCacheDir(), "book.epub");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            // Entries in order: mimetype first, then container.xml pointing at OEBPS/content.opf,
            // the package with manifest and spine, the NCX contents list, and the two chapters.
            put(zip, "mimetype", "application/epub+zip");
            put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\""
                    + " xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles>"
                    + "<rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/>"
                    + "</rootfiles></container>");
            // Spine order c1 then c2 fixes chapter indices 0 and 1, and toc="ncx" names the
            // contents file.
            put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\"?><package version=\"2.0\">"
                    + "<manifest><item id=\"c1\" href=\"c1.xhtml\" media-type=\"application/xhtml+xml\"/>"
                    + "<item id=\"c2\" href=\"c2.xhtml\" media-type=\"application/xhtml+xml\"/>"
                    + "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/></manifest>"
                    + "<spine toc=\"ncx\"><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>");
            put(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\"?><ncx><navMap>"
                    + "<navPoint id=\"n1\"><navLabel><text>First</text></navLabel><content src=\"c1.xhtml\"/></navPoint>"
                    + "<navPoint id=\"n2\"><navLabel><text>Second</text></navLabel><content src=\"c2.xhtml\"/></navPoint>"
                    + "</navMap></ncx>");
            // &amp; is an XML entity, so the chapter is read as XHTML rather than as plain text.
            put(zip, "OEBPS/c1.xhtml", "<html><head><title>First</title></head><body><p>" + FIRST
                    + "</p><p>It opened a book &amp; read it.</p></body></html>");
            put(zip, "OEBPS/c2.xhtml", "<html><head><title>Second</title></head><body>" + longText
                    + "</body></html>");
        }
        return file;
    }

    private static void put(ZipOutputStream zip, String name, String text) throws Exception {
        // Each call writes one whole entry as UTF-8 and closes it, ready for the next
        // putNextEntry.
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }
}
