/*
 * Runs the home bookshelf page: it builds a BookShelfLayout, reacts to its callbacks, and drives
 * the action bar, status bar, bottom action sheets and sharing around it. The page has two display
 * modes, toggled by switchInternal, which flips the layout and the mIsCardMode flag together and
 * swaps the animated mode icon. It also has a separate multi-selection edit state inherited from
 * BaseEditableState. Selection changes flow from the layout through mOnBookShelfLayoutListener,
 * which refreshes the title count, the select-all button and whether share and delete are enabled.
 * All three action sheets are created on first show and report clicks to one shared listener that
 * dispatches on item id.
 */
package com.bravadex.tmreader.business.main.home;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.OnCompositionLoadedListener;
import com.bravadex.android.nav.Nav;
import com.bravadex.android.service.share.ShareBookInfo;
import com.bravadex.android.service.share.ShareBuilder;
import com.bravadex.android.utils.LogUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.b.HtmlUtils;
import com.bravadex.tmreader.app.ActionBar;
import com.bravadex.tmreader.app.ActionBarInterface;
import com.bravadex.tmreader.app.BaseSystemBarTintManager;
import com.bravadex.tmreader.business.bookdetail.BookDetailActivity;
import com.bravadex.tmreader.business.bookshelf.data.bookmark.BookMarkInfo;
import com.bravadex.tmreader.business.bookshelf.view.ActionSheet;
import com.bravadex.tmreader.business.bookshelf.view.BookShelfLayout;
import com.bravadex.tmreader.business.bookshelf.view.BookshelfMenu;
import com.bravadex.tmreader.business.main.BaseHomeTabHostActivity;
import com.bravadex.tmreader.business.main.MainActivity;
import com.bravadex.tmreader.business.search.BookSearchActivity;
import com.bravadex.tmreader.common.api.APIConstants;
import com.bravadex.tmreader.common.bookdownload.BookDownloadManager;
import com.bravadex.tmreader.common.bookdownload.BookDownloadStateInfo;
import com.bravadex.tmreader.common.bookdownload.BookDownloadStateListener;
import com.bravadex.tmreader.common.external.share.ShareAgent;
import com.bravadex.tmreader.common.framework.page.BaseEditableState;
import com.bravadex.tmreader.common.framework.page.PageUtils;
import com.bravadex.tmreader.common.utils.ToastHelper;
import com.bravadex.tmreader.common.log.statistics.StatisticsHelper;
import com.bravadex.tmreader.common.openapp.OpenAppUrls;
import com.bravadex.tmreader.reader.api.ReadBookApi;
import com.bravadex.tmreader.ui.SafeClickListener;
import com.bravadex.tmreader.ui.menu.MenuItem;
import com.bravadex.tmreader.ui.drawable.DrawableUtils;
import com.melnetro.android.main.R;

import java.util.List;

import org.json.JSONArray;

public class HomeBookShelfState extends BaseEditableState {
    private static final String TAG = "HomeBookShelfState";

    /**
     * Id of the action bar search item; onOptionsMenuItemSelected compares against it to start a
     * search.
     */
    private static final int MENU_ID_SEARCH = 1;
    /**
     * Item ids for every action sheet must stay distinct, because the edit, delete-confirm and
     * card-mode sheets all report to mBottomClickListener, which tells them apart only by id.
     */
    private static final int BOTTOM_ACTION_ID_SHARE = 0;
    private static final int BOTTOM_ACTION_ID_DELETE = 1;
    private static final int BOTTOM_ACTION_ID_CARD_OPEN_READER = 2;
    private static final int BOTTOM_ACTION_ID_CARD_SHARE = 3;
    private static final int BOTTOM_ACTION_ID_CARD_DELETE = 4;
    private static final int BOTTOM_ACTION_ID_DELETE_CONFIRM = 5;
    private static final int BOTTOM_ACTION_ID_DELETE_CANCEL = 6;

    /**
     * Created in onCreateView. Many methods null-check it, but switchInternal, onResume,
     * startSearch and several click handlers dereference it directly, so they assume the view
     * already exists.
     */
    private BookShelfLayout mBookShelfLayout;
    /**
     * Receives the layout's callbacks and turns them into page-level state: edit mode, action
     * sheets, loading dialog, title and button enablement.
     */
    private BookShelfLayout.BookShelfListener mOnBookShelfLayoutListener = new BookShelfLayout.BookShelfListener() {

        @Override
        public void onEditModeChanged(boolean isEditable) {
            // true toggles the selection edit state, ending it if already on, otherwise starting
            // it and syncing the select-all button. false opens the card-mode action sheet
            // instead.
            if (isEditable) {
                if (isEditable()) {
                    endEdit();
                } else {
                    beginEdit();
                    syncSelectAllState();
                }
            } else {
                showCardModeActionSheet();
            }
        }

        @Override
        public void onListChanged() {
            if (isEditable()) {
                syncSelectAllState();
            }
        }

        // Passes false when every book is already selected and true otherwise, then refreshes the
        // title and enablement. In onSelectedAllClicked, true selects all and false clears.
        private void syncSelectAllState() {
            boolean isAllSelected = mBookShelfLayout != null && mBookShelfLayout.isAllSelected();
            if (isAllSelected) {
                setAllSelectedBtnState(false);
            } else {
                setAllSelectedBtnState(true);
            }
            onEditStateChanged();
        }

        // Any selection update from the layout ends the edit state; beforeSwitchOtherState reuses
        // this callback for the same purpose.
        @Override
        public void onSelectionUpdated() {
            endEdit();
        }

        // Moves to the bookstore tab only when the host is MainActivity; other hosts ignore it.
        @Override
        public void onCountUpdated() {
            Activity activity = getActivity();
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).showBookstoreTab();
            }
        }

        // A null or empty id, or a page with no activity, is ignored rather than opening the
        // reader.
        @Override
        public void onBookOpened(String bookId) {
            Activity activity = getActivity();
            if (activity != null && !TextUtils.isEmpty(bookId)) {
                ReadBookApi.openReader(activity, bookId);
            }
        }

        @Override
        public void onProgressShown(String message, boolean isShow) {
            if (isShow) {
                showLoadingDialog(message);
            } else {
                dismissLoadingDialog();
            }
        }

        // Example: 0 selected puts 0 in the title and disables the action button and the share and
        // delete items; 2 selected puts 2 in the title and enables all three. The title resource
        // is converted from HTML to a Spanned before being set.
        @Override
        public void onEditStateChanged() {
            int selectedCount = 0;
            if (mBookShelfLayout != null) {
                selectedCount = mBookShelfLayout.getSelectedCount();
            }

            Resources resources = getResources();
            if (resources != null) {
                Spanned s = HtmlUtils.fromHtml(resources.getString(R.string.bookshelf_selected_book_count, selectedCount));
                setEditActionBarTitle(s);
            }
            boolean itemEnabled = selectedCount > 0;
            setActionButtonEnabled(itemEnabled);
            if (mPopupActionSheet != null) {
                mPopupActionSheet.setItemEnabled(BOTTOM_ACTION_ID_SHARE, itemEnabled);
                mPopupActionSheet.setItemEnabled(BOTTOM_ACTION_ID_DELETE, itemEnabled);
            }
        }

        // A delete started from the layout switches the display mode through switchInternal, which
        // also closes the delete and card sheets.
        @Override
        public void onDeleteStarted() {
            switchInternal();
        }

        // Closes the card sheet without calling setCardEditMode(false) on the layout from here.
        @Override
        public void onDeleteFinished() {
            hideCardModeActionSheet(false);
        }
    };

    /**
     * 切换内部视图，带动画
     */
    private void switchInternal() {
        // Taps during the layout's mode animation are ignored, so the layout and mIsCardMode are
        // not toggled twice mid-animation.
        if (mBookShelfLayout.isAnimating()) {
            return;
        }

        // The selection state ends first so the edit sheet and selection do not carry over into
        // the other mode.
        if (isEditable()) {
            endEdit();
        }
        mBookShelfLayout.toggleEditMode();
        hideDeleteActionSheet(false);
        hideCardModeActionSheet(false);
        switchModeIcon();
        // Dark status bar content when the layout reports edit mode, light otherwise; onResume
        // repeats this so it is restored on return to the page.
        setStatusBarTintMode(mBookShelfLayout.isEditMode() ? BaseSystemBarTintManager.StatusBarMode.DARK : BaseSystemBarTintManager.StatusBarMode.LIGHT);
        // 设置tintColor为透明
        setStatusBarTintColor(ContextCompat.getColor(getActivity(), R.color.transparent));
    }
    private MenuItem mSearchMenuItem;
    private BookshelfMenu mBookShelfMenu;
    /**
     * Set by showMenu and cleared 250 ms later; read through isMenuGoingToShow.
     */
    private boolean mIsMenuGoingToShow = false;

    private BookDownloadStateListener mBookDownloadListener = new BookDownloadListener();

    /**
     * Snapshots the selection now, before the click handler ends the edit state. When withAnim is
     * set, the share runs only after a delay equal to the bookshelf_animation_duration resource.
     */
    private void doShare(final String type, boolean withAnim) {
        if (mBookShelfLayout != null) {
            final List<BookMarkInfo> selectedBookInfoList = mBookShelfLayout.getSelectedBookInfoList();
            if (withAnim) {
                mBookShelfLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doShare(type, selectedBookInfoList);
                    }
                }, getResources().getInteger(R.integer.bookshelf_animation_duration));
            } else {
                doShare(type, selectedBookInfoList);
            }
        }
    }

    private void doShare(String type, List<BookMarkInfo> books) {
        // Without a network a toast is shown and nothing is shared; a null or empty list returns
        // silently.
        if (!NetworkUtils.isNetworkConnected()) {
            ToastHelper.showText(getString(R.string.no_network));
            return;
        }
        if (books == null || books.isEmpty()) {
            return;
        }

        String targetUrl = "";
        ShareBuilder shareBuilder;
        String imageUrl;
        boolean isPromotionChannel;
        // Type "5" (list-mode share) puts every selected book into one share, with a list URL
        // built from a JSON array of their ids. Any other type, such as the "6" from the card
        // sheet, shares only the first book with its own URL. In both branches the cover image and
        // promotion flag come from the first book.
        if ("5".equals(type)) {
            shareBuilder = new ShareAgent(getActivity(), type, "ListModeBookShelfView");
            JSONArray bookIds = new JSONArray();
            if (!books.isEmpty()) {
                for (int i = 0; i < books.size(); i++) {
                    BookMarkInfo bookInfo = books.get(i);
                    bookIds.put(bookInfo.getBookId());
                    shareBuilder.addItem(new ShareBookInfo(bookInfo.getBookId(),
                            bookInfo.getBookName(),
                            bookInfo.getAuthorName(),
                            bookInfo.getBookCoverUrl(),
                            bookInfo.isPromotionChannel()));
                }
                targetUrl = APIConstants.getShareListUrl(bookIds);
            }
            imageUrl = books.get(0).getBookCoverUrl();
            isPromotionChannel = books.get(0).isPromotionChannel();
        } else {
            shareBuilder = new ShareAgent(getActivity(), type, "CardModeBookShelfView");
            BookMarkInfo bookInfo = books.get(0);
            imageUrl = bookInfo.getBookCoverUrl();
            isPromotionChannel = bookInfo.isPromotionChannel();
            shareBuilder.addItem(new ShareBookInfo(bookInfo.getBookId(),
                    bookInfo.getBookName(),
                    bookInfo.getAuthorName(),
                    imageUrl,
                    bookInfo.isPromotionChannel()));
            targetUrl = APIConstants.getShareUrl(bookInfo.getBookId(), bookInfo.isPromotionChannel());
        }
        LogUtils.debug(TAG, "doShare: targetUrl:" + targetUrl);
        // The builder gets image, title, target URL and text before share() sends it.
        shareBuilder.setImageUrl(imageUrl, isPromotionChannel)
                .setTitle(getShareTitle(books))
                .setTargetUrl(targetUrl)
                .setText(getShareText(books))
                .share();
    }

    /**
     * One book gives its name. Otherwise the multi-book title is formatted with the count; e.g. 3
     * books fill the title string with 3.
     */
    private String getShareTitle(List<BookMarkInfo> books) {
        if (books.size() == 1) {
            return books.get(0).getBookName();
        }
        return getContext().getString(R.string.share_multi_book_title, books.size());
    }

    /**
     * A single book gets the fixed share_text. Several books get the prefix plus one entry per
     * book, with a separate format for the last. For books A, B, C that is pre, book(A), book(B),
     * last_book(C).
     */
    private String getShareText(List<BookMarkInfo> books) {
        if (books.size() == 1) {
            return getString(R.string.share_text);
        }
        StringBuilder sb = new StringBuilder();
        sb.append(getString(R.string.share_multi_book_detail_pre));
        for (int i = 0; i < books.size(); i++) {
            BookMarkInfo bookInfo = books.get(i);

            if (i == books.size() - 1) {
                sb.append(getContext().getString(R.string.share_multi_book_detail_last_book, bookInfo.getBookName()));
            } else {
                sb.append(getContext().getString(R.string.share_multi_book_detail_book, bookInfo.getBookName()));
            }
        }
        return sb.toString();
    }

    /**
     * Single dispatcher for the edit, delete-confirm and card-mode sheets.
     */
    private ActionSheet.OnActionItemClickListener mBottomClickListener = new ActionSheet.OnActionItemClickListener() {

        @Override
        public void onItemClick(int itemId) {
            // Share runs first so doShare snapshots the selection before endEdit clears the edit
            // state.
            if (itemId == BOTTOM_ACTION_ID_SHARE) {
                doShare("5", true);
                hideEditActionSheet();
                endEdit();
            } else if (itemId == BOTTOM_ACTION_ID_DELETE) {
                // Delete opens a confirm sheet rather than deleting at once.
                showDeleteActionSheet();
                StatisticsHelper.UTRecordApi.recordEventWithParams("ListModeBookShelfView", "list_delete", mBookShelfLayout.getUTBidParam());
            } else if (itemId == BOTTOM_ACTION_ID_CARD_OPEN_READER) {
                // Starts BookDetailActivity for the first selected book, passing its channel as a
                // string; an empty selection shows the generic error toast instead.
                List<BookMarkInfo> selectedBookInfoList = mBookShelfLayout.getSelectedBookInfoList();
                if (selectedBookInfoList.isEmpty()) {
                    ToastHelper.showText(getString(R.string.common_error));
                    return;
                }
                BookMarkInfo bookInfo = selectedBookInfoList.get(0);
                BookDetailActivity.start(getActivity(), bookInfo.getBookId(),
                        bookInfo.getBookName(), String.valueOf(bookInfo.getBookChannel()));
                StatisticsHelper.UTRecordApi.recordEventWithParams("CardModeBookShelfView", "card_open_reader", mBookShelfLayout.getUTBidParam());
                hideCardModeActionSheet();
            } else if (itemId == BOTTOM_ACTION_ID_CARD_SHARE) {
                doShare("6", true);
                hideCardModeActionSheet();
            } else if (itemId == BOTTOM_ACTION_ID_CARD_DELETE) {
                if (mBookShelfLayout != null) {
                    mBookShelfLayout.showDeleteConfirm();
                }
                StatisticsHelper.UTRecordApi.recordEventWithParams("CardModeBookShelfView", "card_delete", mBookShelfLayout.getUTBidParam());
            } else if (itemId == BOTTOM_ACTION_ID_DELETE_CONFIRM) {
                if (mBookShelfLayout != null) {
                    mBookShelfLayout.deleteSelected();
                }
                hideDeleteActionSheet(true);
            } else if (itemId == BOTTOM_ACTION_ID_DELETE_CANCEL) {
                hideDeleteActionSheet(false);
            }
        }
    };
    private ActionSheet mPopupActionSheet;
    private ActionSheet mDeleteActionSheet;

    /**
     * Built on first use and reused afterwards; it holds one row with share and delete side by
     * side.
     */
    private void showEditActionSheet() {
        if (mPopupActionSheet == null) {
            mPopupActionSheet = new ActionSheet((Activity) getContext());

            ActionSheet.ActionItem shareActionItem = new ActionSheet.ActionItem(BOTTOM_ACTION_ID_SHARE, getString(R.string.bookshelf_bottom_share), R.color.taobao_bookshelf_menu_text_color);
            ActionSheet.ActionItem deleteActionItem = new ActionSheet.ActionItem(BOTTOM_ACTION_ID_DELETE, getString(R.string.bookshelf_bottom_delete), R.color.taobao_bookshelf_menu_text_color, true);
            mPopupActionSheet.addItem(new ActionSheet.DoubleActionItem(shareActionItem, deleteActionItem));
            mPopupActionSheet.setActionListener(mBottomClickListener);
        }
        mPopupActionSheet.show();
    }

    /**
     * Confirm sheet built once, with a half-transparent background; tapping outside dismisses it.
     */
    private void showDeleteActionSheet() {
        if (mDeleteActionSheet == null) {
            mDeleteActionSheet = new ActionSheet((Activity) getContext());
            mDeleteActionSheet.addItem(BOTTOM_ACTION_ID_DELETE_CONFIRM,
                    getString(R.string.bookshelf_bottom_delete_confirm),
                    R.color.taobao_bookshelf_menu_text_color,
                    true);
            mDeleteActionSheet.addItem(BOTTOM_ACTION_ID_DELETE_CANCEL,
                    getString(R.string.bookshelf_bottom_delete_cancel),
                    R.color.taobao_bookshelf_menu_text_color);
            mDeleteActionSheet.setTopMarginEnabled(false);
            mDeleteActionSheet.setDismissOnSpaceClick(true);
            mDeleteActionSheet.setBackgroundColor(R.color.action_sheet_bg_alpha_50);
            mDeleteActionSheet.setActionListener(mBottomClickListener);
            // A dismissal caused by an item click is logged as list_delete_confirm; any other
            // dismissal, such as tapping outside, is logged as list_delete_cancel.
            mDeleteActionSheet.setDismissListener(new ActionSheet.OnDismissListener() {
                @Override
                public void onDismiss(boolean isItemClick) {
                    if (isItemClick) {
                        StatisticsHelper.UTRecordApi.recordEventWithParams("ListModeBookShelfView", "list_delete_confirm", mBookShelfLayout.getUTBidParam());
                    } else {
                        StatisticsHelper.UTRecordApi.recordEventWithParams("ListModeBookShelfView", "list_delete_cancel", mBookShelfLayout.getUTBidParam());
                    }
                }
            });
        }
        mDeleteActionSheet.show();
    }

    /**
     * Hides only a sheet that exists and is showing, so switchInternal and back handling can call
     * it freely.
     */
    private void hideDeleteActionSheet(boolean withAnim) {
        if (mDeleteActionSheet != null && mDeleteActionSheet.isShowing()) {
            mDeleteActionSheet.hideWithAnimation(withAnim);
        }
    }

    private void hideEditActionSheet() {
        if (mPopupActionSheet != null && mPopupActionSheet.isShowing()) {
            mPopupActionSheet.dismiss();
        }
    }

    /**
     * Sheet for card-mode actions, built on first show; its dismiss listener turns off the
     * layout's card edit mode.
     */
    private ActionSheet mCardModePopupActionSheet;

    /**
     * 显示Card模式底部操作栏
     */
    private void showCardModeActionSheet() {
        if (mCardModePopupActionSheet == null) {
            mCardModePopupActionSheet = new ActionSheet((Activity) getContext());
            mCardModePopupActionSheet.addItem(BOTTOM_ACTION_ID_CARD_OPEN_READER, getString(R.string.bookshelf_bottom_open_reader), R.color.taobao_bookshelf_menu_text_color);
            mCardModePopupActionSheet.addItem(BOTTOM_ACTION_ID_CARD_SHARE,
                    getString(R.string.bookshelf_bottom_share), R.color.taobao_bookshelf_menu_text_color);
            mCardModePopupActionSheet.addItem(BOTTOM_ACTION_ID_CARD_DELETE,
                    getString(R.string.bookshelf_bottom_delete), R.color.taobao_bookshelf_menu_text_color, true);
            mCardModePopupActionSheet.setTopMarginEnabled(false);
            mCardModePopupActionSheet.setDismissOnSpaceClick(true);
            mCardModePopupActionSheet.setBackgroundColor(R.color.action_sheet_bg_alpha_50);
            mCardModePopupActionSheet.setDismissListener(new ActionSheet.OnDismissListener() {
                @Override
                public void onDismiss(boolean isItemClick) {
                    if (mBookShelfLayout != null) {
                        mBookShelfLayout.setCardEditMode(false);
                    }
                }
            });
            mCardModePopupActionSheet.setActionListener(mBottomClickListener);
        }
        mCardModePopupActionSheet.show();
    }

    /**
     * The no-argument form closes the sheet and also leaves card edit mode.
     */
    private void hideCardModeActionSheet() {
        hideCardModeActionSheet(true);
    }

    private void hideCardModeActionSheet(boolean exitCardEdit) {
        if (mCardModePopupActionSheet != null && mCardModePopupActionSheet.isShowing()) {
            mCardModePopupActionSheet.dismiss();
        }
        // Done outside the showing check, so card edit mode is also left when the sheet was not
        // showing.
        if (exitCardEdit) {
            mBookShelfLayout.setCardEditMode(false);
        }
    }

    /**
     * Builds the page: full-screen content with a hovering, transparent action bar padded down by
     * the status bar offset and a left-zone button that switches mode. It also starts the Lottie
     * icon loads and registers the download listener that onDestroy removes.
     */
    @Override
    public View createView(ViewGroup container, Bundle savedInstanceState) {
        setContentViewFullScreen(true);
        setActionBarMode(ActionBarInterface.ActionBarMode.HOVER);
        View contentView = super.createView(container, savedInstanceState);
        initLottieAnimation();

        ActionBar actionBar = getBdActionBar();
        if (actionBar != null) {
            actionBar.setLeftZoneVisible(true);
            actionBar.setTitle("");
            actionBar.setBackImageViewVisible(true);
            actionBar.setLeftZoneImageSrc(R.drawable.bookshelf_list_mode_icon);
            actionBar.setLeftZoneOnClickListener(new SafeClickListener() {
                @Override
                public void onValidClick(View v) {
                    // Mode switching is blocked while books are being selected.
                    if (!isEditable()) {
                        switchInternal();
                    }
                }
            });
            actionBar.setBackgroundResource(R.color.book_shelf_tabhost_transparent);
        }

        FrameLayout actionBarContainer = getActionBarContainer();
        if (actionBarContainer != null) {
            actionBarContainer.setPadding(0, PageUtils.getStatusBarOffset(), 0, 0);
        }
        if (getActionBarShadow() != null) {
            getActionBarShadow().setVisibility(View.GONE);
        }
        if (mBookShelfLayout != null) {
            mBookShelfLayout.onCreate();
        }
        BookDownloadManager.getInstance().addListener(mBookDownloadListener);

        setShowCustomActionButton(true);
        return contentView;
    }

    /**
     * The layout becomes the page content, with the shared listener attached before it is
     * returned.
     */
    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBookShelfLayout = new BookShelfLayout(getContext());
        mBookShelfLayout.setOnBookShelfListener(mOnBookShelfLayoutListener);
        return mBookShelfLayout;
    }

    @Override
    public void onCreateOptionsMenuItems(ActionBar actionBar) {
        super.onCreateOptionsMenuItems(actionBar);

        // The search item stays open and unhighlighted; its icon is later replaced by
        // switchModeIcon and onMenuVisible.
        mSearchMenuItem = new MenuItem(getContext(), MENU_ID_SEARCH, "搜索", R.drawable.bookshelf_card_search);
        mSearchMenuItem.setKeepOpen(true);
        mSearchMenuItem.setHighlighted(false);
        actionBar.addMenuItem(mSearchMenuItem);
    }

    /**
     * Keeps the layout, the edit sheet, the select-all button and the host activity in line with
     * the base edit state.
     */
    @Override
    protected void onEditableChanged(boolean isEditable) {
        LogUtils.debug(TAG, "onEditableChanged() called with: isEditable = [" + isEditable + "]");
        if (mBookShelfLayout != null) {
            mBookShelfLayout.setEditMode(isEditable);
        }

        if (isEditable) {
            showEditActionSheet();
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

        // The host's edit mode is set to the opposite of this page's: false while books are being
        // selected, true otherwise.
        Activity activity = getActivity();
        if (activity instanceof BaseHomeTabHostActivity) {
            BaseHomeTabHostActivity hostActivity = (BaseHomeTabHostActivity) activity;
            if (isEditable) {
                hostActivity.setEditMode(false);
            } else {
                hostActivity.setEditMode(true);
            }
        }

    }

    /**
     * true selects every book and false clears the selection. The title and enablement are then
     * refreshed through the listener.
     */
    @Override
    public void onSelectedAllClicked(boolean state) {
        super.onSelectedAllClicked(state);
        if (mBookShelfLayout != null) {
            if (state) {
                mBookShelfLayout.selectAll();
            } else {
                mBookShelfLayout.clearSelection();
            }
        }

        mOnBookShelfLayoutListener.onEditStateChanged();
    }

    @Override
    public void onOptionsMenuItemSelected(MenuItem item) {
        super.onOptionsMenuItemSelected(item);
        if (item.getItemId() == MENU_ID_SEARCH) {
            startSearch();
        }
    }

    /**
     * Reapplies the status bar mode and transparent tint each time the page resumes, then resumes
     * the layout and syncs the tab bar.
     */
    @Override
    public void onResume() {
        super.onResume();
        setStatusBarTintMode(mBookShelfLayout.isEditMode() ? BaseSystemBarTintManager.StatusBarMode
                .DARK : BaseSystemBarTintManager.StatusBarMode.LIGHT);
        setStatusBarTintColor(ContextCompat.getColor(getActivity(), R.color.transparent));
        if (mBookShelfLayout != null) {
            mBookShelfLayout.onResume();
        }
        updateTabHostIcon();
    }

    /**
     * Passes the current mIsCardMode to the host tab bar so its styles match the mode.
     */
    private void updateTabHostIcon() {
        Activity activity = getActivity();
        if (activity != null && activity instanceof BaseHomeTabHostActivity) {
            ((BaseHomeTabHostActivity) activity).updateTabStyles(mIsCardMode);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBookShelfLayout != null) {
            mBookShelfLayout.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBookShelfLayout != null) {
            mBookShelfLayout.onDestroy();
        }
        // Removes the download listener that createView registered.
        BookDownloadManager.getInstance().removeListener(mBookDownloadListener);
    }

    /**
     * Back is consumed in order of the most transient UI: menu, card sheet, delete sheet, edit
     * state, then list mode, which switches back. Only in card mode with nothing open does it
     * return false, leaving back to the host.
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
            } else if (isEditable()) {
                endEdit();
                return true;
            } else if (!mIsCardMode) {
                switchInternal();
                return true;
            }
        }
        return false;
    }

    /**
     * Begins editing only if the shelf has books and the page is resumed, refreshing the title at
     * once; returns whether it did.
     */
    private boolean doEditBook() {
        if (mBookShelfLayout != null && mBookShelfLayout.getBookMarksCount() > 0) {
            if (isResumed()) {
                beginEdit();
                mOnBookShelfLayoutListener.onEditStateChanged();
                return true;
            }
        }
        return false;
    }

    /**
     * After the base handling, ends the layout's edit mode and logs list_done.
     */
    @Override
    public void onCancelEditClick() {
        super.onCancelEditClick();
        mBookShelfLayout.exitEditMode();
        StatisticsHelper.UTRecordApi.recordEvent("ListModeBookShelfView", "list_done");
    }

    public void onTabDoubleClicked() {
    }

    /**
     * A single tap on the tab scrolls the shelf to the top.
     */
    public void onTabSingleClicked() {
        if (mBookShelfLayout != null) {
            mBookShelfLayout.scrollToTop();
        }
    }

    /**
     * The action button asks the layout to show its delete confirmation.
     */
    @Override
    public void onActionButtonClicked(View v) {
        super.onActionButtonClicked(v);
        if (mBookShelfLayout != null) {
            mBookShelfLayout.showDeleteConfirm();
        }
    }

    /**
     * The statistics page name follows the layout's edit mode: the list-mode name when it is on,
     * the card-mode name otherwise.
     */
    private void startSearch() {
        BookSearchActivity.start(getContext(), null, "shelf");
        if (mBookShelfLayout.isEditMode()) {
            StatisticsHelper.UTRecordApi.recordEvent("ListModeBookShelfView", "list_cs");
        } else {
            StatisticsHelper.UTRecordApi.recordEvent("CardModeBookShelfView", "card_cs");
        }
    }

    /**
     * Does nothing unless resumed. The flag stays true for 250 ms after the menu is shown, so
     * isMenuGoingToShow reports a menu that has just opened.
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

    public boolean isMenuGoingToShow() {
        return mIsMenuGoingToShow;
    }

    /**
     * Created once and anchored to the action bar; clicks go to onMenuClick and visibility changes
     * to onMenuVisible.
     */
    private BookshelfMenu getBookShelfMenu() {
        if (mBookShelfMenu == null) {
            mBookShelfMenu = new BookshelfMenu(getActivity());
            mBookShelfMenu.setAttachToView(getBdActionBar());
            mBookShelfMenu.setOnMenuItemClickListener(new BookshelfMenu.OnMenuItemClickListener() {
                @Override
                public void onMenuItemClick(int actionId) {
                    onMenuClick(actionId);
                }
            });
            mBookShelfMenu.setOnMenuVisibilityChangedListener(new BookshelfMenu.OnMenuVisibilityChangedListener() {
                @Override
                public void onVisibilityChanged(boolean visible) {
                    onMenuVisible(visible);
                }
            });
        }
        return mBookShelfMenu;
    }

    /**
     * Forwards each download state change to the layout, if it exists.
     */
    private class BookDownloadListener implements BookDownloadStateListener {
        @Override
        public void onStateChanged(String bookId, BookDownloadStateInfo stateInfo) {
            if (mBookShelfLayout != null) {
                mBookShelfLayout.onDownloadStateChanged(bookId, stateInfo);
            }
        }
    }

    /**
     * Shows the close image on the search item while the menu is visible and the more image once
     * it hides. Does nothing without an action bar or search item.
     */
    private void onMenuVisible(boolean isVisible) {
        ActionBar actionBar = getBdActionBar();
        if (actionBar == null) {
            return;
        }

        if (mSearchMenuItem == null) {
            return;
        }

        Drawable drawable;
        Resources resources = getResources();
        if (isVisible) {
            if (resources != null) {
                drawable = ContextCompat.getDrawable(getActivity(), R.drawable.img_bookshelf_menu_close);
                mSearchMenuItem.setIcon(drawable);
            }

        } else {
            if (resources != null) {
                drawable = ContextCompat.getDrawable(getActivity(), R.drawable.img_action_bar_more);
                mSearchMenuItem.setIcon(drawable);
            }
        }
        actionBar.updateMenuItem(mSearchMenuItem);
    }

    /**
     * Action 1 begins editing, 2 turns off selection in the layout, 3 moves to the bookstore tab
     * when hosted by MainActivity, and 4 navigates to the developer URL; other ids are ignored.
     */
    private void onMenuClick(int itemId) {
        if (itemId == 1) {
            doEditBook();

        } else if (itemId == 2) {
            if (mBookShelfLayout != null) {
                mBookShelfLayout.setSelectionEnabled(false);
            }
        } else if (itemId == 3) {
            Activity activity = getActivity();
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).showBookstoreTab();
            }
        } else if (itemId == 4) {
            Nav nav = Nav.from(getActivity());
            nav.toUri(OpenAppUrls.DeveloperUrls.developerMainUrl);
        }
    }

    /**
     * Before the host switches away, closes the menu and, if books are being selected, leaves the
     * layout's edit mode and ends the edit state.
     */
    @Override
    public void beforeSwitchOtherState() {
        if (mBookShelfMenu != null && mBookShelfMenu.isShowing()) {
            mBookShelfMenu.hide();
        }
        if (isEditable()) {
            mBookShelfLayout.exitEditMode();
            mOnBookShelfLayoutListener.onSelectionUpdated();
        }
    }

    /**
     * Created empty and filled asynchronously by initLottieAnimation; a composition that loads as
     * null leaves its drawable empty.
     */
    private final LottieDrawable mLottieSwitchToCardMode = new LottieDrawable();
    private final LottieDrawable mLottieSwitchToListMode = new LottieDrawable();

    /**
     * The two assets load independently, and each callback sets its composition only when it is
     * non-null.
     */
    private void initLottieAnimation() {
        LottieComposition.Factory.fromAssetFileName(getContext(), "lottie/lottie_switch_to_card_mode.json", new OnCompositionLoadedListener() {
            @Override
            public void onCompositionLoaded(LottieComposition composition) {
                LogUtils.debug(TAG, "onCompositionLoaded() called with: composition = [" + composition + "]");
                if (composition != null) {
                    mLottieSwitchToCardMode.setComposition(composition);
                }
            }
        });
        LottieComposition.Factory.fromAssetFileName(getContext(), "lottie/lottie_switch_to_list_mode.json", new OnCompositionLoadedListener() {
            @Override
            public void onCompositionLoaded(LottieComposition composition) {
                LogUtils.debug(TAG, "onCompositionLoaded() called with: composition = [" + composition + "]");
                if (composition != null) {
                    mLottieSwitchToListMode.setComposition(composition);
                }
            }
        });
    }

    /**
     * Starts true and is flipped only by switchModeIcon, which switchInternal calls after toggling
     * the layout.
     */
    private boolean mIsCardMode = true;

    /**
     * Reads the mode before flipping it. In card mode it logs stl, plays mLottieSwitchToCardMode
     * and sets the list search icon; in list mode it does the opposite. Example: the first call
     * (mIsCardMode true) uses the card-mode drawable and bookshelf_list_search, then sets
     * mIsCardMode to false and updates the tab bar.
     */
    private void switchModeIcon() {
        LogUtils.debug(TAG, "switchModeIcon: ");

        if (mIsCardMode) {
            StatisticsHelper.UTRecordApi.recordEvent("CardModeBookShelfView", "stl");
        } else {
            StatisticsHelper.UTRecordApi.recordEvent("ListModeBookShelfView", "stc");
        }
        LottieDrawable lottieDrawable = mIsCardMode ? mLottieSwitchToCardMode : mLottieSwitchToListMode;
        ActionBar actionBar = getBdActionBar();
        if (actionBar != null) {
            actionBar.setLeftZoneImageDrawable(lottieDrawable);
            lottieDrawable.playAnimation();
            if (mSearchMenuItem != null) {
                int resId = mIsCardMode ? R.drawable.bookshelf_list_search : R.drawable.bookshelf_card_search;
                mSearchMenuItem.setIcon(DrawableUtils.createDefaultDrawable(resId));
            }
            actionBar.updateMenuItem(mSearchMenuItem);
        }

        mIsCardMode = !mIsCardMode;
        updateTabHostIcon();
    }

    /**
     * 是否为卡片模式
     *
     * @return {@code true}：卡片模式；{@code false}：列表模式；
     */
    public boolean isCardMode() {
        return mIsCardMode;
    }
}
