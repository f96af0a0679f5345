/*
 * Lazily created singleton that queues startup work through `EventExecutors`. The constructor
 * initialises `TaskManager` and switches `EventExecutors` off. It then submits five named tasks:
 * the unread-feedback check, the link SDK init, the web container init, the typeface download and
 * the login session refresh. `start()` switches `EventExecutors` back on and `clear()` stops it.
 */
package com.bravadex.tmreader.business.main.action;

import com.alibaba.alibclinkpartner.ALPTBLinkPartnerSDK;
import com.bravadex.android.utils.LogUtils;
import com.bravadex.android.utils.task.EventExecutors;
import com.bravadex.android.utils.task.TaskManager;
import com.bravadex.tmreader.app.MelneTroApplication;
import com.bravadex.tmreader.business.feedback.FeedBackUnreadManager;
import com.bravadex.tmreader.common.account.LoginActivity;
import com.bravadex.tmreader.common.browser.WindVaneManager;
import com.bravadex.tmreader.reader.font.TypefaceManager;
import com.taobao.login4android.Login;
import com.melnetro.android.AppConfig;

/**
 * 启动时的一些任务管理类
 */
public class LaunchTaskManager {

    private static final boolean DEBUG = AppConfig.DEBUG;
    private static LaunchTaskManager instance;

    public static synchronized LaunchTaskManager getInstance() {
        if(instance == null) {
            instance = new LaunchTaskManager();
        }
        return instance;
    }

    /**
     * After this, the next `getInstance()` builds a new instance, which calls `TaskManager.init()`
     * again and submits all five tasks again.
     */
    public static void release() {
        instance = null;
    }

    private LaunchTaskManager() {
        TaskManager.init();
        // Disabled before `initTasks()`, so every task is submitted while `EventExecutors` is off;
        // `start()` is the call that enables it again.
        EventExecutors.setEnabled(false);
        initTasks();
    }

    public void start() {
        EventExecutors.setEnabled(true);
    }

    public void clear() {
        EventExecutors.stop();
    }

    /**
     * Tasks are submitted in this order, each under its own name string.
     */
    private void initTasks() {
        checkUnreadFeedback();
        initJumpSdk();
        initWindVane();
        initTypeFace();
        refreshCookie();
    }

    private void initWindVane() {
        EventExecutors.execute(new Runnable() {
            @Override
            public void run() {
                WindVaneManager.initWindVane();
            }
        }, "initWindVane");
    }

    private void refreshCookie() {
        EventExecutors.execute(new Runnable() {
            @Override
            public void run() {
                // The login SDK is initialised before the session check. `login(false)` is called
                // only when the session is no longer valid.
                LoginActivity.initLoginSdk();
                if (!Login.checkSessionValid()) {
                    Login.login(false);
                }
            }
        }, "dorefreshCookie");
    }

    private void initTypeFace() {
        EventExecutors.execute(new Runnable() {
            @Override
            public void run() {
                TypefaceManager.downloadAllTypefaces(MelneTroApplication.getAppContext());
            }
        }, "doDownloadTypeFace");
    }

    private void initJumpSdk() {
        EventExecutors.execute(new Runnable() {
            @Override
            public void run() {
                // The SDK init result is only written to the debug log; nothing else uses it.
                LogUtils.debug("LaunchTaskManager","ret:"+ALPTBLinkPartnerSDK.init(MelneTroApplication.getInstance(), "YOUR_APP_KEY"));
            }
        }, "doInitJumpSdk");
    }

    private void checkUnreadFeedback() {
        EventExecutors.execute(new Runnable() {
            @Override
            public void run() {
                new FeedBackUnreadManager().checkUnread();
            }
        }, "task_feed_back_unread_check");
    }
}
