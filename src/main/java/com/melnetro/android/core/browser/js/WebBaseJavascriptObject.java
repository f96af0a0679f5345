/*
 * Exposes app data and actions to JavaScript in a web page: each @JavascriptInterface method takes
 * one string argument (JSON for most actions), reads app singletons or starts screens, and returns
 * a JSON string built by JsResult with a success flag. setActivity and setBrowserView must be
 * called before page calls that use the activity or the browser view. Android calls these methods
 * off the main thread, so anything touching views or starting activities goes through
 * runOnUiThread, and the result goes back to the page before that UI work runs. Several actions
 * first check FlagUtils.isActionAllowed, and subclasses supply login handling through
 * handleNeedLogin.
 */
package com.melnetro.android.core.browser.js;

import android.content.Intent;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.bravadex.android.utils.EncodeUtils;
import com.bravadex.android.utils.FlagUtils;
import com.bravadex.android.utils.Logger;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.ThreadUtils;
import com.bravadex.android.utils.UrlUtils;
import com.taobao.login4android.Login;
import com.melnetro.android.AppConfig;
import com.melnetro.android.NoProGuard;
import com.melnetro.android.book.model.BookInfo;
import com.melnetro.android.activity.SettingsActivity;
import com.melnetro.android.activity.MelneTroImageBrowserActivity;
import com.melnetro.android.app.ActivityHelper;
import com.melnetro.android.app.BaseActivity;
import com.melnetro.android.app.MelneTroApplication;
import com.melnetro.android.common.ToastUtils;
import com.melnetro.android.core.account.AccountManager;
import com.melnetro.android.core.account.AccountUtils;
import com.melnetro.android.core.share.ShareHelper;
import com.melnetro.android.core.browser.BrowserView;
import com.melnetro.android.core.buy.api.BuyCallback;
import com.melnetro.android.core.buy.api.BuyHelper;
import com.melnetro.android.core.buy.api.BuyInfo;
import com.melnetro.android.core.buy.api.OrderStatus;
import com.melnetro.android.core.network.params.DeviceInfo;
import com.melnetro.android.features.config.ConfigManager;
import com.melnetro.android.features.bookshelf.model.BookItem;
import com.melnetro.android.features.bookshelf.data.BookShelfBookmarkHelper;
import com.melnetro.android.features.bookshelf.data.BookShelfManager;
import com.melnetro.android.features.comment.BookCommentData;
import com.melnetro.android.features.comment.BookCommentEditActivity;
import com.melnetro.android.features.provider.ImageContentProvider;
import com.melnetro.android.main.R;
import com.melnetro.android.reader.api.ReaderNavigator;
import com.melnetro.android.reader.business.BookPublicationHelper;
import com.melnetro.android.reader.util.ToastHelper;
import com.melnetro.android.ui.image.browser.LaunchParams;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract base for page bridges; subclasses inherit every exposed method and can override
 * handleNeedLogin or any stub that only answers false.
 */
public abstract class WebBaseJavascriptObject implements NoProGuard {
    private static final String TAG = "WebBaseJavascriptObject";

    private static final String LOGTAG = "WebBaseJavascript";
    private static final boolean DEBUG = AppConfig.DEBUG;

    /**
     * Stays null until setActivity is called. appNeedUpdate checks it for null, but readBook,
     * openAppPage, writeBookComment, goShopping and browseImages pass it on as is.
     */
    protected BaseActivity mActivity;
    /**
     * Stays null until setBrowserView is called; showErrorPage and closeLoading skip their UI work
     * while it is null.
     */
    protected BrowserView mBrowserView;

    public void setActivity(BaseActivity activity) {
        mActivity = activity;
    }

    public void setBrowserView(BrowserView browserView) {
        mBrowserView = browserView;
    }


    @JavascriptInterface
    public String getAppConfig(String arg1) {
        // The argument is only logged here; the reply is built from device data alone.
        if (DEBUG) {
            Logger.i(LOGTAG, "WebBaseJavascript.getAppConfig:" + arg1);
        }

        JsResult output = new JsResult();
        // Device identifiers are copied into the reply, with the cuid run through
        // EncodeUtils.encode before it goes to the page.
        output.put("softId", DeviceInfo.getInstance().getSoftId())
                .put("appVer", DeviceInfo.getInstance().getAppVersion())
                .put("placeId", DeviceInfo.getInstance().getPlaceId())
                .put("cuid", EncodeUtils.encode(DeviceInfo.getInstance().getCuid()));

        return output.build(true);
    }


    @JavascriptInterface
    public String getUserInfo(String arg1) {
        if (DEBUG) {
            Logger.i(LOGTAG, "WebBaseJavascript.getUserInfo:" + arg1);
        }
        JsResult output = new JsResult();
        // A missing username becomes "" through getOrDefault, so nickName is still written, as an
        // encoded empty value.
        output.put("tsid", EncodeUtils.encode(AccountUtils.getTsid()))
                .put("nickName", EncodeUtils.encode(UrlUtils.getOrDefault(AccountManager.getInstance().getAccountInfo().username, "")));
        output.put("isLogin", AccountUtils.isLoggedIn());
        //淘宝信息
        output.put("isTBLogin", Login.checkSessionValid());//用户的login状态
        // The Taobao uid and nick are added only while the Taobao session is valid; with no
        // session the page gets isTBLogin false and neither key.
        if (Login.checkSessionValid()) {
            output.put("taobaoUid", EncodeUtils.encodeSafe(Login.getUserId()));
            output.put("taobaoNick", EncodeUtils.encodeSafe(Login.getNick()));
        }
        return output.build(true);
    }


    @JavascriptInterface
    public String getNetType(String arg1) {
        if (DEBUG) {
            Logger.i(LOGTAG, "WebBaseJavascript.getNetType:" + arg1);
        }

        JsResult output = new JsResult();
        // The network type is read from the application context, so this works even before an
        // activity is set.
        output.put("netEnv", NetworkUtils.getNetworkType(MelneTroApplication.getAppContext()));
        return output.build(true);
    }


    /* showMessage(params): 显示提示信息
     * params: 传递参数，格式为json。
     *      {"message", "message"}
     */
    @JavascriptInterface
    public String showMessage(String arg1) {
        if (DEBUG) {
            Logger.i(LOGTAG, "showMessage:" + arg1);
        }

        JsonParams params = new JsonParams(arg1);
        String message = params.getString("message");
        // The call fails when the JSON has no "message" or it is empty, and in that case no toast
        // is shown.
        boolean success = !TextUtils.isEmpty(message);
        if (success) {
            //直接显示Toast信息
            ToastUtils.show(message);
        }
        return new JsResult().build(success);
    }

    /* showErrorPage(params): 显示网络错误页面
     */
    @JavascriptInterface
    public String showErrorPage(String arg1) {
        if (DEBUG) {
            Logger.i(LOGTAG, "showErrorPage:" + arg1);
        }

        // The error view is shown later on the UI thread, while true is returned at once, so a
        // true result does not mean the view has changed yet.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mBrowserView != null) {
                    mBrowserView.showNetErrorView();
                }
            }
        });
        JsResult output = new JsResult();
        return output.build(true);
    }

    /* closeLoading(params): 关闭loading界面
     */
    @JavascriptInterface
    public String closeLoading(String arg1) {
        if (DEBUG) {
            Logger.i(LOGTAG, "closeLoading:" + arg1);
        }

        // Same pattern as showErrorPage: the loading view is dismissed on the UI thread after the
        // reply has already gone back.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mBrowserView != null) {
                    mBrowserView.dismissLoadingView();
                }
            }
        });
        JsResult output = new JsResult();
        return output.build(true);
    }

    @JavascriptInterface
    public String appNeedUpdate(String arg1) {
        if (DEBUG) {
            Logger.i(LOGTAG, "appNeedUpdate:" + arg1);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Opens the settings screen first and then calls ActivityHelper.dismissAll;
                // nothing happens if no activity was set.
                if (mActivity != null) {
                    Intent intent = new Intent(mActivity, SettingsActivity.class);
                    ActivityHelper.startActivity(mActivity, intent);
                    ActivityHelper.dismissAll();
                }
            }
        });
        JsResult output = new JsResult();
        return output.build(true);
    }


    /* getMarkBookIds(params): 获取书架图书id列表
     */
    @JavascriptInterface
    public String getMarkBookIds(String arg1) {
        if (DEBUG) {
            Logger.i(LOGTAG, "getMarkBookIds:" + arg1);
        }
        JsResult output = new JsResult();
        // Ids follow the order of the shelf list; an empty shelf gives "bookIds": [].
        List<BookItem> books = BookShelfManager.getInstance().getBooks();
        JSONArray array = new JSONArray();
        for (BookItem book : books) {
            array.put(book.getBookId());
        }
        output.put("bookIds", array);
        return output.build(true);
    }

    /**
     * Acknowledges the page event and does nothing else; the log text reads onCoverSuccess.
     */
    @JavascriptInterface
    public String onPageLoadSuccess(String arg1) {
        if (DEBUG) {
            Logger.i(LOGTAG, "onCoverSuccess:" + arg1);
        }

        return new JsResult().build(true);
    }

    @JavascriptInterface
    public String loadDataSuccess(String arg1) {
        if (DEBUG) {
            Logger.i(LOGTAG, "loadDataSuccess:" + arg1);
        }

        // Acknowledges the event only; the argument is just logged.
        return new JsResult().build(true);
    }

    /* readBook(params): 阅读图书
     */
    @JavascriptInterface
    public String readBook(String arg1) {
        if (DEBUG) {
            Logger.i(LOGTAG, "readBook:" + arg1);
        }
        try {
            JSONObject jsonObject = new JSONObject(arg1);
            String bookId = jsonObject.optString("bookId");
            // A book found on the shelf opens by id alone; otherwise the whole JSON object goes to
            // openBookByParams so the reader can open it from the page's data.
            BookItem bookItem = BookShelfManager.getInstance().getBook(bookId);
            boolean isAddedToShelf = bookItem != null;
            if (isAddedToShelf) {
                ReaderNavigator.openBook(mActivity, bookId);
            } else {
                ReaderNavigator.openBookByParams(mActivity, jsonObject);
            }
        } catch (JSONException e) {
            // Malformed JSON is only logged, and the method still returns true below.
            Logger.e(LOGTAG, String.valueOf(e));
        }

        return new JsResult().build(true);
    }

    /**
     * getSupportOpenPages(params): 获取支持打开的页面
     */
    @JavascriptInterface
    public String getSupportOpenPages(String arg1) {
        if (DEBUG) {
            Logger.i(LOGTAG, "getSupportOpenPages:" + arg1);
        }
        return new JsResult().put("pages", ShareHelper.getSupportedPages()).build(true);
    }

    /**
     * openAppPage(params): 打开应用内页面
     */
    @JavascriptInterface
    public String openAppPage(String arg1) {
        // The permission gate runs before logging, so a blocked call leaves no debug log.
        if (!FlagUtils.isActionAllowed()) {
            return new JsResult().build(false);
        }
        if (DEBUG) {
            Logger.i(LOGTAG, "openAppPage:" + arg1);
        }
        boolean open = false;
        try {
            final JSONObject jsonObject = new JSONObject(arg1);
            // ShareHelper decides which in-app page to open from the JSON, and open() returns
            // whether it did; that becomes the result. When a page needs login, the interceptor
            // hands the request to handleNeedLogin.
            open = new ShareHelper(mActivity, jsonObject)
                    .setInterceptor(new LoginInterceptor() {
                        @Override
                        public boolean intercept(JSONObject loginParams) {
                            return handleNeedLogin(loginParams);
                        }
                    })
                    .open();
        } catch (JSONException e) {
            Logger.e(LOGTAG, String.valueOf(e));
        }
        return new JsResult().build(open);
    }

    /**
     * Hook for subclasses; the base version returns false for any params, so the interceptor above
     * never claims the login case unless a subclass overrides this.
     */
    protected boolean handleNeedLogin(final JSONObject params) {
        // 需要注入子类处理登入
        return false;
    }

    @JavascriptInterface
    public String controlTitleBarAction(String arg1){
        // Returns false without reading its argument; subclasses that support title bar control
        // override it.
        return new JsResult().build(false);
    }

    @JavascriptInterface
    public String writeBookComment(String params) {
        if (!FlagUtils.isActionAllowed()) {
            return new JsResult().build(false);
        }
        JsonParams jsonParams = new JsonParams(params);
        // Only bookId is required; the name, author, source and cover are copied as JsonParams
        // returns them, even when they are missing.
        final String bookId = jsonParams.getString("bookId");
        boolean bookValid = !TextUtils.isEmpty(bookId);
        if (bookValid) {
            final BookCommentData commentData = new BookCommentData();
            commentData.setBookId(bookId);
            commentData.setBookName(jsonParams.getString("bookName"));
            commentData.setAuthorName(jsonParams.getString("authorName"));
            commentData.setSource(jsonParams.getString("source"));
            commentData.setBookCover(jsonParams.getString("bookCover"));
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Runs on the UI thread after the reply; the result only reports that bookId
                    // was present, not that the editor opened.
                    BookCommentEditActivity.start(mActivity, commentData);
                }
            });
        }
        return new JsResult().build(bookValid);
    }

    /**
     * 回复书评
     */
    @JavascriptInterface
    public String replyBookComment(String arg1) {
        // Returns false without reading its argument.
        return new JsResult().build(false);
    }


    @JavascriptInterface
    public String getArticleDetailData(String arg1) {
        // Returns false without reading its argument.
        return new JsResult().build(false);
    }


    @JavascriptInterface
    public String getSchemePrefix(String object) {
        if (DEBUG) {
            Logger.i(LOGTAG, "getSchemePrefix:" + object);
        }

        JsonParams params = new JsonParams(object);
        JsResult output = new JsResult();
        String type = params.getString("type");
        // Only type "image" matches, and it returns the image provider URI as the prefix. For
        // example, {"type":"video"} gives a false result with no schemePrefix.
        boolean match = TextUtils.equals(type, "image");
        if (match) {
            output.put("schemePrefix", ImageContentProvider.IMAGE_URI.toString());
            return output.build(true);
        } else {
            return output.build(false);
        }

    }




    /**
     * 添加书签，params中每一项为一个书签的json数据
     */
    @JavascriptInterface
    public String addBookMark(String params){
        if(DEBUG){
            Logger.i(LOGTAG,"addBookMark:"+params);
        }
        JsonParams jsonParams=new JsonParams(params);
        // Expects {"params":[...]} with one bookmark object per element; each element is turned
        // back into a string for createBookInfo together with the current user id.
        JSONArray array=jsonParams.getJSONArray("params");
        try {
            for(int i=0;i<array.length();i++){
                JSONObject jsonObject=array.getJSONObject(i);
                final BookInfo bookInfo= BookPublicationHelper.createBookInfo(AccountUtils.getUserId(),jsonObject.toString(),true);
                // This check is false when mActivity is null, so with no activity set the loop
                // runs but adds no bookmarks.
                if(mActivity instanceof  BaseActivity){
                    BookShelfBookmarkHelper.addBookmark(mActivity,bookInfo, new BookShelfBookmarkHelper.BookmarkCallback() {
                        @Override
                        public void onStateChanged(int state) {
                            // The callback only logs the new state with the book id; the page is
                            // not told about it.
                            Logger.d(TAG,"state:"+state+"id:"+bookInfo.getBookId());

                        }
                    });
                }
            }
        } catch (JSONException e) {
            // A bad element stops the loop at that point, leaving earlier bookmarks added, and the
            // method still returns true.
            e.printStackTrace();
        }
        return new JsResult().build(true);
    }


    /* goShopping(params): 购买图书
     */
    @JavascriptInterface
    public String goShopping(String arg1) {
        // Only bookId is taken from the JSON; the purchase is started on the UI thread with
        // "js_buy" as the last argument to buy.
        JsonParams params = new JsonParams(arg1);
        String bookId = params.getString("bookId");
        final BuyHelper buyHelper = new BuyHelper(mActivity);
        final BuyInfo buyInfo = new BuyInfo();
        buyInfo.setBookId(bookId);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                buyHelper.buy(buyInfo, new BuyCallback() {
                    @Override
                    public void onResult(OrderStatus status) {
                        // The same bought toast is shown for every OrderStatus passed to onResult,
                        // because the status is not checked.
                        ToastHelper.show(R.string.book_bought);
                    }
                }, "js_buy");
            }
        });

        // Returns null instead of a JsResult string, so the page gets no success flag from this
        // call.
        return null;
    }

    /**
     * 获取图书阅读进度和当前章节
     */
    @JavascriptInterface
    public String getBookMarkInfo(String params) {
        if (DEBUG) {
            Logger.i(LOGTAG, "getBookReadPercent:" + params);
        }

        // Builds an object keyed by book id. For example, bookids ["a","b"] with only "a" on the
        // shelf at progress 35 gives
        // {"a":{"progress":35,"curChapter":...},"b":{"progress":0,"curChapter":""}}. A repeated id
        // writes the same key again.
        JSONObject info = new JSONObject();
        JsonParams p = new JsonParams(params);
        JSONArray bookIds = p.getJSONArray("bookids");
        try {
            for (int i = 0; i < bookIds.length(); i++) {
                String id = bookIds.getString(i);
                JSONObject jsonObject = new JSONObject();
                BookItem bookItem = BookShelfManager.getInstance().getBook(id);
                int progress = 0;
                String curChapter = "";
                if (bookItem != null) {
                    progress = bookItem.getProgress();
                    curChapter = bookItem.getCurChapter();
                }
                jsonObject.put("progress", progress);
                jsonObject.put("curChapter", curChapter);
                info.put(id, jsonObject);
            }
        } catch (JSONException e) {
            // A bad array entry stops the loop at that point, and the entries added so far are
            // still returned with true.
            e.printStackTrace();
        }

        JsResult result=new JsResult();
        result.put("data",info);
        // This debug log runs whether or not DEBUG is set.
        Logger.d(TAG, "getbookinfo:" + info.toString());
        return result.build(true);
    }

    @JavascriptInterface
    public String browseImages(String object) {
        if (!FlagUtils.isActionAllowed()) {
            return new JsResult().build(false);
        }
        if (DEBUG) {
            Logger.i(LOGTAG, "browseImages: " + object);
        }

        // The parser reads the image list from the page JSON with help from the browser view; a
        // null result means the input could not be used, and the call returns false without
        // opening anything.
        final LaunchParams launchParams = ImageParamsParser.parseLaunchParams(object, mBrowserView);
        boolean success = launchParams != null;
        if (success) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    MelneTroImageBrowserActivity.launch(mActivity, launchParams);
                }
            });
        }
        return new JsResult().build(success);
    }

    @JavascriptInterface
    public String getAppExtralInfo(String params) {
        if (DEBUG) {
            Logger.i(LOGTAG, "WebBaseJavascript.getBookExtralInfo:"+params);
        }
        JsResult result = new JsResult();
        // Reads the "config_key_showPrice" config value, which falls back to "" when unset, and
        // passes it to the page as showPrice.
        String showPrice=ConfigManager.getInstance().getString("config_key_showPrice", "");
        result.put("showPrice",showPrice);
        return result.build(true);
    }

    /**
     * All UI work from the bridge goes through here to ThreadUtils, because these methods are
     * called on a WebView background thread.
     */
    private void runOnUiThread(Runnable uiTask) {
        ThreadUtils.runOnUiThread(uiTask);
    }
}
