/*
 * A checked exception for a failed response check; each constructor passes its message or cause
 * straight to Exception.
 */
package com.bravadex.android.network.checker;

public class CheckException extends Exception {

    public CheckException(String detailMessage) {
        super(detailMessage);
    }

    public CheckException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public CheckException(Throwable throwable) {
        super(throwable);
    }

}
