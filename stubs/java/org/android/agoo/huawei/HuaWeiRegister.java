/*
 * Stand-in for the agoo Huawei push channel, written for this project: there is no Huawei push
 * service here, so nothing is registered.
 */
package org.android.agoo.huawei;

import android.content.Context;

public final class HuaWeiRegister {

    public static void register(Context context) {
    }
}
