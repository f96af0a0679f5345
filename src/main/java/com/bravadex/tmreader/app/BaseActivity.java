/*
 * Base activity that keeps a static, creation-ordered list of live activities and passes one-shot
 * transition animations from a static setter to the next activity created. It can also route
 * content through a slide-back helper. onCreate takes the pending animations, resets them to -1
 * and registers the activity; onAttachedToWindow and finish then apply the taken pairs once each.
 * onDestroy unregisters the activity and stops the tasks of its lazily made TaskScheduler. Key
 * events go first to an optional KeyEventListener, back presses are ignored unless the activity is
 * resumed, and an optional toast can ask for a second back press before leaving.
 */
package com.bravadex.tmreader.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.bravadex.android.slide.SlideBackHelper;
import com.bravadex.android.slide.SlideCallback;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.LogUtils;
import com.bravadex.tmreader.util.LeakUtils;
import com.melnetro.android.AppConfig;
import com.melnetro.android.lib.R;
import com.melnetro.android.task.TaskManager;
import com.melnetro.android.task.TaskScheduler;

import java.util.LinkedList;

/**
 * 基础Activity类，用于扩展以实现公用的UI逻辑，例如侧滑返回
 * <p/>
 */
public class BaseActivity extends Activity implements SlideCallback {

    private static final boolean DEBUG = AppConfig.DEBUG;

    /**
     * Ordered from oldest to newest creation. Each activity appears at most once, because
     * addActivity removes it before appending.
     */
    private static LinkedList<Activity> activityStack = new LinkedList<Activity>();

    /**
     * Set by setTransitionAnimations for the next activity created, and reset to -1 in that
     * activity's onCreate; -1 means no animation was chosen. Before any call they hold 0, so the
     * first activity created takes 0 for all four and applies overridePendingTransition(0, 0) on
     * attach and on finish.
     */
    private static int pendingEnterAnim;
    private static int pendingExitAnim;
    private static int pendingFinishEnterAnim;
    private static int pendingFinishExitAnim;

    public static void setTransitionAnimations(int enterAnim, int exitAnim, int finishEnterAnim, int finishExitAnim) {
        pendingEnterAnim = enterAnim;
        pendingExitAnim = exitAnim;
        pendingFinishEnterAnim = finishEnterAnim;
        pendingFinishExitAnim = finishExitAnim;
    }

    /**
     * -1 means nothing to apply. Each pair is used at most once and then reset to -1.
     */
    private int enterAnimOnAttach = -1;
    private int exitAnimOnAttach = -1;
    private int enterAnimOnFinish = -1;
    private int exitAnimOnFinish = -1;

    private boolean destroyed;
    private boolean resumed;

    /**
     * Gates every use of the slide-back helper in this class.
     */
    private static boolean slideEnabled = false;

    /**
     * Time of the last back key that showed the exit toast, in System.currentTimeMillis
     * milliseconds.
     */
    private long lastBackPressTime = 0l;
    private boolean exitConfirmEnabled = false;

    private BaseSystemBarTintManager systemBarTintManager;
    private SlideBackHelper slideHelper;
    private TaskScheduler mTaskScheduler;
    private Toast mToast;
    private KeyEventListener keyEventHandler;
    /**
     * Read from the need_change_window_brightness extra in onCreate, with true as the default.
     * When false, setScreenBrightness does nothing.
     */
    private boolean changeWindowBrightness = true;

    public BaseActivity() {
        destroyed = false;
        resumed = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, and has an effect only when slideEnabled is set.
        setSlideEnabledFlag(false);
        super.onCreate(savedInstanceState);
        if (slideEnabled) {
            getSlideHelper().onActivityCreated(this, savedInstanceState);
        }
        readIntentExtras();
        // Any value other than -1 in a pair copies both values of that pair. For example,
        // setTransitionAnimations(a, -1, -1, -1) gives enterAnimOnAttach = a and exitAnimOnAttach
        // = -1. Resetting to -1 afterwards stops later activities from reusing the values.
        if (pendingEnterAnim != -1 || pendingExitAnim != -1) {
            enterAnimOnAttach = pendingEnterAnim;
            exitAnimOnAttach = pendingExitAnim;
        }
        if (pendingFinishEnterAnim != -1 || pendingFinishExitAnim != -1) {
            enterAnimOnFinish = pendingFinishEnterAnim;
            exitAnimOnFinish = pendingFinishExitAnim;
        }
        setTransitionAnimations(-1, -1, -1, -1);
        addActivity(this);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            changeWindowBrightness = intent.getBooleanExtra("need_change_window_brightness", true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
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
        if (slideEnabled) {
            getSlideHelper().onActivityDestroyed(this);
        }
        destroyed = true;
        removeActivity(this);
        // Ends the work of every task manager this activity handed out.
        stopTasks();
        LeakUtils.fixGestureBoostLeak(this);
        LeakUtils.fixInputMethodLeak(this);
    }

    @Override
    public void finish() {
        // While the slide helper is sliding back, the platform finish is skipped, but the finish
        // animation below is still applied and cleared.
        if (slideEnabled) {
            if (!getSlideHelper().isSlidingBack()) {
                super.finish();
            }
        } else {
            super.finish();
        }
        if (enterAnimOnFinish != -1 || exitAnimOnFinish != -1) {
            overridePendingTransition(enterAnimOnFinish, exitAnimOnFinish);
            enterAnimOnFinish = -1;
            exitAnimOnFinish = -1;
        }
    }

    @Override
    public void onBackPressed() {
        // Back from a paused or stopped activity is dropped. This also gates the delayed back in
        // BaseActionBarActivity.handleBackWithKeyboard.
        if (resumed) {
            super.onBackPressed();
        }
    }

    public void setExitConfirmEnabled(boolean enabled) {
        exitConfirmEnabled = enabled;
    }

    public BaseSystemBarTintManager getSystemBarTintManager() {
        if (systemBarTintManager == null) {
            systemBarTintManager = BaseSystemBarTintManager.create(this);
        }
        return systemBarTintManager;
    }

    public void setWindowBackgroundColor(int color) {
        getWindow().setBackgroundDrawable(new ColorDrawable(color));
    }

    /**
     * fraction follows WindowManager.LayoutParams.screenBrightness: 0 to 1 sets the level and a
     * negative value uses the user's preference. Attributes are written only when the value
     * differs, and Float.compare treats NaN as equal to itself.
     */
    public void setScreenBrightness(float fraction) {
        if (changeWindowBrightness) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            if (Float.compare(params.screenBrightness, fraction) != 0) {
                params.screenBrightness = fraction;
                getWindow().setAttributes(params);
            }
        }
    }

    public void showToast(final String msg) {
        // The Toast is created and updated on the UI thread. One instance is reused per activity,
        // so a new message replaces the text of the last one instead of stacking, and nothing
        // shows once the activity is finishing.
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mToast == null) {
                        mToast = Toast.makeText(BaseActivity.this, msg, Toast.LENGTH_SHORT);
                    } else {
                        mToast.setText(msg);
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
        // The listener sees down and up events first; returning true stops the activity's own
        // handling.
        if (keyEventHandler != null && keyEventHandler.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = keyEventHandler != null && keyEventHandler.onKeyUp(keyCode, event);
        if (ret) { // handled by handler
            return true;
        }
        // Exit confirmation: a back key-up more than 3000 ms after the last toast shows the toast
        // and is consumed, while one within 3000 ms goes to the platform. For example, with last =
        // 0, a key-up at 10000 gives 10000 > 3000, so the toast shows and last becomes 10000; a
        // key-up at 11500 gives 1500, so back proceeds.
        if (exitConfirmEnabled && keyCode == KeyEvent.KEYCODE_BACK) {
            long curTime = System.currentTimeMillis();
            if (curTime - lastBackPressTime > 3000l) {
                lastBackPressTime = curTime;
                showToast(getString(R.string.app_exit));
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    public void postToMainThread(Runnable runnable) {
        BaseApplication.getMainHandler().post(runnable);
    }

    public void postDelayedToMainThread(Runnable runnable, long delay) {
        BaseApplication.getMainHandler().postDelayed(runnable, delay);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The enter pair taken in onCreate is applied once the window is attached, then cleared so
        // that a later attach does not repeat it.
        if (enterAnimOnAttach != -1 || exitAnimOnAttach != -1) {
            overridePendingTransition(enterAnimOnAttach, exitAnimOnAttach);
            enterAnimOnAttach = -1;
            exitAnimOnAttach = -1;
        }
    }

    public synchronized static void removeActivity(Activity activity) {
        activityStack.remove(activity);
        dumpActivityStack();
    }

    /**
     * Removing first moves an activity that is already listed to the end instead of listing it
     * twice.
     */
    public synchronized static void addActivity(Activity activity) {
        activityStack.remove(activity);
        activityStack.add(activity);
        dumpActivityStack();
    }

    /**
     * Iterates a copy, so changes to the list during the finish calls do not disturb the loop.
     */
    public synchronized static void finishAllActivities() {
        int size = activityStack.size();
        if (size > 0) {
            Activity[] activities = new Activity[size];
            activityStack.toArray(activities);
            for (Activity ac : activities) {
                ac.finish();
            }
        }
    }

    /**
     * Returns the entry just before currentActivity in creation order, or null when
     * currentActivity is not listed or is the oldest. For example, with [A, B, C], passing C
     * returns B and passing A returns null.
     */
    public static Activity getPreviousActivity(Activity currentActivity) {
        LinkedList<Activity> stack = activityStack;
        int size = stack.size();
        Activity prevActivity = null;
        for (int i = size - 1; i >= 0; i--) {
            Activity ac = stack.get(i);
            if (ac == currentActivity) {
                int prevIndex = i - 1;
                if (prevIndex >= 0) {
                    prevActivity = stack.get(prevIndex);
                }
            }
        }
        return prevActivity;
    }

    /**
     * Returns the newest registered activity that has not been destroyed, which is not necessarily
     * the one in the foreground.
     */
    public static Activity getCurrentActivity() {
        LinkedList<Activity> stack = activityStack;
        int size = stack.size();
        Activity currentActivity = null;
        if (size > 0) {
            currentActivity = stack.get(size - 1);
        }
        return currentActivity;
    }

    public synchronized static Activity[] getAllActivities() {
        Activity[] ret = new Activity[activityStack.size()];
        activityStack.toArray(ret);
        return ret;
    }

    /**
     * Debug builds only. Prints newest first with 1-based positions, so [A, B] logs Activity2 = B
     * and then Activity1 = A.
     */
    private static void dumpActivityStack() {
        if (!DEBUG) {
            return;
        }
        int size = activityStack.size();
        if (size > 0) {
            final String tag = "BaseActivity";
            LogUtils.d(tag, "Activity stack begin ======== ");
            LogUtils.d(tag, "    The activity stack: ");
            for (int i = size - 1; i >= 0; i--) {
                LogUtils.i(tag, "    Activity" + (i + 1) + " = " + activityStack.get(i).getClass().getSimpleName());
            }
            LogUtils.d(tag, "Activity stack end ========== ");
        }
    }

    public TaskManager getTaskManager() {
        // The default manager is named TaskManager_ plus the class's simple name and is permanent.
        // The scheduler is created on the first request.
        return getTaskManager("TaskManager_" + getClass().getSimpleName());
    }

    protected TaskManager getTaskManager(String name) {
        return getTaskManager(name, true);
    }

    public TaskManager getTaskManager(String name, boolean isPermanent) {
        if (mTaskScheduler == null) {
            mTaskScheduler = new TaskScheduler();
        }
        return mTaskScheduler.getTaskManager(name, isPermanent);
    }

    public void stopTasks() {
        if (mTaskScheduler != null) {
            mTaskScheduler.stopTasks();
        }
    }

    private SlideBackHelper getSlideHelper() {
        if (slideHelper == null) {
            slideHelper = new SlideBackHelper(this);
        }
        return slideHelper;
    }

    @Override
    public void setContentView(View view) {
        if (slideEnabled) {
            super.setContentView(getSlideHelper().wrapContent(view));
        } else {
            super.setContentView(view);
        }
    }

    /**
     * This and the next two setters are ignored unless slideEnabled is set.
     */
    public void setSlideEnabledFlag(boolean enabled) {
        if (slideEnabled) {
            getSlideHelper().setSlideEffectEnabled(enabled);
        }
    }

    public void setSlideScrollEnabled(boolean enabled) {
        if (slideEnabled) {
            getSlideHelper().setSlideEnabled(enabled);
        }
    }

    public void setSlideShadowEnabled(boolean enabled) {
        if (slideEnabled) {
            getSlideHelper().setShadowEnabled(enabled);
        }
    }

    @Override
    public void onSlideStateChanged(View view, boolean isOpen) {

    }

    @Override
    public void onSlideOffset(View view, float percent) {

    }

    @Override
    public void onSlideReset() {
    }

    public boolean canSlideToFinish() {
        return true;
    }

    /**
     * Sees the activity's keys before the activity does.
     */
    public interface KeyEventListener {
        boolean onKeyDown(int keyCode, KeyEvent event);

        boolean onKeyUp(int keyCode, KeyEvent event);
    }
}
