/*
 * Declares the one call a pay service exposes, which takes a callback for the outcome.
 */
package com.bravadex.tmreader.common.pay.core;

import com.bravadex.tmreader.common.pay.manager.PayCallback;

/**
 * 支付服务基本接口
 *
 */
public interface PayService {

    void doPay(PayCallback listener);

}
