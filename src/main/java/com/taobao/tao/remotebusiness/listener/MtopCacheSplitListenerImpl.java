/*
 * Forwards a cache-split event to the business listener held for a RemoteBusiness, returning null
 * instead when the request has been cancelled or no listener is attached.
 */
package com.taobao.tao.remotebusiness.listener;

import com.taobao.tao.remotebusiness.RemoteBusiness;

import java.util.List;

import mtopsdk.common.util.TBSdkLog;
import mtopsdk.mtop.cache.c;
import mtopsdk.mtop.cache.d;
import mtopsdk.mtop.common.g;
import mtopsdk.mtop.domain.MtopResponse;

class MtopCacheSplitListenerImpl extends MtopBaseListener implements c {

  private static final String TAG = "mtop.rb-CacheSplitListener";

  public MtopCacheSplitListenerImpl(RemoteBusiness rb, g listener) {
    super(rb, listener);
  }

  @Override
  public List<d> onSplit(MtopResponse mtopResponse) {
    TBSdkLog.i(TAG, "Mtop onSplit event received.");
    // Checked before the listener, so a cancelled task skips the callback entirely.
    if (remoteBusiness.isTaskCanceled()) {
      TBSdkLog.d(TAG, "The request of RemoteBusiness is canceled.");
      return null;
    }
    if (listener == null) {
      TBSdkLog.d(TAG, "The listener of RemoteBusiness is null.");
      return null;
    }

    // cache callback
    List<d> list = null;
    // Only a listener that also implements c is called; any other listener type yields null, and a
    // Throwable thrown by it is logged and also yields null.
    if (listener instanceof c) {
      TBSdkLog.d(TAG, "doing bussiness onSplit method.");
      c injectListener = (c) listener;
      try {
        list = injectListener.onSplit(mtopResponse);
      } catch (Throwable e) {
        TBSdkLog.e(TAG, "listener onSplit callback error.", e);
      }
    } else {
      TBSdkLog.d(TAG, "The CacheResponseSplitListener is null.");
    }
    return list;
  }
}
