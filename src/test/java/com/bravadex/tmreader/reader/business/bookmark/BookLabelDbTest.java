/*
 * Exercises BookLabelDb's local table for book 7001 without any server. A label is stored once per
 * position: saving at a position already held replaces that row. A deleted label leaves the
 * visible list but stays pending until markSynced, and a query for pending rows answers null when
 * there are none.
 */
package com.bravadex.tmreader.reader.business.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bravadex.reader.data.model.Label;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookLabelDbTest {

    /**
     * Each label is placed by chapter, offset and offset type, so two calls with the same chapter
     * and offset name the same position.
     */
    private static Label label(String chapterId, int offset, int percent, String content) {
        Label label = new Label();
        label.setBookId("7001");
        label.setChapterId(chapterId);
        label.setOffset(offset);
        label.setOffsetType(0);
        label.setPercent(percent);
        label.setContent(content);
        return label;
    }

    @Test
    public void labelsKeepOneRowPerPositionAndDeletionsWaitForTheSync() {
        BookLabelDb db = BookLabelDb.getInstance();
        assertTrue(db.save(label("3", 120, 50, "first")));
        assertTrue(db.save(label("1", 10, 20, "other")));
        // same position: overwritten, not added
        assertTrue(db.save(label("3", 120, 50, "second")));

        List<Label> labels = db.getLabelsForBook("7001");
        assertEquals(2, labels.size());
        // Chapter 1 comes first although it was saved second.
        assertEquals("1", labels.get(0).getChapterId());
        assertEquals("second", labels.get(1).getContent());
        // An edit that has not been synced yet carries change type 1.
        assertEquals(1, labels.get(1).getChangeType());

        // The deletion is matched by position, so a fresh Label with the same chapter and offset
        // removes the stored row.
        assertTrue(db.delete(label("3", 120, 50, "second")));
        assertEquals(1, db.getLabelsForBook("7001").size());
        // the deletion is still to be sent
        assertEquals(2, db.getChangedLabelsForBook("7001").size());

        // After markSynced nothing is pending, and the surviving row's change type falls back to
        // 0.
        db.markSynced("7001");
        // nothing left to send: the table answers null for no rows
        assertNull(db.getChangedLabelsForBook("7001"));
        labels = db.getLabelsForBook("7001");
        assertEquals(1, labels.size());
        assertEquals("1", labels.get(0).getChapterId());
        assertEquals(0, labels.get(0).getChangeType());
    }
}
