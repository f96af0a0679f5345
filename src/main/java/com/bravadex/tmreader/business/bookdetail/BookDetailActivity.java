/*
 * Shows a book's detail page in a web view and puts a native bottom bar beneath it with bookmark,
 * read, and buy-or-download buttons. When the page reports success, its JSON gives the header
 * height, a colour callback name and the book info. Book info is handled in two steps: a worker
 * task looks up the bookmark, the download state and a background colour taken from the cached
 * cover, then a UI task stores the book and builds or refreshes the bar. Scrolling uses the header
 * height to fade in the action bar, title and shadow. Each onResume after the first load checks
 * the book info again so that a purchase made elsewhere switches the bar to download.
 */
package com.bravadex.tmreader.business.bookdetail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import com.bravadex.android.core.imageloader.api.ImageLoader;
import com.bravadex.android.core.imageloader.result.LoadResult;
import com.bravadex.android.service.share.ShareBookInfo;
import com.bravadex.android.ui.pullrefresh.PullToRefreshBase;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.DisplayUtils;
import com.bravadex.android.utils.LogUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.tmreader.app.ActionBar;
import com.bravadex.tmreader.app.ActionBarInterface;
import com.bravadex.tmreader.app.ActivityUtils;
import com.bravadex.tmreader.business.bookdetail.BookDetailButtonBar.ButtonItem;
import com.bravadex.tmreader.business.bookdetail.BookDetailButtonBar.OnButtonClickListener;
import com.bravadex.tmreader.business.bookshelf.data.BookMarkManager;
import com.bravadex.tmreader.business.bookshelf.data.BookMarkUtils;
import com.bravadex.tmreader.business.bookshelf.data.bookmark.BookMarkInfo;
import com.bravadex.tmreader.business.comment.BookCommentEditActivity;
import com.bravadex.tmreader.business.main.MainActivity;
import com.bravadex.tmreader.common.account.AccountHelper;
import com.bravadex.tmreader.common.api.APIConstants;
import com.bravadex.tmreader.common.bookdownload.BookDownloadDoneListener;
import com.bravadex.tmreader.common.bookdownload.BookDownloadManager;
import com.bravadex.tmreader.common.bookdownload.BookDownloadStateInfo;
import com.bravadex.tmreader.common.bookdownload.BookDownloadStateListener;
import com.bravadex.tmreader.common.bookdownload.DownloadHelper;
import com.bravadex.tmreader.common.browser.BrowserActivity;
import com.bravadex.tmreader.common.browser.js.BaseJavascriptObject;
import com.bravadex.tmreader.common.browser.js.JsParams;
import com.bravadex.tmreader.common.browser.js.JsResultBuilder;
import com.bravadex.tmreader.common.browser.webkit.BaseWebView;
import com.bravadex.tmreader.common.buy.api.BuyGuideHelper;
import com.bravadex.tmreader.common.buy.api.BuyInfo;
import com.bravadex.tmreader.common.buy.api.BuyListenerAdapter;
import com.bravadex.tmreader.common.buy.api.BuyOrderInfo;
import com.bravadex.tmreader.common.external.share.ShareAgent;
import com.bravadex.tmreader.common.framework.page.PageUtils;
import com.bravadex.tmreader.common.log.statistics.api.UTRecordApi;
import com.bravadex.tmreader.common.utils.ToastHelper;
import com.bravadex.tmreader.reader.api.ReadBookApi;
import com.bravadex.tmreader.reader.book.BookInfoLoader;
import com.bravadex.tmreader.ui.menu.MenuItem;
import com.bravadex.tmreader.util.BitmapUtils;
import com.melnetro.android.AppConfig;
import com.melnetro.android.bookinfo.PayBookInfo;
import com.melnetro.android.main.R;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BookDetailActivity extends BrowserActivity {
    /**
     * Gates the extra logging and the diagnostic strings throughout the class.
     */
    private static final boolean DEBUG = AppConfig.DEBUG;

    /**
     * Height of the page's info header in dp, as reported by onPageLoadSuccess; onScrollChanged
     * converts it to pixels for the fade thresholds.
     */
    private int infoHeight = -1;
    /**
     * Name of the page's JavaScript callback; buildSetColorJs wraps the colour result in it so the
     * page can change its own colours.
     */
    private String bgColorJs;
    /**
     * Background tint shared by the page, the pull-refresh header, the action bar and the status
     * bar. It keeps the int default until extractBgColor finds a cached cover.
     */
    private int bgColor;

    /**
     * Model of the bottom bar. refreshBottomButtons, fillDownloadState and showDownloadButton fill
     * it, and initBottomBar and the update methods copy it into the ButtonItems.
     */
    private static class BottomState {
        boolean loaded;
        boolean canAddBookmark;
        boolean buyVisible;
        boolean downloadVisible;
        boolean buttonEnabled;
        String bookmarkTitle;
        String readTitle;
        String buyTitle;
        String downloadTitle;

        /**
         * The defaults show a disabled buy button. loaded stays false until refreshBottomButtons
         * runs, which keeps onResume from refreshing too early.
         */
        public BottomState() {
            loaded = false;
            canAddBookmark = false;
            buyVisible = true;
            downloadVisible = false;
            buttonEnabled = false;
        }

        /**
         * The third button exists only when a buy or a download action applies.
         */
        public boolean hasBottomButton() {
            return buyVisible || downloadVisible;
        }

        /**
         * Buy has priority, so the download title is used only when buyVisible is false.
         */
        public String getBottomButtonTitle() {
            if (buyVisible) {
                return buyTitle;
            }
            return downloadTitle;
        }

        public boolean isBottomButtonEnabled() {
            return buttonEnabled;
        }

    }

    /**
     * A single instance is mutated in place for the whole life of the activity.
     */
    private BottomState bottomState = new BottomState();

    /**
     * The three button items are created once, in initBottomBar. bottomItem is created only if
     * that first build has a buy or download button.
     */
    private ButtonItem bookmarkItem;
    private ButtonItem readItem;
    private ButtonItem bottomItem;

    private BookDetailButtonBar bottomBar;
    private TaskManager taskManager;
    /**
     * Volatile because it is written on the UI thread and read from the worker task in
     * updateBottomButtonState.
     */
    private volatile PayBookInfo bookInfo;
    private MenuItem shareItem;
    /**
     * Paid flag recorded at page load. updateBottomButtonState compares against it to notice a
     * purchase and to switch to download only once.
     */
    private int bookStatus;

    /**
     * Packs the detail URL and the book identifiers into the intent. onCreate reads them back and
     * rebuilds the URL from bookId and topClass when both are present.
     */
    public static void start(Activity act, String bookId, String bookName, String topClass) {
        String url = APIConstants.getBookDetailUrl(bookId, topClass);
        Intent internal = new Intent(act, BookDetailActivity.class);
        internal.putExtra("url", url);
        internal.putExtra("title", bookName);
        internal.putExtra("extra_check_login", false);
        internal.putExtra("bookId", bookId);
        internal.putExtra("topClass", topClass);
        internal.putExtra("bookName", bookName);
        ActivityUtils.startActivitySafely(act, internal);
        ActivityUtils.transitionRight();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These intent extras and display modes are set before super.onCreate so that they are in
        // place when the base class starts.
        Intent intent = getIntent();
        String bookId = intent.getStringExtra("bookId");
        String topClass = intent.getStringExtra("topClass");
        if (!TextUtils.isEmpty(bookId) && !TextUtils.isEmpty(topClass)) {
            intent.putExtra("url", APIConstants.getBookDetailUrl(bookId, topClass));
        }
        intent.putExtra("extra_check_login", false);
        String bookName = intent.getStringExtra("bookName");

        setActionBarMode(ActionBarInterface.ActionBarMode.HOVER);
        setContentViewFullScreen(true);
        super.onCreate(savedInstanceState);
        initActionBar(bookName);

        // Fixes the container at 52 dp, the same height initBottomBar gives the bar view.
        View bottomViewContainer = getBottomViewContainer();
        if (bottomViewContainer != null) {
            bottomViewContainer.getLayoutParams().height = DisplayUtils.dip2px(this, 52f);
        }
    }


    /**
     * The action bar starts fully transparent (title, background and shadow) and sits below the
     * status bar offset. onScrollChanged then fades it in as the page scrolls.
     */
    private void initActionBar(String bookName) {
        ActionBar bar = getBdActionBar();
        setActionBarTitle(bookName);
        setActionBarShadowAlpha(0);
        if (bar != null) {
            bar.setTitleAlpha(0);
            int margin = PageUtils.getStatusBarOffset();
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) bar.getLayoutParams();
            lp.topMargin = margin;
            bar.setBackgroundAlpha(0);
        }

        setStatusBarTintColor(ContextCompat.getColor(this, R.color.transparent));
        mTBPullToRefreshBrowserView.setShowLoadingLayoutPullContent(false);
        setPullRefreshEnabled(true);
     }

    /**
     * Returning from a purchase or the reader re-checks the book state, but only after the bar has
     * been built once.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.debug("FIXME", "BookDetailActivity.onResume()");
        if (bottomState.loaded && bottomBar != null) {
            updateBottomButtonState();
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the download listener added in onBookInfoLoaded, so callbacks stop reaching this
        // activity after it is destroyed.
        BookDownloadManager.getInstance().removeListener(mBookDownloadListener);
        BuyGuideHelper.destroy();
        super.onDestroy();
    }

    /**
     * Fades the bar in against the header height H in px. For example, with H = 300 and t = 50,
     * the background alpha is 50*3/300*255 ≈ 127. The background is only set while t < 100, the
     * title alpha (t-100)/200 reaches 1 at t = 300, and the shadow grows once t > 300.
     */
    @Override
    protected void onScrollChanged(BaseWebView webView, int l, int t, int oldl, int oldt) {
        ActionBar mActionBar = getBdActionBar();
        mActionBar.setBackgroundColor(bgColor);
        float bookInfoHeight = CommonUtils.dip2px(getApplicationContext(), infoHeight);
        if (t < bookInfoHeight / 3) {
            // 背景色[透明->不透明]，变化速度需要是titile的两倍
            mActionBar.setBackgroundAlpha(Math.min((int) (t * 3 / bookInfoHeight * 255), 255));
        }
        mActionBar.setTitleAlpha(Math.min((t - bookInfoHeight / 3) / (2 * bookInfoHeight / 3), 1));// title[透明->不透明]

        if (t > bookInfoHeight) {// action bar的下方分割线的透明度变化
            setActionBarShadowAlpha(Math.min((t - bookInfoHeight) / getResources().getDimension(R.dimen.action_bar_height), 1));
            showActionBarShadow(true);
        } else {
            setActionBarShadowAlpha(0);
        }
    }

    /**
     * Keeps the book name as the title instead of taking the web page's title.
     */
    @Override
    protected void loadContent() {
        super.loadContent();
        setAutoSetTitleFromWeb(false);
    }

    /**
     * Menu ids match the items added here: 2 is the share item from addShareItem, and 1 opens the
     * main screen on the bookshelf tab. The pending touch is cancelled before navigating.
     */
    @Override
    public void onOptionsMenuItemSelected(MenuItem item) {
        super.onOptionsMenuItemSelected(item);
        cancelTouch();
        switch (item.getItemId()) {
            case 1: {
                MainActivity.startWithTab(this, "tag_bookshelf@flutterpage");
            }
            break;
            case 2: {
                shareBook();
            }
            break;
            default:
                break;
        }
    }

    /**
     * Pulling down does not reload anything; the refresh is completed straight away, so the pull
     * gives only visual feedback.
     */
    @Override
    protected void onPullDownToRefresh(PullToRefreshBase pullToRefreshBase) {
        if (isPullRefreshing()) {
            completeRefreshDelayed(0);
        }
    }

    /**
     * Wraps the default JavaScript bridge so that an error page also hides the native bottom bar.
     * The hide is posted to the UI thread because bridge calls do not arrive on it.
     */
    @Override
    protected BaseJavascriptObject createDefaultJsObject() {
        return new BrowserActivity.JavascriptObjectWrapper(this) {
            @Override
            @JavascriptInterface
            public String showErrorPage(final String params) {
                BookDetailActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setBottomBarVisible(false);
                    }
                });

                return super.showErrorPage(params);
            }
        };
    }

    /**
     * Reads infoHeight and the colour callback from the page params, then parses the nested
     * bookInfo string. If the book info is null or the JSON is malformed, the bottom bar is never
     * built.
     */
    @Override
    protected void onPageLoadSuccess(String params) {
        super.onPageLoadSuccess(params);
        if (DEBUG) {
            LogUtils.info("BookDetailActivity", "onPageLoadSuccess:" + params);
        }

        JsParams jsParams = new JsParams(params);
        int infoHeight = jsParams.getInt("infoHeight");
        String bgcolorJs = jsParams.getCallbackString("bgcolorJs");
        this.bgColorJs = bgcolorJs;
        this.infoHeight = infoHeight;

        final String userId = AccountHelper.getUserId();
        try {
            JSONObject json = new JSONObject(params);
            final PayBookInfo bookInfo = BookInfoLoader.parseBookInfo(userId, json.getString("bookInfo"), true);
            if (bookInfo != null) {
                bookStatus = bookInfo.getPaid();
                setActionBarTitle(bookInfo.getBookName());
                onBookInfoLoaded(bookInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts bgColor to a CSS colour without alpha. For example, 0xFFEFEEEC formats as
     * "ffefeeec" and becomes "#efeeec" after the first two characters are dropped. The result is
     * wrapped in the page's callback together with a success marker.
     */
    private String buildSetColorJs(String bgcolorJs) {
        JsResultBuilder builder = new JsResultBuilder();
        builder.put("_result", "success");
        LogUtils.debug("BookDetailActivity", "buildSetColorJs: " + String.format("#%08x", bgColor));
        String hex = String.format("%08x", bgColor);
        if (!TextUtils.isEmpty(hex)) {
            builder.put("color", "#" + hex.substring(2));
        }
        builder.finalizeJson();
        return builder.wrapCallback(bgcolorJs);
    }

    /**
     * Re-reads the book for the current user on a worker thread, then merges the paid flag on the
     * UI thread and rebuilds the bar. One TaskManager is reused, and a call that arrives while it
     * is still RUNNING is dropped, so repeated resumes do not stack lookups.
     */
    private void updateBottomButtonState() {
        LogUtils.debug("FIXME", "BookDetailActivity.updateBottomButtonState()");
        if (bookInfo == null || TextUtils.isEmpty(bookInfo.getBookId())) {
            return;
        }

        if (taskManager == null) {
            taskManager = new TaskManager("updateBottomButtonState");
        }

        LogUtils.debug("BookDetailActivity", "updateBottomButtonState, taskManager.getState():" + taskManager.getState());
        if (taskManager.getState() == TaskManager.State.RUNNING) {
            return;
        }

        taskManager.next(new Task(Task.RunningStatus.WORK_THREAD) {

            @Override
            public Object onExecute(TaskManager manager, Object lastReturnValue) {

                // Reads the id from the field, which onResume only reaches after onBookInfoLoaded
                // has stored a book.
                PayBookInfo bookInfo = BookInfoLoader.getBookInfo(AccountHelper.getUserId(),
                        BookDetailActivity.this.bookInfo.getBookId());
                if (bookInfo != null) {
                    LogUtils.debug("BookDetailActivity", "onExecute: bookInfo:" + bookInfo.toString());
                }
                return bookInfo;
            }

        }).next(new Task(Task.RunningStatus.UI_THREAD) {

            @Override
            public Object onExecute(TaskManager taskManager, Object lastReturnValue) {
                PayBookInfo bookInfo = (PayBookInfo) lastReturnValue;
                // Only the fresh paid flag is copied, and only for pay mode 2. The stored book
                // otherwise stays as the page reported it.
                if (bookInfo != null && bookInfo.getPayMode() == 2 && bookInfo.isPaid()) {
                    BookDetailActivity.this.bookInfo.setPaid(1);
                }
                onBookInfoLoaded(BookDetailActivity.this.bookInfo);

                // A book that has become paid since page load switches to download and is added to
                // the shelf. Setting bookStatus to 1 keeps this from repeating on later resumes.
                if (BookDetailActivity.this.bookInfo.isPaid() && bookStatus != 1) {
                    // 需要更新下载状态
                    bookStatus = 1;
                    resetDownloadState();
                }
                return null;
            }
        }).execute();
    }

    /**
     * Added only once. Id 2 is what onOptionsMenuItemSelected maps to shareBook.
     */
    private void addShareItem() {
        if (shareItem == null) {
            shareItem = new MenuItem(this, 2, "", R.drawable.share_img_selector);
            shareItem.setKeepOpen(true);
            getBdActionBar().addMenuItem(shareItem);
        }
    }

    /**
     * Stops with a toast when there is no network or no loaded book. Otherwise it shares the
     * book's name, source, cover and share URL through channel "2".
     */
    private void shareBook() {
        String channelId = "2";
        if (!NetworkUtils.isNetworkConnected()) {
            showToast(getString(R.string.no_network));
            return;
        }

        if (bookInfo == null) {
            showToast(getString(R.string.common_error));
            return;
        }

        new ShareAgent(this, channelId, "BookDetailActivity")
                .setImageUrl(bookInfo.getBookSubtitle(), bookInfo.isTopClass801())
                .setTitle(bookInfo.getBookName())
                .addItem(new ShareBookInfo(bookInfo.getBookId(), bookInfo.getBookName(),
                        bookInfo.getBookSourceName(), bookInfo.getBookSubtitle(), bookInfo.isTopClass801()))
                .setTargetUrl(APIConstants.getShareUrl(bookInfo.getBookId(), bookInfo.isTopClass801()))
                .setText(getResources().getString(R.string.share_text)).share();
    }

    /**
     * 从缓存图片中取平均色，再按固定的饱和度和明度重新计算背景色
     */
    private void extractBgColor(String subtitle) {
        // Runs on the worker thread and uses only an already cached image. On a cache miss bgColor
        // keeps its previous value.
        ImageLoader imageLoader = ImageLoader.getInstance();
        LoadResult imageResult = imageLoader.getFromCache(subtitle, false);
        if (imageResult != null) {
            bgColor = BitmapUtils.getAverageColor(imageResult.bitmap);
            float[] hsv = new float[3];
            Color.colorToHSV(bgColor, hsv);
            // Keeps only the hue. For example, a red average (hue 0) becomes HSV(0, 0.03, 0.94),
            // which is about RGB(240, 233, 233): a near-white tint with full alpha.
            bgColor = Color.HSVToColor(new float[]{hsv[0], 0.03f, 0.94f});
        }
    }

    /**
     * Paints the web container and its pull header with bgColor, then sends the colour to the page
     * through the stored callback.
     */
    private void applyBgColor() {
        if (mTBPullToRefreshBrowserView != null) {
            mTBPullToRefreshBrowserView.setBackgroundColor(bgColor);
            // 设置顶部
            mTBPullToRefreshBrowserView.getHeaderLoadingLayout().setBackgroundColor(bgColor);
        }

        // 回调网页，文字反色处理
        loadJavascript(buildSetColorJs(bgColorJs));
    }

    /**
     * Hides the bottom bar and stops when the book is missing, has no id, or has any of the three
     * state fields equal to 2. Otherwise it loads the bookmark, download state and colour off the
     * UI thread and applies them on it.
     */
    private void onBookInfoLoaded(final PayBookInfo bookInfo) {
        // 下架状态
        final boolean bookHidden = bookInfo == null || TextUtils.isEmpty(bookInfo.getBookId())
                || 2 == bookInfo.getBookHideState() || 2 == bookInfo.getReadHideState()
                || 2 == bookInfo.getShelfStatus();

        if (bookHidden) {    // 隐藏状态
            if (DEBUG) {
                String msg = bookInfo == null ? "bookInfo is null" : "bookHide=" + bookInfo.getBookHideState()
                        + ",readHide=" + bookInfo.getReadHideState() + ",shelfStatus" + bookInfo.getShelfStatus();
                LogUtils.error("BookDetailActivity", "onWebPageLoadSuccess(): " + msg);
            }

            // Posted with runOnUiThread so the hide works from whichever thread calls this method.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setBottomBarVisible(false);
                }
            });

            return;
        }

        if (DEBUG) {
            String classify = bookInfo.getBookTopClass() == 503 ? "出版物" : "网文";
            String format =
                    TextUtils.equals(bookInfo.getPubFormats(), "2") ? "epub"
                            : "在线";
            LogUtils.debug("BookDetailActivity", "onWebPageLoadSuccess:" + classify + ", 阅读方式：" + format);
            LogUtils.error("BookDetailActivity", "onWebPageLoadSuccess:" + bookInfo.toString());
        }

        // The worker task returns the bookmark and the download info as a two-element array for
        // the UI task below.
        new TaskManager("onWebPageLoadSuccess").next(new Task(Task.RunningStatus.WORK_THREAD) {

            @Override
            public Object onExecute(TaskManager taskManager, Object lastReturnValue) {
                BookMarkInfo bookMark = BookMarkManager.getInstance().findBookMark(bookInfo.getBookId());
                BookDownloadStateInfo downloadInfo = BookDownloadManager.getInstance().getDownloadInfo(bookInfo
                        .getBookId());
                extractBgColor(bookInfo.getBookSubtitle());
                return new Object[]{bookMark, downloadInfo};
            }
        }).next(new Task(Task.RunningStatus.UI_THREAD) {

            @Override
            public Object onExecute(TaskManager taskManager, Object lastReturnValue) {
                Object[] objects = (Object[]) lastReturnValue;
                BookMarkInfo bookMark = null;
                BookDownloadStateInfo downloadInfo = null;
                // Guards the cast; if the array is missing or short, both values stay null and are
                // treated as "not on shelf" and "no download".
                if (objects != null && objects.length > 1) {
                    bookMark = (BookMarkInfo) objects[0];
                    downloadInfo = (BookDownloadStateInfo) objects[1];
                }
                // This is the only place the field is assigned, so bookInfo stays null until a
                // visible book has finished loading.
                BookDetailActivity.this.bookInfo = bookInfo;
                BookDownloadManager.getInstance().addListener(mBookDownloadListener);
                addShareItem();
                refreshBottomButtons(bookInfo, bookMark, downloadInfo);
                applyBgColor();
                setStatusBarTintColor(bgColor);
                return lastReturnValue;
            }
        }).execute();
    }

    /**
     * INVISIBLE rather than GONE, so the container keeps its layout space.
     */
    private void setBottomBarVisible(boolean visible) {
        View bottomView = getBottomViewContainer();
        if (bottomView != null) {
            bottomView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Forwards every download state change; onDownloadChanged filters out other books.
     */
    private BookDownloadStateListener mBookDownloadListener = new BookDownloadStateListener() {
        @Override
        public void onStateChanged(String userId, BookDownloadStateInfo downloadInfo) {
            onDownloadChanged(userId, downloadInfo);
        }
    };

    /**
     * Works out the whole bar state and then builds or updates the bar. An unpaid payable book
     * gets buy, shown disabled with the limit-free title when isFree. Otherwise a supported pay
     * mode gets download, enabled unless an existing download state says otherwise. Anything else
     * has no third button.
     */
    private void refreshBottomButtons(PayBookInfo bookInfo, BookMarkInfo bookMark,
                                      BookDownloadStateInfo downloadInfo) {
        if (DEBUG) {
            LogUtils.debug("BookDetailActivity", "updateBottomButtonState: bookInfo = " + bookInfo.toString());
            LogUtils.debug("BookDetailActivity",
                    "updateBottomButtonState: markInfo = " + (bookMark == null ? "null" : bookMark.toString()));
            LogUtils.debug("BookDetailActivity",
                    "updateBottomButtonState: downloadInfo = " + (downloadInfo == null ? "null" : downloadInfo
                            .toString()));
        }
        bottomState.loaded = true;

        // No bookmark means the book is not on the shelf, so the add button is enabled.
        boolean canAddBookMark = bookMark == null;
        bottomState.canAddBookmark = canAddBookMark;
        bottomState.bookmarkTitle = getString(canAddBookMark ? R.string.add_bookmark : R.string.added_bookmark);

        // "Continue" is shown only when the book is on the shelf and has a last-read chapter.
        boolean showReadProgress = bookMark != null && bookMark.hasLastChapterName();
        bottomState.readTitle = getString(showReadProgress && !canAddBookMark  //判断书架中还有书与书架中没有书
                ? R.string.read_book_continue : R.string.read_book);

        boolean shouldPay = bookInfo.isPayable() && !bookInfo.isPaid();
        boolean payModeSupported = bookInfo.isPayModeSupported();
        if (shouldPay) {
            if (bookInfo.isFree()) {
                bottomState.buyTitle = getString(R.string.bottom_bar_limit_free);
                bottomState.buttonEnabled = false;
            } else {
                bottomState.buyTitle = getString(R.string.bottom_bar_buy_btn);
                bottomState.buttonEnabled = true;
            }
            bottomState.buyVisible = true;
            bottomState.downloadVisible = false;
        } else if (payModeSupported) {
            bottomState.buyVisible = false;
            bottomState.downloadVisible = true;
            if (downloadInfo == null) {
                bottomState.buttonEnabled = true;
                bottomState.downloadTitle = getString(R.string.bottom_bar_download_btn);
            } else {
                fillDownloadState(downloadInfo, bottomState);
            }
        } else {
            bottomState.buyVisible = false;
            bottomState.downloadVisible = false;
        }
        initBottomBar();
    }

    /**
     * Called after a successful shelf add; it disables the bookmark button and changes its title.
     */
    private void setBookmarkAdded(boolean added) {
        bottomState.canAddBookmark = !added;
        bottomState.bookmarkTitle = getString(added ? R.string.added_bookmark : R.string.add_bookmark);
        updateBookmarkButton(bottomState);
    }

    private void updateReadButton(BottomState bottomState) {
        readItem.title = bottomState.readTitle;
        bottomBar.updateButton(readItem);
    }

    private void updateBookmarkButton(BottomState bottomState) {
        bookmarkItem.enabled = bottomState.canAddBookmark;
        bookmarkItem.title = bottomState.bookmarkTitle;
        bottomBar.updateButton(bookmarkItem);
    }

    /**
     * Forces the third button into the enabled download state after a purchase, whatever the
     * previous state was.
     */
    private void showDownloadButton() {
        bottomState.buyVisible = false;
        bottomState.downloadVisible = true;
        bottomState.buttonEnabled = true;
        bottomState.downloadTitle = getString(R.string.bottom_bar_download_btn);

        bottomItem.enabled = bottomState.buttonEnabled;
        bottomItem.title = bottomState.downloadTitle;
        bottomBar.updateButton(bottomItem);
    }

    /**
     * Copies the buy or download state into the third item. When neither is visible, it removes
     * the item from the bar and refreshes the bar.
     */
    private void refreshBottomButton(BottomState bottomState) {
        if (bottomState.buyVisible) {
            bottomItem.enabled = bottomState.buttonEnabled;
            bottomItem.title = bottomState.buyTitle;
        } else if (bottomState.downloadVisible) {
            bottomItem.enabled = bottomState.buttonEnabled;
            bottomItem.title = bottomState.downloadTitle;
        } else {
            bottomBar.removeButton(bottomItem);
            bottomBar.refresh();
            return;
        }
        bottomBar.updateButton(bottomItem);
    }

    /**
     * The first call creates the bar, its items (ids 1 bookmark, 2 read, 3 bottom, matching
     * onBottomButtonClick) and a 52 dp view. Later calls show the bar again and update the
     * existing items.
     */
    private void initBottomBar() {
        if (bottomBar == null) {
            bottomBar = new BookDetailButtonBar(this);
            bottomBar.setClickListener(new OnButtonClickListener() {
                @Override
                public void onButtonClick(int action) {
                    cancelTouch();
                    onBottomButtonClick(action);
                }
            });

            bookmarkItem = new ButtonItem(1,
                    bottomState.bookmarkTitle, false, bottomState.canAddBookmark);

            // 继续阅读 按钮一直可点
            readItem = new ButtonItem(2, bottomState.readTitle, true, true);

            bottomBar.addButton(bookmarkItem);
            bottomBar.addButton(readItem);

            if (bottomState.hasBottomButton()) {
                bottomItem = new ButtonItem(3,
                        bottomState.getBottomButtonTitle(), false, bottomState.isBottomButtonEnabled());
                bottomBar.addButton(bottomItem);
            }

            View view = bottomBar.createView();
            int bottomBarHeight = DisplayUtils.dip2px(this, 52f);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, bottomBarHeight);
            view.setLayoutParams(layoutParams);

            addBottomView(view);
        } else {
            setBottomBarVisible(true);

            updateBookmarkButton(bottomState);
            updateReadButton(bottomState);
            refreshBottomButton(bottomState);
        }
    }

    /**
     * 取消点击事件
     */
    private void cancelTouch() {
        try {
            MotionEvent evt = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0f, 0f, 0);
            dispatchTouchEvent(evt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches by button id and records a statistics event carrying the book id. Id 3's branch
     * records its own events.
     */
    private void onBottomButtonClick(int action) {
        HashMap<String, String> params = new HashMap<>(4);
        params.put("book_id", bookInfo.getBookId());
        switch (action) {
            case 1: {
                addToShelf(bookInfo);
                UTRecordApi.recordEventWithParams("page_book_cover",
                        "page_book_cover_add2shelf_clk", params);
                break;
            }

            case 2: {
                openReader();
                UTRecordApi.recordEventWithParams("page_book_cover",
                        "page_book_cover_read_clk", params);
                break;
            }

            case 3: {
                onBottomAction();
                break;
            }

            default:
                break;
        }
    }

    /**
     * Only a save result of 1 marks the bookmark as added; any other result leaves the button as
     * it was.
     */
    private void addToShelf(PayBookInfo bookInfo) {
        BookMarkUtils.addBookMark2(this, bookInfo, new BookMarkUtils.SaveBookMarkCallback() {
            @Override
            public void onSaveResult(int saveResult) {
                if (saveResult == 1) {
                    setBookmarkAdded(true);
                }
            }
        });
    }

    /**
     * Only "writeBookComment" is routed through the login check; false is returned for any other
     * page.
     */
    @Override
    protected boolean dispatchPage(String page, JSONObject params) {
        if (!TextUtils.equals(page, "writeBookComment")) {
            return false;
        }
        return interceptForLogin(page, params);
    }

    private void openReader() {
        ReadBookApi.openReader(BookDetailActivity.this, bookInfo.getBookId());
    }

    /**
     * After login, the comment editor opens after a 10 ms delay.
     */
    @Override
    protected void onLoginSucceeded(final String page, final JSONObject params) {
        if (TextUtils.equals(page, "writeBookComment")) {
            // 延时打开评论编辑页
            CommonUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BookCommentEditActivity.openWithJson(BookDetailActivity.this, params);
                }
            }, 10);
        }
    }

    /**
     * Uses the same condition as refreshBottomButtons, so a click does what the button shows.
     * Buying also saves the book info in the background.
     */
    private void onBottomAction() {
        HashMap<String, String> params = new HashMap<>(4);
        params.put("book_id", bookInfo.getBookId());
        if (bookInfo.isPayable() && !bookInfo.isPaid()) {
            // 可购买
            buyBook();
            BookMarkUtils.saveBookInfoAsync(this, bookInfo);
            UTRecordApi.recordEventWithParams("page_book_cover",
                    "page_book_cover_goto_tb_clk", params);
        } else {
            // 可下载
            startDownload();
            UTRecordApi.recordEventWithParams(
                    "BookDetailActivity",
                    "cl_download",
                    params);
        }
    }

    /**
     * Adds the book to the shelf once its download finishes, but only if it was not already there.
     */
    private void startDownload() {
        BookDownloadManager.getInstance().startDownload(bookInfo.getBookId(),
                bookInfo.getBookType(), new BookDownloadDoneListener() {
                    @Override
                    public void onDownloadDone() {
                        if (bottomState.canAddBookmark) {
                            // 尚未加入书架时，加入书架
                            addToShelf(bookInfo);
                        }
                    }
                });
    }

    /**
     * Fills BuyInfo from the current book and starts the buy flow with source tag "detail_bt".
     * Success marks the book free and reloads the page; an order result for this book marks it
     * paid; failure is only logged.
     */
    private void buyBook() {
        if (DEBUG) {
            LogUtils.debug("BookDetailActivity", "buyBook:bookInfo= " + bookInfo.toString());
        }
        BuyGuideHelper buyHelper = new BuyGuideHelper(this);
        BuyInfo buyInfo = new BuyInfo();
        buyInfo.setBookId(bookInfo.getBookId());
        buyInfo.setAmount(bookInfo.getBookType());
        buyInfo.setChannel(bookInfo.getBookName());
        buyInfo.setPageStyle(1);
        buyInfo.setFontScale(bookInfo.getPrice());
        buyInfo.setSource(1);
        buyHelper.buy(buyInfo, new BuyListenerAdapter() {
            @Override
            public void onBuySuccess() {
                ToastHelper.show(R.string.buy_book_limit_free);
                bookInfo.setFree(true);
                reload();
            }

            @Override
            public void onOrderResult(BuyOrderInfo order_info) {
                if (order_info != null) {
                    if (TextUtils.equals(order_info.getBookId(), bookInfo.getBookId())) {
                        if (DEBUG) {
                            LogUtils.error("BookDetailActivity", "onBuySuccess:" + order_info.getBookId());
                        }
                        ToastHelper.show(R.string.book_bought);
                        bookInfo.setPaid(1);
                    }
                }
            }

            @Override
            public void onBuyFailure() {
                if (DEBUG) {
                    LogUtils.error("BookDetailActivity", "onBuyFail:" + bookInfo.getPayMode());
                }
            }
        }, "detail_bt");
    }

    /**
     * Switches the bar to download and adds the book to the shelf after a purchase has been
     * detected.
     */
    private void resetDownloadState() {
        showDownloadButton();
        addToShelf(bookInfo);
    }

    /**
     * Acts only when the listener's first argument equals the current book id, then copies the new
     * state into the third button.
     */
    private void onDownloadChanged(String userId, BookDownloadStateInfo downloadInfo) {
        if (bookInfo == null || bottomState == null) {
            return;
        }

        if (TextUtils.equals(bookInfo.getBookId(), userId)) {
            fillDownloadState(downloadInfo, bottomState);
            refreshBottomButton(bottomState);
        } else {
            if (DEBUG) {
                LogUtils.error("BookDetailActivity", "onChanged: not current book: " + bookInfo.getBookId() +
                        ", downloadUserId=" + userId);
            }
        }
    }

    /**
     * The button is enabled only when the download can be resumed, and its title comes from
     * DownloadHelper. A null argument is ignored.
     */
    private void fillDownloadState(BookDownloadStateInfo downloadState, BottomState bottomState) {
        if (downloadState == null || bottomState == null) {
            return;
        }

        if (DEBUG) {
            LogUtils.debug("BookDetailActivity", "fillDownloadButtonState:" + downloadState.toString());
        }
        bottomState.buttonEnabled = downloadState.isResumable();
        bottomState.downloadTitle = DownloadHelper.getDownloadButtonText(this, downloadState);
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed while the buy guide is showing.
        if (BuyGuideHelper.isGuideShowing()) {
            return;
        }
        super.onBackPressed();
    }
}
