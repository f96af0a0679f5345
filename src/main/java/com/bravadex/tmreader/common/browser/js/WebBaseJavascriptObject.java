/*
 * Bridges an H5 page in a WebView to the app: each @JavascriptInterface method takes a JSON string
 * from the page, and most answer with a string built by JsonResult whose build flag reports
 * success. The methods either read app state (common parameters, account and login status,
 * bookshelf contents, configuration) or trigger app actions (toasts, opening books, pages,
 * comments, images and purchases). WebView calls these methods on a background thread, so work
 * that touches views or starts activities is posted through runOnUiThread, and the answer returns
 * before that work runs. Subclasses shape page opening by overriding handleNeedLogin and
 * disPatchPage.
 */
package com.bravadex.tmreader.common.browser.js;

import android.content.Intent;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.bravadex.android.utils.ClickUtils;
import com.bravadex.android.utils.EncodeUtils;
import com.bravadex.android.utils.LogUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.StringUtils;
import com.bravadex.android.utils.ThreadUtils;
import com.bravadex.tmreader.app.ActivityUtils;
import com.bravadex.tmreader.app.BaseActivity;
import com.bravadex.tmreader.app.MelneTroApplication;
import com.bravadex.tmreader.business.bookshelf.data.BookShelfHelper;
import com.bravadex.tmreader.business.bookshelf.data.BookShelfManager;
import com.bravadex.tmreader.business.bookshelf.data.model.BookShelfItem;
import com.bravadex.tmreader.business.comment.BookCommentEditActivity;
import com.bravadex.tmreader.business.comment.BookCommentInfo;
import com.bravadex.tmreader.business.personal.SettingsActivity;
import com.bravadex.tmreader.common.account.AccountManager;
import com.bravadex.tmreader.common.account.AccountUtils;
import com.bravadex.tmreader.common.browser.BrowserView;
import com.bravadex.tmreader.common.buy.api.BookBuyer;
import com.bravadex.tmreader.common.buy.api.BuyCallback;
import com.bravadex.tmreader.common.buy.api.BuyInfo;
import com.bravadex.tmreader.common.buy.api.BuyResult;
import com.bravadex.tmreader.common.config.ConfigStore;
import com.bravadex.tmreader.common.network.params.CommonParams;
import com.bravadex.tmreader.common.page.AppPageOpener;
import com.bravadex.tmreader.common.page.PageDispatcher;
import com.bravadex.tmreader.common.provider.ImageContentProvider;
import com.bravadex.tmreader.common.toast.ToastHelper;
import com.bravadex.tmreader.reader.api.ReaderApi;
import com.bravadex.tmreader.reader.business.BookMarkConverter;
import com.bravadex.tmreader.reader.business.MelneTroImageBrowserActivity;
import com.bravadex.tmreader.reader.toast.ReaderToast;
import com.bravadex.tmreader.ui.image.browser.LaunchParams;
import com.taobao.login4android.Login;
import com.melnetro.android.AppConfig;
import com.melnetro.android.NoProGuard;
import com.melnetro.android.data.model.BookMarkInfo;
import com.melnetro.android.main.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该类中加入的方法和属性均会暴露给H5页面
 */
public abstract class WebBaseJavascriptObject implements NoProGuard {
    private static final String TAG = WebBaseJavascriptObject.class.getSimpleName();
    private static final boolean DEBUG = AppConfig.DEBUG;
    private static final String LOGTAG = "WebBaseJavascript";

    /**
     * Both fields are read when a method or its posted runnable runs, not captured earlier, so
     * values set through the setters apply to work already queued.
     */
    protected BaseActivity mActivity;
    protected BrowserView mBrowserView;

    public void setActivity(BaseActivity activity) {
        mActivity = activity;
    }

    public void setBrowserView(BrowserView browserView) {
        mBrowserView = browserView;
    }

    /**
     * 获取app的基础配置信息
     */
    @JavascriptInterface
    public String getAppConfig(String paramJsonObject) {
        if (DEBUG) {
            LogUtils.i(LOGTAG, "WebBaseJavascript.getAppConfig:" + paramJsonObject);
        }
        JsonResult jr = new JsonResult();
        // Only the cuid is passed through EncodeUtils.encode; the other three values go out as
        // CommonParams returns them.
        jr.put("softId", CommonParams.getInstance().getSoftId())
            .put("appVer", CommonParams.getInstance().getAppVersion())
            .put("placeId", CommonParams.getInstance().getPlaceId())
            .put("cuid", EncodeUtils.encode(CommonParams.getInstance().getCuid()));
        return jr.build(true);
    }

    /**
     * 获取用户的信息
     */
    @JavascriptInterface
    public String getUserInfo(String paramJsonObject) {
        if (DEBUG) {
            LogUtils.i(LOGTAG, "WebBaseJavascript.getUserInfo:" + paramJsonObject);
        }
        JsonResult jr = new JsonResult();
        // A null username becomes an empty nickName; tsid and nickName are both encoded before
        // being returned.
        String name = StringUtils.getOrDefault(AccountManager.getInstance().getCurrentUser().username, "");
        jr.put("tsid", EncodeUtils.encode(AccountUtils.getTsid())).put("nickName", EncodeUtils.encode(name));
        jr.put("isLogin", AccountUtils.isLogin());
        jr.put("isTBLogin", Login.checkSessionValid());
        // The two session user fields are added only while the login session is valid; otherwise
        // those keys are absent from the answer.
        if (Login.checkSessionValid()) {
            jr.put("taobaoUid", EncodeUtils.encodeUserValue(Login.getUserId()));
            jr.put("taobaoNick", EncodeUtils.encodeUserValue(Login.getNick()));
        }
        return jr.build(true);
    }

    /**
     * 获取网络状态信息
     */
    @JavascriptInterface
    public String getNetType(String paramJsonObject) {
        if (DEBUG) {
            LogUtils.i(LOGTAG, "WebBaseJavascript.getNetType:" + paramJsonObject);
        }
        JsonResult jr = new JsonResult();
        // Uses the application context, so the answer does not depend on mActivity being set.
        jr.put("netEnv",
                NetworkUtils.getNetType(MelneTroApplication.getAppContext()));
        return jr.build(true);
    }

    /**
     * 显示toast通知
     */
    @JavascriptInterface
    public String showMessage(String paramJsonObject) {
        if (DEBUG) {
            LogUtils.i(LOGTAG, "showMessage:" + paramJsonObject);
        }
        JsonRequest req = new JsonRequest(paramJsonObject);
        String message = req.getString("message");
        // Success means only that the message was non-empty; an empty or missing message shows
        // nothing and answers false.
        boolean success = !TextUtils.isEmpty(message);
        if (success) {
            ToastHelper.showToast(message);
        }
        return new JsonResult().build(success);
    }

    /**
     * 显示错误页
     */
    @JavascriptInterface
    public String showErrorPage(String paramJsonObject) {
        if (DEBUG) {
            LogUtils.i(LOGTAG, "showErrorPage:" + paramJsonObject);
        }
        // Posted to the UI thread because views must be changed there; the answer is true before
        // the error view appears, and a null mBrowserView at run time skips it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mBrowserView != null) {
                    mBrowserView.showNetErrorView();
                }
            }
        });
        return new JsonResult().build(true);
    }

    /**
     * 关闭loading框
     */
    @JavascriptInterface
    public String closeLoading(String paramJsonObject) {
        if (DEBUG) {
            LogUtils.i(LOGTAG, "closeLoading:" + paramJsonObject);
        }
        // Same pattern as showErrorPage: answers true at once and dismisses the loading view later
        // if a browser view is set.
        runOnUiThread(new Runnable(){
            @Override
            public void run() {
                if (mBrowserView != null) {
                    mBrowserView.dismissLoadingView();
                }
            }
        });
        return new JsonResult().build(true);
    }

    /**
     * 需要更新版本
     */
    @JavascriptInterface
    public String appNeedUpdate(String paramJsonObject) {
        if (DEBUG) {
            LogUtils.i(LOGTAG, "appNeedUpdate:" + paramJsonObject);
        }
        // Answers true at once; the settings screen opens later on the UI thread and only if an
        // activity is set.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mActivity != null) {
                    Intent intent = new Intent(mActivity,  SettingsActivity.class);

                    ActivityUtils.startActivity(mActivity, intent);
                    ActivityUtils.onActivityStarted();
                }
            }
        });
        return new JsonResult().build(true);
    }

    /**
     * 获取书架上的书籍信息
     */
    @JavascriptInterface
    public String getMarkBookIds(String paramJsonObject) {
        if (DEBUG) {
            LogUtils.i(LOGTAG, "getMarkBookIds:" + paramJsonObject);
        }
        JsonResult jr = new JsonResult();
        // Lists the ID of every bookshelf item in the order getBooks returns them; an empty shelf
        // gives an empty bookIds array.
        List<BookShelfItem> bookItems = BookShelfManager.getInstance().getBooks();
        JSONArray jsonBookIds = new JSONArray();
        for (BookShelfItem bookItem : bookItems) {
            jsonBookIds.put(bookItem.getBookId());
        }
        jr.put("bookIds", jsonBookIds);
        return jr.build(true);
    }

    /**
     * Acknowledges the page's callback with success and takes no other action.
     */
    @JavascriptInterface
    public String onPageLoadSuccess(String paramJsonObject) {
        if (DEBUG) {
            LogUtils.i(LOGTAG, "onCoverSuccess:" + paramJsonObject);
        }
        return new JsonResult().build(true);
    }

    /**
     * 数据加载成功后的回调
     */
    @JavascriptInterface
    public String loadDataSuccess(String paramJsonObject) {
        if (DEBUG) {
            LogUtils.i(LOGTAG, "loadDataSuccess:" + paramJsonObject);
        }
        return new JsonResult().build(true);
    }

    @JavascriptInterface
    public String readBook(String paramJsonObject) {
        if (DEBUG) {
            LogUtils.i(LOGTAG, "readBook:" + paramJsonObject);
        }
        try {
            JSONObject jsonObject = new JSONObject(paramJsonObject);
            String bookId = jsonObject.optString("bookId");
            // A book already on the shelf is opened by ID alone; otherwise the whole request
            // object goes to openNewBook.
            boolean exist = BookShelfManager.getInstance().findBook(bookId) != null;
            if (exist) {
                ReaderApi.openBook(mActivity, bookId);
            } else {
                ReaderApi.openNewBook(mActivity, jsonObject);
            }
        } catch (JSONException e) {
            LogUtils.e(LOGTAG, String.valueOf(e));
        }
        // The answer is true even when the request is not valid JSON; the parse error is only
        // logged.
        return new JsonResult().build(true);
    }

    /**
     * 获取支持打开的模块
     */
    @JavascriptInterface
    public String getSupportOpenPages(String paramJsonObject) {
        if (DEBUG) {
            LogUtils.i(LOGTAG, "getSupportOpenPages:" + paramJsonObject);
        }
        return new JsonResult().put("pages", AppPageOpener.getSupportedPages()).build(true);
    }

    /**
     * 打开app的页面，入参为json字符串
     */
    @JavascriptInterface
    public String openAppPage(String paramJsonObject) {
        // A throttled tap answers false before any parsing or logging.
        if (!ClickUtils.isClickAllowed()) {
            return new JsonResult().build(false);
        }

        if (DEBUG) {
            LogUtils.i(LOGTAG, "openAppPage:" + paramJsonObject);
        }
        boolean success = false;
        try {
            JSONObject jsonObject = new JSONObject(paramJsonObject);
            // The login handler and page dispatcher set here only forward to handleNeedLogin and
            // disPatchPage, so subclasses change that behaviour by overriding those hooks; the
            // answer is open()'s result, or false when the request is not valid JSON.
            success = new AppPageOpener(mActivity, jsonObject)
                    .setLoginHandler(new LoginHandler() {
                        @Override
                        public boolean onNeedLogin(JSONObject jsonObject) {
                            return handleNeedLogin(jsonObject);
                        }
                    })
                    .setPageDispatcher(new PageDispatcher() {
                        @Override
                        public boolean dispatch(String paramString, JSONObject jsonObj) {
                            return disPatchPage(paramString, jsonObj);
                        }
                    })
                    .open();
        } catch (JSONException e) {
            LogUtils.e(LOGTAG, String.valueOf(e));
        }

        return new JsonResult().build(success);
    }

    /**
     * Answers false in this class; a subclass may override it, as it may replyBookComment and
     * getArticleDetailData below.
     */
    @JavascriptInterface
    public String controlTitleBarAction(String paramJsonObject) {
        return new JsonResult().build(false);
    }

    /**
     * 写书评
     */
    @JavascriptInterface
    public String writeBookComment(String paramJsonObject) {
        if (!ClickUtils.isClickAllowed()) {
            return new JsonResult().build(false);
        }

        JsonRequest req = new JsonRequest(paramJsonObject);
        String bookId = req.getString("bookId");
        // A non-empty bookId is the only requirement; the other fields are copied as given, and
        // the answer does not wait for the edit screen to open.
        boolean isSuccess = !TextUtils.isEmpty(bookId);
        if (isSuccess) {
            final BookCommentInfo comment = new BookCommentInfo();
            comment.setBookId(bookId);
            comment.setBookName(req.getString("bookName"));
            comment.setAuthorName(req.getString("authorName"));
            comment.setSource(req.getString("source"));
            comment.setBookCover(req.getString("bookCover"));
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BookCommentEditActivity.start(mActivity, comment);
                }
            });
        }
        return new JsonResult().build(isSuccess);
    }

    @JavascriptInterface
    public String replyBookComment(String paramJsonObject) {
        return new JsonResult().build(false);
    }

    @JavascriptInterface
    public String getArticleDetailData(String paramJsonObject) {
        return new JsonResult().build(false);
    }

    /**
     * 统一获取app对应模块scheme的前缀
     */
    @JavascriptInterface
    public String getSchemePrefix(String paramJsonObject) {
        if (DEBUG) {
            LogUtils.i(LOGTAG, "getSchemePrefix:" + paramJsonObject);
        }
        JsonRequest jsonReq = new JsonRequest(paramJsonObject);
        String type = jsonReq.getString("type");
        JsonResult jsonResult = new JsonResult();
        boolean success = false;
        // Only type "image" is supported, answered with the image content provider's URI; any
        // other or missing type answers false with no prefix.
        if (TextUtils.equals(type, "image")) {
            success = true;
            jsonResult.put("schemePrefix", ImageContentProvider.CONTENT_URI.toString());
        }
        return jsonResult.build(success);
    }

    /**
     * 添加书籍到书架
     */
    @JavascriptInterface
    public String addBookMark(String paramJsonObject) {
        if (DEBUG) {
            LogUtils.i(LOGTAG, "addBookMark:" + paramJsonObject);
        }
        JsonRequest jsonReq = new JsonRequest(paramJsonObject);
        JSONArray params = jsonReq.getJSONArray("params");
        try {
            ArrayList<BookMarkInfo> filters = new ArrayList<BookMarkInfo>();
            // Every params entry is converted with the current user ID; an entry that is not an
            // object throws JSONException and fails the whole request before anything is added.
            for (int i = 0; i < params.length(); i++) {
                JSONObject object = params.getJSONObject(i);
                BookMarkInfo bookItem = BookMarkConverter.fromJson(AccountUtils.getUserId(), object.toString(), true);
                filters.add(bookItem);
            }
            if (mActivity != null) {
                int result = BookShelfHelper.addBooks(mActivity, filters, null);
                // A positive count n from addBooks gives a true answer listing n IDs taken from
                // the start of the converted list; a count of zero or less, a null activity or a
                // parse error falls through to the false answer with an empty bookIds array.
                if (result > 0) {
                    String[] resultIds = new String[result];
                    for (int i = 0; i < result; i++) {
                        resultIds[i] = filters.get(i).getBookId();
                    }
                    JsonResult jsonResult = new JsonResult()
                            .putArray("bookIds", resultIds);
                    return jsonResult.build(true);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonResult jsonResult = new JsonResult()
                .putArray("bookIds", new String[0]);
        return jsonResult.build(false);
    }

    @JavascriptInterface
    public String goShopping(String paramsJson) {
        JsonRequest jsonReq = new JsonRequest(paramsJson);
        String bookId = jsonReq.getString("bookId");
        // The purchase is built from the bookId alone and started on the UI thread with the source
        // tag "js_buy"; each callback result shows the bought toast.
        final BookBuyer buyApi = new BookBuyer(mActivity);
        final BuyInfo buyInfo = new BuyInfo();
        buyInfo.setBookId(bookId);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                buyApi.buy(buyInfo, new BuyCallback() {
                    @Override
                    public void onResult(BuyResult buyResultInfo) {
                        ReaderToast.show(R.string.book_bought);
                    }
                }, "js_buy");
            }
        });
        return null;
    }

    /**
     * 获取指定ID的书籍信息
     */
    @JavascriptInterface
    public String getBookMarkInfo(String paramJsonObject) {
        if (DEBUG) {
            LogUtils.i(LOGTAG, "getBookReadPercent:" + paramJsonObject);
        }
        JSONObject result = new JSONObject();
        JsonRequest jsonReq = new JsonRequest(paramJsonObject);
        // Builds an object keyed by book ID; an ID not on the shelf still gets progress 0 and an
        // empty curChapter, e.g. ["a","b"] with only "a" on the shelf at 40 gives a: {progress:
        // 40, ...} and b: {progress: 0, curChapter: ""}. A repeated ID replaces its earlier entry.
        JSONArray params = jsonReq.getJSONArray("bookids");
        try {
            for (int i = 0; i < params.length(); i++) {
                String bookId = params.getString(i);
                JSONObject obj = new JSONObject();
                BookShelfItem bookItem = BookShelfManager.getInstance().findBook(bookId);
                int percent = 0;
                String chapter = "";
                if (bookItem != null) {
                    percent = bookItem.getReadProgress();
                    chapter = bookItem.getCurrentChapter();
                }
                obj.put("progress", percent);
                obj.put("curChapter", chapter);
                result.put(bookId, obj);
            }
        } catch (JSONException e) {
            // On a parse error the entries built so far are kept and the answer still reports
            // success.
            e.printStackTrace();
        }
        JsonResult jr = new JsonResult();
        jr.put("data", result);
        LogUtils.d(TAG, "getbookinfo:" + result.toString());
        return jr.build(true);
    }

    @JavascriptInterface
    public String browseImages(String paramJsonObject) {
        if (!ClickUtils.isClickAllowed()) {
            return new JsonResult().build(false);
        }

        if (DEBUG) {
            LogUtils.i(LOGTAG, "browseImages: " + paramJsonObject);
        }
        final LaunchParams launchParams = ImageBrowseHelper.parseLaunchParams(paramJsonObject, mBrowserView);
        // A null result from parseLaunchParams answers false and opens nothing.
        boolean success = launchParams != null;
        if (success) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MelneTroImageBrowserActivity.start(mActivity, launchParams);
                }
            });

        }
        return new JsonResult().build(success);
    }

    @JavascriptInterface
    public String getAppExtralInfo(String paramsJson) {
        if (DEBUG) {
            LogUtils.i(LOGTAG, "WebBaseJavascript.getBookExtralInfo:" + paramsJson);
        }
        JsonResult result = new JsonResult();
        // The showPrice value is returned as ConfigStore gives it, with an empty string as the
        // default passed in.
        result.put("showPrice", ConfigStore.getInstance().getString("config_key_showPrice", ""));
        return result.build(true);
    }

    private void runOnUiThread(Runnable runnable) {
        // All UI-thread work in this class goes through this one delegate to ThreadUtils.
        ThreadUtils.runOnUiThread(runnable);
    }

    protected boolean handleNeedLogin(JSONObject jsonObject) {
        // Hook behind openAppPage's login handler; this base returns false and subclasses override
        // it.
        return false;
    }

    protected boolean disPatchPage(String paramString, JSONObject jsonObj) {
        // Hook behind openAppPage's page dispatcher; this base returns false, and AppPageOpener
        // decides what that value means.
        return false;
    }
}
