/*
 * Shows a book's detail web page inside the browser activity and lays a native bottom bar over it
 * with bookmark, read and a shared buy-or-download button. The page reports its header height, a
 * color callback name and a book JSON through onPageLoadSuccess. handleBookInfo then loads the
 * shelf and download records and a cover-derived tint on a worker task, and builds or updates the
 * bar on the UI thread. BottomBarState holds the computed titles and flags that showBottomBar and
 * the update methods copy into the buttons. Download, account and purchase callbacks, plus a cache
 * check on resume, feed back into that state, while scrolling fades the action bar in over the
 * page header.
 */
package com.melnetro.android.features.bookdetail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import com.bravadex.android.core.imageloader.api.ImageLoaderManager;
import com.bravadex.android.core.imageloader.data.ImageResult;
import com.bravadex.android.service.share.ShareInfo;
import com.bravadex.android.utils.Logger;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.ThreadUtils;
import com.melnetro.android.AppConfig;
import com.melnetro.android.data.book.BookInfo;
import com.melnetro.android.activity.MainActivity;
import com.melnetro.android.app.ActionBar;
import com.melnetro.android.app.ActionBarConfig;
import com.melnetro.android.app.ActionBarInterface;
import com.melnetro.android.app.ActivityHelper;
import com.melnetro.android.app.url.AppUrls;
import com.melnetro.android.core.account.AccountInfo;
import com.melnetro.android.core.account.AccountManager;
import com.melnetro.android.core.account.AccountUtils;
import com.melnetro.android.core.account.OnAccountStatusChangedListener;
import com.melnetro.android.core.browser.BrowserActivity;
import com.melnetro.android.core.browser.js.JsResult;
import com.melnetro.android.core.browser.js.JsonParams;
import com.melnetro.android.core.browser.js.WebBaseJavascriptObject;
import com.melnetro.android.core.browser.webkit.BaseWebView;
import com.melnetro.android.core.buy.api.BuyCallback;
import com.melnetro.android.core.buy.api.BuyInfo;
import com.melnetro.android.core.buy.api.BuyManager;
import com.melnetro.android.core.buy.api.OrderStatus;
import com.melnetro.android.core.external.share.ShareBuilder;
import com.melnetro.android.core.log.statistics.event.StatisticsLogger;
import com.melnetro.android.features.bookdownload.DownloadInfo;
import com.melnetro.android.features.bookdownload.DownloadListener;
import com.melnetro.android.features.bookdownload.DownloadManager;
import com.melnetro.android.features.bookdownload.DownloadStartListener;
import com.melnetro.android.features.bookdownload.DownloadStateHelper;
import com.melnetro.android.features.bookshelf.model.BookItem;
import com.melnetro.android.features.bookshelf.data.BookShelfBookmarkHelper;
import com.melnetro.android.features.bookshelf.data.BookShelfManager;
import com.melnetro.android.main.R;
import com.melnetro.android.graphics.ImageColorUtils;
import com.melnetro.android.reader.api.ReaderNavigator;
import com.melnetro.android.reader.cache.BookCache;
import com.melnetro.android.reader.business.BookPublicationHelper;
import com.melnetro.android.reader.toast.ToastHelper;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;
import com.melnetro.android.ui.menu.ActionMenuItem;
import com.melnetro.android.ui.pullrefresh.PullToRefreshView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BookDetailActivity extends BrowserActivity {
    private static final boolean DEBUG = AppConfig.DEBUG;
    private static final String TAG = "BookDetailActivity";

    private ActionMenuItem shareItem;

    private BookDetailBottomBar bottomBar;

    /**
     * Single instance for the activity's lifetime. updateBottomButtons fills it and the bottom-bar
     * methods read from it, so titles and flags survive the bar being built once and updated
     * later.
     */
    private BottomBarState bottomBarState = new BottomBarState();

    // 底部详情条
    private BookDetailBottomBar.BottomBarButton bookmarkButton;
    /**
     * Bookmark, read and download buttons are created in showBottomBar. downloadButton stays null
     * when the first build has neither buy nor download visible, until showDownloadButton creates
     * it.
     */
    private BookDetailBottomBar.BottomBarButton readButton;
    private BookDetailBottomBar.BottomBarButton downloadButton;
    private View bottomView;
    /**
     * ARGB tint derived from the cover in loadBackgroundColor and 0 until a cover loads. It is
     * written on a worker thread and read on the UI thread by scrolling and applyBackgroundColor.
     */
    private int backgroundColor;
    /**
     * Created on first use in updateBottomButtonState and then reused, so its state can tell
     * whether a cache check is still running.
     */
    private TaskManager taskManager;

    /**
     * Assigned only on the UI thread at the end of handleBookInfo, but also read from worker
     * tasks; volatile makes the latest assignment visible to them. It is null until the first
     * valid book loads, which share2 checks for.
     */
    private volatile BookInfo bookInfo;
    /**
     * Name of the page's JavaScript callback, taken from the bgcolorJs field and passed to
     * buildSetColorJs.
     */
    private String bgColorJs;

    /**
     * Page header height in dp from the infoHeight field; it is -1 until onPageLoadSuccess runs.
     */
    private int infoHeight = -1;
    /**
     * Book status as last seen here. updateBottomButtonState compares against it so that
     * onBookBought fires once when the status turns 1.
     */
    private int bookStatus;

    /**
     * Builds the launch intent with the url from bookId and topClass, the name as both title and
     * bookName, and login checking off. onCreate rebuilds the url from the same extras.
     */
    public static void start(Activity activity, String bookId, String bookName, String topClass) {
        final String url = AppUrls.buildBookUrl(bookId, topClass);

        Intent intent = new Intent(activity, BookDetailActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", bookName);
        intent.putExtra("extra_check_login", false);
        intent.putExtra("bookId", bookId);
        intent.putExtra("topClass", topClass);
        intent.putExtra("bookName", bookName);

        ActivityHelper.startActivity(activity, intent);
        ActivityHelper.applyDefaultAnimation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The url extra is rebuilt only when both bookId and topClass are non-empty; otherwise the
        // url the intent already carried stays. extra_check_login is forced false either way, and
        // both writes happen before super.onCreate runs.
        Intent intent = getIntent();
        String bookId = intent.getStringExtra("bookId");
        String topClass = intent.getStringExtra("topClass");
        if (!TextUtils.isEmpty(bookId) && !TextUtils.isEmpty(topClass)) {
            String url = AppUrls.buildBookUrl(bookId, topClass);
            intent.putExtra("url", url);
        }
        intent.putExtra("extra_check_login", false);

        String bookName = intent.getStringExtra("bookName");

        setActionBarMode(ActionBarInterface.ActionBarMode.HOVER);
        setContentViewFullScreen(true);
        super.onCreate(savedInstanceState);

        setupActionBar(bookName);

        // Removed again in onDestroy. A change of user id reloads the page.
        AccountManager.getInstance().addListener(accountListener);

        View bottomContainer = getBottomViewContainer();
        if (bottomContainer != null) {
            // Sizes the bottom container to the tab bar height, the same height showBottomBar
            // later gives the bar's view.
            int height = (int) getResources().getDimension(R.dimen.tabhost_bar_height);
            bottomContainer.getLayoutParams().height = height;
        }
    }

    /**
     * Starts the action bar fully see-through: title alpha 0, background alpha 0, no shadow and a
     * transparent status bar tint. The top margin places it below the status bar in the
     * full-screen layout, and onScrollChanged raises these alphas as the page scrolls.
     */
    private void setupActionBar(String bookName) {
        ActionBar actionBar = getBdActionBar();
        setActionBarTitle(bookName);
        setActionBarShadowAlpha(0);

        if (actionBar != null) {
            actionBar.setTitleAlpha(0);

            int statusBarHeight = ActionBarConfig.getStatusBarHeight();
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) actionBar.getLayoutParams();
            params.topMargin = statusBarHeight;

            actionBar.setBackgroundAlpha(0);
        }

        setStatusBarTintColor(getResources().getColor(R.color.transparent));
        // Pull-to-refresh stays enabled, but onPullDownToRefresh ends each pull at once.
        mTBPullToRefreshBrowserView.setShowLoadingLayoutPullContent(false);
        setPullRefreshEnabled(true);
    }

    /**
     * Fades the action bar in across the page header, with decorHeight being infoHeight converted
     * to pixels. Take decorHeight 300: the background alpha rises over the first third (y 50 gives
     * 50*3/300*255 = 127) and is only set while y < 100. The title alpha goes from 0 at y 100 to 1
     * at y 300. Past y 300 the shadow grows until it is fully shown one action bar height further
     * down.
     */
    @Override
    protected void onScrollChanged(BaseWebView webView, int x, int y, int scrollX, int scrollY) {
        // 需要最新的backgroundColor设置
        ActionBar actionBar = getBdActionBar();
        actionBar.setBackgroundColor(backgroundColor);

        float decorHeight = ThreadUtils.dip2px(getApplicationContext(), infoHeight);

        if (y < decorHeight / 3) {
            actionBar.setBackgroundAlpha(Math.min((int) (y * 3 / decorHeight * 255.f), 255));
        }
        // For y below a third of the header this value is negative; min caps it at 1 from the
        // header bottom on.
        actionBar.setTitleAlpha(Math.min((y - decorHeight / 3) / (2 * decorHeight / 3), 1.0f));

        if (y > decorHeight) {
            // Shadow alpha is the distance scrolled past the header divided by the action bar
            // height, capped at 1.
            setActionBarShadowAlpha(Math.min((y - decorHeight) / getResources().getDimension(R.dimen
                    .action_bar_height), 1.0f));
            showActionBarShadow(true);
        } else {
            setActionBarShadowAlpha(0);
        }
    }

    @Override
    protected void onLoginReady() {
        // The title is set instead from the bookName extra in setupActionBar and later from the
        // parsed book.
        super.onLoginReady();

        // 禁止读取网页中的标题
        setAutoSetTitleFromWeb(false);
    }

    @Override
    public void onCreateOptionsMenuItems(ActionBar actionBar) {
        super.onCreateOptionsMenuItems(actionBar);
    }

    @Override
    public void onOptionsMenuItemSelected(ActionMenuItem item) {
        super.onOptionsMenuItemSelected(item);

        // Item 1 opens the bookshelf tab in MainActivity. Item 2 is the share item that
        // initShareItem adds with that id.
        switch (item.getItemId()) {
            case 1:
                MainActivity.startWithTab(this, "tag_bookshelf");
                break;
            case 2:
                share2();
                break;
        }
    }

    /**
     * 初始化分享按钮
     */
    private void initShareItem() {
        // The null check makes repeated handleBookInfo calls add the share icon only once.
        if (shareItem == null) {
            shareItem = new ActionMenuItem(this, 2,
                    "", R.drawable.share_img_selector);
            shareItem.setVisible(true);
            getBdActionBar().addMenuItem(shareItem);
        }
    }

    /**
     * Needs a network connection and a loaded bookInfo, and shows a toast otherwise. It then
     * shares the cover, name, author and a link built from the book id through ShareBuilder.
     */
    private void share2() {
        if (!NetworkUtils.isNetworkConnected()) {
            showToast(getString(R.string.no_network));
            return;
        }

        if (bookInfo == null) {
            showToast(getString(R.string.common_error));
            return;
        }

        ShareBuilder builder = new ShareBuilder(this,
                "2", "BookDetailActivity");
        builder.setImageUrl(bookInfo.getCoverUrl()).setTitle(bookInfo.getBookName())
                .setShareInfo(new ShareInfo(bookInfo.getBookId(), bookInfo.getBookName(),
                        bookInfo.getAuthor(), bookInfo.getCoverUrl()))
                .setLink(AppUrls.getShareUrl(bookInfo.getBookId()))
                .setDescription(getResources().getString(R.string.share_text))
                .share();


    }

    @Override
    protected void onPullDownToRefresh(PullToRefreshView refreshView) {
        // Any pull that is in progress is finished with zero delay; this override starts no
        // reload.
        if (isPullRefreshing()) {
            finishRefreshDelayed(0);
        }
    }

    @Override
    protected WebBaseJavascriptObject createDefaultJsObject() {
        // Wraps the default bridge so that a page-triggered error page also hides the native
        // bottom bar.
        return new WebBaseJavascriptObjectWrapper(this) {
            @JavascriptInterface
            @Override
            public String showErrorPage(String path) {
                // JavascriptInterface methods are called on a WebView background thread, so the
                // view change is posted to the UI thread before the default handling runs.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setBottomBarVisible(false);
                    }
                });
                return super.showErrorPage(path);
            }
        };
    }

    @Override
    protected void onPageLoadSuccess(String params) {
        super.onPageLoadSuccess(params);

        if (DEBUG) {
            Logger.i(TAG, "onPageLoadSuccess:" + params);
        }

        JsonParams jsonParams = new JsonParams(params);
        int infoHeight = jsonParams.getInt("infoHeight");
        bgColorJs = jsonParams.getString("bgcolorJs");
        this.infoHeight = infoHeight;

        BookInfo bookInfo = null;
        String userId = AccountUtils.getUserId();

        // A missing bookInfo field or bad JSON is only printed. With no parsed book, bookStatus
        // and the bottom bar stay as they were.
        try {
            JSONObject jsonObject = new JSONObject(params);
            String response = jsonObject.getString("bookInfo");
            bookInfo = BookPublicationHelper.parseBookInfo(userId, response, true);
            if (bookInfo != null) {
                // Records the page's status as the baseline that updateBottomButtonState compares
                // against.
                bookStatus = bookInfo.getBookStatus();
                setActionBarTitle(bookInfo.getBookName());
                handleBookInfo(bookInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the given callback name around a result that carries _result success and the current
     * backgroundColor as #rrggbb.
     */
    public String buildSetColorJs(String callback) {
        JsResult result = new JsResult();
        result.put("_result", "success");
        Logger.d(TAG, "buildSetColorJs: " + String.format("#%x", backgroundColor));
        // "%08x" always gives eight hex digits, and substring(2) drops the alpha pair, so
        // 0xFFF0EEEC becomes "#f0eeec".
        String color = String.format("%08x", backgroundColor);
        if (!TextUtils.isEmpty(color)) {
            result.put("color", "#" + color.substring(2));
        }
        result.build();

        return result.wrapCallback(callback);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs only after updateBottomButtons has marked the state loaded and the bar exists, so a
        // resume before the page loads does nothing.
        if (bottomBarState.loaded && bottomBar != null) {
            updateBottomButtonState();
        }
    }

    /**
     * Rechecks the local BookCache on resume. The worker task queries the cached record for the
     * current user and book. The UI task sets the in-memory status to 1 when the cache shows pay
     * status 2 with book status 1, rebuilds the bar through handleBookInfo, and calls onBookBought
     * on the first change to status 1.
     */
    private void updateBottomButtonState() {
        if (bookInfo == null || TextUtils.isEmpty(bookInfo.getBookId())) {
            return;
        }
        // 有可能此页面会被其他页面触发，需要及时更新状态
        if (taskManager == null) {
            taskManager = new TaskManager("updateBottomButtonState");
        }
        Logger.d(TAG, "updateBottomButtonState, taskManager.getState():"+taskManager.getState());
        // No new check is queued while one from an earlier resume is still running.
        if (taskManager.getState() != TaskManager.State.RUNNING) {
            taskManager.addTask(new Task(Task.RunningStatus.WORK_THREAD) {
                @Override
                public Object process(TaskManager taskManager, Object data) {
                    String userId = AccountUtils.getUserId();
                    BookInfo bookInfo = BookCache.getInstance().queryBookInfo(userId, BookDetailActivity.this.bookInfo.getBookId());
                    Logger.d(TAG, "onExecute: bookInfo:" + bookInfo);
                    return bookInfo;
                }
            }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
                @Override
                public Object process(TaskManager taskManager, Object data) {
                    BookInfo bookInfo = (BookInfo) data;
                    // Only this combination changes the status; any other cached value leaves the
                    // in-memory bookInfo as it is.
                    if (bookInfo != null && bookInfo.getPayStatus() == 2 && bookInfo.getBookStatus() == 1) {
                        BookDetailActivity.this.bookInfo.setBookStatus(1);
                    }
                    // 更新底部按钮的状态
                    handleBookInfo(BookDetailActivity.this.bookInfo);
                    // Because bookStatus is then set to 1, later resumes skip this branch and
                    // onBookBought runs once per change.
                    if(BookDetailActivity.this.bookInfo.getBookStatus() ==  1 && bookStatus != 1) {
                        bookStatus = 1;
                        onBookBought();
                    }

                    return null;
                }
            }).execute();
        }
    }

    /**
     * Runs inside handleBookInfo's worker task. It keeps only the hue of the color extracted from
     * the cover and forces saturation 0.03 and value 0.94, so every cover gives a very light tint
     * of its dominant hue. With no image result, backgroundColor is left unchanged.
     */
    private void loadBackgroundColor(String coverUrl) {
        ImageResult result = ImageLoaderManager.getImageFetcher().loadImage(coverUrl, false);
        if (result != null) {
            backgroundColor = ImageColorUtils.extractColor(result.bitmap);
            float[] hsv = new float[3];
            Color.colorToHSV(backgroundColor, hsv);
            backgroundColor = Color.HSVToColor(new float[]{hsv[0], 0.03f, 0.94f});
        }
    }

    /**
     * Paints the pull-to-refresh container and its header with the tint, then hands the same color
     * to the page through the bgColorJs callback.
     */
    private void applyBackgroundColor() {
        if (mTBPullToRefreshBrowserView != null) {
            mTBPullToRefreshBrowserView.setBackgroundColor(backgroundColor);
            mTBPullToRefreshBrowserView.getHeaderLoadingLayout().setBackgroundColor(backgroundColor);
        }
        loadJavascript(buildSetColorJs(bgColorJs));
    }

    /**
     * Hides the bottom bar when the book is null, has no id, or has bookHide, readHide or
     * shelfStatus equal to 2. Otherwise a worker task fetches the shelf item, the download record
     * and the cover tint. A UI task then stores bookInfo, registers the download listener, adds
     * the share item, updates the buttons and applies the colors. Both onPageLoadSuccess and
     * updateBottomButtonState call this.
     */
    private void handleBookInfo(final BookInfo bookInfo) {
        boolean noGoodInfo = bookInfo == null || TextUtils.isEmpty(bookInfo.getBookId()) ||
                2 == bookInfo.getBookHide() ||
                2 == bookInfo.getReadHide() ||
                2 == bookInfo.getShelfStatus();

        if (noGoodInfo) {
            if (DEBUG) {
                Logger.e(TAG, "onWebPageLoadSuccess(): " + (bookInfo == null ? "bookInfo is null" :
                        "bookHide=" + bookInfo.getBookHide() + ",readHide=" + bookInfo.getReadHide() + ",shelfStatus" + bookInfo.getShelfStatus()));
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setBottomBarVisible(false);
                }
            });
        } else {
            if (DEBUG) {
                Logger.d(TAG, "onWebPageLoadSuccess:" + (bookInfo.getBookType() == 503 ? "出版物" : "网文") +
                        ", 阅读方式：" + (TextUtils.equals(bookInfo.getReadType(), "2") ? "epub" : "在线"));
                Logger.e(TAG, "onWebPageLoadSuccess:" + bookInfo.toString());
            }

            new TaskManager("onWebPageLoadSuccess")
                    .addTask(new Task(Task.RunningStatus.WORK_THREAD) {
                        @Override
                        public Object process(TaskManager taskManager, Object data) {
                            BookItem bookItem = BookShelfManager.getInstance().getBookItem(bookInfo.getBookId());
                            DownloadInfo downloadInfo = DownloadManager.getInstance().getDownloadInfo(bookInfo.getBookId());

                            loadBackgroundColor(bookInfo.getCoverUrl());

                            return new Object[]{bookItem, downloadInfo};
                        }
                    })
                    .addTask(new Task(Task.RunningStatus.UI_THREAD) {
                        @Override
                        public Object process(TaskManager taskManager, Object data) {
                            BookItem bookItem = null;
                            DownloadInfo downloadInfo;
                            // The worker returns a two-element array; a null or shorter result
                            // falls back to no shelf item and no download record.
                            Object[] result = (Object[]) data;
                            if (result == null || result.length <= 1) {
                                downloadInfo = null;
                            } else {
                                bookItem = (BookItem) result[0];
                                downloadInfo = (DownloadInfo) result[1];
                            }

                            // This is the only place the field is assigned, so click handlers and
                            // share2 see the book only once its bar state is being built.
                            BookDetailActivity.this.bookInfo = bookInfo;

                            // Paired with removeListener in onDestroy. Download changes for this
                            // book flow into onDownloadStateChanged.
                            DownloadManager.getInstance().addListener(mBookDownloadListener);

                            initShareItem();

                            updateBottomButtons(bookInfo, bookItem, downloadInfo);

                            // 更新界面
                            applyBackgroundColor();

                            // The worker task has already set backgroundColor, so the status bar
                            // takes the same tint.
                            setStatusBarTintColor(backgroundColor);
                            return data;
                        }
                    })
                    .execute();
        }
    }

    private void setBottomBarVisible(boolean visible) {
        View bottomContainer = getBottomViewContainer();
        if (bottomContainer != null) {
            // INVISIBLE rather than GONE keeps the container's space in the layout.
            bottomContainer.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Turns the book, shelf and download data into bottomBarState, then shows or updates the bar.
     * A buyable, unpurchased book shows buy and hides download. A purchased, downloadable book
     * with no download record shows an enabled download button. A book that is neither buyable nor
     * downloadable gets no third button.
     */
    private void updateBottomButtons(BookInfo bookInfo, BookItem bookItem, DownloadInfo downloadInfo) {
        if (DEBUG) {
            Logger.d(TAG, "updateBottomButtonState: bookInfo = " + bookInfo.toString());
            Logger.d(TAG, "updateBottomButtonState: markInfo = " + (bookItem == null ? "null" : bookItem.toString()));
            Logger.d(TAG, "updateBottomButtonState: downloadInfo = " + (downloadInfo == null ? "null" : downloadInfo.toString()));
        }

        bottomBarState.loaded = true;
        // 1、判断是否加了书签
        boolean bookmarked = bookItem != null;
        // bookmarked holds the opposite of being on the shelf: true means the book can still be
        // added. The bookmark button uses it as its enabled flag, and startDownload and
        // onBookBought read it as not yet on the shelf.
        bottomBarState.bookmarked = !bookmarked;
        bottomBarState.bookmarkTitle = getString(bookmarked ? R.string.added_bookmark : R.string.add_bookmark);

        // 2、判断阅读按钮
        boolean hasProgress = bookItem != null && bookItem.hasReadProgress();
        // Continue-reading is shown only for a shelved book with read progress.
        bottomBarState.readTitle = getString(bookmarked && hasProgress ?
                R.string.read_book_continue : R.string.read_book);

        // 3、判断购买按钮
        boolean buyable = bookInfo.isBuyable() && !bookInfo.isPurchased();
        boolean downloadable = bookInfo.isDownloadable();

        if (buyable) {
            bottomBarState.buyTitle = getString(R.string.bottom_bar_buy_btn);
            bottomBarState.buyVisible = true;
            bottomBarState.downloadVisible = false;
        } else if (downloadable) {
            bottomBarState.buyVisible = false;
            bottomBarState.downloadVisible = true;
            if (downloadInfo == null) {
                // 没有下载信息，则表示没有下载任务，显示下载按钮，允许下载
                bottomBarState.downloadEnabled = true;
                bottomBarState.downloadTitle = getString(R.string.bottom_bar_download_btn);
            } else {
                // An existing download record supplies the button's enabled flag and a title that
                // depends on its state.
                fillDownloadButtonState(downloadInfo, bottomBarState);
            }
        } else {
            // 不能购买，也不能下载
            bottomBarState.buyVisible = false;
            bottomBarState.downloadVisible = false;
        }

        // 4、更新底部界面
        showBottomBar();
    }

    /**
     * 设置书签状态，true表示已加书签，否则没有添加
     * @param bookmarked
     */
    private void setBookmarkState(boolean bookmarked) {
        // Stored inverted as in updateBottomButtons, so after a successful add the bookmark button
        // becomes disabled and shows the added title.
        bottomBarState.bookmarked = !bookmarked;
        bottomBarState.bookmarkTitle = getString(bookmarked ?
                R.string.added_bookmark : R.string.add_bookmark);
        updateBookmarkButton(bottomBarState);
    }

    private void setActionBarDelegate(BottomBarState bottomBarState) {
        // Copies the read title from the state into the read button and redraws it.
        readButton.title = bottomBarState.readTitle;
        bottomBar.updateButton(readButton);
    }

    private void updateBookmarkButton(BottomBarState bottomBarState) {
        // The button is enabled while bookmarked is true, that is, while the book is not on the
        // shelf.
        bookmarkButton.enabled = bottomBarState.bookmarked;
        bookmarkButton.title = bottomBarState.bookmarkTitle;
        bottomBar.updateButton(bookmarkButton);
    }

    private void showDownloadButton() {
        // Switches the third slot to an enabled download button after a purchase. If the bar was
        // built without a third button, one is created with type 3 and the layout is refreshed;
        // otherwise the existing button is retitled. bottomBar must already exist.
        bottomBarState.buyVisible = false;
        bottomBarState.downloadVisible = true;
        bottomBarState.downloadEnabled = true;
        bottomBarState.downloadTitle = getString(R.string.bottom_bar_download_btn);
        if (downloadButton == null) {
            downloadButton = new BookDetailBottomBar.BottomBarButton(3,
                    bottomBarState.downloadTitle, false, bottomBarState.downloadEnabled);
            bottomBar.addButton(downloadButton);
            bottomBar.refreshLayout();
        }
        downloadButton.enabled = bottomBarState.downloadEnabled;
        downloadButton.title = bottomBarState.downloadTitle;
        bottomBar.updateButton(downloadButton);
    }

    private void updateDownloadButton(BottomBarState bottomBarState) {
        // A buy button is always enabled and a download button uses the state's flag. With neither
        // visible, the button is taken off the bar and the layout refreshed, and updateButton is
        // skipped.
        if (bottomBarState.buyVisible) {
            downloadButton.enabled = true;
            downloadButton.title = bottomBarState.buyTitle;
        } else if (bottomBarState.downloadVisible) {
            downloadButton.enabled = bottomBarState.downloadEnabled;
            downloadButton.title = bottomBarState.downloadTitle;
        } else {
            bottomBar.removeButton(downloadButton);
            bottomBar.refreshLayout();
            return;
        }

        bottomBar.updateButton(downloadButton);
    }

    private void showBottomBar() {
        // The first call creates the bar, sends its clicks to onBottomButtonClick, adds the
        // bookmark (type 1) and read (type 2) buttons, adds the type 3 button only when buy or
        // download is visible, and attaches the view at the tab bar height. Later calls go to the
        // else branch, which makes the container visible and pushes the current state into the
        // existing buttons.
        if (bottomBar == null) {
            bottomBar = new BookDetailBottomBar(this);
            bottomBar.setOnButtonClickListener(new BookDetailBottomBar.OnBottomButtonClickListener() {
                @Override
                public void onButtonClick(int buttonType) {
                    onBottomButtonClick(buttonType);
                }
            });
            bookmarkButton = new BookDetailBottomBar.BottomBarButton(1,
                    bottomBarState.bookmarkTitle, false, bottomBarState.bookmarked);

            readButton = new BookDetailBottomBar.BottomBarButton(2,
                    bottomBarState.readTitle, true, true);

            bottomBar.addButton(bookmarkButton);
            bottomBar.addButton(readButton);

            // 购买或下载按钮只在其中之一可见时添加
            if (bottomBarState.hasVisibleButton()) {
                downloadButton =
                        new BookDetailBottomBar.BottomBarButton(3,
                                bottomBarState.getButtonTitle(),
                                false,
                                bottomBarState.isButtonEnabled());
                bottomBar.addButton(downloadButton);
            }
            bottomView = bottomBar.getView();
            int height = (int) getResources().getDimension(R.dimen.tabhost_bar_height);
            bottomView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams
                    .MATCH_PARENT, height));
            addBottomView(bottomView);
        } else {
            // Visibility is restored here because handleBookInfo or an error page may have hidden
            // the container.
            setBottomBarVisible(true);
            updateBookmarkButton(bottomBarState);
            setActionBarDelegate(bottomBarState);
            updateDownloadButton(bottomBarState);
        }
    }

    private void onBottomButtonClick(int buttonType) {
        // Button types are the ones given in showBottomBar and showDownloadButton. Bookmark and
        // read clicks log a statistics event with the book id. Buy and download events are logged
        // in onBuyOrDownloadClick, which tells the two apart.
        HashMap<String, String> map = new HashMap<>();
        map.put("bid", bookInfo.getBookId());
        switch (buttonType) {
            case 1:
                addToShelf(bookInfo);
                StatisticsLogger.onEvent(TAG, "cl_add_bshelf", map);
                break;
            case 2:
                onReadBookClick();
                StatisticsLogger.onEvent(TAG, "cl_read", map);
                break;
            case 3:
                onBuyOrDownloadClick();
                break;
        }
    }

    private void addToShelf(BookInfo bookInfo) {
        addBookToShelf(bookInfo, null);
    }

    private void addBookToShelf(BookInfo bookInfo, final Runnable callback) {
        // Result 1 marks the book as shelved and updates the bookmark button. The callback runs
        // for every result, so a download that follows is started even when adding fails.
        BookShelfBookmarkHelper.addToShelf(this, bookInfo, new BookShelfBookmarkHelper.BookmarkCallback() {
            @Override
            public void onBookmarkResult(int result) {
                if (result == 1) {
                    setBookmarkState(true);
                }

                if (callback != null) {
                    callback.run();
                }
            }
        });
    }

    private void onReadBookClick() {
        // Looks up the shelf item on a worker thread. If there is one, the reader opens with both
        // the item and the book; otherwise it opens with the book info alone.
        new TaskManager("onReadBookButtonClick")
                .addTask(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public Object process(TaskManager taskManager, Object data) {
                        return BookShelfManager.getInstance().getBookItem(bookInfo.getBookId());
                    }
                })
                .addTask(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public Object process(TaskManager taskManager, Object data) {
                        BookItem bookItem = (BookItem) data;
                        if (bookItem == null) {
                            ReaderNavigator.openBook(BookDetailActivity.this, bookInfo);
                        } else {
                            ReaderNavigator.openBookWithItem(BookDetailActivity.this, bookItem, bookInfo);
                        }

                        return data;
                    }
                })
                .execute();
    }

    private void onBuyOrDownloadClick() {
        HashMap<String, String> map = new HashMap<>();
        map.put("bid", bookInfo.getBookId());
        // Buying also adds the book to the shelf right away, without waiting for the purchase
        // result.
        if (bookInfo.isBuyable() && !bookInfo.isPurchased()) {
            buyBook();
            BookShelfBookmarkHelper.addToShelf(this, bookInfo);
            StatisticsLogger.onEvent(TAG, "cl_buy", map);
        } else {
            startDownload();
            StatisticsLogger.onEvent(TAG, "cl_download", map);
        }
    }

    private void startDownload() {
        // Starts the download from the book's chapter id. Once it starts, a book not yet on the
        // shelf (bookmarked true) is added to it.
        DownloadManager.getInstance().startDownload(bookInfo.getBookId(), bookInfo.getChapterId(),
                new DownloadStartListener() {
                    @Override
                    public void onDownloadStart() {
                        if (bottomBarState.bookmarked) {
                            // 未添加到书架时，则尝试添加到书架
                            addToShelf(bookInfo);
                        }
                    }
                });
    }

    /**
     * 支持购买
     */
    private void buyBook() {
        // Sends a purchase for the current book with pay type 1, source 1 and tag detail_bt, and
        // only logs a failure. A success is acted on only when the order's book id matches the
        // current book: it shows a toast, sets book status 1 and calls onBookBought.
        if (DEBUG) {
            Logger.d(TAG, "buyBook:bookInfo= " + bookInfo.toString());
        }
        BuyManager buyManager = new BuyManager(this);

        BuyInfo buyInfo = new BuyInfo();
        buyInfo.setBookId(bookInfo.getBookId());
        buyInfo.setChapterId(bookInfo.getChapterId());
        buyInfo.setBookName(bookInfo.getBookName());
        buyInfo.setPayType(1);
        buyInfo.setPrice(bookInfo.getPrice());
        buyInfo.setSource(1);

        buyManager.buy(buyInfo, new BuyCallback() {
            @Override
            public void onBuyFail() {
                if (DEBUG) {
                    Logger.e(TAG, "onBuyFail:" + bookInfo.getPayStatus());
                }
            }

            @Override
            public void onBuySuccess(OrderStatus orderStatus) {
                if (orderStatus != null && TextUtils.equals(orderStatus.getBookId(), bookInfo.getBookId())) {
                    if (DEBUG) {
                        Logger.e(TAG, "onBuySuccess:" + orderStatus.getBookId());
                    }
                    ToastHelper.show(R.string.book_bought);

                    bookInfo.setBookStatus(1);
                    onBookBought();
                }
            }
        }, "detail_bt");
    }

    private void onBookBought() {
        // Shows the download button, then starts an automatic download only on wifi. A book not
        // yet on the shelf is added first and the wifi check runs in the add callback; a shelved
        // book is checked at once.
        showDownloadButton();
        final Runnable startDownload = new Runnable() {
            @Override
            public void run() {
                // 自动下载只在wifi情况下开启
                if (TextUtils.equals(NetworkUtils.getNetworkType(BookDetailActivity.this.getApplication()), "wifi")) {
                    startDownload();
                }
            }
        };

        if (bottomBarState.bookmarked) {
            addBookToShelf(bookInfo, startDownload);
        } else {
            startDownload.run();
        }
    }

    /**
     * On a change of user id the page is reloaded. With a loaded book, the url is rebuilt from its
     * id, with the book type passed as topClass. Before any book has loaded, the intent's url is
     * reused.
     */
    private OnAccountStatusChangedListener accountListener = new OnAccountStatusChangedListener() {
        @Override
        public void onAccountChanged(AccountInfo oldAccount, AccountInfo newAccount) {
            if (DEBUG) {
                Logger.d(TAG, "onAccountChanged: oldUid= " + oldAccount.uid + ",newUid= " + newAccount.uid);
            }
            if (!TextUtils.equals(oldAccount.uid, newAccount.uid)) {
                BookInfo info = bookInfo;
                String url = info == null ? getIntent().getStringExtra("url")
                        : AppUrls.buildBookUrl(info.getBookId(), String.valueOf(info.getBookType()));
                setInitUrl(url);
                loadUrl(url);
            }
        }
    };

    /**
     * Forwards to onDownloadStateChanged. It is registered in handleBookInfo's UI task and removed
     * in onDestroy.
     */
    private DownloadListener mBookDownloadListener = new DownloadListener() {
        @Override
        public void onDownloadStateChanged(String bookId, DownloadInfo downloadInfo) {
            BookDetailActivity.this.onDownloadStateChanged(bookId, downloadInfo);
        }
    };

    private void onDownloadStateChanged(String downloadBook, DownloadInfo downloadInfo) {
        // Events for other books are only logged. For the current book, the download state is
        // refilled and pushed into the third button.
        if (bookInfo != null && bottomBarState != null) {
            if (TextUtils.equals(bookInfo.getBookId(), downloadBook)) {
                // 当前书籍的下载信息更新
                fillDownloadButtonState(downloadInfo, bottomBarState);
                updateDownloadButton(bottomBarState);
            } else {
                if (DEBUG) {
                    Logger.e(TAG, "onChanged: not current book: "
                            + bookInfo.getBookId() + ", downloadUserId=" + downloadBook);
                }
            }
        }
    }

    private void fillDownloadButtonState(DownloadInfo downloadInfo, BottomBarState bottomBarState) {
        // Does nothing when downloadInfo is null, so the previous title and flag stay.
        if (downloadInfo != null && bottomBarState != null) {
            if (DEBUG) {
                Logger.d(TAG, "fillDownloadButtonState:" + downloadInfo.toString());
            }

            this.bottomBarState.downloadEnabled = downloadInfo.isDownloadEnabled();
            this.bottomBarState.downloadTitle = DownloadStateHelper.getButtonText(this, downloadInfo);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // A back key release is consumed: it goes to onBackPressed and returns true. Every other
        // key event goes to the parent.
        boolean ret = true;
        if (KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_UP) {
            onBackPressed();
        } else {
            ret = super.onKeyUp(keyCode, event);
        }
        return ret;
    }

    @Override
    protected void onDestroy() {
        // Both listeners are removed before super.onDestroy, so neither manager calls this
        // activity after it is destroyed.
        DownloadManager.getInstance().removeListener(mBookDownloadListener);
        AccountManager.getInstance().removeListener(accountListener);
        super.onDestroy();
    }

    /**
     * Plain holder of computed bottom-bar values. loaded stays false until updateBottomButtons
     * first runs, which gates the recheck in onResume.
     */
    private static class BottomBarState {
        boolean loaded = false;

        boolean bookmarked = false;
        String bookmarkTitle;

        String readTitle;

        String buyTitle;

        String downloadTitle;
        /**
         * Buy starts visible and download hidden until updateBottomButtons decides.
         */
        boolean buyVisible = true;
        boolean downloadVisible = false;
        boolean downloadEnabled = false;

        public boolean hasVisibleButton() {
            return buyVisible || downloadVisible;
        }

        public String getButtonTitle() {
            return buyVisible ? buyTitle : downloadTitle;
        }

        public boolean isButtonEnabled() {
            // A buy button is always enabled, a download button follows downloadEnabled, and with
            // neither visible the result is false.
            return buyVisible ? true : (downloadVisible ? downloadEnabled : false);
        }
    }
}
