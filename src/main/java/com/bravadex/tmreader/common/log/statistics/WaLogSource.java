package com.bravadex.tmreader.common.log.statistics;

import android.content.Context;

import com.bravadex.tmreader.common.api.APIConstants;
import com.bravadex.tmreader.common.network.request.RequestFacade;
import com.bravadex.tmreader.common.stats.params.CommonStatParams;

import java.io.File;
import java.util.Map;

/**
 * The app's statistics settings: log files under the app's files dir, uploads to the API hosts'
 * statistics URL, the stats params (user, UMID) on each record and the request params on each upload.
 */
public class WaLogSource implements LogSource {

    /** 30 minutes. */
    private static final long SESSION_INTERVAL = 30 * 60 * 1000;

    private final String filePath;

    public WaLogSource(Context context) {
        filePath = new File(context.getFilesDir(), "statistics").getAbsolutePath();
    }

    /** LogSender posts its uploads to this URL. */
    @Override
    public String getSessionKey() {
        return APIConstants.getWaStatUrl();
    }

    @Override
    public long getSessionInterval() {
        return SESSION_INTERVAL;
    }

    @Override
    public String getFilePath() {
        return filePath;
    }

    @Override
    public void addCommonParams(Map<String, String> params) {
        new CommonStatParams().fillParams(params);
    }

    @Override
    public void addExtraParams(Map<String, String> params) {
        params.putAll(RequestFacade.getCommonParams(false));
    }
}
