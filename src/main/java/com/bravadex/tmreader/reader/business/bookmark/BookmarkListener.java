package com.bravadex.tmreader.reader.business.bookmark;

import com.bravadex.reader.label.model.LabelItem;

import java.util.List;

/**
 * Receives change events from the bookmark store, for single items or batches.
 */
public interface BookmarkListener {
    void onInserted(LabelItem item);

    void onBatchInserted(List<LabelItem> labelItems);

    void onDeleted(LabelItem item);

    void onBatchDeleted(List<LabelItem> labelItems);
}
