/*
 * Reads this app's own package data and acts on other packages: it checks whether a package is
 * installed, hands an APK to the system installer, reads version code, name and install times,
 * compares dotted four-part versions and restarts the app. Version code and name come from
 * PackageManager through AppContextHolder's application context and are kept in static fields
 * after the first successful read. isNewerVersion and getVersionNumber both start from
 * getVersionName, so a failed name lookup makes them treat the current version as unparsable.
 * restartApp posts a Runnable that registers an AlarmManager relaunch and then kills the current
 * process.
 */
package com.bravadex.android.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Process;
import android.text.TextUtils;

import java.io.File;

public class AppUtils {

	private static final boolean DEBUG = DebugConfig.DEBUG;

	/**
	 * -1 means not loaded yet; any non-negative code, zero included, counts as cached.
	 */
	private static int cachedVersionCode = -1;

	/**
	 * Only a non-empty name counts as cached, so an empty or null name is read again from
	 * PackageManager on the next call.
	 */
	private static String cachedVersionName;

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			PackageManager manager = context.getPackageManager();
			// getPackageInfo throws NameNotFoundException for a package that is not installed; the
			// catch below turns that into false.
			PackageInfo info = manager.getPackageInfo(packageName, 0);
			if (info != null) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static boolean installApk(Context context, String apkPath) {
		if (!TextUtils.isEmpty(apkPath)) {
			try {
				Uri uri = Uri.parse(apkPath);
				if (uri.getScheme() == null) {
					File apkFile = new File(apkPath);
					uri = Uri.fromFile(apkFile);
				}
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(uri, "application/vnd.android.package-archive");
				// NEW_TASK lets a non-Activity context start the installer; true only means
				// startActivity returned without throwing, not that anything was installed.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Get application version code
	 * 
	 */
	public static int getVersionCode() {
		if (cachedVersionCode >= 0) {
			return cachedVersionCode;
		} else {
			try {
				Context context = AppContextHolder.getAppContext();
				PackageManager manager = context.getPackageManager();
				PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
				cachedVersionCode = info.versionCode;
				return cachedVersionCode;
			} catch (Exception e) {
				e.printStackTrace();
				// Resetting to -1 makes the next call retry the lookup, while this call falls
				// through and returns 0.
				cachedVersionCode = -1;
			}
		}
		return 0;
	}

	/**
	 * Get application version name
	 */
	public static String getVersionName() {
		if (!TextUtils.isEmpty(cachedVersionName)) {
			return cachedVersionName;
		} else {
			try {
				Context context = AppContextHolder.getAppContext();
				PackageManager manager = context.getPackageManager();
				PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
				cachedVersionName = info.versionName;
				return cachedVersionName;
			} catch (Exception e) {
				e.printStackTrace();
				cachedVersionName = null;
			}
		}
		// Reached only after a failed lookup; the empty string then parses as no version in
		// isNewerVersion and getVersionNumber.
		return "";
	}

	/**
	 * Restart App
	 * 
	 */
	public static void restartApp(Context context, Class<? extends Activity> home) {
		// Always asks for both a scheduled relaunch and a process kill.
		exit(context, true, home, true);
	}

	private static void exit(final Context context, final boolean restart, final Class<? extends Activity> home,
			final boolean killProcess) {
		if (DEBUG) {
			LogUtils.error("exit", "restart=" + restart + ", home=" + home);
		}

		// The alarm fires this many milliseconds after the Runnable runs: 1000 by default, 3000
		// for the single device model matched exactly on Build.MODEL.
		long delay = 1000;
		if (TextUtils.equals("MI 2S", Build.MODEL)) {
			delay = 3000;
		}

		final long delayMillis = delay;

		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				if (restart) {
					AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
					Intent intent;
					// With no home class the relaunch targets the class of context itself, so
					// passing an Activity relaunches that same activity.
					if (home == null) {
						intent = new Intent(context, context.getClass());
					} else {
						intent = new Intent(context, home);
					}

					// Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier matching pending
					// intent before this one is registered.
					PendingIntent restartIntent = PendingIntent.getActivity(context, 0, intent,
							PendingIntent.FLAG_CANCEL_CURRENT);
					// The alarm is held by the system, so it still fires after killProcess below
					// ends this process.
					manager.set(AlarmManager.RTC, System.currentTimeMillis() + delayMillis, restartIntent);
				}

				if (killProcess) {
					if (DEBUG) {
						LogUtils.debug("AppUtils", "killProcess ---------");
					}
					Process.killProcess(Process.myPid());
				}
			}
		};
		// new Handler() binds to the calling thread's Looper, so exit must run on a thread that
		// has one; posting defers the work until the current message finishes.
		Handler handler = new Handler();
		handler.post(runnable);
	}

	/**
	 * Get application install time and last update time
	 * 
	 * values[0] installtime, values[1] lastupdatetime
	 */
	public static long[] getInstallTimes() {
		// Both entries stay 0 when the lookup throws.
		long[] values = new long[2];
		Context context = AppContextHolder.getAppContext();
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (info != null) {
				values[0] = info.firstInstallTime;
				values[1] = info.lastUpdateTime;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return values;
	}

	/**
	 * if targetVersion is larger than current version, return true; otherwise return false
	 * 
	 * @param targetVersion split by ".", length four
	 * 
	 */
	public static boolean isNewerVersion(String targetVersion) {
		if (TextUtils.isEmpty(targetVersion)) {
			return false;
		}
		// An unparsable version has no parts. A valid target therefore beats an unparsable current
		// version, and an unparsable target never counts as newer.
		int[] currentParts = parseVersionParts(getVersionName());
		int[] targetParts = parseVersionParts(targetVersion);

		if (targetParts == null) {
			return false;
		}
		if (currentParts == null) {
			return true;
		}
		for (int i = 0; i < 4; i++) {
			if (targetParts[i] != currentParts[i]) {
				return targetParts[i] > currentParts[i];
			}
		}
		return false;
	}

	/**
	 * return the four parts, or null if parse not success
	 */
	private static int[] parseVersionParts(String versionName) {
		if (TextUtils.isEmpty(versionName)) {
			return null;
		}
		// String.split drops trailing empty strings, so "1.2.3." yields three parts and fails the
		// count check.
		String[] parts = versionName.split("\\.");
		if (ArrayUtils.length(parts) != 4) {
			return null;
		}
		int[] values = new int[4];
		for (int i = 0; i < 4; i++) {
			// A negative result, including the -1 fallback passed in, rejects the whole string.
			values[i] = ParseUtils.getInt(parts[i], -1);
			if (values[i] < 0) {
				return null;
			}
		}
		return values;
	}

	/**
	 * Current version name as a number, see parseVersion
	 */
	public static int getVersionNumber() {
		String versionName = getVersionName();
		return parseVersion(versionName);
	}

	/**
	 * return -1 if parse not success
	 */
	private static int parseVersion(String versionName) {
		if (TextUtils.isEmpty(versionName)) {
			return -1;
		}
		int number = 0;
		String[] parts = versionName.split("\\.");
		if (ArrayUtils.length(parts) == 4) {
			int part0 = ParseUtils.getInt(parts[0], -1);
			int part1 = ParseUtils.getInt(parts[1], -1);
			int part2 = ParseUtils.getInt(parts[2], -1);
			int part3 = ParseUtils.getInt(parts[3], -1);
			if (part0 < 0 || part1 < 0 || part2 < 0 || part3 < 0) {
				number = -1;
			} else {
				number += part0 * (10 * 10 * 10 * 10);
				number += part1 * (10 * 10 * 10);
				number += part2 * (10 * 10);
				number += part3 * 1;
			}
		} else {
			number = -1;
		}
		return number;
	}
}
