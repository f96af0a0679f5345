/*
 * Hosts the personal page: a ListView with an account header above rows that PersonalItemBuilder
 * builds and PersonalItemAdapter shows. The owning screen forwards onCreate, onResume and
 * onDestroy. onCreate and onDestroy pair the account listener, init and onDestroy pair the
 * "feedback" red-dot observer, and each onResume rebuilds the rows but refreshes the account only
 * on the first resume. A tap goes through the builder for click handling and logging, then a
 * switch on the item type opens the matching screen, several of them only after login. Red-dot
 * changes set the feedback item's toggle and bind its visible row again.
 */
package com.bravadex.tmreader.business.personal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.bravadex.android.nav.Nav;
import com.bravadex.tmreader.app.ActivityUtils;
import com.bravadex.tmreader.business.feedback.FeedBackActivity;
import com.bravadex.tmreader.business.personal.newuser.view.NewUserActivity;
import com.bravadex.tmreader.common.account.Account;
import com.bravadex.tmreader.common.account.AccountHelper;
import com.bravadex.tmreader.common.account.AccountManagerHolder;
import com.bravadex.tmreader.common.account.AccountSync;
import com.bravadex.tmreader.common.account.LoginOptions;
import com.bravadex.tmreader.common.account.OnAccountStatusChangedListener;
import com.bravadex.tmreader.common.account.ui.AccountHeaderView;
import com.bravadex.tmreader.common.api.APIConstants;
import com.bravadex.tmreader.common.browser.BrowserActivity;
import com.bravadex.tmreader.common.openapp.OpenAppUrls;
import com.bravadex.tmreader.common.framework.page.PageUtils;
import com.bravadex.tmreader.common.utils.ToastHelper;
import com.bravadex.tmreader.common.log.statistics.StatisticsHelper;
import com.bravadex.tmreader.flutter.FlutterActionBarHostActivity;
import com.bravadex.tmreader.flutter.FlutterFlags;
import com.bravadex.tmreader.flutter.page.PageInfo;
import com.bravadex.tmreader.ui.SafeItemClickListener;
import com.bravadex.tmreader.ui.reddot.RedDotManager;
import com.bravadex.tmreader.ui.reddot.RedDotNode;
import com.bravadex.tmreader.ui.reddot.RedDotObserver;
import com.melnetro.android.main.R;

import java.util.HashMap;
import java.util.List;

public class PersonalView extends FrameLayout implements AdapterView.OnItemClickListener {
    private AccountHeaderView headerView;

    private PersonalItemBuilder itemManager;
    private PersonalItemAdapter adapter;
    private ListView mListView;

    /**
     * Cleared at the end of the first onResume, so the account refresh in tryRefreshAccount runs
     * once per view.
     */
    private boolean mFirstResume = true;
    private Activity mCurrentActivity;

    /**
     * Added in onCreate and removed in onDestroy. A change of account only redraws the header.
     */
    private OnAccountStatusChangedListener accountListener = new OnAccountStatusChangedListener() {
        @Override
        public void onAccountChanged(Account oldAccount, Account newAccount) {
            refreshHeader();
        }
    };

    public PersonalView(Context context) {
        super(context);
        init(context);

    }

    /**
     * Registered in init for the "feedback" key. Callbacks are ignored once the hosting activity
     * is finishing.
     */
    private RedDotObserver feedbackListener = new RedDotObserver() {
        @Override
        public void onRedDotChanged(RedDotNode node, boolean isRead) {
            if (adapter == null || mCurrentActivity == null || mCurrentActivity.isFinishing()) {
                return;
            }
            // The isRead flag is passed straight through as the item's toggle value.
            if ("feedback".equals(node.getKey())) {
                setItemChecked(ItemInfo.ItemType.FEEDBACK, isRead);
            }
        }
    };

    /**
     * Only the first item of the given type is changed. Its visible row is then bound again from
     * the same, now changed, ItemInfo object.
     */
    private void setItemChecked(ItemInfo.ItemType type, boolean redDotKeyShown) {
        if (adapter != null && type != null) {
            List<ItemInfo> items = adapter.getList();
            for (ItemInfo item : items) {
                if (item.getType() == type) {
                    item.setToggleOn(redDotKeyShown);
                    refreshItemView(type);
                    break;
                }
            }
        }
    }

    private void init(Context context) {
        // The context must be an Activity, otherwise this cast throws ClassCastException.
        mCurrentActivity = (Activity) context;
        setBackgroundColor(Color.WHITE);
        LayoutInflater.from(getContext()).inflate(R.layout.view_personal, this);

        headerView = new AccountHeaderView(mCurrentActivity);

        itemManager = new PersonalItemBuilder();
        adapter = new PersonalItemAdapter(context);

        mListView = findViewById(R.id.list_personal);

        // The header takes list position 0, which is why onItemClick subtracts the header count
        // before reading the adapter.
        mListView.addHeaderView(headerView);
        mListView.setOnItemClickListener(new SafeItemClickListener() {
            @Override
            public void onValidItemClick(AdapterView<?> parent, View view, int position, long id) {
                PersonalView.this.onItemClick(parent, view, position, id);
            }
        });

        mListView.setAdapter(adapter);

        //状态栏高度
        int statusBarH = PageUtils.getStatusBarOffset();
        // Adds the status bar offset to the existing top padding and sets the other sides to 0.
        // For example, a 24px offset and 10px padding give 34px.
        headerView.setPadding(0, statusBarH + headerView.getPaddingTop(), 0, 0);
        loadItems();
        RedDotManager.getInstance().addObserver("feedback", feedbackListener);
    }

    private void refreshHeader() {
        if (headerView != null) {
            headerView.refresh(true);
        }
    }

    /**
     * Replaces the whole list with a fresh build each time. It is called from init and again on
     * every onResume.
     */
    private void loadItems() {
        List<ItemInfo> list = itemManager.buildItems(mCurrentActivity);


        adapter.setList(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With one header, tapping position 0 gives -1 and returns early, while position 3 maps to
        // adapter item 2.
        int pos = position - mListView.getHeaderViewsCount();

        if (pos < 0) {
            return;
        }
        ItemInfo info = (ItemInfo) adapter.getItem(pos);

        // The return value is not used.
        itemManager.hasIntent(mCurrentActivity, info);

        // Every non-header row must implement ItemView, otherwise this cast throws
        // ClassCastException.
        itemManager.handleItemClick(mCurrentActivity, "", (ItemView) view);
        //记录统计
        itemManager.logItemClick(info);
        switch (info.getType()) {
            case SETTINGS: {
                openSettings();
                break;
            }
            case BUY_HISTORY: {
                openBuyHistory();
                break;
            }
            case MY_NOTE: {
                openMyNote();
                break;
            }
            case COMMENT_APP: {
                openMarketRating();
                break;
            }
            case WELFARE: {
                String targetUrl = info.getUrl();
                // The title must be a String at runtime for this cast to succeed.
                BrowserActivity.startWithWebTitle(mCurrentActivity, targetUrl, (String) info.getTitle(), true);
                ActivityUtils.transitionRight();
                break;
            }
            case QRCODE: {
                openQrCode();
                break;
            }
            case DEBUG: {
                Nav.from(getContext())
                        .toUri(OpenAppUrls.DeveloperUrls.developerMainUrl);
                break;
            }
            case ACTIVITY: {
                openActivityCenter();
                break;
            }
            case FEEDBACK:
                openFeedback();
                break;
            case FLUTTER:
                openFlutterPersonal();
                break;
            // Types not listed here get only the builder's click handling and logging.
            default:
                break;
        }
    }

    private void tryRefreshAccount() {
        if (mFirstResume) {
            AccountSync.getInstance().refreshAccount(null);
        }
    }


    /**
     * Order matters: tryRefreshAccount reads mFirstResume before it is cleared at the end.
     */
    public void onResume() {
        tryRefreshAccount();
        if (headerView != null) {
            headerView.onResume();
        }
        loadItems();
        mFirstResume = false;
    }

    public void onPause() {
    }

    public void onCreate() {
        AccountManagerHolder.getAccountManager().addAccountListener(accountListener);
    }
    /**
     * Undoes both registrations and then sets the "group_mine" node's forced-read state to false.
     */
    public void onDestroy() {
        AccountManagerHolder.getAccountManager().removeAccountListener(accountListener);
        RedDotManager.getInstance().removeObserver("feedback", feedbackListener);
        RedDotManager.getInstance().setNodeForceRead("group_mine", false);
    }
    /**
     * Only scans the rows that are currently attached. The header is skipped by the instanceof
     * check, and the scan stops at the first row whose item has the given type.
     */
    private void refreshItemView(ItemInfo.ItemType itemType) {
        if (mListView != null) {
            int count = mListView.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = mListView.getChildAt(i);
                if (view instanceof PersonalItemView) {
                    PersonalItemView itemView = (PersonalItemView) view;
                    ItemInfo data = itemView.getViewData();
                    if (itemType == data.getType()) {
                        itemView.setData(data);
                        break;
                    }
                }
            }
        }
    }

    private void openFeedback() {
        ActivityUtils.startActivitySafely(mCurrentActivity, new Intent(mCurrentActivity, FeedBackActivity.class));
        ActivityUtils.transitionRight();
    }

    private void openSettings() {
        // The flag chooses between the Flutter "setting" page and the native SettingsActivity.
        if (FlutterFlags.isPersonalFlutterEnabled()) {
            FlutterActionBarHostActivity.start(mCurrentActivity,
                    new PageInfo("setting", null));

        } else {
            ActivityUtils.startActivitySafely(mCurrentActivity, new Intent(mCurrentActivity, SettingsActivity.class));
        }

    }

        private void openMyNote () {
            // When the flag is off, tapping the note item opens nothing.
            if (FlutterFlags.isNoteFlutterEnabled()) {
                Runnable continuation = new Runnable() {
                    @Override
                    public void run() {
                        FlutterActionBarHostActivity.start(mCurrentActivity,
                                new PageInfo("myNote", null));
                    }
                };
                // The page opens through runAfterLogin. The statistics event below records the
                // login state at tap time, and any exception it throws is swallowed so it cannot
                // affect navigation.
                AccountHelper.runAfterLogin(mCurrentActivity, continuation);
                try {
                    HashMap<String, String> variableData = new HashMap<>(8);

                    variableData.put("is_login", String.valueOf(AccountManagerHolder.getAccountManager().isLoggedIn()));
                    StatisticsHelper.UTRecordApi.recordEventWithParams("HomePersonalState",
                            "cl_my_note", variableData);
                } catch (Exception e) {
                    // statistics failures are ignored
                }

            }
        }

        /**
         * The purchase history URL opens in RechargeHistoryActivity with a localized title, but
         * only through the login continuation.
         */
        private void openBuyHistory () {
            Runnable continuation = new Runnable() {
                @Override
                public void run() {
                    String targetUrl = APIConstants.getPurchaseHistoryUrl();
                    String title = mCurrentActivity.getString(R.string.purchase_record_title);
                    BrowserActivity.startWithClass(mCurrentActivity, RechargeHistoryActivity.class, targetUrl, title, true);
                }
            };
            AccountHelper.runAfterLogin(mCurrentActivity, continuation);
        }

        private void openMarketRating () {

            boolean success = false;
            try {

                // Builds a market "details" link for this app's own package name.
                Uri uri = Uri.parse("market://details?id=" + mCurrentActivity.getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                success = ActivityUtils.startActivitySafely(mCurrentActivity, intent);
                ActivityUtils.transitionNone();

            } catch (Exception e) {
                e.printStackTrace();
            }
            // A toast is shown when startActivitySafely reports failure or when an exception is
            // thrown before it returns.
            if (!success) {
                ToastHelper.showText(getResources().getString(R.string.no_app_market));
            }
        }

        private void openQrCode () {
            Nav.from(getContext())
                    .toUri(OpenAppUrls.QrCodeUrls.qrCodeScanUrl);
            ActivityUtils.transitionNone();
        }

        private void openActivityCenter () {
            // A logged-out user gets a login with default options, and no continuation is queued,
            // unlike openMyNote and openBuyHistory.
            if (AccountManagerHolder.getAccountManager().isLoggedIn()) {
                NewUserActivity.start(mCurrentActivity);
                StatisticsHelper.UTRecordApi.recordEvent("HomePersonalState", "cl_activity_center");
            } else {
                LoginOptions options =
                        new LoginOptions.Builder()
                                .build();
                AccountManagerHolder.getAccountManager().login(getContext(), options);
            }
        }

        private void openFlutterPersonal() {
            FlutterActionBarHostActivity.start(mCurrentActivity,
                    new PageInfo("personal", null));
            ActivityUtils.transitionRight();
        }
    }
