/*
 * Runs a short-lived activity that takes a ShareData from a temporary object cache and either
 * shares at once to a preset platform or shows a ShareBoardDialog to pick one. start stores the
 * data under a fixed key and launches the activity. onCreate reads it back and, after a 50 ms
 * delay, sets up a loading dialog for the Umeng SDK and checks the platform. doShare builds a
 * Umeng ShareAction whose callback, UmengShareListener, reports 1 for success, 2 for cancel or 3
 * for error to the caller and finishes the activity. onResume also finishes the activity after a
 * share once no dialog is showing.
 */
package com.bravadex.android.service.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import com.bravadex.android.service.PlatformConfig;
import com.bravadex.android.service.R;
import com.bravadex.android.service.share.board.ShareBoardDialog;
import com.bravadex.android.service.utils.AppInstallUtils;
import com.bravadex.android.service.utils.cache.TempObjectCache;
import com.bravadex.android.service.weixin.WeixinUtils;
import com.bravadex.tmreader.app.BaseApplication;
import com.bravadex.tmreader.ui.LoadingDialog;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.ut.mini.UTAnalytics;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public class ShareBaseActivity extends Activity {
    /**
     * Same tag as ShareUtils, so logs from both files can be filtered together.
     */
    private static final String TAG = "ShareAgent";
    /**
     * Cache key that start writes the ShareData under and onCreate reads it from.
     */
    private static final String FLAG = "shareData";

    /**
     * Also placed in the global Config.dialog so the SDK can show it during a share; onDestroy
     * clears it.
     */
    private LoadingDialog mLoadingDialog;// 加载圈
    private ShareData shareData;
    private ShareBoardDialog shareDialog;
    /**
     * Set once doShare has handed the action to the SDK; onResume uses it to close the activity
     * when the user comes back.
     */
    private boolean hasShared;
    /**
     * Replaced each time buildShareAction runs; the field holds a strong reference to the latest
     * callback.
     */
    private UmengShareListener shareListener;
    /**
     * Created while the activity is being constructed on the main thread, so posted runnables run
     * on the main thread.
     */
    private Handler mHandler = new Handler();

    /**
     * 启动分享
     *
     * @param context   上下文
     * @param shareData 分享数据
     */
    public static void start(Context context, ShareData shareData) {
        // Clears any entry left by an earlier share before storing this one under the same key.
        TempObjectCache.remove(FLAG);
        TempObjectCache.put(FLAG, shareData);
        Intent intent = new Intent(context, ShareBaseActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Yields null when nothing was stored under the key, and then the activity just logs and
        // closes.
        shareData = (ShareData) TempObjectCache.get(FLAG);
        if (shareData != null) {
            // 延迟显示Dialog
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initLoadingDialog();
                    checkPlatformAndShare();
                }
            }, 50);
        } else {
            Log.e(TAG, "分享数据为空");
            finish();
        }
    }

    private void initLoadingDialog() {
        mLoadingDialog = new LoadingDialog(this);
        mLoadingDialog.setDelayShow(false);
        mLoadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // After a QQ share, dismissing the loading dialog leaves its owner open. For every
                // other platform, including a null one, dismissing it finishes the activity that
                // owns the dialog.
                if (dialog != null) {
                    PlatformConfig.PLATFORM platform = shareData.getPlatform();
                    if (PlatformConfig.PLATFORM.QQ != platform) {
                        finishDialogOwner((Dialog) dialog);
                    }
                }
            }
        });
        Config.dialog = mLoadingDialog;
    }

    /**
     * 获得Dialog的持有者的引用，并结束它。
     *
     * @param dialog 对话框
     */
    private void finishDialogOwner(Dialog dialog) {
        // Looks for the owning Activity either directly or one ContextThemeWrapper deep. A context
        // wrapped more deeply is not found, and nothing is finished.
        Context context = dialog.getContext();
        Activity targetActivity = null;
        if (context instanceof Activity) {
            targetActivity = (Activity) context;
        } else if (context instanceof ContextThemeWrapper) {
            Context baseContext = ((ContextThemeWrapper) context).getBaseContext();
            if (baseContext instanceof Activity) {
                targetActivity = (Activity) baseContext;
            }
        }
        if (targetActivity != null && !targetActivity.isFinishing()) {
            targetActivity.finish();
        }
    }

    /**
     * With a preset platform, WeChat and Moments need WeChat ready and QQ and QZone need QQ
     * installed; otherwise a toast is shown and the activity closes. Every other preset, such as
     * SINA or SYSTEM, goes straight to doShare. Example: a preset of QZONE on a device without QQ
     * shows the QQ-not-installed text and finishes without sharing. With no preset platform, the
     * board is shown.
     */
    private void checkPlatformAndShare() {
        if (shareData.getPlatform() != null) {
            PlatformConfig.PLATFORM platform = shareData.getPlatform();
            if ((platform == PlatformConfig.PLATFORM.WEIXIN || platform == PlatformConfig.PLATFORM.WEIXIN_CIRCLE)
                    && !WeixinUtils.isWeixinReady(this)) {

                Toast.makeText(this, getString(R.string.umeng_socialize_text_weixin_no_install), Toast.LENGTH_SHORT).show();
                finish();
                return;
            } else if ((platform == PlatformConfig.PLATFORM.QQ || platform == PlatformConfig.PLATFORM.QZONE)
                    && !AppInstallUtils.isQqInstalled(this)) {

                Toast.makeText(this, getString(R.string.umeng_socialize_text_qq_no_install), Toast.LENGTH_SHORT).show();
                finish();
                return;
            } else {
                doShare(platform);
            }
        } else {
            showShareDialog();
        }
    }

    /**
     * 显示分享选择dialog
     */
    protected void showShareDialog() {
        // getPlatforms returns ShareData's own list, which starts empty, so the board shows only
        // what callers have added to that list.
        shareDialog = new ShareBoardDialog(this);
        shareDialog.setPlatforms(shareData.getPlatforms());
        shareDialog.setNightMode(shareData.isNightMode());
        shareDialog.setBackgroundResource(shareData.getBackgroundResId());
        shareDialog.setBooks(shareData.getItems());
        shareDialog.setListener(new ShareBoardDialog.OnPlatformSelectedListener() {
            @Override
            public void onPlatformSelected(PlatformConfig.PLATFORM platform, boolean isSelected) {
                // 通知平台选择监听
                PlatformListener platformListener = shareData.getPlatformListener();
                // The platform listener hears every board event, even when isSelected is false.
                // Only a selected platform is stored in shareData, so that buildShareAction reads
                // it, and then shared.
                if (platformListener != null) {
                    platformListener.onPlatformSelected(platform);
                }
                if (isSelected) {
                    shareData.setPlatform(platform);
                    doShare(platform);
                }
            }
        });
        shareDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the board ends the activity without any share or result callback.
                finish();
            }
        });
        shareDialog.show();
    }

    /**
     * 分享到指定平台
     *
     * @param platform 分享平台
     */
    private void doShare(PlatformConfig.PLATFORM platform) {
        // buildShareAction already sets the platform from shareData, and the argument sets it
        // again. The two match on both call paths, since the board stores the choice first.
        ShareAction shareAction = buildShareAction();
        shareAction.setPlatform(ShareUtils.toShareMedia(platform));
        shareAction.share();
        hasShared = true;
    }

    /**
     * 构造分享项
     *
     * @return 分享项
     */
    public ShareAction buildShareAction() {
        // Each call creates a new UmengShareListener. For SYSTEM, the text becomes title plus
        // target URL when a URL is given (title "Book", URL "/b" gives "Book/b"). With no URL, the
        // text set earlier from getText stays, and an image is added only if the title is empty
        // too. All other platforms always get an image.
        ShareData shareData = this.shareData;
        ShareAction shareAction = new ShareAction(this);
        shareListener = new UmengShareListener(this, shareData.getResultListener());
        shareAction.withTitle(shareData.getTitle())
                .withText(shareData.getText())
                .withTargetUrl(shareData.getTargetUrl())
                .setPlatform(ShareUtils.toShareMedia(shareData.getPlatform()))
                .setCallback(shareListener);

        if (shareData.getPlatform() == PlatformConfig.PLATFORM.SYSTEM) {
            String text = shareData.getTitle();
            if (!TextUtils.isEmpty(shareData.getTargetUrl())) {
                text += shareData.getTargetUrl();
                shareAction.withText(text);
            }
            if (TextUtils.isEmpty(text)) {
                shareAction.withMedia(buildMedia());
            }
        } else {
            shareAction.withMedia(buildMedia());
        }
        return shareAction;
    }

    /**
     * 构造图片
     */
    private UMImage buildMedia() {
        // A URL marked as needing load produces a composed cover; on a cache miss loadCoverBitmap
        // only starts a download and returns null, so the default cover drawable is used. Because
        // both callbacks are null, nothing retries. A URL not marked for loading goes to UMImage
        // as is. With no URL, the resource id is used; ShareBuilder's constructor sets it to its
        // default icon.
        if (!TextUtils.isEmpty(shareData.getImageUrl())) {
            if (shareData.isImageNeedsLoad()) {
                Bitmap bitmap = ShareUtils.loadCoverBitmap(shareData.getImageUrl(), null, null);
                if (bitmap != null) {
                    return new UMImage(getApplicationContext(), bitmap);
                }
                return new UMImage(getApplicationContext(), R.drawable.miaodu_cover_bg);
            } else {
                return new UMImage(getApplicationContext(), shareData.getImageUrl());
            }
        } else {
            return new UMImage(getApplicationContext(), shareData.getImageResId());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results returned by other apps on to the Umeng SDK, which then calls the share
        // listener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking is paired with pageDisAppear in onPause.
        UTAnalytics.getInstance().getDefaultTracker().pageAppear(this, "ShareBaseActivity");
        Log.i(TAG, "onResume:hasShare " + hasShared + ", mShareDialog=null? " + (shareDialog == null));
        // Finishes only after a share, with the board gone or never shown and the loading dialog
        // created but hidden. Before the delayed setup has run, mLoadingDialog is null and the
        // activity stays.
        if (hasShared &&
                (shareDialog == null || !shareDialog.isShowing()) &&
                mLoadingDialog != null && !mLoadingDialog.isShowing()) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        UTAnalytics.getInstance().getDefaultTracker().pageDisAppear(this);
    }

    @Override
    public void finish() {
        // Every finish, including those from the share listener, skips the exit animation.
        super.finish();
        // 不显示退出动画
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Config.dialog is static and the dialog was built with this activity, so it is cleared
        // here as well as dismissed.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            Config.dialog = null;
        }
    }

    /**
     * Holds the activity and the caller's result listener only weakly. A caller that keeps no
     * other reference to its ShareResultListener may not get a result. Toasts and strings use the
     * application context, so they still work after the activity is gone.
     */
    private static class UmengShareListener implements UMShareListener {
        private Context mContext = BaseApplication.getAppContext();
        private final Reference<ShareBaseActivity> activityRef;
        private final Reference<ShareResultListener> resultListenerRef;

        UmengShareListener(ShareBaseActivity activity, ShareResultListener resultListener) {
            activityRef = new WeakReference<>(activity);
            resultListenerRef = new WeakReference<>(resultListener);
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            Log.i(TAG, "onResult: " + share_media);
            // A system share (MORE) gives no success toast and no result callback; it only closes
            // the activity.
            if (share_media != SHARE_MEDIA.MORE) {
                String message = mContext.getResources().getString(R.string.umeng_socialize_share_suc);
                showToast(mContext, message);
                notifyResult(share_media, 1, message);
            }
            finishActivity();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            Log.e(TAG, "onError: " + share_media);
            String message = mContext.getResources().getString(R.string.umeng_socialize_share_fail);
            // Errors report state 3 and cancels report state 2, matching ShareResultListener, and
            // both close the activity.
            notifyResult(share_media, 3, message);
            finishActivity();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            Log.i(TAG, "onCancel: " + share_media);
            String message = mContext.getResources().getString(R.string.umeng_socialize_share_cancel);
            notifyResult(share_media, 2, message);
            finishActivity();
        }

        private void showToast(Context context, String msg) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }

        private void notifyResult(SHARE_MEDIA share_media, int resultCode, String message) {
            ShareResultListener resultListener = resultListenerRef.get();
            if (resultListener != null) {
                // The Umeng media is mapped back with toPlatform; any media it does not map
                // arrives as a null platform.
                resultListener.onShareResult(ShareUtils.toPlatform(share_media), resultCode, message);
            }
        }

        private void finishActivity() {
            ShareBaseActivity activity = activityRef.get();
            if (activity != null) {
                activity.finish();
            }
        }
    }
}
