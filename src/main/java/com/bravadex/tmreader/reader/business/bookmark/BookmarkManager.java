/*
 * Holds one book's labels in memory for the reader and keeps two indexes over them: chapter id to
 * labels sorted by percent, and chapter id to page number to labels. The constructor starts init,
 * which loads the book's non-deleted labels from BookLabelDb on a worker thread. It then replaces
 * the list on the UI thread, rebuilds the chapter index, empties the page index and tells
 * listeners. Add and remove calls change memory and indexes first, notify listeners, and then
 * persist through BookLabelDb in a worker task. findBookmarks fills the page index lazily from
 * page numbers the ReaderSdk computes, and clearPageIndex discards it so the pages are located
 * again.
 */
package com.bravadex.tmreader.reader.business.bookmark;

import android.util.SparseArray;

import com.bravadex.android.readsdk.api.Bookmark;
import com.bravadex.android.readsdk.api.ReaderSdk;
import com.bravadex.android.utils.CollectionUtils;
import com.bravadex.reader.data.model.Label;
import com.bravadex.tmreader.common.stats.ReaderStats;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class BookmarkManager {

    private String bookId;

    private List<Label> bookmarks;

    /**
     * Chapter id to that chapter's labels, kept sorted by percent ascending; a list that becomes
     * empty is removed.
     */
    private Map<String, List<Label>> chapterIndex;

    /**
     * Chapter id to page number to the labels on that page. A chapter key appears once its labels
     * have been located, or when a label is added to a chapter that is already located.
     */
    private Map<String, SparseArray<List<Label>>> pageIndex;

    /**
     * Copy-on-write set, so a listener added or removed while a notification runs does not disturb
     * the loop, and adding the same listener twice has no effect.
     */
    private Set<BookmarkListener> listeners;

    private final TaskManager taskManager;

    public BookmarkManager(String bookId) {
        this.bookId = bookId;
        bookmarks = new ArrayList<>();
        chapterIndex = new HashMap<>();
        pageIndex = new HashMap<>();

        listeners = new CopyOnWriteArraySet<>();
        taskManager = new TaskManager();

        init();
    }

    /**
     * Can be called again to reload from the database; the second task receives the first task's
     * list as obj. Because the page index is cleared here, pages are located again on the next
     * findBookmarks.
     */
    public void init() {
        taskManager.next(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object obj) {
                return BookLabelDb.getInstance().getLabelsForBook(bookId);
            }
        }).next(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object obj) {
                List<Label> labels = (List<Label>) obj;
                bookmarks.clear();
                if (labels != null) {
                    bookmarks.addAll(labels);
                }

                chapterIndex.clear();
                pageIndex.clear();
                if (bookmarks != null && !bookmarks.isEmpty()) {
                    for (Label label : bookmarks) {
                        indexByChapter(label);
                    }
                }
                notifyDataChanged(bookmarks);
                return null;
            }
        }).execute();
    }

    /**
     * Returns the live backing list, not a copy, so callers see later adds and removes.
     */
    public List<Label> getAllBookmarks() {
        return bookmarks;
    }

    /**
     * When the chapter's pages are already indexed, the given page index is stored as is, without
     * locateBookmark.
     */
    public void addBookmark(Label label, int pageIndex) {
        bookmarks.add(label);
        indexByChapter(label);
        // When the chapter has no page map yet, the given page is not stored; the next
        // findBookmarks for that chapter locates all its labels, this one included.
        if (this.pageIndex.get(label.getChapterId()) != null) {
            indexByPage(label, pageIndex);
        }
        // Listeners hear of the change before the database write has run.
        notifyAdded(label);
        saveAsync(label);
        ReaderStats.logBookmarkEvent("add_mark", label.getChapterId(),
                label.getOffsetType(), label.getOffset(), label.getType());
    }

    public void removeBookmark(Label label) {
        // The list removal and the index removals find the entry through Label equality.
        bookmarks.remove(label);
        unindexByChapter(label);
        removeFromPage(label);
        notifyDeleted(label);
        deleteAsync(label);
        ReaderStats.logBookmarkEvent("delete_mark", label.getChapterId(),
                label.getOffsetType(), label.getOffset(), label.getType());

    }

    /**
     * Removes every label on one page of one chapter; the chapter number becomes the string key
     * the indexes use. Does nothing when that chapter has no page map or that page holds no list.
     * Listeners get one batch callback, and all deletions are persisted in a single worker task.
     */
    public void removeGroup(int chapterIndex, int pageIndex) {
        SparseArray<List<Label>> pages = this.pageIndex.get(String.valueOf(chapterIndex));
        if (pages == null || pages.get(pageIndex) == null) {
            return;
        }
        List<Label> labels = pages.get(pageIndex);
        // Taking the whole list out of the page map here means removeFromPage is not needed for
        // these labels.
        pages.remove(pageIndex);
        bookmarks.removeAll(labels);
        if (!CollectionUtils.isEmpty(labels)) {
            for (Label label : labels) {
                unindexByChapter(label);
                ReaderStats.logBookmarkEvent("delete_mark", label.getChapterId(),
                        label.getOffsetType(), label.getOffset(), label.getType());
            }
            deleteAllAsync(labels);
        }
        notifyRemoved(labels);
    }

    /**
     * Looks up the labels on one page: the first number is used as the chapter key and charIndex
     * as the page within it. On first use for a chapter, each of its labels is located through the
     * SDK, and those with a page of 0 or more are indexed. If none of them locate, the chapter map
     * is never created, so the next call tries again. Returns null when nothing is indexed on that
     * page. Example: findBookmarks(sdk, 4, 2) reads key "4", locates the labels of chapter "4" and
     * returns the list stored for page 2.
     */
    public List<Label> findBookmarks(ReaderSdk mReaderSdk, int pageIndex, int charIndex) {
        String chapterId = String.valueOf(pageIndex);
        if (this.pageIndex.get(chapterId) == null) {
            List<Label> labels = chapterIndex.get(chapterId);
            if (labels != null && !labels.isEmpty()) {
                for (Label label : labels) {
                    int index = locateBookmark(mReaderSdk, label);
                    if (index >= 0) {
                        indexByPage(label, index);
                    }
                }
            }
        }
        SparseArray<List<Label>> bookmarks = this.pageIndex.get(chapterId);
        if (bookmarks != null) {
            return bookmarks.get(charIndex);
        }
        return null;
    }

    public void clearPageIndex() {
        pageIndex.clear();
    }

    private void indexByChapter(Label label) {
        List<Label> labels = chapterIndex.get(label.getChapterId());
        if (labels == null) {
            labels = new ArrayList<>();
            chapterIndex.put(label.getChapterId(), labels);
        }
        labels.add(label);
        // Re-sorted after every insert so each chapter list stays ordered by percent; labels at 40
        // and then 10 end up as 10, 40.
        Collections.sort(labels, percentComparator);
    }

    private Comparator<Label> percentComparator = new Comparator<Label>() {
        @Override
        public int compare(Label o1, Label o2) {
            return o1.getPercent() - o2.getPercent();
        }
    };

    private void unindexByChapter(Label label) {
        List<Label> labels = chapterIndex.get(label.getChapterId());
        if (labels != null) {
            labels.remove(label);
            if (labels.isEmpty()) {
                chapterIndex.remove(label.getChapterId());
            }
        }
    }

    private void indexByPage(Label label, int pageIndex) {
        SparseArray<List<Label>> labels = this.pageIndex.get(label.getChapterId());
        if (labels == null) {
            labels = new SparseArray<>();
            this.pageIndex.put(label.getChapterId(), labels);
        }
        addToPage(labels, label, pageIndex);
    }

    private void addToPage(SparseArray<List<Label>> labels, Label label, int pageIndex) {
        List<Label> pageLabels = labels.get(pageIndex);
        if (pageLabels == null) {
            pageLabels = new ArrayList<>();
            labels.put(pageIndex, pageLabels);
        }
        pageLabels.add(label);
    }


    /**
     * Removes the label from the first page list of its chapter that contains it. An emptied page
     * list stays in place, so findBookmarks can then return an empty list for that page instead of
     * null.
     */
    private void removeFromPage(Label label) {
        SparseArray<List<Label>> labels = pageIndex.get(label.getChapterId());
        if (labels != null) {
            for (int i = 0; i < labels.size(); i++) {
                List<Label> pageLabels = labels.get(labels.keyAt(i));
                if (pageLabels.contains(label)) {
                    pageLabels.remove(label);
                    break;
                }
            }
        }
    }

    /**
     * Asks the reader controller for the page of a position built from offset type, numeric
     * chapter and offset; findBookmarks treats a negative result as not found.
     */
    private int locateBookmark(ReaderSdk mReaderSdk, Label label) {
        return mReaderSdk.getReaderController().getBookmarkPageIndex(
                new Bookmark(label.getOffsetType(), parseChapterIndex(label), label.getOffset()));
    }

    /**
     * Chapter ids are strings; "12" gives 12, while a non-numeric id such as "abc" falls back to
     * chapter 0.
     */
    private int parseChapterIndex(Label label) {
        int chapterId;
        try {
            chapterId = Integer.valueOf(label.getChapterId());
        } catch (Exception e) {
            e.printStackTrace();
            chapterId = 0;
        }

        return chapterId;
    }

    /**
     * The save sets change type and time on this same label object, so holders of the in-memory
     * label see those values after the task runs.
     */
    private void saveAsync(final Label label) {
        taskManager.next(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object obj) {
                BookLabelDb.getInstance().save(label);
                return null;
            }
        }).execute();
    }

    private void deleteAsync(final Label label) {
        taskManager.next(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object obj) {
                BookLabelDb.getInstance().delete(label);
                return null;
            }
        }).execute();
    }

    /**
     * Soft-deletes each label in turn inside one worker task.
     */
    private void deleteAllAsync(final List<Label> labels) {
        taskManager.next(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object obj) {
                for (Label label : labels) {
                    BookLabelDb.getInstance().delete(label);
                }
                return null;
            }
        }).execute();
    }

    /**
     * A new listener is sent the current list at once, so it need not wait for the next change;
     * before init finishes, that list may still be empty.
     */
    public void addListener(BookmarkListener listener) {
        listeners.add(listener);
        listener.onBatchInserted(bookmarks);
    }

    private void notifyDataChanged(List<Label> labels) {
        for (BookmarkListener listener : listeners) {
            listener.onBatchInserted(labels);
        }
    }

    private void notifyAdded(Label label) {
        for (BookmarkListener listener : listeners) {
            listener.onInserted(label);
        }
    }

    private void notifyDeleted(Label label) {
        for (BookmarkListener listener : listeners) {
            listener.onDeleted(label);
        }
    }

    private void notifyRemoved(List<Label> labels) {
        for (BookmarkListener listener : listeners) {
            listener.onBatchDeleted(labels);
        }
    }
}
