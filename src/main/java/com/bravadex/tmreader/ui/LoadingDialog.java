/*
 * A loading dialog that cannot be cancelled by back or outside touch. By default it waits 100 ms
 * on the main handler before really showing, so a dismiss inside that window means it never
 * appears. The delayShow, pendingShow and dismissed flags tie show, dismiss and isShowing
 * together. setDelayShow(false) makes all three behave as a plain Dialog.
 */
package com.bravadex.tmreader.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.bravadex.tmreader.app.BaseApplication;
import com.melnetro.android.lib.R;

public class LoadingDialog extends Dialog {

    private boolean delayShow = true;
    private boolean pendingShow;
    private boolean dismissed;

    /**
     * Runs on the main handler after the delay. Exceptions from the real show are printed, not
     * rethrown.
     */
    private Runnable showTask = new Runnable() {
        @Override
        public void run() {
            try {
                // 延迟期间已经dismiss，则不再显示
                if (!dismissed) {
                    LoadingDialog.super.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public LoadingDialog(Context context) {
        super(context, R.style.ViewLoadingDialog_Animation);
    }

    public void setDelayShow(boolean delayShow) {
        this.delayShow = delayShow;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_common_loading);

        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    public void show() {
        if (delayShow) {
            pendingShow = true;
            // Clears a previous dismiss, so the same dialog can be queued again after it was
            // dismissed.
            dismissed = false;
            BaseApplication.getMainHandler().postDelayed(showTask, 100);
        } else {
            super.show();
        }
    }

    @Override
    public void dismiss() {
        if (delayShow) {
            pendingShow = false;
            dismissed = true;
            // Drops a queued show that has not run yet, then dismisses in case it already
            // appeared.
            BaseApplication.getMainHandler().removeCallbacks(showTask);
            super.dismiss();
        } else {
            super.dismiss();
        }
    }

    @Override
    public boolean isShowing() {
        if (delayShow) {
            // A queued show counts as showing. pendingShow is cleared only by dismiss, so this
            // stays true from show until dismiss.
            return super.isShowing() || pendingShow;
        } else {
            return super.isShowing();
        }
    }
}
