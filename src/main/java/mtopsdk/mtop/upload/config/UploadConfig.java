/*
 * Supplies upload tuning values read from RemoteConfig, along with the upload host for each
 * environment mode and the HTTPS switch. Each tuning value is checked against a range or must be
 * positive. A value that fails its check is replaced by a built-in default.
 */
package mtopsdk.mtop.upload.config;

import android.util.SparseArray;

import mtopsdk.common.util.RemoteConfig;
import mtopsdk.common.util.StringUtils;
import mtopsdk.mtop.domain.EnvModeEnum;

/**
 * 文件上传配置类
 */
public final class UploadConfig {

    // 文件段，块 重试次数 - default
    private static int defaultRetryTimes = 2;
    private static int defaultThreadNums = 2;
    private static int defaultSegmentSize = 131072;

    /**
     * Keys are the integer env modes of ONLINE, PREPARE and TEST; any other mode has no entry.
     */
    public static final SparseArray<String> ENV_HOSTS = new SparseArray<String>(3);
    static {
        ENV_HOSTS.put(EnvModeEnum.ONLINE.getEnvMode(), "upload.m.taobao.com");
        ENV_HOSTS.put(EnvModeEnum.PREPARE.getEnvMode(), "upload.wapa.taobao.com");
        ENV_HOSTS.put(EnvModeEnum.TEST.getEnvMode(), "upload.waptest.taobao.net");
    }

    /**
     * 文件段，块 重试次数
     */
    public static  int getSegmentRetryTimes() {
        int retryTimes = RemoteConfig.getInstance().segmentRetryTimes;
        // Accepts 0 to 10, so a remote value of 15 or -1 yields the default of 2.
        if(retryTimes >= 0 && retryTimes <= 10)
            return retryTimes;
        return defaultRetryTimes;
    }

    /**
     * 文件段，块size [apiname][apiname_version]
     *
     * @param apiName
     * @param version
     */
    public static int getSegmentSize(String apiName, String version) {
        if(StringUtils.isBlank(apiName)) return defaultSegmentSize;
        Integer segmentSize = null;
        // The apiName plus version key is tried first, then the bare apiName, and the first
        // positive size wins. For example, a versioned entry of 0 falls through to the apiName
        // entry, and when neither matches the result is 131072.
        if(StringUtils.isNotBlank(version)){
            String keyWithVersion = StringUtils.concatStr(apiName, version);
            segmentSize = RemoteConfig.getInstance().getSegmentSize(keyWithVersion);
            if(segmentSize != null && segmentSize > 0){
                return segmentSize;
            }
        }
        segmentSize = RemoteConfig.getInstance().getSegmentSize(apiName);
        if(segmentSize != null && segmentSize > 0){
            return segmentSize;
        }
        return defaultSegmentSize;
    }

    /**
     * 并发线程数量
     */
    public static int getUploadThreadNums() {
        int threadNums = RemoteConfig.getInstance().uploadThreadNums;
        // Accepts 1 to 10, so a remote value of 0 or 11 yields the default of 2.
        if(threadNums >= 1 && threadNums <= 10)
            return threadNums;
        return defaultThreadNums;
    }

    public static boolean isUploadHttpsEnabled() {
        return RemoteConfig.getInstance().enableUploadHttps;
    }
}
