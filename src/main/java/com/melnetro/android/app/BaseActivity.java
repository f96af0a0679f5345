/*
 * Base activity that tracks every created instance in a static, oldest-to-newest activity list. It
 * applies one-shot transition animations that were set statically before launch, and ignores back
 * presses while not resumed. onCreate copies the pending animations and resets them to -1, so a
 * setPendingAnimations call affects only the next activity created. The enter pair is applied in
 * onAttachedToWindow and the exit pair in finish. Key events go first to an optional listener,
 * then to an optional double-press exit confirmation. A task scheduler is created on first request
 * and stopped in onDestroy.
 */
package com.melnetro.android.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.bravadex.android.slide.SlideBackActivity;
import com.bravadex.android.utils.Logger;
import com.bravadex.android.utils.ThreadUtils;
import com.melnetro.android.AppConfig;
import com.melnetro.android.lib.R;
import com.melnetro.android.task.TaskManager;
import com.melnetro.android.task.TaskScheduler;

import java.util.LinkedList;

public class BaseActivity extends SlideBackActivity {

    private static final boolean DEBUG = AppConfig.DEBUG;

    /**
     * These start at 0, not -1, so an activity created before any reset copies 0 for both pairs
     * and overrides its transitions with 0 ids.
     */
    private static int pendingEnterAnimIn;
    private static int pendingEnterAnimOut;
    private static int pendingExitAnimIn;
    private static int pendingExitAnimOut;

    /**
     * A value of -1 means no override for that slot; the values are consumed and cleared by the
     * next onCreate.
     */
    public static void setPendingAnimations(int enterIn, int enterOut, int exitIn, int exitOut) {
        BaseActivity.pendingEnterAnimIn = enterIn;
        BaseActivity.pendingEnterAnimOut = enterOut;
        BaseActivity.pendingExitAnimIn = exitIn;
        BaseActivity.pendingExitAnimOut = exitOut;
    }

    /**
     * -1 means no transition override is pending for this instance.
     */
    private int enterAnimIn = -1;
    private int enterAnimOut = -1;
    private int exitAnimIn = -1;
    private int exitAnimOut = -1;

    private boolean destroyed = false;
    private boolean resumed = false;

    private long lastBackPressTime = 0;

    private SystemBarManager systemBarTintManager;
    private KeyEventListener keyEventListener;

    private boolean exitConfirmEnabled = false;

    private Toast mToast;

    private boolean brightnessAdjustable = true;

    private TaskScheduler mTaskScheduler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentExtras();

        // Either id being set is enough to copy the whole pair.
        if (pendingEnterAnimIn != -1 || pendingEnterAnimOut != -1) {
            enterAnimIn = pendingEnterAnimIn;
            enterAnimOut = pendingEnterAnimOut;
        }

        if (pendingExitAnimIn != -1 || pendingExitAnimOut != -1) {
            exitAnimIn = pendingExitAnimIn;
            exitAnimOut = pendingExitAnimOut;
        }

        // Cleared so activities created later do not reuse the same animations.
        setPendingAnimations(-1, -1, -1, -1);
        addToStack(this);
    }

    private void readIntentExtras() {
        final Intent intent = getIntent();
        if (intent != null) {
            // Defaults to true when the extra is absent; false makes setWindowBrightness do
            // nothing.
            brightnessAdjustable = intent.getBooleanExtra("need_change_window_brightness", true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read by onBackPressed, so back presses are dropped while the activity is not in the
        // resumed state.
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        // Removes this activity from the shared list and stops any tasks of its scheduler.
        removeFromStack(this);
        stopTasks();
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish, then cleared so a second finish call does not apply the
        // transition again.
        if (exitAnimIn != -1 || exitAnimOut != -1) {
            overridePendingTransition(exitAnimIn, exitAnimOut);
            exitAnimIn = -1;
            exitAnimOut = -1;
        }
    }

    @Override
    public void onBackPressed() {
        if (resumed) {
            super.onBackPressed();
        }
    }

    @Override
    public void setSlideBackFlag(boolean flag) {
        super.setSlideBackFlag(flag);
    }

    public void setExitConfirmEnabled(boolean enabled) {
        this.exitConfirmEnabled = enabled;
    }

    public SystemBarManager getSystemBarTintManager() {
        if (systemBarTintManager == null) {
            systemBarTintManager = SystemBarManager.create(this);
        }
        return systemBarTintManager;
    }

    public void setWindowBackgroundColor(int color) {
        final Drawable drawable = new ColorDrawable(color);
        getWindow().setBackgroundDrawable(drawable);
    }

    /**
     * Called to update the window to a new brightness level.
     *
     * @param brightness screen brightness
     */
    public void setWindowBrightness(float brightness) {
        if (brightnessAdjustable) {
            final WindowManager.LayoutParams lp = getWindow().getAttributes();

            // Set the brightness only if it isn't already set
            if (Float.compare(lp.screenBrightness, brightness) != 0) {
                lp.screenBrightness = brightness;
                getWindow().setAttributes(lp);
            }
        }
    }

    public void showToast(final String message) {
        // Runs on the UI thread and reuses one Toast, so a new message replaces the text of the
        // previous toast instead of queuing another. Nothing is shown once the activity is
        // finishing, and errors are only printed.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mToast == null) {
                        mToast = Toast.makeText(BaseActivity.this, message, Toast.LENGTH_SHORT);
                    } else {
                        mToast.setText(message);
                    }
                    if (!isFinishing()) {
                        mToast.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public boolean isActivityDestroyed() {
        return destroyed;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A listener that returns true consumes the event before any other handling.
        if (keyEventListener != null) {
            if (keyEventListener.onKeyDown(keyCode, event)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyEventListener != null) {
            if (keyEventListener.onKeyUp(keyCode, event)) {
                return true;
            }
        }

        // With confirmation on, a back release is consumed and shows a toast unless the previous
        // one came within 3000 ms. Example: a press at t shows the toast, and a press at t+2000
        // passes to super, which lets back proceed. Because lastBackPressTime starts at 0, the
        // first press always shows the toast.
        if (exitConfirmEnabled && keyCode == KeyEvent.KEYCODE_BACK) {
            long now = System.currentTimeMillis();
            if (now - lastBackPressTime > 3000L) {
                lastBackPressTime = now;
                showToast(getString(R.string.app_exit));
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    public void postOnUiHandler(Runnable r) {
        BaseApplication.getMainHandler().post(r);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (enterAnimIn != -1 || enterAnimOut != -1) {
            overridePendingTransition(enterAnimIn, enterAnimOut);
            enterAnimIn = -1;
            enterAnimOut = -1;
        }
    }

    public void setKeyEventListener(KeyEventListener keyEventListener) {
        this.keyEventListener = keyEventListener;
    }

    /**
     * Ordered oldest first; add, remove and getActivityStack synchronize on the class.
     */
    private static LinkedList<Activity> activityStack = new LinkedList<Activity>();

    public static synchronized void removeFromStack(Activity activity) {
        activityStack.remove(activity);

        logActivityStack();
    }

    public static synchronized void addToStack(Activity activity) {
        // Removing first keeps each activity listed once and moves a re-added one to the newest
        // end.
        activityStack.remove(activity);
        activityStack.add(activity);

        logActivityStack();
    }

    /**
     * Scans from the newest end and returns the entry just before the given activity. For [A, B,
     * C], C gives B. The result is null when the activity is the oldest or not listed.
     */
    public static Activity getPreviousActivity(Activity activity) {

        Activity result = null;
        final LinkedList<Activity> activities = BaseActivity.activityStack;
        final int count = activities.size();

        for (int i = count - 1; i >= 0; --i) {
            Activity a = activities.get(i);
            if (a == activity) {
                int nextIndex = i - 1;
                if (nextIndex >= 0) {
                    result = activities.get(nextIndex);
                }
            }
        }

        return result;
    }

    /**
     * Returns a snapshot array, so callers can iterate without holding the lock.
     */
    public static synchronized Activity[] getActivityStack() {
        Activity[] activities = new Activity[activityStack.size()];
        return activityStack.toArray(activities);
    }

    /**
     * Only in debug builds; prints newest first with 1-based positions, e.g. three activities
     * print Activity3 down to Activity1.
     */
    private static void logActivityStack() {
        if (DEBUG) {
            int size = activityStack.size();
            if (size > 0) {
                Logger.d("BaseActivity", "Activity stack begin ======== ");
                Logger.d("BaseActivity", "    The activity stack: ");
                for (int i = size - 1; i >= 0; --i) {
                    Logger.i("BaseActivity", "    Activity" + (i + 1) + " = " + activityStack.get(i).getClass().getSimpleName());
                }
                Logger.d("BaseActivity", "Activity stack end ========== ");
            }
        }
    }

    public TaskManager getTaskManager() {
        // The default name comes from the runtime class, e.g. "TaskManager_MainActivity" for a
        // subclass named MainActivity.
        return getTaskManager("TaskManager_" + getClass().getSimpleName());
    }

    protected TaskManager getTaskManager(String taskManagerName) {
        return getTaskManager(taskManagerName, true);
    }

    /**
     * The scheduler is created on the first request, whatever the create flag.
     */
    public TaskManager getTaskManager(String taskManagerName, boolean create) {
        if (mTaskScheduler == null) {
            mTaskScheduler = new TaskScheduler();
        }
        return mTaskScheduler.getTaskManager(taskManagerName, create);
    }

    /**
     * Does nothing if no task manager was ever requested.
     */
    public void stopTasks() {
        if (mTaskScheduler != null) {
            mTaskScheduler.stopTasks();
        }
    }

}
