/*
 * Main home activity, built on the tab host base class. It is launched with startWithTab, which
 * passes a tab name that handleIntent later applies, or with startLauncher as a launcher entry.
 * onCreate sets options before the superclass builds the tabs, handles the intent, and posts
 * onHomeReady two seconds later. The first onHomeReady refreshes the account, starts the launch
 * tasks and runs an ActionDispatcher whose post task registers the browser listener and schedules
 * popups. Resumes after the first, and every tab change, schedule popups again. onDestroy releases
 * the shared managers and listeners.
 */
package com.bravadex.tmreader.business.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.bravadex.android.gaea.core.ServiceManager;
import com.bravadex.android.core.imageloader.api.ImageLoader;
import com.bravadex.tmreader.app.ActivityUtils;
import com.bravadex.tmreader.app.MelneTroApplication;
import com.bravadex.tmreader.business.bookshelf.content.guide.TmallGuideHelper;
import com.bravadex.tmreader.business.main.action.ActionDispatcher;
import com.bravadex.tmreader.business.main.action.LaunchTaskManager;
import com.bravadex.tmreader.business.notice.NoticeDataManager;
import com.bravadex.tmreader.business.personal.flutter.MainTabChannel;
import com.bravadex.tmreader.business.player.AudioFloatManager;
import com.bravadex.tmreader.business.update.UpdateManager;
import com.bravadex.tmreader.business.voice.notificationplayer.NotificationPlayerView;
import com.bravadex.tmreader.common.account.AccountAutoLogin;
import com.bravadex.tmreader.common.account.AccountManagerHolder;
import com.bravadex.tmreader.common.account.PortraitManager;
import com.bravadex.tmreader.common.analytics.AnalyticsService;
import com.bravadex.tmreader.common.bookdownload.BookDownloadManager;
import com.bravadex.tmreader.common.browser.WindVaneEventReceiver;
import com.bravadex.tmreader.common.browser.WindVaneManager;
import com.bravadex.tmreader.common.popup.PopupManager;
import com.bravadex.tmreader.common.jump.ExternalJumpHelper;
import com.bravadex.tmreader.common.jump.OpenHandler;
import com.bravadex.tmreader.common.recharge.core.RechargeManager;
import com.bravadex.tmreader.reader.business.catalog.CatalogCache;
import com.bravadex.tmreader.reader.systembar.CutoutScreenAdapter;
import com.bravadex.tmreader.ui.reddot.RedDotManager;
import com.bravadex.tmreader.ui.reddot.RedDotNode;
import com.bravadex.tmreader.ui.reddot.RedDotObserver;
import com.bravadex.tmreader.ui.state.ActivityState;
import com.melnetro.android.AppConfig;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;

/**
 * 朕的书架，主界面
 */
public class MainActivity extends BaseHomeTabHostActivity {
    private static final boolean DEBUG = AppConfig.DEBUG;

    /**
     * 其他页面跳转到书架时，用此 key 可以指定需要切换的 tab
     */
    private static final String INTENT_EXTRA_TAB_NAME = "tmreader_intent_extra_TAB_NAME";
    /**
     * Added in refreshAfterLoad and removed in onDestroy.
     */
    private WindVaneEventReceiver browserListener = new WindVaneEventReceiver();
    /**
     * 首页就绪后的初始化是否已执行
     */
    private boolean initialized = false;
    /**
     * Lets onResume tell the first resume, which does one-time setup, from later ones, which
     * schedule popups.
     */
    private boolean firstResume = true;

    /**
     * Created before super.onCreate, so it exists while the base class builds the tab host.
     */
    MainTabChannel flutterHelper;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // ORs LAYOUT_STABLE into the current flags on every focus change, keeping any flags that
        // are already set.
        getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /**
     * 启动主界面并跳转到指定 Tab
     *
     * @param context
     * @param tabName 见 {@link BaseHomeTabHostActivity#getCurrentStateName}
     */
    public static void startWithTab(Context context, String tabName) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(INTENT_EXTRA_TAB_NAME, tabName);
        // CLEAR_TOP finishes any activities above an existing MainActivity in the task; the tab
        // extra is then read by handleIntent from onCreate or onNewIntent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * 以启动器入口的方式启动主界面
     *
     * @param context
     */
    public static void startLauncher(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityUtils.startActivitySafely(context, intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Set before super.onCreate, like the options the base class applies.
        setSlideScrollEnabled(false);
        setExitConfirmEnabled(true);
        flutterHelper = new MainTabChannel(this);

        super.onCreate(savedInstanceState);
        // Must follow super.onCreate, because handling the tab reads and switches the tab host
        // that the base class creates there.
        handleIntent(getIntent());
        NotificationPlayerView.cancelNotification();

        // 延迟 2s 调用 onHomeReady
        MelneTroApplication.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onHomeReady();
            }
        }, 2000);
        runBackgroundInit();
    }

    /**
     * 运行后台初始化
     */
    private void runBackgroundInit() {
        TaskManager taskManagerOnNet = new TaskManager();
        // Runs the cutout check on a worker thread and discards the result, so the main thread
        // does not wait for it.
        taskManagerOnNet.next(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManage, Object arg) {
                CutoutScreenAdapter.isCutoutAvailable();
                return null;
            }
        }).execute();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new intent; the intent then goes
        // through the same handling as in onCreate.
        setIntent(intent);
        handleIntent(intent);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume skips popup scheduling, because refreshAfterLoad schedules popups once
        // the home screen has loaded.
        if (!firstResume) {
            PopupManager.getInstance().schedule(this);
        } else {
            firstResume = false;
            // 设置“我的” Tab 的红点观察者
            RedDotManager.getInstance().addObserver("group_mine", new RedDotObserver() {
                @Override
                public void onRedDotChanged(RedDotNode node, boolean pointShowing) {
                    // The badge shows while the node is unread; the pointShowing argument is not
                    // used.
                    setTabEnabled("tag_personal@flutterpage", !node.hasRead());
                }
            });
            AnalyticsService analytics = ServiceManager.getService(AnalyticsService.class);
            // Runs only on the first resume of this instance.
            analytics.stopSession();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the shared managers after the base class has destroyed the tab host and
        // unregistered its callbacks.
        release();
        if (AppConfig.DEBUG) {
            ServiceManager.getService(AnalyticsService.class).setCollectEnabled(this, false);
        }
        WindVaneManager.removeEventListener2(browserListener);
        // Removes every observer in the "group_mine" group, not only the one added in onResume.
        RedDotManager.getInstance().removeAllObservers("group_mine");
        AudioFloatManager.getInstance().release(this);
    }

    @Override
    protected void onTabChanged(String currentTab) {
        super.onTabChanged(currentTab);
        // Popups are rescheduled on every tab change, after the base class has updated the tab
        // styles.
        PopupManager.getInstance().schedule(this);
    }

    @Override
    public void onHomeReady() {
        super.onHomeReady();
        // onHomeReady is public and may run more than once; the guard keeps this setup to one run
        // per instance, while super.onHomeReady still forces a refresh on every call.
        if (!initialized) {
            initialized = true;
            AccountManagerHolder.getAccountManager().refreshAccount();
            // 启动业务上默认启动的任务
            LaunchTaskManager.getInstance().start();
            // 启动 Action 流程，完成后执行 refreshAfterLoad
            ActionDispatcher actionDispatcher = new ActionDispatcher();
            actionDispatcher.registerActions();
            actionDispatcher.setPostTask(new Runnable() {
                @Override
                public void run() {
                    refreshAfterLoad();
                }
            });
            // The post task is set before start, so refreshAfterLoad runs when the dispatcher's
            // actions finish.
            actionDispatcher.start();
        }

    }

    /**
     * 处理 Intent
     *
     * @param intent
     */
    private void handleIntent(Intent intent) {
        boolean handled = handleTabIntent(intent);
        // Auto-login runs only when no external jump data is waiting; the tab switch runs either
        // way.
        if (!handlePendingAction()) {
            AccountAutoLogin.autoLogin(this);
        }
        if (handled) {
            return;
        }
    }

    /**
     * 处理外部跳转数据
     *
     * @return 是否存在外部跳转数据
     */
    private boolean handlePendingAction() {
        String externalData = ExternalJumpHelper.getExternalData();
        if (!TextUtils.isEmpty(externalData)) {
            // A failing OpenHandler is only logged, and the method still returns true, so
            // auto-login is skipped in that case too.
            try {
                new OpenHandler(this, externalData).execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    /**
     * 处理 Intent 中的 Tab，若指定了 Tab，则切换到该 Tab
     *
     * @param intent
     */
    private boolean handleTabIntent(Intent intent) {
        String tabName = intent.getStringExtra(INTENT_EXTRA_TAB_NAME);
        if (!TextUtils.isEmpty(tabName)) {
            String currentTabName = getCurrentStateName();
            // For example, an intent for "tag_bookstore@flutterpage" while the bookshelf is
            // current first calls beforeSwitchOtherState on the bookshelf state, then switches. If
            // the names match, switchTab is still called with the same tab.
            if (!TextUtils.equals(tabName, currentTabName)) {
                if (TextUtils.equals(currentTabName, "tag_bookshelf@flutterpage")) {
                    ActivityState state = getTabState(currentTabName);
                    if (state != null) {
                        state.beforeSwitchOtherState();
                    }
                }
            }
            switchTab(tabName);
            return true;
        }
        return false;
    }

    /**
     * 首页初始化加载完成后执行
     */
    private void refreshAfterLoad() {
        // Runs as the ActionDispatcher post task, so popups and the browser listener wait until
        // the launch actions are done.
        PopupManager.getInstance().schedule(this);
        WindVaneManager.addEventListener2(browserListener);
    }

    public void showBookstoreTab() {
        switchTab("tag_bookstore@flutterpage");
    }

    /**
     * 在主程序退出时一些内存的释放或者对象的release
     */
    private void release() {
        // Pending launch tasks are cleared before the manager itself is released.
        LaunchTaskManager.getInstance().clear();
        LaunchTaskManager.release();
        ImageLoader.release();
        PortraitManager.release();
        NoticeDataManager.release();
        PopupManager.release();
        UpdateManager.release();
        RechargeManager.release();
        BookDownloadManager.release();
        ServiceManager.getService(AnalyticsService.class).setDebugMode(false);
        CatalogCache.clear();
        AccountAutoLogin.clear();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // 返回键优先关闭正在显示的 ActionSheet
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The weak reference may be null or already cleared, in which case there are no sheets
            // to close.
            MainPopManager actionSheetManager = MainPopManager.instance != null ? MainPopManager.instance.get() : null;
            if (actionSheetManager != null && actionSheetManager.dismissActionSheets()) {
                return true;
            }
        }
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
            // Back or menu closes a showing guide first; otherwise the base class tries the tab
            // host, then the download confirmation, then the default.
            if (TmallGuideHelper.dismissGuide(this)) {
                return true;
            }
        }

        return super.onKeyUp(keyCode, event);
    }

}
