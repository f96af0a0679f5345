package com.bravadex.tmreader.common.recharge.source;

import com.bravadex.tmreader.common.recharge.model.RechargeModes;
import com.bravadex.tmreader.common.recharge.model.RechargePrices;

/**
 * 充值数据接口定义
 */
public interface RechargeDataSource {

    /**
     * 获取充值方式数据
     *
     * @return 充值方式，{@link RechargeModes} 实例
     * @param resVersion 充值方式缓存版本号
     */
    RechargeModes getPayModes(String resVersion);

    /**
     * 获取指定充值方式下的充值金额列表
     *
     * @param modeId 充值方式id
     * @return 充值金额列表
     */
    RechargePrices getItemList(String modeId);


}
