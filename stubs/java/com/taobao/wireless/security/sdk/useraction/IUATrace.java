// Stand-in for the security guard SDK's user-action trace: what a login page reports of the
// user's touches and keys.
package com.taobao.wireless.security.sdk.useraction;

import android.text.Editable;
import android.view.MotionEvent;

public interface IUATrace {

    void onNewPage(String pageName);

    void onTouchScreen(String pageName, String ctrlName, MotionEvent event);

    void onKeyDown(String pageName, String ctrlName, Editable text);

    void onPwdKeyDown(String pageName, String ctrlName);

    void onControlClick(String pageName, String ctrlName);

    void onFocusChange(String pageName, String ctrlName, boolean hasFocus);
}
