/*
 * Wraps a BookNote as a MarkItem. Its accessors forward to the note, with the sort order taken
 * from the note's start offset. It also holds a mutable expanded flag, which NoteItemHolder sets
 * and reads so that the note's text stays expanded across rebinds. Equality and hash code use only
 * the note, so the flag does not affect them. The view type is a fixed 4 and the filter type a
 * fixed 3.
 */
package com.bravadex.reader.menu.drawer.mark.note;

import com.bravadex.reader.menu.drawer.mark.MarkItem;
import com.bravadex.reader.note.model.BookNote;

import java.util.Objects;

/**
 * 数据模型——书评项
 *
 */
public class NoteItem implements MarkItem {
    private final BookNote note;
    /**
     * Starts collapsed. The flag lives on the item rather than the holder, so it survives view
     * recycling: any holder later bound to this item reads it again.
     */
    private boolean expanded = false;

    public NoteItem(BookNote note) {
        this.note = note;
    }

    @Override
    public <T> T getValue() {
        return (T) note;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public int getParentId() {
        return note.getParentId();
    }

    @Override
    public int getGroupId() {
        return note.getGroupId();
    }

    @Override
    public String getChapterId() {
        return note.getChapterId();
    }

    @Override
    public int getLevel() {
        return note.getLevel();
    }

    @Override
    public String getParentTitle() {
        return note.getParentTitle();
    }

    @Override
    public String getTitle() {
        return note.getTitle();
    }

    @Override
    public int getPercent() {
        return note.getPercent();
    }

    @Override
    public long getUpdateTime() {
        return note.getUpdateTime();
    }

    @Override
    public int getOffsetType() {
        return note.getOffsetType();
    }

    @Override
    public int getSortOrder() {
        return note.getStartOffset();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        NoteItem noteItem = (NoteItem) o;
        return Objects.equals(note, noteItem.note);
    }

    @Override
    public int hashCode() {
        return Objects.hash(note);
    }

    @Override
    public int getViewType() {
        return 4;
    }

    @Override
    public int getFilterType() {
        // Every note reports the same filter type, whatever its own fields hold.
        return 3;
    }
}
