/*
 * Holds book details copied from the intent for the catalog header.
 */
package com.bravadex.tmreader.business.bookdetail.catalog;

class BookCatalogInfo {
    public String description;
    public String publisher;
    public String pubDate;
    public String isbn;
    public String categoryName;
}
