/*
 * Returns the chapter name for a given chapter index.
 */
package com.bravadex.tmreader.reader.book;

public interface ChapterNameProvider {
    String getChapterName(int index);
}
