/*
 * Routes a cold start to one of four places: the permission page when permissions are missing, the
 * video introduction, a splash screen held for at least two seconds, or the main screen. onCreate
 * first checks permissions and closes duplicate non-root instances. It then runs synchronous
 * account and display setup, picks the next page, and starts a bookmark preload on a worker
 * thread. The static isFirstLaunch flag is shared by every instance in the process, so the splash
 * layout appears at most once until the process restarts. Back presses are swallowed while this
 * screen is up.
 */
package com.bravadex.tmreader.business.splash;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.bravadex.android.utils.LogUtils;
import com.bravadex.tmreader.app.ActionBarInterface;
import com.bravadex.tmreader.app.PermissionUtils;
import com.bravadex.tmreader.app.MelneTroApplication;
import com.bravadex.tmreader.app.VersionStore;
import com.bravadex.tmreader.business.bookshelf.data.BookMarkManager;
import com.bravadex.tmreader.business.main.MainActivity;
import com.bravadex.tmreader.business.permission.PermissionActivity;
import com.bravadex.tmreader.business.splash.introduction.IntroductionLauncher;
import com.bravadex.tmreader.common.account.AccountManagerHolder;
import com.bravadex.tmreader.common.account.service.AccountService;
import com.bravadex.tmreader.common.display.DisplayHelper;
import com.bravadex.tmreader.common.framework.page.ActionBarActivity;
import com.bravadex.tmreader.common.jump.ExternalJumpHelper;
import com.bravadex.tmreader.common.utils.LaunchTimer;
import com.bravadex.tmreader.common.log.statistics.api.StatisticsApi;
import com.bravadex.tmreader.common.log.statistics.api.UTRecordApi;
import com.melnetro.android.AppConfig;
import com.melnetro.android.main.R;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;

public class SplashActivity extends ActionBarActivity {

    private static final boolean DEBUG = AppConfig.DEBUG;

    /**
     * Static, so it outlives each SplashActivity for the life of the process; showSplashLayout and
     * goToGuide clear it.
     */
    private static boolean isFirstLaunch = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setActionBarMode(ActionBarInterface.ActionBarMode.NONE);
        setContentViewFullScreen(true);
        setSlideScrollEnabled(false);
        super.onCreate(savedInstanceState);

        //启动的时侯先检查相关权限，如果没有权限则进入权限相关页面，否则进入下一个页面
        if (!PermissionUtils.hasPermissions(this)) {
            PermissionActivity.start(this);
            finish();
        } else {
            // 确保 task stack里不会有两个SplashActivity
            if (!isTaskRoot() && !isUserIntent()) {
                // A non-root splash that came from neither an external jump nor a VIEW intent just
                // closes, so no init, navigation or start report runs for it.
                finish();
                return;
            }

            syncInit();
            // decideNextPage already navigates and finishes this activity for codes 0 and 2; the
            // returned code only tells dispatchNext what preloading to do.
            int nextPage = decideNextPage();
            dispatchNext(nextPage);

            reportAppStart();
        }
    }

    /**
     * @return true，表示此事件是用户操作的事件
     */
    private boolean isUserIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        final boolean fromExternal = ExternalJumpHelper.isFromExternal(intent);
        final boolean isActionView = TextUtils.equals(intent.getAction(), Intent.ACTION_VIEW);
        if (DEBUG) {
            LogUtils.info("SplashActivity", "isUserIntent() fromExternal: " + fromExternal + ", isActionView= " + isActionView);
        }
        return fromExternal || isActionView;
    }

    // 决定下一个将进入的页面，返回值：0 新手引导，1 闪屏，2 主界面
    private int decideNextPage() {
        // The order matters: an external jump goes to main even if the introduction was never
        // shown; otherwise the introduction wins, then the one-time splash. Once the introduction
        // is marked shown, the first open in a process returns 1 and later ones return 2.
        boolean needIntro = !VersionStore.getInstance().isAppIntroductionShown();
        if (ExternalJumpHelper.isFromExternal(getIntent())){
            return goToMain();
        }
        if (needIntro){
            return goToGuide();
        }
        if (isFirstLaunch){
            return showSplashLayout();
        }
        return goToMain();
    }

    /**
     * Codes 0 and 2 have already left this screen, so they only start the preload with no
     * callback. Code 1 keeps the splash up until the preload ends, then pads it to at least 2000
     * ms from here: a 600 ms preload posts goToMain with a 1400 ms delay, while a 2500 ms preload
     * runs it at once.
     */
    private void dispatchNext(int nextPage) {
        if (nextPage == 2) {
            preloadStartData(null);
        } else if (nextPage == 0) {
            // 执行些初始化任务
            preloadStartData(null);
        } else if (nextPage == 1) {
            final Runnable goToMainTask = new Runnable() {
                @Override
                public void run() {
                    goToMain();
                }
            };
            final long startTime = System.currentTimeMillis();
            preloadStartData(new PreloadCallback() {
                @Override
                public void onFinish() {
                    long useTime = (System.currentTimeMillis() - startTime);
                    long delay = 2000L - useTime;
                    if (delay <= 0) {
                        goToMainTask.run();
                    } else {
                        MelneTroApplication.getMainHandler().postDelayed(goToMainTask, delay);
                    }
                    if (DEBUG) {
                        LogUtils.info("SplashActivity", "SplashActivity.preloadStartData(): useTime=" + (useTime) + " ms"
                                + (delay > 0 ? "delay time " + delay : "run goToMain"));
                    }
                }
            });
        }
    }

    /**
     * Records the start event through both statistics APIs; the second call goes through the click
     * recorder with a flush.
     */
    private void reportAppStart() {
        UTRecordApi.recordEvent("lanch", "app_start");
        StatisticsApi.recordClickWithFlush("lanch", "app_start", true);
    }

    /**
     * Called on the UI thread by the second task of preloadStartData once the bookmark reload step
     * is done.
     */
    private interface PreloadCallback {

        void onFinish();

    }

    /**
     * Only shows the layout and returns 1; dispatchNext schedules the move to main afterwards.
     */
    private int showSplashLayout() {
        setContentView(R.layout.view_splash);
        isFirstLaunch = false;
        return 1;
    }

    /**
     * Returns 2 when called from decideNextPage; as the delayed task on the splash path, its
     * return value is ignored.
     */
    private int goToMain() {
        if (DEBUG) {
            LogUtils.debug("SplashActivity", "SplashActivity goto user main UI.");
        }
        MainActivity.startLauncher(this);
        finish();
        return 2;
    }

    /**
     * 跳到新手引导
     */
    private int goToGuide() {
        if (DEBUG) {
            LogUtils.debug("SplashActivity", "SplashActivity goto user guide UI.");
        }
        // Clearing isFirstLaunch here means a later SplashActivity in this process skips the
        // splash layout even if the introduction has not yet been marked shown.
        IntroductionLauncher.openVideoIntroduction(this);
        finish();
        isFirstLaunch = false;
        return 0;
    }

    // 同步初始化数据
    private void syncInit() {
        // Runs on the main thread before any navigation: an account that is not activated is
        // cleared, then DisplayHelper is reset. The timing is only logged in debug builds.
        long startTime = System.currentTimeMillis();
        AccountService accountService = AccountManagerHolder.getAccountManager();
        if (!accountService.isActivated()) {
            accountService.clearAccount();
        }
        long activateTime = System.currentTimeMillis();
        if (DEBUG) {
            LogUtils.debug("SplashActivity", "SplashActivity.syncInit()  activate account, time = " +
                    (activateTime - startTime) + " ms");
        }
        DisplayHelper.reset();

    }

    /**
     * Chains two tasks on this activity's task manager: a worker-thread bookmark reload that
     * catches and prints any Throwable, then a UI-thread step that calls the callback if one was
     * given. A null callback leaves only the reload.
     */
    private void preloadStartData(final PreloadCallback callback) {
        final long startTime = System.currentTimeMillis();

        getTaskManager().addTask(new Task(Task.RunningStatus.WORK_THREAD) {

            @Override
            public Object onExecute(TaskManager taskManager, Object lastReturnValue) {
                try {
                    BookMarkManager.getInstance().reloadBookMarks();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                return null;
            }
        }).addTask(new Task(Task.RunningStatus.UI_THREAD) {

            @Override
            public Object onExecute(TaskManager taskManager, Object lastReturnValue) {
                if (DEBUG) {
                    LogUtils.info("SplashActivity", "SplashActivity.preloadStartData(): use time="
                            + (System.currentTimeMillis() - startTime) + " ms");
                }
                if (callback != null) {
                    callback.onFinish();
                }
                return null;
            }
        }).execute();
    }

    @Override
    protected void onResume() {
        super.onResume();

        LaunchTimer.logAppStartTime();
    }

    /**
     * 防止程序启动时，按下“后退”键退出
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 不做任何事
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
