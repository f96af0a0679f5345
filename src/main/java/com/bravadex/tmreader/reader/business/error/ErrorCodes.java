/*
 * Reports whether a result code is one of two account-error codes.
 */
package com.bravadex.tmreader.reader.business.error;

public class ErrorCodes {

    public static boolean isAccountError(final int code) {
        return 20301 == code || 20302 == code;
    }

}
