/*
 * Downloads one configuration file from a CDN URL and turns it into a ConfigDO. syncRequest calls
 * syncCDN for the body text, checks that text against the expected MD5 when one was given, then
 * parses it as JSON. Neither method throws. Failures go into the inherited mErrorCode, mErrorMsg
 * and mIsSucess fields, so a caller reads them after a null result.
 */
package com.taobao.orange.request;

import android.text.TextUtils;

import anetwork.channel.c.a_2;
import anetwork.channel.entity.k;
import anetwork.channel.i;

import com.alibaba.fastjson.JSON;
import com.taobao.orange.GlobalOrange;
import com.taobao.orange.model.ConfigDO;
import com.taobao.orange.util.MD5Util;
import com.taobao.orange.util.OLog;
import com.taobao.orange.util.StringUtil;

/**
 * CDN文件获取
 *
 */
public class CdnConfigResourceRequest extends ORequest<ConfigDO> {
    private static final String TAG = "CdnConfigResourceRequest";
    /**
     * Target URL. A blank value makes either method return null with error code 8003.
     */
    public String mUrl;
    /**
     * Expected hash of the body. When it is null or empty the MD5 check is skipped and any body is
     * accepted.
     */
    public String mMD5;

    public CdnConfigResourceRequest(String url, String md5) {
        this.mUrl = url;
        this.mMD5 = md5;
    }

    @Override
    public ConfigDO syncRequest() {
        if (StringUtil.isBlank(mUrl)) {
            mErrorCode = 8003;
            return null;
        }
        try {
            String bytedata = syncCDN(mUrl);
            if (StringUtil.isBlank(bytedata)) {
                // 8002 is the inherited starting value, so it survives only when syncCDN set no
                // code of its own. For example, a 200 reply with no body yields an empty string
                // and becomes 8000, while a status such as 404 or an exception's 8001 is kept.
                if (mErrorCode == 8002) {
                    mErrorCode = 8000;
                }
                OLog.e(TAG, "[syncRequest]get content from cdn is null!");
                return null;
            }
            String rsp = bytedata;
            // The hash is taken over the decoded string, so it depends on the charset that
            // getContentType picked for the bytes.
            String md5 = MD5Util.md5(rsp);
            if (!TextUtils.isEmpty(mMD5) && !md5.equals(mMD5)) {
                mErrorCode = 8004;
                OLog.e(TAG, "[syncRequest]get content from cdn MD5 error!"
                    , "mMD5", mMD5, "md5", md5);
                return null;
            }
            ConfigDO configDO = JSON.parseObject(rsp, ConfigDO.class);
            mIsSucess = true;
            if (OLog.isPrintLog(OLog.Level.I)) {
                OLog.i(TAG, "[syncRequest]", "configDO", configDO.toString());
            }

            return configDO;
        } catch (Exception e) {
            mIsSucess = false;
            mErrorCode = 8001;
            mErrorMsg = e.toString();
            OLog.e(TAG, "[syncRequest] String content to IndexDO failed", e);
        }
        return null;
    }

    public String syncCDN(String url) {
        if (StringUtil.isBlank(url)) {
            mErrorCode = 8003;
            return null;
        }
        if (OLog.isPrintLog(OLog.Level.I)) {
            OLog.i(TAG, "[syncCDN] cdn url:" + url);
        }
        try {
            a_2 client = new a_2(GlobalOrange.getContext());
            k req = new k(url);
            i response = client.a(req, null);
            if (response == null) {
                OLog.e(TAG, "[syncCDN]get content by http error,result is null!url:" + url);
                return null;
            }
            if (response.getStatusCode() == 200) {
                // A 200 reply with a null body gives an empty string rather than null. Any other
                // status stores the status number itself as the error code.
                return response.getBytedata() != null ? new String(response.getBytedata(), getContentType(response)) : "";
            } else {
                mErrorCode = response.getStatusCode();
                mErrorMsg = "cdn " + response.getStatusCode() + "::" + response.getDesc();
                OLog.e(TAG, "[syncCDN]get content from cdn failed!"
                    , "url", url, "detail", mErrorMsg);
            }
        } catch (Exception e) {
            mIsSucess = false;
            mErrorCode = 8001;
            mErrorMsg = e.toString();
            OLog.e(TAG, "[syncCDN]get content from cdn exception,url:" + url + ",detail:", e);
        }
        return null;
    }

}
