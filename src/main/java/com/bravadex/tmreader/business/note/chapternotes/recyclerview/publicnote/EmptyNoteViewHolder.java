/*
 * Holds an EmptyNoteView row and passes the retry listener through to it, so the adapter can
 * rewire the listener on every bind.
 */
package com.bravadex.tmreader.business.note.chapternotes.recyclerview.publicnote;

import android.support.v7.widget.RecyclerView;

public class EmptyNoteViewHolder extends RecyclerView.ViewHolder {
    private EmptyNoteView emptyView;

    public EmptyNoteViewHolder(EmptyNoteView itemView) {
        super(itemView);

        this.emptyView = itemView;
    }

    public void setControlListener(EmptyNoteView.EmptyNoteListener controlListener) {
        emptyView.setControlListener(controlListener);
    }
}
