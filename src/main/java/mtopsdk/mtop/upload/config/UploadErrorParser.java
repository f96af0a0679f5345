/*
 * Turns an upload response's header map into an error code, an error message and a data string,
 * reading one header for each. The code and the message fall back to fixed values when the header
 * is blank.
 */
package mtopsdk.mtop.upload.config;

import java.util.List;
import java.util.Map;

import mtopsdk.common.util.HeaderHandlerUtil;
import mtopsdk.common.util.MtopUtils;
import mtopsdk.common.util.StringUtils;

/**
 * description: 上传 错误处理解析
 */
public class UploadErrorParser {
    public static String getErrorCode(Map<String, List<String>> headerFields){
        String errCode = HeaderHandlerUtil.getSingleHeaderFieldByKey(headerFields, "X-Error-Code");
        return (StringUtils.isBlank(errCode) ?
                "ANDROID_SYS_FILE_UPLOAD_FAIL" : errCode);
    }

    public static String getErrorMessage(Map<String, List<String>> headerFields){
        String errMsg = HeaderHandlerUtil.getSingleHeaderFieldByKey(headerFields, "X-Error-Msg");
        // Decoding as UTF-8 happens before the blank check, so a value that decodes to blank also
        // gets the fixed fallback message.
        errMsg = MtopUtils.urlDecode(errMsg, "utf-8");
        return (StringUtils.isBlank(errMsg) ?
                "\u6587\u4ef6\u4e0a\u4f20\u5931\u8d25" : errMsg);
    }

    public static String getData(Map<String, List<String>> headerFields){
        String xData = HeaderHandlerUtil.getSingleHeaderFieldByKey(headerFields, "X-Data");
        // Only non-blank values are decoded; a missing or blank header is returned as read.
        return StringUtils.isNotBlank(xData) ?
                MtopUtils.urlDecode(xData, "utf-8") : xData;
    }
}
