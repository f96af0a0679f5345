/*
 * Acts as a Tracker that draws a text overlay in an activity, showing the latest parameters of
 * each tracked event as "event : parameters" lines. trackEvent records the value, lazily adds one
 * outlined text view to the activity's content view, then rebuilds its text. onSessionStart and
 * onSessionEnd start and stop a main-thread loop. Every two seconds, that loop pushes the current
 * memory usage through trackEvent under the key Memory.
 */
package com.bravadex.tmreader.developer;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bravadex.android.developer.R;
import com.bravadex.android.utils.DisplayUtils;
import com.bravadex.tmreader.app.MelneTroApplication;
import com.bravadex.tmreader.common.analytics.Tracker;

import java.util.LinkedHashMap;
import java.util.Map;

public class DebugInfoOverlay implements Tracker {

    private Activity mActivity;

    /**
     * Insertion-ordered, so a repeated event replaces its value but keeps its original line. For
     * example, events A, Memory, A leave A on the first line with the newest value.
     */
    private final Map<String, String> infoMap = new LinkedHashMap<String, String>();
    private OutlineTextView overlayView;

    public DebugInfoOverlay(Activity activity) {
        this.mActivity = activity;
    }

    @Override
    public void trackEvent(String event, String parameters) {
        if (!DevelopUtils.isDebugMode() || mActivity == null) {
            return;
        }
        try {
            infoMap.put(event, parameters);
            // The overlay is created once, on the first event after the checks pass. It gets a
            // 72dp top offset and 10dp padding and is added to the activity's content root.
            if (overlayView == null) {
                Context appContext = MelneTroApplication.getAppContext();
                int padding = DisplayUtils.dip2px(appContext, 10.0F);
                int topMargin = DisplayUtils.dip2px(appContext, 72.0F);

                overlayView = new OutlineTextView(appContext);
                overlayView.setPadding(padding, padding, padding, padding);
                overlayView.setY(topMargin);
                overlayView.setTextColor(ContextCompat.getColor(appContext, R.color.order_number_color));
                ViewGroup rootView = (ViewGroup) mActivity.getWindow().getDecorView().findViewById(android.R.id.content);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                rootView.addView(overlayView, params);
            }

            if (overlayView != null) {
                String text = "";
                for (Map.Entry<String, String> entry : infoMap.entrySet()) {
                    text += (TextUtils.isEmpty(text) ? "" : "\n")
                            + entry.getKey()
                            + " : "
                            + entry.getValue();
                }
                overlayView.setText(text);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSessionStart() {
        if (DevelopUtils.isDebugMode() && DevelopConfig.getInstance().isDebugDisplay()) {
            MelneTroApplication.getMainHandler().postDelayed(refreshTask, 2000L);
        }
    }

    @Override
    public void onSessionEnd() {
        if (DevelopUtils.isDebugMode() && DevelopConfig.getInstance().isDebugDisplay()) {
            MelneTroApplication.getMainHandler().removeCallbacks(refreshTask);
        }
    }

    /**
     * Each run refreshes memory info and then calls onSessionStart, which posts this task again
     * after 2000 ms. It therefore repeats until onSessionEnd removes it or the debug display
     * setting is off.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            refreshMemoryInfo();
            onSessionStart();
        }
    };

    private void refreshMemoryInfo() {
        if (DevelopConfig.getInstance().isDebugDisplay()) {
            String memoryUsage = DevelopUtils.getMemoryUsageText();
            // An empty reading is not tracked, so the previous Memory line stays as it was.
            if (!TextUtils.isEmpty(memoryUsage)) {
                trackEvent("Memory", memoryUsage);
            }
        }
    }
}
