/*
 * Feeds a RecyclerView with public chapter notes and shows a single empty-state row when there are
 * none. getItemCount reports at least one item and getItemViewType returns 1 only for position 0
 * of an empty list, so onCreateViewHolder builds either an EmptyNoteView or a PublicNoteItemView.
 * Every bind reapplies the current theme and wires listeners; like taps travel from the item view
 * through PublicNoteViewHolder to onLikeChanged, which edits the note in place and refreshes the
 * list. applyTheme has to be called before rows are created, because the new views read their
 * colors from the palette.
 */
package com.bravadex.tmreader.business.note.chapternotes.recyclerview.publicnote;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.bravadex.tmreader.business.note.chapternotes.data.ChapterNoteData;
import com.bravadex.tmreader.reader.theme.ThemePalette;

import java.util.ArrayList;
import java.util.List;

public class PublicNoteAdapter extends RecyclerView.Adapter implements PublicNoteViewHolder
        .LikeChangeListener {

    private ThemePalette theme;
    /**
     * The adapter's own list; setNotes replaces its contents rather than the reference, and
     * getNotes hands out this same instance.
     */
    private List<ChapterNoteData> notes = new ArrayList<>();
    private EmptyNoteView.EmptyNoteListener controlListener;

    public PublicNoteAdapter(EmptyNoteView.EmptyNoteListener controlListener) {
        this.controlListener = controlListener;
    }

    public void applyTheme(ThemePalette theme) {
        this.theme = theme;
        // A full refresh makes every visible row rebind, and onBindViewHolder reapplies the new
        // theme.
        notifyDataSetChanged();
    }

    public void setNotes(List<ChapterNoteData> datas) {
        notes.clear();

        // Null or empty input leaves the list empty, which yields the single empty-state row.
        if (datas != null && datas.size() > 0) {
            notes.addAll(datas);
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int
            viewType) {
        Context context = parent.getContext();
        RecyclerView.ViewHolder viewHolder;
        // 1: empty view, 2: public note item
        switch (viewType) {
            case 2:
                PublicNoteItemView publicNoteItemView = new PublicNoteItemView(context);
                publicNoteItemView.applyTheme(theme);
                viewHolder = new PublicNoteViewHolder(publicNoteItemView);
                break;
            case 1:
                EmptyNoteView view = new EmptyNoteView(context);
                view.applyTheme(theme);
                viewHolder = new EmptyNoteViewHolder(view);
                break;
            // Any unexpected view type is rendered as the empty state.
            default:
                EmptyNoteView emptyNoteView = new EmptyNoteView(context);
                emptyNoteView.applyTheme(theme);
                viewHolder = new EmptyNoteViewHolder(emptyNoteView);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int
            position) {
        if (holder instanceof PublicNoteViewHolder) {
            PublicNoteViewHolder viewHolder = (PublicNoteViewHolder) holder;
            // The adapter itself receives like changes from the holder.
            viewHolder.setChangeListener(this);
            ((PublicNoteItemView) viewHolder.itemView).applyTheme(theme);
            viewHolder.bind(notes.get(position));
        } else if (holder instanceof EmptyNoteViewHolder) {
            EmptyNoteViewHolder viewHolder = (EmptyNoteViewHolder) holder;
            ((EmptyNoteView) viewHolder.itemView).applyTheme(theme);
            viewHolder.setControlListener(controlListener);
        }
    }

    @Override
    public int getItemCount() {
        // Keeps one row for the empty state: 0 notes gives 1, while 5 notes gives 5.
        return Math.max(notes.size(), 1);
    }

    @Override
    public void onLikeChanged(int position, boolean currentState) {
        // Ignores positions that no longer fall inside the list.
        if (position >= 0 && position < notes.size()) {
            ChapterNoteData noteData = notes.get(position);
            noteData.myLike = !currentState;
            // Flips the like and adjusts the count: currentState false with likeNum 3 becomes
            // liked with 4, and currentState true with likeNum 0 stays at 0.
            noteData.likeNum = noteData.myLike ? ++noteData.likeNum : Math
                    .max(--noteData.likeNum, 0);
            noteData.likeStatusChange = true;
            notifyDataSetChanged();
        }
    }

    public List<ChapterNoteData> getNotes() {
        return notes;
    }

    @Override
    public int getItemViewType(int position) {
        // An empty list only ever has position 0, which becomes the empty row; every other
        // position is a note.
        if (position == 0 && notes.size() == 0)
            return 1;
        return 2;
    }
}
