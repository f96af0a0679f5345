package com.melnetro.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.bravadex.android.utils.Logger;
import com.melnetro.android.AppConfig;
import com.melnetro.android.app.ActionBarActivity;
import com.melnetro.android.app.ActionBarInterface;
import com.melnetro.android.app.AppStartState;
import com.melnetro.android.app.AppState;
import com.melnetro.android.app.MelneTroApplication;
import com.melnetro.android.common.AnalyticsSession;
import com.melnetro.android.core.account.AccountManager;
import com.melnetro.android.core.account.api.Account;
import com.melnetro.android.core.intent.ExternalIntentChecker;
import com.melnetro.android.core.log.statistics.tracker.PerformanceStatistics;
import com.melnetro.android.core.log.statistics.tracker.StatisticsLogger;
import com.melnetro.android.features.bookshelf.data.BookShelfManager;
import com.melnetro.android.features.introduction.GuideLauncher;
import com.melnetro.android.main.R;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;

/**
 * Entry screen that decides where the app goes next: the main screen for external launches, the
 * guide on the first run ever, or a splash layout once per process. It finishes on its own when it
 * is not the task root and was not started by a user intent. decideNextPage already launches the
 * target and returns a code, 0 for guide, 1 for splash or 2 for main. routeToNext then preloads
 * bookshelf data through TaskManager. Only for code 1 does it wait for the preload and a 2000 ms
 * minimum before opening the main screen.
 */
public class SplashActivity extends ActionBarActivity {

    /**
     * Run on the UI thread after the bookshelf preload in setActionBarDelegate.
     */
    private interface FinishCallback {
        void onFinish();
    }

    private static final String TAG = "SplashActivity";

    private static final boolean DEBUG = AppConfig.DEBUG;

    /**
     * Static, so it lasts for the whole process: after the splash layout or the guide has been
     * shown, later entries in the same process go straight to the main screen.
     */
    private static boolean firstLaunch = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setActionBarMode(ActionBarInterface.ActionBarMode.NONE);
        setContentViewFullScreen(true);
        setSlideBackEnabled(false);
        super.onCreate(savedInstanceState);

        //不是task root且不是外部或VIEW方式启动时直接结束
        if (!isTaskRoot() && !isUserIntent()) {
            finish();
        } else {
            initAccount();
            int next = decideNextPage();
            routeToNext(next);

            //开始上报app启动打点
            reportAppStart();
        }
    }

    /**
     * True when the intent comes from outside (by ExternalIntentChecker) or has action
     * ACTION_VIEW; a null intent gives false.
     */
    private boolean isUserIntent() {
        boolean isUserIntent = false;

        Intent intent = getIntent();
        if (intent != null) {
            boolean fromExternal = ExternalIntentChecker.isFromExternal(intent);
            boolean isActionView = TextUtils.equals(intent.getAction(), Intent.ACTION_VIEW);

            if (DEBUG) {
                Logger.i(TAG, "isUserIntent() fromExternal: " + fromExternal
                        + ", isActionView= " + isActionView);
            }

            if (fromExternal || isActionView) {
                isUserIntent = true;
            }
        }
        return isUserIntent;
    }

    private int decideNextPage() {
        final AppStartState startState = AppStartState.getInstance();
        boolean isFirstRun = !startState.hasLaunched();
        // The order of checks matters: an external launch beats a first run, so an external link
        // on first install skips the guide.
        boolean fromExternalIntent = ExternalIntentChecker.isFromExternal(getIntent());

        //外部启动优先，其次是第一次启动
        if (fromExternalIntent) {//外部应用启动
            // The go/show methods do the navigation themselves and return the code used by
            // routeToNext.
            return goToMain();
        } else if (isFirstRun) {
            return goToGuide();
        } else if (firstLaunch) {
            return showSplashLayout();
        }
        return goToMain();
    }

    private void routeToNext(int next) {
        //外部来源和非第一次启动直接跳转
        if (next == 2) {
            setActionBarDelegate(null);
        } else if (next == 0) {
            setActionBarDelegate(null);
        } else if (next == 1) {
            final Runnable goMain = new Runnable() {
                public void run() {
                    goToMain();
                }
            };
            final long startTime = System.currentTimeMillis();
            setActionBarDelegate(new FinishCallback() {
                @Override
                public void onFinish() {
                    // 闪屏至少显示2000ms
                    long minShowTime = 2000;
                    long useTime = System.currentTimeMillis() - startTime;
                    // Counts from when the preload started. For example, a preload finishing after
                    // 800 ms waits another 1200 ms, while one taking 2500 ms opens the main screen
                    // at once.
                    long layoutDelayTime = minShowTime - useTime;
                    if (layoutDelayTime <= 0) {
                        goMain.run();
                    } else {
                        MelneTroApplication.getMainHandler().postDelayed(goMain, layoutDelayTime);
                    }
                    if (DEBUG) {
                        Logger.i(TAG, "SplashActivity.preloadStartData(): useTime="
                                + useTime + " ms" + (layoutDelayTime > 0 ? "delay time " + layoutDelayTime : "run goToMain"));
                    }
                }
            });
        }
    }

    private void reportAppStart() {
        StatisticsLogger.onEvent("lanch", "app_start");

        //开始性能打点
        PerformanceStatistics.startTrace("lanch", "app_start",
                true);
    }

    private int showSplashLayout() {
        setContentView(R.layout.view_splash);
        // Clearing the flag here means the layout is shown at most once per process.
        firstLaunch = false;
        return 1;
    }

    private int goToMain() {
        if (DEBUG) {
            Logger.d(TAG, "SplashActivity goto user main UI.");
        }
        MainActivity.launch(this);
        finish();
        return 2;
    }

    private int goToGuide() {
        if (DEBUG) {
            Logger.d(TAG, "SplashActivity goto user guide UI.");
        }

        GuideLauncher.launch(SplashActivity.this);
        finish();
        // Also clears the static flag, so a later entry in this process does not show the splash
        // layout.
        firstLaunch = false;
        return 0;
    }

    private void initAccount() {
        long start = System.currentTimeMillis();
        Account account = AccountManager.getInstance();
        // Activates the account only if it is not yet active; the timing is used only in the debug
        // log.
        if (!account.isActivated()) {
            account.activate();
        }
        long time = System.currentTimeMillis() - start;
        if (DEBUG) {
            Logger.d(TAG, "SplashActivity.syncInit() "
                    + " activate account, time = " + time + " ms");
        }
        AppState.reset();
    }

    private void setActionBarDelegate(final FinishCallback callback) {
        final long startTime = System.currentTimeMillis();

        TaskManager taskManager = getTaskManager();

        // The first task runs on a worker thread and the second on the UI thread, chained on this
        // activity's TaskManager.
        taskManager.next(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object arg) {
                //预加载书架数据
                try {
                    BookShelfManager.getInstance().preloadData();
                } catch (Throwable t) {
                    // Catching every Throwable lets the worker task return normally, so the chain
                    // moves on to the UI-thread step even when preloading fails.
                    t.printStackTrace();
                }

                return null;
            }
        }).next(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object arg) {
                if (DEBUG) {
                    long time = System.currentTimeMillis() - startTime;

                    Logger.i(TAG, "SplashActivity.preloadStartData(): use time="
                            + time + " ms");
                }

                // Null for codes 0 and 2, so the chain then only preloads.
                if (null != callback) {
                    callback.onFinish();
                }
                return null;
            }
        }).execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsSession.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consuming Back keeps the user from leaving the splash before routing finishes.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
