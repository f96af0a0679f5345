/*
 * Parent of the book-opening exceptions; only the cause-taking form prefixes "OpenBookPath: " to
 * the message.
 */
package com.bravadex.android.readsdk.exception;

public class LocalBookOpenException extends ReadSdkException {

    public LocalBookOpenException(String msg) {
        super(msg);
    }

    public LocalBookOpenException(String msg, Exception e) {
        super("OpenBookPath: " + msg, e);
    }
}
