/*
 * Receives the created mtop client during init, stores it in the checker's static field, and tells
 * SdkUtils it is ready, using the checker's context.
 */
package com.ali.money.shield.mssdk.scan;

import com.ali.money.shield.mssdk.cloud.MtopListener;
import com.ali.money.shield.mssdk.util.SdkUtils;

class InitCallback implements MtopListener {
    final InitTask owner;

    InitCallback(InitTask owner) {
        this.owner = owner;
    }

    @Override
    public void onMtopCreated(mtopsdk.mtop.b.a_2 mtopInstance) {
        DeviceRiskChecker.mtopClient = mtopInstance;
        SdkUtils.onMtopReady(owner.checker.context);
    }

}
