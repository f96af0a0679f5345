/*
 * Formats and logs a one-line summary of a RemoteBusiness request; the short overloads pass
 * hasClass false and no extra text.
 */
package com.taobao.tao.remotebusiness.log;

import com.taobao.tao.remotebusiness.RemoteBusiness;

import mtopsdk.common.util.TBSdkLog;

public class LogUtil {
	private static final String TAG = "mtop.rb-RemoteBusiness";
	
	public static void logRequestInfo(String prefix, RemoteBusiness rb){
		logRequestInfo(prefix, rb, false, null);
	}
	/**
	 * 输出详情日志
	 */
	public static void logRequestInfo(String prefix, RemoteBusiness rb, boolean hasClass, String others){
		// The string is built only when info logging is on, so disabled logging costs no
		// formatting.
		if(TBSdkLog.isLogEnable(TBSdkLog.LogEnable.InfoEnable)){
		    TBSdkLog.i(TAG, getRequestLogInfo(prefix, rb, hasClass, others));
		}
	}
	
	public static String getRequestLogInfo(String prefix, RemoteBusiness rb){
		return getRequestLogInfo(prefix, rb, false, null);
	}

    /**
     * Produces prefix [apiName=a;version=v;requestType=t;clazz=k;others]; with rb null and others
     * "x" the result is prefix [;x]. When rb is given, rb.request must be non-null.
     */
    public static String getRequestLogInfo(String prefix, RemoteBusiness rb, boolean hasClass, String others) {
        StringBuilder log = new StringBuilder();
        log.append(prefix).append(" [");
        if(rb != null){
            log.append("apiName=").append(rb.request.getApiName());
            log.append(";version=").append(rb.request.getVersion());
            log.append(";requestType=").append(rb.getRequestType());
            if(hasClass){
                log.append(";clazz=").append(rb.clazz);
            }
        }
        if(others != null){
            log.append(";").append(others);
        }
        log.append("]");
        return log.toString();
    }
}
