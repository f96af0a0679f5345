/*
 * Fetches one configuration namespace through an mtop call and returns it as a ConfigDO.
 * syncRequest fills a NameSpaceInputDO with the name and version, sends it as a GET, converts the
 * response into NameSpaceMtopResponse and parses its data string as JSON. Errors are left in the
 * inherited fields rather than thrown.
 */
package com.taobao.orange.request;

import com.alibaba.fastjson.JSON;
import com.taobao.orange.GlobalOrange;
import com.taobao.orange.model.ConfigDO;
import com.taobao.orange.model.NameSpaceInputDO;
import com.taobao.orange.model.NameSpaceMtopResponse;
import com.taobao.orange.util.OLog;

import mtopsdk.mtop.setting.a_2;
import mtopsdk.mtop.domain.BaseOutDo;
import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.util.b;

/**
 * 配置查询请求
 *
 */
public class ConfigRequest extends ORequest<ConfigDO> {
    private static final String TAG = "ConfigRequest";
    public String mName;
    public String mVersion;

    public ConfigRequest(String name, String version) {
        this.mName = name;
        this.mVersion = version;
    }

    @Override
    public ConfigDO syncRequest() {
        NameSpaceInputDO inputDo = new NameSpaceInputDO();
        inputDo.name = mName;
        inputDo.version = mVersion;
        MtopResponse mtopResponse = a_2.dn(GlobalOrange.getContext()).a(inputDo, null)
                .reqMethod(MethodEnum.GET)
                .syncRequest();
        // mIsSucess is set as soon as the API reports success, before conversion. It is cleared
        // again only if conversion throws, so a null output leaves it true with code 8000.
        if (mtopResponse.isApiSuccess()) {
            mIsSucess = true;
            try {
                BaseOutDo outputDo = b.a(mtopResponse, NameSpaceMtopResponse.class);
                if (outputDo != null) {
                    // The data field is cast to String. Any other payload type throws, which ends
                    // in the catch block with code 8001.
                    ConfigDO configDO = JSON.parseObject((String) outputDo.getData(), ConfigDO.class);
                    if (OLog.isPrintLog(OLog.Level.I)) {
                        OLog.i(TAG, "[syncRequest]", "configDO", configDO.toString());
                    }
                    return configDO;
                } else {
                    mErrorCode = 8000;
                    OLog.i(TAG, "[syncRequest] outputDo is empty");
                }
            } catch (Exception e) {
                mIsSucess = false;
                mErrorCode = 8001;
                mErrorMsg = e.toString();
                OLog.e(TAG, "[syncRequest] String value to ConfigDO failed", e);
            }
        } else {
            // The mtop response code becomes the error code. The message joins the response code,
            // retCode and retMsg without separators.
            mErrorCode = mtopResponse.getResponseCode();
            mErrorMsg = new StringBuffer().append("mtopResCode=").append(mErrorCode)
                .append("retCode=").append(mtopResponse.getRetCode())
                .append("retMsg=").append(mtopResponse.getRetMsg()).toString();
            OLog.i(TAG, "[syncRequest] MtopResponse api do not success", "error", mErrorMsg);
        }

        return null;
    }
}
