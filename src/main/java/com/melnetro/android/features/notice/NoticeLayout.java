/*
 * A horizontal notice bar that inflates its own layout, shows the content text of a NoticeData,
 * and removes itself when its close button is tapped. setNoticeData stores the notice that both
 * click paths later read: tapping the bar opens the notice URL in BrowserActivity, and closing it
 * hands that same notice to NoticeManager.closeNotice.
 */
package com.melnetro.android.features.notice;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravadex.android.utils.UrlUtils;
import com.melnetro.android.core.browser.BrowserActivity;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.OnSingleClickListener;
import com.melnetro.android.ui.drawable.DrawableUtils;

/**
 * 通知栏
 */
public class NoticeLayout extends LinearLayout {

    /**
     * Last value passed to setNoticeData; it stays null until that call and is read by both
     * dismiss and onNoticeClicked.
     */
    private NoticeData notice;

    public NoticeLayout(Context context) {
        super(context);
        init();
    }

    public NoticeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NoticeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.HORIZONTAL);
        // Inflating with this as the root attaches the layout's children directly to this view, so
        // the findViewById calls below and in setNoticeData find them here.
        LayoutInflater.from(getContext()).inflate(R.layout.view_notice_view, this);
        setBackgroundColor(getResources().getColor(R.color.common_yellow_day));
        ImageView closeImgView = (ImageView) findViewById(R.id.notice_close_btn);
        closeImgView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        DrawableUtils.applyTint(closeImgView);

        setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                onNoticeClicked();
            }
        });
    }

    private void dismiss() {
        // 隐藏并移除该View
        ViewParent parent = getParent();
        // Only an attached view can be removed; with no parent, nothing is hidden and
        // NoticeManager is not told.
        if (parent != null) {
            setVisibility(View.GONE);
            ((ViewGroup) parent).removeView(this);
            NoticeManager.getInstance().closeNotice(notice);
        }
    }

    /**
     * 设置通知栏数据
     */
    public void setNoticeData(NoticeData noticeData) {
        this.notice = noticeData;
        boolean visible = true;
        // A null notice or one with empty content hides the bar, and the text view keeps whatever
        // it showed before.
        if (noticeData == null || TextUtils.isEmpty(noticeData.content)) {
            visible = false;
        } else {
            // 设置文本
            TextView doingTextView = (TextView) findViewById(R.id.notice_textview);
            doingTextView.setText(noticeData.content);
        }

        // 是否要显示/隐藏该view
        setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void onNoticeClicked() {
        if (notice != null) {
            String url = notice.url;
            // Only a non-empty URL that UrlUtils accepts opens the browser; otherwise the tap does
            // nothing.
            if (!TextUtils.isEmpty(url) && UrlUtils.isValidUrl(url)) {
                BrowserActivity.launchWithUrl(getContext(), url);
            }
        }
    }
}
