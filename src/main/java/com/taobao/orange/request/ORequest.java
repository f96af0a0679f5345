/*
 * Base for the request classes. Each subclass implements syncRequest, which returns the result or
 * null, and reports the outcome through the shared public error code, message and success flag.
 */
package com.taobao.orange.request;

import anetwork.channel.i;

import java.util.List;

/** 
 * 查询请求封装
 * 
 */
public abstract class ORequest<T> {
    /**
     * 8002 means that no step has set a code yet.
     */
    public int mErrorCode = 8002;
    public String mErrorMsg = "";
    public boolean mIsSucess = false;

    public boolean isSuccess() {
        return mIsSucess;
    }
    
    public int getErrorCode(){
    	return mErrorCode;
    }
    
    public String getErrorMsg(){
    	return mErrorMsg;
    }

    protected static String getContentType(i response) {
        String contentType = null;
        List<String> values = response.pK().get("Content-Type");
        if (values == null) {
            values = response.pK().get("content-type");
        }
        // Header values are used only when exactly one is present; none or several fall back to
        // UTF-8. For example, text/plain; charset=GB2312 maps to GBK.
        if (values != null && values.size() == 1) {
            contentType = values.get(0);
        }

        if (contentType == null) {
            return "UTF-8";
        }

        if (contentType.toLowerCase().indexOf("utf-8") >= 0) {
            return "UTF-8";
        } else if (contentType.toLowerCase().indexOf("gb2312") >= 0) {
            return "GBK";
        } else if (contentType.toLowerCase().indexOf("gbk") >= 0) {
            return "GBK";
        } else {
            return "UTF-8";
        }
    }
    public abstract T syncRequest();
}
