// Stand-in for the tao log SDK's initializer. Nothing sets that log up here, so it has no
// context.
package com.taobao.tao.log;

import android.content.Context;

public class TLogInitializer {

    public static Context getContext() {
        return null;
    }
}
