/*
 * Uploads stored analytics logs in batches, either over HTTP or over a TNet binary channel, as a
 * Runnable that subclasses schedule. run() picks the channel from the process-wide deny-service
 * flag, and then reports how many logs were deleted after successful sends through
 * onUploadExcuted. Each channel loop reads a batch from LogStoreMgr sized by an adaptive window,
 * builds a request map, sends it, and deletes the batch on success. It then resizes the window
 * from the measured speed and sleeps a random pause before the next batch. Static flags and
 * counters are shared by every instance in the process, and a cross-process lock lets only one
 * process send a batch at a time.
 */
package com.alibaba.analytics.core.sync;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alibaba.analytics.core.Variables;
import com.alibaba.analytics.core.config.SystemConfigMgr;
import com.alibaba.analytics.core.config.UTBaseConfMgr;
import com.alibaba.analytics.core.config.UTStreamConfBiz;
import com.alibaba.analytics.core.logbuilder.LogAssemble;
import com.alibaba.analytics.core.model.Log;
import com.alibaba.analytics.core.network.NetworkUtil;
import com.alibaba.analytics.core.selfmonitor.SelfMonitorEvent;
import com.alibaba.analytics.core.selfmonitor.SelfMonitorEventDispather;
import com.alibaba.analytics.core.store.LogStoreMgr;
import com.alibaba.analytics.utils.ApiResponseParse;
import com.alibaba.analytics.utils.GzipUtils;
import com.alibaba.analytics.utils.HttpUtils;
import com.alibaba.analytics.utils.Logger;
import com.alibaba.analytics.utils.MutiProcessLock;
import com.alibaba.analytics.utils.ReflectUtils;
import com.alibaba.analytics.utils.TnetUtils;
import com.alibaba.analytics.utils.UrlWrapper;
import com.alibaba.fastjson.JSON;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public abstract class UploadTask implements Runnable {

    /**
     * Network kinds a task may be limited to; ALL disables the check and NONE is what
     * getNetworkStatus returns for any type it does not recognise.
     */
    public enum NetworkStatus{
        ALL,
        WIFI,
        TWO_GENERATION,//2G
        THRID_GENERATION,//3G
        FOUR_GENERATION,//4G
        NONE,
    }

    private final static String TAG = "Upload";

    /**
     * Process-wide guard so that a second task returns at once while one upload loop is active;
     * both loops clear it in their finally blocks.
     */
    private static volatile boolean bRunning = false;

    // no need thread safe
    private static boolean hasError = false;
    /**
     * Set by either channel after any successful send; failure monitoring events are only emitted
     * once this is true.
     */
    private static boolean hasSuccess = false;//if send ok once per process

    /**
     * Shared dispatcher that both channels use for traffic and failure self-monitoring events.
     */
    public static final SelfMonitorEventDispather mMonitor = new SelfMonitorEventDispather();

    /**
     * Consecutive HTTP failures, reset to 0 on an HTTP success; caps failure events at the first
     * 10.
     */
    private static int mFailTimes = 0;
    /**
     * Consecutive TNet failures; more than 10 switches the process to the HTTP channel through the
     * deny-service flag.
     */
    private static int mTNetFailTimes = 0;

    /**
     * Upper bound on batches sent per run; set by the constructor.
     */
    private int MAX_TIMES = 3;

    // upload multi log in order to reduce the times of network request
    private int mWinSize = -1; // upload log count per times
    /**
     * Penalty subtracted from the speed-based window; it grows by one per failed send and is reset
     * to 0 whenever the window is clamped to 1, and it is static, so every task shares it.
     */
    private static int mFactor = 0; // evaluate the upload speed + factor
    private static final int Default_WIN_SIZE = 4;

    /**
     * Bytes per log of the last built batch, used as the divisor when turning measured speed into
     * a log count.
     */
    private float mAveragePackageSize = 200; // the average size of each package, initial as 200bytes
    /**
     * Size of the last built request, compressed bytes on the HTTP path and raw characters on the
     * TNet path; recordTraffic zeroes it after reporting.
     */
    private int mUploadByteSize = 0;
    private long mUploadCount = 0; // the count of log already uploaded this time
    /**
     * Upper clamp for the window, so no batch asks the store for more than 350 logs.
     */
    private static final int MAX_LOG_COUNT = 350;
    /**
     * Size threshold, measured in content characters, after which the remaining logs of a batch
     * are held back for a later run.
     */
    private int TOTAL_MAX_POST_SIZE = 5 * 1024 * 1024; // the maximum size can be posted
    private int mReceivedDataLen = 0;

    private static final int SING_EVENTID_POST_SIZE = 1 * 1024 * 1024;

    /**
     * Cache for the reflective lookup in recordTraffic; if Class.forName throws, both stay unset
     * and the lookup is tried again on the next call.
     */
    private static boolean bTestFlowGenterClsExist = false;
    private static Class flowClz = null;

    private NetworkStatus mAllowedNetworkStatus = NetworkStatus.ALL;

    /**
     * max is the number of batches one run may send; networkStatus limits which network the task
     * uploads on.
     */
    public UploadTask(int max, NetworkStatus networkStatus) {

        MAX_TIMES = max;
        mAllowedNetworkStatus = networkStatus;
    }

    /**
     * Called once at the end of every run with the number of logs deleted after successful sends,
     * even when the upload threw.
     */
    abstract public void onUploadExcuted(long uploadCount);

    public static boolean hasSuccess() {
        return hasSuccess;
    }



    public void setAllowedNetworkStatus(NetworkStatus allowedNetworkStatus){

        mAllowedNetworkStatus = allowedNetworkStatus;
    }

    /**
     * Chooses the TNet path by default and the HTTP path once the deny-service flag is set, which
     * uploadEventLog itself sets after a denial or repeated TNet failures.
     */
    @Override
    public void run() {

        //step1:上传
        try {

            if(Variables.getInstance().isDenyService()){

                upload();
            }else {

                uploadEventLog();
            }

        } catch (Throwable e) {

            e.printStackTrace();
        }


        //step2: report the uploaded count
        try{

            onUploadExcuted(mUploadCount);
        }catch(Throwable e){

            e.printStackTrace();
        }


    }

    public static boolean isRunning() {
        return bRunning;
    }

    /**
     * HTTP upload loop: it returns early without a connection, after a missing-secret error, on a
     * network that does not match, or while another loop is running. It then sends up to MAX_TIMES
     * batches, stopping when the store is empty or another process holds the lock.
     */
    private void upload() {

        Logger.d();

        if (!NetworkUtil.isConnectInternet(Variables.getInstance().getContext())) {
            return;
        }

        // set once the server reports a missing secret; no more uploads in this process
        if (hasError) {
            return;
        }

        //check network type
        if(NetworkStatus.ALL != mAllowedNetworkStatus){
            if(mAllowedNetworkStatus != getNetworkStatus() ) {

                Logger.w("network not match,return","current networkstatus", getNetworkStatus(), "mAllowedNetworkStatus", mAllowedNetworkStatus);
            return;

            }
        }

        if (bRunning) {
            return;
        }

        bRunning = true;
        try {

            mUploadCount = 0;
            for (int k = 0; k < MAX_TIMES; k++) {
                // cross-process lock, only one process uploads at a time
                if (MutiProcessLock.lock(Variables.getInstance().getContext()) == false) {
                    Logger.d(TAG, "Other Process is Uploading, break");
                    return;
                }

                // The batch size comes from the adaptive window, so a failed send makes the next
                // batch smaller.
                List<Log> logs = LogStoreMgr.getInstance().get(getLogCount());
                if (logs == null || logs.size() == 0) {
                    bRunning = false;
                    return;
                }

                get6005LogCount(logs);

                // This may drop logs from the list, either over the size limit or on a "delay"
                // stream, so only logs that were actually sent remain for deletion on success.
                Map<String, Object> map = buildPostRequestMap(logs);
                if (map == null || map.size() == 0) {
                    bRunning = false;
                    return;
                }

                try {
                    //do transfer
                    long startTime = SystemClock.elapsedRealtime();

                    // The URL is signed over the same map that is posted, so the map must not
                    // change after this point.
                    String lTransferUrl = UrlWrapper.getSignedTransferUrl(Variables.getInstance().getTransferUrl(), null,map);
                    Logger.d(TAG, "lTransferUrl" , lTransferUrl);
                    ApiResponseParse.BizResponse response = _reqServer(lTransferUrl, map);
                    boolean isSendSuccess = response.isSuccess;
                    mReceivedDataLen = response.receiveLen;
                    long uploadTime = SystemClock.elapsedRealtime();
                    long uploadConsume = uploadTime - startTime;

                    // if call success and error, all adjust window size.
                    _calPackPackageWindowSize(isSendSuccess, uploadConsume);

                    if (isSendSuccess) {

                        hasSuccess = true;
                        mFailTimes = 0;
                        // Logs are deleted only after the server accepts them, so failed batches
                        // stay in the store and are fetched again.
                        int deleteCount = LogStoreMgr.getInstance().delete(logs);
                        mUploadCount += deleteCount;
                        mMonitor.onEvent(SelfMonitorEvent.buildCountEvent(SelfMonitorEvent.UPLOAD_TRAFFIC, null, mUploadByteSize));
                    } else {

                        mFailTimes++;

                        // A signature error ends this run but leaves hasError clear, so a later
                        // run tries again.
                        if(response.isSignError()){

                            return;
                        }

                        if(response.isNotFoundSecret()){

                            hasError = true;
                            return;
                        }

                        // Failures are reported only if something has succeeded before, and only
                        // for the first 10 in a row, e.g. the eleventh consecutive failure sends
                        // no event.
                        if(hasSuccess && mFailTimes <=10){

                            Map<String, Object> data = new HashMap<String, Object>();
                            data.put("rt", response.rt);
                            data.put("pSize", mUploadByteSize);
                            data.put("errCode", response.errCode);

                            mMonitor.onEvent(SelfMonitorEvent.buildCountEvent(SelfMonitorEvent.UPLOAD_FAILED, JSON.toJSONString(data), 1));
                        }
                    }

                    long deleteLogTime = SystemClock.elapsedRealtime();
                    Logger.i("UploadTask", "isSendSuccess", isSendSuccess, "upload log count", logs.size(), "upload consume", uploadConsume,
                            "delete consume", (deleteLogTime - uploadTime));

                    try {
                        // Random pause of 0 to 4999 ms between batches, taken while the
                        // cross-process lock is still held, before the finally releases it.
                        Thread.sleep(new Random().nextInt(
                                5 * 1000));
                    } catch (Throwable e1) {
                        Logger.w(null, "thread sleep interrupted", e1);
                    }

                    recordTraffic();

                } catch (Throwable e) {
                    Logger.e(null, e.toString());
                } finally {
                    // The lock is released after every batch and taken again at the top of the
                    // next iteration, so other processes can get in between batches.
                    MutiProcessLock.release();

                }
            }
        } catch (Throwable e) {

        } finally {
            bRunning = false;
            MutiProcessLock.release();
        }
    }

    // reports the traffic of this upload to FlowCenter via reflection, if present
    private void recordTraffic() {
        // record traffic
        try {
            Context context = Variables.getInstance().getContext();
            if(context == null) {
                return;
            }
            // The class is looked up only while nothing is cached; a successful lookup is reused
            // by later calls.
            if (!bTestFlowGenterClsExist && flowClz == null) {
                flowClz = Class.forName("com.taobao.analysis.FlowCenter");
                bTestFlowGenterClsExist = true;
            }

            if (flowClz != null) {
                Object object = ReflectUtils.invokeStaticMethod(flowClz,"getInstance");
                if (object != null) {
                    String module = "ut";
                    boolean isReqSuccess = true;

                    Class[] parameterTypes = new Class[] {Context.class, String.class, boolean.class,
                            String.class, long.class, long.class};
                    Object[] parameters = new Object[] {context,
                            "ut", isReqSuccess, module, (long) mUploadByteSize, (long) mReceivedDataLen};

                    ReflectUtils.invokeMethod(object,"commitFlow",
                            parameters,
                            parameterTypes);
                }
            }
        } catch (Throwable e) {
            // do nothing
        } finally {
            //reset
            mReceivedDataLen = 0;
            mUploadByteSize = 0;
        }
    }

    /**
     * TNet upload loop with the same early exits and batch cycle as upload(). It also switches the
     * process to HTTP when the server denies service or TNet fails more than 10 times in a row,
     * and it applies config pushed back in successful responses.
     */
    private void uploadEventLog() {

        Logger.d();

        if (!NetworkUtil.isConnectInternet(Variables.getInstance().getContext())) {
            return;
        }

        // set once the server reports a missing secret; no more uploads in this process
        if (hasError) {
            return;
        }

        //check network type
        if(NetworkStatus.ALL != mAllowedNetworkStatus){
            if(mAllowedNetworkStatus != getNetworkStatus() ) {

                Logger.w("network not match,return", "current networkstatus", getNetworkStatus(), "mAllowedNetworkStatus", mAllowedNetworkStatus);
                return;

            }
        }

        if (bRunning) {
            return;
        }

        bRunning = true;
        try {
            mUploadCount = 0;
            for (int k = 0; k < MAX_TIMES; k++) {
                // cross-process lock, only one process uploads at a time
                if (MutiProcessLock.lock(Variables.getInstance().getContext()) == false) {
                    Logger.d(TAG, "Other Process is Uploading, break");
                    return;
                }

                List<Log> logs = LogStoreMgr.getInstance().get(getLogCount());
                if (logs == null || logs.size() == 0) {
                    bRunning = false;
                    return;
                }

                // Builds the map keyed by eventId and may drop delayed or oversized logs from the
                // list, as in the HTTP path.
                Map<String, String> map = buildEventRequestMap(logs);
                if (map == null || map.size() == 0) {
                    bRunning = false;
                    return;
                }

                byte[] request = null;
                try {
                    request = TnetUtils.getTnetPackRequest(map);
                } catch (Exception e) {
                    Logger.e(null, e.toString());
                }

                // If packing fails, the window is halved and the next iteration tries a smaller
                // batch.
                if (request == null) {
                    _reduceWindowSize();
                    continue;
                }

                try {
                    //do transfer

                    long startTime = SystemClock.elapsedRealtime();

                    TnetUtils.TnetBizResponse response = TnetUtils.sendRequest(request);

                    boolean isSendSuccess = response.isSuccess();

                    long uploadTime = SystemClock.elapsedRealtime();

                    long uploadConsume = uploadTime - startTime;

                    // if call success and error, all adjust window size.

                    _calPackPackageWindowSize(isSendSuccess, uploadConsume);

                    if (isSendSuccess) {


                        // A successful TNet send turns self-monitoring back on, in case an earlier
                        // failure had turned it off.
                        Variables.getInstance().turnOnSelfMonitor();

                        hasSuccess = true;
                        mTNetFailTimes = 0;
                        int deleteCount = LogStoreMgr.getInstance().delete(logs);
                        mUploadCount += deleteCount;
                        mMonitor.onEvent(SelfMonitorEvent.buildCountEvent(SelfMonitorEvent.UPLOAD_TRAFFIC, null, mUploadByteSize));
                        // Successful responses can carry configuration updates, which are applied
                        // before the next batch.
                        parserConfig(response.data);
                    } else {

                        mTNetFailTimes++;
                        // Setting deny service makes later runs take the HTTP path in run().
                        if(response.isDenyService() || mTNetFailTimes > 10 ){

                            Variables.getInstance().setDenyService(true);
                            return;
                        }

                        if(Variables.getInstance().isSelfMonitorTurnOn()) {

                            // mTNetFailTimes is at most 10 here because larger values already
                            // returned above, so the else branch runs only when no send has
                            // succeeded yet in this process.
                            if (hasSuccess && mTNetFailTimes <= 10) {

                                Map<String, String> data = new HashMap<String, String>();
                                data.put("rt", String.valueOf(response.rt));
                                data.put("pSize", String.valueOf(mUploadByteSize));
                                data.put("errCode", String.valueOf(response.errCode));

                                mMonitor.onEvent(SelfMonitorEvent.buildCountEvent(SelfMonitorEvent.UPLOAD_FAILED, JSON.toJSONString(data), 1));
                            } else {

                                Variables.getInstance().turnOffSelfMonitor();
                            }
                        }

                    }

                    long deleteLogTime = SystemClock.elapsedRealtime();
                    Logger.i("UploadTask", "isSendSuccess", isSendSuccess, "upload log count", logs.size(), "upload consume", uploadConsume,
                            "delete consume", (deleteLogTime - uploadTime));


                    try {
                        Thread.sleep(new Random().nextInt(5 * 1000));
                    } catch (Throwable e1) {
                        Logger.w(null, "thread sleep interrupted", e1);
                    }


                } catch (Throwable e) {
                    Logger.e(null, e.toString());
                } finally {
                    MutiProcessLock.release();

                }


            }
        } catch (Throwable e) {

        } finally {
            bRunning = false;
            MutiProcessLock.release();
        }
    }

    /**
     * Expects JSON shaped as {"config": {namespace: {key: value, ...}, ...}}. It turns every value
     * into a string and passes each non-empty namespace's map to the config manager. Empty data
     * only logs a warning, and malformed JSON or a missing "config" key throws inside the try and
     * is logged.
     */
    public void parserConfig(String data){

        if(!TextUtils.isEmpty(data)){

            try{

                UTBaseConfMgr configMgr = Variables.getInstance().getConfMgr();
                if(configMgr != null){

                    JSONObject product = new JSONObject(data);
                    JSONObject config = product.getJSONObject("config");
                    if(config != null){


                        Iterator<String> namespaces = config.keys();
                        if(namespaces == null || !namespaces.hasNext()){

                            Logger.i(null,"No Config Update");
                            return;
                        }

                        while(namespaces.hasNext()){


                            String namespace = namespaces.next();
                            String tempKey = null;

                            if(!TextUtils.isEmpty(namespace)){

                                Map<String, String> kvs = new HashMap<String, String>();
                                JSONObject subKvs = config.getJSONObject(namespace);
                                if(subKvs != null) {

                                    Iterator<String> keys = subKvs.keys();
                                    if(keys != null) {

                                        while(keys.hasNext()){

                                            tempKey = keys.next();
                                            // Values of any JSON type are stored through string
                                            // concatenation, e.g. the number 5 becomes "5" and the
                                            // boolean true becomes "true".
                                            kvs.put(tempKey, subKvs.get(tempKey) == null ? null:(""+subKvs.get(tempKey)));
                                        }
                                    }
                                }

                                Logger.d("Config Update","namespace",namespace,"configs",kvs);

                                // A namespace whose object has no keys is still dispatched, with
                                // an empty map.
                                configMgr.updateAndDispatch(namespace,kvs);
                            }

                        }

                    }
                }
            }catch(Throwable e){

                Logger.e(TAG,e);
            }

        }else {

            Logger.w(null,"Config Is Empty");
        }
    }

    /**
     * Counts the logs whose eventId equals "6005", ignoring case; a null list gives 0.
     */
    private int get6005LogCount(List<Log> logs) {

        if (logs == null) {
            return 0;
        }

        int totalCount = 0;
        for (int i = 0; i < logs.size(); i++) {
            String eventId = logs.get(i).eventId;
            if (eventId != null && "6005".equalsIgnoreCase(eventId)) {
                totalCount++;
            }
        }
        return totalCount;
    }

    /**
     * 获取网络类型
     */
    private NetworkStatus getNetworkStatus() {

        // Any type string other than the four matched below, including null, maps to NONE, so a
        // task limited to a specific network does not upload then.
        NetworkStatus result = NetworkStatus.NONE;

        String networkType = NetworkUtil.getNetworkType();
        if ("2G".equalsIgnoreCase(networkType)) {

            result = NetworkStatus.TWO_GENERATION;
        } else if ("3G".equalsIgnoreCase(networkType)) {

            result = NetworkStatus.THRID_GENERATION;
        } else if ("4G".equalsIgnoreCase(networkType)) {

            result = NetworkStatus.FOUR_GENERATION;
        } else if ("Wi-Fi".equalsIgnoreCase(networkType)) {

            result = NetworkStatus.WIFI;
        }

        return result;
    }

    /**
     * The first call seeds the window from the network type, e.g. 20 on Wi-Fi or 8 on 2G and
     * unknown types. After that, the value left by the resizing methods is used for the rest of
     * this task instance's life.
     */
    private int getLogCount() {

        if (mWinSize == -1) {

            String networkType = NetworkUtil.getNetworkType();
            if ("Wi-Fi".equalsIgnoreCase(networkType)) {
                mWinSize = 20;
            } else if ("4G".equalsIgnoreCase(networkType)) {
                mWinSize = 16;
            } else if ("3G".equalsIgnoreCase(networkType)) {
                mWinSize = 12;
            } else {
                // 2G or other
                mWinSize = 8;
            }
        }

        return mWinSize;
    }

    /**
     * Posts the logs and parses the server's reply.
     *
     * @param urlString
     *            url for http post
     * @param map
     *            params for http Post
     * @return the parsed response
     */

    private ApiResponseParse.BizResponse _reqServer(String urlString, Map<String, Object> map) {

        // A null URL returns the shared default response unchanged.
        ApiResponseParse.BizResponse response = ApiResponseParse.BizResponse.defaultResponse;
        if (urlString == null) {
            return response;
        }

        // A null data field in the HTTP response is treated below as a timeout.
        HttpUtils.HttpResponse httpResponse = HttpUtils.sendRequest(2, urlString, map, false);

        byte[] result = httpResponse.data;


        //解析result,一些特殊的错误对应做一些处理

        Logger.d(TAG,"url",urlString);

        if (result != null) {
            String ret = null;
            try {
                ret = new String(result, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (ret != null) {

                Logger.d(TAG,"result",ret);

                // rt always comes from the HTTP layer, and a non-empty business code replaces the
                // parsed error code so that failure events report it.
                response = ApiResponseParse.parseResult(ret);
                response.rt = httpResponse.rt;

                if(!TextUtils.isEmpty(response.bizCode)){

                    response.errCode = response.bizCode;
                }

                // receiveLen is the character length of the decoded reply, which recordTraffic
                // reports as received bytes.
                response.receiveLen = ret.length();
            }
        }else {

            response.rt = httpResponse.rt;
            response.errCode = "timeout";
        }

        return response;
    }

    /**
     * Halves the window after a packing failure, e.g. 20 becomes 10 and 1 becomes 0, which is
     * clamped back to 1 and also resets mFactor.
     */
    private void _reduceWindowSize() {
        mWinSize /= 2;
        if (mWinSize < 1) {
            mWinSize = 1;
            mFactor = 0;
        } else if (mWinSize > MAX_LOG_COUNT) {
            mWinSize = MAX_LOG_COUNT;
        }
        Logger.d(TAG, null, "winsize", mWinSize);
    }


    /**
     * calculate the window size.
     */
    private int _calPackPackageWindowSize(Boolean isSuccess, long uploadConsume) {
        if (uploadConsume < 0) {
            return mWinSize;
        }
        // With a zero elapsed time this float division yields Infinity or NaN rather than
        // throwing, and the (int) cast that follows saturates or becomes 0 before clamping.
        float speed = (float) mUploadByteSize / uploadConsume; // byte/mills

        if (isSuccess) {
            if (uploadConsume > 45 * 1000) { // mUploadConsume (0, 45s]
                return mWinSize;
            }

            mWinSize = (int) (((double) ((45 * 1000) * speed) / mAveragePackageSize) - mFactor);
        } else {
            mWinSize /= 2;
            mFactor++;
        }

        if (mWinSize < 1) {
            mWinSize = 1;
            mFactor = 0;
        } else if (mWinSize > MAX_LOG_COUNT) {
            mWinSize = MAX_LOG_COUNT;
        }

        Logger.d(TAG, "winsize", mWinSize);
        return mWinSize;
    }

    // build the post request
    private Map<String, Object> buildPostRequestMap(List<Log> logs) {
        if (logs == null || logs.size() == 0) {
            return null;
        }

        int totalUploadSize = 0; // the item can point the total upload size
        Map<String, StringBuilder> streamIdMap = new HashMap<String, StringBuilder>();
        List<Log> delayLogList = null;

        for (int i = 0; i < logs.size(); i++) {
            // The size check comes before a log is added, so a batch can end up to one log's
            // content above the limit; every later log is held back.
            if (totalUploadSize > TOTAL_MAX_POST_SIZE) {
                if (delayLogList == null) {
                    delayLogList = new ArrayList<Log>();
                }
                delayLogList.add(logs.get(i));
                continue;
            }

            List<String> streamIds = getStreamId(logs.get(i));
            if (streamIds != null && streamIds.contains("delay")) {
                if (delayLogList == null) {
                    delayLogList = new ArrayList<Log>();
                }
                delayLogList.add(logs.get(i));
                continue;
            }

            // getStreamId never returns null; a log with no stream name gets an empty list and
            // adds no content here.
            if (streamIds == null) {
                continue;
            }

            for (int j = 0; j < streamIds.size(); j++) {
                StringBuilder stringBuilder = streamIdMap.get(streamIds.get(j));
                if (stringBuilder == null) {
                    stringBuilder = new StringBuilder();
                    streamIdMap.put(streamIds.get(j), stringBuilder);
                } else {
                    stringBuilder.append("\n");
                }

                String content = logs.get(i).getContent();

                stringBuilder.append(content);
                totalUploadSize += content.length();
            }
        }

        if (delayLogList != null) {
            // Held-back logs are removed from the caller's list so they are neither deleted nor
            // counted; they remain in the store for a later batch.
            logs.removeAll(delayLogList);
        }

        // compress the data
        Map<String, Object> map = new HashMap<String, Object>();
        // mUploadByteSize counts compressed bytes here, which feeds both the speed estimate and
        // the traffic event.
        mUploadByteSize = 0;
        for (String streamId : streamIdMap.keySet()) {
            byte[] data = GzipUtils.gzipAndRc4Bytes(streamIdMap.get(streamId).toString());
            map.put(streamId, data); // streamId, log(s)
            mUploadByteSize += data.length;
        }
        // The average uses only the logs that are left, e.g. 4000 compressed bytes over 20 logs
        // gives 200.
        mAveragePackageSize = ((float) mUploadByteSize) / logs.size();
        Logger.d(TAG, "averagePackageSize", mAveragePackageSize);

        return map;
    }

    private Map<String, String> buildEventRequestMap(List<Log> logs) {
        if (logs == null || logs.size() == 0) {
            return null;
        }

        int totalUploadSize = 0; //实际上传大小
        Map<String, StringBuilder> eventIdMap = new HashMap<String, StringBuilder>();
        List<Log> delayLogList = null;
        List<Log> highPriorityLogList = null;
        for (int i = 0; i < logs.size(); i++) {
            Log log = logs.get(i);
            if (totalUploadSize > TOTAL_MAX_POST_SIZE) {
                //单个请求超过5M上传大小,其他的都过延迟
                delayLogList = addToDelayList(delayLogList, log);
                Logger.d("log delay to upload because totalUploadSize Exceed", "log", log, "totalUploadSize", totalUploadSize);
                continue;
            } else {
                //根据本地的配置延迟上传
                boolean shouldDelayUpload = SystemConfigMgr.getInstance().checkDelayLog(LogAssemble.disassemble(log.getContent()));
                if (shouldDelayUpload) {
                    delayLogList = addToDelayList(delayLogList, log);
                    // delayed logs with priority "3" or above are stored again with priority "2"
                    if(logs.get(i).priority.compareToIgnoreCase("3") >= 0) {
                        if(highPriorityLogList == null) {
                            highPriorityLogList = new ArrayList<Log>();
                        }
                        highPriorityLogList.add(logs.get(i));
                    }
                    Logger.d("log delay to upload because delay config", "log", log);
                    continue;
                }
            }
            StringBuilder stringBuilder = eventIdMap.get(log.eventId);
            if (stringBuilder == null) {
                stringBuilder = new StringBuilder();
                eventIdMap.put(log.eventId, stringBuilder);
            } else {
                stringBuilder.append('\1');
                // Each separator counts as one character toward the size limit and toward
                // mUploadByteSize.
                totalUploadSize++;
            }

            String content = logs.get(i).getContent();
            stringBuilder.append(content);
            totalUploadSize += content.length();
        }

        if (delayLogList != null) {
            logs.removeAll(delayLogList);
        }

        if(highPriorityLogList != null) {
            for (int i=0; i< highPriorityLogList.size(); i++) {
                highPriorityLogList.get(i).priority = "2";
            }

            // The priority change is written back to the store so that held-back logs keep the
            // lowered priority for later batches.
            LogStoreMgr.getInstance().updateLogPriority(highPriorityLogList);
        }


        Map<String, String> map = new HashMap<>();
        // Here the recorded size is raw characters, not compressed bytes as on the HTTP path.
        mUploadByteSize = totalUploadSize;
        for (String eventId : eventIdMap.keySet()) {
            map.put(eventId, eventIdMap.get(eventId).toString());
        }
        mAveragePackageSize = ((float) mUploadByteSize) / logs.size();
        Logger.d(TAG, "averagePackageSize", mAveragePackageSize, "mUploadByteSize", mUploadByteSize, "count", logs.size());

        return map;
    }

    /**
     * Creates the list on first use and returns it, so callers must keep the returned reference.
     */
    private List<Log> addToDelayList(List<Log> list, Log log) {
        if (list == null) {
            list = new ArrayList<Log>();
        }

        list.add(log);
        return list;
    }

    /**
     * Resolves a log's stream from its parsed fields through the stream config and returns a list
     * with zero or one name, never null.
     */
    private List<String> getStreamId(Log log) {
        Map<String, String> map = LogAssemble.disassemble(log.getContent());
        String streamName = UTStreamConfBiz.getInstance().getStreamName(map);

        List<String> streamIds = new ArrayList<String>(1);
        if (!TextUtils.isEmpty(streamName)) {

            streamIds.add(streamName);
        }

        return streamIds;
    }

}
