package com.bravadex.tmreader.reader.business.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import appserver.AppServer;
import com.bravadex.reader.data.model.Label;
import com.bravadex.tmreader.common.account.TestAccounts;
import com.bravadex.tmreader.common.api.ApiHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The reader's bookmarks go up to the replacement server, and a copy that lost them (as a new
 * install) gets the server's list back; a deletion goes up too.
 */
@RunWith(RobolectricTestRunner.class)
public class LabelSyncManagerTest {

    private static final String BOOK = "1001";

    @Before
    public void signInAsGuest() throws Exception {
        ApiHelper.httpsDisabled = true;
        AppServer.start();
        TestAccounts.newGuest();
    }

    private static Label label(String chapterId, int offset, String content) {
        Label label = new Label();
        label.setBookId(BOOK);
        label.setChapterId(chapterId);
        label.setOffset(offset);
        label.setContent(content);
        return label;
    }

    /** Forgets the local labels and the book's update time. */
    private static void loseLocalCopy() {
        BookLabelDb.getInstance().deleteBookLabels(BOOK);
        new LabelSyncSettings().setUpdateTime(BOOK, 0);
    }

    @Test
    public void bookmarksPushedComeBackToALostCopyAndDeletionsSyncToo() {
        BookLabelDb db = BookLabelDb.getInstance();
        LabelSyncManager sync = LabelSyncManager.getInstance();
        db.save(label("1", 10, "first"));
        db.save(label("2", 20, "second"));
        assertTrue(sync.pushLocalChanges(BOOK));
        // In step with the server: nothing left to send.
        assertNull(db.getChangedLabelsForBook(BOOK));

        loseLocalCopy();
        assertTrue(sync.pushLocalChanges(BOOK));
        List<Label> labels = db.getLabelsForBook(BOOK);
        assertEquals(2, labels.size());
        assertEquals("second", labels.get(1).getContent());
        assertEquals(0, labels.get(1).getChangeType());

        db.delete(labels.get(0));
        assertTrue(sync.pushLocalChanges(BOOK));
        loseLocalCopy();
        assertTrue(sync.pushLocalChanges(BOOK));
        labels = db.getLabelsForBook(BOOK);
        assertEquals(1, labels.size());
        assertEquals("2", labels.get(0).getChapterId());
    }
}
