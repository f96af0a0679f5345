/*
 * Turns a URL or Uri into a launched Activity. navigate hands the string to an optional UrlHandler
 * first and otherwise falls back to navigateToUri. navigateToUri calls buildIntent, which fills
 * the shared mIntent: hooks run first, then a "referrer" extra is added, then interceptors and
 * preprocessors run. It then resolves a target Activity through the pluggable ActivityResolver and
 * launches it as a stack, for a result, or directly, and applies a transition. The hooks,
 * handlers, processors and trusted packages are static and shared by every instance. Per-call
 * options live in instance fields that must be set before navigating.
 */
package com.bravadex.android.nav;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 页面导航：根据 Uri 查找匹配的 Activity 并启动。
 */
public class Nav {

    /**
     * Copied from NavConfig.DEBUG once, when this class is initialized, so a later
     * NavConfig.setDebug call does not change it.
     */
    private static final boolean DEBUG = NavConfig.DEBUG;

    /**
     * 默认导航预处理表,允许多个线程读取
     */
    private static final List<IntentProcessor> mPreprocessor = new CopyOnWriteArrayList<IntentProcessor>();

    /**
     * Run on every navigation, before the preprocessors, even when preprocessing is skipped; any
     * one returning false makes buildIntent return null.
     */
    private static final List<IntentProcessor> interceptors = new ArrayList<IntentProcessor>();

    /**
     * Keyed hooks; key 4 is consulted first and is controlled by skipDefaultHook, while all other
     * keys are controlled by skipCustomHooks.
     */
    private static final SparseArray<NavigationHook> hooks = new SparseArray<NavigationHook>();

    /**
     * Called when no Intent is built or no Activity is found; returning true from it allows
     * exactly one retry.
     */
    private static NotFoundHandler errorHandler;

    /**
     * Given the raw URL before any Uri resolution, and only when the context is an Activity.
     */
    private static UrlHandler urlHandler;

    /**
     * 可信包名列表
     */
    private static final List<String> trustedPackages = new ArrayList<String>();

    private static final ActivityResolver DEFAULT_RESOLVER = new DefaultActivityResolver();

    /**
     * Volatile so that a swapped resolver is seen by all threads; it starts as the
     * PackageManager-backed default.
     */
    private static volatile ActivityResolver resolver = DEFAULT_RESOLVER;

    /**
     * 转场样式
     */
    public enum TransitionStyle {
        NONE, LEFT_RIGHT, TOP_BOTTOM
    }

    /**
     * Passed to ActivityLauncher.applyTransition only when no customAnimations pair is set and
     * skipTransition is false.
     */
    private TransitionStyle transitionStyle = TransitionStyle.LEFT_RIGHT;

    /**
     * When true, the target comes from a trusted package or from PackageManager's best match, and
     * failure always throws; when false, selectBestCandidate is used instead.
     */
    private boolean strictResolve;

    /**
     * Stops navigation when the resolved component is the calling Activity itself.
     */
    private boolean disallowLoopback;

    private boolean skipDefaultHook;

    private boolean skipCustomHooks;

    private boolean skipTransition;

    /**
     * A negative value means a plain start; zero or more launches for a result with this code.
     */
    private int mRequestCode = -1;

    private final Context mContext;

    /**
     * Built up across putExtra and buildIntent, and returned by buildIntent as the Intent that
     * gets launched.
     */
    private final Intent mIntent;

    /**
     * When non-null on API 11 and later, mIntent is appended and the whole list is started as a
     * back stack.
     */
    private List<Intent> intentStack;

    /**
     * Enter and exit animation resource ids, in that order, as given to overridePendingTransition.
     */
    private int[] customAnimations = null;

    /**
     * When true, resolveIntent skips mPreprocessor but still runs the interceptors.
     */
    private boolean mSkipPreprocess;


    /**
     * 从context创建Nav对象
     *
     * @param context context
     * @return nav
     */
    public static Nav fromContext(Context context) {
        return new Nav(context);
    }

    /**
     * 从activity创建nav对象
     *
     * @param activity activity
     * @return nav
     */
    public static Nav fromActivity(Activity activity) {
        return new Nav(activity);
    }

    /**
     * The name some callers use for {@link #fromContext}.
     */
    public static Nav from(Context context) {
        return fromContext(context);
    }
    /**
     * 设置转场样式
     *
     * @param transitionStyle
     * @return
     */
    public Nav setTransitionStyle(TransitionStyle transitionStyle) {
        this.transitionStyle = transitionStyle;
        return this;
    }

    /**
     * 设置参数
     *
     * @param name  name
     * @param value value
     * @return nav
     */
    public Nav putExtra(String name, String value) {
        mIntent.putExtra(name, value);
        return this;
    }

    /**
     * Navigate to url
     *
     * @param url the target url
     * @return true if navigated, otherwise false
     */
    public boolean navigate(String url) {
        // Null and "" both return false before any handler is consulted.
        if (TextUtils.isEmpty(url)) return false;
        if (isDebug()) {
            Log.d("Nav", url.toString());
        }
        try {
            if (urlHandler != null) {
                if (mContext instanceof Activity) {
                    // A URL that the handler accepts ends here; otherwise it still goes through
                    // normal Uri navigation.
                    if (urlHandler.tryHandle((Activity) mContext, url)) return true;
                    return navigateToUri(Uri.parse(url));
                } else {
                    if (isDebug()) {
                        Log.e("Nav", "error context instant not activity");
                    }
                }
            }
        } catch (Exception ignored) {
            // A handler exception is only printed, and control then falls through to
            // navigateToUri.
            ignored.printStackTrace();
        }
        // urlHandler无法处理此url
        return navigateToUri(Uri.parse(url));
    }

    /**
     * The names some callers use for {@link #navigate}.
     */
    public boolean toUri(String url) {
        return navigate(url);
    }

    public boolean open(String url) {
        return navigate(url);
    }

    public boolean navigateToUri(Uri uri) {
        // Local copy so that the retry loop can clear it after one successful handling without
        // touching the shared field.
        NotFoundHandler handler = errorHandler;
        // 如果uri合法则执行跳转
        Intent intent = resolveIntent(uri);
        if (intent == null) {
            if (handler != null) {
                handler.handleNotFound(mIntent,
                        new NavigationCanceledException("Intent resolve was null"));
            }
            return false;
        }
        // A hook vetoed the navigation; this counts as handled and returns true without launching
        // anything.
        if (intent instanceof NavHookIntent) {
            // NavHookIntent is a marker (specialized Intent) signaling hooks were consulted
            // but not wishing to launch an Activity.
            return true;
        }
        if (mContext == null) {
            if (handler != null) {
                handler.handleNotFound(mIntent,
                        new NavigationCanceledException("Context shouldn't null"));
            }
            Log.e("Nav", "Nav context was null");
            return false;
        }
        // Repeats at most twice: the handler is nulled after its first true answer, so a second
        // failure returns false.
        while (true) {
            try {
                // 如果校验activity，那么定位activity
                if (strictResolve) {
                    // Activities are queried with the NavConfig action, and the action is then set
                    // back to ACTION_VIEW before launch and before selectCandidate's fallback
                    // resolve.
                    intent.setAction(NavConfig.getAction());
                    List<ResolveInfo> resolveInfos = resolver.queryActivities(
                            mContext.getPackageManager(), intent, PackageManager.MATCH_DEFAULT_ONLY);
                    intent.setAction(Intent.ACTION_VIEW);
                    ResolveInfo defaultResolveInfo = selectCandidate(resolveInfos, intent);
                    if (defaultResolveInfo == null) {
                        throw new ActivityNotFoundException("No Activity found to handle " + intent);
                    }
                    ComponentName componentName = new ComponentName(
                            defaultResolveInfo.activityInfo.packageName,
                            defaultResolveInfo.activityInfo.name);
                    // Pins the chosen component so that the launch cannot open a chooser or pick
                    // another app.
                    intent.setComponent(componentName);
                } else {
                    intent.setAction(NavConfig.getAction());
                    List<ResolveInfo> resolveInfos = resolver.queryActivities(
                            mContext.getPackageManager(), intent, PackageManager.MATCH_DEFAULT_ONLY);
                    intent.setAction(Intent.ACTION_VIEW);
                    ResolveInfo resOfBestCandidate = selectBestCandidate(resolveInfos);
                    // Without a match, debug builds throw; otherwise the Intent is launched
                    // implicitly with ACTION_VIEW and no component.
                    if (resOfBestCandidate == null) {
                        if (DEBUG) {
                            throw new ActivityNotFoundException("No Activity found to handle " + intent);
                        }
                    } else {
                        intent.setClassName(resOfBestCandidate.activityInfo.packageName,
                                resOfBestCandidate.activityInfo.name);
                    }
                }
                ComponentName componentName;
                // getComponent is null here in the non-strict case with no candidate, so that
                // launch is never stopped as a loopback.
                if (disallowLoopback && mContext instanceof Activity) {
                    componentName = intent.getComponent();
                    if (componentName != null) {
                        if (componentName.equals(((Activity) mContext).getComponentName())) {
                            Log.w("Nav", "Loopback disallowed: " + uri);
                            return false;
                        }
                    }
                }

                // The launched Intent is the same object as mIntent, so it becomes the top of the
                // stack.
                if (intentStack != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    intentStack.add(mIntent);
                    startActivities(intentStack.toArray(new Intent[intentStack.size()]));
                } else if (mRequestCode >= 0) {
                    startActivityForResult(intent, mRequestCode);
                } else {
                    // ActivityLauncher.startDirect adds FLAG_ACTIVITY_NEW_TASK itself as well.
                    if (!(mContext instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    startIntent(intent);
                }

                // Transitions are applied only for Activity contexts; startDirect and
                // startForResult also apply the LEFT_RIGHT style through the callback.
                if (!skipTransition && mContext instanceof Activity) {
                    if (customAnimations != null) {
                        ((Activity) mContext).overridePendingTransition(customAnimations[0],
                                customAnimations[1]);
                    } else {
                        ActivityLauncher.applyTransition(mContext, transitionStyle);
                    }
                }

                if (isDebug() && intent.getData() != null) {
                    String data = intent.getData().toString();
                    // Warns when the data URI exceeds 5 * 1024 = 5120 characters.
                    if (data.length() > 5 * 1024) {
                        Toast.makeText(mContext,
                                "Your url : " + data + " is too large which may cause Exception, plz check it!",
                                Toast.LENGTH_LONG).show();
                    }
                }
                return true;
            } catch (ActivityNotFoundException e) {
                if (isDebug()) {
                    Log.d("Nav", uri.toString() + " CANN'T FOUND RESOLVED ACTIVITY");
                }
                // A handler returning true is taken to mean it changed something, so resolution
                // runs again with the same Intent.
                if (handler != null && handler.handleNotFound(intent, e)) {
                    // 已处理：不再回调，重新尝试导航
                    handler = null;
                    continue;
                }
                return false;
            }
        }
    }

    private void startIntent(Intent intent) {
        ActivityLauncher.startDirect(mContext, intent);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void startActivities(Intent[] intentStack) {
        try {
            mContext.startActivities(intentStack);
        } catch (Exception e) {
            Log.e("Nav", "Start activity failed, msg = " + e);
        }
    }

    private void startActivityForResult(Intent intent, int requestCode) {
        ActivityLauncher.startForResult(mContext, intent, requestCode);
    }

    /**
     * 处理uri
     *
     * @param uri 待处理的uri
     * @return 合法的intent, 否则null
     */
    private Intent resolveIntent(Uri uri) {
        return buildIntent(uri, !mSkipPreprocess);
    }

    private Intent buildIntent(Uri uri, boolean preprocess) {
        // Sets the data on the shared mIntent, replacing the data from any earlier call on this
        // Nav.
        mIntent.setData(uri);

        // Give APP hook (key 4) pre-navigation first crack.
        NavigationHook appHook = hooks.get(4);
        // A veto returns the marker NavHookIntent rather than null, so navigateToUri reports
        // success and does not call the error handler.
        if (!skipDefaultHook && appHook != null) {
            if (!appHook.allowNavigation(mContext, mIntent)) {
                return new NavHookIntent();
            }
        }

        if (!skipCustomHooks) {
            // Give other hooks a crack at it.
            for (int i = 0; i < hooks.size(); i++) {
                int hookId = hooks.keyAt(i);
                if (hookId == 4) {
                    continue; // Special handled above
                }
                NavigationHook hook = hooks.get(hookId);
                if (hook != null) {
                    if (!hook.allowNavigation(mContext, mIntent)) {
                        return new NavHookIntent();
                    }
                }
            }
        }

        // 如果未指定“referrer”默认自动填充
        if (!mIntent.hasExtra("referrer")) {
            // For an Activity, the referrer is its Intent data URI; without data it is the
            // component-only Intent as a URI string, and without a component it is the full Intent
            // as a URI string.
            if (mContext instanceof Activity) {
                Intent intent = ((Activity) mContext).getIntent();
                if (intent != null) {
                    Uri ref = intent.getData();
                    if (ref != null) {
                        mIntent.putExtra("referrer", ref.toString());
                    } else {
                        ComponentName cn = intent.getComponent();
                        if (cn != null) {
                            mIntent.putExtra("referrer", new Intent().setComponent(cn).toUri(0));
                        } else {
                            mIntent.putExtra("referrer", intent.toUri(0));
                        }
                    }
                }
            } else {
                // Non-Activity contexts can only provide their package name as the referrer.
                mIntent.putExtra("referrer", mContext.getPackageName());
            }
        }
        if (!interceptors.isEmpty()) {
            for (IntentProcessor intentProcessor : interceptors) {
                if (!intentProcessor.process(mIntent)) {
                    return null;
                }
            }
        }

        // 预处理Intent
        if (preprocess && !mPreprocessor.isEmpty()) {
            // Runs in list order and stops at the first false; an earlier processor's changes to
            // mIntent are kept.
            for (IntentProcessor intentProcessor : mPreprocessor) {
                if (!intentProcessor.process(mIntent)) {
                    return null;
                }
            }
        }
        return mIntent;
    }

    /**
     * 选择一个合适的activity，如果存在可信candidate则返回之，否则选择系统匹配度最高的。
     *
     * @param list   拥有同样IntentFilter的activity候选人。
     * @param intent 原始的意图
     * @return 在系统最优无二义性情况下的返回结果
     */
    private ResolveInfo selectCandidate(List<ResolveInfo> list, Intent intent) {
        if (list != null && list.isEmpty()) {
            for (ResolveInfo info : list) {
                if (trustedPackages.contains(info.activityInfo.packageName)) {
                    return info;
                }
            }
        }
        // Falls back to PackageManager's single resolved Activity for the Intent, which carries
        // ACTION_VIEW at this point.
        return resolver.resolveActivity(mContext.getPackageManager(), intent,
                PackageManager.MATCH_DEFAULT_ONLY);
    }

    /**
     * 在开放导航的情况下，选择合适的组件进行启动
     *
     * @description 规则如下： 1. 如果列表中仅有一个元素，包名属于本应用才返回 2. 如果列表中有多个元素，
     * 收集本应用及包名前两节相同的activity，按优先级（Priority）和是否本应用排序，
     * 排名第一的属于本应用才返回，否则返回null
     */
    private ResolveInfo selectBestCandidate(List<ResolveInfo> list) {
        // Example: with this app as com.example.app, com.example.other is collected with
        // sameVendor 0 and com.example.app with 1. Only a top-ranked entry equal to this app's
        // package name is returned.
        if (list == null) {
            return null;
        }
        // A lone match is accepted only if its package name equals this app's package name.
        if (list.size() == 1) {
            // With one match, the result is that match or null, with no vendor check.
            if (list.get(0).activityInfo.packageName.equals(mContext.getPackageName())) {
                return list.get(0);
            }
            return null;
        }
        ArrayList<ResolveCandidate> candidates = new ArrayList<ResolveCandidate>();
        for (ResolveInfo info : list) {
            // Entries with an empty package name are dropped; vendor matches are recorded with
            // sameVendor 0 and this app's own entries with 1.
            if (!TextUtils.isEmpty(info.activityInfo.packageName)) {
                if (info.activityInfo.packageName.equals(mContext.getPackageName())) {
                    candidates.add(new ResolveCandidate(info, info.priority, 1));
                } else {
                    String packageName = info.activityInfo.packageName;

                    String selfPackageName = mContext.getPackageName();

                    // For example, "com.example.app" splits into ["com","example","app"], and only
                    // the first two segments are compared.
                    String[] packages = packageName.split("\\.");
                    String[] selfpackages = selfPackageName.split("\\.");

                    // 包名前两节相同
                    if (packages.length >= 2 && selfpackages.length >= 2) {
                        if (packages[0].equals(selfpackages[0])
                                && packages[1].equals(selfpackages[1])) {
                            candidates.add(new ResolveCandidate(info, info.priority, 0));
                        }
                    }
                }
            }
        }
        if (candidates.size() > 0) {
            if (candidates.size() > 1) {
                // Sorting puts the highest priority first and, on equal priority, this app's own
                // entries first. For example, with this app at priority 0 and com.example.other at
                // priority 5, the other app ranks first and the result is null.
                Collections.sort(candidates);
            }
            ResolveInfo bestCandidate = candidates.get(0).resolveInfo;
            candidates.clear();
            if (bestCandidate.activityInfo.packageName.equals(mContext.getPackageName())) { // own package
                return bestCandidate;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Every Nav gets a fresh ACTION_VIEW Intent, so extras set on one instance never leak into
     * another.
     */
    private Nav(Context context) {
        mContext = context;
        mIntent = new Intent(Intent.ACTION_VIEW);
        if (isDebug() && !(mContext instanceof Activity)) {
            Log.e("Nav", "NAV ERROR: Nav.from() best to use Activity if possible");
        }
    }

    private boolean isDebug() {
        return DEBUG;
    }

    /**
     * An empty Intent subclass, recognised by type in navigateToUri.
     */
    private static class NavHookIntent extends Intent {
        // Special intent marker to avoid confusing hook calls as an error
    }

    /**
     * Passes the calls straight to PackageManager with the given flags.
     */
    private static final class DefaultActivityResolver implements ActivityResolver {

        @Override
        public List<ResolveInfo> queryActivities(PackageManager pm, Intent intent, int flags) {
            return pm.queryIntentActivities(intent, flags);
        }

        @Override
        public ResolveInfo resolveActivity(PackageManager pm, Intent intent, int flags) {
            return pm.resolveActivity(intent, flags);
        }
    }

    /**
     * Inner class that wraps a ResolveInfo with its priority and a flag that is 1 for this app's
     * package.
     */
    private final class ResolveCandidate implements Comparable {

        private final ResolveInfo resolveInfo;

        private int weight = 0;

        private int sameVendor = 0;

        @Override
        public int compareTo(Object o) {
            return compareCandidate((ResolveCandidate) o);
        }

        public ResolveCandidate(ResolveInfo resolveInfo, int weight, int sameVendor) {
            this.resolveInfo = resolveInfo;
            this.weight = weight;
            this.sameVendor = sameVendor;
        }

        // 比较大小
        public int compareCandidate(ResolveCandidate self) {
            if (this == self) {
                return 0;
            }
            // Returns other minus this, so larger weights sort earlier, giving descending order.
            if (self.weight != weight) {
                return self.weight - weight;
            }
            if (self.sameVendor != sameVendor) {
                return self.sameVendor - sameVendor;
            }
            // Equal candidates are ordered by identity hash, so the order between such ties is
            // arbitrary, and only the same object compares as 0.
            return System.identityHashCode(this) < System.identityHashCode(self) ? -1 : 1;
        }
    }
}
