/*
 * LinkedList with a cursor that cycles through count slots. next advances the cursor modulo count.
 * getCurrent, getNext and getPrev map the cursor and its neighbours into range, returning null
 * when the slot lies beyond the list's size.
 */
package com.bravadex.android.readsdk.loader;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CycleLinkedList<E> extends LinkedList<E> {
    private int currentIndex = 0;

    /**
     * 可循环标识 count 个 实体
     */
    private int count;

    public CycleLinkedList(int count) {
        this.count = count;
    }

    public void next() {
        this.currentIndex = getIndex(++currentIndex);
    }

    public E getNext() {
        return getOrNull(getIndex(currentIndex + 1));
    }

    public E getPrev () {
        return getOrNull(getIndex(currentIndex - 1));
    }

    private E getOrNull(int index) {
        return index < 0 || index >= size() ? null : get(index);
    }

    public E getCurrent() {
        return getOrNull(getIndex(currentIndex));
    }

    public List<E> nextBitmaps() {
        List<E> values = new ArrayList<>();
        int size = size();
        for (int i = 1; i < size; i++){
            values.add(get((this.currentIndex + i) % size));
        }
        return values;
    }

    /**
     * A negative index gets size() added once before the modulo. Example: with count 2, size 2 and
     * cursor 0, getPrev maps -1 to 1.
     */
    private int getIndex(int index) {
        int baseIndex = index;
        if (baseIndex < 0) {
            baseIndex = size() + baseIndex;
        }
        return baseIndex % this.count;
    }

}
