/*
 * Builds a developer screen as one full-screen list of debug rows and routes each tap to an action
 * chosen by the row's integer id. onCreateView creates the list and its DebugItemAdapter, initData
 * fills the adapter and the two choice lists, and onItemClick sends a tapped row to a toggle, a
 * confirm dialog, an input dialog or a background task. Toggles change live state in stores,
 * singletons or static switches, copy the new value into the tapped row's switchOn or desc, and
 * call notifyDataSetChanged so the row redraws. Long actions show the loading view, and while it
 * is shown further taps are ignored until dismissLoadingView runs.
 */
package com.melnetro.android.features.developer;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.bravadex.android.utils.ActivityUtils;
import com.bravadex.android.utils.DeviceUtils;
import com.bravadex.android.utils.DisplayUtils;
import com.bravadex.android.utils.FlagUtils;
import com.bravadex.android.utils.Logger;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.PreferenceUtils;
import com.bravadex.android.utils.ThreadUtils;
import com.melnetro.android.AppConfig;
import com.melnetro.android.activity.SplashActivity;
import com.melnetro.android.app.ActionBarInterface;
import com.melnetro.android.app.ActionBarState;
import com.melnetro.android.app.AppSwitches;
import com.melnetro.android.app.BaseActivity;
import com.melnetro.android.app.BaseApplication;
import com.melnetro.android.app.config.DefaultEnv;
import com.melnetro.android.app.env.ApiEnv;
import com.melnetro.android.core.account.AccountUtils;
import com.melnetro.android.core.browser.BrowserActivity;
import com.melnetro.android.core.browser.js.JsonParams;
import com.melnetro.android.core.log.crash.CrashLogHelper;
import com.melnetro.android.core.network.encrypt.HttpEncryptUtils;
import com.melnetro.android.core.order.OrderNavigator;
import com.melnetro.android.data.model.BookInfo;
import com.melnetro.android.features.bookdetail.BookDetailActivity;
import com.melnetro.android.features.bookshelf.data.BookShelfBookmarkHelper;
import com.melnetro.android.main.R;
import com.melnetro.android.reader.business.BookPublicationHelper;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;
import com.melnetro.android.ui.Callback;
import com.melnetro.android.ui.dialog.AlertDialog;
import com.melnetro.android.ui.dialog.ChoiceDialog;
import com.melnetro.android.utils.StorageUtils;
import com.melnetro.android.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state that also acts as the click listener of its own list, so every tap arrives in
 * onItemClick below.
 */
public class AppFuncState extends ActionBarState implements
        AdapterView.OnItemClickListener {
    /**
     * Log tag used only by the Logger calls in realDoClearAllData.
     */
    private static final String TAG = "DebugMode";
    /**
     * Read from AppConfig once, when the class loads; when it is false the log calls in
     * realDoClearAllData are skipped.
     */
    private static final boolean DEBUG = AppConfig.DEBUG;

    /**
     * Row ids matched by the switch in onItemClick. Routing goes by id, not by list position, so
     * rows can be reordered or left out (as the WebView row is) without breaking dispatch, but
     * each id must stay unique.
     */
    private static final int ID_COPY_DATA = 1;
    private static final int ID_DEBUG_SWITCH = 2;
    private static final int ID_LOG_SWITCH = 3;
    private static final int ID_API_ENV = 4;
    private static final int ID_HTTP_PARAMS_ENCRYPT = 5;
    private static final int ID_WEB_CONTENTS_DEBUGGING = 6;
    private static final int ID_RESET_CONFIG = 10;
    private static final int ID_CLEAR_CRASH_LOG = 11;
    private static final int ID_OPEN_BROWSER = 12;
    private static final int ID_CLEAR_ALLDATA = 13;
    private static final int ID_DEV_FOR_TEST = 14;
    private static final int ID_NET_TYPE = 15;
    private static final int ID_DEBUG_ARTICLE = 16;
    private static final int ID_DEBUG_SCALPEL = 17;
    private static final int ID_DEBUG_APPEX= 18;
    private static final int ID_DEBUG_DISPLAY = 19;
    private static final int ID_OPEN_BOOKCOVER = 20;
    private static final int ID_OPEN_TMPRODUCT_DETAIL = 21;
    private static final int ID_OPEN_TMORDER_DETAIL = 22;
    private static final int ID_ADD_BOOKSHELF = 23;


    /**
     * Set in onCreateView and used by the dialogs, tasks and launches below, so none of them may
     * run before the view has been created.
     */
    private Context mContext;

    /**
     * Adapter whose rows are changed in place by the toggle methods; it is redrawn through
     * toastAndNotifyChanged.
     */
    private DebugItemAdapter mAdapter;
    /**
     * Set when doCopyData starts and cleared only in that task's UI-thread step, so a second tap
     * cannot start another copy while one is running.
     */
    private boolean mCopying;
    /**
     * Labels offered by the API environment dialog, in display order. A dialog position indexes
     * straight into this list, and the current env is preselected with indexOf, which gives -1
     * when ApiEnv returns a value that is not among these strings.
     */
    private List<String> mApiEnvList = new ArrayList<>();
    /**
     * Labels offered by the network type dialog. They work the same way as mApiEnvList: the
     * position picks the label that is passed to NetworkUtils.setNetworkType, and the current type
     * is preselected with indexOf.
     */
    private List<String> mNetEnvList = new ArrayList<>();
    /**
     * Preference key that keeps the last book id typed in doOpenBookCover, so the input dialog
     * opens with it next time.
     */
    private static final String TEST_BOOK_ID = "test_book_id";

    /**
     * The action bar mode is set before delegating, so it is already NONE when super.createView
     * runs.
     */
    @Override
    public View createView(ViewGroup parent, Bundle savedInstanceState) {
        // 设置actionbar显示模式
        setActionBarMode(ActionBarInterface.ActionBarMode.NONE);
        return super.createView(parent, savedInstanceState);
    }

    /**
     * Builds the content in code, with no layout file: a ListView filled by DebugItemAdapter
     * inside a FrameLayout that matches the parent on both axes.
     */
    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup viewGroup,
                                Bundle bundle) {
        mContext = getContext();
        Resources res = mContext.getResources();
        Context context = getContext();

        ListView listView = new ListView(context);
        // Divider colour, divider height and row selector come from the shared common resources.
        listView.setDivider(new ColorDrawable(res.getColor(R.color.common_line)));
        listView.setDividerHeight(res.getDimensionPixelSize(R.dimen.common_line_size));
        listView.setSelector(res.getDrawable(R.drawable.bg_common_item_selector));

        mAdapter = new DebugItemAdapter(mContext);
        // Fills the adapter and both choice lists before the adapter is attached and the click
        // listener is set, so no tap can open a dialog over empty lists.
        initData(mAdapter);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);

        FrameLayout root = new FrameLayout(mContext);
        root.addView(listView, new FrameLayout.LayoutParams(FrameLayout
                .LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams
                .MATCH_PARENT));
        return root;
    }

    /**
     * Fills the two choice lists, then appends one row per action in display order. Plain action
     * rows use the short constructor with just a title and an id. The API env and network rows
     * show the current value as text with no switch. Switch rows pass true and a starting state
     * read from the store that owns the setting, so each row opens matching the live value.
     */
    private void initData(DebugItemAdapter adapter) {
        mApiEnvList.add("Online");
        mApiEnvList.add("Demo");
        mApiEnvList.add("Env1");
        mApiEnvList.add("Env2");
        mApiEnvList.add("Env3");
        mApiEnvList.add("Env4");
        mApiEnvList.add("Env5");
        mApiEnvList.add("Env6");

        mNetEnvList.add("2g");
        mNetEnvList.add("3g");
        mNetEnvList.add("4g");
        mNetEnvList.add("wifi");
        mNetEnvList.add("mobile");
        mNetEnvList.add("nonet");
        mNetEnvList.add("unknown");

        adapter.add(new DebugItemAdapter.DebugItem("打开浏览框架", null,
                ID_OPEN_BROWSER));
        adapter.add(new DebugItemAdapter.DebugItem("拷贝数据到SDCard", null,
                ID_COPY_DATA));
        adapter.add(new DebugItemAdapter.DebugItem("清除Crash日志", null,
                ID_CLEAR_CRASH_LOG));
        adapter.add(new DebugItemAdapter.DebugItem("一键清除所有数据", null,
                ID_CLEAR_ALLDATA));
        // The third argument carries the current env, the same value toggleApiEnvSwitch later
        // writes into item.desc after a successful switch.
        adapter.add(new DebugItemAdapter.DebugItem("API环境", null, ApiEnv
                .getInstance().getEnv(), ID_API_ENV, false, false));
        // Shows the network type that NetworkUtils reports now; toggleNetTypeInfo refreshes it
        // after a choice.
        adapter.add(new DebugItemAdapter.DebugItem("网络环境类型", null, NetworkUtils
                .getNetworkType(getContext()), ID_NET_TYPE, false,
                false));
        adapter.add(new DebugItemAdapter.DebugItem("DEBUG开关", null, null,
                ID_DEBUG_SWITCH, true, DebugModeStore.isDebugEnabled()));
        adapter.add(new DebugItemAdapter.DebugItem("日志开关", null, null, ID_LOG_SWITCH, true,
                Logger.isLogEnabled()));
        adapter.add(new DebugItemAdapter.DebugItem("HTTP参数加密", null, null,
                ID_HTTP_PARAMS_ENCRYPT, true, HttpEncryptUtils.isEncryptEnabled()));
        adapter.add(new DebugItemAdapter.DebugItem("DEBUG显示器", null, null,
                ID_DEBUG_DISPLAY, true, DebugSwitchHub.getInstance().isDebugDisplayEnabled()));
        adapter.add(new DebugItemAdapter.DebugItem("3D层级效果", null, null,
                ID_DEBUG_SCALPEL, true, DebugSwitchHub.getInstance().isScalpelEnabled()));
        adapter.add(new DebugItemAdapter.DebugItem("APPEX开关", null, null,
                ID_DEBUG_APPEX, true, DebugSwitchHub.getInstance().isAppExEnabled()));

        // The WebView debug row is added only on debuggable builds, so on other builds its id
        // never reaches onItemClick.
        if (DeviceUtils.isDebuggable()) {
            adapter.add(new DebugItemAdapter.DebugItem("WebView Debug", null, null,
                    ID_WEB_CONTENTS_DEBUGGING, true, AppSwitches.webViewDebugEnabled));
        }
        adapter.add(new DebugItemAdapter.DebugItem("还原所有配置(重启后生效)", null,
                ID_RESET_CONFIG));
        adapter.add(new DebugItemAdapter.DebugItem("功能测试入口", null,
                ID_DEV_FOR_TEST));

        adapter.add(new DebugItemAdapter.DebugItem("打开封面页", null,
                ID_OPEN_BOOKCOVER));
        adapter.add(new DebugItemAdapter.DebugItem("打开商品详情页", null,
                ID_OPEN_TMPRODUCT_DETAIL));
        adapter.add(new DebugItemAdapter.DebugItem("打开订单详情页", null,
                ID_OPEN_TMORDER_DETAIL));
        adapter.add(new DebugItemAdapter.DebugItem("添加测试书架书籍", null,
                ID_ADD_BOOKSHELF));

    }

    /**
     * Looks up the row for the tapped position and dispatches on its id. Rows whose id has no case
     * are ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        DebugItemAdapter.DebugItem item = mAdapter.getDebugItem(position);

        // A null row is ignored, and nothing happens at all unless FlagUtils.isFlagEnabled returns
        // true.
        if (item != null && FlagUtils.isFlagEnabled()) {
            // A visible loading view means a copy, crash-log clear or API switch is still running,
            // so taps are dropped until it is dismissed.
            if (!isLoadingViewShown()) {
                switch (item.id) {
                    case ID_COPY_DATA:
                        doCopyData();
                        break;
                    case ID_DEBUG_SWITCH:
                        toggleDebugSwitch(item);
                        break;
                    case ID_NET_TYPE:
                        toggleNetTypeInfo(item);
                        break;
                    case ID_LOG_SWITCH:
                        toggleLogSwitch(item);
                        break;
                    case ID_DEBUG_SCALPEL:
                        toggleScalpel(item);
                        break;
                    case ID_DEBUG_APPEX:
                        toggleAppEx(item);
                        break;
                    case ID_DEBUG_DISPLAY:
                        toggleDebugDisplay(item);
                        break;
                    case ID_API_ENV:
                        toggleApiEnvSwitch(item);
                        break;
                    case ID_HTTP_PARAMS_ENCRYPT:
                        toggleHttpParamsEncryptSwitch(item);
                        break;
                    case ID_WEB_CONTENTS_DEBUGGING:
                        toggleWebContentsDebuggingSwitch(item);
                        break;
                    case ID_RESET_CONFIG:
                        doResetConfig();
                        break;
                    case ID_CLEAR_CRASH_LOG:
                        doClearCrashLog();
                        break;
                    case ID_OPEN_BROWSER:
                        doOpenBrowser();
                        break;
                    case ID_CLEAR_ALLDATA:
                        confirmClearAllData();
                        break;
                    case ID_DEV_FOR_TEST:
                        doSomethingForTest();
                        break;
                    case ID_OPEN_BOOKCOVER:
                        doOpenBookCover();
                        break;
                    case ID_OPEN_TMPRODUCT_DETAIL:
                        // The argument selects the page: 0 opens product detail and 1 opens order
                        // detail; see doOpenTMDetail.
                        doOpenTMDetail(0);
                        break;
                    case ID_OPEN_TMORDER_DETAIL:
                        doOpenTMDetail(1);
                        break;
                    case ID_ADD_BOOKSHELF:
                        addBookShelf();
                        break;
                }
            }
        }
    }

    /**
     * Adds three fixed test books to the shelf. The embedded JSON holds an array under "params"
     * with entries for bookId 66, 67 and 68; apart from the id and the book name, the entries
     * carry the same fields. Each entry becomes a BookInfo for the current account and is passed
     * to BookShelfBookmarkHelper.addToShelf, whose result state is only logged.
     */
    public void addBookShelf(){
        String test = "{\"params\":[{" +
                "\"bookId\":66," +
                "\"hide\":false," +
                "\"introduction\":\"\u00e6\u00b5\u008b\u00e8\u00af\u0095\u00e5\u0095\u0086\u00e5\u0093\u0081\u00e5\u008b\u00bf\u00e6\u008b\u008d\"," +
                "\"bookCover\":\"http://cdn.example/epub/res/66/cover.jpg\"," +
                "\"dateCreated\":\"1522820364\"," +
                "\"dateUpdated\":\"1522820364\"," +
                "\"firstCategoryId\":1," +
                "\"firstCategoryName\":\"\u00e6\u00bc\u00ab\u00e7\u0094\u00bb\"," +
                "\"secondCategoryId\":2," +
                "\"secondCategoryName\":null," +
                "\"topClass\":\"503\"," +
                "\"formats\":\"2\"," +
                "\"shelfStatus\":\"1\"," +
                "\"productInfo\":{" +
                "\"tbItemId\":\"567219471829\"," +
                "\"tbUserId\":\"263671308\"," +
                "\"tbShopTitle\":\"\u00e6\u00b5\u008b\u00e8\u00af\u0095\u00e5\u00ba\u0097\u00e9\u0093\u00ba\"," +
                "\"itemPrice\":10," +
                "\"title\":\"\u00e6\u00b5\u008b\u00e8\u00af\u0095\u00e8\u00af\u00b7\u00e4\u00b8\u008d\u00e8\u00a6\u0081\u00e6\u008b\u008d:\u00e4\u00bf\u0083\u00e9\u0094\u0080\u00e6\u00b5\u008b\u00e8\u00af\u0095\u00e4\u00b9\u00a6\u00e7\u00b1\u008d\"," +
                "\"description\":\"\u00e6\u00b5\u008b\u00e8\u00af\u0095\u00e5\u0095\u0086\u00e5\u0093\u0081\u00e5\u008b\u00bf\u00e6\u008b\u008d\"," +
                "\"tbProductId\":\"947972399\"," +
                "\"tbPublisher\":\"\u00e6\u00b5\u008b\u00e8\u00af\u0095\u00e5\u0087\u00ba\u00e7\u0089\u0088\u00e5\u0095\u0086\"," +
                "\"tbPubDate\":\"2017\u00e5\u00b9\u00b412\u00e6\u009c\u008812\u00e6\u0097\u00a5\"," +
                "\"isbn\":\"9787552276930\"," +
                "\"price\":1.5," +
                "\"translator\":\"\u00e6\u00b5\u008b\u00e8\u00af\u0095\u00e8\u00af\u0091\u00e8\u0080\u0085\"," +
                "\"editor\":\"\u00e6\u00b5\u008b\u00e8\u00af\u0095\u00e7\u00bc\u0096\u00e8\u0080\u0085\"" +
                "}," +
                "\"bookName\":\"\u00e6\u00b5\u008b\u00e8\u00af\u0095\u00e5\u0095\u0086\u00e5\u0093\u0081!!\u00e8\u00af\u00b7\u00e4\u00b8\u008d\u00e8\u00a6\u0081\u00e6\u008b\u008d:30\u00e5\u00a4\u00a9\u00e5\u00ad\u00a6\u00e4\u00bc\u009a\u00e7\u00bb\u0098\u00e7\u0094\u00bb\"," +
                "\"authorName\":\"\u00e6\u00b5\u008b\u00e8\u00af\u0095\"," +
                "\"isBuy\":false," +
                "\"listIsOpen\":true," +
                "\"coverIsOpen\":true," +
                "\"readIsOpen\":true" +
                "},{" +
                "\"bookId\":67," +
                "\"hide\":false," +
                "\"introduction\":\"\u00e6\u00b5\u008b\u00e8\u00af\u0095\u00e5\u0095\u0086\u00e5\u0093\u0081\u00e5\u008b\u00bf\u00e6\u008b\u008d\"," +
                "\"bookCover\":\"http://cdn.example/epub/res/66/cover.jpg\"," +
                "\"dateCreated\":\"1522820364\"," +
                "\"dateUpdated\":\"1522820364\"," +
                "\"firstCategoryId\":1," +
                "\"firstCategoryName\":\"\u00e6\u00bc\u00ab\u00e7\u0094\u00bb\"," +
                "\"secondCategoryId\":2," +
                "\"secondCategoryName\":null," +
                "\"topClass\":\"503\"," +
                "\"formats\":\"2\"," +
                "\"shelfStatus\":\"1\"," +
                "\"productInfo\":{" +
                "\"tbItemId\":\"567219471829\"," +
                "\"tbUserId\":\"263671308\"," +
                "\"tbShopTitle\":\"\u00e6\u00b5\u008b\u00e8\u00af\u0095\u00e5\u00ba\u0097\u00e9\u0093\u00ba\"," +
                "\"itemPrice\":10," +
                "\"title\":\"\u00e6\u00b5\u008b\u00e8\u00af\u0095\u00e8\u00af\u00b7\u00e4\u00b8\u008d\u00e8\u00a6\u0081\u00e6\u008b\u008d:\u00e4\u00bf\u0083\u00e9\u0094\u0080\u00e6\u00b5\u008b\u00e8\u00af\u0095\u00e4\u00b9\u00a6\u00e7\u00b1\u008d\"," +
                "\"description\":\"\u00e6\u00b5\u008b\u00e8\u00af\u0095\u00e5\u0095\u0086\u00e5\u0093\u0081\u00e5\u008b\u00bf\u00e6\u008b\u008d\"," +
                "\"tbProductId\":\"947972399\"," +
                "\"tbPublisher\":\"\u00e6\u00b5\u008b\u00e8\u00af\u0095\u00e5\u0087\u00ba\u00e7\u0089\u0088\u00e5\u0095\u0086\"," +
                "\"tbPubDate\":\"2017\u00e5\u00b9\u00b412\u00e6\u009c\u008812\u00e6\u0097\u00a5\"," +
                "\"isbn\":\"9787552276930\"," +
                "\"price\":1.5," +
                "\"translator\":\"\u00e6\u00b5\u008b\u00e8\u00af\u0095\u00e8\u00af\u0091\u00e8\u0080\u0085\"," +
                "\"editor\":\"\u00e6\u00b5\u008b\u00e8\u00af\u0095\u00e7\u00bc\u0096\u00e8\u0080\u0085\"" +
                "}," +
                "\"bookName\":\"无缘2\"," +
                "\"authorName\":\"\u00e6\u00b5\u008b\u00e8\u00af\u0095\"," +
                "\"isBuy\":false," +
                "\"listIsOpen\":true," +
                "\"coverIsOpen\":true," +
                "\"readIsOpen\":true" +
                "},{" +
                "\"bookId\":68," +
                "\"hide\":false," +
                "\"introduction\":\"\u00e6\u00b5\u008b\u00e8\u00af\u0095\u00e5\u0095\u0086\u00e5\u0093\u0081\u00e5\u008b\u00bf\u00e6\u008b\u008d\"," +
                "\"bookCover\":\"http://cdn.example/epub/res/66/cover.jpg\"," +
                "\"dateCreated\":\"1522820364\"," +
                "\"dateUpdated\":\"1522820364\"," +
                "\"firstCategoryId\":1," +
                "\"firstCategoryName\":\"\u00e6\u00bc\u00ab\u00e7\u0094\u00bb\"," +
                "\"secondCategoryId\":2," +
                "\"secondCategoryName\":null," +
                "\"topClass\":\"503\"," +
                "\"formats\":\"2\"," +
                "\"shelfStatus\":\"1\"," +
                "\"productInfo\":{" +
                "\"tbItemId\":\"567219471829\"," +
                "\"tbUserId\":\"263671308\"," +
                "\"tbShopTitle\":\"\u00e6\u00b5\u008b\u00e8\u00af\u0095\u00e5\u00ba\u0097\u00e9\u0093\u00ba\"," +
                "\"itemPrice\":10," +
                "\"title\":\"\u00e6\u00b5\u008b\u00e8\u00af\u0095\u00e8\u00af\u00b7\u00e4\u00b8\u008d\u00e8\u00a6\u0081\u00e6\u008b\u008d:\u00e4\u00bf\u0083\u00e9\u0094\u0080\u00e6\u00b5\u008b\u00e8\u00af\u0095\u00e4\u00b9\u00a6\u00e7\u00b1\u008d\"," +
                "\"description\":\"\u00e6\u00b5\u008b\u00e8\u00af\u0095\u00e5\u0095\u0086\u00e5\u0093\u0081\u00e5\u008b\u00bf\u00e6\u008b\u008d\"," +
                "\"tbProductId\":\"947972399\"," +
                "\"tbPublisher\":\"\u00e6\u00b5\u008b\u00e8\u00af\u0095\u00e5\u0087\u00ba\u00e7\u0089\u0088\u00e5\u0095\u0086\"," +
                "\"tbPubDate\":\"2017\u00e5\u00b9\u00b412\u00e6\u009c\u008812\u00e6\u0097\u00a5\"," +
                "\"isbn\":\"9787552276930\"," +
                "\"price\":1.5," +
                "\"translator\":\"\u00e6\u00b5\u008b\u00e8\u00af\u0095\u00e8\u00af\u0091\u00e8\u0080\u0085\"," +
                "\"editor\":\"\u00e6\u00b5\u008b\u00e8\u00af\u0095\u00e7\u00bc\u0096\u00e8\u0080\u0085\"" +
                "}," +
                "\"bookName\":\"无缘\"," +
                "\"authorName\":\"\u00e6\u00b5\u008b\u00e8\u00af\u0095\"," +
                "\"isBuy\":false," +
                "\"listIsOpen\":true," +
                "\"coverIsOpen\":true," +
                "\"readIsOpen\":true" +
                "}]}";

        // JsonParams wraps the literal, and the array stored under the key "params" is read out of
        // it.
        JSONArray jsonArray = new JsonParams(test).getJSONArray("params");
        try {
            // The try surrounds the whole loop, so a JSONException on one entry stops the entries
            // after it as well.
            for(int i =0;i<jsonArray.length();i++){
                JSONObject json = jsonArray.getJSONObject(i);

                // Each entry is turned back into JSON text and passed with the current user id to
                // createBookInfo. The variable is final so the anonymous callback below can log
                // its id.
                final BookInfo bookInfo = BookPublicationHelper.createBookInfo(AccountUtils.getUserId(), json.toString(), true);
                // The activity check runs for each entry; if the host activity is not a
                // BaseActivity, the BookInfo objects are built but none is added.
                if(getActivity() instanceof BaseActivity){
                    BookShelfBookmarkHelper.addToShelf((BaseActivity) getActivity(), bookInfo, new BookShelfBookmarkHelper.BookmarkCallback() {
                        @Override
                        public void onBookmarkResult(int state) {
                            // The result is only logged with the book id, so a failed add shows
                            // nowhere except in the log.
                            Logger.d("BookShelfTest", "state:"+state +"id:"+bookInfo.getBookId());
                        }
                    });
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Receives the raw text when OK is tapped in showSimpleInputDialog. The text can be empty, so
     * each caller checks it before using it.
     */
    public interface InputCallback {
        void onInputConfirmed(String input);
    }

    /**
     * Opens a product or order detail page for an id typed by the user. Type 0 pre-fills the first
     * fixed id and calls openProductDetail; any other value pre-fills the second id and calls
     * openOrderDetail. Empty input does nothing.
     */
    private void doOpenTMDetail(final int type){
        String id = "567219471829";
        if(type!=0){
            id = "129849834041794032";
        }
        showSimpleInputDialog("输入id",id, new InputCallback() {
            @Override
            public void onInputConfirmed(String input) {
                if (!TextUtils.isEmpty(input)) {
                    if(type == 0){
                        OrderNavigator.openProductDetail(getContext(), input);
                    }else {
                        OrderNavigator.openOrderDetail(getContext(), input);
                    }
                }
            }
        });
    }

    /**
     * Asks for a book id, pre-filled with the last one saved under TEST_BOOK_ID, and opens
     * BookDetailActivity for it with a fixed title and the string "503".
     */
    private void doOpenBookCover() {
        final String defaultId = PreferenceUtils.getString(TEST_BOOK_ID,"");
        showSimpleInputDialog("输入BookId", defaultId, new InputCallback() {
            @Override
            public void onInputConfirmed(String input) {
                // The input is saved before the empty check, so confirming an empty field clears
                // the remembered id without opening anything.
                PreferenceUtils.setString(TEST_BOOK_ID,input);
                if (!TextUtils.isEmpty(input)) {
                    // The cast needs getContext() to return an Activity.
                    BookDetailActivity.start((Activity) getContext(),input,"测试打开书籍信息", String.valueOf(503));
                }
            }
        });
    }

    /**
     * Asks for a URL, pre-filled with the last one saved under "test_browser_url", saves what was
     * typed and opens it in BrowserActivity.
     */
    private void doOpenBrowser() {
        final String defaultUrl = PreferenceUtils.getString("test_browser_url", "");
        showSimpleInputDialog(getString(R.string.input_url), defaultUrl, new InputCallback() {
            @Override
            public void onInputConfirmed(String input) {
                PreferenceUtils.setString("test_browser_url", input);
                if (!TextUtils.isEmpty(input)) {
                    String url = input.toLowerCase();
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        url = "http://" + url;
                    }
                    BrowserActivity.launchWithUrl(mContext, url);
                }
            }
        });
    }

    /**
     * Shows a dialog with one multi-line EditText pre-filled with content and hands the typed text
     * to callback when OK is tapped. Cancel only closes the dialog, and a null callback is
     * allowed.
     */
    private void showSimpleInputDialog(String title, String content, final InputCallback callback) {
        // Inner padding is 10dp; the field is 120dp tall with 5dp side margins, each converted to
        // pixels for this context.
        int padding = ThreadUtils.dip2px(mContext, 10);
        FrameLayout frameLayout = new FrameLayout(mContext);
        final EditText editText = new EditText(mContext);
        // The fixed id lets the OK handler find the field again through the dialog's content view.
        editText.setId(android.R.id.edit);
        editText.setGravity(Gravity.TOP);
        editText.setText(content);
        editText.setPadding(padding, padding, padding, padding);
        editText.setBackgroundColor(getResources().getColor(R.color.search_box_corner_bg));
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                ThreadUtils.dip2px(mContext, 120));
        lp.leftMargin = DisplayUtils.dip2px(mContext, 5f);
        lp.rightMargin = lp.leftMargin;
        frameLayout.addView(editText, lp);
        // Automatic dismissal is turned off, so each button closes the dialog itself: Cancel right
        // away, OK after the callback has run.
        new AlertDialog.Builder(mContext)
                .setContentView(frameLayout)
                .setTitle(title)
                .setDismissOnButtonClick(false)
                .setNegativeButtonResId(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButtonResId(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlertDialog settingsDialog = (AlertDialog) dialog;
                        View view = settingsDialog.getContentView();
                        EditText etInput = (EditText) view.findViewById(android.R.id.edit);
                        String input = etInput.getText().toString();
                        if (callback != null) {
                            // The callback runs while the dialog is still showing and may start an
                            // activity before dismiss is called.
                            callback.onInputConfirmed(input);
                        }
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Copies app data to external storage in two chained steps. The first step runs
     * DebugModeStore.copyDataToSdCard on a worker thread, and its return value reaches the
     * UI-thread step as var, which shows the result, hides the loading view and clears mCopying.
     */
    private void doCopyData() {
        if (!mCopying) {
            mCopying = true;
            showLoadingView("正在copy数据到sd卡...");
            new TaskManager("debug-copy-data")
                    .then(new Task(Task.RunningStatus.WORK_THREAD) {
                        @Override
                        public Object run(TaskManager taskManager,
                                          Object var) {
                            return DebugModeStore.copyDataToSdCard
                                    (mContext);
                        }
                    })
                    .then(new Task(Task.RunningStatus.UI_THREAD) {
                        @Override
                        public Object run(TaskManager taskManager,
                                          Object var) {
                            // Anything other than Boolean.TRUE, including null, is shown as a
                            // failure.
                            boolean success = Boolean.class
                                    .isInstance(var)
                                    && (Boolean) var;
                            // The path is built only for the toast text: the "data" folder under
                            // the external storage dir.
                            String path = new File(StorageUtils
                                    .getExternalStorageDir(mContext),
                                    "data").getPath();
                            ToastUtils.show("拷贝数据到SDCard："
                                    + path + (success ? "目录下" +
                                    " 成功" : " 失败"));
                            dismissLoadingView();
                            mCopying = false;
                            return var;
                        }
                    })
                    .execute();
        }
    }

    /**
     * Asks for confirmation and clears crash logs only when the positive button is tapped; the
     * dialog is forced out of night mode.
     */
    private void doClearCrashLog() {
        new AlertDialog.Builder(getActivity())
                .setMessage("确认要清除应用Crash日志吗?")
                .setTitle("清除Crash日志")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        realDoClearCrashLog();
                    }
                })
                .setNightMode(false)
                .show();
    }

    /**
     * Runs CrashLogHelper.clearCrashLog on a worker thread and reports its Boolean result on the
     * UI thread; a non-Boolean result counts as failure, as in doCopyData.
     */
    private void realDoClearCrashLog() {
        showLoadingView("正在清除Crash日志...");
        new TaskManager("debug-clear-crash-log")
                .then(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public Object run(TaskManager taskManager, Object var) {
                        return CrashLogHelper.clearCrashLog();
                    }
                })
                .then(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public Object run(TaskManager taskManager, Object var) {
                        boolean success = Boolean.class.isInstance(var) && (Boolean) var;
                        ToastUtils.show("清除Crash日志：" + (success ? "成功" : "失败"));
                        dismissLoadingView();
                        return var;
                    }
                })
                .execute();
    }

    /**
     * Confirmation step in front of realDoClearAllData; Cancel passes a null listener, so it does
     * nothing more.
     */
    private void confirmClearAllData() {
        new AlertDialog.Builder(getActivity())
                .setMessage("确认要清除应用所有数据吗?")
                .setTitle("清除所有数据")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        realDoClearAllData();
                    }
                })
                .setNightMode(false)
                .show();
    }

    /**
     * Clears all of the app's data by running the shell command "pm clear" with this package name.
     * On API levels below GINGERBREAD_MR1 the method does nothing at all.
     */
    private void realDoClearAllData() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
            Runtime runtime = Runtime.getRuntime();
            try {
                // 通过 pm clear 清除本应用的全部数据
                runtime.exec("pm clear " + getContext().getPackageName());
            } catch (IOException e) {
                ToastUtils.show("清除数据失败");
                if (DEBUG) {
                    Logger.e(TAG, "clear data error: " + e.getMessage());
                }
                return;
            }
            ToastUtils.show("清除数据成功");
            if (DEBUG) {
                Logger.d(TAG, "kill process by debug-----");
            }
        }
    }

    /**
     * A null or empty message skips the toast, but the adapter is always told to redraw, so rows
     * changed in place show their new state.
     */
    private void toastAndNotifyChanged(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.show(msg);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The store and the row are each flipped from their own current value. They stay in step
     * because initData sets the row from DebugModeStore.isDebugEnabled.
     */
    private void toggleDebugSwitch(DebugItemAdapter.DebugItem item) {
        DebugModeStore.setDebugMode(!DebugModeStore.isDebugEnabled());
        item.switchOn = !item.switchOn;
        toastAndNotifyChanged("重启应用后生效");
    }

    /**
     * Lists mNetEnvList in a choice dialog with the current type checked. A pick sets the type,
     * reads it back into the row, and records it in DebugSwitchHub.
     */
    private void toggleNetTypeInfo(final DebugItemAdapter.DebugItem item){
        String checkedEnv = NetworkUtils.getNetworkType(getContext());
        final ChoiceDialog.Builder builder =
                new ChoiceDialog.Builder(mContext);
        for (int idx = 0; idx < mNetEnvList.size(); idx++) {
            String env = mNetEnvList.get(idx);
            ChoiceDialog.ChoiceItem buttonItem =
                    new ChoiceDialog.ChoiceItem(idx, env);
            builder.addItem(buttonItem);
        }
        // Gives -1 when the reported type is not one of the listed labels.
        int checkedIndex = mNetEnvList.indexOf(checkedEnv);
        builder.setCheckedIndex(checkedIndex)
                .setOnItemSelectedListener(
                        new ChoiceDialog.OnChoiceListener() {
                            @Override
                            public void onItemSelected(
                                    int position) {
                                String netEnv = mNetEnvList
                                        .get(position);
                                NetworkUtils.setNetworkType(netEnv);
                                // The row shows the value read back from NetworkUtils, not the
                                // picked label, so it reflects what was actually applied.
                                item.desc = NetworkUtils.getNetworkType(getContext());
                                toastAndNotifyChanged(null);
                                DebugSwitchHub.getInstance().setNetworkEnv(netEnv);
                            }
                        })
                .setTitleVisible(false)
                .setGravity(Gravity.CENTER).show();
    }

    /**
     * Flips Logger, then reads its state back for both the row and DebugSwitchHub, so all three
     * agree even if enabling has no effect.
     */
    private void toggleLogSwitch(DebugItemAdapter.DebugItem item) {
        if (Logger.isLogEnabled()) {
            Logger.disableLog();
        } else {
            Logger.enableLog();
        }
        item.switchOn = Logger.isLogEnabled();
        toastAndNotifyChanged(null);
        DebugSwitchHub.getInstance().setLogEnabled(Logger.isLogEnabled());
    }

    /**
     * This toggle and the two below flip from the row's own switchOn rather than from the store,
     * then write the new value to DebugSwitchHub; the toast says the change takes effect after a
     * restart.
     */
    private void toggleScalpel(DebugItemAdapter.DebugItem item) {
        boolean on = !item.switchOn;
        item.switchOn = on;
        DebugSwitchHub.getInstance().setScalpelEnabled(on);
        toastAndNotifyChanged("重启应用后生效");
    }

    private void toggleAppEx(DebugItemAdapter.DebugItem item) {
        boolean on = !item.switchOn;
        item.switchOn = on;
        DebugSwitchHub.getInstance().setAppExEnabled(on);
        toastAndNotifyChanged("重启应用后生效");
    }

    private void toggleDebugDisplay(DebugItemAdapter.DebugItem item) {
        boolean on = !item.switchOn;
        item.switchOn = on;
        DebugSwitchHub.getInstance().setDebugDisplayEnabled(on);
        toastAndNotifyChanged("重启应用后生效");
    }

    /**
     * Offers mApiEnvList in a choice dialog with the current env checked. Picking another env
     * needs a network connection and goes through doChangeApiEvn; the row and DebugSwitchHub are
     * updated only when the switch reports status 1.
     */
    private void toggleApiEnvSwitch(final DebugItemAdapter.DebugItem item) {
        final ApiEnv apiEnv = ApiEnv.getInstance();
        String checkedEnv = apiEnv.getEnv();

        final ChoiceDialog.Builder builder =
                new ChoiceDialog.Builder(mContext);
        for (int idx = 0; idx < mApiEnvList.size(); idx++) {
            String env = mApiEnvList.get(idx);
            ChoiceDialog.ChoiceItem buttonItem =
                    new ChoiceDialog.ChoiceItem(idx, env);
            builder.addItem(buttonItem);
        }
        // Captured when the dialog opens, so picking the env that was current at that time is a
        // no-op.
        final int checkedIndex = mApiEnvList.indexOf(checkedEnv);
        builder.setCheckedIndex(checkedIndex)
                .setOnItemSelectedListener(new ChoiceDialog.OnChoiceListener() {
                    @Override
                    public void onItemSelected(int position) {
                        // Positions outside the list are ignored before get is called.
                        if (position < 0 || position >= mApiEnvList.size()) {
                            return;
                        }

                        if (checkedIndex == position) {
                            return;
                        }

                        // Switching refreshes the account over the network, so without a
                        // connection only a toast is shown and the env is left as it was.
                        if (NetworkUtils.isNetworkConnected()) {
                            showLoadingView("API环境：正在切换中...");
                            doChangeApiEvn(mApiEnvList.get(position), new Callback<Void>() {
                                @Override
                                public void onResult(int status, String s, Void value) {
                                    // Status 1 means success, the same convention doChangeApiEvn
                                    // uses.
                                    boolean result = (status == 1);
                                    if (result) {
                                        item.desc = ApiEnv.getInstance().getEnv();
                                        toastAndNotifyChanged(null);
                                        // apiEnv is the singleton fetched when the dialog opened,
                                        // so it already holds the new env here.
                                        DebugSwitchHub.getInstance().setApiEnv(apiEnv.getEnv());
                                    }
                                    ToastUtils.show("API环境：切换" + (result ? "成功" : "失败"));
                                    dismissLoadingView();
                                }
                            });
                        }else {
                            ToastUtils.show("API环境：" + mContext.getString(R.string.no_network));
                        }
                    }
                })
                .setTitleVisible(false)
                .setGravity(Gravity.CENTER)
                .show();
    }

    private void rebootAlert(String msg) {
        new AlertDialog.Builder(getContext())
                .setTitle(msg)
                .setMessage("需要重启应用才能生效，建议重启")
                .setNegativeButton("稍后重启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("立即重启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        reboot();
                    }
                })
                .show();
    }

    private void reboot() {
        ActivityUtils.startActivity(BaseApplication.getAppContext(), SplashActivity.class);
    }

    /**
     * Switches the API env and checks it by refreshing the account. If env is already current,
     * callback gets status 1 at once with no network call. Otherwise the new env is set first, so
     * the refresh runs against it, and the old env is put back when the refresh reports any status
     * other than 1; callback then receives that refresh result unchanged. callback may be null.
     */
    private void doChangeApiEvn(final String env, final Callback<Void> callback) {
        final ApiEnv apiEnv = ApiEnv.getInstance();
        final String oldEnv = apiEnv.getEnv();
        if (TextUtils.equals(oldEnv, env)) {
            if (callback != null) {
                callback.onResult(1, "", null);
            }
        } else {
            apiEnv.setEnv(env);
            // 切换失败时恢复原环境
            AccountUtils.refreshAccount(new Callback<Void>() {
                @Override
                public void onResult(int status, String s, Void value) {
                    if (status != 1) {
                        apiEnv.setEnv(oldEnv);
                    }

                    if (callback != null) {
                        callback.onResult(status, s, value);
                    }
                }
            });
        }
    }

    private String getApiEnvDesc() {
        return "API环境：" + ApiEnv.getInstance().getEnv();
    }

    private String getNetEnvDesc() {
        return "网络环境类型：" + NetworkUtils.getNetworkType(getContext());
    }

    /**
     * Flips HTTP parameter encryption starting from HttpEncryptUtils' current value, then mirrors
     * the new value into the row and DebugSwitchHub.
     */
    private void toggleHttpParamsEncryptSwitch(DebugItemAdapter.DebugItem item) {
        final boolean isEncryptEnabled = HttpEncryptUtils.isEncryptEnabled();
        boolean encryptEnabled = !isEncryptEnabled;
        HttpEncryptUtils.setEncryptEnabled(encryptEnabled);
        item.switchOn = encryptEnabled;
        toastAndNotifyChanged(null);
        DebugSwitchHub.getInstance().setHttpParamsEncryptEnabled(encryptEnabled);
    }

    /**
     * Flips the static AppSwitches.webViewDebugEnabled, then copies the new value into the row and
     * DebugSwitchHub.
     */
    private void toggleWebContentsDebuggingSwitch(DebugItemAdapter.DebugItem item) {
        final boolean webViewDebugEnabled = AppSwitches.webViewDebugEnabled;
        AppSwitches.webViewDebugEnabled = !webViewDebugEnabled;
        item.switchOn = AppSwitches.webViewDebugEnabled;
        toastAndNotifyChanged(null);
        DebugSwitchHub.getInstance().setWebContentsDebuggingEnabled(AppSwitches.webViewDebugEnabled);
    }

    /**
     * Restores the default configuration. If the API env is already the default, DebugSwitchHub is
     * reset right away. Otherwise the env is first switched back through doChangeApiEvn, which
     * needs a connection, and the reset happens only after that switch succeeds; with no
     * connection only a toast is shown.
     */
    private void doResetConfig() {
        final ApiEnv apiEnv = ApiEnv.getInstance();
        final String defaultEnv = DefaultEnv.getDefaultEnv();
        if (TextUtils.equals(apiEnv.getEnv(), defaultEnv)) {
            DebugSwitchHub.getInstance().resetConfig();
            ToastUtils.show("还原所有配置成功，重启应用后生效");
        } else {
            if (NetworkUtils.isNetworkConnected()) {
                showLoadingView("因API环境变化，正在联网还原...");
                doChangeApiEvn(defaultEnv, new Callback<Void>() {
                    @Override
                    public void onResult(int status, String s, Void value) {
                        if (status == 1) {
                            DebugSwitchHub.getInstance().resetConfig();
                            ToastUtils.show("还原所有配置成功，重启应用后生效");
                        } else {
                            ToastUtils.show("还原所有配置失败，请检查网络状况");
                        }
                        dismissLoadingView();
                    }
                });
            } else {
                ToastUtils.show("还原配置：" + mContext.getString(R.string.no_network));
            }
        }
    }

    private void doSomethingForTest() {
    }
}
