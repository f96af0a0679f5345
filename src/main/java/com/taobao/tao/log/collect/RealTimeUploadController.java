/*
 * Holds, in one shared instance, the rules for a time-limited real-time upload: count, size and
 * interval thresholds, allowed network types, a retry count and a total duration. Callers
 * configure it through setStrategy and setDuration, call start to open the window, query
 * isFitToUpload and isSatisfyNetworkCondition, and poll isStop, which closes the window once
 * mEndTime passes. setDuration must run before start, because start derives mEndTime from
 * mDuration. stop clears the network list and the timestamps but keeps the strategy.
 */
package com.taobao.tao.log.collect;

import android.content.Context;
import android.util.Log;

import com.taobao.tao.log.TLogInitializer;
import com.taobao.tao.log.TLogUtils;

import java.util.Map;

public class RealTimeUploadController {

    private static final String TAG = RealTimeUploadController.class.getSimpleName();
    /**
     * Interval bounds are in seconds; setStrategy converts the kept value to milliseconds.
     */
    private final static int DEFAULT_INTERVAL = 30;
    private final static int MAX_INTERVAL = 120;
    private final static int MIN_INTERVAL = 10;
    private final static int DEFAULT_LOGNUM = 30;
    private final static int MAX_LOGNUM = 100;
    private final static int MIN_LOGNUM = 1;
    private final static int DEFAULT_LOGSIZE = 200;//实时上传时，每次上传日志大小 200 KB
    /**
     * Size bounds are in KB; setStrategy multiplies the kept value by 1024 to get bytes.
     */
    private final static int MAX_LOGSIZE = 200;
    private final static int MIN_LOGSIZE = 100;
    private final static int MAX_DURATOIN = 3600;//实时上传的最大时间为1小时，3600s

    private static RealTimeUploadController mInstance = new RealTimeUploadController();

    private Map<String, String> mParams;
    private Map<String, Integer> mStrategy;//上传策略
    private String[] networkCondition;//网络条件
    private int interval = 30;
    private int logNum = 30;
    private  int logSize = 200;

    /**
     * Counts calls to the one-argument isFitToUpload since it last returned true.
     */
    private int currentLogNum;

    private long mDuration = -1;//ms
    private long mEndTime = -1;
    private long mPreUploadTime = -1;//上次上传时间
    private int mRetryTimes = 1;//重试次数1

    private boolean isStop = true;

    public static RealTimeUploadController getInstance() {
        return mInstance;
    }

    /**
     * Takes seconds and stores milliseconds, capped at one hour: 90 becomes 90000 and 5000 becomes
     * 3600000. Zero or negative input keeps the previous value.
     */
    public void setDuration(long duration) {
        if (duration > 0) {
            if (duration <= MAX_DURATOIN) {
                this.mDuration = duration * 1000;
            } else {
                this.mDuration = MAX_DURATOIN * 1000;
            }
        }
    }

    public void setParams(Map<String, String> params) {
        this.mParams = params;
    }

    public Map<String, String> getParams() {
        return mParams;
    }

    /**
     * 重试机制
     *
     * @param retry:重试次数
     */
    public void setRetryTimes(int retry) {
        this.mRetryTimes = retry;
    }

    /**
     * 网络环境
     *
     * @param netwrokType
     */
    public void setNetworkCondition(String[] netwrokType) {
        this.networkCondition = netwrokType;
    }


    /**
     * 上传策略
     *  interval，
     *  logNum，
     *  logSize，
     * @param strategy
     */
    public void setStrategy(Map<String, Integer> strategy) {
        // Only values set in this call, or the defaults on the first call, are scaled, so an
        // already converted value is never multiplied again. Example: a first call with {logNum:
        // 50} gives 30000 ms, 50 and 204800 bytes; a later {interval: 5} falls back to 30 s,
        // giving 30000 ms.
        boolean firstCall = this.mStrategy == null;
        this.mStrategy = strategy;
        if(strategy.containsKey("interval")){
            interval = mStrategy.get("interval");
            if (interval > MAX_INTERVAL || interval < MIN_INTERVAL) {
                interval = DEFAULT_INTERVAL;
            }
        }
        if (firstCall || strategy.containsKey("interval")) {
            interval = interval * 1000;
        }
        // logNum is a plain count and needs no conversion.
        if(strategy.containsKey("logNum")){
            logNum = mStrategy.get("logNum");
            if(logNum > MAX_LOGNUM || logNum < MIN_LOGNUM){
                logNum = DEFAULT_LOGNUM;
            }
        }
        if(strategy.containsKey("logSize")){
            logSize = mStrategy.get("logSize");
            if(logSize > MAX_LOGSIZE || logSize < MIN_LOGSIZE){
                logSize = DEFAULT_LOGSIZE;
            }
        }
        if (firstCall || strategy.containsKey("logSize")) {
            logSize = logSize * 1024;
        }
    }

    public void start() {
        isStop = false;

        // If mDuration was never set or was cleared by reset, it is -1, so mEndTime lands just
        // before now and isStop() reports true on its first check.
        mEndTime = System.currentTimeMillis() + mDuration;
        mPreUploadTime = System.currentTimeMillis();
    }

    public void stop() {
        networkCondition = null;
        isStop = true;
        mEndTime = -1;
        mPreUploadTime = -1;
    }

    /**
     * Unlike stop, this leaves isStop and the strategy untouched; a later start needs a new
     * setDuration to get a usable window.
     */
    public void reset(){
        mDuration = -1;
        mEndTime = -1;
    }

    /**
     * 判断日志是否满足上传规则
     *
     * @return true:表示可以上传
     */
    public boolean isFitToUpload(int logSize) {
        if (isStop) {
            return false;
        }
        // The counter grows on every call, even when no threshold is met, so with logNum 30 the
        // thirtieth call since the last trigger returns true.
        currentLogNum ++;
        long currentTime = System.currentTimeMillis();

        // Any single threshold suffices: the argument is compared with the converted byte limit,
        // and the interval check compares milliseconds since start or since the last trigger.
        if ((this.logNum > 0 && currentLogNum >= this.logNum)
                || (this.logSize > 0 && logSize >= this.logSize)
                || (this.interval > 0 && (currentTime - mPreUploadTime) >= this.interval)) {
            Log.i(TAG, "the currentLogNum is = " + currentLogNum);
            // Resetting both the counter and mPreUploadTime restarts the count and time thresholds
            // from this upload.
            currentLogNum = 0;
            mPreUploadTime = System.currentTimeMillis();
            return true;
        }
        return false;
    }

    /**
     * Applies the same test with no side effects: the caller supplies the count and the elapsed
     * milliseconds, and neither isStop nor the stored counter is read or changed.
     */
    public boolean isFitToUpload(int logSize, int currentLogNum, long elapsedTime) {
        if ((this.logNum > 0 && currentLogNum >= this.logNum)
                || (this.logSize > 0 && logSize >= this.logSize)
                || (this.interval > 0 && elapsedTime >= this.interval)) {
            return true;
        }

        return false;
    }

    /**
     * 判断网络是否满足条件
     *
     * @return true:符合网络环境
     */
    public boolean isSatisfyNetworkCondition() {
        if (isStop) {
            return false;
        }

        String currentNetwork = getNetworkType(TLogInitializer.getContext());
        // With a configured list, the current type must match one entry, ignoring case; a null
        // type from a missing context matches none.
        if (networkCondition != null && networkCondition.length > 0) {
            for (String netType : networkCondition) {
                if (netType.equalsIgnoreCase(currentNetwork)) {
                    return true;
                }
            }
        } else {
            if ("WIFI".equals(currentNetwork)) {
                return true;
            } else {
                return true;
            }
        }
        return false;
    }

    private String getNetworkType(Context context){
        if(context == null){
            return null;
        }

        return TLogUtils.getNetWorkType(context);
    }

    public int getRetryTimes() {
        return mRetryTimes;
    }

    /**
     * 验证实时上传是否超时，即 now >= mEndTime
     */
    public boolean isStop() {
        // Once the end time has passed, isStop is latched to true, so both query methods return
        // false until start is called again.
        if (isStop) {
            return true;
        }
        long now = System.currentTimeMillis();

        Log.i(TAG , "The remain time is : " + (mEndTime - now));

        if(now < mEndTime){
            return false;
        }

        isStop = true;
        return true;
    }

    public long getEndtime(){
        return this.mEndTime;
    }
}
