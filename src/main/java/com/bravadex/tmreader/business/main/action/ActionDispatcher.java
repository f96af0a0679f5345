/*
 * Runs a set of action handlers on a named background thread and then hands an optional follow-up
 * task to the main thread. `run()` gives every collected handler to one `ActionExecutor`, whose
 * `execute()` does a single blocking request and dispatch. When it returns, the post task, if set,
 * is posted to the application's main handler. Handlers and the post task are read inside `run()`,
 * so they must be in place before the thread starts.
 */
package com.bravadex.tmreader.business.main.action;

import android.os.Handler;

import com.bravadex.android.utils.CommonUtils;
import com.bravadex.tmreader.app.MelneTroApplication;
import com.bravadex.tmreader.business.notice.NoticeSyncTask;
import com.bravadex.tmreader.business.update.UpdateCheckTask;
import com.bravadex.tmreader.common.config.AppConfigAction;
import com.bravadex.tmreader.common.config.DynamicConfigAction;
import com.bravadex.tmreader.common.api.ApiConfigSync;

/**
 * 在后台线程执行所有注册的Action，结束后在主线程执行postTask
 */
public class ActionDispatcher extends Thread{

    private ActionExecutor executor = new ActionExecutor();
    private Runnable postTask = null;
    private Handler handler;
    private boolean running = false;

    public ActionDispatcher() {
        super();
        this.handler = MelneTroApplication.getMainHandler();
        setName(CommonUtils.addThreadPrefix("ActionDispatcher"));
    }

    @Override
    public void run() {
        running = true;
        // Background priority keeps the network request and JSON work from competing with the UI
        // thread.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        executor.execute();
        if(postTask != null){
            // Posted whether or not `execute()` actually sent a request, for example also when
            // there was no network.
            handler.post(postTask);
        }
        running = false;
    }

    public void setPostTask(Runnable task){
        postTask = task;
    }

    public void addAction(ActionHandler handler){
        if (handler != null) {
            executor.addAction(handler);
        }
    }

    public void registerActions() {
        executor.addAction(new ApiConfigSync());
        executor.addAction(new DynamicConfigAction());
        executor.addAction(new UpdateCheckTask());
        executor.addAction(new NoticeSyncTask());
        executor.addAction(new AppConfigAction());
    }

}
