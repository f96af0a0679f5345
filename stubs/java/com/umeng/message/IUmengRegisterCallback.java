/*
 * Stand-in for the Umeng push SDK, written for this project: there is no push service here, so
 * registration never succeeds and a message arrives only when a caller hands one in.
 */
package com.umeng.message;

public interface IUmengRegisterCallback {

    void onSuccess(String deviceToken);

    void onFailure(String code, String message);
}
