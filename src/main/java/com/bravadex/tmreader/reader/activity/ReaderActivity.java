/*
 * Runs the reading screen on top of ReaderBaseActivity. It switches the display to night mode
 * while open, starts a background font download, and reapplies full-screen system UI when focus
 * returns. On resume it reports page properties. Once the catalog is ready it shows at most one of
 * three first-use guide overlays, in a fixed order, and records each as seen when tapped. Back,
 * menu and volume keys go through a fixed order of handlers, with volumeKeyHandled linking
 * onKeyDown and onKeyUp. Dialogs reported through the listener interface are collected and
 * dismissed when a new intent arrives.
 */
package com.bravadex.tmreader.reader.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.bravadex.android.utils.LogUtils;
import com.bravadex.tmreader.business.bookshelf.data.bookmark2.BookMarkSyncManager;
import com.bravadex.tmreader.business.player.manager.PlayerManager;
import com.bravadex.tmreader.common.account.AccountHelper;
import com.bravadex.tmreader.common.buy.api.BuyGuideHelper;
import com.bravadex.tmreader.common.display.DisplayHelper;
import com.bravadex.tmreader.common.utils.LaunchTimer;
import com.bravadex.tmreader.common.stats.ReaderStats;
import com.bravadex.tmreader.reader.api.ReaderSettings;
import com.bravadex.tmreader.reader.font.TypefaceManager;
import com.bravadex.tmreader.reader.systembar.CutoutScreenAdapter;
import com.bravadex.tmreader.reader.systembar.ReaderConfig;
import com.bravadex.tmreader.reader.systembar.SystemUiHelper;
import com.bravadex.tmreader.ui.dialog.DialogLifecycleListener;
import com.melnetro.android.main.R;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;
import com.ut.mini.UTAnalytics;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 阅读器主界面。
 */
public class ReaderActivity extends ReaderBaseActivity implements DialogLifecycleListener {

    /**
     * 引导图界面
     */
    private View guideView;

    /**
     * Filled by onDialogShown, emptied by onDialogDismissed, and drained in onNewIntent.
     */
    private Set<Dialog> dialogs = new HashSet<>();

    /**
     * Set when a volume key press was consumed, so further presses are reported as handled without
     * acting again; cleared by the matching key-up, which is then consumed.
     */
    private boolean volumeKeyHandled;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setSlideScrollEnabled(false);
        setWindowBackgroundColor(0);

        super.onCreate(savedInstanceState);

        // Turned on here and turned off again in onDestroy.
        DisplayHelper.setNightMode(true);

        initReaderData();
    }

    private void initReaderData() {
        // The download runs on a worker thread and returns no result, so nothing on the UI thread
        // waits for it.
        new TaskManager().next(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public Object onExecute(TaskManager tm, Object data) {
                TypefaceManager.downloadAllTypefaces(ReaderActivity.this.getApplicationContext());
                return null;
            }
        }).execute();
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            boolean isSettingViewShown = readerLayout.getSettingViewShown();
            // While the settings view is shown, the current system UI is left as it is.
            if (isSettingViewShown) {
                return;
            }

            View decorView = getWindow().getDecorView();

            // With the cutout adapter disabled, a plain full-screen UI is used; otherwise the
            // flags come from SystemUiHelper for this activity.
            if (CutoutScreenAdapter.isDisabled()) {
                SystemUiHelper.setFullScreenUi(decorView);
            } else {
                decorView.setSystemUiVisibility(SystemUiHelper.getSystemUiFlags(this));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LaunchTimer.logReaderStartTime();
        reportPageProperties();
    }

    /**
     * 添加pageProperties
     */
    private void reportPageProperties() {
        // Nothing is reported until a presenter exists; otherwise the book id and user id are
        // attached to this page in the analytics tracker on each resume.
        if (readerPresenter != null) {
            Map<String,String> map = new HashMap<>(8);
            map.put("bid", readerPresenter.getBookId());
            map.put("uid", AccountHelper.getUserId());
            UTAnalytics.getInstance().getDefaultTracker().updatePageProperties(this, map);
            LogUtils.e("UTRecordApi", "classname："+ this + "bid:" + readerPresenter.getBookId() + "uid:" + AccountHelper.getUserId());
        }
    }

    @Override
    protected void onCatalogAvailable(boolean mayHasNoteOrLabel) {
        // guideView stays non-null after the first and label guides are tapped, so from then on no
        // guide appears again in this activity.
        if (guideView != null) {
            // 已经显示过引导了
            return;
        }
        if(readerPresenter == null){
            return;
        }

        // 是否需要显示新用户引导
        if (-1 == ReaderConfig.getFirstGuide(this)) {
            guideView = LayoutInflater.from(this).inflate(R.layout.taobao_activity_reader_guide, null);
        } else if (-1 ==  ReaderConfig.getNoteGuide(this) && mayHasNoteOrLabel && hasNotes()) {
            guideView = LayoutInflater.from(this).inflate(R.layout.taobao_activity_reader_note_guide, null);
        } else if (-1 ==  ReaderConfig.getLabelGuide(this) && mayHasNoteOrLabel && hasLabels()) {
            guideView = LayoutInflater.from(this).inflate(R.layout.taobao_activity_reader_label_guide, null);
        }

        if (guideView != null) {
            guideView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onGuideClicked();
                }
            });
            // A view inflated with a null root normally has no parent, but it is detached if it
            // has one, because adding a view that already has a parent throws.
            ViewGroup parent = (ViewGroup) guideView.getParent();
            if (parent != null) {
                parent.removeView(guideView);
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addContentView(guideView, params);
        }
    }

    private void onGuideClicked() {
        if (guideView != null) {
            guideView.setVisibility(View.GONE);
            ViewParent parent = guideView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(guideView);
            }
            // 记录新用户引导状态
            if (-1 == ReaderConfig.getFirstGuide(this)) {
                ReaderConfig.setFirstGuide(this, 1);
            } else if (-1 == ReaderConfig.getNoteGuide(this)) {
                // 在标签/笔记弹窗的情况下点击后，继续显示标签引导
                guideView = null;
                ReaderConfig.setNoteGuide(this, 1);
                // Clearing guideView first lets onCatalogAvailable run again, so the label guide
                // can follow right after the note guide.
                onCatalogAvailable(true);
            } else if (-1 == ReaderConfig.getLabelGuide(this)) {
                ReaderConfig.setLabelGuide(this, 1);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        BuyGuideHelper.destroy();

        DisplayHelper.setNightMode(false);

        BookMarkSyncManager.getInstance().syncBookMarksAsync(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed without other action while the purchase guide is showing. Otherwise
            // the guide overlay, note drawing and readerLayout each get the chance to consume it,
            // in that order.
            if (BuyGuideHelper.isGuideShowing()) {
                return true;
            }
            // 新手引导显示时，关闭引导
            if (guideView != null && guideView.isShown()) {
                onGuideClicked();
                return true;
            }
            // 绘制笔记时，返回键结束笔记绘制
            if (selectionHelper != null && selectionHelper.isNoteDrawing()) {
                selectionHelper.resetNoteDrawing();
                return true;
            }
            if (readerLayout.handleKey(keyCode, event)) {
                return true;
            }
            if (readSdkReader != null) {
                // Reached only when nothing consumed the key; the exit is logged with the current
                // progress before the default back handling runs.
                ReaderStats.logExit(readSdkReader.getProgress(), "hard_key");
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (guideView != null && guideView.isShown()) {
                onGuideClicked();
                return true;
            }
            // 绘制笔记时，不弹出菜单
            if (selectionHelper != null && selectionHelper.isNoteDrawing()) {
                return true;
            }
            // The menu key is always consumed; the return value of readerLayout.handleKey is not
            // used.
            getReaderMenu();
            readerLayout.handleKey(keyCode, event);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // When handleVolumeKey declines, the key goes to the default handling, so the system
            // volume changes.
            if (handleVolumeKey(keyCode, event)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // 在长按事件发生之后停止接受重复事件
        if (event.getRepeatCount() != 0)
            return true;

        // A volume-up whose press was not consumed falls through into the volume-down case, finds
        // the flag still false, and goes to the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (volumeKeyHandled) {
                    volumeKeyHandled = false;
                    return true;
                }
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (volumeKeyHandled) {
                    volumeKeyHandled = false;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    private boolean handleVolumeKey(int keyCode, KeyEvent event) {
        // While a note is drawn or the bookmark label is pulled down, volume keys are returned to
        // the system.
        if ((selectionHelper != null && selectionHelper.isNoteDrawing()) ||
                (pageController != null && pageController.isScrolling())) {
            // 这些状态下不允许使用音量键翻页
            return false;
        }
        if (volumeKeyHandled) {
            // 已经处理过了
            return true;
        }
        // readerLayout gets the key before page turning, and the flag is set in both branches so
        // that a held key acts only once until released.
        if (readerLayout.handleKey(keyCode, event)) {
            volumeKeyHandled = true;
            return true;
        }
        if (canTurnPageByVolumeKey()) {
            volumeKeyHandled = true;
            // The flag is set before the page turn, and true is returned even if turnPageIfAllowed
            // does not turn a page.
            turnPageIfAllowed(keyCode == KeyEvent.KEYCODE_VOLUME_UP);
            return true;
        }
        return false;
    }

    private boolean canTurnPageByVolumeKey() {
        // Requires no auto reading, an inactive player, and the flag read by isVolumeKeyPageTurning,
        // which ReaderSettingActivity writes from its volume-key preference.
        return !readerLayout.isAutoReading() && !PlayerManager.getInstance().isActive()
                && ReaderSettings.getInstance(this).isVolumeKeyPageTurning();
    }

    @Override
    public void onDialogShown(Dialog dialog) {
        dialogs.add(dialog);
    }

    @Override
    public void onDialogDismissed(Dialog dialog) {
        dialogs.remove(dialog);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Copying to an array and clearing first means a dismiss that calls back into
        // onDialogDismissed does not modify the set while it is being iterated.
        final Dialog[] toDismiss = dialogs.toArray(new Dialog[0]);
        dialogs.clear();
        for (Dialog d : toDismiss)
            d.dismiss();
    }
}
