/*
 * Home-screen bookshelf page, which hosts a BookShelfLayout and switches it between card mode and
 * list mode and into and out of an edit mode for selecting books. The layout reports user actions
 * through mOnBookShelfLayoutListener; this class answers by showing one of three lazily built
 * ActionSheets, updating the action bar, or starting share, delete, search and book-detail
 * screens. All three sheets send their clicks to mBottomClickListener, which tells them apart by
 * item id. mIsCardMode is flipped only by switchModeIcon and is pushed to the tab host so its
 * icons follow the current mode. A download listener is registered in createView and removed in
 * onDestroy.
 */
package com.melnetro.android.features.home;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.OnCompositionLoadedListener;
import com.bravadex.android.service.share.ShareBookInfo;
import com.bravadex.android.service.share.ShareBuilder;
import com.bravadex.android.utils.Logger;
import com.bravadex.android.utils.NetworkUtils;
import com.melnetro.android.activity.MainActivity;
import com.melnetro.android.app.ActionBar;
import com.melnetro.android.app.ActionBarInterface;
import com.melnetro.android.app.ActionBarConfig;
import com.melnetro.android.app.EditableBaseState;
import com.melnetro.android.app.HomeTabHostActivity;
import com.melnetro.android.app.url.AppUrls;
import com.melnetro.android.common.ToastUtils;
import com.melnetro.android.core.external.share.BookShare;
import com.melnetro.android.core.log.statistics.util.StatisticsLogger;
import com.melnetro.android.features.bookdetail.BookDetailActivity;
import com.melnetro.android.features.bookdownload.DownloadManager;
import com.melnetro.android.features.bookdownload.DownloadState;
import com.melnetro.android.features.bookdownload.DownloadStateListener;
import com.melnetro.android.features.bookshelf.model.BookItem;
import com.melnetro.android.features.bookshelf.ui.ActionSheet;
import com.melnetro.android.features.bookshelf.ui.BookShelfLayout;
import com.melnetro.android.features.bookshelf.ui.BookShelfMenu;
import com.melnetro.android.features.developer.DevelopMainActivity;
import com.melnetro.android.features.search.BookSearchActivity;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.OnSingleClickListener;
import com.melnetro.android.ui.menu.ActionMenuItem;
import com.melnetro.android.ui.utils.DrawableUtils;

import java.util.List;

import org.json.JSONArray;

/**
 * 首页的书架状态 <br/>
 */
public class HomeBookShelfState extends EditableBaseState {

    private static final String TAG = "HomeBookShelfState";

    /** 底部删除弹层按钮ID -- 删除 **/
    private static final int BOTTOM_ACTION_ID_DELETE = 1;

    /** 底部删除弹层按钮ID -- 分享 **/
    private static final int BOTTOM_ACTION_ID_SHARE = 0;

    /** 底部翻页按钮ID -- 打开阅读器 **/
    private static final int BOTTOM_ACTION_ID_CARD_OPEN_READER = 2;

    /** 底部翻页按钮ID -- 分享 **/
    private static final int BOTTOM_ACTION_ID_CARD_SHARE = 3;

    /** 底部翻页按钮ID -- 删除 **/
    private static final int BOTTOM_ACTION_ID_CARD_DELETE = 4;

    /** 底部删除提示弹层按钮ID -- 确认删除 **/
    private static final int BOTTOM_ACTION_ID_DELETE_CONFIRM = 5,

    /** 底部删除提示弹层按钮ID -- 取消删除任务 **/
    BOTTOM_ACTION_ID_DELETE_CANCEL = 6;

    /** 搜索菜单ID **/
    private static final int MENU_ID_SEARCH = 1;

    /** 书架 **/
    private BookShelfLayout mBookShelfLayout;
    /** 书架内弹出菜单 **/
    private BookShelfMenu mBookShelfMenu;

    /** 底部弹层 **/
    private ActionSheet mPopupActionSheet;

    /**
     * Confirm/cancel sheet shown after delete is chosen from the list-mode edit sheet; built on
     * first use and reused afterwards.
     */
    private ActionSheet mDeleteActionSheet;

    /**
     * Card-mode sheet with open-reader, share and delete items; built on first use.
     */
    private ActionSheet mCardModePopupActionSheet;

    /**
     * Right-hand action bar item; its icon is swapped both by menu visibility and by mode
     * switches.
     */
    private ActionMenuItem mSearchMenuItem;

    /**
     * Receives callbacks from mBookShelfLayout. Both this listener and the layout read and change
     * the edit state, so the select-all button and the selected count are refreshed from here
     * whenever the selection changes.
     */
    private BookShelfLayout.OnBookShelfListener mOnBookShelfLayoutListener = new BookShelfLayout.OnBookShelfListener() {

        // When fromCancel is false the card-mode sheet is shown. When it is true the call toggles
        // edit mode: an editable shelf leaves edit mode, a plain one enters it and refreshes the
        // selection UI.
        @Override
        public void onBookOperation(boolean fromCancel) {
            if (!fromCancel) {
                showCardModeActionSheet();
            } else {
                if (isEditable()) {
                    endEdit();

                } else {
                    beginEdit();
                    refreshSelectAllState();
                }

            }

        }

        // The button state is the inverse of "all selected": with 5 of 5 books selected it gets
        // false, with 2 of 5 it gets true. The title and button enablement are then refreshed
        // through onSelectedCountChanged.
        private void refreshSelectAllState() {
            boolean isAllSelected = mBookShelfLayout != null && mBookShelfLayout.isAllSelected();
            if (isAllSelected) {
                setAllSelectedBtnState(false);
            } else {
                setAllSelectedBtnState(true);
            }
            onSelectedCountChanged();
        }

        // Selection changes outside edit mode leave the edit UI alone.
        @Override
        public void onSelectionChanged() {
            if (isEditable()) {
                refreshSelectAllState();
            }
        }

        @Override
        public void onEditFinished() {
            endEdit();
        }

        // Only acts when the host is a MainActivity; other hosts ignore the request.
        @Override
        public void onShowBookstore() {
            Activity activity = getActivity();
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).showBookstoreTab();
            }
        }

        @Override
        public void onLoadingDialog(String msg, boolean isShow) {
            if (isShow) {
                showLoadingDialog(msg);
            } else {
                dismissLoadingDialog();
            }
        }

        // Falls back to a count of 0 when the layout is missing. The title comes from an
        // HTML-formatted string resource filled with the count. With 0 books selected the action
        // button and both items of the list edit sheet are disabled; with 3 selected all of them
        // are enabled.
        @Override
        public void onSelectedCountChanged() {
            int selectedCount = mBookShelfLayout != null ? mBookShelfLayout.getSelectedCount() : 0;
            Resources resources = getResources();
            if (resources != null) {
                Spanned title = Html.fromHtml(resources.getString(R.string.bookshelf_selected_book_count, selectedCount));
                setEditActionBarTitle(title);
            }
            boolean isEnabled = selectedCount > 0;
            setActionButtonEnabled(isEnabled);
            if (mPopupActionSheet != null) {
                mPopupActionSheet.setItemEnabled(BOTTOM_ACTION_ID_SHARE, isEnabled);
                mPopupActionSheet.setItemEnabled(BOTTOM_ACTION_ID_DELETE, isEnabled);
            }
        }

        // Shares switchInternal with the action bar's left-zone button and the back key.
        @Override
        public void onSwitchMode() {
            switchInternal();
        }

        // Passes false because the layout asked for the hide itself, so the card-action flag is
        // left to the sheet's dismiss listener.
        @Override
        public void onHideCardModeActionSheet() {
            hideCardModeActionSheet(false);
        }
    };

    /**
     * Does nothing while the layout is already switching, so a second tap mid-animation cannot
     * flip mIsCardMode out of step with the layout. The layout switch and the icon switch must run
     * together, since switchModeIcon is what flips the flag.
     */
    private void switchInternal() {
        if (!mBookShelfLayout.isSwitching()) {
            mBookShelfLayout.switchMode();
            switchModeIcon();
        }
    }

    /**
     * Set true by showMenu and cleared 250 ms later by a posted Runnable; read by callers through
     * isMenuGoingToShow.
     */
    private boolean mIsMenuGoingToShow = false;

    /**
     * Forwards every download state change to the layout, keyed by book id.
     */
    private DownloadStateListener mBookDownloadListener = new BookDownloadCallback();

    private class BookDownloadCallback implements DownloadStateListener {

        @Override
        public void onDownloadStateChanged(String bid, DownloadState state) {
            if (mBookShelfLayout != null) {
                mBookShelfLayout.onDownloadStateChanged(bid, state);
            }
        }
    }

    /**
     * Starts true, so the page is taken to open in card mode; only switchModeIcon changes it.
     */
    private boolean mIsCardMode = true;

    /**
     * Stops with a toast when there is no network or when nothing is selected. Channel "5" shares
     * every selected book: each id goes into a JSON array for one combined URL, and each book adds
     * a ShareBookInfo. Any other channel shares only the first selected book. For example, 3
     * selected books on "5" give 3 ShareBookInfo entries and one URL carrying 3 ids, with the
     * title and image of the first book.
     */
    private void doShare(String channel) {
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtils.showToast(getString(R.string.no_network));
            return;
        }

        if (mBookShelfLayout != null) {
            List<BookItem> bookList = mBookShelfLayout.getSelectedBookInfoList();
            if (bookList.isEmpty()) {
                ToastUtils.showToast(getString(R.string.common_error));

            } else {
                ShareBuilder shareHelper;
                String targetUrl;
                String imgUrl;
                String title;

                if ("5".equals(channel)) {
                    shareHelper = new BookShare(getActivity(), channel, "ListModeBookShelfView");
                    JSONArray mids = new JSONArray();
                    if (!bookList.isEmpty()) {
                        for (int i = 0; i < bookList.size(); i++) {
                            BookItem book = bookList.get(i);
                            String mid = book.getBookId();
                            mids.put(mid);

                            ShareBookInfo info = new ShareBookInfo(mid, book.getBookName(), book.getAuthor(), book.getImageUrl());
                            shareHelper.addBookInfo(info);
                        }
                        targetUrl = AppUrls.getBooksShareUrl(mids);
                    } else {
                        targetUrl = "";
                    }
                    BookItem oneBook = bookList.get(0);
                    title = oneBook.getBookName();
                    imgUrl = oneBook.getImageUrl();
                } else {
                    shareHelper = new BookShare(getActivity(), channel, "CardModeBookShelfView");

                    BookItem book = bookList.get(0);
                    imgUrl = book.getImageUrl();
                    title = book.getBookName();

                    ShareBookInfo info = new ShareBookInfo(book.getBookId(), title, book.getAuthor(), imgUrl);
                    shareHelper.addBookInfo(info);

                    targetUrl = AppUrls.getBookShareUrl(book.getBookId());
                }
                // The target URL is logged before sharing so the link that was built can be
                // checked.
                Logger.d(TAG, "doShare: targetUrl:" + targetUrl);

                // Image, title, URL and text are all set on the same builder before share() is
                // called.
                shareHelper.setImageUrl(imgUrl)
                        .setTitle(title)
                        .setUrl(targetUrl)
                        .setText(getResources().getString(R.string.share_text))
                        .share();
            }
        }
    }

    /**
     * 底部按钮监听
     */
    private ActionSheet.OnItemClickListener mBottomClickListener = new ActionSheet.OnItemClickListener() {

        // One listener serves all three sheets. The value passed in is compared against the item
        // ids the sheets were built with, 0 to 6, which do not overlap between sheets, so each
        // branch maps to exactly one button.
        @Override
        public void onItemClick(int position) {
            if (position == BOTTOM_ACTION_ID_SHARE) {
                doShare("5");

            } else if (position == BOTTOM_ACTION_ID_DELETE) {
                showDeleteActionSheet();
                // The delete sheet only asks for confirmation; the real delete happens on
                // BOTTOM_ACTION_ID_DELETE_CONFIRM.
                StatisticsLogger.onEventWithParams("ListModeBookShelfView", "list_delete",
                        mBookShelfLayout.getUTBidParam());
            } else if (position == BOTTOM_ACTION_ID_CARD_OPEN_READER) {
                List<BookItem> bookList = mBookShelfLayout.getSelectedBookInfoList();
                if (bookList.isEmpty()) {
                    ToastUtils.showToast(getString(R.string.common_error));
                } else {
                    // Only the first selected book is opened. Afterwards the card sheet is closed
                    // and the layout's card-action flag is cleared.
                    BookItem oneBook = bookList.get(0);
                    BookDetailActivity.start(getActivity(), oneBook.getBookId(), oneBook.getBookName(),
                            String.valueOf(oneBook.getBookType()));

                    StatisticsLogger.onEventWithParams("CardModeBookShelfView", "card_open_reader",
                            mBookShelfLayout.getUTBidParam());
                    hideCardModeActionSheet();
                }
            } else if (position == BOTTOM_ACTION_ID_CARD_SHARE) {
                doShare("6");
            } else if (position == BOTTOM_ACTION_ID_CARD_DELETE) {
                if (mBookShelfLayout != null) {
                    // Hands the delete request to the layout; the statistics event is logged even
                    // when the layout is null.
                    mBookShelfLayout.requestDelete();
                }
                StatisticsLogger.onEventWithParams("CardModeBookShelfView", "card_delete",
                        mBookShelfLayout.getUTBidParam());
            } else if (position == BOTTOM_ACTION_ID_DELETE_CONFIRM) {
                if (mBookShelfLayout != null) {
                    // The books are deleted before the sheet is dismissed with true, so its
                    // dismiss listener logs this as a confirm.
                    mBookShelfLayout.confirmDelete();
                }
                hideDeleteActionSheet(true);

            } else if (position == BOTTOM_ACTION_ID_DELETE_CANCEL) {
                // Dismissing with false makes the dismiss listener log a cancel.
                hideDeleteActionSheet(false);
            }
        }
    };

    /**
     * Built once with share and delete side by side in a single row; later calls only show it
     * again. Its items are enabled or disabled by onSelectedCountChanged.
     */
    private void showCustomEditActionSheet() {
        if (mPopupActionSheet == null) {
            mPopupActionSheet = new ActionSheet((Activity)getContext());

            ActionSheet.Item btnShare = new ActionSheet.Item(BOTTOM_ACTION_ID_SHARE,
                    getString(R.string.bookshelf_bottom_share),
                    R.color.taobao_bookshelf_menu_text_color);
            ActionSheet.Item btnDelete = new ActionSheet.Item(BOTTOM_ACTION_ID_DELETE,
                    getString(R.string.bookshelf_bottom_delete),
                    R.color.taobao_bookshelf_menu_text_color, true);
            mPopupActionSheet.addItemRow(new ActionSheet.ItemRow(btnShare, btnDelete));

            mPopupActionSheet.setOnItemClickListener(mBottomClickListener);
        }

        mPopupActionSheet.show();
    }

    /**
     * Built once with confirm and cancel items, no extra cancel row, and dismissal on an outside
     * touch; later calls only show it again.
     */
    private void showDeleteActionSheet() {
        if (mDeleteActionSheet == null) {
            mDeleteActionSheet = new ActionSheet((Activity)getContext());

            mDeleteActionSheet.addItem(BOTTOM_ACTION_ID_DELETE_CONFIRM,
                    getString(R.string.bookshelf_bottom_delete_confirm),
                    R.color.taobao_bookshelf_menu_text_color, true);
            mDeleteActionSheet.addItem(BOTTOM_ACTION_ID_DELETE_CANCEL,
                    getString(R.string.bookshelf_bottom_delete_cancel),
                    R.color.taobao_bookshelf_menu_text_color);
            mDeleteActionSheet.setShowCancelItem(false);
            mDeleteActionSheet.setCanceledOnTouchOutside(true);
            mDeleteActionSheet.setBackgroundColor(R.color.action_sheet_bg_alpha_50);

            mDeleteActionSheet.setOnItemClickListener(mBottomClickListener);
            // The flag is the value given to dismissWithResult, so confirm and cancel clicks log
            // different statistics events.
            mDeleteActionSheet.setOnDismissListener(new ActionSheet.OnDismissListener() {
                @Override
                public void onDismiss(boolean confirmClicked) {
                    if (confirmClicked) {
                        StatisticsLogger.onEventWithParams("ListModeBookShelfView", "list_delete_confirm",
                                mBookShelfLayout.getUTBidParam());
                    } else {
                        StatisticsLogger.onEventWithParams("ListModeBookShelfView", "list_delete_cancel",
                                mBookShelfLayout.getUTBidParam());
                    }
                }
            });
        }

        mDeleteActionSheet.show();
    }

    /**
     * Only dismisses a sheet that exists and is showing, so a repeated call is harmless; isDelete
     * is passed on as the dismiss result.
     */
    private void hideDeleteActionSheet(boolean isDelete) {
        if (mDeleteActionSheet != null && mDeleteActionSheet.isShowing()) {
            mDeleteActionSheet.dismissWithResult(isDelete);
        }

    }

    private void hideEditActionSheet() {
        if (mPopupActionSheet != null && mPopupActionSheet.isShowing()) {
            mPopupActionSheet.dismiss();
        }
    }

    // 底部按钮：打开阅读器，分享和删除
    private void showCardModeActionSheet() {
        // Built once on first use; later calls only show the existing sheet.
        if (mCardModePopupActionSheet == null) {
            mCardModePopupActionSheet = new ActionSheet((Activity)getContext());
            mCardModePopupActionSheet.addItem(BOTTOM_ACTION_ID_CARD_OPEN_READER,
                    getString(R.string.bookshelf_bottom_open_reader),
                    R.color.taobao_bookshelf_menu_text_color);
            mCardModePopupActionSheet.addItem(BOTTOM_ACTION_ID_CARD_SHARE,
                    getString(R.string.bookshelf_bottom_share),
                    R.color.taobao_bookshelf_menu_text_color);
            mCardModePopupActionSheet.addItem(BOTTOM_ACTION_ID_CARD_DELETE,
                    getString(R.string.bookshelf_bottom_delete),
                    R.color.taobao_bookshelf_menu_text_color, true);
            mCardModePopupActionSheet.setShowCancelItem(false);
            mCardModePopupActionSheet.setCanceledOnTouchOutside(true);
            mCardModePopupActionSheet.setBackgroundColor(R.color.action_sheet_bg_alpha_50);

            // Clears the layout's card-action flag however the sheet closes: by a button, an
            // outside touch or code.
            mCardModePopupActionSheet.setOnDismissListener(new ActionSheet.OnDismissListener() {
                @Override
                public void onDismiss(boolean isClickMidBtn) {
                    if (mBookShelfLayout != null) {
                        mBookShelfLayout.setCardActionShowing(false);
                    }
                }
            });

            mCardModePopupActionSheet.setOnItemClickListener(mBottomClickListener);
        }

        mCardModePopupActionSheet.show();
    }

    /**
     * The one-argument form is used when this class closes the sheet itself, so the layout flag is
     * cleared here as well.
     */
    private void hideCardModeActionSheet() {
        hideCardModeActionSheet(true);
    }

    /**
     * isReverse true also clears the layout's card-action flag directly; false is used when the
     * layout itself asked for the hide.
     */
    private void hideCardModeActionSheet(boolean isReverse) {
        if (mCardModePopupActionSheet != null && mCardModePopupActionSheet.isShowing()) {
            mCardModePopupActionSheet.dismiss();
        }

        if (isReverse) {
            mBookShelfLayout.setCardActionShowing(false);
        }
    }

    /**
     * Full-screen and hover action-bar mode are set before super.createView builds the view. The
     * left zone starts with the list-mode icon and acts as the mode switch button.
     */
    @Override
    public View createView(ViewGroup container, Bundle savedInstanceState) {
        setContentViewFullScreen(true);
        setActionBarMode(ActionBarInterface.ActionBarMode.HOVER);

        View createView = super.createView(container, savedInstanceState);
        initLottieAnimation();
        ActionBar actionBar = getBdActionBar();
        if (actionBar != null) {
            actionBar.setLeftZoneVisible(true);
            actionBar.setTitle("");
            actionBar.setBackImageViewVisible(true);
            actionBar.setLeftZoneImageSrc(R.drawable.bookshelf_list_mode_icon);
            actionBar.setLeftZoneOnClickListener(new OnSingleClickListener(){
                @Override
                public void onSingleClick(View v) {
                    switchInternal();
                }
            });

            actionBar.setBackgroundResource(R.color.book_shelf_tabhost_transparent);
        }

        FrameLayout titleBarContainer = getActionBarContainer();
        if (titleBarContainer != null) {
            // In full-screen mode the content draws under the status bar, so the action bar
            // container is padded down by the status bar height.
            titleBarContainer.setPadding(0, ActionBarConfig.getStatusBarHeight(), 0, 0);
        }

        setStatusBarTintColor(getResources().getColor(R.color.transparent));
        if (getActionBarShadow() != null) {
            getActionBarShadow().setVisibility(View.GONE);
        }

        // mBookShelfLayout is assigned in onCreateView; the null check skips its onCreate if it
        // was never built.
        if (mBookShelfLayout != null) {
            mBookShelfLayout.onCreate();
        }

        // Paired with removeListener in onDestroy.
        DownloadManager.getInstance().addListener(mBookDownloadListener);
        setShowCustomActionButton(true);

        return createView;
    }

    /**
     * Creates the layout and attaches the callback listener before returning it as this page's
     * content view.
     */
    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBookShelfLayout = new BookShelfLayout(getContext());
        mBookShelfLayout.setOnBookShelfListener(mOnBookShelfLayoutListener);
        return mBookShelfLayout;
    }

    /**
     * Icon-only search item with id MENU_ID_SEARCH, handled in onOptionsMenuItemSelected.
     */
    @Override
    public void onCreateOptionsMenuItems(ActionBar actionBar) {
        super.onCreateOptionsMenuItems(actionBar);

        mSearchMenuItem = new ActionMenuItem(getContext(), MENU_ID_SEARCH, "搜索", R.drawable.bookshelf_card_search);
        mSearchMenuItem.setShowIcon(true);
        mSearchMenuItem.setShowTitle(false);
        actionBar.addMenuItem(mSearchMenuItem);
    }

    /**
     * Pushes the edit flag to the layout and shows or hides the bottom edit sheet to match. On
     * entering edit mode the select-all button is set as in refreshSelectAllState. The tab host is
     * told card mode is off while editing and back on when editing ends.
     */
    @Override
    protected void onEditableChanged(boolean isEditable) {
        Logger.d(TAG, "onEditableChanged() called with: isEditable = [" + isEditable + "]");
        if (mBookShelfLayout != null) {
            mBookShelfLayout.setEditable(isEditable);
        }

        if (isEditable) {
            showCustomEditActionSheet();

        } else {
            hideEditActionSheet();
        }

        if (isEditable) {
            boolean isAllSelected = mBookShelfLayout != null && mBookShelfLayout.isAllSelected();
            if (isAllSelected) {
                setAllSelectedBtnState(false);
            } else {
                setAllSelectedBtnState(true);
            }
        }

        Activity activity = getActivity();
        if (activity instanceof HomeTabHostActivity) {
            HomeTabHostActivity tabHostActivity = ((HomeTabHostActivity) activity);

            if (isEditable) {
                tabHostActivity.setShelfCardMode(false);
            } else {
                tabHostActivity.setShelfCardMode(true);
            }
        }
    }

    /**
     * Lets the base class handle the button first, then applies the choice to the layout and
     * refreshes the count, title and enabled states.
     */
    @Override
    public void onSelectedAllClicked(boolean select) {
        super.onSelectedAllClicked(select);
        if (mBookShelfLayout != null) {
            if (select) {
                mBookShelfLayout.selectAll();
            } else {
                mBookShelfLayout.unselectAll();
            }
        }

        mOnBookShelfLayoutListener.onSelectedCountChanged();
    }

    /**
     * Only the search item is handled here; other ids are left to the base class.
     */
    @Override
    public void onOptionsMenuItemSelected(ActionMenuItem menuItem) {
        super.onOptionsMenuItemSelected(menuItem);
        if (menuItem.getItemId() == MENU_ID_SEARCH) {
            startSearch();
        }
    }

    /**
     * The tab host icons are refreshed on every resume so they follow mIsCardMode even after it
     * changed while the page was away.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBookShelfLayout != null) {
            mBookShelfLayout.onResume();
        }
        updateTabHostIcon();
    }

    /**
     * Does nothing unless the host is a HomeTabHostActivity.
     */
    private void updateTabHostIcon(){
        Activity activity = getActivity();

        if(activity != null
                && activity instanceof HomeTabHostActivity){
            HomeTabHostActivity tabHostActivity = ((HomeTabHostActivity) activity);
            tabHostActivity.updateTabIcons(mIsCardMode);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBookShelfLayout != null) {
            mBookShelfLayout.onPause();
        }

    }

    /**
     * Removing the listener here stops download callbacks from reaching a destroyed page.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBookShelfLayout != null) {
            mBookShelfLayout.onDestroy();
        }

        DownloadManager.getInstance().removeListener(mBookDownloadListener);
    }

    /**
     * Back is consumed by the first match in order: open menu, card sheet, delete sheet, edit
     * mode, then list mode, which switches back to card mode. For example, in list mode with
     * nothing open one back press switches to card mode and a second returns false, leaving the
     * key to default handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mBookShelfMenu != null && mBookShelfMenu.isShowing()) {
                mBookShelfMenu.hide();
                return true;
            } else if (mCardModePopupActionSheet != null && mCardModePopupActionSheet.isShowing()) {
                hideCardModeActionSheet();
                return true;
            } else if (mDeleteActionSheet != null && mDeleteActionSheet.isShowing()) {
                hideDeleteActionSheet(false);
                return true;
            }
            if (isEditable()) {
                endEdit();
                return true;

            } else if(!mIsCardMode){
                switchInternal();
                return true;
            }
        }
        return false;
    }

    /**
     * Enters edit mode only when the shelf has at least one book and the page is resumed, then
     * refreshes the count title. Returns whether edit mode was entered.
     */
    private boolean doEditBook() {
        boolean isEdit = false;
        if (mBookShelfLayout != null && mBookShelfLayout.getBookMarksCount() > 0 && isResumed()) {
            beginEdit();
            isEdit = true;
            mOnBookShelfLayoutListener.onSelectedCountChanged();

        }
        return isEdit;
    }

    /**
     * The base class ends edit mode before the layout leaves it, and the "list_done" event is
     * logged.
     */
    @Override
    public void onCancelEditClick() {
        super.onCancelEditClick();
        mBookShelfLayout.exitEdit();

        StatisticsLogger.onEvent("ListModeBookShelfView", "list_done");
    }

    /**
     * A single tap on the tab scrolls the shelf to the top.
     */
    public void onTabSingleClicked() {
        if (mBookShelfLayout != null) {
            mBookShelfLayout.scrollToTop();
        }
    }

    public void onTabDoubleClicked() {
    }

    /**
     * The base handler runs first, then the layout is asked to delete the selected books.
     */
    @Override
    public void onActionButtonClicked(View actionBtn) {
        super.onActionButtonClicked(actionBtn);
        if (mBookShelfLayout != null) {
            mBookShelfLayout.requestDelete();
        }
    }

    /**
     * Logs the search event under the layout's current mode.
     */
    private void startSearch() {
        BookSearchActivity.startSearch(getContext(), null,"shelf");
        if (mBookShelfLayout.isListMode()) {
            StatisticsLogger.onEvent("ListModeBookShelfView", "list_cs");
        } else {
            StatisticsLogger.onEvent("CardModeBookShelfView", "card_cs");
        }
    }

    /**
     * Skipped unless the page is resumed. The flag is raised before show() and lowered 250 ms
     * later on the layout's handler, so it stays true briefly after the menu opens.
     */
    private void showMenu() {
        if (isResumed()) {
            mIsMenuGoingToShow = true;
            getBookShelfMenu().show();

            mBookShelfLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mIsMenuGoingToShow = false;
                }
            }, 250);
        }
    }

    /**
     * True only during the 250 ms window that starts in showMenu.
     */
    public boolean isMenuGoingToShow() {
        return mIsMenuGoingToShow;
    }

    /**
     * Built once, anchored to the action bar, with item clicks going to onMenuClick and visibility
     * changes to onMenuVisible.
     */
    private BookShelfMenu getBookShelfMenu() {
        if (mBookShelfMenu == null) {
            mBookShelfMenu = new BookShelfMenu(getActivity());
            mBookShelfMenu.setAttachToView(getBdActionBar());
            mBookShelfMenu.setOnMenuItemClickListener(new BookShelfMenu.OnMenuItemClickListener() {
                @Override
                public void onMenuItemClick(int menuId) {

                    onMenuClick(menuId);

                }
            });
            mBookShelfMenu.setOnMenuVisibilityChangedListener(new BookShelfMenu.OnMenuVisibilityChangedListener() {

                @Override
                public void onVisibilityChanged(boolean visible) {
                    onMenuVisible(visible);
                }
            });
        }
        return mBookShelfMenu;
    }

    /**
     * While the menu is visible the search item shows a close icon, otherwise a "more" icon; the
     * action bar is then told to redraw the item. Skipped when the action bar or the item is
     * missing.
     */
    private void onMenuVisible(boolean visible){
        ActionBar actionBar = getBdActionBar();
        if(actionBar != null && mSearchMenuItem != null){
            Resources res = getResources();
            if(visible){
                if(res != null){
                    Drawable d = getResources().getDrawable(R.drawable.img_bookshelf_menu_close);
                    mSearchMenuItem.setIcon(d);
                }

            }else{
                if(res != null){
                    Drawable d = getResources().getDrawable(R.drawable.img_action_bar_more);
                    mSearchMenuItem.setIcon(d);
                }
            }
            actionBar.updateMenuItem(mSearchMenuItem);
        }

    }

    /**
     * Menu ids: 1 starts edit mode, 2 collapses the layout, 3 shows the bookstore tab when hosted
     * by MainActivity, 4 opens the developer screen. Any other id does nothing.
     */
    private void onMenuClick(int menuId) {

        if (menuId == 1) {
            if (doEditBook()) {
            }
        } else if (menuId == 2) {
            if (mBookShelfLayout != null) {
                mBookShelfLayout.setExpanded(false);
            }
        } else if (menuId == 3) {
            Activity activity = getActivity();
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).showBookstoreTab();
            }
        } else if (menuId == 4) {
            DevelopMainActivity.open(getActivity());
        }
    }

    /**
     * Before another state takes over, the menu is hidden and edit mode is ended in the layout and
     * in this state, so the other state does not open on a half-edited shelf.
     */
    @Override
    public void beforeSwitchOtherState(){
        if (mBookShelfMenu != null && mBookShelfMenu.isShowing()) {
            mBookShelfMenu.hide();
        }

        if (isEditable()) {
            mBookShelfLayout.exitEdit();
            mOnBookShelfLayoutListener.onEditFinished();
        }
    }

    /**
     * Its composition is filled in asynchronously by initLottieAnimation; until then the drawable
     * has no animation to play.
     */
    final LottieDrawable mLottieSwitchToCardMode =
            new LottieDrawable();

    final LottieDrawable mLottieSwitchToListMode =
            new LottieDrawable();

    /**
     * Both compositions load asynchronously from assets. A null composition is logged and the
     * matching drawable is left as it was.
     */
    private void initLottieAnimation() {
        LottieComposition.Factory.fromAssetFileName(getContext(), "lottie/lottie_switch_to_card_mode.json", new OnCompositionLoadedListener() {
            @Override
            public void onCompositionLoaded(LottieComposition composition) {
                Logger.d(TAG, "onCompositionLoaded() called with: composition = [" + composition + "]");
                if(composition != null) {
                    mLottieSwitchToCardMode.setComposition(composition);
                }
            }

        });

        LottieComposition.Factory.fromAssetFileName(getContext(), "lottie/lottie_switch_to_list_mode.json", new OnCompositionLoadedListener() {
            @Override
            public void onCompositionLoaded(LottieComposition composition) {
                Logger.d(TAG, "onCompositionLoaded() called with: composition = [" + composition + "]");
                if(composition != null) {
                    mLottieSwitchToListMode.setComposition(composition);
                }
            }
        });
    }

    /**
     * Logs the switch, then picks the animation and search icon from mIsCardMode as it was before
     * the flip: from card mode it plays mLottieSwitchToCardMode and sets the list search icon. The
     * action bar updates are skipped when there is no action bar, but the flag still flips and the
     * tab icons still refresh.
     */
    private void switchModeIcon(){
        Logger.d(TAG, "switchModeIcon: ");
        if (mIsCardMode) {
            StatisticsLogger.onEvent("CardModeBookShelfView","stl");
        } else {
            StatisticsLogger.onEvent("ListModeBookShelfView","stc");
        }

        LottieDrawable lottieDrawable =
                mIsCardMode ? mLottieSwitchToCardMode : mLottieSwitchToListMode;

        ActionBar actionBar = getBdActionBar();
        if(actionBar != null){
            actionBar.setLeftZoneImageDrawable(lottieDrawable);
            lottieDrawable.playAnimation();
            if(mSearchMenuItem != null){
                mSearchMenuItem.setIcon(
                        DrawableUtils.getDrawable(
                                mIsCardMode ? R.drawable.bookshelf_list_search : R.drawable.bookshelf_card_search
                        ));
            }
            actionBar.updateMenuItem(mSearchMenuItem);
        }

        // Flipped after the drawable and icons are chosen, so those choices use the old mode.
        mIsCardMode = !mIsCardMode;

        updateTabHostIcon();
    }

    /**
     * Reflects the mode set by the last switchModeIcon call; it starts as card mode.
     */
    public boolean isCardMode(){
        return mIsCardMode;
    }

}
