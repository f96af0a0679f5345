/*
 * Exposes native app features to JavaScript running in the hosted web page. Each
 * @JavascriptInterface method takes one string argument, usually JSON read through JsParams, and
 * returns a JSON string from JsResultBuilder that carries a success flag. The page sees most
 * results synchronously, but getThirdPartUserInfo answers later by loading a callback URL into the
 * WebView. setActivity and setBrowserView must be called first, because many bridge methods use
 * mActivity or mBrowserView. Bridge calls arrive off the main thread, so view and activity work is
 * posted through runOnUiThread or mActivity.postToMainThread. Subclasses take part in openAppPage
 * by overriding handleNeedLogin and disPatchPage.
 */
package com.bravadex.tmreader.common.browser.js;

import android.content.Intent;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.bravadex.android.service.PlatformConfig;
import com.bravadex.android.utils.LogUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.ParseUtils;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.UrlUtils;
import com.bravadex.android.utils.ClickUtils;
import com.bravadex.android.utils.b.WebViewUtils;
import com.bravadex.tmreader.app.ActivityUtils;
import com.bravadex.tmreader.app.BaseActivity;
import com.bravadex.tmreader.app.MelneTroApplication;
import com.bravadex.tmreader.business.bookshelf.data.BookMarkManager;
import com.bravadex.tmreader.business.bookshelf.data.BookMarkUtils;
import com.bravadex.tmreader.business.bookshelf.data.ShelfDataRepository;
import com.bravadex.tmreader.business.bookshelf.data.bookmark.BookMarkInfo;
import com.bravadex.tmreader.business.comment.BookCommentEditActivity;
import com.bravadex.tmreader.business.comment.CommentInfo;
import com.bravadex.tmreader.business.personal.SettingsActivity;
import com.bravadex.tmreader.common.account.AccountHelper;
import com.bravadex.tmreader.common.account.AccountManagerHolder;
import com.bravadex.tmreader.common.account.LoginOptions;
import com.bravadex.tmreader.common.account.OnLoginResultListener;
import com.bravadex.tmreader.common.api.APIConstants;
import com.bravadex.tmreader.common.browser.BrowserView;
import com.bravadex.tmreader.common.browser.utils.BrowserUtils;
import com.bravadex.tmreader.common.buy.api.BuyGuideHelper;
import com.bravadex.tmreader.common.buy.api.BuyInfo;
import com.bravadex.tmreader.common.buy.api.BuyListenerAdapter;
import com.bravadex.tmreader.common.buy.api.BuyOrderInfo;
import com.bravadex.tmreader.common.config.BookMarkLimitConfig;
import com.bravadex.tmreader.common.external.share.ShareAgent;
import com.bravadex.tmreader.common.utils.ToastHelper;
import com.bravadex.tmreader.common.jump.JumpInterceptor;
import com.bravadex.tmreader.common.jump.OpenHandler;
import com.bravadex.tmreader.common.network.model.NetworkParams;
import com.bravadex.tmreader.common.provider.ImageContentProvider;
import com.bravadex.tmreader.flutter.FlutterActionBarHostActivity;
import com.bravadex.tmreader.flutter.FlutterFlags;
import com.bravadex.tmreader.flutter.page.PageInfo;
import com.bravadex.tmreader.reader.api.ReadBookApi;
import com.bravadex.tmreader.reader.book.BookInfoLoader;
import com.bravadex.tmreader.reader.business.MelneTroImageBrowserActivity;
import com.bravadex.tmreader.ui.image.browser.LaunchParams;
import com.taobao.login4android.Login;
import com.melnetro.android.AppConfig;
import com.melnetro.android.NoProGuard;
import com.melnetro.android.bookinfo.PayBookInfo;
import com.melnetro.android.main.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Web页面的javascript调用Native的通用接口类
 */
public abstract class BaseJavascriptObject implements NoProGuard {

    /**
     * Tag for the per-call debug logs. TAG below is used only by the unconditional log line in
     * getBookMarkInfo.
     */
    private static final String LOGTAG = "WebBaseJavascript";
    private static final String TAG = "BaseJavascriptObject";
    /**
     * Read once when the class loads; it gates the logging of raw page arguments at the start of
     * most bridge methods.
     */
    private static final boolean DEBUG = AppConfig.DEBUG;

    /**
     * Host activity, null until setActivity runs. shareData and shareBook call methods on it
     * directly, so it must be set before the page can reach them.
     */
    protected BaseActivity mActivity;
    /**
     * Container used to show the error and loading states, reload the page and deliver JS
     * callbacks. The UI runnables null-check it, but the login callback in getThirdPartUserInfo
     * calls it directly, so it must be set before that call.
     */
    protected BrowserView mBrowserView;

    public void setActivity(BaseActivity activity) {
        mActivity = activity;
    }

    public void setBrowserView(BrowserView browserView) {
        mBrowserView = browserView;
    }

    /**
     * 获取App渠道信息
     * <p/>
     * 调用：<br/>
     * wx.getAppConfig('xx',function(ret){<br/>
     * &nbsp;&nbsp;//这里是回调函数，请通过ret获得返回内容;<br/>
     * &nbsp;&nbsp;alert(ret.softId);<br/>
     * &nbsp;&nbsp;alert(ret.appVer);<br/>
     * &nbsp;&nbsp;alert(ret.placeId);<br/>
     * })<br/>
     * 返回：<br/>
     * ret.success -- true/false -- 是否成功<br/>
     * ret.softId -- String -- APP id<br/>
     * ret.appVer -- String -- APP versionName<br/>
     * ret.placeId -- String -- PlaceId<br/>
     */
    @JavascriptInterface
    public String getAppConfig(String args) {
        if (DEBUG) {
            LogUtils.i(LOGTAG, "WebBaseJavascript.getAppConfig:" + args);
        }

        // Always reports success. Only the value from getEncryptedCuid is URL-encoded; softId,
        // appVer and placeId go into the result exactly as NetworkParams returns them.
        JsResultBuilder builder = new JsResultBuilder();
        builder.put("softId", NetworkParams.getInstance().getSoftId())
                .put("appVer", NetworkParams.getInstance().getAppVersion())
                .put("placeId", NetworkParams.getInstance().getPlaceId())
                .put("cuid",
                        UrlUtils.encode(NetworkParams.getInstance()
                                .getEncryptedCuid()));
        return builder.buildResult(true);
    }

    /**
     * 获取用户信息
     * <p/>
     * 调用：<br/>
     * wx.getUserInfo('xx',function(ret){<br/>
     * &nbsp;&nbsp;//这里是回调函数，请通过ret获得返回内容;<br/>
     * &nbsp;&nbsp;alert(ret.nickName);<br/>
     * &nbsp;&nbsp;alert(ret.tsid);<br/>
     * })<br/>
     * 返回：<br/>
     * ret --json字符串 -- string -- 返回json字符串<br/>
     * ret.success -- true -- 是否成功<br/>
     * ret.isLogin -- true/false -- 是否已登陆<br/>
     * ret.nickName -- String -- 用户昵称<br/>
     * ret.tsid -- String -- 用户tsid<br/>
     */
    @JavascriptInterface
    public String getUserInfo(String args) {
        if (DEBUG) {
            LogUtils.i(LOGTAG, "WebBaseJavascript.getUserInfo:" + args);
        }

        JsResultBuilder builder = new JsResultBuilder();
        // tsid and nickName are URL-encoded before they go to the page. The username passes
        // through firstNotEmpty with "" as the fallback.
        builder.put("tsid", UrlUtils.encode(AccountHelper.getSessionId()))
                .put("nickName",
                        UrlUtils.encode(
                                ParseUtils.firstNotEmpty(
                                        AccountManagerHolder.getAccountManager().getAccount().username, "")
                        )
                );

        // isLogin comes from the app account type, and isTBLogin comes from the Taobao session.
        // The two are checked independently, so a page can see one true and the other false.
        builder.put("isLogin", AccountHelper.isAccountTypeValid());
        builder.put("isTBLogin", Login.checkSessionValid());
        builder.put("user_id", AccountHelper.getUserId());

        // 淘宝信息
        if (Login.checkSessionValid()) {
            builder.put("taobaoUid", UrlUtils.decode(Login.getUserId()));
            builder.put("taobaoNick", UrlUtils.decode(Login.getNick()));
        }

        return builder.buildResult(true);
    }

    /**
     * 获取第三方平台用户登录信息
     * push: {"type":"TAOBAO", "callback":"function"}
     */
    @JavascriptInterface
    public String getThirdPartUserInfo(String jsonStr) {
        // Only type "TAOBAO" proceeds. Any other or missing type returns failure at once and
        // starts no login.
        JsParams jsParams = new JsParams(jsonStr);
        String type = jsParams.getString("type");
        if (!TextUtils.equals("TAOBAO", type)) {
            return new JsResultBuilder().buildResult(false);
        }

        // Names the page function that receives the asynchronous login result. The value this
        // method returns only says that the login request was made.
        final String callback = jsParams.getString("callback");
        LoginOptions.Builder loginOptionBuilder = new LoginOptions.Builder()
                .setHideActivity()
                .setFirstBind();

        AccountManagerHolder.getAccountManager().login(mActivity,
                loginOptionBuilder.build(),
                new OnLoginResultListener() {
                    @Override
                    public void onResult(int result) {
                        // Result code 0 is treated as success and sends tpUid, nickName and
                        // headPic. Any other code sends "{}", so the page callback always fires
                        // with an object.
                        if (result == 0) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("tpUid", Login.getUserId());
                                jsonObject.put("nickName", Login.getNick());
                                jsonObject.put("headPic", Login.getHeadPicLink());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // The result reaches the page by loading a javascript URL, built by
                            // BrowserUtils from the callback name and JSON text, into the WebView.
                            String url = BrowserUtils.buildJsCallback(callback, jsonObject.toString());
                            WebViewUtils.loadUrl(mBrowserView.getWebView(), url);
                        } else {
                            String url = BrowserUtils.buildJsCallback(callback, "{}");
                            WebViewUtils.loadUrl(mBrowserView.getWebView(), url);
                        }
                    }
                });

        // Success is returned as soon as login is requested, before onResult runs.
        return new JsResultBuilder().buildResult(true);
    }

    /**
     * 获取当前网络状态
     * <p/>
     * 调用：<br/>
     * wx.getNetType(args,function(ret){<br/>
     * &nbsp;&nbsp;//这里是回调函数，请通过ret获得返回内容;<br/>
     * &nbsp;&nbsp;alert(ret.netEnv);<br/>
     * })<br/>
     * 返回：<br/>
     * ret --json字符串 -- string -- 返回json字符串 <br/>
     * ret.success -- true/false -- 是否成功<br/>
     * ret.netEnv -- String -- 返回网络状态信息
     */
    @JavascriptInterface
    public String getNetType(String args) {
        if (DEBUG) {
            LogUtils.i(LOGTAG, "WebBaseJavascript.getNetType:" + args);
        }

        JsResultBuilder builder = new JsResultBuilder();
        // Uses the application context rather than mActivity, so this call works even if no
        // activity has been set.
        String netEnv = NetworkUtils.getNetworkType(MelneTroApplication.getAppContext());
        builder.put("netEnv", netEnv);
        return builder.buildResult(true);
    }

    /**
     * 弹出message风格的消息提示
     * <p/>
     * 调用：<br/>
     * wx.showMessage('xx',function(ret){<br/>
     * &nbsp;&nbsp;//这里是回调函数，请通过ret获得返回内容;<br/>
     * })<br/>
     * 请求：<br/>
     * args.message -- String -- 提示语，可以用网页的接口获取后再传入<br/>
     * 返回：<br/>
     * ret --json字符串 -- string -- 返回json字符串<br/>
     * ret.success -- true/false -- 是否显示成功
     */
    @JavascriptInterface
    public String showMessage(String args) {
        if (DEBUG) {
            LogUtils.i(LOGTAG, "showMessage:" + args);
        }

        JsParams jsParams = new JsParams(args);
        String message = jsParams.getString("message");
        // A missing or empty message reports false and shows no toast.
        boolean ret = !TextUtils.isEmpty(message);
        if (ret) {
            ToastHelper.showText(message);
        }
        return new JsResultBuilder().buildResult(ret);
    }

    /**
     * 显示错误的页面
     * <p/>
     * 调用：<br/>
     * wx.showErrorPage('xx',function(ret){<br/>
     * &nbsp;&nbsp;//这里是回调函数，请通过ret获得返回内容;<br/>
     * })<br/>
     * 返回：<br/>
     * ret --json字符串 -- string -- 返回json字符串<br/>
     * ret.success -- true/false -- 是否显示成功
     */
    @JavascriptInterface
    public String showErrorPage(String args) {
        if (DEBUG) {
            LogUtils.i(LOGTAG, "showErrorPage:" + args);
        }

        // Bridge calls do not run on the main thread, so the view change is posted there. The page
        // gets success before the error view actually appears.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The view is checked when the runnable runs, not when it is posted. A null view
                // is skipped quietly while success is still returned.
                if (mBrowserView != null) {
                    mBrowserView.showNetErrorView();
                }
            }
        });
        return new JsResultBuilder().buildResult(true);
    }

    /**
     * 关闭网页内的loading
     * <p/>
     * 调用：<br/>
     * wx.closeLoading('xx',function(ret){<br/>
     * &nbsp;&nbsp;//这里是回调函数，请通过ret获得返回内容;<br/>
     * })<br/>
     * 返回：<br/>
     * ret --json字符串 -- string -- 返回json字符串<br/>
     * ret.success -- true/false -- 是否显示成功
     */
    @JavascriptInterface
    public String closeLoading(String args) {
        if (DEBUG) {
            LogUtils.i(LOGTAG, "closeLoading:" + args);
        }

        // Posted to the main thread like showErrorPage. A null browser view leaves the loading
        // view as it is, yet success is still reported.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mBrowserView != null) {
                    mBrowserView.dismissLoadingView();
                }
            }
        });
        return new JsResultBuilder().buildResult(true);
    }

    /**
     * 跳转App设置界面，由app端处理升级逻辑
     * <p>
     * 调用：<br/>
     * wx.appNeedUpdate('xx',function(ret){<br/>
     * &nbsp;&nbsp;//这里是回调函数，请通过ret获得返回内容;<br/>
     * })<br/>
     * 返回：<br/>
     * ret -- String -- 返回json字符串<br>
     * ret.success -- true/false --是否成功
     */
    @JavascriptInterface
    public String appNeedUpdate(String args) {
        if (DEBUG) {
            LogUtils.i(LOGTAG, "appNeedUpdate:" + args);
        }
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mActivity != null) {
                    // The flag chooses between the Flutter "setting" page and the native
                    // SettingsActivity. With no activity set, nothing opens but the call still
                    // reports success.
                    if (FlutterFlags.isPersonalFlutterEnabled()) {
                        //flutter
                        FlutterActionBarHostActivity.start(mActivity, new PageInfo("setting", null));
                    } else {
                        //native
                        Intent intent = new Intent(mActivity, SettingsActivity.class);
                        ActivityUtils.startActivitySafely(mActivity, intent);
                        ActivityUtils.transitionRight();
                    }
                }
            }
        });
        return new JsResultBuilder().buildResult(true);
    }

    /**
     * 获取已收藏书籍
     * <p/>
     * 调用：<br/>
     * wx.getMarkBookIds('xx',function(ret){<br/>
     * &nbsp;&nbsp;//这里是回调函数，请通过ret获得返回内容;<br/>
     * &nbsp;&nbsp;alert(ret.bookIds);<br/>
     * })<br/>
     * 返回：<br/>
     * ret --json字符串 -- string -- 返回json字符串 <br/>
     * ret.success -- true/false -- 获取是否成功<br/>
     * ret.bookIds -- String -- 已收藏书籍的id
     */
    @JavascriptInterface
    public String getMarkBookIds(String args) {
        if (DEBUG) {
            LogUtils.i(LOGTAG, "getMarkBookIds:" + args);
        }

        JsResultBuilder builder = new JsResultBuilder();
        // Lists the id of every bookmark the manager returns, in its order. An empty shelf gives
        // an empty array with success true.
        List<BookMarkInfo> bookMarkInfos = BookMarkManager.getInstance()
                .getBookMarks();
        JSONArray bookIds = new JSONArray();
        for (BookMarkInfo bookInfo : bookMarkInfos) {
            bookIds.put(bookInfo.getBookId());
        }
        builder.put("bookIds", bookIds);
        return builder.buildResult(true);
    }


    /**
     * 页面首屏资源加载完成
     * <p>
     * 调用：<br/>
     * wx.onPageLoadSuccess('xx',function(ret){<br/>
     * &nbsp;&nbsp;//这里是回调函数，请通过ret获得返回内容;<br/>
     * })<br/>
     * 返回：<br/>
     * ret -- String -- 返回json字符串<br>
     * ret.success -- true/false --是否成功
     */
    @JavascriptInterface
    public String onPageLoadSuccess(String args) {
        // Only logs and acknowledges; the log label reads onCoverSuccess rather than the method
        // name.
        if (DEBUG) {
            LogUtils.i(LOGTAG, "onCoverSuccess:" + args);
        }
        return new JsResultBuilder().buildResult(true);
    }

    /**
     * 页面内容数据加载全部完成
     * <p/>
     * 调用：<br/>
     * wx.loadDataSuccess('xx',function(ret){<br/>
     * &nbsp;&nbsp;//这里是回调函数，请通过ret获得返回内容;<br/>
     * })<br/>
     * 返回：<br/>
     * ret -- String -- 返回json字符串<br>
     * ret.success -- true/false --是否成功
     */
    @JavascriptInterface
    public String loadDataSuccess(String args) {
        if (DEBUG) {
            LogUtils.i(LOGTAG, "loadDataSuccess:" + args);
        }
        // Like onPageLoadSuccess, this only logs the call and returns success with no other
        // effect.
        return new JsResultBuilder().buildResult(true);
    }

    /**
     * 打开书籍阅读器阅读书籍
     */
    @JavascriptInterface
    public String readBook(String args) {
        if (DEBUG) {
            LogUtils.i(LOGTAG, "readBook:" + args);
        }
        try {
            // A book already on the shelf opens by id alone. Otherwise the whole page JSON goes to
            // openReaderFromJson, so the reader builds the book from the page data. Malformed JSON
            // is logged, and the call still reports success.
            JSONObject jsonObject = new JSONObject(args);
            String bookId = jsonObject.optString("bookId");
            boolean bookMarked = BookMarkManager.getInstance().findBookMark(bookId) != null;
            if (bookMarked) {
                ReadBookApi.openReader(mActivity, bookId);
            } else {
                ReadBookApi.openReaderFromJson(mActivity, jsonObject);
            }
        } catch (JSONException e) {
            LogUtils.e(LOGTAG, String.valueOf(e));
        }

        return new JsResultBuilder().buildResult(true);
    }

    /**
     * 获取当前所支持打开的页面列表
     * 调用：<br/>
     * wx.getSupportOpenPages('xx',function(ret){<br/>
     * &nbsp;&nbsp;//这里是回调函数，请通过ret获得返回内容;<br/>
     * })<br/>
     * 返回：<br/>
     * ret - String- json格式的数据 <br/>
     * ret.success -- true/false -- 是否成功 <br/>
     * ret.pages -- String数组 -- 各个页面代号
     */
    @JavascriptInterface
    public String getSupportOpenPages(String args) {
        if (DEBUG) {
            LogUtils.i(LOGTAG, "getSupportOpenPages:" + args);
        }
        JsResultBuilder builder = new JsResultBuilder();
        // Returns the page codes OpenHandler knows, which the page can pass as targets to
        // openAppPage.
        return builder.put("pages", OpenHandler.getPageNames()).buildResult(true);
    }

    /**
     * 打开应用页面
     * 调用：<br/>
     * wx.openAppPage('xxx',function(ret){<br/>
     * &nbsp;&nbsp;//这里是回调函数，请通过ret获得返回内容;<br/>
     * })<br/>
     * 返回：<br/>
     * ret - String- json格式的数据 <br/>
     * ret.success -- true/false -- 是否成功 <br/>
     */
    @JavascriptInterface
    public String openAppPage(String args) {
        // When ClickUtils.isValidClick reports false, the call fails before the arguments are
        // parsed or logged.
        if (!ClickUtils.isValidClick()) {
            return new JsResultBuilder().buildResult(false);
        }

        if (DEBUG) {
            LogUtils.i(LOGTAG, "openAppPage:" + args);
        }

        boolean result = false;
        try {
            JSONObject jsonObject = new JSONObject(args);
            // OpenHandler gets two hooks: the JsHandler routes login cases to handleNeedLogin, and
            // the JumpInterceptor passes each page code to disPatchPage. The value from execute
            // becomes the success flag; a parse error keeps it false.
            result = new OpenHandler(mActivity, jsonObject)
                    .setJsBridge(new JsHandler() {
                        @Override
                        public boolean handle(JSONObject params) {
                            return handleNeedLogin(params);
                        }
                    })
                    .setInterceptor(new JumpInterceptor() {
                        @Override
                        public boolean intercept(String pageCode, JSONObject params) {
                            return disPatchPage(pageCode, params);
                        }
                    })
                    .execute();
        } catch (JSONException e) {
            LogUtils.e(LOGTAG, String.valueOf(e));
        }
        return new JsResultBuilder().buildResult(result);
    }

    /**
     * 控制Web小说引擎页面标题栏文字，当前不支持，始终返回失败
     */
    @JavascriptInterface
    public String controlTitleBarAction(String args) {
        return new JsResultBuilder().buildResult(false);
    }

    /**
     * 需要登录时分发方法，子类根据具体需要实现
     * 此方法运行在子线程,如果子类需要调用ui线程的方法,需主动执行回调线程
     */
    protected boolean handleNeedLogin(JSONObject params) {
        // The base version returns false for every input. Subclasses get the JSON params that
        // OpenHandler hands to its JsHandler.
        return false;
    }

    /**
     * 分发页面，子类根据具体需要实现
     * 此方法运行在子线程,如果子类需要调用ui线程的方法,需主动执行回调线程
     *
     * @param pageCode 页面标识
     * @param params   参数
     */
    protected boolean disPatchPage(String pageCode, final JSONObject params) {
        // The base version returns false for every page code. Subclasses receive the code and
        // params from OpenHandler's JumpInterceptor.
        return false;
    }

    /**
     * 书评打开
     */
    @JavascriptInterface
    public String writeBookComment(String args) {
        // Uses the same ClickUtils gate as openAppPage, so a rejected call opens no editor.
        if (!ClickUtils.isValidClick()) {
            return new JsResultBuilder().buildResult(false);
        }

        JsParams jsParams = new JsParams(args);
        String bookId = jsParams.getString("bookId");
        // bookId is the only required field. The other fields are copied as given, even when
        // empty.
        boolean result = !TextUtils.isEmpty(bookId);
        if (result) {
            final CommentInfo commentInfo = new CommentInfo();
            commentInfo.setBookId(bookId);
            commentInfo.setBookName(jsParams.getString("bookName"));
            commentInfo.setAuthorName(jsParams.getString("authorName"));
            commentInfo.setSource(jsParams.getString("source"));
            // The page's bookCover value is stored as the comment's quoted title.
            commentInfo.setQuotedTitle(jsParams.getString("bookCover"));

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Runs on the main thread because it starts an activity. The result below is
                    // returned before the editor opens.
                    BookCommentEditActivity.open(mActivity, commentInfo);
                }
            });

        }
        return new JsResultBuilder().buildResult(result);
    }

    /**
     * 书评回复
     */
    @JavascriptInterface
    public String replyBookComment(String args) {
        // Reports failure for every input without reading args.
        return new JsResultBuilder().buildResult(false);
    }

    /**
     * 获取帖子或小评的详情数据，当前不支持，始终返回失败
     */
    @JavascriptInterface
    public String getArticleDetailData(String args) {
        return new JsResultBuilder().buildResult(false);
    }

    /**
     * 获取图片内容URI前缀
     */
    @JavascriptInterface
    public String getSchemePrefix(String args) {
        if (DEBUG) {
            LogUtils.i(LOGTAG, "getSchemePrefix:" + args);
        }

        JsParams params = new JsParams(args);
        JsResultBuilder builder = new JsResultBuilder();
        // Only type "image" is supported, and it returns the ImageContentProvider content URI as
        // the prefix. Any other type returns failure with no prefix.
        if (TextUtils.equals(params.getString("type"), "image")) {
            builder.put("schemePrefix", ImageContentProvider.CONTENT_URI.toString());
            return builder.buildResult(true);
        }
        return builder.buildResult(false);
    }

    /**
     * 添加书籍到书架，返回书籍id
     * 调用：<br/>
     * wx.addBookMark('xxx',function(ret){<br/>
     * &nbsp;&nbsp;//这里是回调函数，请通过ret获得返回内容;<br/>
     * })<br/>
     * 返回：<br/>
     * ret - String- json格式的数据 <br/>
     * ret.success -- true/false -- 是否成功 <br/>
     * ret.bookIds -- String数组 -- 各本书籍书籍id
     */
    @JavascriptInterface
    public String addBookMark(String json) {
        if (DEBUG) {
            LogUtils.i(LOGTAG, "addBookMark:" + json);
        }

        JsParams jsParams = new JsParams(json);
        // Each element of params is parsed into a PayBookInfo for the current user id, with the
        // element's JSON text as input.
        JSONArray params = jsParams.getJSONArray("params");

        try {
            ArrayList<PayBookInfo> bookInfos = new ArrayList<PayBookInfo>();
            JSONObject jsonObject;
            for (int i = 0; i < params.length(); i++) {
                jsonObject = params.getJSONObject(i);
                PayBookInfo bookInfo = BookInfoLoader.parseBookInfo(
                        AccountHelper.getUserId(), jsonObject.toString(), true);
                bookInfos.add(bookInfo);
            }
            // With no activity set, nothing is added and the method falls through to the failure
            // result.
            if (mActivity != null) {
                // The returned count decides which ids are reported: the first size entries of
                // bookInfos. For example, three parsed books with size 2 report the ids of books 0
                // and 1.
                int size = BookMarkUtils.addBookMarks(mActivity, bookInfos, null);
                if (size > 0) {
                    String[] bookIds = new String[size];
                    for (int i = 0; i < size; i++) {
                        bookIds[i] = bookInfos.get(i).getBookId();
                    }

                    return new JsResultBuilder().putStringArray("bookIds", bookIds).buildResult(true);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Failure always carries an empty bookIds array, so the page can read that key on either
        // path.
        return new JsResultBuilder().putStringArray("bookIds", new String[0]).buildResult(false);
    }

    /**
     * 执行购买流程
     */
    @JavascriptInterface
    public String goShopping(String json) {
        JsParams jsParams = new JsParams(json);
        String bookId = jsParams.getString("bookId");
        // The helper and BuyInfo are built on the bridge thread, but the purchase itself starts on
        // the main thread.
        final BuyGuideHelper buyGuideHelper = new BuyGuideHelper(mActivity);
        final BuyInfo buyInfo = new BuyInfo();
        buyInfo.setBookId(bookId);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // onOrderResult shows the book_bought toast. onBuySuccess shows another toast and
                // reloads the page so it reflects the purchase. "js_buy" is passed to the helper
                // as the source label.
                buyGuideHelper.buy(buyInfo, new BuyListenerAdapter() {
                    @Override
                    public void onOrderResult(BuyOrderInfo orderInfo) {
                        ToastHelper.show(R.string.book_bought);
                    }

                    @Override
                    public void onBuySuccess() {
                        ToastHelper.show(R.string.buy_book_limit_free);
                        if (mBrowserView != null) {
                            mBrowserView.reload();
                        }
                    }
                }, "js_buy");
            }
        });

        return null;
    }

    /**
     * 获取书籍阅读进度
     * <p/>
     * 调用：<br/>
     * wx.getBookReadPercent({bookids:['1605']},function(ret){<br/>
     * &nbsp;&nbsp;//这里是回调函数，请通过ret获得返回内容;<br/>
     * &nbsp;&nbsp;alert(ret.data);<br/>
     * })<br/>
     * 返回：<br/>
     * ret - String - json格式的数据 <br/>
     * ret.data - String - 书籍id与阅读进度信息
     */
    @JavascriptInterface
    public String getBookMarkInfo(String json) {
        if (DEBUG) {
            LogUtils.i(LOGTAG, "getBookReadPercent:" + json);
        }

        JSONObject obj = new JSONObject();
        JsParams jsParams = new JsParams(json);
        // The key is lowercase "bookids". Each id maps to {progress, curChapter}, and a book not
        // on the shelf gets 0 and "". For example, ["1605"] off the shelf gives
        // {"1605":{"progress":0,"curChapter":""}}.
        JSONArray bookids = jsParams.getJSONArray("bookids");

        try {
            for (int i = 0; i < bookids.length(); i++) {
                String bookId = bookids.getString(i);

                JSONObject object = new JSONObject();
                int readPercent = 0;
                String chapterIndex = "";
                BookMarkInfo bookMarkInfo = BookMarkManager.getInstance().findBookMark(bookId);
                if (bookMarkInfo != null) {
                    readPercent = bookMarkInfo.getReadPercent();
                    chapterIndex = bookMarkInfo.getChapterId();
                }

                object.put("progress", readPercent);
                object.put("curChapter", chapterIndex);
                obj.put(bookId, object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsResultBuilder builder = new JsResultBuilder();
        builder.put("data", obj);
        // Logged on every call, whether or not DEBUG is set.
        LogUtils.d(TAG, "getbookinfo:" + obj.toString());
        return builder.buildResult(true);
    }

    /**
     * 打开图片浏览页
     */
    @JavascriptInterface
    public String browseImages(String args) {
        if (!ClickUtils.isValidClick()) {
            return new JsResultBuilder().buildResult(false);
        }

        if (DEBUG) {
            LogUtils.i(LOGTAG, "browseImages: " + args);
        }
        // A null result from ImageLaunchParser means the args could not be used. The call then
        // reports failure and starts no activity.
        final LaunchParams launchParams = ImageLaunchParser.parseLaunchParams(args, mBrowserView);
        boolean success = launchParams != null;

        if (success) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MelneTroImageBrowserActivity.start(mActivity, launchParams);
                }
            });
        }
        return new JsResultBuilder().buildResult(success);
    }

    /**
     * 获取额外配置信息
     * <p/>
     * 调用：<br/>
     * wx.getBookExtralInfo('xx',function(ret){<br/>
     * &nbsp;&nbsp;//这里是回调函数，请通过ret获得返回内容;<br/>
     * &nbsp;&nbsp;alert(ret.showPrice);<br/>
     * })<br/>
     * 返回：<br/>
     * ret --json字符串 -- string -- 返回json字符串 <br/>
     * ret.success -- true/false -- 获取是否成功<br/>
     * ret.showPrice -- String -- 价格显示方式
     */
    @JavascriptInterface
    public String getAppExtralInfo(String args) {
        if (DEBUG) {
            LogUtils.i(LOGTAG, "WebBaseJavascript.getBookExtralInfo:" + args);
        }

        JsResultBuilder builder = new JsResultBuilder();
        // Read from BookMarkLimitConfig under key config_key_showPrice, with "" as the default
        // when it is unset.
        String showPrice = BookMarkLimitConfig.getInstance().getString(
                "config_key_showPrice", "");
        builder.put("showPrice", showPrice);
        return builder.buildResult(true);
    }

    /**
     * 刷新书架
     *
     * @param args type：1-表示书架收藏目录；2-表示书架推荐目录；其他（默认3）-表示刷新所有书架内容
     */
    @JavascriptInterface
    public String refreshShelf(String args) {
        try {
            JSONObject jsonObject = new JSONObject(args);
            // A missing type defaults to 3. Type 1 calls onRefresh(4, true), type 2 calls
            // onRefresh(8, true), and any other value calls onRefresh(1, true). Malformed JSON
            // refreshes nothing but still reports success.
            int type = jsonObject.optInt("type", LOAD_SHELF_ALL);
            switch (type) {
                case LOAD_SHELF_MARK:
                    ShelfDataRepository.getInstance().onRefresh(4, true);
                    break;
                case LOAD_SHELF_RECOMMEND:
                    ShelfDataRepository.getInstance().onRefresh(8, true);
                    break;
                default:
                    ShelfDataRepository.getInstance().onRefresh(1, true);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JsResultBuilder().buildResult(true);
    }

    /**
     * These are the type codes the page sends. They differ from the values passed to onRefresh.
     */
    private static final int LOAD_SHELF_MARK = 1;
    private static final int LOAD_SHELF_RECOMMEND = 2;
    private static final int LOAD_SHELF_ALL = 3;

    @JavascriptInterface
    public String shareData(final String json) {
        // Uses the activity's postToMainThread, so all parsing and sharing happen later. The true
        // returned here says nothing about whether the share succeeded.
        mActivity.postToMainThread(new Runnable() {
            @Override
            public void run() {
                doShareData(json);
            }
        });
        return new JsResultBuilder().buildResult(true);
    }

    private void doShareData(String json) {
        JsParams params = new JsParams(json);
        String url = params.getString("shareUrl");
        String title = params.getString("shareTitle");
        String text = params.getString("shareContent");
        String imageUrl = params.getString("imgUrl");
        String shareTo = params.getString("platform");
        String from = params.getString("shareFrom");

        // "more", an unknown value or an empty platform leaves platform null, and it is passed as
        // is to setPlatform.
        PlatformConfig.PLATFORM platform = null;
        if (!TextUtils.isEmpty(shareTo)) {
            switch (shareTo) {
                case "qq":
                    platform = PlatformConfig.PLATFORM.QQ;
                    break;
                case "qzone":
                    platform = PlatformConfig.PLATFORM.QZONE;
                    break;
                case "wx":
                    platform = PlatformConfig.PLATFORM.WEIXIN;
                    break;
                case "circle":
                    platform = PlatformConfig.PLATFORM.WEIXIN_CIRCLE;
                    break;
                case "sina":
                    platform = PlatformConfig.PLATFORM.SINA;
                    break;
                case "more":
                    break;
            }
        }

        // The page's shareFrom value is the source label here, unlike shareBook, which always uses
        // "4".
        new ShareAgent(mActivity, from, "WebView")
                .setImageUrl(imageUrl, false)
                .setTitle(title)
                .setTargetUrl(url)
                .setText(text)
                .setPlatform(platform)
                .share();
    }

    @JavascriptInterface
    public String shareBook(final String json) {
        mActivity.postToMainThread(new Runnable() {
            @Override
            public void run() {
                doShareBook(json);
            }
        });
        return new JsResultBuilder().buildResult(true);
    }

    private void doShareBook(String json) {
        JsParams params = new JsParams(json);
        String bookDatas = params.getString("params");
        // params holds a JSON array as text, which Gson reads into ShareBookInfo objects. A null
        // or empty list ends the method without sharing anything.
        boolean isNightMode = params.getBoolean("isNight");

        Type type = new com.google.gson.reflect.TypeToken<ArrayList<ShareBookInfo>>() {
        }.getType();
        List<ShareBookInfo> bookInfoList = new com.google.gson.Gson().fromJson(bookDatas, type);
        if (bookInfoList == null || bookInfoList.isEmpty()) {
            return;
        }
        // One book uses its own name, cover and per-book share URL. Two or more books use the
        // first book's cover, a title with the count, a list URL built from all ids, and text from
        // getShareText.
        if (bookInfoList.size() == 1) {
            ShareBookInfo bookInfo = bookInfoList.get(0);
            String from = "4";
            new ShareAgent(mActivity, from, "WebView")
                    .setImageUrl(bookInfo.coverUrl, bookInfo.isSpecialClass())
                    .setTitle(bookInfo.bookName)
                    .addItem(bookInfo.toShareData())
                    .setTargetUrl(APIConstants.getShareUrl(bookInfo.bookId, bookInfo.isSpecialClass()))
                    .setText(mActivity.getResources().getString(R.string.share_text))
                    .setNightMode(isNightMode)
                    .share();
        } else {
            ShareAgent agent = new ShareAgent(mActivity, "4", "WebView");
            JSONArray array = new JSONArray();
            for (int i = 0; i < bookInfoList.size(); i++) {
                ShareBookInfo bookInfo = bookInfoList.get(i);
                array.put(bookInfo.bookId);
                agent.addItem(bookInfo.toShareData());
            }
            String shareUrl = APIConstants.getShareListUrl(array);
            agent.setImageUrl(bookInfoList.get(0).coverUrl, bookInfoList.get(0).isSpecialClass())
                    .setTitle(mActivity.getString(R.string.share_multi_book_title, bookInfoList.size()))
                    .setTargetUrl(shareUrl)
                    .setText(getShareText(bookInfoList))
                    .setNightMode(isNightMode)
                    .share();

        }

    }

    /**
     * Starts with a prefix string and then formats each name. The last name uses a different
     * resource. For books A, B and C it gives pre + book(A) + book(B) + last(C); a single book
     * gives pre + last.
     */
    private String getShareText(List<ShareBookInfo> bookInfoList) {
        StringBuilder builder = new StringBuilder();
        builder.append(mActivity.getString(R.string.share_multi_book_detail_pre));
        for (int i = 0; i < bookInfoList.size(); i++) {
            ShareBookInfo bookInfo = bookInfoList.get(i);
            if (i == bookInfoList.size() - 1) {
                builder.append(mActivity.getString(R.string.share_multi_book_detail_last_book, bookInfo.bookName));
            } else {
                builder.append(mActivity.getString(R.string.share_multi_book_detail_book, bookInfo.bookName));
            }
        }
        return builder.toString();
    }

    /**
     * Gson target for the page's book entries. The JSON keys map to fields through SerializedName,
     * and a missing topClass stays 0.
     */
    private class ShareBookInfo {
        @com.google.gson.annotations.SerializedName("bookId")
        private String bookId;
        @com.google.gson.annotations.SerializedName("bookName")
        private String bookName;
        @com.google.gson.annotations.SerializedName("bookAuthor")
        private String bookAuthor;
        @com.google.gson.annotations.SerializedName("coverUrl")
        private String coverUrl;
        @com.google.gson.annotations.SerializedName("topClass")
        private int topClass;

        /**
         * A topClass of 801 marks the book as a special class. That flag changes how the cover
         * image is set and which share URL is built.
         */
        private boolean isSpecialClass() {
            return topClass == 801;
        }

        /**
         * Converts to the service-layer ShareBookInfo that ShareAgent.addItem takes, and passes
         * the special-class flag along with the book fields.
         */
        private com.bravadex.android.service.share.ShareBookInfo toShareData() {
            return new com.bravadex.android.service.share.ShareBookInfo(bookId, bookName, bookAuthor, coverUrl, isSpecialClass());
        }
    }

    /**
     * Delegates to CommonUtils.runOnUiThread, which all UI work in this class goes through except
     * shareData and shareBook.
     */
    private void runOnUiThread(Runnable runnable) {
        CommonUtils.runOnUiThread(runnable);
    }
}
