/*
 * Device-specific helpers for the overlay permission. They detect the manufacturer and its ROM
 * version through Build fields and, by reflection, the SystemProperties class. They check the
 * overlay app op, and open either the vendor's permission editor or the platform overlay settings
 * screen. When no screen can be opened, the user is told through ToastUtils, which uses the
 * configured MessageCallback or a Toast.
 */
package com.bravadex.android.protectmode;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.List;

class RomUtils {

    private static final String TAG = "RomUtil";

    /**
     * 是否小米手机
     */
    public static boolean isXiaomi() {
        // Exact, case-sensitive comparison with the manufacturer string.
        String manufacturer = android.os.Build.MANUFACTURER;
        if ("Xiaomi".equals(manufacturer)) {
            return true;
        }
        return false;
    }

    public static String getMiuiVersion() {
        // Stays the literal string "null" if reflection fails, so comparisons with "V8" or "V5"
        // simply come out false.
        String version = "null";
        try {
            // SystemProperties is not in the public SDK, so it is reached by reflection; get is
            // static, so the receiver passed to invoke is ignored.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getDeclaredMethod("get", String.class, String.class);
            version = (String) get.invoke(c, "ro.miui.ui.version.name", null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return version;
    }

    public static boolean isMiuiV8() {
        if ("V8".equals(getMiuiVersion())) {
            return true;
        }
        return false;
    }

    /**
     * 进入到miui 悬浮窗设置界面
     */
    public static void openMiuiPermissionEditor(Context context) {
        // Explicit component in the security center package; version V5 expects the app's uid as
        // the extra, later versions expect the package name.
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        String version = getMiuiUiVersion();
        if ("V5".equals(version)) {
            PackageInfo pInfo = null;
            try {
                pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("canking", "error");
            }
            intent.setClassName("com.miui.securitycenter", "com.miui.securitycenter.permission.AppPermissionsEditor");
            intent.putExtra("extra_package_uid", pInfo.applicationInfo.uid);
        } else {
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
            intent.putExtra("extra_pkgname", context.getPackageName());
        }
        // Resolving the intent first turns a missing editor into the no-permission message instead
        // of an ActivityNotFoundException; the hint toast appears only when an Activity context
        // launched the editor.
        if (isIntentAvailable(context, intent)) {
            if (context instanceof Activity) {
                ((Activity) context).startActivity(intent);
                ToastUtils.show("需要先打开权限管理\n中的悬浮窗权限");
            }
        } else {
            Log.e("canking", "Intent is not available!");
            ToastUtils.show(context.getString(R.string.nopermission));
        }
    }

    private static String getMiuiUiVersion() {
        String version = "null";
        // Unlike getMiuiVersion, other manufacturers get "null" without any reflection.
        if (!"Xiaomi".equals(android.os.Build.MANUFACTURER)) {
            return version;
        }
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getDeclaredMethod("get", String.class, String.class);
            version = (String) get.invoke(c, "ro.miui.ui.version.name", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    private static boolean isIntentAvailable(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        if (packageManager == null)
            return false;
        // MATCH_DEFAULT_ONLY keeps only activities that accept the default category, matching what
        // startActivity resolves to.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list != null && list.size() > 0;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean canDrawOverlays(Context context) {
        // From API 19 the answer comes from the app-op check; below that, the masked bit in
        // applicationInfo.flags is tested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return checkAppOp(context.getApplicationContext(),
                    /* AppOpsManager.OP_SYSTEM_ALERT_WINDOW */24);
        } else {
            if ((context.getApplicationInfo().flags & 1 << 27) == 1 << 27) {
                return true;
            } else {
                return false;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static boolean checkAppOp(Context context, int op) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            try {
                // checkOp(int, int, String) is called by reflection and its result is parsed from
                // its string form; any mode other than MODE_ALLOWED counts as not granted.
                Method method = manager.getClass().getDeclaredMethod("checkOp",
                        Integer.TYPE, Integer.TYPE, String.class);
                Object property = method.invoke(manager, op,
                        Binder.getCallingUid(), context.getPackageName());
                int result = Integer.parseInt(property.toString());
                Log.e(TAG, "0 invoke " + result);
                return result == AppOpsManager.MODE_ALLOWED;
            } catch (Exception e) {
                Log.e(TAG, "", e);
            }
        } else {
            if (ProtectModeSdk.isDebug())
                Log.e(TAG, "Below API 19 cannot invoke!");
        }
        // Reflection failure and API levels below 19 both end here with false.
        return false;
    }

    /**
     * 打开魅族浮窗权限页面
     */
    public static void openMeizuSecurity(Context context) {
        Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
        intent.setClassName("com.meizu.safe", "com.meizu.safe.security.AppSecActivity");
        intent.putExtra("packageName", context.getPackageName());
        // FLAG_ACTIVITY_NEW_TASK allows starting from a non-Activity context; if the target is
        // missing, startActivity throws and requestOverlayPermission's catch shows the
        // no-permission message.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 进入设置页面申请悬浮窗权限
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void requestOverlayPermission(Context context, int requestCode) {
        try {
            // The brand is upper-cased first, so the match ignores case.
            if (Build.BRAND.toUpperCase().contains("MEIZU")) {
                openMeizuSecurity(context);
                ToastUtils.show(ProtectModeSdk.getContext().getString(R.string.meizu_tips));
            } else {
                // Platform settings screen for this package's overlay permission; it is started
                // for a result only from an Activity, so requestCode reaches that activity's
                // onActivityResult.
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                if (context instanceof Activity) {
                    ((Activity) context).startActivityForResult(intent, requestCode);
                }
            }
        } catch (Exception e) {
            // Any exception, such as no activity able to handle the intent, ends in the
            // no-permission message.
            if (ProtectModeSdk.isDebug())
                Log.e(TAG, "找不到权限页面");
            ToastUtils.show(ProtectModeSdk.getContext().getString(R.string.nopermission));
        }
    }

}
