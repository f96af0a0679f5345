/*
 * Public entry point for jumps. An instance holds a context and a JSON route, with an optional JS
 * handler and interceptor set in builder style, and execute passes them to JumpDispatcher. The
 * static methods handle jumps arriving from outside the app. dispatchUri unpacks app-scheme URIs.
 * dispatchJump uses the live activity stack to choose between skipping an introduction screen,
 * routing inside the running app, or cold-starting through SplashActivity while parking the
 * payload in ExternalJumpHelper.
 */
package com.bravadex.tmreader.common.jump;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.bravadex.android.utils.LogUtils;
import com.bravadex.tmreader.app.ActivityUtils;
import com.bravadex.tmreader.app.BaseActivity;
import com.bravadex.tmreader.business.splash.SplashActivity;
import com.bravadex.tmreader.business.splash.introduction.IntroductionBaseActivity;
import com.bravadex.tmreader.common.browser.js.JsHandler;
import com.melnetro.android.AppConfig;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 支持内跳外跳 网页跳转 和 主动跳转
 */
public class OpenHandler {

    private static final boolean DEBUG = AppConfig.DEBUG;
    private static final String TAG = "OpenHandler";

    private Context mContext;
    private JSONObject params;
    private JsHandler jsBridge;
    private JumpInterceptor interceptor;

    public OpenHandler(Context context, JSONObject params) {
        this.mContext = context;
        this.params = params;
    }

    /**
     * Invalid JSON leaves params null, so execute returns false without dispatching.
     */
    public OpenHandler(Context context, String params) {
        this.mContext = context;
        try {
            this.params = new JSONObject(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public OpenHandler setInterceptor(JumpInterceptor interceptor) {
        this.interceptor = interceptor;
        return this;
    }

    public OpenHandler setJsBridge(JsHandler jsBridge) {
        this.jsBridge = jsBridge;
        return this;
    }

    /**
     * The setters affect this only if called before it. The result is the dispatcher's known-page
     * flag.
     */
    public boolean execute() {
        return JumpDispatcher.dispatch(mContext, params, jsBridge, interceptor);
    }

    /**
     * @return 整个应用是否处于活跃状态
     */
    public static boolean hasActivities() {
        return BaseActivity.getAllActivities().length > 0;
    }

    /**
     * 得到当前app所有的页面名字
     */
    public static JSONArray getPageNames() {
        return PageRegistry.getPageNames();
    }


    /**
     * 外跳主入口
     *
     * @param context context
     * @param json    json
     */
    public static void dispatchJump(Context context, String json) {
        if (DEBUG) {
            LogUtils.error(TAG, "dispatchJump: start======");
        }
        if (TextUtils.isEmpty(json)) {
            openSplash(context);
            return;
        }

        // The last element of getAllActivities is treated as the top screen; with no activities it
        // is null.
        Activity[] acts = BaseActivity.getAllActivities();
        Activity topActivity = acts.length > 0 ? acts[acts.length - 1] : null;
        // topActivity 可能不等于 context
        boolean isIntroduction = topActivity != null && topActivity instanceof IntroductionBaseActivity;
        // True when any activity exists; isIntroduction already implies a non-empty stack.
        boolean isAppLaunchedAlready = isIntroduction || BaseActivity.getAllActivities().length > 0;

        // Branch order: introduction first, then running app, otherwise cold start. For example,
        // with only an introduction activity alive, the payload is stored and goToMainUI is called
        // instead of dispatching.
        if (isIntroduction) {
            skipIntroduction(json, (IntroductionBaseActivity) topActivity);
        } else {
            if (isAppLaunchedAlready) {
                dispatchToRunningApp(context, json);
            } else {
                launchApp(context, json);
            }
        }
        if (DEBUG) {
            LogUtils.error(TAG, "dispatchJump: end======");
        }
    }

    public static void dispatchUri(Context mContext, String uri) {
        if (DEBUG) {
            LogUtils.error(TAG, "dispatchJump: start======");
        }

        if (TextUtils.isEmpty(uri)) {
            openSplash(mContext);
            return;
        }

        Uri uri2 = Uri.parse(uri);

        // Only scheme tmallreader with host RouterConstants.host is unpacked, and
        // getQueryParameter has already percent-decoded the value. Example: params
        // {"page":"homeShelf"} has no router key, so the whole object executes and the bookshelf
        // tab opens.
        if ("tmallreader".equals(uri2.getScheme()) && RouterConstants.host.equals(uri2.getHost())) {
            String params = uri2.getQueryParameter(RouterConstants.paramsKey);
            if (!TextUtils.isEmpty(params)) {
                try {
                    JSONObject json = new JSONObject(params);
                    // When the params object has a router object inside it, only that inner object
                    // is dispatched.
                    JSONObject route = json.optJSONObject("router");
                    if (route == null) {
                        new OpenHandler(mContext, params).execute();
                    } else {
                        OpenHandler openHandler = new OpenHandler(mContext, route);
                        openHandler.execute();
                    }
                    // Returns only after a successful parse. A parse failure skips this and falls
                    // through to dispatchJump.
                    return;
                } catch (Exception e) {
                    if (AppConfig.DEBUG) {
                        e.printStackTrace();
                    }
                    // 忽略异常提交uri
                }
            }
        }
        // Reached for other schemes or hosts, an empty params value, or bad JSON. dispatchJump
        // then treats the whole uri string as the JSON payload.
        dispatchJump(mContext, uri);
    }

    /**
     * 如果引导页面存在: 跳过引导页面，去主页
     */
    private static void skipIntroduction(String params, IntroductionBaseActivity topActivity) {
        if (DEBUG) {
            LogUtils.info(TAG, "       引导页面: 直接跳过");
        }
        // The payload is parked in TempStore before leaving the introduction, so getExternalData
        // can return it after goToMainUI.
        ExternalJumpHelper.setExternalData(params);
        topActivity.goToMainUI();
    }

    /**
     * 如果App还未打开: 按照正常启动流程启动App，并跳转到相应页面
     */
    private static void launchApp(Context context, String params) {
        if (DEBUG) {
            LogUtils.info(TAG, "       应用未开启: 正常启动");
        }
        // The payload is stored before SplashActivity starts, and the intent is flagged so
        // isFromExternal reports true. The launcher action and category mirror a normal launch,
        // and transitionNone suppresses the animation.
        ExternalJumpHelper.setExternalData(params);
        Intent intent = new Intent(context, SplashActivity.class);
        ExternalJumpHelper.markFromExternal(intent);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityUtils.startActivityFromContext(context, intent);
        ActivityUtils.transitionNone();
    }

    /**
     * 如果App已经打开, 直接跳转到相应页面
     */
    public static void dispatchToRunningApp(Context context, String params) {
        if (DEBUG) {
            LogUtils.info(TAG, "       应用已启动: 直接跳转");
        }
        // A payload that is not JSON yields null params and no jump. Exceptions from dispatching
        // are printed, not thrown.
        try {
            OpenHandler openHandler = new OpenHandler(context, params);
            openHandler.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openSplash(Context context) {
        if (DEBUG) {
            LogUtils.info(TAG, "       没有params: 打开splash");
        }
        // Cold start with an empty payload string stored as external data.
        launchApp(context, "");
    }
}
