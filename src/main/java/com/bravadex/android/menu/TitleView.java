/*
 * Builds the reader's top action bar on ActionBar, with a back zone on the left and icon menu
 * items for buy or download, comments, details, share and an optional voice entry. The comment
 * badge and voice button are created in the constructor, but menu items are added only when
 * setSettingViewListener runs, because the voice item depends on that listener. Taps on the back
 * zone and on the items pass through ClickUtils.canClick. Item taps are routed by item id to the
 * listener, and most are logged through ReaderStats.
 */
package com.bravadex.android.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.bravadex.android.menu.widget.CommentBadge;
import com.bravadex.android.menu.widget.VoiceButton;
import com.bravadex.android.utils.ClickUtils;
import com.bravadex.tmreader.app.ActionBar;
import com.bravadex.tmreader.common.stats.ReaderStats;
import com.bravadex.tmreader.reader.business.setting.ReaderSettingService;
import com.bravadex.tmreader.reader.theme.ThemeStyle;
import com.bravadex.tmreader.reader.model.BookInfo;
import com.bravadex.tmreader.reader.util.ReaderUtils;
import com.bravadex.tmreader.ui.OnZoneClickListener;
import com.bravadex.tmreader.ui.drawable.DrawableHelper;
import com.bravadex.tmreader.ui.menu.ActionItem;

public class TitleView extends ActionBar implements ActionItem.OnMenuItemClickListener {

    private Context mContext;

    private CommentBadge commentBadge;
    private VoiceButton voiceButton;
    private SettingViewListener viewListener;
    private ReaderSettingService settingService;

    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initData();
    }

    /**
     * Menu items and the item click listener are installed here rather than in the constructor,
     * because whether the voice item appears depends on hasVoiceEntry.
     */
    public void setSettingViewListener(SettingViewListener listener) {
        this.viewListener = listener;
        addMenuItems(mContext);
        setOnMenuItemClickListener(this);
    }

    public void setSettingService(ReaderSettingService settingService) {
        this.settingService = settingService;
    }

    private void initData() {
        initActionBar();
        setClickable(true);
        setLeftZoneOnClickListener(new OnZoneClickListener() {
            @Override
            public void onZoneClick(View v) {
                // Back taps are dropped when ClickUtils.canClick refuses them; otherwise they are
                // delegated to onBackClick and then logged.
                if (!ClickUtils.canClick()) {
                    return;
                }
                onLeftZoneClick();
                ReaderStats.logMenuClick("menu_button");
            }
        });
    }

    /**
     * Clears the menu and image-zone backgrounds, hides the left title and shows the back image.
     * It also creates the badge and voice views that addMenuItems wraps later.
     */
    private void initActionBar() {
        setMenuZonesItemBackground(0);
        setLeftTitle(null);
        setBackImageViewVisible(true);
        setImgZoneBackgroundResource(0);
        commentBadge = new CommentBadge(mContext);
        voiceButton = new VoiceButton(mContext);
    }

    /**
     * Items are added in this order: the optional voice item (id 5), buy (id 2), the comment badge
     * (id 1), detail (id 4) and share (id 3). These ids are what onMenuItemClick switches on, and
     * each icon item takes a day and a night drawable.
     */
    private void addMenuItems(Context context) {
        if (viewListener != null && viewListener.hasVoiceEntry()) {
            ActionItem item = new ActionItem(context, 5, voiceButton);
            item.setVisible(true);
            addMenuItem(item);
        }

        ActionItem item = null;
        item = new ActionItem(context, 2, "",
                DrawableHelper.getDrawable(R.drawable.reader_title_buy_day),
                DrawableHelper.getDrawable(R.drawable.reader_title_buy_night));
        item.setVisible(true);
        addMenuItem(item);
        item = new ActionItem(context, 1, commentBadge);
        item.setVisible(true);
        addMenuItem(item);
        item = new ActionItem(context, 4, "",
                DrawableHelper.getDrawable(R.drawable.reader_title_detail_day),
                DrawableHelper.getDrawable(R.drawable.reader_title_detail_night));
        item.setVisible(true);
        addMenuItem(item);
        item = new ActionItem(context, 3, "",
                DrawableHelper.getDrawable(R.drawable.reader_title_share_day),
                DrawableHelper.getDrawable(R.drawable.reader_title_share_night));
        item.setVisible(true);
        addMenuItem(item);
    }

    private void onLeftZoneClick() {
        if (viewListener != null) {
            viewListener.onBackClick();
        }
    }

    /**
     * After setNightMode on the bar, the badge and the voice button are given the flag separately.
     */
    public void applyTheme(ThemeStyle themeStyle, boolean nightMode) {
        setBackgroundResource(themeStyle.getBackgroundRes());
        setLeftZoneImageDrawable(DrawableHelper.getDrawable(nightMode ? R.drawable.reader_back_night : R.drawable.img_action_bar_back_day_n));
        setNightMode(nightMode);

        commentBadge.setNightMode(nightMode);
        voiceButton.setNightMode(nightMode);
    }

    /**
     * True only when the listener's book info exists and its book type is 1; this decides whether
     * item 2 acts as download or as buy.
     */
    private boolean isDownloadable() {
        BookInfo bookInfo = viewListener.getBookInfo();
        return bookInfo != null ? (bookInfo.getBookType() == 1 ? true : false) : false;
    }

    public void setCommentCount(int count) {
        commentBadge.setCommentCount(count);
    }

    /**
     * Guards against the voice button not having been created yet.
     */
    public void setVoiceRedPointVisible(boolean visible) {
        if (voiceButton != null) {
            voiceButton.setRedPointVisible(visible);
        }
    }

    @Override
    public void onMenuItemClick(ActionItem item) {
        if (!ClickUtils.canClick()) {
            return;
        }
        // The book info is fetched once here and passed to the comment, share and detail handlers.
        BookInfo bookInfo = viewListener.getBookInfo();
        switch (item.getItemId()) {
            case 1:
                if (viewListener != null) {
                    viewListener.onCommentClick(bookInfo);
                }
                ReaderStats.logCommentClick("comment");
                break;
            case 2:
                if (isDownloadable()) {
                    if (viewListener != null) {
                        viewListener.onDownloadClick();
                    }
                    ReaderStats.logTitleClick("open_download");
                } else {
                    if (viewListener != null) {
                        // When item 2 acts as buy, the menu is hidden first unless
                        // ReaderUtils.getDownloadState returns -1; the buy flow then opens with
                        // source reader_top.
                        if (ReaderUtils.getDownloadState(mContext) != -1) {
                            viewListener.hideMenu();
                        }
                        viewListener.onBuyClick("reader_top");
                    }

                    ReaderStats.logTitleClick("buy");
                }
                break;
            case 3:
                // Share and detail both hide the menu after their handler runs; the voice case
                // writes no stats entry.
                if (viewListener != null) {
                    viewListener.onShareClick(bookInfo);
                    viewListener.hideMenu();
                }
                ReaderStats.logTitleClick("share");
                break;
            case 4:
                if (viewListener != null) {
                    viewListener.onDetailClick(bookInfo);
                    viewListener.hideMenu();
                }
                ReaderStats.logTitleClick("detail");
                break;
            case 5:
                if (viewListener != null) {
                    viewListener.onVoiceClick();
                }
                break;
        }
    }
}
