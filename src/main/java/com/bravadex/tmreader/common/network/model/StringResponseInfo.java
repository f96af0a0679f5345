/*
 * Text-response result that extends the stream result to share its loaded flag. fillFrom copies
 * code, message, data, raw data and the encryption flag from an ApiResponse and marks it loaded,
 * while the loaders set code, message, dealt or exception text directly on failure paths.
 */
package com.bravadex.tmreader.common.network.model;

import com.bravadex.tmreader.common.network.ApiResponse;
import com.bravadex.tmreader.common.network.StatusCodes;

public class StringResponseInfo extends StreamResponseInfo {

    private String mCode;
    private String mMessage;
    private String data;
    private String rawData;
    private boolean responseDataEncrypt;
    private boolean dealt;
    private String exceptionMessage;

    public void setDealt(boolean dealt) {
        this.dealt = dealt;
    }

    public String getCode() {
        return mCode;
    }

    public void setCode(String code) {
        mCode = code;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public String getData() {
        return data;
    }

    public String getRawData() {
        return rawData;
    }

    public void setExceptionMessage(String exceptionMessage) {
        this.exceptionMessage = exceptionMessage;
    }

    @Override
    public String toString() {
        return "StringHttpResponseInfo{" +
                "mCode=" + mCode +
                ", mMessage='" + mMessage + '\'' +
                ", mData='" + data + '\'' +
                ", mRawData='" + rawData + '\'' +
                ", mResponseDataEncrypt='" + responseDataEncrypt + '\'' +
                ", mExceptionMessage='" + exceptionMessage + '\'' +
                '}';
    }

    public boolean isSuccess() {
        // Success depends on the status code alone, so a dealt POST is judged by the code copied
        // from its exception, and a never-loaded result passes a null code to StatusCodes.
        return StatusCodes.isSuccessCode(mCode);
    }

    public boolean isFailed() {
        return StatusCodes.isSuccessFlag(mCode);
    }

    /**
     * Needs a non-null response; every copied field is overwritten, and loaded becomes true even
     * when the code marks an error.
     */
    public void fillFrom(ApiResponse apiResponse) {
        mCode = apiResponse.getCode();
        data = apiResponse.getDataString();
        mMessage = apiResponse.getMessage();
        rawData = apiResponse.getRawData();
        responseDataEncrypt = apiResponse.isEncrypted();
        setLoaded(true);
    }
}
