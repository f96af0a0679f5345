/*
 * Backs the reader's side drawer for bookmarks and notes. It keeps them in two maps of MarkGroup
 * keyed by group id, rebuilds or patches the maps from manager listener events, and posts
 * refreshes to the attached view on the main thread. Syncing runs through LabelSyncManager and
 * BookNoteSync, whose callbacks record a 0/1/2 load state and then call init on the matching
 * manager. The view reads flattened lists in which each group row is followed by its items, with
 * bookmarks optionally filtered by type. Other calls forward navigation, note editing, bookmark
 * removal and catalog downloads to the reader callback, the SDK, the note editors and
 * CatalogDownloadPresenter.
 */
package com.bravadex.tmreader.reader.business;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.bravadex.android.readsdk.api.ChapterInfo;
import com.bravadex.android.readsdk.api.ReaderSdk;
import com.bravadex.android.utils.CollectionUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.reader.data.model.Label;
import com.bravadex.reader.menu.drawer.DrawerContract;
import com.bravadex.reader.menu.drawer.mark.ConfirmDialog;
import com.bravadex.reader.menu.drawer.mark.MarkGroup;
import com.bravadex.reader.menu.drawer.mark.MarkItem;
import com.bravadex.reader.menu.drawer.mark.label.BookLabelItem;
import com.bravadex.reader.menu.drawer.mark.note.NoteItem;
import com.bravadex.reader.note.highlight.NoteReadManager;
import com.bravadex.reader.note.model.BookNote;
import com.bravadex.tmreader.common.stats.ReaderStats;
import com.bravadex.tmreader.common.utils.ToastHelper;
import com.bravadex.tmreader.reader.business.bookmark.BookmarkListener;
import com.bravadex.tmreader.reader.business.bookmark.BookmarkManager;
import com.bravadex.tmreader.reader.business.bookmark.LabelSyncManager;
import com.bravadex.tmreader.reader.business.note.BookNoteSync;
import com.bravadex.tmreader.reader.business.note.NoteChangeListener;
import com.bravadex.tmreader.reader.business.note.NoteCountManager;
import com.bravadex.tmreader.reader.business.note.NoteEditor;
import com.bravadex.tmreader.reader.business.note.NoteRepository;
import com.bravadex.tmreader.reader.model.CatalogViewDownloadInfo;
import com.bravadex.tmreader.reader.model.ChapterStateCache;
import com.bravadex.tmreader.reader.api.ReaderPresenter;
import com.bravadex.tmreader.reader.theme.ThemePalette;
import com.melnetro.android.bookinfo.PayBookInfo;
import com.melnetro.android.main.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MarkMenuPresenter implements DrawerContract.Presenter {

    private final ReaderSdk readSdk;
    private final ChapterStateCache bookInfo;
    private final ReaderCallback readerControl;
    private DrawerContract.View2 view;
    private final CatalogDownloadPresenter catalogController;

    /**
     * Keyed by group id, so the TreeMap yields groups in ascending id order, which is the order
     * flattenMarks and filterGroups emit them. Level-1 parent groups and their sub-groups are
     * stored as separate entries.
     */
    private Map<Integer, MarkGroup> bookmarkGroups = new TreeMap<>();
    private Map<Integer, MarkGroup> noteGroups = new TreeMap<>();
    /**
     * Shared comparator that keeps each group's item list sorted after every add and when notes
     * are updated.
     */
    private Comparator<MarkItem> groupComparator = new MarkComparator();

    /**
     * Main-looper Handler, created lazily by postDelayed or notifyNotesChanged and then shared by
     * both.
     */
    private Handler handler;

    private final NoteEditor noteEditor;
    private final NoteCountManager noteCountManager;
    private final NoteReadManager noteJumper;
    private final NoteRepository noteManager;
    private final BookmarkManager bookmarkManager;
    // 0 = loading, 1 = success, 2 = failure
    private int markLoadState;
    /**
     * Same 0/1/2 scheme as markLoadState, but for the note sync; read back through
     * getCatalogPosition.
     */
    private int noteLoadState;

    // Bookmark
    private BookmarkListener bookmarkListener = new BookmarkListener() {
        @Override
        public void onBatchInserted(List<Label> labels) {
            // A batch insert discards every bookmark group and rebuilds them all from the
            // manager's full list rather than adding each label.
            loadBookmarks();
            notifyBookmarksChanged();
        }

        @Override
        public void onInserted(Label label) {
            // Single changes patch the groups in place; the item is built from the label, so it
            // carries the chapter, group and level keys used for placement.
            addMarkToGroup(bookmarkGroups, new
                    BookLabelItem(label));
            notifyBookmarksChanged();
        }

        @Override
        public void onDeleted(Label label) {
            // The item is freshly built, so it matches the stored one only if MarkGroup's removal
            // compares by equality rather than identity.
            removeMarkFromGroup(bookmarkGroups, new BookLabelItem
                    (label));
            notifyBookmarksChanged();
        }

        @Override
        public void onBatchDeleted(List<Label> labels) {
            for (Label label : labels) {
                removeMarkFromGroup(bookmarkGroups, new BookLabelItem(label));
            }
            notifyBookmarksChanged();
        }
    };

    // Note
    private NoteChangeListener noteListener = new NoteChangeListener() {

        @Override
        public void onNoteRemoved(BookNote bookNote) {
            removeMarkFromGroup(noteGroups, new NoteItem(bookNote));
            notifyNotesChanged();
        }

        @Override
        public void onNoteUpdated(BookNote bookNote) {
            // An update leaves group membership as it is and only re-sorts every note group,
            // because changed fields can move the note within its group.
            sortGroups(noteGroups);
            notifyNotesChanged();
        }

        @Override
        public void onNoteAdded(BookNote bookNote) {
            addMarkToGroup(noteGroups, new NoteItem(bookNote));
            notifyNotesChanged();
        }

        @Override
        public void onNotesLoaded(List<BookNote> notes) {
            // Rebuilds all note groups from the note manager's full list.
            loadNotes();
            notifyNotesChanged();
            // 如果章节批注加载过程完成了，进行一次当前章节页的加载
            if (noteLoadState == 1 || noteLoadState == 2) {
                if (noteCountManager != null) {
                    noteCountManager.loadCurrentChapterNotes();
                }
            }
        }
    };
    /**
     * Both outcomes record the state and then call init on the bookmark manager, so init runs
     * either way and only the stored state tells them apart.
     */
    private LabelSyncManager.SyncCallback bookmarkLoadCallback = new LabelSyncManager.SyncCallback() {
        @Override
        public void onSuccess() {
            markLoadState = 1;
            if (bookmarkManager != null) {
                bookmarkManager.init();
            }
        }

        @Override
        public void onError() {
            markLoadState = 2;
            if (bookmarkManager != null) {
                bookmarkManager.init();
            }
        }
    };
    /**
     * Mirrors bookmarkLoadCallback for notes: records 1 or 2 and calls init on the note manager
     * after either outcome.
     */
    private BookNoteSync.SyncCallback noteLoadCallback = new BookNoteSync.SyncCallback() {
        @Override
        public void onSuccess() {
            noteLoadState = 1;
            if (noteManager != null) {
                noteManager.init();
            }
        }

        @Override
        public void onError() {
            noteLoadState = 2;
            if (noteManager != null) {
                noteManager.init();
            }
        }
    };
    private final ReaderPresenter readerPresenter;

    /**
     * The bookmark manager, note editor and note managers may each be null, and each of their uses
     * in this class checks for null first.
     */
    public MarkMenuPresenter(ReaderSdk readSdk,
                         ReaderCallback readerControl,
                         ReaderPresenter readerPresenter,
                         BookmarkManager bookmarkManager,
                         NoteEditor noteEditor,
                         NoteRepository noteManager,
                         NoteReadManager noteJumper,
                         NoteCountManager noteCountManager) {
        this.readSdk = readSdk;
        this.readerPresenter = readerPresenter;
        bookInfo = readerPresenter.getReaderModel();
        this.readerControl = readerControl;
        this.bookmarkManager = bookmarkManager;
        this.noteEditor = noteEditor;
        this.noteManager = noteManager;

        this.noteJumper = noteJumper;
        this.noteCountManager = noteCountManager;
        // The catalog presenter is built from the reader model and registered with the reader
        // presenter as its chapter-list callback.
        catalogController = new CatalogDownloadPresenter(bookInfo);
        readerPresenter.setChapterListCallback(catalogController);

        // Listeners are registered once here; the group maps are filled only by these listeners,
        // so they stay empty until a manager reports data.
        if (bookmarkManager != null) {
            bookmarkManager.addListener(bookmarkListener);
        }
        if (noteManager != null) {
            noteManager.addListener(noteListener);
        }
    }


    /**
     * Calls init on both managers when the reader resumes; any change to the groups arrives
     * through the listeners, not from this call.
     */
    public void onResume() {
        if (bookmarkManager != null) {
            bookmarkManager.init();
        }
        if (noteManager != null) {
            noteManager.init();
        }
    }

    @Override
    public void attachView(DrawerContract.View2 view) {
        // The same view is handed to the catalog presenter, so both drawer sections update one
        // view.
        this.view = view;
        catalogController.setCatalogView(view);
    }

    @Override
    public void selectMark(int index) {
        // Shows the menu before navigating to the chapter, then logs the title of whatever chapter
        // the SDK reports as current after the jump.
        readerControl.showMenu();
        if (readSdk != null) {
            readSdk.gotoChapter(index);
        }
        logTitle();
    }

    private void logTitle() {
        // A missing SDK or chapter logs a null title rather than skipping the stat.
        ChapterInfo chapterInfo = readSdk != null ? readSdk.getCurrentChapter() : null;
        ReaderStats.logCatalogSelect("ReaderActivity", chapterInfo != null ? chapterInfo.getTitle() : null);
    }

    @Override
    public boolean hasCatalog() {
        boolean ret = false;
        // Without a network a toast is shown and false returned; with one, true is returned only
        // when readerControl is present.
        if (!NetworkUtils.isNetworkConnected()) {
            ToastHelper.show(R.string.no_net);
        } else {
            if (readerControl != null) {
                readerControl.showMenu();
                ret = true;
                // The download-state refresh runs 100 ms later on the main thread, after showMenu
                // has already been called.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        readerControl.refreshDownloadState();
                    }
                }, 100);
            }
        }
        return ret;
    }

    @Override
    public void refreshCatalog() {
        // Queries download status using the book id and book type taken from the reader model.
        catalogController.loadDownloadStatus(bookInfo.getBookId(), bookInfo.getBookInfo().getBookType());
    }

    @Override
    public void downloadBook(CatalogViewDownloadInfo downloadInfo) {
        // The book is added to the bookshelf before the download click is handled.
        readerControl.addToBookshelf(true);
        catalogController.handleDownloadClick(downloadInfo);
    }

    @Override
    public PayBookInfo getBook() {
        return readerPresenter.getDownloadManager();
    }

    @Override
    public int getCurrentChapterIndex() {
        // Scales the SDK progress by 10000 and truncates, e.g. 0.12345 gives 1234.5, cast to 1234.
        return (int) (readSdk.getProgress() * 10000);
    }

    @Override
    public List<com.bravadex.tmreader.reader.model.ChapterInfo> getCatalogItems() {
        return catalogController.getCatalogList();
    }

    @Override
    public int getCurrentChapter() {
        if (readSdk != null) {
            // Returns the SDK page count, or 0 when there is no SDK.
            return readSdk.getPageCount();
        }
        return 0;
    }

    @Override
    public void removeReadListener(Label label) {
        // Opens the label's saved position from its chapter id, offset type and offset.
        jumpToLocation(label.getChapterId(), label.getOffsetType(), label.getOffset());
    }

    @Override
    public void addReadListener(Label label) {
        if (bookmarkManager != null) {
            // Removes the given label through the bookmark manager.
            bookmarkManager.removeBookmark(label);
        }
    }

    @Override
    public void addNote(BookNote bookNote) {
        if (noteEditor != null) {
            // Saves the note through the editor with the same fixed arguments that showNoteDetail
            // passes to openMarkEditor.
            noteEditor.saveNote(bookNote, "ReaderActivity", "2");
        }
    }

    @Override
    public void showNoteEditor(Context context, final BookNote note, ThemePalette themePalette) {
        // Shows a confirmation first; the note is deleted only when the dialog's click listener
        // runs.
        ConfirmDialog.showDeleteConfirm(context, themePalette, R.string.note_delete_confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noteManager != null) {
                    noteManager.deleteNote(note);
                }
            }
        });
    }

    @Override
    public void showNoteDetail(Context context, final BookNote note, ThemePalette themePalette) {
        // A note of type 2 gets a confirmation that changes it to type 1 and saves it; any other
        // type opens in the mark editor.
        if (note.getNoteType() == 2) {
            ConfirmDialog.showChangeTypeConfirm(context, themePalette,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            note.setNoteType(1);
                            if (noteManager != null) {
                                noteManager.saveNote(note);
                            }
                        }
                    });
        } else {
            if (noteEditor != null) {
                noteEditor.openMarkEditor(note, "ReaderActivity", "2");
            }
        }
    }

    @Override
    public void deleteNote(BookNote note) {
        // Navigates to the note's chapter at its start offset, then hands the note to noteJumper.
        jumpToLocation(note.getChapterId(), note.getOffsetType(), note.getStartOffset());
        if (noteJumper != null) {
            noteJumper.setNote(note);
        }
    }

    private void jumpToLocation(String chapterId, int offsetType, int offset) {
        // The menu is shown even when the jump is abandoned below.
        readerControl.showMenu();
        if (bookInfo == null) {
            return;
        }
        int cId = Integer.MIN_VALUE;
        try {
            // A non-numeric chapter id such as "abc" returns here without navigating, so the
            // initial MIN_VALUE is never passed on.
            cId = Integer.parseInt(chapterId);
        } catch (Exception e) {
            return;
        }
        // Builds a page-position location from chapter id, offset and offset type, then opens it
        // for the current book.
        ReaderLocation ml = ReaderLocation.ofPagePosition(cId, offset, offsetType);
        readerControl.openLocation(bookInfo.getBookId(), ml);
    }

    private void loadBookmarks() {
        // Cleared first so a reload replaces every group; an empty or missing list leaves no
        // groups at all.
        bookmarkGroups.clear();
        if (bookmarkManager != null) {
            List<Label> bookmarks = bookmarkManager.getAllBookmarks();
            if (!CollectionUtils.isEmpty(bookmarks)) {
                for (Label label : bookmarks) {
                    BookLabelItem item = new BookLabelItem(label);
                    addMarkToGroup(bookmarkGroups, item);
                }
            }
        }
    }

    private void loadNotes() {
        // Same rebuild as loadBookmarks, over the note manager's list.
        noteGroups.clear();
        if (this.noteManager != null) {
            List<BookNote> bookAllBookNotes = this.noteManager.getNotes();
            if (!CollectionUtils.isEmpty(bookAllBookNotes)) {
                for (BookNote note : bookAllBookNotes) {
                    NoteItem item = new NoteItem(note);
                    addMarkToGroup(noteGroups, item);
                }
            }
        }
    }

    /**
     * Ensures the parent group exists, created at level 1 under the parent id and title, before
     * finding or creating the item's own group.
     */
    private void addMarkToGroup(Map<Integer, MarkGroup> groups, MarkItem markItem) {
        MarkGroup parent = groups.get(markItem.getParentId());
        if (parent == null) {
            parent = new MarkGroup(markItem.getParentId(), 1, markItem.getParentTitle());
            groups.put(markItem.getParentId(), parent);
        }
        MarkGroup child = groups.get(markItem.getGroupId());
        if (child == null) {
            child = new MarkGroup(markItem.getGroupId(), markItem.getLevel(), markItem.getTitle());
            groups.put(markItem.getGroupId(), child);
            // A new group below level 1 is attached to its parent once, when it is created; a
            // level-1 item's group is not attached to anything.
            if (markItem.getLevel() != 1) { // level 1
                // 加入second分组
                parent.addGroup(child);
            }
        }
        // Re-sorted on every add, so a group's items follow MarkComparator order after each
        // insert, including during a bulk load.
        child.addItem(markItem);
        Collections.sort(child.getItems(), groupComparator);
    }

    /**
     * Re-sorts the items of every group in the map in place.
     */
    private void sortGroups(Map<Integer, MarkGroup> groups) {
        for (Map.Entry<Integer, MarkGroup> entry : groups.entrySet()) {
            Collections.sort(entry.getValue().getItems(), groupComparator);
        }
    }

    /**
     * The item's group is removed when it becomes empty. For a sub-group it is also detached from
     * its parent, and the parent is removed too if that leaves it empty; an emptied level-1 group
     * is dropped without touching any parent.
     */
    private void removeMarkFromGroup(Map<Integer, MarkGroup> groups, MarkItem markItem) {
        MarkGroup g = groups.get(markItem.getGroupId());
        if (g != null) {
            g.removeItem(markItem);
            if (g.isEmpty()) {
                groups.remove(markItem.getGroupId());
                if (markItem.getLevel() != 1) { // level 1
                    // 移除level 2
                    MarkGroup parent = groups.get(markItem.getParentId());
                    if (parent != null) {
                        parent.removeGroup(g);
                        if (parent.isEmpty()) {
                            groups.remove(markItem.getParentId());
                        }
                    }
                }
            }
        }
    }

    private void notifyBookmarksChanged() {
        // Posted with zero delay so the refresh runs on the main thread; the view is checked when
        // the runnable runs, not when it is posted.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    view.refreshBookmarks();
                }
            }
        }, 0);
    }

    private void notifyNotesChanged() {
        // Unlike the bookmark path, the view is checked before posting, so note changes made while
        // no view is attached post nothing.
        if (view != null) {
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    view.refreshNotes();
                }
            });
        }
    }

    @Override
    public List<MarkItem> getMarksAt(int type) {
        // Returns bookmarks only, filtered by type and flattened with their group rows.
        List<MarkGroup> groups = filterGroups(type);
        return flattenMarks(groups);
    }

    @Override
    public List<MarkItem> getMarks() {
        // Returns every note group unfiltered, flattened the same way as bookmarks.
        List<MarkGroup> groups = new ArrayList<>(noteGroups.values());
        return flattenMarks(groups);
    }

    /**
     * Each group is itself a MarkItem row followed by its items, e.g. groups A[a1,a2] and B[b1]
     * give A, a1, a2, B, b1.
     */
    private List<MarkItem> flattenMarks(List<MarkGroup> groups) {
        List<MarkItem> list = new ArrayList<>();
        for (MarkGroup group : groups) {
            list.add(group);
            list.addAll(group.getItems());
        }
        return list;
    }

    /**
     * Copies the bookmark groups, keeping only items of the given filter type (-1 keeps all).
     */
    private List<MarkGroup> filterGroups(int type) {
        List<MarkGroup> groups = new ArrayList<>(bookmarkGroups.values());
        // With -1 the copied list is returned as it is, holding the same group objects as the map.
        if (type == -1) return groups;
        // Tracks the last level-1 group seen; filtered sub-groups attach to it, so placement
        // relies on ascending id order putting a parent ahead of its sub-groups.
        MarkGroup curFirst = null;
        List<MarkGroup> filterGroups = new ArrayList<>();
        for (MarkGroup group : groups) {
            List<MarkItem> markItems = group.getItems();
            List<MarkItem> filterItems = new ArrayList<>();
            for (MarkItem item : markItems) {
                if (type == item.getFilterType()) {
                    filterItems.add(item);
                }
            }
            if (!filterItems.isEmpty()) {
                // Filtered groups are new objects holding only matching items, so the stored
                // groups are left unchanged.
                MarkGroup filter = new MarkGroup(group.getGroupId(), group.getLevel(), group.getTitle());
                filter.setMarkItemList(filterItems);
                if (group.getLevel() == 1) {
                    curFirst = filter;
                } else {
                    if (curFirst != null) {
                        curFirst.addGroup(filter);
                    }
                }
                filterGroups.add(filter);
            } else {
                // A level-1 group with no matching items is still kept as an empty header so later
                // sub-groups can attach to it; a sub-group with no matches is dropped.
                if (group.getLevel() == 1) {
                    curFirst = new MarkGroup(group.getGroupId(), group.getLevel(), group.getTitle());
                    filterGroups.add(curFirst);
                }
            }
        }
        // Every group that reports empty is removed last; whether a level-1 header survives
        // depends on whether MarkGroup.isEmpty counts its attached sub-groups.
        List<MarkGroup> emptyGroup = new ArrayList<>();
        for (MarkGroup second : filterGroups) {
            if (second.isEmpty()) {
                emptyGroup.add(second);
            }
        }
        filterGroups.removeAll(emptyGroup);
        return filterGroups;
    }

    @Override
    public void reloadCatalog() {
        // Marks bookmark loading as in progress, then starts the bookmark sync whose callback sets
        // the state to 1 or 2.
        markLoadState = 0;
        LabelSyncManager.getInstance().syncBook(bookInfo.getBookId(), bookmarkLoadCallback);
    }

    @Override
    public void scrollToCurrent() {
        // Same for notes: the state is set to 0, then the note sync starts with noteLoadCallback.
        noteLoadState = 0;
        BookNoteSync.getInstance().syncBook(bookInfo.getBookId(), noteLoadCallback);
    }

    @Override
    public int getChapterCount() {
        // Exposes the bookmark load state, which is 0, 1 or 2 as set by reloadCatalog,
        // setListening and the sync callback.
        return markLoadState;
    }

    @Override
    public int getCatalogPosition() {
        // Exposes the note load state, set the same way by scrollToCurrent, setListening and
        // noteLoadCallback.
        return noteLoadState;
    }

    /**
     * Starts syncing bookmarks and notes, or detaches the sync callbacks.
     *
     * @param open If true, sync with callbacks, otherwise pass null callbacks.
     */
    public void setListening(boolean open) {
        // Opening resets both states to 0 and starts both syncs with this presenter's callbacks;
        // closing calls the same syncs with null in place of the callbacks.
        if (open) {
            markLoadState = 0;
            noteLoadState = 0;
            LabelSyncManager.getInstance().syncBook(bookInfo.getBookId(), bookmarkLoadCallback);
            BookNoteSync.getInstance().syncBook(bookInfo.getBookId(), noteLoadCallback);
        } else {
            LabelSyncManager.getInstance().syncBook(bookInfo.getBookId(), null);
            BookNoteSync.getInstance().syncBook(bookInfo.getBookId(), null);
        }
    }

    public void onDestroy() {
        // Destroys the attached view, if there is one, and then the catalog presenter.
        if (view != null) {
            view.onDestroy();
        }
        catalogController.onDestroy();
    }

    @Override
    public boolean isCatalogEmpty() {
        return false;
    }

    @Override
    public boolean hasNoteSupport() {
        return readerPresenter.hasNoteSupport();
    }

    @Override
    public boolean hasMarkSupport() {
        return readerPresenter.hasMarkSupport();
    }

    /**
     * Uses the lazily created main-looper handler shared with notifyNotesChanged; a delay of 0
     * still defers the runnable to a later pass of the loop.
     */
    private void postDelayed(Runnable runnable, int millis) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.postDelayed(runnable, millis);
    }
}
