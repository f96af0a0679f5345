/*
 * A check failure that carries a status code alongside its message. getCode returns exactly the
 * code given to the constructor, which may be null.
 */
package com.bravadex.tmreader.common.network;

import com.bravadex.android.network.checker.CheckException;

/**
 * 阅读业务层异常
 */
public class TBBusinessException extends CheckException {


    /**
     * 错误码
     */
    private String mCode;

    public TBBusinessException(String code, String msg) {
        super(msg);
        mCode = code;
    }

    public String getCode() {
        return mCode;
    }

}
