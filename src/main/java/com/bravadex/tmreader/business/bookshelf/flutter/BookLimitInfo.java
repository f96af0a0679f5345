package com.bravadex.tmreader.business.bookshelf.flutter;

/**
 * Per-book flags sent from Flutter; both stay false when absent.
 */
public class BookLimitInfo {

    /**
     * the book may have got limited free
     */
    public boolean limitFree;

    /**
     * the user may have bought the free book
     */
    public boolean purchased;
}
