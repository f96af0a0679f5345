/*
 * Subtype of LocalBookOpenException whose no-argument form uses the message "Format Error".
 */
package com.bravadex.android.readsdk.exception;

public class NotSupportedFormatException extends LocalBookOpenException {

    public NotSupportedFormatException() {
        super("Format Error");
    }

    public NotSupportedFormatException(String msg) {
        super(msg);
    }

}
