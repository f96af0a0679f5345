/*
 * A horizontal banner that inflates its own content and shows a notice's text. setNoticeData
 * decides visibility from the content. Tapping the banner opens the jump URL in the in-app
 * browser. The close button detaches the banner and records the notice as closed through
 * NoticePopupManager.
 */
package com.bravadex.tmreader.business.notice;

import android.content.Context;
import android.support.v4.content.ContextCompat;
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
import com.bravadex.tmreader.common.browser.BrowserActivity;
import com.bravadex.tmreader.ui.SafeClickListener;
import com.bravadex.tmreader.ui.drawable.DrawableUtils;
import com.melnetro.android.main.R;

/**
 * 显示在不同页面顶部，用以显示消息通知内容。
 */
public class NoticeLayout extends LinearLayout {
    private NoticeData noticeData;

    public NoticeLayout(Context context) {
        super(context);
        init();
    }

    public NoticeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NoticeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        this.setOrientation(LinearLayout.HORIZONTAL);
        LayoutInflater.from(getContext()).inflate(R.layout.view_notice_view, this);

        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.common_yellow_day));

        ImageView closeBtn = (ImageView) findViewById(R.id.notice_close_btn);
        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeNotice();
            }
        });
        DrawableUtils.applyDefaultToImage(closeBtn);

        // The whole banner is the click target for the jump URL, while the close button has its
        // own listener.
        this.setOnClickListener(new SafeClickListener() {
            @Override
            public void onValidClick(View v) {
                openNoticeUrl();
            }
        });
    }

    /**
     * 如果当前已添加到父布局中，就关闭当前公告并记录关闭状态。
     */
    private void closeNotice() {
        ViewParent parent = this.getParent();
        // A banner with no parent ignores the close tap and records nothing.
        if (parent != null) {
            setVisibility(GONE);
            ((ViewGroup) parent).removeView(this);

            // Stores a closed flag under the notice's id in the notice preferences; markClosed
            // ignores a null notice.
            NoticePopupManager.getInstance().markClosed(noticeData);
        }
    }

    /**
     * 设置消息通知内容，并决定是否展示NoticeLayout。
     */
    public void setNoticeData(NoticeData noticeData) {
        this.noticeData = noticeData;

        boolean show = false;
        if (noticeData != null) {
            String content = noticeData.content;
            // A null notice or empty content hides the banner and leaves the previous text in
            // place.
            if (!TextUtils.isEmpty(content)) {
                show = true;
                TextView noticeTextView = (TextView) findViewById(R.id.notice_textview);
                noticeTextView.setText(content);
            }
        }

        setVisibility(show ? VISIBLE : GONE);
    }

    private void openNoticeUrl() {
        if (noticeData != null) {
            String url = noticeData.jumpUrl;
            // Needs a non-empty URL that UrlUtils accepts as a web URL; otherwise the tap does
            // nothing.
            if (!TextUtils.isEmpty(url) && UrlUtils.isWebUrl(url)) {
                BrowserActivity.startWithUrl(getContext(), url);
            }
        }
    }
}
