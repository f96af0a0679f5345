/*
 * Wraps a page's root view in a FrameLayout with a red "Scalpel" label below the status bar. When
 * DevelopConfig marks the mode as running, the root is first placed inside a layout class created
 * by name through reflection. If loading that class or any reflective call fails, the plain root
 * is used instead. The label only flips the stored flag, which takes effect the next time this
 * method builds a page.
 */
package com.bravadex.tmreader.developer;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bravadex.android.developer.R;
import com.bravadex.android.utils.DisplayUtils;
import com.bravadex.tmreader.common.framework.page.PageUtils;
import com.bravadex.tmreader.common.utils.ToastHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class ScalpelOverlay {

    public static View createScalpelOverlay(Context context, View rootBinding) {

        FrameLayout mask = new FrameLayout(context);
        TextView textView = new TextView(context);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // A top margin equal to the status bar offset keeps the label clear of it; the padding is
        // 10dp on every side.
        int top = PageUtils.getStatusBarOffset();
        int p10 = DisplayUtils.dip2px(context, 10);
        params.setMargins(0, top, 0, 0);
        textView.setPadding(p10, p10, p10, p10);
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundColor(Color.RED);
        textView.setText("Scalpel");
        textView.setId(R.id.scalpel_control_text);
        // Flips and stores the flag only. The current view tree is not rebuilt, so the change
        // appears on pages created later.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isRunning = DevelopConfig.getInstance().isScalpelRunning();
                isRunning = !isRunning;
                DevelopConfig.getInstance().setScalpelRunning(isRunning);

                ToastHelper.showText("Scalpel : " + isRunning);
            }
        });

        if (DevelopConfig.getInstance().isScalpelRunning()) {

            try {
                Class cls = Class.forName("com.jakewharton.scalpel.ScalpelFrameLayout");
                Constructor constructor = cls.getConstructor(Context.class);
                // Loading by name keeps the class optional; if it is absent, the
                // ClassNotFoundException is caught below.
                Object scalpel = constructor.newInstance(context);

                // Lookups use exact parameter types, so boolean.class and int.class must match the
                // primitive signatures of these methods.
                Method layerInteractionEnabled = cls.getMethod("setLayerInteractionEnabled", boolean.class);
                Method drawViews = cls.getMethod("setDrawViews", boolean.class);
                Method drawIds = cls.getMethod("setDrawIds", boolean.class);
                Method chromeColor = cls.getMethod("setChromeColor", int.class);
                Method addView = cls.getMethod("addView", View.class);
                layerInteractionEnabled.invoke(scalpel, true);
                drawViews.invoke(scalpel, true);
                drawIds.invoke(scalpel, true);
                chromeColor.invoke(scalpel, Color.RED);
                // The root becomes a child of the reflective layout, so it must not already have a
                // parent.
                addView.invoke(scalpel, rootBinding);

                mask.addView((View) scalpel);
            } catch (Exception e) {
                // On any failure the root is added directly, so the page still shows.
                mask.addView(rootBinding);
                e.printStackTrace();
            }
        } else {
            mask.addView(rootBinding);
        }

        // Added last, so the label is drawn above the page content.
        mask.addView(textView, params);

        return mask;
    }
}
