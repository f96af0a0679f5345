/*
 * A bookshelf screen that shows one bookmark list in two forms: a list view used in edit mode and
 * a card view otherwise. ShelfDataRepository loads the data and calls back onDataChanged(int),
 * which copies it into mBookMarks and pushes it to both views. Selection is kept in the BookIdSet
 * singleton by book id, and positions are recomputed from mBookMarks when needed. onCreate and
 * onDestroy must be paired, because they register and unregister the event bus and account
 * listeners. Deletion runs through a three-step TaskManager chain and then removes rows from both
 * views.
 */
package com.bravadex.tmreader.business.bookshelf.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.bravadex.android.utils.LogUtils;
import com.bravadex.android.utils.event.Subscribe;
import com.bravadex.android.utils.event.bus.EventBusHelper;
import com.bravadex.tmreader.business.bookshelf.BookShelfActionListener;
import com.bravadex.tmreader.business.bookshelf.BookIdParams;
import com.bravadex.tmreader.business.bookshelf.content.card.BookShelfCardView;
import com.bravadex.tmreader.business.bookshelf.content.card.CardPresenterImpl;
import com.bravadex.tmreader.business.bookshelf.content.list.BookShelfListPresenterImpl;
import com.bravadex.tmreader.business.bookshelf.content.list.BookShelfListView;
import com.bravadex.tmreader.business.bookshelf.data.BookIdSet;
import com.bravadex.tmreader.business.bookshelf.data.BookShelfEvent;
import com.bravadex.tmreader.business.bookshelf.data.ShelfDataObserver;
import com.bravadex.tmreader.business.bookshelf.data.ShelfDataRepository;
import com.bravadex.tmreader.business.bookshelf.data.bookmark.BookMarkInfo;
import com.bravadex.tmreader.common.account.Account;
import com.bravadex.tmreader.common.account.AccountManagerHolder;
import com.bravadex.tmreader.common.account.OnAccountStatusChangedListener;
import com.bravadex.tmreader.common.bookdownload.BookDownloadStateInfo;
import com.bravadex.tmreader.common.log.statistics.api.UTRecordApi;
import com.bravadex.tmreader.ui.dialog.AlertDialog;
import com.melnetro.android.AppConfig;
import com.melnetro.android.main.R;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BookShelfLayout extends RelativeLayout implements BookShelfActionListener, ShelfDataObserver.DataChangeListener {
    /**
     * This is the snapshot both views display. List positions, selection positions and removal
     * indexes all refer to this list.
     */
    private volatile List<BookMarkInfo> mBookMarks = new ArrayList<>();
    private ShelfDataRepository mDataManager;
    private boolean mEditMode;
    private BookShelfListPresenterImpl mListPresenter; // 列表添加的presenter
    private BookShelfCardView mCardView; // 卡片视图
    private CardPresenterImpl mCardPresenter; // 卡片添加的presenter
    private AlertDialog mDeleteDialog;
    private BookShelfListView mListView;
    private boolean mPaused;
    private BookShelfListener mListener;
    //是否允许多指操作,针对的范围为BookShelfLayout内各子页面，默认为true表示支持多指操作
    private boolean mAllowMultiFinger;

    public BookShelfLayout(Context context) {
        super(context);
        mDataManager = ShelfDataRepository.getInstance();
        mEditMode = false;
        // The constructor sets this to true, but init, called on the next line, turns it off, so
        // secondary pointers are dropped by default.
        mAllowMultiFinger = true;
        init(context);
    }

    @Override
    public void onDataChanged() {
        if (mListener != null) {
            mListener.onListChanged();
        }
    }

    @Override
    public void onItemChecked(int position, boolean isCheckbox) {
        if (mPaused) {
            return;
        }
        if (isCheckbox) {
            if (mEditMode) {
                // Passes the opposite of the list's current select mode, so each checkbox tap
                // flips it.
                setEditModeInternal(!mListView.isSelectMode());
                if (null != mListener) {
                    mListener.onEditModeChanged(true);
                }
            }
        } else {
            List<Integer> selectedPosition = getSelectedPosition();
            if (selectedPosition.isEmpty()) {
                LogUtils.error("OptBookShelfLayout", "handleMessage: selectedPosition.isEmpty()");
                return;
            } else {
                LogUtils.debug("OptBookShelfLayout", "handleMessage: position:" + position);
            }
            setCardEditMode(true);
            if (null != mListener) {
                mListener.onEditModeChanged(false);
            }
        }
    }

    @Override
    public void onEditModeEnter() {
        if (mListener != null) {
            mListener.onDeleteStarted();
        }
    }

    @Override
    public void onEditModeExit() {
        if (mListener != null) {
            mListener.onSelectionUpdated();
            mListener.onCountUpdated();
        }
    }

    @Override
    public void onGroupSelected(String groupId) {
        if (mListener != null) {
            mListener.onBookOpened(groupId);
        }
    }

    private void refreshCard() {
        if (mCardView != null) {
            mCardView.refreshUserInfo(true);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When off, only ACTION_POINTER_DOWN and ACTION_POINTER_UP are withheld from the children;
        // single-finger events still pass through.
        if (!mAllowMultiFinger) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_POINTER_UP:
                    //多指事件不分发
                    return false;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setMultiFingerTouch(boolean allowMultiFinger) {
        mAllowMultiFinger = allowMultiFinger;
    }

    private void init(Context context) {
        // Inflation must come first, because both views are looked up from the inflated layout
        // before their presenters are attached.
        LayoutInflater.from(context).inflate(R.layout.view_bookshelf_layout_opt, this);
        mListView = (BookShelfListView) findViewById(R.id.bookshelf_list_mode_page);
        mCardView = (BookShelfCardView) findViewById(R.id.bookshelf_card_mode);

        // card
        mCardPresenter = new CardPresenterImpl(getContext());
        mCardPresenter.setActionListener(this);
        mCardView.setPresenter(mCardPresenter);
        // list
        mListPresenter = new BookShelfListPresenterImpl();
        mListPresenter.setListener(this);
        mListView.setPresenter(mListPresenter);
        // Repository callbacks arrive here; onDestroy sets the listener back to null.
        mDataManager.setDataChangeListener(this);
        // Posting delays the first load until the queued message runs, after the constructor has
        // finished wiring both views.
        mCardView.post(new Runnable() {
            @Override
            public void run() {
                loadBookmarks(1);
            }
        });
        mEditMode = false;
        this.setMultiFingerTouch(false);
    }

    /**
     * Results are not returned here; they come back through onDataChanged(int).
     */
    private void loadBookmarks(int refreshType) {
        mDataManager.onRefresh(refreshType, false);
    }

    @Override
    public void onDataChanged(int type) {
        // A null or empty repository list leaves mBookMarks empty rather than keeping stale
        // entries. updateCardData returns the card position to scroll to.
        List<BookMarkInfo> bookmarks = mDataManager.getBookmarks();
        mBookMarks.clear();
        if (bookmarks != null && bookmarks.size() > 0) {
            mBookMarks.addAll(bookmarks);
        }

        mListView.setData(mBookMarks);
        mCardView.setBookShelfPresenter(this);
        int position = mCardView.updateCardData(mBookMarks, mDataManager.getRecommendData());
        mCardView.scrollToPosition(position);

        if (mListener != null) {
            mListener.onListChanged();
        }

        mCardView.refreshCards();
    }

    public void onCreate() {
        EventBusHelper.register(this);
        AccountManagerHolder.getAccountManager().addAccountListener(mAccountListener);
    }

    public void onResume() {
        // Clearing the paused flag lets onItemChecked handle taps again. The page-appear report
        // goes to whichever view the current mode shows.
        mPaused = false;
        if (isEditMode()) {
            mListView.trackPageAppear();
        } else {
            mCardView.reportPageAppear();
        }
        mCardView.checkExpiredItems();
        mCardView.onEditStateChanged(true);
    }

    public void onPause() {
        mPaused = true;
        if (isEditMode()) {
            mListView.trackPageDisappear();
        } else {
            mCardView.reportPageDisappear();
        }
        mCardView.onEditStateChanged(false);
    }

    public void onDestroy() {
        EventBusHelper.unregister(this);
        AccountManagerHolder.getAccountManager().removeAccountListener(mAccountListener);
        ShelfDataRepository.getInstance().setDataChangeListener(null);
    }

    public void setOnBookShelfListener(BookShelfListener listener) {
        mListener = listener;
    }


    public void selectAll() {
        // Book ids go into the shared BookIdSet, and the list view is told separately to mark its
        // rows, so the two must be kept in step.
        for (BookMarkInfo info : mBookMarks) {
            if (info != null) {
                BookIdSet.getInstance().add(info.getBookId());
            }
        }
        mListView.setAllItemsSelected(true);
        if (mListener != null) {
            mListener.onEditStateChanged();
        }
    }

    public void clearSelection() {
        BookIdSet.getInstance().clear();
        mListView.setAllItemsSelected(false);
        if (mListener != null) {
            mListener.onEditStateChanged();
        }
    }

    public void setEditMode(boolean editMode) {
        setEditModeInternal(editMode);
    }

    private void setEditModeInternal(boolean editMode) {
        // Leaving select mode always clears the shared selection first, so no ids remain selected
        // in the other mode.
        if (!editMode) {
            clearSelection();
        }
        mListView.setSelectMode(editMode);
    }

    public int getBookMarksCount() {
        return mBookMarks.size();
    }

    public int getSelectedCount() {
        // Only ids of books on the shelf are counted. With an empty shelf both counts are 0, so
        // isAllSelected returns true.
        int count = 0;
        int size = mBookMarks.size();
        if (size > 0) {
            for (BookMarkInfo info : mBookMarks) {
                if (info != null && BookIdSet.getInstance().contains(info.getBookId())) {
                    count++;
                }
            }
        }
        return count;
    }

    public boolean isAllSelected() {
        return getSelectedCount() == getBookMarksCount();
    }

    public void scrollToTop() {
        mListView.smoothScrollToPosition(0);
    }

    public void showDeleteConfirm() {
        // The dialog is built once. Later calls reuse it, and the OK button deletes the selection
        // current at the time it is pressed.
        if (mDeleteDialog != null) {
            mDeleteDialog.show();
            return;
        }
        mDeleteDialog = new AlertDialog.DialogBuilder(getContext()).setTitleVisible(false)
                .setMessage(R.string.bookshelf_delete_hint)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton(R.string.dialog_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteSelected();
                                UTRecordApi.recordEventWithParams("CardModeBookShelfView", "card_delete_confirm", getUTBidParam());
                            }
                        })
                .setNegativeButton(R.string.dialog_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                UTRecordApi.recordEventWithParams("CardModeBookShelfView", "card_delete_cancel", getUTBidParam());
                            }
                        }).show();
    }


    public void deleteSelected() {
        // The selected bookmarks are captured before the tasks run. The middle task runs
        // saveBookmarks on a worker thread, and its return value arrives as pre in the last UI
        // task. Rows are removed only when that value is Boolean true.
        final List<BookMarkInfo> list = getSelectedBookInfoList();

        TaskManager manager = new TaskManager("delete_bookmark_task").addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public Object onExecute(TaskManager tm, Object pre) {
                if (mListener != null) {
                    String text = getResources().getString(R.string.bookshelf_delete_bookmarks_text);
                    mListener.onProgressShown(text, true);
                }
                return pre;
            }
        }).addTask(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public Object onExecute(TaskManager tm, Object pre) {
                return mDataManager.saveBookmarks(list);
            }
        }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public Object onExecute(TaskManager tm, Object pre) {
                if (mListener != null) {
                    mListener.onProgressShown(null, false);
                }
                if (pre instanceof Boolean) {
                    if ((Boolean) pre) {
                        // Positions are recomputed from BookIdSet after the worker finishes, not
                        // taken from the list captured earlier.
                        List<Integer> positionList = getSelectedPosition();
                        LogUtils.debug("OptBookShelfLayout", "onExecute: selectedPosition.size():" + positionList.size());
                        if (positionList.size() >= 0) {
                            removeBookmarks(positionList);
                        }
                        BookIdSet.getInstance().clear();
                        notifyDeleteFinished();
                    }
                }
                return pre;
            }
        });
        manager.execute();
    }

    private synchronized void removeBookmarks(List<Integer> positionList) {
        List<BookMarkInfo> deletedList = new ArrayList<BookMarkInfo>();
        int size = mBookMarks.size();
        // The walk runs from the highest position down. getSelectedPosition returns positions in
        // ascending order, so earlier indexes stay valid while later items are removed.
        for (int i = positionList.size() - 1; i >= 0; i--) {
            int position = positionList.get(i);
            if (position < size && position >= 0) {
                BookMarkInfo bmi = mBookMarks.get(position);
                mBookMarks.remove(bmi);
                deletedList.add(bmi);
            }
        }

        removeListItems(positionList);
        updateCardAfterDelete(deletedList);
    }

    private void removeListItems(List<Integer> positionList) {
        // The reverse order keeps each remaining position correct as rows leave the list view.
        for (int i = positionList.size() - 1; i >= 0; i--) {
            int position = positionList.get(i);
            LogUtils.debug("OptBookShelfLayout", "onDeleted: position:" + position);
            mListView.removeItem(position);
            mListView.notifyItemRemovedAt(position);
        }
    }

    private void updateCardAfterDelete(final List<BookMarkInfo> deletedList) {
        mCardView.setBookShelfPresenter(this);

        int[] oldPositions = new int[deletedList.size()];
        // Card positions are looked up before updateCardData replaces the card data, while the
        // deleted items can still be found.
        for (int i = deletedList.size() - 1; i >= 0; i--) {
            oldPositions[i] = mCardView.findPositionByData(deletedList.get(i));
        }
        int oldPosition = -1;
        // The loop ends at index 0, so oldPosition holds the card position of deletedList[0].
        // Because removal ran in reverse, that is the bookmark with the highest list position. For
        // example, selected positions [1, 4] give deletedList [item4, item1], so oldPosition is
        // item4's card position. The value is -1 if nothing was removed.
        for (int i = oldPositions.length - 1; i >= 0; i--) {
            oldPosition = oldPositions[i];
        }
        mCardView.updateCardData(mBookMarks, mDataManager.getRecommendData());
        mCardView.onItemRemoved(oldPosition);
        if (oldPosition == 0) {
            mCardView.onItemMoved(oldPosition);
        }
    }


    public List<Integer> getSelectedPosition() {
        ArrayList<Integer> result = new ArrayList<Integer>();
        // Positions are added in ascending order, which the reverse loops in removeBookmarks and
        // removeListItems depend on.
        for (int position = 0; position < mBookMarks.size(); position++) {
            BookMarkInfo info = mBookMarks.get(position);
            if (BookIdSet.getInstance().contains(info.getBookId())) {
                result.add(position);
            }
        }
        return result;
    }

    public List<BookMarkInfo> getSelectedBookInfoList() {
        List<BookMarkInfo> lists = new ArrayList<BookMarkInfo>();
        for (int position = 0; position < mBookMarks.size(); position++) {
            BookMarkInfo info = mBookMarks.get(position);
            if (BookIdSet.getInstance().contains(info.getBookId())) {
                lists.add(info);
            }
        }
        return lists;
    }

    public void exitEditMode() {
        setEditModeInternal(false);
    }

    private void notifyDeleteFinished() {
        if (mListener != null) {
            // onEditStateChanged fires at once. After 200 ms, a listener is set on the list view's
            // animator so that onSelectionUpdated and onDeleteFinished fire only when its
            // animations end.
            mListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mListView.setAnimationFinishListener(new RecyclerView.ItemAnimator.ItemAnimatorFinishedListener() {
                        @Override
                        public void onAnimationsFinished() {
                            mListener.onSelectionUpdated();
                            mListener.onDeleteFinished();
                        }
                    });
                }
            }, 200);
            mListener.onEditStateChanged();
        }
    }

    /**
     * 处于编辑模式代表当前列表样式
     */
    public void toggleEditMode() {
        // Flipping the mode clears the selection and resets both views' data before their
        // visibility is swapped.
        mEditMode = !mEditMode;
        BookIdSet.getInstance().clear();
        mListView.setData(mBookMarks);
        if (mEditMode) {
            mListView.scrollToPositionTop(0);
        }

        int position = mCardView.updateCardData(mBookMarks, mDataManager.getRecommendData());
        mCardView.scrollToPosition(position);
        mCardView.refreshCards();

        updateAnimatorMode(mEditMode);
    }

    public boolean isEditMode() {
        return mEditMode;
    }

    private void updateAnimatorMode(boolean isListMode) {
        // While either view is animating, nothing is shown or hidden.
        if (isAnimating()) {
            return;
        }
        if (isListMode) {
            mListView.show(null);
            mCardView.hide(null);
        } else {
            mListView.hide(null);
            mCardView.show(null);
        }
    }

    public boolean isAnimating() {
        return mListView.isAnimating() || mCardView.isAnimating();
    }

    // 监听账户修改
    private OnAccountStatusChangedListener mAccountListener = new OnAccountStatusChangedListener() {
        @Override
        public void onAccountChanged(Account oldAccount, Account newAccount) {
            refreshCard();

            loadBookmarks(4);

            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ShelfDataRepository.getInstance().onRefresh(8, true);
                }
            }, 300);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ShelfDataRepository.getInstance().onRefresh(8, true);
                }
            }, 2000);
        }
    };

    @Subscribe
    public void onEventMainThread(BookShelfEvent event) {
        if (event.event == 0) {
            if (AppConfig.DEBUG) {
                LogUtils.debug("BookShelfLayout", "onEventMainThread: syncBookmarkNum = " + event.affectMarkNum);
            }
            if (event.refreshBookMarkList && event.affectMarkNum > 0) {
                loadBookmarks(4);
                if (isInEditMode()) {
                    mListener.onSelectionUpdated();
                }
            }
        } else if (event.event == 4) {
            loadBookmarks(4);
        } else if (event.event == 5) {
            if (event.info != null) {
                String lastChapterName = event.info.getChapterName();
                String lastContent = event.info.getLastContent();
                String bookId = event.info.getBookId();
                for (int i = 0; i < mBookMarks.size(); i++) {
                    BookMarkInfo bookMark = mBookMarks.get(i);
                    // Only the first bookmark with an equal book id is patched, and only with
                    // non-empty values.
                    if (!TextUtils.equals(bookMark.getBookId(), bookId)) {
                        continue;
                    }
                    if (!TextUtils.isEmpty(lastChapterName)) {
                        bookMark.setLastChapterName(lastChapterName);
                    }
                    if (!TextUtils.isEmpty(lastContent)) {
                        bookMark.setLastContent(lastContent);
                    }
                    break;
                }
                loadBookmarks(4);
            }
        }
    }

    public void setCardEditMode(boolean editMode) {
        mCardView.setEditMode(editMode, true);
    }

    public void setSelectionEnabled(boolean isListMode) {
    }

    /**
     * Callbacks from this layout to its host screen. onProgressShown is called with (text, true)
     * when a delete starts and with (null, false) when it ends.
     */
    public interface BookShelfListener {
        void onListChanged();

        void onSelectionUpdated();

        void onEditStateChanged();

        void onCountUpdated();

        void onDeleteStarted();

        void onDeleteFinished();

        void onEditModeChanged(boolean isListMode);

        void onBookOpened(String groupId);

        void onProgressShown(String text, boolean isShown);
    }

    public HashMap<String, String> getUTBidParam() {
        // Built from the current selection and mode at the moment the delete dialog event is
        // recorded.
        return BookIdParams.buildBookIdParams(getSelectedBookInfoList(), isEditMode());
    }

    public void onDownloadStateChanged(String bookId, BookDownloadStateInfo info) {
    }
}
