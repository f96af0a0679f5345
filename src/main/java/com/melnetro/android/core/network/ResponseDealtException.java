/*
 * Business exception that carries a server error code and message, adding no behaviour to its
 * parent.
 */
package com.melnetro.android.core.network;

public class ResponseDealtException extends TBBusinessException {
    public ResponseDealtException(String errCode,String errMsg) {
        super(errCode, errMsg);
    }
}
