/*
 * Keeps a book's notes in memory and keeps listeners and local storage in step with them. The
 * first load starts in the constructor: BookNoteDao is read on a worker task and the list is set
 * on the UI task. Until that finishes, notes is null. saveNote and deleteNote change the list and
 * the note fields at once, notify listeners, and write to BookNoteDao on a worker task. changeType
 * records how a note changed: 1 is set on insert, 2 on updating a note not inserted here, and 3 on
 * deleting such a note.
 */
package com.bravadex.tmreader.reader.business.note;

import android.text.TextUtils;

import com.bravadex.android.utils.CommonUtils;
import com.bravadex.reader.note.model.BookNote;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class NoteRepository {
    /**
     * A set, so registering the same listener twice has no effect.
     */
    private final Set<NoteChangeListener> listeners = new HashSet<>();

    private final String bookId;
    private final TaskManager taskManager;
    private List<BookNote> notes;

    public NoteRepository(String bookId) {
        this.bookId = bookId;
        this.taskManager = new TaskManager();
        init();
    }

    public void init() {
        loadNotes(null);
    }

    public void loadNotes(final Runnable callback) {
        taskManager
                .addTask(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public Object onExecute(TaskManager taskManager, Object o) {
                        // Only the notes BookNoteDao returns for this book as pending are loaded.
                        return BookNoteDao.getInstance().getPendingByBook(bookId);
                    }
                })
                .addTask(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public Object onExecute(TaskManager taskManager, Object o) {
                        notes = (List<BookNote>) o;
                        if (notes == null) {
                            // A null result becomes an empty list, so later iteration and add
                            // calls have a list to work on.
                            notes = new ArrayList<BookNote>();
                        }
                        notifyNotesLoaded(notes);
                        if (callback != null) {
                            // The callback runs after the listeners, so it sees the notes they
                            // have already received.
                            callback.run();
                        }
                        return null;
                    }
                })
                .execute();
    }

    public List<BookNote> getNotes() {
        return notes;
    }

    public void saveNote(BookNote note) {
        for (BookNote item : notes) {
            // A different instance that is equal to a stored one has its type and text copied into
            // the stored object, and processing continues with that object, so the list keeps one
            // instance per note.
            if (note.equals(item)) {
                if (note != item) {
                    item.setNoteType(note.getNoteType());
                    item.setNote(note.getNote());
                    note = item;
                }
                break;
            }
        }

        note.setUpdateTime(CommonUtils.currentTimeSeconds());
        // Every save, insert or update, sets review status 2.
        note.setReviewStatus(2);
        if (TextUtils.isEmpty(note.getUuid())) {
            // insert
            note.setCreateTime(note.getUpdateTime());
            note.setUuid(generateUuid());
            note.setChangeType(1);
            notes.add(note);
            notifyNoteAdded(note);
        } else {
            if (note.getChangeType() == 1) {
                // 本地新增的笔记
            } else {
                // 非本地新增的笔记
                note.setChangeType(2);
            }
            notifyNoteUpdated(note);
        }

        // The storage write is queued after listeners are notified, so the UI reflects the change
        // before the write finishes.
        pushNoteSave(note);
    }

    public void deleteNote(BookNote note) {
        // A note with changeType 1 has its stored row deleted by uuid. Any other note is rewritten
        // with changeType 3 and a fresh update time instead.
        if (note.getChangeType() == 1) {
            // 本地新增的笔记
            removeNoteRemote(note);
        } else {
            // 本地标记为删除的笔记
            note.setUpdateTime(CommonUtils.currentTimeSeconds());
            note.setChangeType(3);
            pushNoteSave(note);
        }
        // In both branches the note leaves the in-memory list and listeners hear of the removal.
        notes.remove(note);
        notifyNoteRemoved(note);
    }

    private void pushNoteSave(final BookNote bookNote) {
        taskManager.addTask(
                new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public Object onExecute(TaskManager taskManager, Object preResult) {
                        BookNoteDao.getInstance().saveNote(bookNote);
                        return null;
                    }
                }
        ).execute();
    }

    private void removeNoteRemote(final BookNote bookNote) {
        taskManager.addTask(
                new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public Object onExecute(TaskManager taskManager, Object preResult) {
                        BookNoteDao.getInstance().deleteByUuid(bookNote.getUuid());
                        return null;
                    }
                }
        ).execute();
    }

    public void addListener(NoteChangeListener listener) {
        listeners.add(listener);
        // The new listener gets the current list at once. That list is null if the first load has
        // not finished.
        listener.onNotesLoaded(notes);
    }

    private void notifyNotesLoaded(List<BookNote> musters) {
        for (NoteChangeListener p : listeners) {
            p.onNotesLoaded(musters);
        }
    }

    private void notifyNoteAdded(BookNote note) {
        for (NoteChangeListener p : listeners) {
            p.onNoteAdded(note);
        }
    }

    private void notifyNoteUpdated(BookNote note) {
        for (NoteChangeListener p : listeners) {
            p.onNoteUpdated(note);
        }
    }

    private void notifyNoteRemoved(BookNote note) {
        for (NoteChangeListener p : listeners) {
            p.onNoteRemoved(note);
        }
    }

    private static String generateUuid() {
        // A random UUID as 32 lowercase hex characters with the hyphens removed.
        return UUID.randomUUID().toString().replace("-", "").toLowerCase();
    }
}
