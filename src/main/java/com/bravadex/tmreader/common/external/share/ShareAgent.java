/*
 * Extends ShareBuilder with analytics. share() records an open_share event under the page name.
 * The platform listener set in the constructor records a share_done event carrying a numeric
 * platform code. Both events carry the source and the shared items' ids joined with colons.
 */
package com.bravadex.tmreader.common.external.share;

import android.content.Context;

import com.bravadex.android.service.PlatformConfig;
import com.bravadex.android.service.share.PlatformListener;
import com.bravadex.android.service.share.ShareBookInfo;
import com.bravadex.android.service.share.ShareBuilder;
import com.bravadex.android.utils.CollectionUtils;
import com.bravadex.android.utils.LogUtils;
import com.bravadex.tmreader.common.log.statistics.api.UTRecordApi;
import com.melnetro.android.AppConfig;
import com.melnetro.android.main.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareAgent extends ShareBuilder {

    private static final boolean DEBUG = AppConfig.DEBUG;

    private String source;
    private String pageName;

    public ShareAgent(Context context, String source, final String pageName) {
        super(context, R.drawable.icon_app_large);
        this.source = source;
        this.pageName = pageName;

        setPlatformListener(new PlatformListener() {
            @Override
            public void onPlatformSelected(PlatformConfig.PLATFORM platform) {
                reportShareResult(platform);

                // The listener clears itself after the first selection, so later selections are
                // not reported through it.
                setPlatformListener(null);
            }
        });
    }

    private void reportShareResult(PlatformConfig.PLATFORM platform) {
        // Platforms not listed in the switch are reported with an empty platform code.
        String palatformCode = "";
        switch (platform) {
            case QQ://1
                palatformCode = "1";
                break;
            case QZONE://2
                palatformCode = "2";
                break;
            case WEIXIN://3
                palatformCode = "3";
                break;
            case WEIXIN_CIRCLE://4
                palatformCode = "4";
                break;
            case SINA://5
                palatformCode = "5";
                break;
            case SYSTEM://6 系统分享
                palatformCode = "6";
                break;
            default:
                break;
        }
        Map<String, String> params = new HashMap<>();
        params.put("platform", palatformCode);
        params.put("source", source);
        // shareData comes from ShareBuilder; its items supply the ids reported as bid.
        String bid = ShareAgent.joinBookIds(shareData.getItems());
        params.put("bid", bid);
        UTRecordApi.recordEventWithParams("ShareBaseActivity", "share_done", params);
        if (DEBUG) {
            LogUtils.info("MelneTroShareAgent", "platform:" + palatformCode + ",source:" + source + ",bid:" + bid);
        }
    }

    @Override
    public void share() {
        // The parent share runs first, and open_share is recorded after it returns.
        super.share();
        Map<String, String> params = new HashMap<>();
        params.put("source", source);
        params.put("bid", ShareAgent.joinBookIds(shareData.getItems()));
        UTRecordApi.recordEventWithParams(pageName, "open_share", params);
    }

    /**
     * Joins ids with ':' and no separator at either end; for example, ids 12, 34 and 56 give
     * "12:34:56". A list that CollectionUtils reports as empty gives "".
     */
    public static String joinBookIds(List<ShareBookInfo> list) {
        if (CollectionUtils.isEmpty(list)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size() - 1; i++) {
            sb.append(list.get(i).getId());
            sb.append(":");
        }
        // The last id is appended outside the loop, so no trailing separator is added.
        sb.append(list.get(list.size() - 1).getId());
        return sb.toString();
    }
}
