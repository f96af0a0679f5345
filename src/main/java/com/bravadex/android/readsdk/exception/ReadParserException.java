/*
 * Subtype of LocalBookOpenException whose no-argument form uses the message "Parse Error".
 */
package com.bravadex.android.readsdk.exception;

public class ReadParserException extends LocalBookOpenException {

    public ReadParserException() {
        super("Parse Error");
    }

    public ReadParserException(String msg) {
        super(msg);
    }
}
