package com.bravadex.android.service.share;

import com.bravadex.android.service.PlatformConfig;

/**
 * 分享结果回调
 */
public interface ShareResultListener {

    /**
     * 分享回调
     * @param platform 分享平台
     * @param state 分享结果：1 成功，2 取消，3 出错
     * @param result 分享结果信息
     */
    void onShareResult(PlatformConfig.PLATFORM platform, int state, String result);
}
