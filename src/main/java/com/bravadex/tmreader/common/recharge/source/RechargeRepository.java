/*
 * Implements RechargeDataSource by delegating each call to a remote fetcher and passing along the
 * Context it was built with. Each fetcher is created on first use and reused for later calls.
 * Order creation is offered here as an extra method outside the interface.
 */
package com.bravadex.tmreader.common.recharge.source;

import android.content.Context;

import com.bravadex.tmreader.common.network.model.ApiResult;
import com.bravadex.tmreader.common.recharge.model.RechargeDefaults;
import com.bravadex.tmreader.common.recharge.model.RechargeModes;
import com.bravadex.tmreader.common.recharge.model.RechargePrices;
import com.bravadex.tmreader.common.recharge.remote.ItemListFetcher;
import com.bravadex.tmreader.common.recharge.remote.OrderFetcher;
import com.bravadex.tmreader.common.recharge.remote.PayModeFetcher;

/**
 * 充值数据接口实现类
 */
public class RechargeRepository implements RechargeDataSource {

    /**
     * Passed to every fetcher call; RechargeModeView supplies the application context.
     */
    private final Context mContext;

    /**
     * Null until first requested through the matching getter. Use the getters, not the fields.
     */
    private PayModeFetcher payModeFetcher;
    private OrderFetcher orderFetcher;
    private ItemListFetcher itemListFetcher;

    public RechargeRepository(Context context) {
        mContext = context;
    }

    @Override
    public RechargeModes getPayModes(String resVersion) {

        return getPayModeFetcher().fetchPayModes(mContext, resVersion);
    }

    @Override
    public RechargePrices getItemList(String modeId) {
        return getItemListFetcher().fetchItemList(mContext, modeId);
    }

    /**
     * 获取订单信息
     */
    public ApiResult<RechargeDefaults> fetchOrder(String modeId, String priceId) {
        return getOrderFetcher().fetchOrder(mContext, modeId, priceId);
    }

    /**
     * Creates the fetcher on first call and returns the same instance afterwards. The other two
     * getters follow the same pattern.
     */
    private PayModeFetcher getPayModeFetcher() {
        if (payModeFetcher == null) {
            payModeFetcher = new PayModeFetcher();
        }

        return payModeFetcher;
    }

    private ItemListFetcher getItemListFetcher() {
        if (itemListFetcher == null) {
            itemListFetcher = new ItemListFetcher();
        }

        return itemListFetcher;
    }

    private OrderFetcher getOrderFetcher() {
        if (orderFetcher == null) {
            orderFetcher = new OrderFetcher();
        }

        return orderFetcher;
    }
}
