/*
 * An activity that shows the chapter catalog of a book given through intent extras, and opens the
 * reader at a chosen chapter. onCreate reads the extras into bookInfo, ends the activity for an
 * empty id or a source other than 1, then builds a CatalogView with a header, a footer and a
 * scroll-driven action bar shadow. Loading starts from onResume while needReload is set. A task
 * chain shows a loading state, fills catalogList through a lazily created CatalogModel on a worker
 * thread, then passes the list to the view. catalogList and catalogModel are shared by that chain,
 * the data provider and the click listener.
 */
package com.melnetro.android.features.bookdetail.catalog;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;

import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.UrlUtils;
import com.melnetro.android.app.ActionBarActivity;
import com.melnetro.android.common.format.FormatDetector;
import com.melnetro.android.core.log.AppLogger;
import com.melnetro.android.features.bookshelf.model.BookItem;
import com.melnetro.android.main.R;
import com.melnetro.android.reader.api.ReaderNavigator;
import com.melnetro.android.reader.business.catalog.CatalogModel;
import com.melnetro.android.reader.business.catalog.CatalogModelFactory;
import com.melnetro.android.reader.business.view.CatalogDataProvider;
import com.melnetro.android.reader.business.view.CatalogView;
import com.melnetro.android.reader.business.view.CatalogViewListener;
import com.melnetro.android.reader.model.CatalogBookInfo;
import com.melnetro.android.reader.model.CatalogItem;
import com.melnetro.android.reader.model.CatalogViewDownloadInfo;
import com.melnetro.android.reader.util.ToastHelper;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;

import java.util.List;

public class BookCatalogActivity extends ActionBarActivity{
    private BookData bookInfo = new BookData();// 书本信息
    /**
     * Null until the first load. It is written by the worker step and read on the UI thread by the
     * provider, the click handler and showCatalog.
     */
    private List<CatalogItem> catalogList;// 目录数据
    /**
     * Starts true so the first onResume loads the catalog. openChapter sets it again, so returning
     * from the reader reloads.
     */
    private boolean needReload = true;
    private CatalogView catalogView;
    /**
     * Created by loadCatalogInBackground or prepareUpdate, whichever runs first. The factory may
     * return null, and both callers check for that.
     */
    private CatalogModel catalogModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());

        // handleIntent must run first. An empty bookId ends the activity before any view is built.
        if (TextUtils.isEmpty(bookInfo.bookId)) {
            showToast(getString(R.string.params_invalid));
            finish();
            return;
        }

        // bookSource defaults to 1 when the extra is absent or unparsable. Only an explicit other
        // value, for example "2", is rejected here.
        if (1 != bookInfo.bookSource) {
            showToast(getString(R.string.unsupported_book));
            finish();
            return;
        }

        // The view must exist before initView configures it, and the configured view is then set
        // as content.
        catalogView = new CatalogView(this);
        initView();
        setContentView(catalogView);
        setActionBarTitle(bookInfo.bookName);
    }

    // 初始化目录所需要的信息
    private void initView() {
        catalogView.setTitleRegionVisibility(false);
        catalogView.setDownloadRegionVisibility(false);
        catalogView.setSelectedCurrentItem(false);
        catalogView.setDefaultTheme(true);
        catalogView.setNetBook(true);
        catalogView.setDataProvider(dataProvider);
        catalogView.setCatalogListener(catalogListener);

        CatalogAdapter catalogAdapter = new CatalogAdapter(this);
        catalogAdapter.setBookData(bookInfo);
        catalogView.addHeaderView(catalogAdapter);
        catalogView.addFooterView(LayoutInflater.from(this).inflate(R.layout.activity_catalog_footer, null));

        showActionBarShadow(true);
        // The shadow starts fully transparent while the list is at its top.
        setActionBarShadowAlpha(0.0f);

        catalogView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                            int totalItemCount) {
                showActionBarShadow(true);

                // Once the first row has scrolled out of sight, the shadow is fully opaque.
                if (firstVisibleItem != 0) {
                    setActionBarShadowAlpha(1);
                    return;
                }

                View itemView = view.getChildAt(0);

                // There is no child before the list is laid out, so the alpha is left unchanged.
                if (itemView == null) {
                    return;
                }

                // 滚动的距离
                int scrollY = -itemView.getTop();

                float titleHeight = getResources().getDimension(R.dimen.action_bar_height);
                // The int distance is divided by a float height, so this is float division. For
                // example, a top of -30 with a height of 60 gives 0.5, and a top of -90 caps at 1.
                float alpha = Math.min(scrollY / titleHeight, 1);
                setActionBarShadowAlpha(alpha);

            }
        });
    }

    /**
     * Only bookId is checked afterwards. bookType falls back to 2 when the extra is missing, and
     * the string extras may be null.
     */
    private void handleIntent(Intent intent) {
        bookInfo.bookId = intent.getStringExtra("bookId");
        bookInfo.bookType = intent.getIntExtra("bookType", 2);
        bookInfo.bookName = intent.getStringExtra("bookName");
        bookInfo.topClass = intent.getStringExtra("topClass");
        bookInfo.format = intent.getStringExtra("format");
        bookInfo.description = intent.getStringExtra("description");
        bookInfo.tbPublisher = intent.getStringExtra("tbPublisher");
        bookInfo.tbPubDate = intent.getStringExtra("tbPubDate");
        bookInfo.isbn = intent.getStringExtra("isbn");
        bookInfo.firstCategoryName = intent.getStringExtra("firstCategoryName");

        String bookSource = intent.getStringExtra("bookSource");
        // Set before parsing so that a missing or non-numeric extra leaves 1. The
        // NumberFormatException from "abc" is only printed.
        bookInfo.bookSource = 1;
        if (!TextUtils.isEmpty(bookSource)) {
            try {
                bookInfo.bookSource = Integer.valueOf(bookSource);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void loadCatalog() {

        // The tasks are added in this order: a loading state on the UI thread, the fetch on a
        // worker thread, then the display on the UI thread. The last step reads the catalogList
        // field the worker step set.
        getTaskManager("Load_Book_Catalog_Task")
                        .addTask(new Task(Task.RunningStatus.UI_THREAD) {
                            @Override
                            public Object onExecute(TaskManager taskManager, Object args) {
                                // 在ui线程中显示加载目录的引导页
                                catalogView.showLoading();
                                return args;
                            }
                        }).addTask(new Task(Task.RunningStatus.WORK_THREAD) {
                            @Override
                            public Object onExecute(TaskManager taskManager, Object args) {
                                // 在后台线程中获取目录数据
                                loadCatalogInBackground();
                                return args;
                            }
                        }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
                            @Override
                            public Object onExecute(TaskManager taskManager, Object args) {
                                // 在ui线程中显示目录数据
                                showCatalog(catalogList);
                                return null;
                            }
                        }).execute();
    }

    private void loadCatalogInBackground() {

        // The model is kept across reloads, so a refresh reuses the same instance.
        if (catalogModel == null) {
            catalogModel = CatalogModelFactory.create(bookInfo.bookId, bookInfo.bookType,  bookInfo.format);
        }
        // With no model, catalogList keeps its previous value, which may be null, and showCatalog
        // receives that.
        if (null != catalogModel) {
            catalogModel.prepare();

            // 获取目录数据
            catalogList = catalogModel.getCatalogList();
            // An empty or missing cached list triggers refreshCatalog(false) and a second read.
            // The result can still be null or empty.
            if (catalogList == null || catalogList.isEmpty()) {
                catalogModel.refreshCatalog(false);
                catalogList = catalogModel.getCatalogList();
            }
        }
    }

    /**
     * Field initializers run at construction, before onCreate, so initView can register this
     * listener and the provider.
     */
    CatalogViewListener catalogListener = new CatalogViewListener() {
        @Override
        public void onJumpToReader() {
        }

        // A refresh reruns the whole load chain only when connected. Otherwise a toast is shown
        // and the current list stays.
        @Override
        public void onRefreshClick() {
            // 网络目录：点击<刷新>按钮时调用
            if (NetworkUtils.isNetworkConnected()) {
                BookCatalogActivity.this.loadCatalog();
            } else {
                ToastHelper.show(R.string.no_net);
            }
        }

        @Override
        public void onCatalogItemClick(int catalogItemIndex) {
            // 目录点击listener
            if (catalogList == null || catalogList.isEmpty()) {
                return;
            }
            // openChapter checks the index range again.
            openChapter(catalogItemIndex);
        }

        @Override
        public void onCollectClick() {

        }

        @Override
        public void onCatalogOrderChanged() {

        }

        @Override
        public void onDownloadClick(CatalogViewDownloadInfo catalogViewDownloadInfo) {

        }
    };

    // 提供目录信息
    CatalogDataProvider dataProvider = new CatalogDataProvider() {
        @Override
        public List<CatalogItem> getCatalogList() {
            // Returns the shared field directly, so the view sees null until the first load
            // finishes.
            return catalogList;
        }

        @Override
        public boolean isAutoBuy() {
            return false;
        }

        @Override
        public int getBoughtChapterCount() {
            return 0;
        }

        // Creates the model the same way the background load does. Returns false when no model can
        // be made.
        @Override
        public boolean prepareUpdate() {
            if (null == catalogModel) {
                catalogModel = CatalogModelFactory
                                .create(bookInfo.bookId, bookInfo.bookType,  bookInfo.format);
            }
            return null != catalogModel && catalogModel.prepareUpdate();
        }

        @Override
        public CatalogBookInfo getBookInfo() {
            if (bookInfo != null) {
                CatalogBookInfo catalogBookInfo = new CatalogBookInfo();
                catalogBookInfo.setBookId(bookInfo.bookId);
                catalogBookInfo.setBookName(bookInfo.bookName);
                catalogBookInfo.setBookSource(bookInfo.bookSource);
                catalogBookInfo.setFormat(bookInfo.format);

                String topClass = bookInfo.topClass;
                // Used when topClass is null or not numeric, since Integer.valueOf throws for
                // both. openChapter instead passes 0 as the fallback to UrlUtils.parseInt.
                int topClassInt = 502;
                try {
                    topClassInt = Integer.valueOf(topClass);
                } catch (Exception e) {
                }

                catalogBookInfo.setTopClass(topClassInt);
                return catalogBookInfo;
            }

            return null;
        }
    };

    private void showCatalog(List<CatalogItem> catalogItems) {
        if (catalogView != null) {
            // Comparing from the literal keeps this false, not a crash, if getFormatType returns
            // null.
            boolean isNovel = "1".equals(FormatDetector.getFormatType(bookInfo.format));
            catalogView.setCatalogData(catalogItems, isNovel);
        }
    }

    private void openChapter(int catalogIndex) {
        // An index outside the list, or a null list, opens nothing.
        if (catalogList != null && catalogIndex >= 0 && catalogIndex < catalogList.size()) {

            CatalogItem catalogItem = catalogList.get(catalogIndex);
            if (catalogItem != null) {
                BookItem item = new BookItem();
                item.setBookSource(bookInfo.bookSource);
                item.setBookId(bookInfo.bookId);
                item.setBookType(bookInfo.bookType);
                item.setBookName(bookInfo.bookName);
                item.setFormat(bookInfo.format);
                item.setChapterId(catalogItem.getChapterId());
                item.setChapterIndex(catalogItem.getChapterIndex());
                item.setChapterName(catalogItem.getChapterName());
                item.setTopClass(UrlUtils.parseInt(bookInfo.topClass, 0));

                // The reader gets a BookItem built from the book data plus this chapter's id,
                // index and name.
                ReaderNavigator.openReader(this, item, catalogIndex);
                needReload = true;
                AppLogger.log("BookCatalogActivity", catalogItem.getChapterName());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before loading, so later resumes do nothing until openChapter sets
        // it again.
        if (needReload) {
            needReload = false;
            loadCatalog();
        }
    }

}
