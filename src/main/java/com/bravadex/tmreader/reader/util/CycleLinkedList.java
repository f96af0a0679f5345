/*
 * A linked list with a cursor that wraps modulo the count given at construction; next() is the
 * only thing that moves it.
 */
package com.bravadex.tmreader.reader.util;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CycleLinkedList<E> extends LinkedList<E> {
	
	private int currentIndex = 0;
	
	private int count;
	
	public CycleLinkedList(int count) {
		this.count = count;
	}
	
	public void next(){
		this.currentIndex = getIndex(++currentIndex);
	}
	
	public E getNext(){
		return getSafe(getIndex(currentIndex + 1));
	}
	
	public E getPrev(){
		return getSafe(getIndex(currentIndex - 1));
	}
	
	/**
	 * Returns null instead of throwing when the wrapped index falls outside the list, such as on
	 * an empty list.
	 */
	private E getSafe(int index){
		return index >=0 && index < size() ? get(index) : null;
	}
	
	public E getCurrent(){
		return getSafe(getIndex(currentIndex));
	}
	
	public List<E> nextBitmaps(){
		List<E> nextBitmaps = new ArrayList<E>(); 
		int size = size();
		for(int i = 1; i < size; i++){
			nextBitmaps.add(get((currentIndex + i) % size));
		}
		return nextBitmaps;
	}
	
	/**
	 * With count and size both 3, index 3 wraps to 0 and index -1 becomes (-1+3)%3 = 2.
	 */
	private int getIndex(int index){
		return index < 0 ? (index + size())%count: index%count;
	}
}
