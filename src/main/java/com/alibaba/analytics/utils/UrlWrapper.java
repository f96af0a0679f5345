/*
 * Builds signed request URLs for three endpoints: data transfer, configuration and A/B test. Each
 * public method first collects a digest input and then hands it to _wrapUrl. _wrapUrl reads the
 * app key, channel, app version, OS, SDK version, device id and the current time from shared
 * singletons, and joins them with the caller's log id and file digest. It MD5-hashes that string
 * and asks the configured request-authentication object to sign it, then appends everything as
 * query parameters after an optional caller prefix. Every public method accepts a header map and a
 * file map, but each one reads only some of them.
 */
package com.alibaba.analytics.utils;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.analytics.core.Variables;
import com.alibaba.analytics.core.model.LogField;
import com.alibaba.analytics.version.UTBuildInfo;
import com.ut.mini.core.sign.IUTRequestAuthentication;
import com.ut.mini.core.sign.UTSecuritySDKRequestAuthentication;
import com.ut.mini.core.sign.UTSecurityThridRequestAuthentication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

/**
 *
 * Url组装类
 */
public class UrlWrapper {
    
    private static final String TAG = UrlWrapper.class.getSimpleName();
    
    public final static String FIELD_T = "t";
    public final static String FIELD_APPKEY = "appkey";
    public final static String FIELD_UTDID = "utdid";
    public final static String FIELD_SDK_VERSION = "sdk_version";
    public final static String FIELD_PLATFORM = "platform";
    public final static String FIELD_APPVERSION = "app_version";
    public final static String FIELD_CHANNEL = "channel";
    public final static String FIELD_V = "v";
    

    /**
     * The digest input is, for each file entry in the order KeyArraySorter returns, the key
     * followed by the MD5 hex of that key's value. Values that are not byte[] make the cast throw
     * ClassCastException.
     */
    public static String getSignedTransferUrl(String url, Map<String, Object> header, Map<String, Object> files) throws Exception {
        String mds = "";
        if (files != null && files.size() > 0) {
            //按key排序，拼接key和文件本身的MD5值
            Set<String> keySet = files.keySet();
            String[] keys = new String[keySet.size()];
            keySet.toArray(keys);
            for (String key : KeyArraySorter.getInstance().sortResourcesList(keys, true)) {
                mds += key + MD5Utils.getMd5Hex((byte[]) files.get(key));
            }
        }
        
        String transferUrl = "";
        // If building from the given url throws, the URL is rebuilt once from the transfer URL
        // held in Variables with the same digest; a second failure propagates to the caller.
        try {
            transferUrl = _wrapUrl(url, null, null, mds); 
        } catch (Throwable t) {
            //url有问题是，自动在recover一次。
            transferUrl = _wrapUrl(Variables.getInstance().getTransferUrl(), null, null, mds);
        }
        
        //转发地址中添加dk，方便分离数据
        String key = Variables.getInstance().getDebugKey();
        // The debug key is added only to transfer URLs and lies outside the signed string, so it
        // does not change the s parameter.
        if (!TextUtils.isEmpty(key)) {
            //没必要加多一个field，加到本字段上最后
            transferUrl += "&dk=" + URLEncoder.encode(key, "UTF-8");
        }
        
        return transferUrl;
    }
    
    /**
     * The debug id goes in twice: URL-encoded in the dd prefix and raw as the log id inside the
     * signed string. When files holds a String under "cf", its MD5 hex (bytes in the platform
     * default charset) joins the signature.
     */
    public static String getSignedConfigurationUrl(String url, Map<String, Object> header, Map<String, Object> files) throws Exception {
        String dd = String.format("dd=%s&nsgs=1", URLEncoder.encode(_getDebugIDValue(), "UTF-8"));
        String debugId = _getDebugIDValue();

        String mds = "";
        String rt = null;
        if (files != null && files.size() > 0 && (rt = (String) files.get("cf")) != null) {
        			mds = MD5Utils.getMd5Hex(rt.getBytes());
        }
        return _wrapUrl(url, dd, debugId, mds);
    }
    
    public static String getSignedABTestUrl(String url, Map<String, Object> header, Map<String, Object> files) throws Exception {
        String logid = "";
        String headerString = "";
        // With no header, the prefix and log id are both empty. A header without a non-empty logid
        // aborts with null instead of a URL, so callers must handle null.
        if (header == null || header.size() <= 0) {
            
        } else {
            logid = (String)header.get("logid");
            if (TextUtils.isEmpty(logid)) {
                Logger.d(TAG, "getSignedABTestUrl logid is null,return abtest!");
                return null;
            } else {
                headerString="logid=" + logid;
            }
        }
        
        return _wrapUrl(url, headerString, logid, "");
    }
    
    /**
     * 获取发布控制的定向使用的debugID
     */
    private static String _getDebugIDValue() {
        // Stays empty when no login nick is known or hashing yields nothing, so the dd parameter
        // is then sent with an empty value.
        String id = "";
        String usernick = AppInfoUtil.getLongLoginUsernick();
        if (usernick != null) {
            try {
                byte[] b = MD5Utils.getMd5(usernick.getBytes("UTF-8"));
                if (b != null && b.length > 0) {
                    // 2: 不换行
                    id = Base64.encodeToString(b, 2);
                }
            } catch (UnsupportedEncodingException e) {
            	e.printStackTrace();
            }
        }
        return id;
    }
    
    /**
     * Fields are concatenated with no separators in the fixed order ak, channel, av, os, sv,
     * utdid, t, pv, is, logId, mds. The MD5 hex of that string goes to getSign, and its result
     * becomes s, so changing the order or any field changes the signature.
     */
    private static String _wrapUrl(String url, String header, String logId, String mds) throws Exception {
        Context ctx = Variables.getInstance().getContext();
        String ak = AppInfoUtil.getAppkey();
        String channel = AppInfoUtil.getChannel();
        String pv = "3.0";

        if (channel == null)
            channel = "";
        String av = (String) DeviceUtil.getDeviceInfo(ctx).get(LogField.APPVERSION.toString());
        // An app version set on Variables overrides the one read from device info.
        if (Variables.getInstance().getAppVersion() != null)
            av = Variables.getInstance().getAppVersion();
        String os = (String) DeviceUtil.getDeviceInfo(ctx).get(LogField.OS.toString());
        
        String sv = UTBuildInfo.getInstance().getFullSDKVersion();
        String utdid = (String) DeviceUtil.getDeviceInfo(ctx).get(LogField.UTDID.toString());
        // The millisecond timestamp is both signed and sent as t, so two calls give different
        // signatures.
        String t = String.valueOf(System.currentTimeMillis());

        // 签名组合
        IUTRequestAuthentication authImpl = Variables.getInstance().getRequestAuthenticationInstance();
        String is = "0";
        // is is 1 only for the two security-SDK signer types and 0 for any other; it is both
        // signed and sent.
        if (authImpl instanceof UTSecuritySDKRequestAuthentication || authImpl instanceof UTSecurityThridRequestAuthentication) {
            is = "1";
        }
        String s = ak+channel+av+os+sv+utdid+t+pv+is+(logId == null?"":logId)+(mds==null?"":mds);
        String d = MD5Utils.getMd5Hex(s.getBytes());
        String sn = authImpl.getSign(d);
        String un = ""; // uid

        // d carries the device id, not the digest. sv, p and t are inserted without URL encoding,
        // while the other values pass through _getEncoded. A header such as "logid=42" yields
        // url?logid=42&ak=...
        String format = "%s?%sak=%s&av=%s&c=%s&v=%s&s=%s&d=%s&sv=%s&p=%s&t=%s&u=%s&is=%s";

        String finalUrl = String.format(format, url, (TextUtils.isEmpty(header)) ? "":(header+"&"), _getEncoded(ak), _getEncoded(av), _getEncoded(channel), _getEncoded(pv),
                _getEncoded(sn), _getEncoded(utdid), sv, os, t, un, is);

        return finalUrl;
    }

    // http 参数小需要UrlEncode
    private static String _getEncoded(String val) {
        String enCode = "";
        // Null maps to the empty string, and if UTF-8 encoding fails the raw value is returned.
        if (val == null) {
            return "";
        }
        try {
            enCode = URLEncoder.encode(val, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        	
        	e.printStackTrace();
        	return val;
        }
        return enCode;
    }

}
