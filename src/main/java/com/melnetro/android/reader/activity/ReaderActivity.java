/*
 * Reading screen built on ReaderBaseActivity. It marks the reader active in AppState from onCreate
 * until onDestroy, initialises the reader, and checks storage permissions. Once the reader is
 * ready, it overlays a one-time guide view on contentContainer, which a tap, back or menu
 * dismisses. Key handling gives the guide priority, then the reader view. Volume keys turn pages
 * only during auto reading, and keyPageTurned limits that to one turn per press. On destroy the
 * book's info is written back to the bookshelf.
 */
package com.melnetro.android.reader.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravadex.android.pm.PermissionUtils;
import com.bravadex.android.utils.Logger;
import com.melnetro.android.analytics.AnalyticsSession;
import com.melnetro.android.app.AppState;
import com.melnetro.android.core.account.AccountUtils;
import com.melnetro.android.core.stat.AppLogger;
import com.melnetro.android.features.bookshelf.data.BookShelfManager;
import com.melnetro.android.main.R;
import com.melnetro.android.reader.init.ReaderInitializer;
import com.melnetro.android.reader.util.BrightnessUtils;
import com.melnetro.android.reader.util.ScreenUtils;
import com.ut.mini.UTAnalytics;

import java.util.HashMap;
import java.util.Map;

/**
 * 阅读Activity
 *
 */
public class ReaderActivity extends ReaderBaseActivity implements View.OnClickListener {

    /** 阅读页引导 */
    private View guideView;

    /**
     * Set after a volume key turns a page during auto reading and cleared on that key's release,
     * so repeated key-downs from a held key do not turn again.
     */
    private boolean keyPageTurned;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 关闭自动调整皮肤
        setAutoAdjustSkin(false);

        // Runs after setAutoAdjustSkin(false), so base creation happens with skin auto-adjust
        // already off.
        super.onCreate(savedInstanceState);
        AppState.setReaderActive(true);

        // 初始化Reader
        ReaderInitializer.init(getApplicationContext());

        // Requests permissions when PermissionUtils reports them required; otherwise reports them
        // ready immediately.
        checkStoragePermission();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies system UI flags each time the window regains focus, except while the reader's
        // settings view is shown. A uiMode of 1 hides navigation, 2 goes immersive, and any other
        // value leaves the flags unchanged.
        if (hasFocus && !readerView.getSettingViewShown()) {
            int uiMode = ScreenUtils.getSystemUiMode(this);
            if (1 == uiMode) {
                setLowProfileUi();
            } else if (2 == uiMode) {
                setImmersiveUi();
            }
        }
    }

    /**
     * 设置显示模式
     *
     */
    private void setLowProfileUi() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

    }

    /**
     * 设置显示模式
     *
     */
    private void setImmersiveUi() {
        // With IMMERSIVE_STICKY, swiped-in bars show only briefly and hide again without the app
        // clearing flags.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsSession.onActivityResume();
        // 更新页面属性
        reportPageProperties();
    }

    /**
     *  更新UT页面属性,增加uid,bid
     */
    private void reportPageProperties() {
        // Runs on every resume, tagging the current UT page with book id and user id; the same
        // values are also written to the error log.
        Map<String, String> properties = new HashMap<String, String>();
        properties.put("bid", bookParams.getBookId());
        properties.put("uid", AccountUtils.getUserId());
        UTAnalytics.getInstance().getDefaultTracker().updatePageProperties(this, properties);
        Logger.e("UTRecordApi", "classname：" + this
            + "bid:" +bookParams.getBookId()
            + "uid:" +AccountUtils.getUserId());

    }
    /**
     * 创建阅读器体验引导界面
     *
     * @return 阅读器体验引导界面
     */
    private View createGuideView() {
        // Inflated without a parent; onReaderReady attaches it to contentContainer.
        return LayoutInflater.from(this).inflate(R.layout.taobao_activity_reader_guide, null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onReaderReady() {
        // 引导页尚未显示过时，启动引导页
        if (-1 == BrightnessUtils.getGuideFlag(this)) {
            // The guide appears only while getGuideFlag returns -1; dismissGuide sets the flag to
            // 1, so it shows once. The view is reused if it still exists.
            if (guideView == null) {
                guideView = createGuideView();
            }
            guideView.setOnClickListener(this);
            // 处理自身contentview是否有父容器
            ViewGroup parent = (ViewGroup) guideView.getParent();
            // Detaches the view from any earlier parent, because addView throws when a view
            // already has one.
            if (parent != null) {
                parent.removeView(guideView);
            }

            // 显示体验引导界面
            if (contentContainer != null) {
                contentContainer.addView(guideView);
            }
        }
    }

    /**
     * 使引导界面消失
     */
    private void dismissGuide() {
        if (guideView != null) {
            // guideView is cleared only when contentContainer is non-null; otherwise it stays set
            // but GONE, so isShown is false and the key handlers skip it.
            guideView.setVisibility(View.GONE);
            BrightnessUtils.setGuideFlag(this, 1);
            if (contentContainer != null) {
                contentContainer.removeView(guideView);
                guideView = null;
            }

        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View view) {
        if (view == guideView) {
            dismissGuide();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppState.setReaderActive(false);

        if (bookParams != null) {
            // Writes the book's current info back to the bookshelf on destroy, provided bookParams
            // exists.
            BookShelfManager.getInstance().updateBook(bookParams.getBookId(), bookParams.getBookInfo(), true, true);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 判断当前是否有引导页在显示，有则优先处理引导页隐藏
            if (guideView != null && guideView.isShown()) {// 引导页在显示
                dismissGuide();
                ret = true;
            } else if (readerView.handleKeyEvent(keyCode, event)) {
                ret = true;
            } else {
                // Only back presses that neither the guide nor readerView consume are logged as a
                // hard key and given default handling.
                AppLogger.recordEvent("hard_key");
                ret = super.onKeyDown(keyCode, event);
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // 判断当前是否有引导页在显示，有则优先处理引导页隐藏
            if (guideView != null && guideView.isShown()) {// 引导页在显示
                dismissGuide();
                ret = true;
            } else {
				// Menu is always consumed once no guide is showing: getReaderMenu runs before the
				// reader view receives the key, and the reader view's result is ignored.
				getReaderMenu();
				
                readerView.handleKeyEvent(keyCode, event);
                ret = true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // Volume up turns backward and volume down forward; outside auto reading turnPageByKey
            // returns false, leaving the key unconsumed.
            boolean isPrevious = false;
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                isPrevious = true;
            }
            ret = turnPageByKey(isPrevious);
        } else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = true;
        // Only the first key-up of a press is examined; repeated key-ups return true and are
        // consumed.
        if (event.getRepeatCount() == 0) {
            switch (keyCode) {
                // 音量上下键
                case KeyEvent.KEYCODE_VOLUME_UP:
                    // When not auto reading, VOLUME_UP has no break and falls through the
                    // VOLUME_DOWN check into default, so both keys then reach super.onKeyUp.
                    if (isAutoReading()) {
                        keyPageTurned = false;
                        ret = true;
                        break;
                    }

                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    if (isAutoReading()) {
                        keyPageTurned = false;
                        ret = true;
                        break;
                    }
                default:
                    ret = super.onKeyUp(keyCode, event);

            }
        }

        return ret;
    }

    /**
     * 按键翻页，返回是否消费事件 如果是正在自动阅读的情况下，屏蔽其它事件 默认实现屏蔽音量键 子类可以根据情况重写方法
     *
     * @param previous 是否向前翻页
     * @return 是否消费事件
     */
    protected boolean turnPageByKey(boolean previous) {
        boolean ret = true;
        if (isAutoReading()) {
            if (!keyPageTurned) {
                // The page turns once per press; keyPageTurned blocks further turns until onKeyUp
                // clears it.
                dispatchControl(previous);
                if(previous) {
                    AppLogger.recordEventWithParam("turn_prev", "4");
                }else {
                    AppLogger.recordEventWithParam("turn_next", "4");
                }
                keyPageTurned = true;
            }
        } else {
            // Not auto reading, so the event is left to the caller's default key handling.
            ret = false;
        }

        return ret;
    }

    private void checkStoragePermission() {
        if (PermissionUtils.isPermissionRequired()) {
            PermissionUtils.requestPermissions(ReaderActivity.this);
        }else  {
            PermissionUtils.onPermissionsReady(ReaderActivity.this);
        }
    }
}
