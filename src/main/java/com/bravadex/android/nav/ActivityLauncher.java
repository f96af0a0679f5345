package com.bravadex.android.nav;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

/**
 * activity启动器
 */
final class ActivityLauncher {

	/**
	 * 启动activity
	 * 
	 * @param context context
	 * @param intent intent
	 * @return 是否启动成功
	 */
	public static boolean startDirect(Context context, Intent intent) {
		boolean isResume = false;
		try {
			// FLAG_ACTIVITY_NEW_TASK is added for every context, including an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			// Always reports LEFT_RIGHT to the callback, regardless of the style set on Nav.
			applyTransition(context, Nav.TransitionStyle.LEFT_RIGHT);
			isResume = true;
		} catch (Exception e) {

		}
		// Every exception is swallowed here, so callers see only this false result.
		return isResume;
	}

	/**
	 * 启动activity并等待结果
	 * 
	 * @param context context
	 * @param intent intent
	 * @param requestCode requestCode
	 * @return 是否启动成功
	 */
	public static boolean startForResult(Context context, Intent intent,
			int requestCode) {
		boolean isResume = false;
		try {
			if (context instanceof Activity) {
				((Activity) context).startActivityForResult(intent,
						requestCode);
				applyTransition(context, Nav.TransitionStyle.LEFT_RIGHT);
			}
			isResume = true;
		} catch (ActivityNotFoundException e) {

		}
		return isResume;
	}

	/**
	 * 应用转场
	 * 
	 * @param context context
	 * @param style style
	 */
	static void applyTransition(Context context, Nav.TransitionStyle style) {
		TransitionCallback transitionCallback = NavConfig
				.getTransitionCallback();
		if (transitionCallback != null) {
			transitionCallback.onTransition(context, style);
		}
	}
}
