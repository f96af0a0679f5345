/*
 * Supplies chapter content to the reading SDK as HTML built from MiaoduDataProvider data, and
 * keeps the per-chapter state in ChapterStateCache up to date. requestChapter answers at once for
 * cached chapters and otherwise queues a LoadChapterTask. Finished or failed loads go through
 * notifyChapterLoaded on the main thread, which records the state and tells the
 * ChapterIndexListener. Each load is followed by a background PreloadTask over nearby chapters,
 * and getChapterUri renders cached content into the HTML template. The constructor marks chapters
 * that already have content, so the provider's catalog has to be loaded first, since an unloaded
 * catalog counts as zero chapters.
 */
package com.bravadex.tmreader.reader.frontispiece;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bravadex.android.readsdk.api.CryptoParams;
import com.bravadex.android.readsdk.content.ChapterSource;
import com.bravadex.tmreader.reader.book.ChapterIndexListener;
import com.bravadex.tmreader.reader.book.ReaderTaskRunner;
import com.bravadex.tmreader.reader.frontispiece.content.GoldenPhraseData;
import com.bravadex.tmreader.reader.model.ChapterAccessState;
import com.bravadex.tmreader.reader.model.ChapterInfo;
import com.bravadex.tmreader.reader.model.ChapterStateCache;
import com.melnetro.android.bookinfo.PayBookInfo;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class MiaoduChapterSource implements ChapterSource {

    /**
     * Queue for load and preload tasks; it is shut down in onDestroy.
     */
    private final ReaderTaskRunner taskQueue = new ReaderTaskRunner();
    /**
     * Task results are posted here so that state changes, listener calls and callbacks all happen
     * on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final MiaoduDataProvider chapterProvider;
    private final ChapterStateCache readerModel;
    private final PayBookInfo bookInfo;
    private final ChapterIndexListener chapterListener;

    MiaoduChapterSource(MiaoduDataProvider chapterInfoProvider, ChapterStateCache readerModel,
                               ChapterIndexListener chapterListener) {
        this.chapterProvider = chapterInfoProvider;
        this.readerModel = readerModel;
        bookInfo = readerModel.getBookInfo();
        this.chapterListener = chapterListener;
        // Runs at construction so that chapters with cached content already have state 1 before
        // any request arrives.
        syncChapterStates();
    }

    @Override
    public String getName() {
        return bookInfo.getBookName();
    }

    @Override
    public int getChapterCount() {
        return chapterProvider.getChapterCount();
    }

    @Override
    public String getChapterTitle(int chapterIndex) {
        return null;
    }

    @Override
    public CryptoParams getChapterMark(int chapterIndex) {
        return null;
    }

    @Override
    public boolean requestChapter(int chapterIndex, ChapterCallback callback) {
        if (chapterIndex == -1) {
            taskQueue.runBackgroundTask(new PreloadTask(chapterIndex));
            return false;
        }
        if (chapterProvider.isChapterCached(chapterIndex)) {
            notifyChapterLoaded(chapterIndex, true);
            taskQueue.runBackgroundTask(new PreloadTask(chapterIndex));
            return true;
        }
        setChapterState(chapterIndex, -6);
        taskQueue.runTask(new LoadChapterTask(chapterIndex, callback));
        return false;
    }

    @Override
    public boolean hasChapter(int chapterIndex) {
        return readerModel.isChapterDownloading(chapterIndex);
    }

    @Override
    public String getChapterUri(int chapterIndex) {
        GoldenPhraseData chapterData = chapterProvider.loadCachedChapter(chapterIndex);
        if (chapterData == null) {
            return null;
        }
        return buildHtml(chapterProvider.getCatalogItem(chapterIndex), chapterData);
    }

    private String buildHtml(ChapterInfo chapter, GoldenPhraseData chapterData) {
        if (chapter == null || chapterData == null) {
            return null;
        }
        return String.format(Locale.getDefault(), HTML_TEMPLATE,
                nullToEmpty(chapter.getTitle()),
                nullToEmpty(chapter.getVolumeId()),
                nullToEmpty(chapterData.getContent()),
                getAuthorText(chapter.getLevel2()),
                getCopyrightText(chapter.getLevel2()));
    }

    /**
     * Only the last chapter, where level2 equals the count minus 1 (index 9 of 10 chapters), shows
     * the author line, and only when the book category is non-empty.
     */
    private String getAuthorText(int index) {
        if (index == chapterProvider.getChapterCount() - 1 && !TextUtils.isEmpty(bookInfo.getBookCategory())) {
            return "撰稿人 " + bookInfo.getBookCategory();
        } else {
            return "";
        }
    }

    private String getCopyrightText(int index) {
        if (index == chapterProvider.getChapterCount() - 1) {
            return bookInfo.getBookLanguage();
        } else {
            return "";
        }
    }

    @Override
    public void onDestroy() {
        taskQueue.onDestroy();
    }

    /**
     * Sets state 1 for each chapter whose content is in memory or in a non-empty file, then also
     * sets it for index -1.
     */
    private void syncChapterStates() {
        int chapterCount = chapterProvider.getChapterCount();
        for (int i = 0; i < chapterCount; i++) {
            if (chapterProvider.isChapterCached(i)) {
                setChapterState(i, 1);
            }
        }
        setChapterState(-1, 1);
    }

    /**
     * Reuses the state object already in the cache or registers a new one, then updates it in
     * place so readers of the cache see the change.
     */
    private void setChapterState(int chapterIndex, int state) {
        ChapterAccessState chapterState = readerModel.getChapterState(chapterIndex);
        if (null == chapterState) {
            chapterState = new ChapterAccessState();
            readerModel.putChapterStateIfAbsent(chapterIndex, chapterState);
        }
        chapterState.setState(state);
    }

    /**
     * Loads from one chapter before the start index to six after it, so a start of 4 covers 3
     * through 10, with negative indexes skipped. Each result is posted to the main thread.
     * Cancellation is checked only after a chapter finishes, so the chapter in progress still
     * completes and is reported.
     */
    private class PreloadTask implements ReaderTaskRunner.CancellableTask {

        private final int startIndex;
        private AtomicBoolean cancelled;

        private PreloadTask(int index) {
            startIndex = index;
            cancelled = new AtomicBoolean(false);
        }

        @Override
        public void cancel() {
            cancelled.set(true);
        }

        @Override
        public void run() {
            for (int i = startIndex - 1; i <= startIndex + 6; i++) {
                if (i < 0 || i > chapterProvider.getChapterCount()) {
                    continue;
                }
                final int chapterIndex = i;
                final GoldenPhraseData chapter = chapterProvider.loadChapter(chapterIndex);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyChapterLoaded(chapterIndex, chapter != null);
                    }
                });
                if (cancelled.get()) {
                    break;
                }
            }
        }
    }

    /**
     * Success sets state 1 and passes the index to the listener; failure sets -1 and notifies no
     * one.
     */
    private void notifyChapterLoaded(int chapterIndex, boolean success) {
        if (!success) {
            setChapterState(chapterIndex, -1);
        } else {
            setChapterState(chapterIndex, 1);
            if (chapterListener != null) {
                chapterListener.onChapterIndexChanged(chapterIndex);
            }
        }
    }

    /**
     * Loads one chapter through loadChapter, which checks memory, then disk, then the network. If
     * the task is cancelled during the load, nothing is reported and no preload starts. Otherwise
     * the state update and callback run on the main thread, calling onError when there is no
     * content and onSuccess when there is.
     */
    private class LoadChapterTask implements ReaderTaskRunner.CancellableTask {

        private final int chapterIndex;
        private final ChapterCallback callback;
        private AtomicBoolean cancelled;

        private LoadChapterTask(int index, ChapterCallback cb) {
            chapterIndex = index;
            callback = cb;
            cancelled = new AtomicBoolean(false);
        }

        @Override
        public void cancel() {
            cancelled.set(true);
        }

        @Override
        public void run() {
            final GoldenPhraseData chapter = chapterProvider.loadChapter(chapterIndex);
            if (cancelled.get()) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyChapterLoaded(chapterIndex, chapter != null);
                    if (callback != null) {
                        if (chapter == null) {
                            callback.onError();
                        } else {
                            callback.onSuccess();
                        }
                    }
                }
            });
            // The preload is queued whether or not this chapter loaded.
            taskQueue.runBackgroundTask(new PreloadTask(chapterIndex));
        }
    }

    private String nullToEmpty(String text) {
        return text == null ? "" : text;
    }

    /**
     * Has five %s slots; each %% escapes a literal percent sign in the CSS margins so that
     * String.format keeps it.
     */
    private static final String HTML_TEMPLATE =
            "" +
                    "<html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"zh-CN\">" +
                    "<head>" +
                    "<meta http-equiv=\"Content-Type\" content=\"application/xhtml+xml; charset=utf-8\"/>" +
                    "<style type=\"text/css\">" +
                    "#miaodu_title{line-height:1.2em; font-size:1.59em; margin-top:30%%; text-indent:0em; font-family: 'dfsonggb std';}" +
                    "#miaodu_subtitle{line-height:1.2em; font-size:1.2em; margin-top:5%%; text-indent:0em; font-family: 'dfsonggb std';}" +
                    "#miaodu_author{line-height:1em; font-size:0.8em; margin-top:32.4pt; opacity:0.6; text-indent:0em;}" +
                    "#miaodu_copyright{line-height:1.2em; font-size:0.8em; margin-top:10pt; opacity:0.6; text-indent:0em;}" +
                    "#miaodu_body{font-size:1.0em}" +
                    "</style></head>" +
                    "<body id=\"miaodu_body\">" +
                    "<H1 id=\"miaodu_title\">%s</H1>" +
                    "<H2 id=\"miaodu_subtitle\">%s</H2>" +
                    "%s" +
                    "<P id=\"miaodu_author\">%s</P>" +
                    "<P id=\"miaodu_copyright\">%s</P>" +
                    "</body></html>";

}
