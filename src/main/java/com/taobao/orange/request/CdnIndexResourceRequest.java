/*
 * Downloads the index file from a CDN URL and parses it into an IndexDO, with the same steps as
 * the configuration download. syncCDN fetches the body, the MD5 is compared with the expected hash
 * if one was supplied, then the JSON is parsed. Failures come back as a null return, with the
 * cause in the inherited error code, message and success flag.
 */
package com.taobao.orange.request;

import android.text.TextUtils;

import anetwork.channel.c.a_2;
import anetwork.channel.entity.k;
import anetwork.channel.i;

import com.alibaba.fastjson.JSON;
import com.taobao.orange.GlobalOrange;
import com.taobao.orange.model.IndexDO;
import com.taobao.orange.util.MD5Util;
import com.taobao.orange.util.OLog;
import com.taobao.orange.util.StringUtil;

/**
 * CDN文件获取
 *
 */
public class CdnIndexResourceRequest extends ORequest<IndexDO> {
    private static final String TAG = "CdnIndexResourceRequest";
    public String mUrl;
    /**
     * Expected MD5 of the downloaded text. An empty or null value turns the check off.
     */
    public String mMD5;

    public CdnIndexResourceRequest(String url, String md5) {
        this.mUrl = url;
        this.mMD5 = md5;
    }

    @Override
    public IndexDO syncRequest() {
        if (StringUtil.isBlank(mUrl)) {
            mErrorCode = 8003;
            return null;
        }
        try {
            String bytedata = syncCDN(mUrl);
            if (StringUtil.isBlank(bytedata)) {
                // Only the untouched default 8002 is rewritten to 8000, which marks an empty body.
                // Codes already set by syncCDN, such as 8001 or a non-200 HTTP status, pass
                // through unchanged.
                if (mErrorCode == 8002) {
                    mErrorCode = 8000;
                }
                OLog.e(TAG, "[syncRequest]get content from cdn is null!");
                return null;
            }
            String rsp = bytedata;
            // On a mismatch the object is never parsed and 8004 is stored. Unlike the
            // configuration download, neither hash is logged here.
            if (!TextUtils.isEmpty(mMD5) && !MD5Util.md5(rsp).equals(mMD5)) {
                mErrorCode = 8004;
                OLog.e(TAG, "[syncRequest]get content from cdn MD5 error!");
                return null;
            }

            IndexDO registerDO = JSON.parseObject(rsp, IndexDO.class);
            // The flag is set before the log call. If logging then throws, the catch block clears
            // the flag again and stores 8001.
            mIsSucess = true;
            if (OLog.isPrintLog(OLog.Level.I)) {
                OLog.i(TAG, "cdn syncRequest", "appindexDO", registerDO.toString());
            }
            return registerDO;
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
