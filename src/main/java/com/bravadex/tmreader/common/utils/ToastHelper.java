/*
 * Shows short toasts with a custom layout through one reused Toast, in a night or day style.
 * showText uses night styling only when night mode is on and the current activity is one of the
 * three reader screens, while showToastWithNight lets the caller choose. Every display path goes
 * through showToastOnUi, which moves to the UI thread, builds the shared views on first use in
 * prepareToast, restyles them, sets the text and shows. The static toast, root view and text view
 * are created once and shared by all callers.
 */
package com.bravadex.tmreader.common.utils;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bravadex.android.utils.CommonUtils;
import com.bravadex.tmreader.app.BaseActivity;
import com.bravadex.tmreader.app.BaseApplication;
import com.bravadex.tmreader.common.display.DisplayHelper;
import com.bravadex.tmreader.reader.activity.ReaderActivity;
import com.bravadex.tmreader.reader.activity.ReaderRecomActivity;
import com.bravadex.tmreader.reader.activity.ReaderSettingActivity;
import com.melnetro.android.main.R;

public class ToastHelper {

    private static Toast mToast;
    private static View mRootView;
    private static TextView toastText;

    public static void show(int resId) {
        // The string is resolved through the application context, so an unknown resource id throws
        // before anything is posted.
        showText(BaseApplication.getAppContext().getString(resId));
    }

    /**
     * 显示Toast
     */
    public static void showText(final String text) {
        // 判断当前是否在阅读器中，在阅读器中使用夜间主题
        boolean useNight = shouldUseNightToast();
        showToastOnUi(text, useNight);
    }

    private static boolean shouldUseNightToast() {
        boolean useNight = DisplayHelper.isNightMode();
        if (useNight) {
            Activity currentActivity = BaseActivity.getCurrentActivity();
            // instanceof also accepts subclasses of these reader activities, and a null current
            // activity gives the day style.
            if (!(currentActivity instanceof ReaderActivity
                    || currentActivity instanceof ReaderSettingActivity
                    || currentActivity instanceof ReaderRecomActivity)) {
                useNight = false;
            }
        }
        return useNight;
    }

    public static void showToastWithNight(final int id, final boolean night) {
        showToastOnUi(BaseApplication.getAppContext().getString(id), night);
    }

    public static void showToastOnUi(final String text, final boolean night) {
        // The toast views are touched only inside this runnable on the UI thread; prepareToast
        // must run before setText because it creates toastText on first use.
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                prepareToast(night);
                toastText.setText(text);
                mToast.show();
            }
        });
    }

    private static TextView prepareToast(boolean useNight) {
        Context context = BaseApplication.getAppContext();
        if (mToast == null) {
            // Built once with the application context and kept; later calls only restyle it and
            // replace the text.
            mToast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
            mRootView = LayoutInflater.from(context).inflate(
                    R.layout.view_toast, null);
            toastText = (TextView) mRootView.findViewById(R.id.toast_text);
            mToast.setView(mRootView);
        }
        if (useNight) {
            mRootView.setBackgroundResource(R.drawable.toast_bg_shape_night);
            toastText.setTextColor(ContextCompat.getColor(context, R.color.color_toast_text_night));
        } else {
            mRootView.setBackgroundResource(R.drawable.toast_bg_shape);
            toastText.setTextColor(ContextCompat.getColor(context, R.color.color_toast_text));
        }
        mToast.setDuration(Toast.LENGTH_SHORT);
        return toastText;
    }
}
