/*
 * Builds the reader's top bar: a back zone that exits the reader and logs progress, and a row of
 * text menu items keyed by integer ids. All items are added at construction. setMenuPresenter then
 * removes or disables items according to MenuController flags and sets text margins, so it must be
 * called before any click or download update. Clicks are gated by ClickUtils.isValidClick and
 * routed to the controller by item id, mostly with a stats event.
 */
package com.bravadex.reader.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.bravadex.android.readsdk.api.ReaderSdk;
import com.bravadex.android.utils.ClickUtils;
import com.bravadex.android.utils.DisplayUtils;
import com.bravadex.reader.menu.widget.TitleTextButton;
import com.bravadex.tmreader.app.ActionBar;
import com.bravadex.tmreader.common.log.statistics.StatisticsHelper;
import com.bravadex.tmreader.common.stats.ReaderStats;
import com.bravadex.tmreader.reader.menu.R;
import com.bravadex.tmreader.reader.model.ChapterStateCache;
import com.bravadex.tmreader.reader.theme.ThemePalette;
import com.bravadex.tmreader.ui.SafeClickListener;
import com.bravadex.tmreader.ui.drawable.TintUtils;
import com.bravadex.tmreader.ui.menu.MenuItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TitleView extends ActionBar implements MenuItem.OnItemClickListener {
    private TitleTextButton readOriginItem;
    private TitleTextButton commentItem;
    private MenuController menuPresenter;
    /**
     * Holds each button created by addTextItem, in creation order, for the theme and margin loops.
     */
    private List<TitleTextButton> menuButtons = new ArrayList<>();

    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData();
    }

    private void initData() {
        initActionBar();
        addMenuItems();
        setOnMenuItemClickListener(this);
        setClickable(true);
        // The back zone checks isValidClick again inside SafeClickListener. Exiting runs before
        // the progress log, and the log is skipped when getReaderApi returns null.
        setLeftZoneOnClickListener(new SafeClickListener() {
            @Override
            public void onValidClick(View v) {
                if (!ClickUtils.isValidClick()) {
                    return;
                }
                menuPresenter.exitReader();
                ReaderSdk readerSdk = menuPresenter.getReaderApi();
                if (readerSdk != null) {
                    ReaderStats.logExit(readerSdk.getProgress(), "menu_button");
                }
            }
        });

    }

    private void initActionBar() {
        setMenuZonesItemBackground(0);
        setImgZoneBackgroundResource(0);
        setLeftTitle(null);
        setBackImageViewVisible(true);
    }

    // item ids: 1 comment, 2 download, 3 share, 4 detail, 5 listen, 6 read origin
    private void addMenuItems() {
        // Only the read-origin and comment buttons are kept in fields, for the dot and
        // comment-count updates.
        readOriginItem = addTextItem(6, R.string.read_origin_book);
        addTextItem(5, R.string.listen);
        addTextItem(2, R.string.download);
        commentItem = addTextItem(1, R.string.comment);
        addTextItem(3, R.string.share);
    }

    private TitleTextButton addTextItem(int itemId, int titleId) {
        TitleTextButton button = new TitleTextButton(getContext());
        button.setText(titleId);
        // Every item except share (id 3) shows a divider.
        button.setDividerVisible(itemId != 3);
        // Every button stays in menuButtons even after its MenuItem is removed, so the margin and
        // theme loops reach removed items too.
        menuButtons.add(button);
        MenuItem item = new MenuItem(getContext(), itemId, button);
        item.setKeepOpen(true);
        addMenuItem(item);
        return button;
    }

    protected void setMenuPresenter(MenuController presenter) {
        this.menuPresenter = presenter;
        // Removes the listen, comment, read-origin and detail ids when their flags are false, with
        // updateDownloadItem running in between. When read-origin stays, its dot follows
        // shouldShowOriginBookTip.
        if (!presenter.isVoiceReadingSupported()) {
            removeMenuItem(5);
        }
        updateDownloadItem();
        if (!presenter.isCommentEnabled()) {
            removeMenuItem(1);
        }
        if (!presenter.isOriginalBookAvailable()) {
            removeMenuItem(6);
        } else {
            readOriginItem.setDotVisible(presenter.shouldShowOriginBookTip());
        }
        if (!presenter.isPaidBook()) {
            removeMenuItem(4);
        }

        // An error code of 801 gives every button a 24 dp text margin; any other code gives 12 dp.
        // dip2px converts the value to pixels first.
        if (presenter.getErrorCode() == 801) {
            int margin = DisplayUtils.dip2px(getContext(), 24);
            for (TitleTextButton item : menuButtons) {
                item.setTextViewMargin(margin);
            }
        } else {
            int margin = DisplayUtils.dip2px(getContext(), 12);
            for (TitleTextButton item : menuButtons) {
                item.setTextViewMargin(margin);
            }
        }
    }

    /**
     * Download (id 2) is removed when payment is not required. When payment is required but the
     * book is free and the chapter is not VIP, it stays but is disabled; otherwise it is left as
     * is. Needs menuPresenter set.
     */
    public void updateDownloadItem() {
        if (!menuPresenter.isPaymentRequired()) {
            removeMenuItem(2);
        } else if (menuPresenter.isFree() && !menuPresenter.isVipChapter()) {
            disableMenuItem(2);
        }
    }

    public void setReadOriginChecked(boolean checked) {
        readOriginItem.setDotVisible(checked);
    }

    /**
     * The badge is empty for zero or negative counts, shows the number for 1 to 99, and "99+"
     * above that; for example, 150 shows "99+".
     */
    public void setCommentCount(int count) {
        if (count <= 0) {
            commentItem.setNumberTip("");
        } else if (count <= 99) {
            commentItem.setNumberTip(String.valueOf(count));
        } else {
            commentItem.setNumberTip("99+");
        }
    }

    protected void applyTheme(ThemePalette themePalette, boolean isNightMode) {
        setBackgroundResource(themePalette.getTintColor());
        // set action-bar back icon
        setLeftZoneImageDrawable(TintUtils.getTintedDrawableRes(R.drawable
                        .img_action_bar_back_day_n,
                themePalette.getHighlightColor()));

        setNightMode(isNightMode);
        for (TitleTextButton item : menuButtons) {
            item.setThemeInfo(themePalette);
        }
    }

    /**
     * Download (id 2) always calls onBuyClick, then logs "buy" for VIP chapters and
     * "open_download" otherwise. Listen (id 5) logs nothing here.
     */
    @Override
    public void onItemClick(MenuItem item) {
        if (!ClickUtils.isValidClick()){
            return;
        }
        ChapterStateCache model = menuPresenter.getBookModel();
        switch (item.getItemId()) {
            case 1:
                menuPresenter.openComments(model);
                ReaderStats.logSimpleEvent("comment");
                break;
            case 2:
                menuPresenter.onBuyClick();
                if (menuPresenter.isVipChapter()) {
                    ReaderStats.logEvent("buy");
                    break;
                }
                ReaderStats.logEvent("open_download");
                break;
            case 3:
                menuPresenter.shareBook(model);
                ReaderStats.logEvent("share");
                break;
            case 4:
                menuPresenter.openBookDetail(model);
                ReaderStats.logEvent("detail");
                break;
            case 5:
                menuPresenter.startVoiceReading();
                break;
            case 6:
                // The event is recorded before openOriginalBook runs.
                reportSeeOriginal();
                menuPresenter.openOriginalBook();
                break;
            default:
                break;
        }
    }

    private void reportSeeOriginal() {
        // The book id is the only parameter; the initial capacity of 8 only sizes the map's table.
        Map<String, String> params = new HashMap<String, String>(8);
        params.put("book_id", menuPresenter.getBookId());
        StatisticsHelper.UTRecordApi.recordEventWithParams("page_miaodu_reader", "page_miaodu_reader_see_original", params);
    }

}
