/*
 * Exception that keeps a business error code alongside the message passed to CheckException, so
 * callers can branch on getCode.
 */
package com.melnetro.android.core.network;

import com.bravadex.android.network.checker.CheckException;

/**
 * 持有业务的错误码
 */

public class TBBusinessException extends CheckException {
    private String mCode;

    /**
     * 持有业务的错误码
     */
    public TBBusinessException(String errCode, String errorMsg) {
        super(errorMsg);
        this.mCode = errCode;
    }

    public String getCode() {
        return mCode;
    }
}
