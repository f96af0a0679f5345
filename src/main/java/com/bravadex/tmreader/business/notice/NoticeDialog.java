/*
 * Shows one notice as a modal dialog. showNotice asks the popup manager to suppress category 2,
 * starts loading the notice image, and only builds and shows the dialog in the load callback. The
 * dialog fills its views from the notice in onCreate, so setNoticeData must be called before show.
 * Dismissing reports back to the popup manager, and the button both dismisses the dialog and opens
 * the jump URL in the in-app browser.
 */
package com.bravadex.tmreader.business.notice;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravadex.android.core.imageloader.api.ImageLoader;
import com.bravadex.android.core.imageloader.api.LoadCallback;
import com.bravadex.android.core.imageloader.result.LoadResult;
import com.bravadex.android.ui.common.MaxHeightRelativeLayout;
import com.bravadex.android.utils.DisplayUtils;
import com.bravadex.android.utils.UrlUtils;
import com.bravadex.tmreader.app.MelneTroApplication;
import com.bravadex.tmreader.common.browser.BrowserActivity;
import com.bravadex.tmreader.common.popup.PopupManager;
import com.bravadex.tmreader.ui.SafeClickListener;
import com.melnetro.android.lib.R;

/**
 * 以Dialog形式展示消息通告。
 */
public class NoticeDialog extends Dialog {

    private NoticeData noticeData;

    /**
     * 加载通告图片后显示消息通告。
     *
     * @param noticeData 在调用这个方法之后，noticeData的image可能会被赋值。
     */
    public static boolean showNotice(final Context ctx, final NoticeData noticeData) {
        // Returns true as soon as the image load is started, not when the dialog appears. The
        // dialog still won't show if the context is not a live Activity.
        if (ctx == null || noticeData == null) {
            return false;
        }

        // Suppression is requested before the image load and again once the dialog is shown.
        PopupManager.getInstance().suppress(2);

        String url = noticeData.imageUrl;

        ImageLoader.getInstance().load(url, new LoadCallback() {
            @Override
            public void onComplete(Object arg, LoadResult result) {
                // A null result leaves image unset, and the dialog is still shown in its no-image
                // layout.
                if (result != null) {
                    noticeData.image = result.bitmap;
                }
                showDialog(ctx, noticeData);
            }
        });
        return true;
    }

    private static void showDialog(final Context ctx, NoticeData noticeData) {
        // Only a non-finishing Activity can host the dialog; with any other context nothing is
        // shown.
        if (ctx instanceof Activity && !((Activity) ctx).isFinishing()) {
            NoticeDialog noticeDialog = new NoticeDialog(ctx);
            noticeDialog.setNoticeData(noticeData);

            // Touches outside the dialog don't close it; the button, the top area and Back still
            // can.
            noticeDialog.setCanceledOnTouchOutside(false);
            noticeDialog.setOnShowListener(new OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    PopupManager.getInstance().suppress(2);
                }
            });
            noticeDialog.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // The check above guarantees that ctx is an Activity here.
                    PopupManager.getInstance().onActivityChanged((Activity) ctx, 2);
                }
            });
            try {
                // Any exception from show is printed and swallowed, and the caller is not told.
                noticeDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    public NoticeDialog(Context context) {
        this(context, R.style.NoTitleDialog);
    }

    public NoticeDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no notice set, the dialog closes itself before any layout is inflated.
        if (noticeData == null) {
            dismiss();
            return;
        }
        setContentView(com.melnetro.android.main.R.layout.view_notice_dialog);

        MaxHeightRelativeLayout mRootLayout = (MaxHeightRelativeLayout) findViewById(com.melnetro.android.main.R.id.notice_root_layout);
        // Caps the dialog at 90% of the screen height, for example 1800 px on a 2000 px screen.
        mRootLayout.setMaxHeight((int) (DisplayUtils.getScreenHeight(getContext()) * 0.9f));

        String content = noticeData.content;
        String btnTitle = noticeData.buttonTitle;
        String title = noticeData.title;

        ImageView imageView = (ImageView) findViewById(com.melnetro.android.main.R.id.notice_top_imageview);
        Button btn = (Button) findViewById(com.melnetro.android.main.R.id.notice_positive_btn);

        View topArea = findViewById(com.melnetro.android.main.R.id.notice_nevigate_btn);
        TextView contentEditText = (TextView) findViewById(com.melnetro.android.main.R.id.notice_content_textview);
        TextView titleTV = (TextView) findViewById(com.melnetro.android.main.R.id.notice_title_textview);

        // Lets long content scroll inside the text view.
        contentEditText.setMovementMethod(ScrollingMovementMethod.getInstance());
        contentEditText.setText(content);
        // Raises the image above its sibling views in the layout so overlapping views don't cover
        // it.
        imageView.bringToFront();

        titleTV.setText(title);
        if (!TextUtils.isEmpty(title)) {
            titleTV.setVisibility(View.VISIBLE);

            // When a title is shown, the content's maximum height shrinks by the title height so
            // both fit within the content maximum.
            contentEditText.setMaxHeight((int)getContext().getResources().getDimension(com.melnetro.android.main.R.dimen.notice_content_max_height) -
                    (int)getContext().getResources().getDimension(com.melnetro.android.main.R.dimen.notice_title_height));
        } else {
            titleTV.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(btnTitle)) {
            btn.setText(btnTitle);
        } else {
            btn.setVisibility(View.GONE);
        }

        btn.setOnClickListener(new SafeClickListener() {
            @Override
            public void onValidClick(View v) {
                // Dismisses first, then opens the URL; openUrl uses the dialog's context after the
                // dismissal.
                dismiss();
                openUrl();
            }
        });

        topArea.setOnClickListener(new SafeClickListener() {
            @Override
            public void onValidClick(View v) {
                dismiss();
            }
        });

        // 根据notice是否有图，来调整布局
        if (noticeData.image != null) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageBitmap(noticeData.image);
        } else {
            imageView.setVisibility(View.GONE);
            // With no image, the two placeholder views are hidden as well as the image view.
            findViewById(com.melnetro.android.main.R.id.notice_placeholder).setVisibility(View.GONE);
            findViewById(com.melnetro.android.main.R.id.notice_placeholder2).setVisibility(View.GONE);
        }
    }

    private void setNoticeData(NoticeData noticeData) {
        this.noticeData = noticeData;
    }

    private void openUrl() {
        final String url = noticeData.jumpUrl;
        // Anything UrlUtils does not accept as a web URL is ignored.
        if (!UrlUtils.isWebUrl(url)) {
            return;
        }

        // The browser is started from a post to the main thread, after the dismiss above has run.
        MelneTroApplication.getMainHandler().post(new Runnable() {

            @Override
            public void run() {
                // Checks the notice again and rejects an empty URL or the literal text "null"
                // before starting the browser.
                if (noticeData == null || url == null || url.length() <= 0
                        || "null".equalsIgnoreCase(url)) {
                    return;
                }
                BrowserActivity.startWithUrl(getContext(), url);
            }
        });
    }
}
