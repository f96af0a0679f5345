/*
 * Receives the network callbacks for one mtop request (status and headers, body stream,
 * completion), buffers the body in memory, and then builds the merged MtopResponse and passes it
 * to the finish listener. Header, progress and final processing run as callback tasks under a key
 * taken from the request's sequence number, while the body is read on a separate worker task. The
 * body reader and onFinished meet under this object's monitor, and whichever of them finishes
 * second starts notifyFinished. When no stream callback has arrived, completion notifies at once.
 * After the listener runs, a successful GET response may be written to the cache.
 */
package mtopsdk.mtop.common;

import anetwork.channel.d_2;
import anetwork.channel.e_2;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;

import mtopsdk.common.util.HeaderHandlerUtil;
import mtopsdk.common.util.StringUtils;
import mtopsdk.common.util.TBSdkLog;
import mtopsdk.mtop.MtopProxy;
import mtopsdk.mtop.cache.CacheEntity;
import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.domain.ResponseSource;
import mtopsdk.mtop.util.MtopStatistics;
import mtopsdk.mtop.util.ThreadPoolUtil;

/**
 * Wrapper of Network request Callback, used to merge cachedMtopResponse with networkMtopResponse <br>
 * and notify Mtop CallBack listeners
 *
 */
public class NetworkListenerAdapter implements d_2.a_2, d_2.b, d_2.d {

    /**
     * Supplies the request (api name, version, key) and its method for the cache decision; if it
     * is null, onFinishTask logs and returns without notifying.
     */
    private MtopProxy mtopProxy;

    /**
     * passthrough headerListener
     */
    public MtopCallback.HeaderListener headerListener;

    /**
     * passthrough finishListener
     */
    public MtopCallback.FinishListener finishListener;

    /**
     * passthrough dataListener
     */
    public MtopCallback.DataListener dataListener;

    /**
     * set CacheEntity
     */
    public CacheEntity cacheEntity;

    /**
     * Created in onFinishTask if still null; its sequence number tags the log lines and picks the
     * callback handler key.
     */
    public MtopStatistics stat = null;

    /**
     * Stored by notifyHeader and later used for the content length and for the network response
     * that gets parsed.
     */
    private Map<String, List<String>> header = null;

    /**
     * Filled by the stream reader; it is set back to null when reading fails, and the response is
     * then built with no body.
     */
    private ByteArrayOutputStream responseBuffer = null;

    /**
     * Holds the completion event once onFinished has run; read and written only while holding this
     * object's monitor.
     */
    private e_2.a_2 finishedResult = null;

    /**
     * Set by the reader task when the body is done but completion has not arrived yet, so that
     * onFinished notifies instead.
     */
    private boolean pendingFinish = false;

    /**
     * Volatile because it is set on the network callback thread and read in onFinished; it tells
     * onFinished whether to wait for the body.
     */
    private volatile boolean inputStreamStarted = false;

    /**
     * Running byte total sent in progress events.
     */
    private int receivedBytes = 0;

    /**
     * Parsed from headers only when a headerListener is set; otherwise it stays 0 and serves only
     * as a fallback buffer size.
     */
    private int contentLength = 0;

    public NetworkListenerAdapter(MtopProxy mtopProxy) {
        this.mtopProxy = mtopProxy;
    }

    @Override
    public boolean onResponseCode(final int httpCode, final Map<String, List<String>> headers, final Object context) {
        // The header event is handed off to the callback queue instead of running on the calling
        // thread.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                notifyHeader(httpCode, headers, context);
            }
        };
        ThreadPoolUtil.submitCallbackTask(getHandlerKey(), task);
        return false;
    }

    @Override
    public void a(final anetwork.channel.aidl.j inputStream, final Object context) {
        // Set before the reader task is submitted, so an onFinished that arrives during the read
        // waits for the body.
        inputStreamStarted = true;
        // reads the response body on a worker thread
        ThreadPoolUtil.submitTask(new Runnable() {
            @Override
            public void run() {
                String seqNo = getSeqNo();
                try {
                    if (TBSdkLog.isLogEnable(TBSdkLog.LogEnable.DebugEnable)) {
                        TBSdkLog.d("mtopsdk.NetworkListenerAdapter", seqNo, "[onInputStreamGet]start to read input stream");
                    }
                    int length = 0;
                    // Buffer size comes from the stream's own length if it is positive, else from
                    // the header value; for example a stream length of 0 and content-length 2048
                    // gives 2048, and neither gives 0, which the buffer grows past as needed.
                    if (inputStream.length() > 0) {
                        length = inputStream.length();
                    } else {
                        length = contentLength;
                    }
                    responseBuffer = new ByteArrayOutputStream(length);
                    byte[] buffer = new byte[4 * 1024]; // 4k buffer
                    int numRead = 0;
                    while ((numRead = inputStream.read(buffer)) != -1) {
                        if (TBSdkLog.isLogEnable(TBSdkLog.LogEnable.DebugEnable)) {
                            TBSdkLog.d("mtopsdk.NetworkListenerAdapter", seqNo, "[onInputStreamGet]data chunk content: " + new String(buffer, 0, numRead));
                        }
                        responseBuffer.write(buffer, 0, numRead);
                        receivedBytes += numRead;
                        if (dataListener != null) {
                            // The counters are copied into finals for the inner task; after two
                            // full 4096-byte chunks the event reports size 8192 against the total
                            // length.
                            final int size = receivedBytes;
                            final int totalLength = length;
                            ThreadPoolUtil.submitCallbackTask(getHandlerKey(), new Runnable() {
                                @Override
                                public void run() {
                                    dataListener.onDataReceived(new ProgressEvent("", size, totalLength), context);
                                }
                            });
                        }
                    }

                } catch (Exception e) {
                    TBSdkLog.e("mtopsdk.NetworkListenerAdapter", seqNo, "[onInputStreamGet]Read data from inputstream failed.", e);
                    // A failed read drops any partial data, so the parsed response gets a null
                    // body.
                    responseBuffer = null;
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (Exception e2) {

                        }
                    }
                    if (responseBuffer != null) {
                        try {
                            responseBuffer.close();
                        } catch (Exception e2) { }
                    }
                }
                // Pairs with the synchronized block in onFinished so that exactly one side sees
                // the other's state and starts the notification.
                synchronized (NetworkListenerAdapter.this) {
                    if (finishedResult != null) {// if finished, update the result
                        notifyFinished(finishedResult, context);
                    } else {
                        pendingFinish = true;
                    }
                }
            }
        });
    }

    @Override
    public void onFinished(e_2.a_2 finishEvent, Object context) {
        synchronized (this) {
            finishedResult = finishEvent;
            // Otherwise the reader task triggers notifyFinished after it sets responseBuffer.
            if (pendingFinish || !inputStreamStarted) {// stream already read, or no stream to wait for
                notifyFinished(finishedResult, context);
            }
        }
    }

    /**
     * Runs onFinishTask on the callback queue under the same handler key as the header and
     * progress tasks, and logs how long it took.
     */
    private void notifyFinished(e_2.a_2 finishEvent, Object context) {
        final e_2.a_2 result = finishEvent;
        Runnable task = new Runnable() {
            @Override
            public void run() {
                final long start = System.currentTimeMillis();
                onFinishTask(result, context);
                if (TBSdkLog.isLogEnable(TBSdkLog.LogEnable.DebugEnable)) {
                    TBSdkLog.d("mtopsdk.NetworkListenerAdapter", getSeqNo(), "[onFinished] execute time[ms] " + (System.currentTimeMillis() - start));
                }
            }
        };
        ThreadPoolUtil.submitCallbackTask(getHandlerKey(), task);
    }

    /**
     * Uses content-length, or x-bin-length when that is blank; for example only x-bin-length 512
     * gives 512, and a non-numeric value is logged and gives 0.
     */
    private int getContentLength() {
        int length = 0;
        String lenStr = HeaderHandlerUtil.getSingleHeaderFieldByKey(header, "content-length");
        // If content-length not exist, get x-bin-length
        if (StringUtils.isBlank(lenStr)) {
            lenStr = HeaderHandlerUtil.getSingleHeaderFieldByKey(header, "x-bin-length");
        }
        if (StringUtils.isNotBlank(lenStr)) {
            try {
                length = Integer.parseInt(lenStr);
            } catch (Exception e) {
                TBSdkLog.e("mtopsdk.NetworkListenerAdapter", getSeqNo(), "[parseResLength]parse Response HeaderField ContentLength error ");
            }
        }
        return length;
    }

    /**
     * Closes the timing and commits the statistics; a null stat is skipped.
     */
    private void logStatistics(MtopStatistics stat) {
        if (stat == null) {
            return;
        }
        stat.onEnd();
        stat.commitStat();
        if (TBSdkLog.isLogEnable(TBSdkLog.LogEnable.DebugEnable)) {
            TBSdkLog.d("mtopsdk.MtopStatistics", getSeqNo(), stat.toString());
        }
    }

    private void notifyHeader(int httpCode, Map<String, List<String>> headers, Object context) {
        // Headers are kept even without a headerListener, because the final response is built from
        // them.
        this.header = headers;

        if (headerListener != null) {
            contentLength = getContentLength();
            headerListener.onHeader(new HeaderEvent(httpCode, headers), context);
        }
    }

    private void onFinishTask(e_2.a_2 finishEvent, Object context) {
        // A stat is needed even when none was set, since the response and the log tag both use it.
        if (this.stat == null) {
            this.stat = new MtopStatistics();
        }
        this.stat.onNetFinish();
        if (finishEvent != null) {
            this.stat.setNetStat(finishEvent.pD());
            this.stat.statusCode = finishEvent.getHttpCode();
        }
        String seqNo = this.stat.getSeqNo();
        if (this.finishListener == null) {
            TBSdkLog.e("mtopsdk.NetworkListenerAdapter", seqNo, "[onFinishTask]finishListener is null");
            return;
        }
        if (mtopProxy == null) {
            TBSdkLog.e("mtopsdk.NetworkListenerAdapter", seqNo, "[onFinishTask]mtopProxy is null");
            return;
        }

        FinishEvent _resp = null;
        MtopRequest mtopRequest = mtopProxy.mtopRequest;
        // Starts with only api name and version; the parsed result from handleResponse replaces it
        // on the event.
        MtopResponse mtopResponse = new MtopResponse(mtopRequest.getApiName(), mtopRequest.getVersion(), null, null);
        mtopResponse.setMtopStat(this.stat);
        _resp = new FinishEvent(mtopResponse);
        //[1]no response, for example: network error
        if (finishEvent == null) {
            mtopResponse.setRetCode("ANDROID_SYS_NETWORK_ERROR");
            mtopResponse.setRetMsg("\u7f51\u7edc\u9519\u8bef");
            logStatistics(this.stat);
            try {
                this.finishListener.onFinished(_resp, context);
            } catch (Throwable t) {
                TBSdkLog.e("mtopsdk.NetworkListenerAdapter", seqNo, "[onFinishTask]finishListener error --apiKey=" + mtopRequest.getKey(), t);
            }
            return;
        }
        //[2]has response
        this.stat.onParseStart();
        // Packs the HTTP code, the stored headers and the buffered bytes, or null when no body was
        // read.
        DensityUtils.NetworkResponse _httpResponse = new DensityUtils.NetworkResponse(finishEvent.getHttpCode(),
            this.header,
            this.responseBuffer != null ? this.responseBuffer.toByteArray() : null);

        // Passes the cached response, if the cache entity holds one, so the network result can be
        // merged with it.
        _resp.mtopResponse = DensityUtils.handleResponse(mtopResponse,
            cacheEntity != null && cacheEntity.responseSource != null ? cacheEntity.responseSource.cacheResponse : null,
            mtopProxy, _httpResponse);
        this.stat.onParseEnd();
        this.stat.retCode = mtopResponse.getRetCode();
        // Trace id is read from the headers of the response that was handed back, which may differ
        // from the base response.
        this.stat.traceId = HeaderHandlerUtil.getSingleHeaderFieldByKey(_resp.mtopResponse.getHeaderFields(), "x-s-traceid");
        logStatistics(this.stat);

        // Listener exceptions are caught and logged so the cache write below still runs.
        try {
            this.finishListener.onFinished(_resp, context);
        } catch (Throwable t) {
            TBSdkLog.e("mtopsdk.NetworkListenerAdapter", seqNo, "[onFinishTask]finishListener error --apiKey=" + mtopRequest.getKey(), t);
        }

        // Writes the cache only when the api succeeded, a cache entity exists with its switch
        // open, the cache manager accepts the headers, and the method is GET.
        if (mtopResponse.isApiSuccess() && cacheEntity != null && cacheEntity.apiCacheSwitchOpen) {
            ResponseSource responseSource = cacheEntity.responseSource;
            if (responseSource.getCacheManager().shouldWriteCache(mtopResponse.getHeaderFields())) {
                if (MethodEnum.GET == mtopProxy.property.method) {
                    // Headers are rewritten for caching before the response is stored under the
                    // entity's key and block.
                    mtopResponse.setHeaderFields(DensityUtils.prepareCacheHeaders(mtopResponse.getHeaderFields()));
                    responseSource.getCacheManager().put(responseSource.getCacheKey(), responseSource.getCacheBlock(), mtopResponse);
                }
            }
        }
    }

    private String getSeqNo() {
        return (stat != null) ? stat.getSeqNo() : null;
    }

    /**
     * Falls back to this adapter's identity hash when no sequence number is known yet.
     */
    private int getHandlerKey() {
        String seqNo = getSeqNo();
        return seqNo != null ? seqNo.hashCode() : hashCode();
    }
}
