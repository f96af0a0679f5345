// Stand-in for the high-availability business error reporter: there is no report server, so an
// error sent here is only written to the log.
package com.alibaba.ha.bizerrorreporter;

import android.content.Context;
import android.util.Log;

import com.alibaba.ha.bizerrorreporter.module.BizErrorModule;

public class BizErrorReporter {

    private static final BizErrorReporter INSTANCE = new BizErrorReporter();

    public static BizErrorReporter getInstance() {
        return INSTANCE;
    }

    public void send(Context context, BizErrorModule module) {
        Log.w("BizErrorReporter", module.businessType + " " + module.exceptionId + " "
                + module.exceptionCode + " " + module.exceptionVersion);
    }
}
