// Stand-in for the ali-user login SDK's user-track adapter; analytics can't be had, so a control
// event goes to the log.
package com.ali.user.mobile.log;

import android.util.Log;

public class UserTrackAdapter {

    public static void sendControlUT(String page, String control) {
        Log.d("UserTrackAdapter", page + " " + control);
    }
}
