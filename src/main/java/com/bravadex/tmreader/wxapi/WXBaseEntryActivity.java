/*
 * Receives WeChat callbacks through WXCallbackActivity, logs them in debug builds, and passes each
 * response on to observers over the event bus. Observers are held weakly after addWeakObserver is
 * called. When a response arrives, onResp registers the observers that still exist, posts a
 * WXBaseResponse wrapping the response, calls the superclass and finishes. onDestroy unregisters
 * the observers, empties the list and detaches the API handle when one is set. Observers must
 * therefore be added before a response arrives, and added again after a destroy.
 */
package com.bravadex.tmreader.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.bravadex.android.service.weixin.WXCallbackActivity;
import com.bravadex.android.utils.LogUtils;
import com.bravadex.android.utils.event.EventBusWrapper;
import com.melnetro.android.AppConfig;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class WXBaseEntryActivity extends WXCallbackActivity {

    static final boolean DEBUG = AppConfig.DEBUG;

    private static final String TAG = "WXBaseEntryActivity";

    /**
     * Event posted on the bus for each response; the error accessors fall back to 0 and "" when
     * the wrapped response is null.
     */
    public static class WXBaseResponse {
        private final BaseResp resp;
        WXBaseResponse(BaseResp resp){
            this.resp = resp;
        }

        public BaseResp getResp(){
            return resp;
        }

        public int getType() {
            return resp.getType();
        }

        public int getErrorCode(){
            if (resp != null) {
                return resp.errCode;
            }
            return 0;
        }   

        public String getErrorMsg() {
            if (resp != null) {
                return resp.errStr;
            }
            return "";
        }
    }

    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (DEBUG){
            Log.d(TAG, "WXBaseEntryActivity onCreate() ====== ");
        }
    }

	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Stores the new intent so later getIntent calls return this callback rather than the
        // intent that started the activity.
        setIntent(intent);
        if (DEBUG){
            Log.d(TAG, "WXBaseEntryActivity onNewIntent() ====== ");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the bus registrations made in onResp and drops every weak entry.
        unregister();
        if (wxApi != null) {
            wxApi.detach();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        if (DEBUG) {
            Log.d(TAG, "WXBaseEntryActivity " + "onReq(), req = " + req.toString());
        }
        super.onReq(req);
    }

    @Override
    public void onResp(BaseResp resp) {
        if (DEBUG) {
            Log.d(TAG, "WXBaseEntryActivity "
                    + "onResp(), resp.errCode = " + resp.errCode);
        }

        // Observers join the bus only here, just before the post, so being in the weak list alone
        // delivers nothing.
        register();

        EventBusWrapper.Bus.post(new WXBaseResponse(resp));
        super.onResp(resp);
        // Closes the activity after the superclass has handled the response, so one response is
        // handled per visit.
        finish();
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        if (DEBUG) {
            LogUtils.d(TAG, "handleIntent   intent = " + intent);
        }
    }

    // Observers of WeChat responses, held weakly so they can still be collected.
    static final List<WeakReference<Object>> registeredObjects =
            new ArrayList<WeakReference<Object>>();

    /**
     * Cleared references are skipped but stay in the list until unregister empties it.
     */
    static void register() {
        for (WeakReference<Object> ref : registeredObjects) {
            Object obj = ref.get();
            if (obj != null) {
                EventBusWrapper.Bus.register(obj);
            }
        }
    }

    static void unregister() {
        for (WeakReference<Object> ref : registeredObjects) {
            Object obj = ref.get();
            if (obj != null) {
                EventBusWrapper.Bus.unregister(obj);
            }
        }
        registeredObjects.clear();
    }

    public synchronized static void addWeakObserver(Object obj) {
        if (obj != null) {
            WeakReference<Object> ref = new WeakReference<Object>(obj);
            registeredObjects.add(ref);
        }
    }

    /**
     * Matching is by identity, not equals, and removes only the first match; an object added twice
     * keeps one entry.
     */
    public synchronized static void removeWeakObserver(Object obj) {
        if (obj != null) {
            WeakReference<Object> found = null;
            for (WeakReference<Object> ref : registeredObjects) {
                if (ref.get() == obj) {
                    found = ref;
                    break;
                }
            }
            if (found != null) {
                registeredObjects.remove(found);
            }
        }
    }
	
}
