/*
 * Feeds the my-notes RecyclerView. When the note list is empty it shows a single EmptyNoteView
 * row; otherwise it shows one MyNoteItemView per note. The adapter keeps its own copy of the notes
 * and the current palette. It reapplies the palette and itself as listener on every bind, then
 * passes row actions and retry taps on to one MyNotesListener.
 */
package com.bravadex.tmreader.business.note.chapternotes.recyclerview.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.bravadex.tmreader.business.note.chapternotes.data.ChapterMyNoteData;
import com.bravadex.tmreader.reader.theme.ThemePalette;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的笔记适配器
 */

public class MyNotesAdapter extends RecyclerView.Adapter implements EmptyNoteView.EmptyNoteListener, MyNoteViewHolder.MyNoteActionListener {

    private ThemePalette palette;
    private List<ChapterMyNoteData> notes = new ArrayList<>();
    private MyNotesListener listener;

    public MyNotesAdapter(MyNotesListener listener) {
        this.listener = listener;
    }

    /**
     * notifyDataSetChanged rebinds all rows, and each bind reapplies this palette.
     */
    public void setTheme(ThemePalette palette) {
        this.palette = palette;
        notifyDataSetChanged();
    }

    /**
     * The input is copied into the adapter's own list, so later changes to the caller's list do
     * not show until this is called again. Null and empty both lead to the single empty row.
     */
    public void setNotes(List<ChapterMyNoteData> notes) {
        this.notes.clear();
        if (notes != null && notes.size() > 0) {
            this.notes.addAll(notes);
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Context context = viewGroup.getContext();
        RecyclerView.ViewHolder holder;
        // Unknown view types fall through to the empty row, since default shares the case-1 block.
        switch (viewType) {
            default:
            case 1: {
                EmptyNoteView emptyNoteView = new EmptyNoteView(context);
                // The palette may still be null here if setTheme was never called. These views
                // dereference it when theming.
                emptyNoteView.setTheme(palette);
                holder = new EmptyNoteViewHolder(emptyNoteView);
                break;
            }
            case 2: {
                MyNoteItemView myNoteItemView = new MyNoteItemView(context);
                myNoteItemView.setTheme(palette);
                holder = new MyNoteViewHolder(myNoteItemView);
                break;
            }
        }

        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder w, int position) {
        if (w instanceof MyNoteViewHolder) {
            MyNoteViewHolder holder = (MyNoteViewHolder) w;
            // The listener and theme are set again on each bind because holders are recycled
            // between positions.
            holder.setActionListener(this);
            ((MyNoteItemView) holder.itemView).setTheme(palette);
            holder.bindNote(notes.get(position));
        } else if (w instanceof EmptyNoteViewHolder) {
            EmptyNoteViewHolder holder = (EmptyNoteViewHolder) w;
            ((EmptyNoteView) holder.itemView).setTheme(palette);
            holder.setControlListener(this);
        }
    }

    @Override
    public int getItemCount() {
        // At least one row is always reported, so with 0 notes the list has 1 item, the empty
        // placeholder.
        return Math.max(notes.size(), 1);
    }

    @Override
    public int getItemViewType(int position) {
        // 1: 空视图, 2: 笔记条目
        if (position == 0 && notes.size() == 0) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public void onPublicClick(ChapterMyNoteData note) {
        if (null != listener) {
            listener.onPublicClick(note);
        }
    }

    @Override
    public void onEditClick(ChapterMyNoteData note) {
        if (null != listener) {
            listener.onEditClick(note);
        }
    }

    @Override
    public void onDeleteClick(ChapterMyNoteData note) {
        if (null != listener) {
            listener.onDeleteClick(note);
        }
    }

    @Override
    public void onRetryClick() {
        if (null != listener) {
            listener.onRetryClick();
        }
    }

    public interface MyNotesListener {
        void onPublicClick(ChapterMyNoteData note);
        void onEditClick(ChapterMyNoteData note);
        void onDeleteClick(ChapterMyNoteData note);
        void onRetryClick();
    }

}
