/*
 * Stand-in for the Taobao link-partner SDK, which no registry serves: what to do when a jump fails.
 */
package com.alibaba.alibclinkpartner.param;

public class ALPJumpFailedStrategy {
    public int mode;
}
