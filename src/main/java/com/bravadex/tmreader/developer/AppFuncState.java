/*
 * Builds a developer control panel: a full-screen ListView backed by InfoListAdapter, where each
 * row carries one of the integer IDs declared below. onCreateView fills the adapter through
 * initData, and onItemClick dispatches on the tapped row's id. A handler then either flips a
 * global debug flag, opens a picker or input dialog, launches a screen, or runs a two-step
 * TaskManager job (work thread, then UI thread) behind a loading view. Toggle handlers change the
 * flag, mirror it into the row's clickable field, refresh the list and persist the value through
 * DevelopConfig. Local book picking starts in openLocalBook and finishes in onActivityResult,
 * which is package-private and not an override, so the owning Activity has to pass the result on.
 */
package com.bravadex.tmreader.developer;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.bravadex.android.developer.R;
import com.bravadex.android.readsdk.api.SdkConfig;
import com.bravadex.android.readsdk.widget.ReadSdkBaseView;
import com.bravadex.android.utils.AppUtils;
import com.bravadex.android.utils.ClickUtils;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.DisplayUtils;
import com.bravadex.android.utils.FileIoUtils;
import com.bravadex.android.utils.LogUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.PreferenceUtils;
import com.bravadex.android.utils.SdkVersions;
import com.bravadex.tmreader.app.ActionBarInterface;
import com.bravadex.tmreader.app.AppFlags;
import com.bravadex.tmreader.app.BaseApplication;
import com.bravadex.tmreader.business.bookdetail.BookDetailActivity;
import com.bravadex.tmreader.business.player.PlayerActivity;
import com.bravadex.tmreader.business.splash.SplashActivity;
import com.bravadex.tmreader.common.config.BookMarkLimitConfig;
import com.bravadex.tmreader.common.account.AccountHelper;
import com.bravadex.tmreader.common.api.ApiHelper;
import com.bravadex.tmreader.common.browser.BrowserActivity;
import com.bravadex.tmreader.common.settings.AppSettings;
import com.bravadex.tmreader.common.framework.page.AbstractActionBarState;
import com.bravadex.tmreader.common.utils.ToastHelper;
import com.bravadex.tmreader.common.jump.TaobaoRouter;
import com.bravadex.tmreader.common.log.crash.CrashLogWriter;
import com.bravadex.tmreader.common.network.request.RequestParams;
import com.bravadex.tmreader.common.preference.TouchInterceptToggleButton;
import com.bravadex.tmreader.common.ui.ResultCallback;
import com.bravadex.tmreader.developer.InfoListAdapter.InfoItem;
import com.bravadex.tmreader.developer.reader.FileUriUtils;
import com.bravadex.tmreader.developer.reader.ReadSdkTestActivity;
import com.bravadex.tmreader.reader.api.ReadBookApi;
import com.bravadex.tmreader.ui.dialog.AlertDialog;
import com.bravadex.tmreader.ui.dialog.choice.ChoiceDialogBuilder;
import com.bravadex.tmreader.ui.dialog.choice.ChoiceItem;
import com.bravadex.tmreader.ui.dialog.choice.ChoiceListener;
import com.bravadex.tmreader.util.AppPaths;
import com.melnetro.android.AppConfig;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 控制面板。
 */
public class AppFuncState extends AbstractActionBarState implements AdapterView.OnItemClickListener {

    /**
     * Log tag for the clear-all-data path; those log calls also run only when DEBUG is set.
     */
    private static final String TAG = "DebugMode";
    /**
     * Read once from AppConfig when the class loads, so a later change to AppConfig.DEBUG does not
     * reach this field.
     */
    private static final boolean DEBUG = AppConfig.DEBUG;

    // 拷贝数据到SDCard
    private static final int ID_COPY_DATA = 1;
    // DEBUG开关
    private static final int ID_DEBUG_SWITCH = 2;

    /**
     * Row IDs must stay distinct from every other ID constant here, including DELETE_BOOK_CACHE,
     * READER_SDK_DEBUG, OPEN_READ_TIME and USE_HTTP, because onItemClick switches on them; the
     * values are neither contiguous nor in display order.
     */
    private static final int ID_LOG_SWITCH = 3;

    private static final int ID_API_ENV = 4;

    private static final int ID_HTTP_PARAMS_ENCRYPT = 5;

    private static final int ID_WEB_CONTENTS_DEBUGGING = 6;

    private static final int ID_CLEAR_CRASH_LOG = 11;

    private static final int ID_OPEN_BROWSER = 12;

    private static final int ID_CLEAR_ALLDATA = 13;

    private static final int ID_DEV_FOR_TEST = 14;

    private static final int ID_NET_TYPE = 15;

    private static final int ID_DEBUG_ARTICLE = 16;

    private static final int ID_DEBUG_SCALPEL = 17;

    private static final int ID_DEBUG_APPEX = 18;

    private static final int ID_DEBUG_DISPLAY = 19;

    private static final int ID_OPEN_BOOKCOVER = 20;

    private static final int ID_OPEN_TMPRODUCT_DETAIL = 21;

    private static final int ID_OPEN_TMORDER_DETAIL = 22;

    private static final int ID_WRITE_LOGCAT = 24;

    /**
     * 删除书籍缓存
     */
    private static final int DELETE_BOOK_CACHE = 28;
    /**
     * Row that resets DevelopConfig, switching the API environment back to the default first when
     * needed.
     */
    private static final int ID_RESET_CONFIG = 10;
    /**
     * 阅读器SDK Debug
     */
    private static final int READER_SDK_DEBUG = 30;
    /**
     * 打开书籍
     */
    private static final int ID_OPEN_BOOK = 32;
    /**
     * 打开妙读听书
     */
    private static final int ID_OPEN_MD_PLAYER = 34;
    /**
     * Row that opens the system file picker; the chosen file is handled in onActivityResult.
     */
    private static final int ID_OPEN_LOCALBOOK = 27;
    private static final String TEST_LOCAL_BOOK_PATH = "test_local_book_path";

    /**
     * Cached in onCreateView; dialogs and handlers use it, so they rely on the view having been
     * created first.
     */
    private Context mContext;

    private InfoListAdapter mAdapter;

    /**
     * Environment keys in picker order: a key's index here is the choice index in the API picker,
     * and the key itself is compared with and passed to ApiHelper. apiEnvName maps each key to the
     * label that is shown.
     */
    private List<String> mApiEnvList = new ArrayList<>();
    private Map<String, String> apiEnvName = new HashMap<>();

    /**
     * Network type strings in picker order; the chosen index is mapped back to a string and handed
     * to NetworkUtils.setDebugNetType.
     */
    private List<String> mNetEnvList = new ArrayList<>();

    /**
     * Set while a data copy runs so that a second tap cannot start a parallel copy; it is cleared
     * only by the UI-thread step of doCopyData.
     */
    private boolean mCopying;

    private static final int OPEN_READ_TIME = 31;

    /**
     * Preference key holding the last book id typed in doOpenBookCover, used to prefill the next
     * dialog.
     */
    private static final String TEST_BOOK_ID = "test_book_id";
    /**
     * Preference key shared by doOpenBook and doOpenMdVoicePlay, so an id typed in either prefills
     * both.
     */
    private static final String READ_BOOK_ID = "read_book_id";

    private static final int USE_HTTP = 33;

    @Override
    public View createView(ViewGroup container, Bundle savedInstanceState) {
        // The panel has no action bar; the mode is set before the base class builds the view.
        setActionBarMode(ActionBarInterface.ActionBarMode.NONE);
        return super.createView(container, savedInstanceState);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored in mContext for the click handlers, which run long after this method returns.
        mContext = getContext();
        final Resources resources = mContext.getResources();

        final Context context = getContext();
        ListView listView = new ListView(context);
        listView.setDivider(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.common_line)));
        listView.setDividerHeight(resources.getDimensionPixelSize(R.dimen.common_line_size));
        listView.setSelector(ContextCompat.getDrawable(getContext(), R.drawable.bg_common_item_selector));

        // initData fills the adapter and also the environment lists that the API and network
        // pickers read later.
        mAdapter = new InfoListAdapter(mContext);
        initData(mAdapter);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);

        // The list is wrapped as a match-parent child of a FrameLayout, and that layout is
        // returned as the page view.
        FrameLayout layout = new FrameLayout(mContext);
        layout.addView(listView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return layout;
    }

    private void initData(InfoListAdapter adapter) {
        // Order matters: toggleApiEnvSwitch uses indexOf on these keys to preselect the current
        // environment, so a key missing from the list gives index -1.
        mApiEnvList.add("Online");
        mApiEnvList.add("Demo");
        mApiEnvList.add("DemoYun");
        mApiEnvList.add("Env1");
        mApiEnvList.add("Env2");
        mApiEnvList.add("Env3");
        mApiEnvList.add("Env4");
        mApiEnvList.add("Env5");
        mApiEnvList.add("Env6");

        // Labels keyed by environment key; every key in mApiEnvList needs an entry here, or its
        // picker row is built from a null label.
        apiEnvName.put("Online", "Online");
        apiEnvName.put("Demo", "Demo");
        apiEnvName.put("DemoYun", "DemoYun");
        apiEnvName.put("Env1", "Daily1(PreA Test)");
        apiEnvName.put("Env2", "Daily2(PreB Test)");
        apiEnvName.put("Env3", "Daily3(PreC Test)");
        apiEnvName.put("Env4", "Daily4(PreA Dev)");
        apiEnvName.put("Env5", "Daily5(PreB Dev)");
        apiEnvName.put("Env6", "Daily6(PreC Dev)");

        // NetworkUtils.getNetworkType is looked up in this list to preselect a row; a value not
        // listed gives -1.
        mNetEnvList.add("2g");
        mNetEnvList.add("3g");
        mNetEnvList.add("4g");
        mNetEnvList.add("wifi");
        mNetEnvList.add("mobile");
        mNetEnvList.add("nonet");
        mNetEnvList.add("unknown");

        // Rows appear in the order added. The three-argument InfoItem form is used for plain
        // action rows; the six-argument form also passes a value string and two booleans, and the
        // last boolean is the current state of the flag the row controls.
        adapter.addItem(new InfoItem("打开浏览框架", null, ID_OPEN_BROWSER));
        adapter.addItem(new InfoItem("拷贝数据到SDCard", null, ID_COPY_DATA));
        adapter.addItem(new InfoItem("清除Crash日志", null, ID_CLEAR_CRASH_LOG));
        adapter.addItem(new InfoItem("一键清除所有数据", null, ID_CLEAR_ALLDATA));

        // The value shown is the current environment key, and it is rewritten after a successful
        // switch.
        adapter.addItem(new InfoItem("API环境", null, ApiHelper.getInstance().getEnvironment(), ID_API_ENV, false, false));

        adapter.addItem(new InfoItem("网络环境类型", null, NetworkUtils.getNetworkType(getContext()), ID_NET_TYPE, false, false));

        adapter.addItem(new InfoItem("DEBUG开关", null, null, ID_DEBUG_SWITCH, true, DevelopUtils.isDebugMode()));

        adapter.addItem(new InfoItem("日志开关", null, null, ID_LOG_SWITCH, true, LogUtils.isLogEnabled()));

        adapter.addItem(new InfoItem("HTTP参数加密", null, null, ID_HTTP_PARAMS_ENCRYPT, true, RequestParams.isEncryptEnabled()));

        // Inverted: the row is on when HTTPS is disabled, which matches what toggleHttp writes
        // back.
        adapter.addItem(new InfoItem("使用HTTP协议", null, null, USE_HTTP, true, !ApiHelper.isHttpsEnabled()));

        adapter.addItem(new InfoItem("DEBUG显示器", null, null, ID_DEBUG_DISPLAY, true, DevelopConfig.getInstance().isDebugDisplay()));

        adapter.addItem(new InfoItem("3D层级效果", null, null, ID_DEBUG_SCALPEL, true, DevelopConfig.getInstance().isScalpelSwitch()));

        adapter.addItem(new InfoItem("APPEX开关", null, null, ID_DEBUG_APPEX, true, DevelopConfig.getInstance().isAppExSwitch()));

        // The WebView debug row is added only on KitKat and later; its state comes from
        // AppFlags.initialized, the same flag toggleWebContentsDebuggingSwitch flips.
        if (SdkVersions.isKitKatOrLater()) {
            adapter.addItem(new InfoItem("WebView Debug", null, null, ID_WEB_CONTENTS_DEBUGGING, true, AppFlags.initialized));
        }

        adapter.addItem(new InfoItem("调试阅读器SDK", null, null, READER_SDK_DEBUG, true, SdkConfig.DEBUG));

        adapter.addItem(new InfoItem("还原所有配置(重启后生效)", null, ID_RESET_CONFIG));

        adapter.addItem(new InfoItem("功能测试入口", null, ID_DEV_FOR_TEST));

        adapter.addItem(new InfoItem("打开封面页", null, ID_OPEN_BOOKCOVER));

        adapter.addItem(new InfoItem("打开书籍", null, ID_OPEN_BOOK));

        adapter.addItem(new InfoItem("打开妙读听书", null, ID_OPEN_MD_PLAYER));

        adapter.addItem(new InfoItem("打开商品详情页", null, ID_OPEN_TMPRODUCT_DETAIL));

        adapter.addItem(new InfoItem("打开订单详情页", null, ID_OPEN_TMORDER_DETAIL));

        adapter.addItem(new InfoItem("打开本地书", null, ID_OPEN_LOCALBOOK));

        adapter.addItem(new InfoItem("将log写入文件", null, ID_WRITE_LOGCAT));

        adapter.addItem(new InfoItem("删除书籍缓存", null, DELETE_BOOK_CACHE));

        adapter.addItem(new InfoItem("查看阅读时长", null, OPEN_READ_TIME));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAt may return null for a position without an item, and such taps are dropped.
        final InfoItem item = mAdapter.getItemAt(position);
        if (null == item) {
            return;
        }
        // Clicks rejected by ClickUtils, or made while a loading view is shown, are ignored, so a
        // running async job cannot be started again from the list.
        if (!ClickUtils.isValidClick() || isLoadingViewShown()) {
            return;
        }
        // Each case hands the row to its handler when that handler updates the row's state or
        // value; IDs with no case fall through to default and do nothing.
        switch (item.id) {
            case ID_COPY_DATA:
                doCopyData();
                break;
            case ID_DEBUG_SWITCH:
                toggleDebugSwitch(item);
                break;
            case ID_LOG_SWITCH:
                toggleLogSwitch(item);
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
            case ID_CLEAR_CRASH_LOG:
                doClearCrashLog();
                break;
            case ID_OPEN_BROWSER:
                doOpenBrowser();
                break;
            case ID_CLEAR_ALLDATA:
                confirmClearAllData();
                break;
            case ID_NET_TYPE:
                toggleNetTypeInfo(item);
                break;
            case ID_DEV_FOR_TEST:
                doSomethingForTest();
                break;
            case ID_OPEN_BOOKCOVER:
                doOpenBookCover();
                break;
            case ID_OPEN_TMPRODUCT_DETAIL:
                // Type 0 selects the product page and type 1 the order page; doOpenTMDetail treats
                // any type other than 0 as the order page.
                doOpenTMDetail(0);
                break;
            case ID_OPEN_TMORDER_DETAIL:
                doOpenTMDetail(1);
                break;
            case READER_SDK_DEBUG:
                toggleReaderSdkDebug(item);
                break;
            case  ID_OPEN_MD_PLAYER:
                doOpenMdVoicePlay();
                break;
            case ID_OPEN_BOOK:
                doOpenBook();
                break;
            case ID_OPEN_LOCALBOOK:
                openLocalBook();
                break;
            case ID_WRITE_LOGCAT:
                showLogCatChoiceDialog("logcat输出到文件");
                break;
            case ID_RESET_CONFIG:
                doResetConfig();
                break;
            case DELETE_BOOK_CACHE:
                clearBookCache();
                break;
            case ID_DEBUG_SCALPEL:
                toggleScalpel(item);
                break;
            case ID_DEBUG_APPEX:
                toggleAppEx(item);
                break;
            case OPEN_READ_TIME:
                openReadTime();
                break;
            case USE_HTTP:
                toggleHttp(item);
                break;
            default:
                break;
        }
    }

    /**
     * Asks for any openable content of any MIME type with request code 0; the result returns
     * through the Activity and is handled in onActivityResult.
     */
    private void openLocalBook() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Started on the Activity rather than on this state, so the Activity receives the result.
        getActivity().startActivityForResult(intent, 0);
    }

    /**
     * Prefills the dialog with a fixed sample id for the chosen type; the router call only happens
     * if the user confirms non-empty text.
     */
    private void doOpenTMDetail(int type) {
        final String tm_detail_itemid = "567219471829";
        final String tm_detail_tid = "129849834041794032";

        String id;
        if (type == 0) {
            id = tm_detail_itemid;
        } else {
            id = tm_detail_tid;

        }

        // Copied into a final local so the anonymous callback can read it.
        final int finalType = type;
        showSimpleInputDialog("输入id", id, new InputCallback() {
            @Override
            public void onInput(String input) {
                // Empty input, including a cleared field, closes without opening anything.
                if (TextUtils.isEmpty(input)) {
                    return;
                }

                if (finalType == 0) {
                    TaobaoRouter.openProductPage(getContext(), input);
                } else {
                    TaobaoRouter.openOrderPage(getContext(), input);
                }
            }
        });
    }

    private void doOpenBookCover() {
        // The last id is remembered, and it is saved before the empty check, so clearing the field
        // also clears the stored default.
        String input = PreferenceUtils.getString(TEST_BOOK_ID,"");
        showSimpleInputDialog("输入BookId", input, new InputCallback() {
            @Override
            public void onInput(String input) {
                PreferenceUtils.setString(TEST_BOOK_ID, input);
                if (TextUtils.isEmpty(input)) {
                    return;
                }

                // Casts getContext() to Activity, so this handler requires the page's context to
                // be an Activity.
                BookDetailActivity.start((Activity) getContext(), input, "测试打开书籍信息", String.valueOf(503));
            }
        });
    }

    private void doOpenBook() {
        // Same save-then-check order as doOpenBookCover; the id is stored under READ_BOOK_ID and
        // then opened in the reader.
        String input = PreferenceUtils.getString(READ_BOOK_ID,"");
        showSimpleInputDialog("输入BookId", input, new InputCallback() {
            @Override
            public void onInput(String input) {
                PreferenceUtils.setString(READ_BOOK_ID, input);
                if (TextUtils.isEmpty(input)) {
                    return;
                }

                ReadBookApi.openReader(getActivity(), input);
            }
        });
    }

    private void doOpenMdVoicePlay() {
        // Shares READ_BOOK_ID with doOpenBook, so an id used for the player becomes the reader's
        // prefill as well.
        String input = PreferenceUtils.getString(READ_BOOK_ID,"");
        showSimpleInputDialog("输入BookId", input, new InputCallback() {
            @Override
            public void onInput(String input) {
                PreferenceUtils.setString(READ_BOOK_ID, input);
                if (TextUtils.isEmpty(input)) {
                    return;
                }

                PlayerActivity.launch(getActivity(),input);

            }
        });
    }

    /**
     * Remembers the last URL and opens it in BrowserActivity, adding an http scheme when none is
     * given.
     */
    private void doOpenBrowser() {
        final String testUrlPreKey = "test_browser_url";
        String testUrl = PreferenceUtils.getString(testUrlPreKey, "");
        showSimpleInputDialog(getString(R.string.input_url), testUrl, new InputCallback() {
            @Override
            public void onInput(String input) {
                // 保存测试URL
                PreferenceUtils.setString(testUrlPreKey, input);

                if (TextUtils.isEmpty(input)) {
                    return;
                }

                input = input.toLowerCase();
                if (!input.startsWith("http://") && !input.startsWith("https://")) {
                    input = "http://" + input;
                }

                BrowserActivity.startWithUrl(mContext, input);
            }
        });
    }

    /**
     * Shows a 120dp-high EditText inside a dialog and hands its text to the callback on OK;
     * nothing is called on Cancel. The EditText gets the id android.R.id.edit so the OK handler
     * can find it again through the dialog's content view.
     */
    private void showSimpleInputDialog(String title, String text, final InputCallback callback) {
        // 10dp of inner padding on each side; the field has 5dp left and right margins and spans
        // the dialog's width.
        final int padding = CommonUtils.dip2px(mContext, 10f);
        FrameLayout container = new FrameLayout(mContext);
        EditText et = new EditText(mContext);
        et.setId(android.R.id.edit);
        et.setGravity(Gravity.TOP);
        et.setText(text);
        et.setPadding(padding, padding, padding, padding);
        et.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.search_box_corner_bg));
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.dip2px(mContext,120f));
        lp.leftMargin = DisplayUtils.dip2px(mContext,5f);
        lp.rightMargin = lp.leftMargin;
        container.addView(et, lp);
        new AlertDialog.DialogBuilder(mContext)
                .setContentView(container)
                .setTitle(title)
                .setDismissOnClick(false)
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Relies on the builder producing this AlertDialog type; the cast gives
                        // access to getContentView.
                        AlertDialog dlg = (AlertDialog) dialog;

                        EditText etInner= (EditText) dlg.getContentView().findViewById(android.R.id.edit);
                        // The raw text is passed on, so empty text reaches the callback and each
                        // caller does its own empty check.
                        String input= etInner.getText().toString();

                        if (callback != null) {
                            callback.onInput(input);
                        }
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Prefills the logcat dialog from LogcatRecorder's current settings; on OK every field is read
     * and passed to logcat2File, which applies them.
     */
    private void showLogCatChoiceDialog(String title) {

        View contentView = LayoutInflater.from(mContext).inflate(R.layout.develop_show_logcat_choice, null);
        final EditText tagEdit = (EditText) contentView.findViewById(R.id.tag_edit);
        String tag = buildTagString();
        if (tag != null) {
            tagEdit.setText(tag);
        }

        final TouchInterceptToggleButton startToggle = (TouchInterceptToggleButton) contentView.findViewById(R.id.start_logcat_toggle);
        startToggle.setChecked(LogcatRecorder.getInstance().isRunning());

        final TouchInterceptToggleButton currentProcessToggle = (TouchInterceptToggleButton) contentView.findViewById(R.id.curren_process_toggle);
        // Shown as on whenever a grep keyword is set, since logcat2File sets the keyword to this
        // process's pid when that switch is on.
        currentProcessToggle.setChecked(LogcatRecorder.getInstance().getGrepKeyword() != null);

        final EditText logFileNameEdit = (EditText) contentView.findViewById(R.id.tag_filename_edit);
        logFileNameEdit.setText(LogcatRecorder.getInstance().getLogFileName());

        final EditText filterStringEdit = (EditText) contentView.findViewById(R.id.string_edit);
        String filterString = LogcatRecorder.getInstance().getFilterKeyword();
        // An empty keyword leaves the field as the layout defines it instead of writing an empty
        // string.
        if (!TextUtils.isEmpty(filterString)) {
            filterStringEdit.setText(filterString);
        }

        new AlertDialog.DialogBuilder(mContext)
                .setContentView(contentView)
                .setTitle(title)
                .setDismissOnClick(false)
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Read here, when OK is pressed, so any edits made in the dialog are
                        // included.
                        String tags = tagEdit.getText().toString();
                        boolean start = startToggle.isChecked();
                        boolean currentProcess = currentProcessToggle.isChecked();
                        String logFileName = logFileNameEdit.getText().toString();
                        String filterString = filterStringEdit.getText().toString();
                        logcat2File(logFileName, tags, filterString, start, currentProcess);
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Joins the recorder's filter tags with commas, the reverse of the split in logcat2File; for
     * example {"A","B"} becomes "A,B". A null or empty array gives null, so the tag field is left
     * unset.
     */
    private String buildTagString() {
        String[] tags = LogcatRecorder.getInstance().getFilterTags();
        if (tags == null || tags.length == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < tags.length; i++) {
            sb.append(tags[i]);
            // No comma after the last element.
            if (i != tags.length - 1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    /**
     * Runs the backup on a work thread and reports on the UI thread; the second task gets the
     * first task's return value as resultFromDependentTask.
     */
    private void doCopyData() {
        if (mCopying) {
            return;
        }
        mCopying = true;
        showLoadingView("正在copy数据到sd卡...");
        final TaskManager taskManager = new TaskManager("debug-copy-data");
        taskManager.next(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public Object onExecute(TaskManager manager, Object resultFromDependentTask) {
                return DevelopUtils.backupAppData(mContext);
            }
        }).next(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public Object onExecute(TaskManager manager, Object resultFromDependentTask) {

                // Anything other than Boolean.TRUE, including null, is reported as a failure.
                boolean result = Boolean.class.isInstance(resultFromDependentTask) && (Boolean) resultFromDependentTask;

                // The path in the toast is always the sdcard dir plus "data", whatever the backup
                // returned.
                File file = new File(AppPaths.getSdcardDir(mContext), "data");
                final String dir = file.getPath();
                ToastHelper.showText("拷贝数据到SDCard：" + dir + (result ? "目录下 成功" : " 失败"));

                // The loading view is dismissed and the guard is released together, after the
                // result is known.
                dismissLoadingView();
                mCopying = false;
                return resultFromDependentTask;
            }
        }).execute();
    }

    /**
     * Asks for confirmation first; Cancel has no listener and only closes the dialog.
     */
    private void doClearCrashLog() {
        new AlertDialog.DialogBuilder(getActivity())
                .setMessage("确认要清除应用Crash日志吗?")
                .setTitle("清除Crash日志")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        realDoClearCrashLog();
                    }
                }).setNightMode(false)
                .show();
    }

    /**
     * Same two-step pattern as doCopyData: CrashLogWriter.clearCrashLogs runs off the UI thread
     * and its Boolean result drives the toast.
     */
    private void realDoClearCrashLog() {
        showLoadingView("正在清除Crash日志...");
        final TaskManager taskManager = new TaskManager("debug-clear-crash-log");
        taskManager.next(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public Object onExecute(TaskManager manager, Object resultFromDependentTask) {
                return CrashLogWriter.clearCrashLogs();
            }
        }).next(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public Object onExecute(TaskManager manager, Object resultFromDependentTask) {
                // A null or non-Boolean result counts as failure.
                boolean result = Boolean.class.isInstance(resultFromDependentTask) && (Boolean) resultFromDependentTask;
                ToastHelper.showText("清除Crash日志：" + (result ? "成功" : "失败"));
                dismissLoadingView();
                return resultFromDependentTask;
            }
        }).execute();
    }

    /**
     * Confirmation step; nothing is cleared unless the user presses OK.
     */
    private void confirmClearAllData() {
        new AlertDialog.DialogBuilder(getActivity())
                .setMessage("确认要清除应用所有数据吗?")
                .setTitle("清除所有数据")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        realDoClearAllData();
                    }
                }).setNightMode(false)
                .show();
    }

    /**
     * Runs "pm clear" for this package through Runtime.exec. Below GINGERBREAD_MR1 the method does
     * nothing. exec only starts the command and returns, so the success toast means the command
     * was launched, and only an IOException from exec leads to the failure toast.
     */
    private void realDoClearAllData() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
            Runtime runtime = Runtime.getRuntime();
            try {
                runtime.exec("pm clear " + getContext().getPackageName());
            } catch (IOException e) {
                ToastHelper.showText("清除数据失败");
                if (DEBUG) {
                    LogUtils.error(TAG, "clear data error: " + e.getMessage());
                }
                return;
            }
            ToastHelper.showText("清除数据成功");
            if (DEBUG) {
                LogUtils.debug(TAG, "kill process by debug-----");
            }
        }
    }

    /**
     * A null or empty toast is skipped, but the adapter is always refreshed so the rows redraw
     * with any changed state or value.
     */
    private void toastAndNotifyChanged(String toast) {
        if (!TextUtils.isEmpty(toast)) {
            ToastHelper.showText(toast);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Flips the stored debug mode and flips the row's field on its own, instead of reading the
     * mode back; the change applies after a restart.
     */
    private void toggleDebugSwitch(final InfoItem item) {
        boolean newState = !DevelopUtils.isDebugMode();
        DevelopUtils.setDebugMode(newState);
        item.clickable ^= true;
        toastAndNotifyChanged("重启应用后生效");
    }

    /**
     * Shows the network types as a single-choice list with the current type preselected; a choice
     * sets the debug network type, saves it in DevelopConfig, and shows in the row what
     * NetworkUtils now reports.
     */
    private void toggleNetTypeInfo(final InfoItem item) {
        String netType = NetworkUtils.getNetworkType(getContext());
        final ChoiceDialogBuilder builder = new ChoiceDialogBuilder(mContext);
        for (int i = 0; i < mNetEnvList.size(); i++) {
            String netEnv = mNetEnvList.get(i);
            builder.addItem(new ChoiceItem(i, netEnv));
        }
        builder.setSelectedPosition(mNetEnvList.indexOf(netType)).setOnItemSelectedListener(new ChoiceListener() {

            @Override
            public void onItemSelected(int which) {
                String newNetType = mNetEnvList.get(which);
                NetworkUtils.setDebugNetType(newNetType);
                // Read back from NetworkUtils instead of using newNetType, so the row shows the
                // type NetworkUtils actually reports after the override.
                item.desc = NetworkUtils.getNetworkType(getContext());
                toastAndNotifyChanged(null);
                DevelopConfig.getInstance().setNetType(newNetType);
            }
        }).setCancelable(false).setContentGravity(Gravity.CENTER).show();
    }

    /**
     * Turns logging off if it is on and on if it is off, then reads LogUtils again for both the
     * row and the saved setting, so they match the real state.
     */
    private void toggleLogSwitch(final InfoItem item) {
        boolean enabled = LogUtils.isLogEnabled();
        if (enabled) {
            LogUtils.disableLog();
        } else {
            LogUtils.enableLog();
        }
        item.clickable = LogUtils.isLogEnabled();
        toastAndNotifyChanged(null);
        DevelopConfig.getInstance().setLogSwitch(LogUtils.isLogEnabled());
    }

    private void toggleDebugDisplay(final InfoItem item) {
       // The compound XOR flips the field and yields the new value; false becomes true. The value
       // is only saved to DevelopConfig and applies after a restart, as the toast says.
       boolean newState = item.clickable ^= true;
       DevelopConfig.getInstance().setDebugDisplay(newState);
       toastAndNotifyChanged("重启应用后生效");
    }

    private void toggleScalpel(final InfoItem item) {
        // Same flip-and-save pattern as toggleDebugDisplay, with the scalpel switch.
        boolean newState = item.clickable ^= true;
        DevelopConfig.getInstance().setScalpelSwitch(newState);
        toastAndNotifyChanged("重启应用后生效");
    }

    private void toggleAppEx(final InfoItem item) {
        // Same flip-and-save pattern, with the AppEx switch.
        boolean newState = item.clickable ^= true;
        DevelopConfig.getInstance().setAppExSwitch(newState);
        toastAndNotifyChanged("重启应用后生效");
    }

    /**
     * Lists environment labels in mApiEnvList order, with the current environment preselected.
     * Choosing a different one needs a network connection and goes through doChangeApiEvn behind a
     * loading view; the row value and DevelopConfig are updated only on success.
     */
    private void toggleApiEnvSwitch(final InfoItem item) {
        final ApiHelper apiHelper = ApiHelper.getInstance();
        final String currentEnv = apiHelper.getEnvironment();

        final ChoiceDialogBuilder builder = new ChoiceDialogBuilder(mContext);
        for (int i = 0; i < mApiEnvList.size(); i++) {
            String apiEnv = apiEnvName.get(mApiEnvList.get(i));
            builder.addItem(new ChoiceItem(i, apiEnv));
        }
        // -1 when the current environment is not in mApiEnvList; then no row is treated as current
        // and any choice proceeds.
        final int currentIndex = mApiEnvList.indexOf(currentEnv);
        builder.setSelectedPosition(currentIndex).setOnItemSelectedListener(new ChoiceListener() {
            @Override
            public void onItemSelected(int which) {
                // Out-of-range choices and choosing the already active environment are ignored
                // without a toast.
                if (which < 0 || which >= mApiEnvList.size() || currentIndex == which) {
                    return;
                }
                if (!NetworkUtils.isNetworkConnected()) {
                    ToastHelper.showText("API环境：" + mContext.getString(R.string.no_network));
                    return;
                }

                // Shown before the async switch and dismissed in the callback for both outcomes.
                showLoadingView("API环境：正在切换中...");

                final String newEnv = mApiEnvList.get(which);
                doChangeApiEvn(newEnv, new ResultCallback<Void>() {
                    @Override
                    public void onResult(int code, String message, Void data) {
                        // doChangeApiEvn reports success with code 1, both when it switches and
                        // when the environment is unchanged.
                        final boolean success = code == 1;
                        if (success) {
                            item.desc = ApiHelper.getInstance().getEnvironment();
                            toastAndNotifyChanged(null);
                            // By this point ApiHelper already holds the new environment, so the
                            // value saved is the one now active.
                            DevelopConfig.getInstance().setApiEnvironment(apiHelper.getEnvironment());
                        }
                        ToastHelper.showText("API环境：切换" + (success ? "成功" : "失败"));
                        dismissLoadingView();
                    }
                });
            }
        }).setCancelable(false).setContentGravity(Gravity.CENTER).show();
    }

    /**
     * Asks the user to restart; "restart now" calls reboot, and "later" only dismisses.
     */
    private void rebootAlert(String title) {
        new AlertDialog.DialogBuilder(getContext())
                .setTitle(title)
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
                }).show();
    }

    private void reboot() {
        // Restarts from the application context into SplashActivity, so it does not depend on this
        // page's context.
        AppUtils.restartApp(BaseApplication.getAppContext(), SplashActivity.class);
    }

    /**
     * Switches ApiHelper to apiEnv, then forces account reactivation against it. If the
     * environment is unchanged, the callback gets code 1 at once with no network call.
     */
    private void doChangeApiEvn(String apiEnv, final ResultCallback<Void> callback) {
        final ApiHelper apiHelper = ApiHelper.getInstance();
        final String oldEnv = apiHelper.getEnvironment();
        if (TextUtils.equals(oldEnv, apiEnv)) {
            if (callback != null) {
                callback.onResult(1, "", null);
            }
            return;
        }
        // The switch has to happen before reactivation so the reactivation runs against the new
        // environment.
        apiHelper.switchEnvironment(apiEnv);
        AccountHelper.forceReactivate(new ResultCallback<Void>() {
            @Override
            public void onResult(int code, String message, Void data) {
                // 切换失败时回退到原来的环境
                if (code != 1) {
                    // Restored before the caller's callback runs, so a caller that reads
                    // getEnvironment on failure sees the old environment.
                    apiHelper.switchEnvironment(oldEnv);
                }
                if (callback != null) {
                    callback.onResult(code, message, data);
                }
            }
        });
    }

    private String getApiEnvDesc() {
        // Joins a fixed prefix and the current environment key, for example the prefix followed by
        // "Online".
        return "API环境：" + ApiHelper.getInstance().getEnvironment();
    }

    private String getNetEnvDesc() {
        // Same prefix pattern with the type NetworkUtils reports, for example "wifi".
        return "网络环境类型：" + NetworkUtils.getNetworkType(getContext());
    }

    /**
     * Computes the new value once and uses it for RequestParams, the row and DevelopConfig, so all
     * three agree.
     */
    private void toggleHttpParamsEncryptSwitch(final InfoItem item) {
        boolean enabled = !RequestParams.isEncryptEnabled();
        RequestParams.setEncryptEnabled(enabled);
        item.clickable = enabled;
        toastAndNotifyChanged(null);
        DevelopConfig.getInstance().setHttpParamsEncrypt(enabled);
    }

    /**
     * Writes "2" to the config key when HTTPS is currently enabled and "1" otherwise. The row is
     * then set to the old HTTPS state, which is the new "use HTTP" state because the row is
     * inverted. For example, with HTTPS on, "2" is written and the row turns on.
     */
    private void toggleHttp(final InfoItem item) {
        boolean isEnabled = ApiHelper.isHttpsEnabled();
        BookMarkLimitConfig.getInstance().setString("config_key_switchHttps", isEnabled ? "2" : "1");
        item.clickable = isEnabled;
        toastAndNotifyChanged(null);
        DevelopConfig.getInstance().setUseHttp(isEnabled);

    }

    private void toggleWebContentsDebuggingSwitch(final InfoItem item) {
        // AppFlags.initialized is the flag this row controls; it is flipped in place and then
        // copied to the row and to DevelopConfig.
        AppFlags.initialized = !AppFlags.initialized;
        item.clickable = AppFlags.initialized;
        toastAndNotifyChanged(null);
        DevelopConfig.getInstance().setWebContentsDebuggingEnabled(AppFlags.initialized);
    }

    /**
     * If the API environment differs from the default, it is switched back online first, and
     * DevelopConfig is cleared only when that switch succeeds. Otherwise DevelopConfig is cleared
     * at once. Live flags in memory are not touched, which is why the toast asks for a restart.
     */
    private void doResetConfig() {
        final ApiHelper apiHelper = ApiHelper.getInstance();
        final String defaultEnv = AppSettings.getDefaultApiEnvironment();
        if (!TextUtils.equals(apiHelper.getEnvironment(), defaultEnv)) {
            // No network means no reset at all, not even of DevelopConfig, because the environment
            // switch cannot run.
            if (!NetworkUtils.isNetworkConnected()) {
                ToastHelper.showText("还原配置：" + mContext.getString(R.string.no_network));
                return;
            }
            showLoadingView("因API环境变化，正在联网还原...");
            doChangeApiEvn(defaultEnv, new ResultCallback<Void>() {
                @Override
                public void onResult(int code, String message, Void data) {
                    if (code == 1) {
                        DevelopConfig.getInstance().clearData();
                        ToastHelper.showText("还原所有配置成功，重启应用后生效");
                    } else {
                        ToastHelper.showText("还原所有配置失败，请检查网络状况");
                    }
                    dismissLoadingView();
                }
            });
        } else {
            DevelopConfig.getInstance().clearData();
            ToastHelper.showText("还原所有配置成功，重启应用后生效");
        }
    }

    /**
     * Applies the dialog values to the LogcatRecorder singleton. Empty fields, and a
     * current-process switch that is off, leave the recorder's earlier value unchanged. Tags are
     * split on commas, so "A,B" becomes {"A","B"}.
     */
    private void logcat2File(String logFileName, String tags, String filterString, boolean start, boolean currentProcess) {

        if (currentProcess) {
            // The pid string becomes the grep keyword, which limits the recording to lines
            // containing this process id.
            int pid = android.os.Process.myPid();
            LogcatRecorder.getInstance().setGrepKeyword(String.valueOf(pid));
        }

        if (!TextUtils.isEmpty(tags)) {
            String[] arr = tags.split(",");
            LogcatRecorder.getInstance().setFilterTags(arr);
        }

        if (!TextUtils.isEmpty(filterString)) {
            LogcatRecorder.getInstance().setFilterKeyword(filterString);
        }

        if (!TextUtils.isEmpty(logFileName)) {
            LogcatRecorder.getInstance().setLogFileName(logFileName);
        }

        // Stopping before starting makes the new settings apply to a fresh run even if recording
        // was already on; when start is off, the recorder is only stopped.
        if (start) {
            LogcatRecorder.getInstance().stop();
            LogcatRecorder.getInstance().start();
        } else {
            LogcatRecorder.getInstance().stop();
        }
    }

    /**
     * Deletes the book cache directory on a work thread, then dismisses the loading view and
     * reports the result on the UI thread.
     */
    private void clearBookCache() {
        showLoadingView("正在清除书籍缓存...");
        final TaskManager taskManager = new TaskManager("debug-clear-book-cache");
        taskManager.next(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public Object onExecute(TaskManager manager, Object resultFromDependentTask) {
                String bookCachePath = AppPaths.getBookCacheDir();
                return FileIoUtils.deleteDir(new File(bookCachePath));
            }
        }).next(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public Object onExecute(TaskManager manager, Object resultFromDependentTask) {
                dismissLoadingView();
                // A null or non-Boolean result from deleteDir is reported as failure.
                boolean result = Boolean.class.isInstance(resultFromDependentTask) && (Boolean) resultFromDependentTask;
                ToastHelper.showText("删除书籍缓存" + (result ? "成功" : "失败"));
                return resultFromDependentTask;
            }
        }).execute();
    }

    private void doSomethingForTest() {

    }

    /**
     * Flips SdkConfig.DEBUG and copies it into ReadSdkBaseView.DEBUG, so both static flags, the
     * row and DevelopConfig end up with the same value.
     */
    private void toggleReaderSdkDebug(final InfoItem item) {
        SdkConfig.DEBUG = !SdkConfig.DEBUG;
        ReadSdkBaseView.DEBUG = SdkConfig.DEBUG;
        item.clickable = SdkConfig.DEBUG;
        toastAndNotifyChanged(null);
        DevelopConfig.getInstance().setDebugReadSdk(SdkConfig.DEBUG);
    }

    /**
     * Opens ReadTimeActivity with an explicit intent started from the cached mContext.
     */
    private void openReadTime() {
        Intent intent = new Intent();
        intent.setClass(mContext,ReadTimeActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * Receives the text from the input dialog's OK button, which may be empty; Cancel never calls
     * it.
     */
    public interface InputCallback {
        void onInput(String text);
    }

    /**
     * requestCode is not checked, so any OK result with data is treated as a picked book. On N and
     * later the content is copied into the app's files dir, and on older versions the path is
     * resolved from the uri. An empty path stops here; otherwise the file opens in
     * ReadSdkTestActivity.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }

            String filePath = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                filePath = FileUriUtils.copyToFilesDir(getContext(), data.getData());
            } else {
                filePath = FileUriUtils.getPath(getContext(), data.getData());
            }

            if (TextUtils.isEmpty(filePath)) {
                return;
            }
            ReadSdkTestActivity.start(getActivity(), filePath);
        }
    }

}
