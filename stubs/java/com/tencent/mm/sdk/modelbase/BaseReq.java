/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk), written for this project: WeChat is not
 * installed here, so no request reaches it, pay and auth never succeed, and no response arrives.
 */
package com.tencent.mm.sdk.modelbase;

/**
 * A request sent to WeChat.
 */
public abstract class BaseReq {

    public String transaction;

    public abstract int getType();
}
