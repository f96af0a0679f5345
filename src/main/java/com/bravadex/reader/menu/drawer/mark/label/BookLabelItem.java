/*
 * Wraps a Label so it can sit in the mark list as a MarkItem. Each accessor except getViewType
 * forwards to the label, with the sort order taken from the label's offset and the filter type
 * taken from the label's type. Equality and hash code depend only on the wrapped label, so two
 * wrappers of equal labels count as the same item. getViewType returns a fixed 3.
 */
package com.bravadex.reader.menu.drawer.mark.label;

import com.bravadex.reader.data.model.Label;
import com.bravadex.reader.menu.drawer.mark.MarkItem;

import java.util.Objects;

/**
 * 数据模型——标签项
 *
 */
public class BookLabelItem implements MarkItem {
    /**
     * The constructor does not check for null; with a null label every forwarding getter throws
     * NullPointerException, while equals and hashCode still work through Objects.
     */
    private final Label label;

    public BookLabelItem(Label label) {
        this.label = label;
    }

    /**
     * Unchecked cast: the caller's T must be Label or a supertype, or the assignment fails
     * at runtime.
     */
    @Override
    public <T> T getValue() {
        return (T) label;
    }

    @Override
    public int getParentId() {
        return label.getParentId();
    }

    @Override
    public int getGroupId() {
        return label.getGroupId();
    }

    @Override
    public String getChapterId() {
        return label.getChapterId();
    }

    @Override
    public int getLevel() {
        return label.getLevel();
    }

    @Override
    public String getParentTitle() {
        return label.getParentTitle();
    }

    @Override
    public String getTitle() {
        return label.getTitle();
    }

    @Override
    public int getPercent() {
        return label.getPercent();
    }

    @Override
    public long getUpdateTime() {
        return label.getUpdateTime();
    }

    @Override
    public int getOffsetType() {
        return label.getOffsetType();
    }

    @Override
    public int getSortOrder() {
        // Items are ordered by the label's raw offset, not by its percent or update time.
        return label.getOffset();
    }

    @Override
    public int getFilterType() {
        return label.getType();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BookLabelItem that = (BookLabelItem) o;
        return Objects.equals(label, that.label);
    }

    @Override
    public int hashCode() {
        return Objects.hash(label);
    }

    @Override
    public int getViewType() {
        return 3;
    }
}
