/*
 * Connects a PublicNoteItemView to the adapter: the holder registers itself as the view's
 * LikeClickListener at construction, and on a like tap looks up its current adapter position and
 * forwards it with the current like state to a LikeChangeListener. bind simply delegates
 * displaying the data to the view.
 */
package com.bravadex.tmreader.business.note.chapternotes.recyclerview.publicnote;

import android.support.v7.widget.RecyclerView;

import com.bravadex.tmreader.business.note.chapternotes.data.ChapterNoteData;

public class PublicNoteViewHolder extends RecyclerView.ViewHolder implements PublicNoteItemView
        .LikeClickListener {

    private LikeChangeListener changeListener;

    private PublicNoteItemView noteView;

    public PublicNoteViewHolder(PublicNoteItemView itemView) {
        super(itemView);
        this.noteView = itemView;
        this.noteView.setControlListener(this);
    }

    public void bind(ChapterNoteData data) {
        noteView.bind(data);
    }

    public void setChangeListener(LikeChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public interface LikeChangeListener {
        void onLikeChanged(int position, boolean currentState);
    }

    @Override
    public void onLikeClick(boolean isCurrentMeLike) {
        int position = getAdapterPosition();
        // -1 is RecyclerView's no-position value, returned while the holder is being removed or
        // the data awaits layout; such taps are dropped.
        if (changeListener != null && position != -1)
            changeListener.onLikeChanged(position, isCurrentMeLike);
    }
}
