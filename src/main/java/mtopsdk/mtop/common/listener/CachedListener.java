/*
 * Forwards cache callbacks to the wrapped listener when it is a CacheListener, and records through
 * isCached that a cached result was passed on.
 */
package mtopsdk.mtop.common.listener;

import mtopsdk.mtop.common.CacheEvent;
import mtopsdk.mtop.common.MtopCallback;
import mtopsdk.mtop.common.MtopListener;

/**
 * A Wrapper of {@link MtopCallback.CacheListener}
 *
 */

public class CachedListener extends LoginProvider implements MtopCallback.CacheListener {

    public CachedListener(MtopListener listener) {
        super(listener);
    }

    @Override
    public void onCached(CacheEvent response, Object context) {
        if (listener instanceof MtopCallback.CacheListener) {
            ((MtopCallback.CacheListener) listener).onCached(response, context);
            // Set only after delivery, so it stays false when the wrapped listener does not take
            // cache events.
            isCached = true;
        }
    }
}
