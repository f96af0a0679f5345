/*
 * Routes a jump described as JSON to a screen. dispatch unwraps an optional route wrapper.
 * dispatchOnUiThread reads page, params and transition, then hands dispatchPage to
 * CommonUtils.runOnUiThread. dispatchPage tries each handler in a fixed order and stops at the
 * first that takes the page: the login JS handler, the caller's interceptor, hard-coded special
 * pages, Flutter pages, browser labels, PageRegistry's activity map, named Nav targets, and
 * finally a fully qualified activity class name. Params become URL-decoded Intent or Nav extras,
 * and the transition number selects an animation.
 */
package com.bravadex.tmreader.common.jump;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bravadex.android.nav.Nav;
import com.bravadex.android.utils.LogUtils;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.tmreader.app.ActivityUtils;
import com.bravadex.tmreader.business.main.MainActivity;
import com.bravadex.tmreader.common.browser.js.JsHandler;
import com.bravadex.tmreader.flutter.FlutterActionBarHostActivity;
import com.bravadex.tmreader.flutter.page.PageInfo;
import com.bravadex.tmreader.reader.api.ReadBookApi;
import com.melnetro.android.AppConfig;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支持内跳外跳 网页跳转 和 主动跳转
 */
class JumpDispatcher {

    private static final boolean DEBUG = AppConfig.DEBUG;
    private static final String TAG = "OpenDispatcher";

    /**
     * Returns false when context or params is null.
     */
    public static boolean dispatch(Context context, JSONObject params, JsHandler jsHandler, JumpInterceptor interceptor) {
        if (context == null || params == null) {
            return false;
        }

        if (params.has("route")) {
            boolean isDispatch = false;
            try {
                JSONArray routeArray = params.optJSONArray("route");
                JSONObject routeArrObj = null;
                // A route value may be an array, whose first element is used, or a single object.
                // For an empty array, optJSONObject finds an array rather than an object and
                // yields null, so false is returned. A first element that is not an object throws
                // JSONException, which is printed, and the result is false.
                if (routeArray != null && routeArray.length() > 0) {
                    routeArrObj = routeArray.getJSONObject(0);
                } else {
                    routeArrObj = params.optJSONObject("route");
                }
                isDispatch = dispatchOnUiThread(context, routeArrObj, jsHandler, interceptor);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return isDispatch;
        } else {
            return dispatchOnUiThread(context, params, jsHandler, interceptor);
        }
    }

    /**
     * Missing fields become an empty page, null params and transition 0.
     */
    private static boolean dispatchOnUiThread(final Context context, JSONObject route, final JsHandler jsHandler, final JumpInterceptor interceptor) {
        if (context == null || route == null) {
            return false;
        }
        final String page = route.optString("page");
        final JSONObject params = route.optJSONObject("params");
        final int transitionStyle = route.optInt("transition");
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dispatchPage(context, page, params, transitionStyle, jsHandler, interceptor);
            }
        });

        // The result is only PageRegistry.isKnownPage(page), so it reports membership in the
        // activity or named-target maps, not what dispatchPage did. For example, page bookCover
        // returns true and page mdChannel returns false.
        return PageRegistry.isKnownPage(page);
    }

    /**
     * 跳页
     *
     * @param context         context
     * @param page            page name
     * @param params          传入参数
     * @param transitionStyle 跳页动画
     * @param jsHandler       jsHandler
     * @param interceptor     interceptor
     */
    private static void dispatchPage(Context context, String page, JSONObject params, int transitionStyle, JsHandler jsHandler, JumpInterceptor interceptor) {
        // login is offered to the JS handler first. Dispatch stops here only when handle returns
        // true; otherwise login continues down the chain and later opens through the for-result
        // helper.
        if (jsHandler != null && TextUtils.equals(page, "login") && jsHandler.handle(params)) {
            return;
        }

        // An interceptor returning true consumes the jump before any built-in routing.
        if (interceptor != null && interceptor.intercept(page, params)) {
            return;
        }

        // Special pages run before the registry lookup. So homeStore, homeShelf, homePersonal,
        // read and mdRead never reach their activities-map entries, though those entries still
        // make isKnownPage true.
        if (dispatchSpecialPage(context, page, params)) {
            return;
        }

        if (dispatchFlutterPage(context, page, params)) {
            return;
        }

        // A browser page whose label is neither bookList nor bookListDetail returns false here and
        // falls through to BrowserActivity via the activities map.
        if (dispatchBrowserLabel(context, page, params)) {
            return;
        }

        if (PageRegistry.isActivityPage(page)) {
            Class clazz = PageRegistry.getActivities().get(page);

            // The class comes from the map lookup, and applyParams copies params into the intent
            // as String extras.
            Intent intent = new Intent(context, clazz);
            applyParams(intent, null, params);

            if (TextUtils.equals(page, "login")) {
                ActivityUtils.startActivityForResultSafely(context, intent, 1000);
            } else {
                ActivityUtils.startActivityFromContext(context, intent);
            }
            // The exit animation is applied right after the start call, chosen by transitionStyle.
            applyExitAnimation(transitionStyle);
        } else if (PageRegistry.isNamedTarget(page)) {
            // Named targets open through Nav by route name, with the transition and extras set on
            // the Nav before open.
            String actionRouteName = PageRegistry.getTargetNames().get(page);
            Nav nav = Nav.from(context);
            applyEnterTransition(nav, transitionStyle);
            applyParams(null, nav, params);
            nav.open(actionRouteName);
        } else if (isRegisteredActivityClass(page)) {
            try {
                Intent intent = new Intent();
                intent.setClassName(context.getPackageName(), page);
                applyParams(intent, null, params);
                ActivityUtils.startActivityFromContext(context, intent);
                applyExitAnimation(transitionStyle);
            } catch (Exception e) {
                // Start failures are printed and, in debug builds, also logged.
                e.printStackTrace();
                if (DEBUG) {
                    LogUtils.error(TAG, TAG + ".startActivityByClassName Exception: " + e);
                }
            }
        }
    }

    /**
     * Linear scan over the registered activity classes; a null or empty name returns false.
     */
    private static boolean isRegisteredActivityClass(String className) {
        if (TextUtils.isEmpty(className)) {
            return false;
        }
        for (Class clazz : PageRegistry.getActivities().values()) {
            if (clazz != null && TextUtils.equals(clazz.getName(), className)) {
                return true;
            }
        }
        return false;
    }

    /**
     * browser 页面带 label 时，书单相关的 label 改用 Flutter 页面打开
     */
    private static boolean dispatchBrowserLabel(Context context, String page, JSONObject params) {
        if (context == null) {
            return false;
        }

        if (!TextUtils.equals(page, "browser")) {
            return false;
        }

        if (params != null && params.has("label")) {
            String label = null;
            try {
                label = params.getString("label");
                if (TextUtils.equals(label, "bookList")) { // 书单，标识就是bookList
                    // Label bookList opens the Flutter page with null params instead of the web
                    // view.
                    FlutterActionBarHostActivity.start(context, new PageInfo(label, null));
                    return true;
                } else if (TextUtils.equals(label, "bookListDetail")) { // 书单明细
                    // bookListDetail copies labelId into a new bookListId parameter. With an empty
                    // labelId nothing opens, but true is still returned, so the browser activity
                    // is not started either.
                    String labelId = params.optString("labelId", "");
                    if (!TextUtils.isEmpty(labelId)) {
                        JSONObject param = new JSONObject();
                        param.put("bookListId", labelId);
                        FlutterActionBarHostActivity.start(context, new PageInfo(label, param));
                    }
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }

        return false;
    }

    /**
     * Only the key set of flutterPages is consulted, and params pass unchanged into PageInfo.
     */
    private static boolean dispatchFlutterPage(Context context, String page, JSONObject params) {
        if (context == null || !PageRegistry.isFlutterPage(page)) {
            return false;
        }

        FlutterActionBarHostActivity.start(context, new PageInfo(page, params));
        return true;
    }

    private static boolean dispatchSpecialPage(Context context, String page, JSONObject params) {
        if (TextUtils.equals(page, "homeStore")) {
            // The three home pages all open MainActivity, differing only in the tab string passed.
            MainActivity.startWithTab(context, "tag_bookstore@flutterpage");
        } else if (TextUtils.equals(page, "homePersonal")) {
            MainActivity.startWithTab(context, "tag_personal@flutterpage");
        } else if (TextUtils.equals(page, "homeShelf")) {
            MainActivity.startWithTab(context, "tag_bookshelf@flutterpage");
        } else if (TextUtils.equals(page, "read") || TextUtils.equals(page, "mdRead")) {
            // read and mdRead cast context to Activity, so this path needs an Activity context;
            // any other context throws ClassCastException.
            ReadBookApi.openReaderFromJson((Activity) context, params);
        } else if (TextUtils.equals(page, "taobaoOrder")) {
            // The three taobao pages forward params to TaobaoRouter, which reads id or url from
            // them.
            TaobaoRouter.openOrderDetail(context, params);
        } else if (TextUtils.equals(page, "taobaoProduct")) {
            TaobaoRouter.openProductDetail(context, params);
        } else if (TextUtils.equals(page, "taobaoUrl")) {
            TaobaoRouter.openUrl(context, params);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Copies each params entry as a String extra. The value goes through String.valueOf and then
     * URL-decoding, so 42 becomes "42" and "a%20b" becomes "a b". When an intent is given, the nav
     * is ignored. Any exception stops the loop, leaves earlier keys already applied, and is only
     * logged.
     */
    private static void applyParams(Intent intent, Nav nav, JSONObject params) {
        if ((intent == null && nav == null) || params == null) {
            return;
        }

        try {
            Iterator<String> iter = params.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                Object value = params.get(key);
                if (value != null && intent != null) {
                    intent.putExtra(key, UrlUtils.decode(String.valueOf(value), UrlUtils.DEF_ENCODE));
                } else if (value != null) {
                    if (nav != null) {
                        nav.putExtra(key, UrlUtils.decode(String.valueOf(value), UrlUtils.DEF_ENCODE));
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.error("WebJsJumpHelper", "WebJsJumpHelper.dealIntentParams:" + params);
        }
    }

    private static void applyExitAnimation(int transitionStyle) {
        // transitionStyle 取值0，1，2，3 其中 0是默认，1是从右划出，2是从下方划出，3是无；
        if (transitionStyle == 1) {
            ActivityUtils.transitionRight();
        } else if (transitionStyle == 2) {
            ActivityUtils.transitionBottom();
        } else if (transitionStyle == 3) {
            ActivityUtils.transitionNone();
        } else {
            // Default branch: 0 and any unlisted value, for example 7, get the same right-hand
            // animation as 1.
            ActivityUtils.transitionRight();
        }
    }

    private static void applyEnterTransition(Nav nav, int transitionStyle) {
        if (nav == null) {
            return;
        }
        // transitionStyle 取值0，1，2，3 其中 0是默认，1是从右划出，2是从下方划出，3是无；
        if (transitionStyle == 1) {
            nav.setTransitionStyle(Nav.TransitionStyle.LEFT_RIGHT);
        } else if (transitionStyle == 2) {
            nav.setTransitionStyle(Nav.TransitionStyle.TOP_BOTTOM);
        } else if (transitionStyle == 3) {
            nav.setTransitionStyle(Nav.TransitionStyle.NONE);
        } else {
            // As with the exit animation, 0 and any unlisted value fall back to LEFT_RIGHT.
            nav.setTransitionStyle(Nav.TransitionStyle.LEFT_RIGHT);
        }
    }

}
