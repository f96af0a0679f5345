/*
 * Maps a pay channel type to a concrete BasePayService built from the activity and request.
 */
package com.bravadex.tmreader.common.pay.core;

import android.app.Activity;

import com.bravadex.tmreader.common.pay.alipay.AlipayPay;
import com.bravadex.tmreader.common.pay.manager.PayRequest;
import com.bravadex.tmreader.common.pay.weixin.WXPayService;
import com.bravadex.tmreader.wxapi.WXBaseEntryActivity;

/**
 * 支付服务的工厂类，用于生产具体的支付服务对象
 *
 */
public class PayServiceFactory {

    public static PayService createService(Activity activity, PayConstants.PayServiceType serviceType, PayRequest request) {
        BasePayService payService = null;
        if (serviceType == PayConstants.PayServiceType.ALIPAY) {
            payService = new AlipayPay(request, activity);

        } else if (serviceType == PayConstants.PayServiceType.WXPAY) {
            payService = new WXPayService(request, activity);
            // The WeChat service is registered with the entry activity as an observer, so the
            // later payment response can reach its onEventMainThread handler. The Alipay service
            // gets no such registration.
            WXBaseEntryActivity.addWeakObserver(payService);
        }

        // Stays null for any other type, including a null one, so callers get null back instead of
        // a service.
        return payService;
    }

}
