// Stand-in for the Taobao SSO failure, with its code.
package com.taobao.android.sso.v2.launch.exception;

public class SSOException extends Exception {

    private final int code;

    public SSOException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
