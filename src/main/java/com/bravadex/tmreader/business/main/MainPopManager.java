/*
 * Shows and handles three bottom action sheets for books selected on the bookshelf: an edit sheet
 * with share and delete in one row, a card-mode sheet with open, share and delete, and a delete
 * confirmation sheet. All three use one click listener, which tells items apart by the ids given
 * when the sheets were built, and reads the current selection from the BookMarkSelector. Sharing
 * builds a ShareAgent for one or several books. Deleting calls ShelfDataRepository on a worker
 * thread and then posts a BookShelfEvent on the UI thread. Dismissals of the edit and card sheets
 * are reported to the ActionSheetListener, and the static weak instance lets MainActivity close
 * showing sheets on back.
 */
package com.bravadex.tmreader.business.main;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.bravadex.android.service.share.ShareBookInfo;
import com.bravadex.android.service.share.ShareBuilder;
import com.bravadex.android.utils.ClickUtils;
import com.bravadex.android.utils.LogUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.event.core.EventCenter;
import com.bravadex.tmreader.business.bookdetail.BookDetailActivity;
import com.bravadex.tmreader.business.bookshelf.data.BookMarkSelector;
import com.bravadex.tmreader.business.bookshelf.data.BookShelfEvent;
import com.bravadex.tmreader.business.bookshelf.data.ShelfDataRepository;
import com.bravadex.tmreader.business.bookshelf.data.bookmark.BookMarkInfo;
import com.bravadex.tmreader.business.bookshelf.view.ActionSheet;
import com.bravadex.tmreader.common.api.APIConstants;
import com.bravadex.tmreader.common.external.share.ShareAgent;
import com.bravadex.tmreader.common.utils.MainThreadHandler;
import com.bravadex.tmreader.common.utils.ToastHelper;
import com.melnetro.android.main.R;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONArray;

public class MainPopManager implements ActionSheet.OnDismissListener {

    /**
     * Cast to Activity in getActivity and when building sheets, so it must be an Activity.
     */
    private final Context mContext;
    private ActionSheet mCardModePopupActionSheet;
    private ActionSheet mDeleteActionSheet;
    /**
     * Read at the time of each click, so actions use the selection as it is then.
     */
    private BookMarkSelector bookShelfData;
    private ActionSheet editActionSheet;

    /**
     * Read by MainActivity.onKeyUp; being weak, it does not keep this manager or its activity
     * alive.
     */
    public static WeakReference<MainPopManager> instance;

    /**
     * Receives the dismissal callbacks forwarded by onDismiss.
     */
    private ActionSheetListener stateListener;

    public MainPopManager(Context context, BookMarkSelector bookData) {
        this.mContext = context;
        this.bookShelfData = bookData;
    }

    public void setStateListener(ActionSheetListener stateListener) {
        this.stateListener = stateListener;
    }

    public interface ActionSheetListener {
        void onVisibilityChanged(boolean visibility);

    }

    /**
     * Without a network it shows a toast and stops; a null or destroyed activity, or a null or
     * empty list, also ends without sharing.
     */
    private void doShare(String shareChannelID, List<BookMarkInfo> list) {
        if (!NetworkUtils.isNetworkConnected()) {
            ToastHelper.showText(getString(R.string.no_network));
            return;
        }
        final Activity activity = getActivity();
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        if (list != null && !list.isEmpty()) {
            String sourceView;
            // Channel "5" comes from the edit sheet and is tagged as list mode; any other id, such
            // as "6" from the card sheet, is tagged as card mode.
            if ("5".equals(shareChannelID)) {
                sourceView = "ListModeBookShelfView";
            } else {
                sourceView = "CardModeBookShelfView";
            }
            String url;
            String imageUrl = null;
            boolean channelId = false;
            ShareBuilder shareAgent;
            // For several books, every book is added and its id collected for the list URL; the
            // image and promotion flag come from the first book only. For example, three books
            // give a JSONArray of three ids and the first book's cover.
            if (list.size() > 1) {
                shareAgent = new ShareAgent(getActivity(), shareChannelID, sourceView);
                JSONArray bids = new JSONArray();
                BookMarkInfo bookInfo = null;
                for (int i = 0; i < list.size(); i++) {
                    bookInfo = list.get(i);
                    bids.put(bookInfo.getBookId());
                    shareAgent.addItem(new ShareBookInfo(bookInfo.getBookId(), bookInfo.getBookName(), bookInfo.getAuthorName(),
                            bookInfo.getBookCoverUrl(), bookInfo.isPromotionChannel()));
                }
                url = APIConstants.getShareListUrl(bids);
                imageUrl = list.get(0).getBookCoverUrl();
                channelId = list.get(0).isPromotionChannel();
            } else {
                shareAgent = new ShareAgent(getActivity(), shareChannelID, sourceView);
                BookMarkInfo bookInfo = list.get(0);
                imageUrl = bookInfo.getBookCoverUrl();
                channelId = bookInfo.isPromotionChannel();
                shareAgent.addItem(new ShareBookInfo(bookInfo.getBookId(), bookInfo.getBookName(), bookInfo.getAuthorName(),
                        imageUrl, bookInfo.isPromotionChannel()));
                // A single book gets its own URL, built from its id and promotion flag.
                url = APIConstants.getShareUrl(bookInfo.getBookId(), bookInfo.isPromotionChannel());
            }
            LogUtils.debug("MainPopManager", "doShare: targetUrl:" + url);
            shareAgent.setImageUrl(imageUrl, channelId).setTitle(getShareTitle(list)).setTargetUrl(url).setText(getShareText(list))
                    .share();
        }
    }

    private Activity getActivity() {
        // The cast assumes the constructor was given an Activity.
        return (Activity) mContext;
    }

    private String getShareTitle(List<BookMarkInfo> bookInfoList) {
        if (bookInfoList.size() == 1) {
            return bookInfoList.get(0).getBookName();
        }
        // For several books the title is formatted with the count, such as 3.
        return getContext().getString(R.string.share_multi_book_title, bookInfoList.size());
    }

    private String getShareText(List<BookMarkInfo> bookInfoList) {
        if (bookInfoList.size() == 1) {
            return getString(R.string.share_text);
        }
        // Builds the prefix, then each name in the "book" format, except the last name, which uses
        // the "last book" format; [A, B, C] gives pre + book(A) + book(B) + last(C).
        StringBuilder builder = new StringBuilder();
        builder.append(getString(R.string.share_multi_book_detail_pre));
        for (int i = 0; i < bookInfoList.size(); i++) {
            BookMarkInfo bookInfo = bookInfoList.get(i);
            if (i == bookInfoList.size() - 1) {
                builder.append(getContext().getString(R.string.share_multi_book_detail_last_book, bookInfo.getBookName()));
            } else {
                builder.append(getContext().getString(R.string.share_multi_book_detail_book, bookInfo.getBookName()));
            }
        }
        return builder.toString();
    }

    /**
     * 根据是否有选中书籍，刷新编辑 ActionSheet 中分享和删除条目的可用状态.
     */
    public void refreshShareItems() {
        // Share and delete become enabled only when at least one book is selected; the change
        // applies only while the edit sheet is showing.
        boolean enabled = !this.bookShelfData.getSelectedBookMarks().isEmpty();
        if (editActionSheet != null && editActionSheet.isShowing()) {
            editActionSheet.setItemEnabled(0, enabled);
            editActionSheet.setItemEnabled(1, enabled);
        }
    }

    public void setCardModeOpenEnabled(boolean enable) {
        if (mCardModePopupActionSheet != null) {
            // Item 2 is the open entry of the card-mode sheet.
            mCardModePopupActionSheet.setItemEnabled(2, enable);
        }
    }

    /**
     * One listener for all three sheets; the position is the item id: 0 and 1 in the edit sheet,
     * 2, 3 and 4 in the card sheet, 5 and 6 in the confirmation sheet.
     */
    private ActionSheet.OnActionItemClickListener mBottomClickListener = new ActionSheet.OnActionItemClickListener() {
        @Override
        public void onItemClick(int position) {
            // Clicks that ClickUtils.isValidClick rejects are ignored for every item.
            if (!ClickUtils.isValidClick()) {
                return;
            }

            // share
            if (position == 0) {
                // The edit sheet is hidden at once, and the share runs 300 ms later, reading the
                // selection only when the runnable executes.
                MainThreadHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        doShare("5", bookShelfData.getSelectedBookMarks());
                    }
                }, 300);

                hideEditActionSheet();
            } else if (position == 1) {
                showDeleteActionSheet();
            } else if (position == 2) {
                // Only the first selected book is opened; with no selection or a blank id, nothing
                // opens, but the sheet is still hidden.
                List<BookMarkInfo> selectedBookMarks = bookShelfData.getSelectedBookMarks();
                if (selectedBookMarks.size() > 0) {
                    BookMarkInfo bookInfo = selectedBookMarks.get(0);
                    if (bookInfo != null && !TextUtils.isEmpty(bookInfo.getBookId())) {
                        BookDetailActivity.start(
                                (Activity) getContext(),
                                bookInfo.getBookId(),
                                "测试打开书籍信息",
                                String.valueOf(503)
                        );
                    }
                }
                hideCardModeActionSheet();
            } else if (position == 3) {
                doShare("6", bookShelfData.getSelectedBookMarks());
                hideCardModeActionSheet();
            } else if (position == 4) {
                // The card sheet's delete removes the books immediately, without the confirmation
                // sheet, and leaves the card sheet open.
                deleteSelectedBooks();
            } else if (position == 5) {//确认删除
                deleteSelectedBooks();
                // Confirming hides the confirmation sheet with animation and then the edit sheet;
                // cancel (6) hides the confirmation sheet without animation.
                hideDeleteActionSheet(true);
                hideEditActionSheet();
            } else if (position == 6) {
                hideDeleteActionSheet(false);
            }
        }
    };

    private String getString(int resId) {
        return mContext.getString(resId);
    }

    private Context getContext() {
        return mContext;
    }

    private void showDeleteActionSheet() {
        // Built once on first use and reused; its listener is attached only at creation.
        if (mDeleteActionSheet == null) {
            mDeleteActionSheet = new ActionSheet((Activity) getContext());
            mDeleteActionSheet.addItem(5,
                    getString(R.string.bookshelf_bottom_delete_confirm), R.color.taobao_bookshelf_menu_text_color, true);
            mDeleteActionSheet.addItem(6,
                    getString(R.string.bookshelf_bottom_delete_cancel), R.color.taobao_bookshelf_menu_text_color);
            mDeleteActionSheet.setTopMarginEnabled(false);
            mDeleteActionSheet.setDismissOnSpaceClick(true);
            mDeleteActionSheet.setBackgroundColor(mContext.getResources().getColor(R.color.action_sheet_bg_alpha_50));
            mDeleteActionSheet.setActionListener(mBottomClickListener);
        }

        mDeleteActionSheet.show();
    }

    private void hideDeleteActionSheet(boolean animate) {
        if (mDeleteActionSheet != null && mDeleteActionSheet.isShowing()) {
            mDeleteActionSheet.hideWithAnimation(animate);
        }
    }

    /**
     * Covers the edit and card sheets; the confirmation sheet is not hidden here.
     */
    public void hideAllActionSheets() {
        hideEditActionSheet();
        hideCardModeActionSheet();
    }

    private void deleteSelectedBooks() {
        // The selection is read before the task starts, so later selection changes do not affect
        // this delete.
        final List<BookMarkInfo> bookMarks = bookShelfData.getSelectedBookMarks();
        new TaskManager("delete_bookmark_task")
                .next(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public Object onExecute(TaskManager taskManage, Object arg) {
                        // The repository result becomes the argument of the UI-thread task, which
                        // posts event 6 and passes that argument through unchanged.
                        return ShelfDataRepository.getInstance().saveBookmarks(bookMarks);
                    }
                }).next(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManage, Object arg) {
                BookShelfEvent bookShelfEvent = new BookShelfEvent();
                bookShelfEvent.event = 6;
                EventCenter.post(bookShelfEvent);
                return arg;
            }
        }).execute();
    }

    public void showEditActionSheet() {
        // Built once; the double item puts share (id 0) and delete (id 1) in one row, matching the
        // ids that refreshShareItems enables.
        if (editActionSheet == null) {
            editActionSheet = new ActionSheet((Activity) getContext());
            ActionSheet.ActionItem shareItem = new ActionSheet.ActionItem(
                    0, getString(R.string.bookshelf_bottom_share),
                    R.color.taobao_bookshelf_menu_text_color
            );
            ActionSheet.ActionItem deleteItem = new ActionSheet.ActionItem(
                    1, getString(R.string.bookshelf_bottom_delete),
                    R.color.taobao_bookshelf_menu_text_color, true
            );
            editActionSheet.addItem(new ActionSheet.DoubleActionItem(shareItem, deleteItem));
            editActionSheet.setActionListener(mBottomClickListener);
        }
        // The dismiss listener is set on every show; the confirmation sheet never gets one, so
        // only the edit and card sheets report to stateListener.
        editActionSheet.setDismissListener(this);
        editActionSheet.show();
    }

    private void hideEditActionSheet() {
        if (editActionSheet != null && editActionSheet.isShowing()) {
            editActionSheet.dismiss();
        }
    }

    public void showCardModeActionSheet() {
        if (mCardModePopupActionSheet == null) {
            mCardModePopupActionSheet = new ActionSheet((Activity) getContext());
            mCardModePopupActionSheet.addItem(2,
                    getString(R.string.bookshelf_bottom_open_reader),
                    R.color.taobao_bookshelf_menu_text_color);
            mCardModePopupActionSheet.addItem(3,
                    getString(R.string.bookshelf_bottom_share), R.color.taobao_bookshelf_menu_text_color);
            mCardModePopupActionSheet.addItem(4,
                    getString(R.string.bookshelf_bottom_delete), R.color.taobao_bookshelf_menu_text_color, true);
            mCardModePopupActionSheet.setTopMarginEnabled(false);
            mCardModePopupActionSheet.setDismissOnSpaceClick(true);
            mCardModePopupActionSheet.setBackgroundColor(mContext.getResources().getColor(R.color.action_sheet_bg_alpha_50));
            mCardModePopupActionSheet.setActionListener(mBottomClickListener);
        }
        mCardModePopupActionSheet.setDismissListener(this);
        mCardModePopupActionSheet.show();
    }

    private void hideCardModeActionSheet() {
        if (mCardModePopupActionSheet != null && mCardModePopupActionSheet.isShowing()) {
            mCardModePopupActionSheet.dismiss();
        }
    }

    @Override
    public void onDismiss(boolean isShown) {
        // Without a listener, dismissals are not reported.
        if (stateListener != null) {
            stateListener.onVisibilityChanged(isShown);
        }
    }

    /**
     * 关闭当前正在显示的 ActionSheet
     *
     * @return 是否有正在显示的 ActionSheet 被关闭
     */
    public boolean dismissActionSheets() {
        // Sheets are checked in the order confirmation, edit, card, and only the first one showing
        // is closed. With both the confirmation and edit sheets open, one back press closes the
        // confirmation sheet and the next closes the edit sheet.
        if (mDeleteActionSheet != null && mDeleteActionSheet.isShowing()) {
            mDeleteActionSheet.dismiss();
            return true;
        }
        if (editActionSheet != null && editActionSheet.isShowing()) {
            editActionSheet.dismiss();
            return true;
        }
        if (mCardModePopupActionSheet != null && mCardModePopupActionSheet.isShowing()) {
            mCardModePopupActionSheet.dismiss();
            return true;
        }
        return false;
    }

}
