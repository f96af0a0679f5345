/*
 * Stand-in for the Weibo SDK, which no registry serves: an authorization failure.
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
    public WeiboException(String message) {
        super(message);
    }
}
