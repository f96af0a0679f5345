/*
 * Passes split requests on to the wrapped listener when it implements ResponseSplitListener; with
 * any other listener it returns null, so no split blocks are produced.
 */
package mtopsdk.mtop.common.listener;

import java.util.List;

import mtopsdk.mtop.cache.ResponseSplitListener;
import mtopsdk.mtop.cache.SplitBlock;
import mtopsdk.mtop.common.MtopListener;
import mtopsdk.mtop.domain.MtopResponse;

/**
 * A Wrapper of {@link mtopsdk.mtop.cache.ResponseSplitListener}
 *
 */


public class SplitListener extends LoginProvider implements ResponseSplitListener {

    public SplitListener(MtopListener listener) {
        super(listener);
    }

    @Override
    public List<SplitBlock> onSplit(MtopResponse mtopResponse) {
        // The default null is what callers get when the wrapped listener cannot split.
        List<SplitBlock> list = null;
        if (listener instanceof ResponseSplitListener) {
            list = ((ResponseSplitListener) listener).onSplit(mtopResponse);
        }
        return list;
    }
}
