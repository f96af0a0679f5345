/*
 * Mutable single-value box whose one public field of type T is read and written directly.
 */
package com.bravadex.tmreader.business.bookshelf.content.listener;

public class DataHolder<T> {
    public T data;
}
