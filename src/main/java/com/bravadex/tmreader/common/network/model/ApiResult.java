/*
 * Generic holder for an API call's outcome: an error code, a message, a typed result and a loaded
 * flag that starts false.
 */
package com.bravadex.tmreader.common.network.model;

import java.util.HashMap;

public class ApiResult<T> {

    private String errCode;
    private String message = "";
    private T result;
    private boolean loaded = false;
    private HashMap<String, Object> extras = new HashMap<>();

    public String getErrCode() {
        // A null code is replaced by "" and stored, so callers comparing codes never get null from
        // this getter.
        if (errCode == null) {
            errCode = "";
        }
        return errCode;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

}
