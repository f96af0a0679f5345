// Stand-in for the TBS user-behaviour statistics SDK: page clicks and caught exceptions go to the
// log, as there is no statistics server.
package com.taobao.statistic;

import android.util.Log;

public class TBS {

    public static class Page {
        public static void buttonClicked(String buttonName) {
            Log.d("TBS", "button clicked: " + buttonName);
        }
    }

    public static class Adv {
        public static void onCaughException(Throwable e) {
            Log.w("TBS", "caught exception", e);
        }
    }
}
