/*
 * Base activity that blocks screen capture of its window where the platform allows it, passes
 * alerts, toasts and progress dialogs to a per-activity UI helper, and can close itself when a
 * local login-success broadcast arrives. Soft-keyboard requests go through showInputMethodPannel,
 * which shows the keyboard at once if the window has focus, or records the view and waits for
 * onWindowFocusChanged to report focus. The helper, the pending view and the receiver are released
 * in onDestroy.
 */
package com.ali.user.mobile.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.ali.user.mobile.helper.ActivityUIHelper;

public class BaseFragmentActivity extends FragmentActivity
{
  /**
   * Read only once, in onCreate after super.onCreate, so a subclass must set it before that point
   * (for example in a field initializer) for the login-success receiver to be registered.
   */
  protected boolean isLoginObserver;
  private BroadcastReceiver mLoginReceiver;
  private ActivityUIHelper mActivityHelper;
  /**
   * Last window focus state reported by onWindowFocusChanged; false until the first callback
   * arrives.
   */
  private boolean hasFocus;
  /**
   * Marks a pending keyboard request; set when showInputMethodPannel runs without focus and
   * cleared only after showSoftInput has been called.
   */
  private boolean waitForFocus;
  private View waitForFocusView;

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      // FLAG_SECURE: keep the window content out of screenshots
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }
    this.mActivityHelper = new ActivityUIHelper(this);
    if (this.isLoginObserver) {
      // Finishes this activity on the login-success action; the filter already limits delivery to
      // that action, and onReceive checks it again.
      this.mLoginReceiver = new BroadcastReceiver()
      {
        public void onReceive(Context context, Intent intent) {
          if ("com.ali.user.sdk.login.SUCCESS".equals(intent.getAction()))
          {
            BaseFragmentActivity.this.finish();
          }
        }
      };
      LocalBroadcastManager.getInstance(getApplicationContext())
        .registerReceiver(this.mLoginReceiver, new IntentFilter("com.ali.user.sdk.login.SUCCESS"));
    }
  }

  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    this.hasFocus = hasFocus;
    // A request made before focus is replayed on the next focus gain; if focus never comes, the
    // request stays pending.
    if ((hasFocus) && (this.waitForFocus))
      invokeInputMethod(this.waitForFocusView);
  }

  protected void showInputMethodPannel(View view) {
    if (this.hasFocus) {
      invokeInputMethod(view);
    }
    else {
      this.waitForFocus = true;
      this.waitForFocusView = view;
    }
  }

  private void invokeInputMethod(final View view) {
    // Posting to the decor view moves the focus and keyboard call onto the main thread's queue,
    // after the current layout pass, so the view can take focus; if anything throws, the trace is
    // printed and waitForFocus is not cleared.
    getWindow().getDecorView().post(new Runnable()
    {
      public void run()
      {
        try {
          view.requestFocus();
          InputMethodManager inputMethodManager = (InputMethodManager)BaseFragmentActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
          inputMethodManager.showSoftInput(view, 0);
          BaseFragmentActivity.this.waitForFocus = false;
          BaseFragmentActivity.this.dismissProgressDialog();
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    });
  }

  public void alert(String title, String message, String positiveText, DialogInterface.OnClickListener positiveListener, String negativeText, DialogInterface.OnClickListener negativeListener)
  {
    this.mActivityHelper.alert(title, message, positiveText, positiveListener, negativeText, negativeListener);
  }

  public void toast(String message, int duration)
  {
    this.mActivityHelper.toast(message, duration);
  }

  public void showProgress(String message) {
    this.mActivityHelper.showProgress(message);
  }

  public void dismissProgressDialog() {
    this.mActivityHelper.dismissProgressDialog();
  }

  public void dismissAlertDialog() {
    this.mActivityHelper.dismissAlertDialog();
  }

  public void onDestroy()
  {
    if (this.mActivityHelper != null) {
      this.mActivityHelper.finish();
    }
    if (this.waitForFocusView != null) {
      this.waitForFocusView = null;
    }
    // Non-null only when onCreate registered the receiver, that is, when isLoginObserver was true
    // at that time.
    if (this.mLoginReceiver != null)
      LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(this.mLoginReceiver);
    super.onDestroy();
  }
}
