/*
 * Stand-in for the QQ (Tencent) SDK, which no registry serves: the outcome of a QQ call.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
