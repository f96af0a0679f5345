/*
 * Action bar for the voice screen, built on an inflated ActionBar with a back zone and two
 * icon-only menu items, catalog and share. It is the view side of VoiceTipContract: back-zone and
 * menu clicks are forwarded to the presenter given through setPresenter, and the presenter drives
 * the left icon and the theme through setLeftZoneIcon and applyTheme. Each forward checks for a
 * null presenter, so clicks before setPresenter reach no presenter, while the statistics events
 * for menu clicks are still sent.
 */
package com.bravadex.tmreader.business.voice.voiceactionbar;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.bravadex.android.utils.ClickUtils;
import com.bravadex.tmreader.app.ActionBar;
import com.bravadex.tmreader.common.stat.StatHelper;
import com.bravadex.tmreader.reader.theme.ReaderThemeUtils;
import com.bravadex.tmreader.ui.ViewClickListener;
import com.bravadex.tmreader.ui.menu.ActionMenuItem;
import com.bravadex.tmreader.ui.res.ResourceHelper;
import com.melnetro.android.main.R;

public class VoiceTipActionBarView extends RelativeLayout implements VoiceTipContract.View,
        ActionMenuItem.OnMenuItemClickListener {
    private ActionBar mActionBar;
    private VoiceTipContract.Presenter presenter;

    public VoiceTipActionBarView(Context context) {
        this(context, null);
    }

    public VoiceTipActionBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoiceTipActionBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VoiceTipActionBarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
        initListener();
    }


    private void initListener() {
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.voice_action_bar_view_group, this);
        mActionBar = (ActionBar) findViewById(R.id.voice_action_bar);
        mActionBar.setMenuZonesItemBackground(0);
        mActionBar.setLeftTitle(null);
        mActionBar.setBackImageViewVisible(true);
        addTitleBarMenus(context);
        // Both listeners read the presenter field when a click happens, so a presenter set after
        // construction is still used.
        mActionBar.setOnMenuItemClickListener(this);
        mActionBar.setLeftZoneOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View view) {
                if (presenter != null) {
                    presenter.onBackClick();
                }
            }
        });
    }

    private void addTitleBarMenus(Context context) {
        //目录
        final ActionMenuItem catalog = new ActionMenuItem(context, 2, "", ResourceHelper.getDrawable(R.drawable.reader_catalog_selector_day), ResourceHelper.getDrawable(R.drawable.reader_catalog_selector_night));
        catalog.setIconOnly(true);
        mActionBar.addMenuItem(catalog);
        //分享
        ActionMenuItem share = new ActionMenuItem(context, 1, "", ResourceHelper.getDrawable(R.drawable.reader_title_share_day), ResourceHelper.getDrawable(R.drawable.reader_title_share_night));
        share.setIconOnly(true);
        mActionBar.addMenuItem(share);
    }

    /**
     * 设置回退按钮的资源图片
     */
    @Override
    public void setLeftZoneIcon(int style) {
        // Style 1 shows the back image and style 2 the exit image; any other value leaves the
        // current image as it is.
        switch (style) {
            case 1:
                mActionBar.setLeftZoneImageSrc(R.drawable.voice_action_bar_back_selector);
                break;
            case 2:
                mActionBar.setLeftZoneImageSrc(R.drawable.voice_action_bar_exit_selector);
                break;
        }
    }

    public void setShareButtonVisible(boolean visible) {
    }

    @Override
    public void setPresenter(VoiceTipContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void applyTheme(int theme) {
        boolean isDayMode = !ReaderThemeUtils.isNightTheme(theme);

        // Night mode and the background colour both derive from the one theme check, so they
        // cannot disagree.
        mActionBar.setNightMode(!isDayMode);
        mActionBar.setBackgroundColor(VoiceActionBarTheme.getBackgroundColor(isDayMode));
    }

    // ActionMenuItem.OnMenuItemClickListener
    @Override
    public void onMenuItemClick(ActionMenuItem item) {
        // A click refused by ClickUtils.isClickAllowed returns before any presenter call or
        // statistics event.
        if (!ClickUtils.isClickAllowed()) {
            return;
        }

        switch (item.getItemId()) {
            case 1: //分享
                if (presenter != null) {
                    presenter.onShareClick(getContext());
                }
                // The share event is recorded even when no presenter is attached; the catalog case
                // below does the same.
                StatHelper.onEvent("share");
                break;
            case 2: //目录
                if (presenter != null) presenter.onCatalogClick();
                StatHelper.onEvent("catalog");
                break;
        }
    }
}
