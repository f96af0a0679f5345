/*
 * Builds the reader's top action bar and routes its taps to a SettingListener. Construction sets
 * up the bar, wires the left zone to onMenuButtonClick plus a stat event, and creates the
 * CommentView, so applyTheme and setCommentCount work before any menu exists. setTitleMenuData
 * stores the book, adds the menu items and registers this view as their click handler.
 * onMenuItemClick then maps each item id to a listener call and a logged stat event. Whether the
 * buy item (id 2) is added depends on the book's sale mode.
 */
package com.melnetro.android.reader.business.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.melnetro.android.app.ActionBar;
import com.melnetro.android.core.stat.AppLogger;
import com.melnetro.android.reader.model.BookInfo;
import com.melnetro.android.reader.model.ReaderTheme;
import com.melnetro.android.reader.util.BrightnessUtils;
import com.melnetro.android.readerlib.R;
import com.melnetro.android.ui.OnSingleClickListener;
import com.melnetro.android.ui.drawable.DrawableUtils;
import com.melnetro.android.ui.menu.ActionMenuItem;

public class TitleView extends ActionBar implements ActionMenuItem.OnMenuItemClickListener {

    private Context mContext;

    /**
     * Book passed to setTitleMenuData; it decides whether the buy item is added, is handed to the
     * comment, detail and share callbacks, and may be null.
     */
    private BookInfo bookInfo;

    private SettingListener settingListener;
    private ReaderMenuView settingService;
    private CommentView commentView;

    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initData();
    }

    public void setSettingViewListener(SettingListener listener) {
        settingListener = listener;
    }

    public void setSettingService(ReaderMenuView service) {
        settingService = service;
    }

    private void initData() {
        initActionBar();
        setClickable(true);
        setLeftZoneOnClickListener(new OnSingleClickListener() {

            @Override
            public void onSingleClick(View v) {
                onMenuButtonClicked();
                AppLogger.statMenuEvent("menu_button");
            }
        });
    }

    private void initActionBar() {
        setMenuZonesItemBackground(0);
        setLeftTitle(null);
        setBackImageViewVisible(true);

        setImgZoneBackgroundResource(0);

        // Created during construction rather than in addMenuItems, so theme and comment-count
        // calls have a target from the start.
        commentView = new CommentView(mContext);
    }

    private void addMenuItems(Context context) {

        // The buy item is added only when isBuyEnabled is false, that is, when the book is null or
        // its sale mode is not 1.
        if (!isBuyEnabled()) {
            ActionMenuItem red_dot_buy_day = new ActionMenuItem(context, 2, "",
                    DrawableUtils.getDrawable(R.drawable.reader_title_buy_day),
                    DrawableUtils.getDrawable(R.drawable.reader_title_buy_night));
            red_dot_buy_day.setShowAsAction(true);
            addMenuItem(red_dot_buy_day);
        }

        // The comment item shows the CommentView as its content instead of a pair of day and night
        // drawables.
        ActionMenuItem red_dot_comment = new ActionMenuItem(context, 1, commentView);
        red_dot_comment.setShowAsAction(true);
        addMenuItem(red_dot_comment);

        // Ids do not follow the add order (buy 2, comment 1, detail 4, share 3); onMenuItemClick
        // switches on these ids, not on position.
        ActionMenuItem detail = new ActionMenuItem(context, 4, "",
                DrawableUtils.getDrawable(R.drawable.reader_title_detail_day),
                DrawableUtils.getDrawable(R.drawable.reader_title_detail_night));
        detail.setShowAsAction(true);
        addMenuItem(detail);

        ActionMenuItem red_dot_share_day = new ActionMenuItem(context, 3, "",
                DrawableUtils.getDrawable(R.drawable.reader_title_share_day),
                DrawableUtils.getDrawable(R.drawable.reader_title_share_night));
        red_dot_share_day.setShowAsAction(true);
        addMenuItem(red_dot_share_day);

    }

    private void onMenuButtonClicked() {
        // Without a listener the tap is ignored, but the stat event in initData is still logged.
        if (settingListener != null) {
            settingListener.onMenuButtonClick();
        }
    }

    public void applyTheme(ReaderTheme theme, boolean isNightTheme) {
        // The background comes from the theme, while the back icon and night mode come from the
        // flag, which is also passed on to the comment view.
        setBackgroundResource(theme.getBackgroundResId());

        setLeftZoneImageDrawable(DrawableUtils.getDrawable(isNightTheme ?
                R.drawable.reader_back_night : R.drawable.img_action_bar_back_day_n));
        setNightMode(isNightTheme);

        commentView.setNightMode(isNightTheme);
    }

    public void setTitleMenuData(BookInfo book) {
        bookInfo = book;
        // bookInfo has to be assigned first because addMenuItems checks its sale mode.
        addMenuItems(mContext);
        setOnMenuItemClickListener(this);
    }

    public void removeBuyMenuItem() {
        // Acts only when the current book's sale mode is 1, and only if an item with id 2 is
        // present.
        if (isBuyEnabled()) {
            if (findMenuItem(2) != null) {
                removeMenuItem(2);
            }
        }
    }

    private boolean isBuyEnabled() {
        // True only for a non-null book whose sale mode equals 1; a null book gives false.
        return bookInfo != null ? bookInfo.getSaleMode() == 1 ? true : false : false;
    }

    public void setCommentCount(int commentCount) {
        commentView.setCommentCount(commentCount);
    }

    @Override
    public void onMenuItemClick(final ActionMenuItem item) {
        // Each branch calls the listener only when one is set, while its stat event is logged in
        // every case; ids other than 1 to 4 do nothing.
        switch (item.getItemId()) {

            // 评论
            case 1:
                if (settingListener != null) {
                    settingListener.openComment(bookInfo);
                }
                AppLogger.statCommentEvent("comment");
                break;

            // 购买
            case 2:
                if (settingListener != null) {
                    // The setting view is hidden before the purchase opens only when
                    // BrightnessUtils.getBrightness does not return -1; the purchase is opened
                    // either way with the source tag reader_top.
                    if (BrightnessUtils.getBrightness(mContext) != -1) {
                        settingListener.hideSettingView();
                    }

                    settingListener.openBuy("reader_top");
                }
                AppLogger.statTitleEvent("buy");
                break;

            // 详情
            case 4:
                if (settingListener != null) {
                    // Detail and share open their target first and then hide the setting view.
                    settingListener.openBookDetail(bookInfo);
                    settingListener.hideSettingView();
                }
                AppLogger.statTitleEvent("detail");
                break;

            // 分享
            case 3:
                if (settingListener != null) {
                    settingListener.shareBook(bookInfo);
                    settingListener.hideSettingView();
                }
                AppLogger.statTitleEvent("share");
                break;

            default:
                break;
        }
    }
}
