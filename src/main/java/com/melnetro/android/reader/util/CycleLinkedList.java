/*
 * A LinkedList used as a ring: currentIndex marks the current element, and prev/next wrap modulo
 * the fixed count given at construction.
 */
package com.melnetro.android.reader.util;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CycleLinkedList<E> extends LinkedList<E>{
	//当前索引
	private int currentIndex = 0;

	//队列长度
	private int count = 0;

	public CycleLinkedList(int count) {
		this.count = count;
	}

	//获取此刻索引的下一个数据(在循环需求时，调用  next()  切换)
	public E getNext() {
		// With count 3 and currentIndex 2, the index is 3 % 3 = 0, so this wraps to the first
		// element. If fewer than 3 elements are stored, the result is null.
		return getOrNull(getIndex(currentIndex + 1));
	}

	//获取此刻索引的前一个数据
	public E getPrev() {
		// With currentIndex 0 and 3 elements, the index is (3 - 1) % 3 = 2, so this wraps to the
		// last element.
		return getOrNull(getIndex(currentIndex - 1));
	}

	//获取对应索引的数据, 索引越界时 return null;
	private E getOrNull(int index) {
		return index < 0 || index >= size() ? null : get(index);
	}

	//当前索引
	public E getCurrent() {
		return getOrNull(getIndex(currentIndex));
	}

	//切换到下一个数据
	public void next() {
		currentIndex = getIndex(++currentIndex);
	}

	//获取当前可预览的下一个数据。
	public List<E> nextBitmaps() {
		List<E> list = new ArrayList<E>();

		int size = size();
		// Starts at i = 1, so the current element is left out. Wrap-around here uses size() rather
		// than count.
		for (int i = 1; i < size; i++) {
			list.add(get((currentIndex + i) % size));
		}
		return list;
	}

	//循环数组的索引换算
	private int getIndex(int index) {
		return index < 0 ? (size() + index) % count : index % count;
	}
}
