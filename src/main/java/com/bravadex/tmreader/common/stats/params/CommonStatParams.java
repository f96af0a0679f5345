/*
 * Supplies the common statistics parameters by adding the user id and the UMID token to the given
 * map, overwriting values already stored under those two keys; getUmid may start token setup and
 * can return an empty token until that finishes.
 */
package com.bravadex.tmreader.common.stats.params;

import com.bravadex.tmreader.common.account.AccountHelper;
import com.bravadex.tmreader.common.log.statistics.api.ParamsProvider;
import com.bravadex.tmreader.common.utils.UmidHelper;

import java.util.Map;

public class CommonStatParams implements ParamsProvider {

    @Override
    public void fillParams(Map<String, String> map) {
        // User ID
        map.put("uid", AccountHelper.getUserId());

        // UMID
        map.put("umidtoken", UmidHelper.getUmid());
    }
}
