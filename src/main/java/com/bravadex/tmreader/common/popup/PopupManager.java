/*
 * Process-wide singleton that schedules startup popups. schedule waits 500 ms on the main handler,
 * then tries the update install prompt first and the notice popup second, stopping at the first
 * one shown. mShowing blocks new schedules while a run is pending or a popup was shown.
 * mSuppressed makes a pending run do nothing. onActivityChanged clears both flags and tries the
 * guide for states 1 and 2.
 */
package com.bravadex.tmreader.common.popup;

import android.app.Activity;
import android.content.Context;

import com.bravadex.tmreader.app.MelneTroApplication;
import com.bravadex.tmreader.business.bookshelf.content.guide.TmallGuideHelper;
import com.bravadex.tmreader.business.main.MainActivity;
import com.bravadex.tmreader.business.notice.NoticePopupManager;
import com.bravadex.tmreader.business.update.UpdateManager;

public class PopupManager {

    private static PopupManager sInstance;

    /**
     * 当前是否屏蔽弹窗
     */
    private boolean mSuppressed = false;
    private boolean mShowing = false;

    public static synchronized PopupManager getInstance() {
        if (sInstance == null) {
            sInstance = new PopupManager();
        }
        return sInstance;
    }

    /**
     * Drops the instance, so the next getInstance builds a fresh one with both flags false.
     */
    public static void release() {
        sInstance = null;
    }

    private PopupManager() {
    }

    public void schedule(final Context context) {
        if (mShowing) {
            return;
        }

        mShowing = true;
        // 延迟500ms开始显示弹窗
        MelneTroApplication.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showPopups(context);
            }
        }, 500L);
    }

    private void showPopups(Context context) {
        if (mSuppressed) {
            return;
        }

        //更新
        mShowing = !UpdateManager.getInstance().isStarted() && UpdateManager.getInstance().tryInstall(context, true);
        if (mShowing) {
            return;
        }
        //系统消息
        mShowing = NoticePopupManager.getInstance().tryShowPopup(context, getBookshelfTag(context));
        if (mShowing) {
            return;
        }
    }

    public boolean isSuppressed() {
        return mSuppressed;
    }

    public void suppress(int type) {
        // Every type, including 0, sets suppression; mShowing is reset so a later schedule is not
        // blocked.
        switch (type){
            case 0:
            default:
                mSuppressed = true;
                break;
        }
        mShowing = false;
    }

    public void onActivityChanged(Activity activity, int state) {
        mSuppressed = false;
        mShowing = false;
        // 书架或书城页面
        if (state == 1 || state == 2) {
            TmallGuideHelper.tryShowGuide(activity);
        }
    }

    private String getBookshelfTag(final Context context) {
        if (context instanceof MainActivity) {
            return ((MainActivity) context).getCurrentStateName();
        }
        // Contexts other than MainActivity fall back to this fixed bookshelf tag.
        return "tag_bookshelf@flutterpage";
    }
}
