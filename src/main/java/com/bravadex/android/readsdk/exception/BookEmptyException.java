/*
 * Thrown for an empty book; the no-argument form supplies the message "book empty".
 */
package com.bravadex.android.readsdk.exception;

public class BookEmptyException extends LocalBookOpenException {
    public BookEmptyException() {
        super("book empty");
    }

    public BookEmptyException(String msg) {
        super(msg);
    }
}
