/*
 * Builds the body handler for an Mtop request, gzip-compressing the bytes when the threshold,
 * header map and body size allow. When compression succeeds, it also sets content-length and
 * content-encoding in the caller's header map; otherwise it wraps the raw bytes.
 */
package mtopsdk.mtop.body;

import anetwork.channel.b_2;

import java.util.Map;

import mtopsdk.common.util.MtopUtils;
import mtopsdk.common.util.TBSdkLog;
import mtopsdk.mtop.handler.BodyHandler;

/**
 * Mtop通道消息体处理器工厂类
 *   
 */
public class BodyHandlerFactory {
	public static b_2 createBodyHandler(byte[] bodyData, int gzipSize, Map<String, String> header) {
		BodyHandler bodyHandler = null;
		int bodyLength = 0;
		// A null or empty body yields no handler; bodyLength is assigned inside this check.
		if (bodyData == null || (bodyLength = bodyData.length) == 0) {
			return null;
		}

		// With gzipSize 1024, an 800-byte body is sent as is, while a 2048-byte body is
		// compressed.
		if (gzipSize <= 0 || header == null || bodyLength < gzipSize) {
			//未开启gzip压缩开关，或者包体大小小于阀值，不需要做gzip压缩
			bodyHandler = new BodyHandler(bodyData);
		} else {
			byte[] gzipData = MtopUtils.gzip(bodyData);
			if (gzipData != null) {
				header.put("content-length", String.valueOf(gzipData.length));
				header.put("content-encoding", "gzip");
				bodyHandler = new BodyHandler(gzipData);
				if (TBSdkLog.isLogEnable(TBSdkLog.LogEnable.DebugEnable)) {
					TBSdkLog.d("mtopsdk.MtopBodyHandlerFactory", "[createBodyHandler]bodydata length=" + bodyLength + ";gziped bodylength=" + gzipData.length);
				}
			} else {
				// Compression returned null, so the raw bytes are used and the header map is left
				// unchanged.
				bodyHandler = new BodyHandler(bodyData);
				if (TBSdkLog.isLogEnable(TBSdkLog.LogEnable.DebugEnable)) {
					TBSdkLog.d("mtopsdk.MtopBodyHandlerFactory", "[createBodyHandler] gzip bodydata failed. ");
				}
			}
		}

		return bodyHandler;
	}
}
