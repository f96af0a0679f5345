/*
 * Hooks app-wide work to activity lifecycle events on top of BaseActivityLifecycleCallbacks. Each
 * created activity starts push through PushManager. Each resume requests permissions, except when
 * PermissionActivity itself resumes, and applies brightness through DisplayHelper; resume and
 * pause also report page appear and disappear to the UT tracker for qualifying classes. Pause
 * hides the soft keyboard as well. When the base class reports a foreground change, the shared
 * foreground flag is updated, listeners are notified, and bookmark, label and note syncs, update
 * handling and launch statistics run for the new state.
 */
package com.bravadex.tmreader.app;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import com.bravadex.android.push.PushManager;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.LogUtils;
import com.bravadex.tmreader.business.bookshelf.data.bookmark2.BookMarkSyncManager;
import com.bravadex.tmreader.business.permission.PermissionActivity;
import com.bravadex.tmreader.business.update.UpdateManager;
import com.bravadex.tmreader.common.display.DisplayHelper;
import com.bravadex.tmreader.common.log.statistics.api.StatisticsApi;
import com.bravadex.tmreader.common.log.statistics.api.UTRecordApi;
import com.bravadex.tmreader.common.pay.alipay.AlipayUtils;
import com.bravadex.tmreader.flutter.channel.handlers.LifecycleManager;
import com.bravadex.tmreader.reader.business.bookmark.LabelSyncManager;
import com.bravadex.tmreader.reader.business.note.BookNoteSync;
import com.melnetro.android.NoProGuard;
import com.ut.mini.UTAnalytics;

import java.lang.reflect.Modifier;

class MelneTroActivityLifecycleCallbacks extends BaseActivityLifecycleCallbacks implements NoProGuard {
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        super.onActivityCreated(activity, savedInstanceState);
        PushManager.startApp(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        super.onActivityResumed(activity);
        if (!(activity instanceof PermissionActivity)) {
            PermissionUtils.requestPermissions();
        }
        DisplayHelper.applyBrightness(activity);
        if (isActivityClassNeedUTRecord(activity)) {
            try {
                // Tracker errors are caught and printed so they cannot break the resume; the page
                // is named by the class's simple name.
                UTAnalytics.getInstance().getDefaultTracker().pageAppear(activity, activity.getClass().getSimpleName());
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtils.debug("UTRecordApi", "ut record resume:" + activity.getClass().getSimpleName());
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        super.onActivityPaused(activity);
        // The keyboard is hidden on every pause, before the page-disappear report.
        hideInputMethod(activity);
        if (isActivityClassNeedUTRecord(activity)) {
            try {
                UTAnalytics.getInstance().getDefaultTracker().pageDisAppear(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtils.debug("UTRecordApi", "ut record pause :" + activity.getClass().getSimpleName());
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        super.onActivityDestroyed(activity);
        AlipayUtils.fixAlipayMemoryLeak(activity);
    }

    @Override
    protected void onForegroundChanged(boolean isForeground) {
        // The shared flag is set before any listener or sync runs, so any of them that read it see
        // the new state.
        AppForegroundState.isForeground = isForeground;
        LifecycleManager.getInstance().notifyForeground(isForeground);
        if (isForeground) {
            BookMarkSyncManager.getInstance().syncBookMarksWithEvent(true, true);
            LabelSyncManager.getInstance().syncAll(null);
            BookNoteSync.getInstance().syncAll(null);
            UpdateManager.getInstance().clearSilentDownload();
            StatisticsApi.recordClick("lanch", "to_forground");
            UTRecordApi.recordEvent("lanch", "to_forground");
        } else {
            // Going to the background, bookmarks sync asynchronously and the update download
            // starts; coming to the foreground clears any silent download instead.
            BookMarkSyncManager.getInstance().syncBookMarksAsync(false);
            LabelSyncManager.getInstance().syncAll(null);
            BookNoteSync.getInstance().syncAll(null);
            UpdateManager.getInstance().downloadUpdateInBackground();
            StatisticsApi.recordClick("lanch", "to_backround");
            UTRecordApi.recordEvent("lanch", "to_backround");
        }
        // The base class is called last, after this class's work for the new state.
        super.onForegroundChanged(isForeground);
    }

    private void hideInputMethod(Activity activity) {
        // Finishing activities are skipped, as is an activity without a window.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        CommonUtils.hideSoftInput(activity, window.getDecorView());
    }

    /**
     * 是否需要UT页面统计
     */
    private boolean isActivityClassNeedUTRecord(Activity activity) {
        // BaseActivity subclasses are tracked only when canSlideToFinish returns true; other
        // activities are tracked unless their class is abstract or its simple name is
        // MelneTroActivityLifecycleCallbacks.
        if (activity instanceof BaseActivity) {
            return ((BaseActivity) activity).canSlideToFinish();
        } else {
            Class<?> clazz = activity.getClass();
            return !Modifier.isAbstract(clazz.getModifiers()) && !TextUtils.equals(clazz.getSimpleName(), "MelneTroActivityLifecycleCallbacks");
        }
    }
}
