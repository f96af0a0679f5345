/*
 * Handler that drops messages once destroy() is called and, when built with an Activity,
 * dispatches only while that Activity is still reachable through a weak reference. Outside debug
 * mode, exceptions from message handling are caught, printed, logged and reported for a random
 * share set by setExceptionUpLoadPercent. Each message dispatched while alive is wiped afterwards.
 */
package com.ali.user.mobile.login.ui.helper;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.taobao.statistic.TBS;
import com.taobao.tao.log.TLog;

import java.lang.ref.WeakReference;
import java.util.Random;

public class MySafeHandler extends Handler {
	/**
	 * Weak so queued messages do not keep the Activity alive; null when built without an Activity,
	 * which turns the liveness check off.
	 */
	private WeakReference<Activity> mActivity;
	/**
	 * Cleared by destroy(); once false, sends are refused and dispatches do nothing.
	 */
	private boolean isAlive = true;

	/**
	 * Static, so these settings apply to every instance at once.
	 */
	static boolean isDebugMode = false;
	/**
	 * Compared with a draw of 0 to 99; for example 30 reports an exception when the draw is 0 to
	 * 29.
	 */
	static int uploadPercent = 0;
	static Random random = new Random(System.currentTimeMillis());

	public static void setDebugMode(boolean isDebug) {
		isDebugMode = isDebug;
	}

	/**
	 * 异常上传阈值，0为关闭，100为全部上传。默认为0
	 */
	public static void setExceptionUpLoadPercent(int percent) {
		uploadPercent = percent;
	}

	@Override
	public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
		// Handler's sendMessage, sendMessageDelayed, post and postDelayed all route through this
		// method, so after destroy() they return false.
		if (!isAlive) {
			return false;
		}
		return super.sendMessageAtTime(msg, uptimeMillis);
	}

	public MySafeHandler() {
		super();
	}

	public MySafeHandler(Callback callback) {
		super(callback);
	}

	public MySafeHandler(Activity mActivity, Callback callback) {
		this(callback);
		this.mActivity = new WeakReference<Activity>(mActivity);
	}

	public MySafeHandler(Looper looper, Callback callback) {
		super(looper, callback);
	}

	public MySafeHandler(Activity mActivity, Looper looper, Callback callback) {
		this(looper, callback);
		this.mActivity = new WeakReference<Activity>(mActivity);
	}

	public MySafeHandler(Looper looper) {
		super(looper);
	}

	public MySafeHandler(Activity mActivity, Looper looper) {
		this(looper);
		this.mActivity = new WeakReference<Activity>(mActivity);
	}

	@Override
	public void dispatchMessage(Message msg) {
		if (isAlive) {
			// In debug mode exceptions are not caught here and propagate to the Looper.
			if (isDebugMode) {
				if (mActivity != null) {
					if (mActivity.get() != null) {
						super.dispatchMessage(msg);
					}
				} else {
					super.dispatchMessage(msg);
				}
			} else {
				try {
					if (mActivity != null) {
						if (mActivity.get() != null) {
							super.dispatchMessage(msg);
						}
					} else {
						super.dispatchMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					int rand = random.nextInt(100);
					TLog.logw("System.err", "random:" + rand + " threashold:"
							+ uploadPercent);
					if (rand < uploadPercent) {
						TBS.Adv.onCaughException(e);
					}
				}
			}
			// Reached whether the message was handled or skipped for a collected Activity, but not
			// after destroy().
			clearMsg(msg);
		}
	}

	/**
	 * Drops the payload, the reply messenger and the target so the message holds no references
	 * after dispatch.
	 */
	public void clearMsg(Message msg) {
		msg.what = 0;
		msg.arg1 = 0;
		msg.arg2 = 0;
		msg.obj = null;
		msg.replyTo = null;
		msg.setTarget(null);

	}

	/**
	 * Not reversible; messages already queued stay queued but are skipped when dispatched.
	 */
	public void destroy() {
		isAlive = false;
	}
}
