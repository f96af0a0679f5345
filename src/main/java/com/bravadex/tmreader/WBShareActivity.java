/*
 * Weibo share callback activity that, when destroyed, forwards request code 765 with RESULT_OK to
 * the share API.
 */
package com.bravadex.tmreader;

import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.media.WBShareCallBackActivity;

/**
 * <h1>微博分享得到的回调处理类</h1>
 */
public class WBShareActivity extends WBShareCallBackActivity {
    @Override
    protected void onDestroy() {
        super.onDestroy();
        UMShareAPI.get(this).onActivityResult(765, RESULT_OK, null);
    }
}
