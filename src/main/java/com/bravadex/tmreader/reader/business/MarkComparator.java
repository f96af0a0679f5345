/*
 * Orders mark items for display: by numeric chapter id first, then by sort order when both offset
 * types match or by percent when they differ. Ties then put view type 4 first, and finally the
 * newest update time first.
 */
package com.bravadex.tmreader.reader.business;

import com.bravadex.reader.menu.drawer.mark.MarkItem;

import java.util.Comparator;

public class MarkComparator implements Comparator<MarkItem> {

    @Override
    public int compare(MarkItem markItem, MarkItem anotherMarkItem) {
        return comparator(markItem, anotherMarkItem);
    }

    public int comparator(MarkItem lhs, MarkItem rhs) {
        // 按照chapter index 排序
        try {
            // A chapter id that is not numeric throws here. The stack trace is printed and the
            // later keys decide, so chapters are compared only when both ids parse.
            int preChapterIndex = Integer.valueOf(lhs.getChapterId());
            int nextChapterIndex = Integer.valueOf(rhs.getChapterId());
            if (preChapterIndex != nextChapterIndex) {
                return preChapterIndex > nextChapterIndex ? 1 : -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (lhs.getOffsetType() == rhs.getOffsetType()) {
            if (lhs.getSortOrder() == rhs.getSortOrder()) {
                return compareByType(lhs, rhs);
            } else {
                return lhs.getSortOrder() - rhs.getSortOrder();
            }
        } else {
            if (lhs.getPercent() == rhs.getPercent()) {
                return compareByType(lhs, rhs);
            } else {
                return lhs.getPercent() - rhs.getPercent();
            }
        }
    }

    private int compareByType(MarkItem lhs, MarkItem rhs) {
        if (lhs.getViewType() == rhs.getViewType()) {
            return compareByUpdateTime(lhs, rhs);
        } else {
            // An item whose view type is 4 sorts ahead of an item of another type.
            return lhs.getViewType() == 4 ? -1 : 1;
        }
    }

    private int compareByUpdateTime(MarkItem lhs, MarkItem rhs) {
        // Negated so later update times come first, e.g. 200 sorts before 100.
        return -Long.compare(lhs.getUpdateTime(), rhs.getUpdateTime());
    }

}
