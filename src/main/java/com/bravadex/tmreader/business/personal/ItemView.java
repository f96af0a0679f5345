/*
 * Contract for list rows that display an ItemInfo and can hide a red dot.
 */
package com.bravadex.tmreader.business.personal;

interface ItemView {
    void setData(ItemInfo data);

    ItemInfo getViewData();

    void hideRedPoint();
}
