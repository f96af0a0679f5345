/*
 * Stand-in for the Taobao link-partner SDK, which no registry serves: a jump to a product page.
 */
package com.alibaba.alibclinkpartner.param.jump;

public class ALPDetailParam {
    public final String itemId;
    public String linkKey;
    public String backUrl;

    public ALPDetailParam(String itemId) {
        this.itemId = itemId;
    }
}
