/*
 * Registers itself with its MyNoteItemView at construction, so every tap on the public, edit or
 * delete controls lands in one of the three methods here. Each method first calls the outer action
 * listener, if one is set, and then records an event keyed by the note's book id, adding the
 * note's uuid for edit and delete. Any exception thrown while building or sending the event is
 * swallowed, so event recording cannot affect the action already dispatched.
 */
package com.bravadex.tmreader.business.note.chapternotes.recyclerview.view;

import android.support.v7.widget.RecyclerView;

import com.bravadex.tmreader.business.note.chapternotes.data.ChapterMyNoteData;
import com.bravadex.tmreader.common.log.statistics.api.UTRecordApi;

import java.util.HashMap;

/**
 * Bridges MyNoteItemView taps to an outer MyNoteActionListener and records an analytics event for each
 * tap.
 */
public class MyNoteViewHolder extends RecyclerView.ViewHolder implements MyNoteItemView
        .MyNoteItemListener {

    private MyNoteActionListener actionListener;
    private MyNoteItemView noteView;

    public MyNoteViewHolder(MyNoteItemView itemView) {
        super(itemView);
        this.noteView = itemView;
        // Wiring in the constructor means the view has a listener before it is ever bound.
        this.noteView.setControlListener(this);
    }

    public void bindNote(ChapterMyNoteData data) {
        noteView.bindNote(data);
    }

    public void setActionListener(MyNoteActionListener actionListener) {
        this.actionListener = actionListener;
    }


    public interface MyNoteActionListener {

        void onPublicClick(ChapterMyNoteData noteData);

        void onEditClick(ChapterMyNoteData noteData);

        void onDeleteClick(ChapterMyNoteData noteData);

    }

    @Override
    public void onPublicClick(ChapterMyNoteData noteData) {
        // Without an action listener the tap does nothing except record the event.
        if (actionListener != null)
            actionListener.onPublicClick(noteData);
        // Runs after the listener so that an exception here, for example from a missing bookNote,
        // cannot stop the action.
        try {
            HashMap<String, String> map = new HashMap<>(1);
            map.put("bid", noteData.bookNote.getBookId());
            UTRecordApi.recordEventWithParams("ReaderActivity", "chapter_notes_note_cl_public", map);
        } catch (Exception e) {
        }
    }

    @Override
    public void onEditClick(ChapterMyNoteData noteData) {
        if (actionListener != null)
            actionListener.onEditClick(noteData);
        try {
            HashMap<String, String> map = new HashMap<>(1);
            map.put("bid", noteData.bookNote.getBookId());
            // Edit and delete also record the note's uuid, which the public event leaves out.
            map.put("noteid", noteData.bookNote.getUuid());
            UTRecordApi.recordEventWithParams("ReaderActivity", "chapter_notes_note_cl_edit", map);
        } catch (Exception e) {
        }
    }

    @Override
    public void onDeleteClick(ChapterMyNoteData noteData) {
        if (actionListener != null)
            actionListener.onDeleteClick(noteData);
        try {
            HashMap<String, String> map = new HashMap<>(1);
            map.put("bid", noteData.bookNote.getBookId());
            map.put("noteid", noteData.bookNote.getUuid());
            UTRecordApi.recordEventWithParams("ReaderActivity", "chapter_notes_note_cl_delete", map);
        } catch (Exception e) {
        }
    }
}
