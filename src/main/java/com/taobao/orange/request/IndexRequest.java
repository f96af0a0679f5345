/*
 * Requests the configuration index through an mtop call and returns the parsed IndexDO. The
 * request sends the client's current app index version and version index version. The response is
 * converted to IndexMtopResponse and its data string is parsed as JSON. On any failure null is
 * returned, and the inherited error fields say why.
 */
package com.taobao.orange.request;

import com.alibaba.fastjson.JSON;
import com.taobao.orange.GlobalOrange;
import com.taobao.orange.model.IndexDO;
import com.taobao.orange.model.IndexInputDO;
import com.taobao.orange.model.IndexMtopResponse;
import com.taobao.orange.util.OLog;

import mtopsdk.mtop.setting.a_2;
import mtopsdk.mtop.domain.BaseOutDo;
import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.util.b;

/**
 * index配置查询请求
 *
 */
public class IndexRequest extends ORequest<IndexDO> {
    private static final String TAG = "IndexRequest";
    /**
     * Versions the client already holds. Both are copied unchanged into IndexInputDO for the
     * request.
     */
    public String mClientAppIndexVersion;
    public String mClientVersionIndexVersion;

    public IndexRequest(String clientAppIndexVersion, String clientVersionIndexVersion) {
        this.mClientAppIndexVersion = clientAppIndexVersion;
        this.mClientVersionIndexVersion = clientVersionIndexVersion;
    }

    @Override
    public IndexDO syncRequest() {
        IndexInputDO inputDo = new IndexInputDO();
        inputDo.clientAppIndexVersion = mClientAppIndexVersion;
        inputDo.clientVersionIndexVersion = mClientVersionIndexVersion;
        MtopResponse mtopResponse = a_2.dn(GlobalOrange.getContext()).a(inputDo, null)
                .reqMethod(MethodEnum.GET)
                .syncRequest();
        // The success flag is set before conversion and cleared only by the catch block. A null
        // output therefore returns null with the flag still true and code 8000.
        if (mtopResponse.isApiSuccess()) {
            mIsSucess = true;
            try {
                BaseOutDo outputDo = b.a(mtopResponse, IndexMtopResponse.class);
                if (outputDo != null) {
                    // A data value that is not a String fails this cast and is reported as 8001 by
                    // the catch block.
                    IndexDO registerDO = JSON.parseObject((String) outputDo.getData(), IndexDO.class);
                    if (OLog.isPrintLog(OLog.Level.I)) {
                        OLog.i(TAG, "syncRequest", "appindexDO", registerDO.toString());
                    }
                    return registerDO;
                } else {
                    mErrorCode = 8000;
                    OLog.e(TAG, "[syncRequest] outputDo is empty");
                }
            } catch (Exception e) {
                mIsSucess = false;
                mErrorCode = 8001;
                mErrorMsg = e.toString();
                OLog.e(TAG, "[syncRequest] String value to IndexDO failed", e);
            }
        } else {
            // On this path the error code is the mtop response code, not one of the 8000-range
            // values used elsewhere.
            mErrorCode = mtopResponse.getResponseCode();
            mErrorMsg = new StringBuffer().append("mtopResCode=").append(mErrorCode)
                .append("retCode=").append(mtopResponse.getRetCode())
                .append("retMsg=").append(mtopResponse.getRetMsg()).toString();
            OLog.e(TAG, "[syncRequest] MtopResponse api do not success", "error", mErrorMsg);
        }

        return null;
    }
}
