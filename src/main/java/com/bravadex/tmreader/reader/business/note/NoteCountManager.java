/*
 * Supplies the per-chapter note counts that the page note mark shows. Each count is a server
 * figure for the chapter plus the local notes for that chapter. Server counts are fetched for a
 * chapter and its two neighbours in one request, on a worker task, and cached in
 * chapterNoteCounts. Fetching stays off until loadCurrentChapterNotes is first called, and only
 * one request is in flight at a time. Adding or removing a local note, or a forced fetch result,
 * redraws the mark and calls each registered Refresher.
 */
package com.bravadex.tmreader.reader.business.note;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;

import com.bravadex.android.readsdk.api.ReaderSdk;
import com.bravadex.android.readsdk.feature.page.PageFeature;
import com.bravadex.reader.note.count.NoteCountSource;
import com.bravadex.reader.note.count.NoteMarkView;
import com.bravadex.reader.note.model.BookNote;
import com.bravadex.tmreader.business.note.NoteDataSource;
import com.bravadex.tmreader.business.note.chapternotes.ChapterNotesDialog;
import com.bravadex.tmreader.common.api.APIConstants;
import com.bravadex.tmreader.common.network.loader.SignConstants;
import com.bravadex.tmreader.common.network.loader.StringLoader;
import com.bravadex.tmreader.common.network.model.StringResponseInfo;
import com.bravadex.tmreader.common.network.request.RequestParams;
import com.bravadex.tmreader.common.utils.ToastHelper;
import com.bravadex.tmreader.reader.model.ChapterStateCache;
import com.bravadex.tmreader.reader.model.ThemeChangeListener;
import com.bravadex.tmreader.reader.theme.ThemePalette;
import com.bravadex.tmreader.util.FileLogger;
import com.bravadex.android.utils.CollectionUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.melnetro.android.AppConfig;
import com.melnetro.android.main.R;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoteCountManager implements NoteCountSource, ThemeChangeListener {
    private final ReaderSdk readSdk;
    private final ChapterStateCache bookModel;
    private final NoteRepository noteRepository;
    private final NoteDataSource chapterNotesProvider;
    /**
     * Chapter index to server note count. A missing key reads as -1 and means "not fetched yet".
     */
    private SparseIntArray chapterNoteCounts = new SparseIntArray();
    private TaskManager taskManager = new TaskManager();
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Gate for every fetch. It is set once by loadCurrentChapterNotes and never cleared.
     */
    private boolean countsRequested = false;
    private List<Refresher> listeners = new CopyOnWriteArrayList<>();
    /**
     * True while a request runs. It is set in fetchCounts and cleared in the UI task that receives
     * the result.
     */
    private boolean loading;
    private final NoteMarkView noteRenderer;
    /**
     * Only additions and removals change a chapter's count, so loads and updates are ignored.
     */
    private NoteChangeListener noteChangeListener = new NoteChangeListener() {
        @Override
        public void onNotesLoaded(List<BookNote> bookNotes) {
        }

        @Override
        public void onNoteAdded(BookNote bookNote) {
            notifyNoteChanged();
        }

        @Override
        public void onNoteUpdated(BookNote bookNote) {

        }

        @Override
        public void onNoteRemoved(BookNote bookNote) {
            notifyNoteChanged();
        }
    };

    public NoteCountManager(ReaderSdk readSdk, ChapterStateCache bookModel, NoteRepository noteRepository, NoteEditor noteEditor) {
        this.readSdk = readSdk;
        this.bookModel = bookModel;
        this.noteRepository = noteRepository;
        // The mark view receives this object as its NoteCountSource, so it calls back into
        // getNoteCount and hasNotes when drawing.
        this.noteRenderer = new NoteMarkView(readSdk, this);
        readSdk.addExtension(new PageFeature(readSdk, noteRenderer));
        // addListener calls onNotesLoaded at once, which is a no-op here.
        noteRepository.addListener(noteChangeListener);
        // The chapter notes dialog opened by openNotes uses this NoteActions for its list and edit
        // actions.
        chapterNotesProvider = new NoteActions(readSdk.getContext(), noteRepository, noteEditor);
    }

    public void applyTheme(ThemePalette theme) {
        noteRenderer.applyTheme(theme);
    }

    @Override
    public void onThemeChanged(ThemePalette theme, boolean isNight) {
        applyTheme(theme);
    }

    public void loadCurrentChapterNotes() {
        if (!countsRequested) {
            countsRequested = true;
            // Forces a fetch for the chapter under the current reading position and its
            // neighbours, even if they are partly cached.
            prefetchChapterCounts(readSdk.getReaderController().getController().getMarkInfo().getChapterIndex(), true);
        }
    }

    public void addNoteListener(Refresher refresher) {
        listeners.add(refresher);
    }

    @Override
    public boolean hasNotes(int chapter, int pageIndex) {
        // Reports only whether bookModel has the chapter cached; the page index is not consulted.
        return bookModel.isChapterCached(chapter);
    }

    @Override
    public int getNoteCount(int chapter, int pageIndex) {
        // Example: chapter 5 not yet fetched returns 0 and forces a fetch of 5, 4 and 6. Once a
        // server count of 3 is cached and two local notes belong to chapter 5, it returns 5.
        int onlineCnt = chapterNoteCounts.get(chapter, -1);
        if (onlineCnt == -1) {
            prefetchChapterCounts(chapter, true);
            return 0;
        } else {
            // A non-forced prefetch still fills in neighbours that are missing, without triggering
            // a refresh when it arrives.
            prefetchChapterCounts(chapter, false);
            return onlineCnt + countLocalNotes(chapter);
        }
    }

    @Override
    public void openNotes(Context context, int chapter, int pageIndex) {
        // The dialog is not shown offline; only a toast appears.
        if (!NetworkUtils.isNetworkConnected()) {
            ToastHelper.show(R.string.no_network);
            return;
        }
        ChapterNotesDialog.showDialog(context, bookModel.getBookId(), chapter, chapterNotesProvider);
    }

    private void prefetchChapterCounts(final int chapter, final boolean force) {
        if (!countsRequested) {
            return;
        }
        if (!NetworkUtils.isNetworkConnected()) {
            return;
        }
        // Skipped only when the chapter and both neighbours are known. Out-of-range neighbours
        // count as known, through isChapterLoaded.
        if (!force && areChaptersLoaded(chapter, chapter - 1, chapter + 1)) {
            return;
        }
        // Example: chapter 0 in a 10-chapter book gives [0, 1], because -1 fails isValidChapter.
        final List<Integer> chapterIds = new ArrayList<>();
        if (isValidChapter(chapter)) {
            chapterIds.add(chapter);
        }
        if (isValidChapter(chapter - 1)) {
            chapterIds.add(chapter - 1);
        }
        if (isValidChapter(chapter + 1)) {
            chapterIds.add(chapter + 1);
        }
        if (chapterIds.size() == 0) {
            return;
        }
        // Posting defers the fetch to the main looper's queue, so fetchCounts runs after the
        // current call, such as a draw, has returned.
        handler.post(new Runnable() {
            @Override
            public void run() {
                fetchCounts(chapterIds, force);
            }
        });
    }

    private boolean areChaptersLoaded(int ... indexes) {
        for (int i : indexes) {
            if (!isChapterLoaded(i)) {
                return false;
            }
        }
        return true;
    }

    private boolean isChapterLoaded(int chapter) {
        if (!isValidChapter(chapter)) {
            return true;
        }
        return chapterNoteCounts.get(chapter, -1) != -1;
    }

    private boolean isValidChapter(int chapter) {
        return chapter >= 0 && chapter < readSdk.getChapterCount();
    }

    private void fetchCounts(final List<Integer> chapterIds, final boolean force) {
        // A request arriving while another is in flight is dropped, not queued. Its chapters stay
        // at -1 and are requested again by a later getNoteCount.
        if (loading) {
            return;
        }
        loading = true;

        taskManager
                .addTask(new Task(Task.RunningStatus.WORK_THREAD) {
                             @Override
                             public Object onExecute(TaskManager taskManager, Object preResult) {
                                 return requestOnlineCounts(chapterIds);
                             }
                         }
                )
                .addTask(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public Object onExecute(TaskManager taskManager, Object preResult) {
                        // Cleared before the result is checked, so a failed or empty response
                        // still allows the next request.
                        loading = false;
                        if (preResult instanceof SparseIntArray) {
                            SparseIntArray counts = (SparseIntArray) preResult;
                            // An empty result stores nothing. This covers a failed request, which
                            // therefore leaves the chapters unfetched.
                            if (counts.size() == 0) {
                                return null;
                            }
                            for (int i = 0; i < counts.size(); i++) {
                                int index = counts.keyAt(i);
                                int count = counts.valueAt(i);
                                chapterNoteCounts.put(index, count);
                            }
                            // Only forced fetches redraw marks and notify refreshers; a background
                            // neighbour fetch updates the cache silently.
                            if (force) {
                                notifyNoteChanged();
                            }
                        }
                        return null;
                    }
                })
                .execute();
    }

    private SparseIntArray requestOnlineCounts(List<Integer> chapterIds) {
        // In debug builds, a call from the main thread fails loudly, because the network load
        // below blocks.
        if (AppConfig.DEBUG && Looper.myLooper() == Looper.getMainLooper()) {
            throw new RuntimeException("requestOnlineNote cannot call on UIThread");
        }

        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < chapterIds.size(); i++) {
            jsonArray.put(chapterIds.get(i));
        }

        HashMap<String, String> params = new HashMap<>(3);
        params.put("bookId", bookModel.getBookId());
        // chapterIds is sent as a JSON array string; for chapters 5, 4 and 6 it is "[5,4,6]".
        params.put("chapterIds", jsonArray.toString());

        HashMap<String, String> requsetParams = RequestParams.buildRequestParams(params, SignConstants.getSignKey(12));
        StringResponseInfo response = StringLoader.loadStringWithParams(APIConstants.getChapterNoteCountUrl(), requsetParams);

        if (AppConfig.DEBUG && response != null) {
            FileLogger.e("NoteCountResult", "requestChapterOnlineCount response: " + response.getData());
        }

        SparseIntArray result = new SparseIntArray();
        // A null or unsuccessful response yields an empty array rather than an error.
        if (response == null || !response.isSuccess()) {
            return result;
        }

        try {
            String data = response.getData();
            JSONObject jo = new JSONObject(data);
            // Reads an object keyed by chapter index. For example, {"4":2,"5":0} becomes counts
            // 4→2 and 5→0.
            JSONObject noteJo = jo.getJSONObject("publicNoteNum");
            if (noteJo != null) {
                for (Iterator iterator = noteJo.keys(); iterator.hasNext();) {
                    String key = (String) iterator.next();
                    try {
                        // A key that is not a number is skipped without dropping the other
                        // chapters.
                        int index = Integer.parseInt(key);
                        int count = noteJo.optInt(key, 0);
                        result.put(index, count);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private void notifyNoteChanged() {
        noteRenderer.refreshNoteMark();
        // Each Refresher is called after the mark view redraws. The copy-on-write list tolerates
        // registration during this loop.
        for (Refresher p : listeners) {
            p.onRefresh();
        }
    }

    private int countLocalNotes(int chapterInd) {
        int count = 0;
        List<BookNote> data = noteRepository.getNotes();
        if (!CollectionUtils.isEmpty(data)) {
            for (BookNote item : data) {
                // Chapter ids that do not parse become -1 and so match no chapter from 0 upward.
                if (parseChapterId(item.getChapterId()) == chapterInd) {
                    // Excludes a note only when it is type 2 and also has review status 1; every
                    // other note in the chapter counts.
                    if (item.getNoteType() != 2 || item.getReviewStatus() != 1) {
                        count++;
                    }
                }
            }
        }

        return count;
    }

    private int parseChapterId(String chapterId) {
        int result;
        try {
            result = Integer.valueOf(chapterId);
        } catch (Exception e) {
            result = -1;
        }

        return result;
    }
}
