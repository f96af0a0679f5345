/*
 * Stand-in for the Taobao link-partner SDK, which no registry serves: a jump to a url.
 */
package com.alibaba.alibclinkpartner.param.jump;

public class ALPURIParam {
    public final String uri;
    public String linkKey;
    public String backUrl;

    public ALPURIParam(String uri) {
        this.uri = uri;
    }
}
