/*
 * Wraps an EmptyNoteView as a RecyclerView row and forwards the retry listener to it.
 */
package com.bravadex.tmreader.business.note.chapternotes.recyclerview.view;

import android.support.v7.widget.RecyclerView;

/**
 * 我的笔记为空时holder
 */

public class EmptyNoteViewHolder extends RecyclerView.ViewHolder {
    private EmptyNoteView view;

    public EmptyNoteViewHolder(EmptyNoteView itemView) {
        super(itemView);
        view = itemView;
    }

    public void setControlListener(EmptyNoteView.EmptyNoteListener listener) {
        view.setControlListener(listener);
    }
}
