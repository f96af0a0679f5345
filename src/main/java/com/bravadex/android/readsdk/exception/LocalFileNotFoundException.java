/*
 * Subtype of LocalBookOpenException whose no-argument form uses the message "File Not Found".
 */
package com.bravadex.android.readsdk.exception;

public class LocalFileNotFoundException extends LocalBookOpenException {
    public LocalFileNotFoundException() {
        super("File Not Found");
    }

    public LocalFileNotFoundException(String msg) {
        super(msg);
    }
}
