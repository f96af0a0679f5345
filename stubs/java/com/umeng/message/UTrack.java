/*
 * Stand-in for the Umeng push SDK, written for this project: there is no push service here, so
 * registration never succeeds and a message arrives only when a caller hands one in.
 */
package com.umeng.message;

public final class UTrack {

    public interface ICallBack {
        void onMessage(boolean isSuccess, String message);
    }
}
