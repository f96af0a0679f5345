/*
 * Shows a localized loading message on pages that are not composed yet. The private constructor
 * creates and adds the text child and registers for settings. onSettingsChanged sets text size,
 * padding and margins, onSizeChanged makes the view fill the page, and onLayout stretches the text
 * over the laid-out area. drawPage draws only when the page's isComposed is false.
 */
package com.bravadex.android.readsdk.feature.loading;

import android.content.Context;
import android.graphics.Bitmap;

import com.bravadex.android.readsdk.R;
import com.bravadex.android.readsdk.api.ReaderSdk;
import com.bravadex.android.readsdk.api.ReaderSettings2;
import com.bravadex.android.readsdk.api.SettingsListener;
import com.bravadex.android.readsdk.content.MarkInfo;
import com.bravadex.android.readsdk.feature.ConfiguredFeature;
import com.bravadex.android.readsdk.feature.ReaderFeature;
import com.bravadex.android.readsdk.feature.page.BasePageView;
import com.bravadex.android.readsdk.widget.TextLayoutView;

/**
 * 绘制加载提示。
 */
public class LoadingView2 extends BasePageView implements SettingsListener {
    private TextLayoutView loadingText;

    /**
     * This is the only way to get an instance, since the constructor is private.
     */
    public static ReaderFeature create(ReaderSdk host) {
        return ConfiguredFeature.create(host, new LoadingView2(host));
    }

    private LoadingView2(ReaderSdk host) {
        super(host);
        final Context context = host.getContext();
        loadingText = new TextLayoutView(context); // 加载控件
        loadingText.setText(context.getResources().getString(R.string.loading));
        addChild(loadingText);
        host.addSettingsListener(this);
    }

    @Override
    public void onSizeChanged(int width, int height) {
        setBounds(0, 0, width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The text spans the whole laid-out rectangle, and it is laid out again only when the
        // bounds changed.
        if (changed) {
            loadingText.layout(left, top, right, bottom);
        }
    }

    @Override
    public void drawPage(MarkInfo markInfo, Bitmap bitmap) {
        // Composed pages are left untouched.
        if (markInfo.isComposed()) {
            return;
        }
        // 页面未排版时绘制加载提示
        drawClipped(bitmap);
    }

    @Override
    public void onSettingsChanged(ReaderSettings2 settings) {
        // Runs again on every settings change, so size, padding and margins follow the latest
        // settings.
        loadingText.setTextSize(settings.getMaxTextSize());
        setPadding(dpToPx(settings.getPaddingTop()),
                0,
                dpToPx(settings.getPaddingBottom()),
                0);
        setMargins(0, dpToPx(settings.getPaddingLeft()), 0, dpToPx(settings.getPaddingRight()));
    }
}
