/*
 * Hosts the catalog drawer: a header with book info, the chapter list, and a footer with download
 * controls. A presenter must be set through setDrawerPresenter before any data loads. It supplies
 * the book, chapters and current position, and it receives chapter picks and reload checks through
 * the CatalogCallback installed there. refreshAndScroll and requestRefresh post a message to a
 * main-looper Handler, so loadData runs later on the main thread. Download info is passed straight
 * to the footer.
 */
package com.bravadex.reader.menu.drawer.catalog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.bravadex.android.utils.CollectionUtils;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.reader.menu.drawer.DrawerContract;
import com.bravadex.tmreader.reader.api.ReaderSettings;
import com.bravadex.tmreader.reader.menu.R;
import com.bravadex.tmreader.reader.model.ChapterInfo;
import com.bravadex.tmreader.reader.model.CatalogViewDownloadInfo;
import com.bravadex.tmreader.reader.systembar.CutoutScreenAdapter;
import com.bravadex.tmreader.reader.theme.ThemePalette;
import com.melnetro.android.bookinfo.PayBookInfo;

import java.util.List;

/**
 * 目录视图
 */
public class CatalogView extends LinearLayout {

    private Context mContext;
    private ThemePalette theme;
    private CatalogHeadView headView;
    private CatalogListView catalogListView;
    private CatalogFooterView footerView;
    private View topMarginView;
    private DrawerContract.Presenter drawerPresenter;
    /**
     * Message code that the handler below turns into loadData; any other code is ignored.
     */
    private final int refreshMessage = 8193;
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == refreshMessage) {
                loadData();
            }
        }
    };

    public CatalogView(Context context) {
        this(context, null);
    }

    public CatalogView(Context context, AttributeSet atts) {
        super(context, atts);
        mContext = context;
        initView(context);
        refreshTheme();
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.reader_catalog, this);
        headView = (CatalogHeadView) findViewById(R.id.reader_catalog_title_rl);
        catalogListView = (CatalogListView) findViewById(R.id.catalog_list);
        footerView = (CatalogFooterView) findViewById(R.id.reader_catalog_below);
        topMarginView = findViewById(R.id.top_margin);
        // The spacer is as tall as the status bar; loadData makes it visible when a display cutout
        // is available.
        topMarginView.getLayoutParams().height = CommonUtils.getStatusBarHeight(mContext);
    }

    public void setDrawerPresenter(final DrawerContract.Presenter presenter) {
        drawerPresenter = presenter;
        footerView.setDrawerPresenter(presenter);
        // Chapter picks arrive here as flat indexes, and a reload is allowed only while the
        // presenter reports that it has a catalog.
        catalogListView.setCallback(new CatalogCallback() {
            @Override
            public void onChapterSelected(int index) {
                presenter.selectMark(index);
            }

            @Override
            public boolean canReload() {
                // 是否可以重新加载目录
                return presenter.hasCatalog();
            }
        });
    }

    public void refreshAndScroll() {
        refreshTheme();
        // The flag is set before posting, so the load that follows scrolls the list to the current
        // chapter once.
        catalogListView.setScrollToPosition(true);
        handler.sendMessage(handler.obtainMessage(refreshMessage));
    }

    private void refreshTheme() {
        applyTheme(ReaderSettings.getInstance(mContext).getReaderTheme(), ReaderSettings.getInstance(mContext).isNightMode());
    }

    private void applyTheme(ThemePalette theme, boolean isNightMode) {
        if (theme == null) {
            return;
        }
        // Palettes are compared by reference: passing the same object again returns here without
        // touching any child view.
        if (this.theme != null && this.theme == theme) { // 主题未变化
            return;
        }

        this.theme = theme;
        topMarginView.setBackgroundResource(this.theme.getTintColor());
        headView.setBackgroundResource(this.theme.getTintColor());
        footerView.setBackgroundResource(this.theme.getTintColor());

        headView.applyTheme(this.theme, isNightMode);
        catalogListView.applyTheme(this.theme, isNightMode);
        footerView.applyTheme(this.theme, isNightMode);
    }

    /**
     * Does nothing until both a presenter and its book exist.
     */
    private void loadData() {
        if (drawerPresenter == null) {
            return;
        }
        PayBookInfo book = drawerPresenter.getBook();
        if (book == null) {
            return;
        }
        if (CutoutScreenAdapter.isCutoutAvailable()) { // 处理刘海屏
            topMarginView.setVisibility(VISIBLE);
        }

        // Forces grouped (not net-article) mode and enables the reload button for the error state
        // before the chapters are handed over.
        catalogListView.setNetArticleRead(false);
        catalogListView.setNetBook(true);
        List<ChapterInfo> catalogItems = drawerPresenter.getCatalogItems();

        // 1.设置catalogItems
        catalogListView.setCatalogItems(catalogItems, drawerPresenter.getCurrentChapter(), drawerPresenter.isCatalogEmpty());

        int totalCount = catalogItems != null ? catalogItems.size() : 0;
        int index = drawerPresenter.getCurrentChapterIndex();
        // The chapter index is divided by 100, e.g. index 25 gives 0.25, and passed to the header
        // with the chapter count.
        float progress = index / 100.0f;
        headView.bindBookInfo(book, totalCount, progress);

        // Only a non-empty catalog triggers refreshCatalog, so an empty or failed catalog does not
        // ask the presenter again from here.
        if (!CollectionUtils.isEmpty(catalogItems) && drawerPresenter != null) {
            // 2.有目录数据后请求刷新目录
            drawerPresenter.refreshCatalog();
        }
    }

    /**
     * Posts the same reload as refreshAndScroll but does not reread the theme or request a scroll.
     */
    public void requestRefresh() {
        handler.sendMessage(handler.obtainMessage(refreshMessage));
    }

    public void setDownloadButton(CatalogViewDownloadInfo downloadInfo) {
        footerView.setDownloadButton(downloadInfo);
    }

    public void updateDownloadInfo(CatalogViewDownloadInfo downloadInfo) {
        footerView.updateDownloadButton(downloadInfo);
    }

}
