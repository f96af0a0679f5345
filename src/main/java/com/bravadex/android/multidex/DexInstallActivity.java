/*
 * Activity shown while MultiDex.install runs on a background thread started in onCreate. That
 * thread posts messages to a main-looper handler: a repeating progress tick that feeds
 * onInterpolationChanged, an optional failure toast, and a finish message that deletes temp files
 * and closes the activity. onDestroy then schedules System.exit one second later, so the process
 * ends after this screen goes away. Subclasses may supply a layout in onSetContentView.
 */
package com.bravadex.android.multidex;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Toast;

/**
 * dex安装容器。
 * 在 dex 安装期间展示 loading 页面,并在后台线程中安装 dex
 */
public class DexInstallActivity extends Activity implements Handler.Callback, Runnable {
    private static final int MSG_PROGRESS = 101;
    private static final int MSG_FAIL = 102;
    private static final int MSG_FINISH = 103;
    private static final int MSG_EXIT = 200;
    /**
     * A factor of 3 makes the curve rise fast and then flatten, so progress slows as it nears the
     * end.
     */
    private final Interpolator mInterpolator = new DecelerateInterpolator(3.0f);

    private long mBeginTime;
    private Handler mUIHandler;

    /**
     * Set by finish, and stops the progress tick from rescheduling itself.
     */
    private boolean mFinished;
    /**
     * Tracks whether a subclass set a layout; only then is a fast install padded with extra sleep.
     */
    private boolean mHasContentView;

    private static final String ERROR_EXCEPTION = "code_cache";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (MultiDexConfig.DEBUG) {
            Log.d(MultiDexConfig.TAG, "    DexInstallActivity.onCreate() ======");
        }

        mUIHandler = new Handler(Looper.getMainLooper(), this);
        // Passing 0 for both animations opens this screen without a transition.
        overridePendingTransition(0, 0);
        onSetContentView();
        // 异步启动dex加载任务
        doInstallDexAsync();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (MultiDexConfig.DEBUG) {
            Log.d(MultiDexConfig.TAG, "    DexInstallActivity.onDestroy() ======");
        }
        // The exit is queued on the main looper one second after destruction, ending this process
        // however the activity was closed.
        mUIHandler.sendMessageDelayed(Message.obtain(mUIHandler, MSG_EXIT), 1000);
    }

    @Override
    public void onBackPressed() {
        // do nothing
    }

    /**
     * Empty hook for subclasses; calling one of the setContentView overrides here also enables the
     * short-install delay in run.
     */
    protected void onSetContentView() {
    }

    protected void onInterpolationChanged(float interpolation) {
        if (MultiDexConfig.DEBUG) {
            Log.d(MultiDexConfig.TAG, "    DexInstallActivity.onInterpolationChanged(), interpolation = " + interpolation);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        mHasContentView = (layoutResID != 0);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        mHasContentView = (view != null);
    }

    @Override
    public final boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_PROGRESS:
                // Elapsed time is divided by 6 seconds and capped at 0.99. After 3 seconds the
                // offset is 0.5, and the decelerate curve gives 1 - (1 - 0.5)^6, about 0.98.
                float offset = Math.min(0.99f, (SystemClock.uptimeMillis() - mBeginTime) / 6000f); // 6s
                onInterpolationChanged(mInterpolator.getInterpolation(offset));
                if (!mFinished) {
                    // Ticks every 10 ms until finish sets mFinished.
                    mUIHandler.sendMessageDelayed(Message.obtain(mUIHandler, MSG_PROGRESS), 10);
                }
                break;
            case MSG_FAIL:
                Toast.makeText(this, R.string.multidex_install_failed_toast, Toast.LENGTH_LONG).show();
                break;
            case MSG_FINISH:
                // Temp files are removed before finishing, and the process exit then follows from
                // onDestroy.
                MultiDexHelper.deleteMultiDexTempFile(this);
                // 结束当前 Activity
                finish();
                // 取消切换动画
                overridePendingTransition(0, 0);
                if (MultiDexConfig.DEBUG) {
                    Log.d(MultiDexConfig.TAG, "    DexInstallActivity finish installing dex...");
                }
                break;
            case MSG_EXIT:
                // 终止当前进程
                System.exit(0);
                break;
        }
        return true;
    }

    @Override
    public final void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
        mUIHandler.obtainMessage(MSG_PROGRESS).sendToTarget();
        try {
            long time = System.currentTimeMillis();
            // 安装dex
            MultiDex.install(this);
            time = System.currentTimeMillis() - time;
            if (MultiDexConfig.DEBUG) {
                Log.d(MultiDexConfig.TAG, "    DexInstallActivity dex process install, time = " + time + " ms");
            }
            // 安装耗时小于 500ms 时，延迟关闭界面
            if (mHasContentView && time < 500) {
                // With a layout, a 200 ms install sleeps 1700 ms, so the screen stays about 1.9 s;
                // installs of 500 ms or more finish at once.
                sleep(1500 + time);
            }
            mUIHandler.obtainMessage(MSG_FINISH).sendToTarget();
        } catch (Exception ex) {
            if (MultiDexConfig.DEBUG) {
                ex.printStackTrace();
                Log.e(MultiDexConfig.TAG, "    DexInstallActivity dex process install fail, msg = " + ex.getMessage());
            }
            // Only messages containing code_cache trigger the toast, and every failure still
            // finishes two seconds later.
            if (!TextUtils.isEmpty(ex.getMessage()) && ex.getMessage().contains(ERROR_EXCEPTION)) {
                mUIHandler.obtainMessage(MSG_FAIL, ex).sendToTarget();
            }
            mUIHandler.sendMessageDelayed(Message.obtain(mUIHandler, MSG_FINISH), 2000);
        }
    }

    private void doInstallDexAsync() {
        mBeginTime = SystemClock.uptimeMillis();
        new Thread(this, "WORK").start();
        if (MultiDexConfig.DEBUG) {
            Log.d(MultiDexConfig.TAG, "    DexInstallActivity begin to install dex...");
        }
    }

    @Override
    public void finish() {
        super.finish();
        mFinished = true;
    }

    private static void sleep(long mills) {
        try {
            Thread.sleep(mills);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
