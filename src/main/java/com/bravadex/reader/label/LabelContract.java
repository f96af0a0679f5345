/*
 * Contract between the label views and the label data: slot lookup, adding and removing labels,
 * listener registration and a change callback.
 */
package com.bravadex.reader.label;

public interface LabelContract {
    interface LabelModel {
        boolean isFull();

        int getSelectedIndex();

        int getPendingIndex();

        int findSlot(int chapterIndex, int pageIndex);

        void addLabelAt(int slot);

        void removeSelected();

        void addListener(ChangeListener listener);

        void notifyLabelAdded(int slot);

    }

    interface ChangeListener {

        void onDataChanged();
    }

}
