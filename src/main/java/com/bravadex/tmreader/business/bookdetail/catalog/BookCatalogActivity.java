/*
 * Shows a book's table of contents as a list, with a header of book details above it; the book id
 * and details come from intent extras. onCreate builds the header and list. The first onResume
 * starts a three-step task chain: show loading on the UI thread, load chapters from a catalog
 * source on a worker thread into chapterList, then render them on the UI thread. Tapping a row
 * opens the reader at that chapter index, and a reload request runs the chain again when the
 * network is connected. An optional anchor extra scrolls the list to a header section after the
 * first layout.
 */
package com.bravadex.tmreader.business.bookdetail.catalog;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;

import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.reader.menu.drawer.catalog.CatalogCallback;
import com.bravadex.reader.menu.drawer.catalog.CatalogListView;
import com.bravadex.tmreader.common.framework.page.ActionBarActivity;
import com.bravadex.tmreader.common.utils.ToastHelper;
import com.bravadex.tmreader.reader.business.catalog.CatalogCache;
import com.bravadex.tmreader.reader.business.catalog.CatalogSource;
import com.bravadex.tmreader.reader.model.ChapterInfo;
import com.bravadex.tmreader.reader.api.ReadBookApi;
import com.bravadex.tmreader.common.stats.ReaderStats;
import com.bravadex.reader.theme.ThemeManager;
import com.melnetro.android.main.R;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;

import java.util.List;

public class BookCatalogActivity extends ActionBarActivity {
    private CatalogListView catalogListView;
    private CatalogHeaderView headerView;

    /**
     * Set on the worker thread by loadCatalogData and read by the UI step that follows it and by
     * openChapter; it stays null until a catalog source is found.
     */
    private List<ChapterInfo> chapterList;

    private String bookId;
    private String bookName;
    private int topClass;

    /**
     * Extra that picks a section to scroll to: "1" is the publish-info title and "2" is the
     * catalog title, while empty or "0" means no scroll; it is cleared after one use.
     */
    private String anchor;
    private BookCatalogInfo bookInfo = new BookCatalogInfo();
    private CatalogSource catalogManager;
    /**
     * Makes onResume start the load only the first time, so returning to the page does not reload
     * the catalog.
     */
    private boolean pendingLoad = true;

    CatalogCallback catalogCallback = new CatalogCallback() {

        @Override
        public void onChapterSelected(int position) {
            // Taps are ignored until a chapter list has loaded.
            if (chapterList == null || chapterList.isEmpty()) {
                return;
            }
            openChapter(position);
        }

        @Override
        public boolean canReload() {
            // When offline it shows a toast and returns false without loading; otherwise it runs
            // the same task chain as the first load and returns true.
            if (!NetworkUtils.isNetworkConnected()) {
                ToastHelper.show(R.string.no_net);
                return false;
            }
            loadCatalog();
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
        // bookId is required; without it the page finishes before any view is built.
        if (TextUtils.isEmpty(bookId)) {
            showToast(getString(R.string.params_invalid));
            finish();
            return;
        }
        headerView = new CatalogHeaderView(this);
        headerView.setBookData(bookInfo);
        View footerView = LayoutInflater.from(this).inflate(R.layout.activity_catalog_footer, null);

        catalogListView = new CatalogListView(this);
        catalogListView.addHeaderAndFooter(headerView, footerView);
        initView();
        setContentView(catalogListView);
        setActionBarTitle(bookName);
    }

    private void initView() {
        catalogListView.setNetBook(true);
        catalogListView.setStyleDisable(true);
        // Always uses the default day theme, not the reader's current theme.
        catalogListView.applyTheme(ThemeManager.DEFAULT_THEME_PROVIDER.getDayTheme(), false);
        catalogListView.setCallback(catalogCallback);
        showActionBarShadow(true);
        // The shadow starts fully transparent while the list sits at the top.
        setActionBarShadowAlpha(0);
        catalogListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                showActionBarShadow(true);
                // Once the first row has scrolled off, the shadow is fully opaque.
                if (firstVisibleItem != 0) {
                    setActionBarShadowAlpha(1);
                    return;
                }
                View topView = view.getChildAt(0);
                if (topView != null) {
                    // Alpha grows with how far the first child has scrolled up and is capped at 1;
                    // for example, 24 px scrolled under a 48 px action bar gives 0.5.
                    int scrollY = -topView.getTop();
                    float actionBarHeight = getResources().getDimension(R.dimen.action_bar_height);
                    setActionBarShadowAlpha(Math.min(scrollY / actionBarHeight, 1));
                }
            }
        });
    }

    private void handleIntent(Intent intent) {
        bookId = intent.getStringExtra("bookId");
        bookName = intent.getStringExtra("bookName");
        try {
            // Integer.valueOf throws NumberFormatException for a missing (null) or non-numeric
            // extra, so both cases fall back to 503.
            topClass = Integer.valueOf(intent.getStringExtra("topClass"));
        } catch (NumberFormatException e) {
            topClass = 503;
        }
        bookInfo.description = intent.getStringExtra("description");
        bookInfo.publisher = intent.getStringExtra("tbPublisher");
        bookInfo.pubDate = intent.getStringExtra("tbPubDate");
        bookInfo.isbn = intent.getStringExtra("isbn");
        bookInfo.categoryName = intent.getStringExtra("firstCategoryName");
        anchor = intent.getStringExtra("anchor");
    }

    private void loadCatalog() {
        // The steps run in order, so the worker step sets chapterList before the last UI step
        // renders it.
        getTaskManager("Load_Book_Catalog_Task")
                .next(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public Object onExecute(TaskManager tm, Object arg) {
                        catalogListView.showLoading();
                        return arg;
                    }
                })
                .next(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public Object onExecute(TaskManager tm, Object arg) {
                        loadCatalogData();
                        return arg;
                    }
                })
                .next(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public Object onExecute(TaskManager tm, Object arg) {
                        showCatalog(chapterList);
                        return null;
                    }
                })
                .execute();
    }

    private void loadCatalogData() {
        // The source is looked up once by bookId and topClass and reused on later reloads; if the
        // lookup returns null, chapterList keeps its previous value.
        if (catalogManager == null) {
            catalogManager = CatalogCache.getCatalog(bookId, topClass);
        }
        if (catalogManager != null) {
            catalogManager.load();
            chapterList = catalogManager.getCatalogs();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pendingLoad) {
            pendingLoad = false;
            loadCatalog();
        }
    }

    private void showCatalog(List<ChapterInfo> chapterInfoList) {
        if (catalogListView != null) {
            catalogListView.setNetArticleRead(false);
            catalogListView.setCatalogItems(chapterInfoList, -1, hasCatalogData());
        }
        // With no anchor there is nothing to scroll to.
        if (TextUtils.isEmpty(anchor) || TextUtils.equals(anchor, "0")) {
            return;
        }
        // Scroll to the requested header section once the list has been laid out
        catalogListView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The listener removes itself at once, so the scroll happens only on the first
                // layout pass.
                catalogListView.removeOnLayoutChangeListener(this);
                // An anchor other than "1" or "2" leaves the distance at 0, so the list does not
                // move.
                int distance = 0;
                switch (anchor) {
                    case "1":
                        distance = headerView.getPublishTitleTop();
                        break;
                    case "2":
                        distance = headerView.getCatalogTitleTop();
                        break;
                }
                // Clearing the anchor makes a later showCatalog after a reload return early
                // instead of scrolling again.
                anchor = null;
                catalogListView.scrollListBy(distance);
            }
        });
    }

    private boolean hasCatalogData() {
        // Looks up the source lazily in the same way as loadCatalogData, so it works whichever of
        // the two runs first; the result is passed to setCatalogItems.
        if (catalogManager == null) {
            catalogManager = CatalogCache.getCatalog(bookId, topClass);
        }
        return catalogManager != null && catalogManager.isEmpty();
    }

    private void openChapter(int chapterIndex) {
        // Out-of-range indexes, a missing list and null entries are ignored.
        if (this.chapterList == null || chapterIndex < 0 || chapterIndex >= this.chapterList.size()) {
            return;
        }
        ChapterInfo chapter = this.chapterList.get(chapterIndex);
        if (chapter == null) {
            return;
        }
        // Opens the reader at the chapter index, then logs the selection with the chapter title.
        ReadBookApi.openReaderAtChapter(this, bookId, chapterIndex);
        ReaderStats.logCatalogSelect("BookCatalogActivity", chapter.getTitle());
    }
}
