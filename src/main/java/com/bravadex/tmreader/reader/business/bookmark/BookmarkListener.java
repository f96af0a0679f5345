/*
 * Callback contract through which bookmark changes are announced, either for a single label or for
 * a list of them.
 */
package com.bravadex.tmreader.reader.business.bookmark;

import com.bravadex.reader.data.model.Label;

import java.util.List;

public interface BookmarkListener {
    void onInserted(Label item);

    void onBatchInserted(List<Label> labelItems);

    void onDeleted(Label item);

    void onBatchDeleted(List<Label> labelItems);
}
