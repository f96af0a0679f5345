/*
 * Breaks references that system singletons keep to a context, using reflection on internal fields.
 * fixInputMethodLeak clears InputMethodManager view fields whose view, or that view's first child,
 * belongs to the given context. fixGestureBoostLeak clears the stored context of a
 * manufacturer-specific manager. Both swallow reflection failures, so fields absent on a given
 * platform are skipped.
 */
package com.bravadex.tmreader.util;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.melnetro.android.AppConfig;

import java.lang.reflect.Field;

public final class LeakUtils {

    private final static boolean DEBUG = AppConfig.DEBUG;
    // InputMethodManager内存泄露相关
    private static final String[] leakFieldNames = new String[]{"mLastSrvView", "mCurRootView", "mServedView", "mNextServedView"};

    /**
     * 修复InputMethodManager引起的内存泄漏
     *
     * @param context 上下文
     */
    public static void fixInputMethodLeak(Context context) {
        if (context == null) {
            return;
        }

        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm == null) {
                return;
            }

            Field field = null;

            for (String leakFieldName : leakFieldNames) {
                try {
                    // A field absent on this platform throws here, and the inner catch moves on to
                    // the next name.
                    field = imm.getClass().getDeclaredField(leakFieldName);
                    if (!field.isAccessible()) {
                        field.setAccessible(true);
                    }

                    Object obj = field.get(imm);
                    if (obj == null) {
                        continue;
                    }

                    // Non-View values are left untouched.
                    if (obj instanceof View) {
                        View v = (View) obj;
                        if (v.getContext() == context) {
                            field.set(imm, null);
                        } else if (isChildContextSame(v, context)) {
                            field.set(imm, null);
                        } else {
                            if (DEBUG) {
                                Log.d("LeakUtils", "fixInputMethodManagerLeak break, context is not suitable, "
                                        + "getContext=" + v.getContext() + " context=" + context);
                            }
                            // A view owned by a different context ends the whole loop, so fields
                            // later in leakFieldNames are not examined either.
                            break;
                        }
                    }
                } catch (Throwable e) {
                }
            }

        } catch (Throwable difEx) {
            Log.e("LeakUtils", "fix leak err", difEx);
        }
    }

    /**
     * Only the first child is compared, so an empty group or a plain View yields false.
     */
    private static boolean isChildContextSame(View v, Context context) {
        if (v instanceof ViewGroup) {
            View child = ((ViewGroup) v).getChildAt(0);
            if (child != null) {
                return (child.getContext() == context);
            }
        }

        return false;
    }

    /**
     * 修复GestureBoostManager导致的leak
     *
     * @param context 上下文
     */
    public static void fixGestureBoostLeak(Context context) {
        if (context == null) {
            return;
        }

        // Runs only on devices whose Build.MANUFACTURER equals this constant, and returns at once
        // on all others.
        if (!"HUAWEI".equals(Build.MANUFACTURER)) {
            return;
        }

        try {
            Class<?> clazz = Class.forName("android.gestureboost.GestureBoostManager");
            if (clazz == null) {
                return;
            }

            Field managerField = clazz.getDeclaredField("sGestureBoostManager");
            managerField.setAccessible(true);
            // The singleton field is static, so the argument passed to get is ignored.
            Object manager = managerField.get(clazz);

            Field contextField = clazz.getDeclaredField("mContext");
            contextField.setAccessible(true);
            Object contextObj = contextField.get(manager);

            if (contextObj instanceof Context) {
                // The field is cleared only when the stored context is this very instance.
                if (contextObj == context) {
                    contextField.set(manager, null);
                }
            }

        } catch (Throwable e) {
        }

    }

}
