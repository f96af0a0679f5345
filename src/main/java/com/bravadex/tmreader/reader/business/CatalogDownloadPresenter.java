/*
 * Supplies the download button in the catalog drawer. onChaptersLoaded stores the chapter list and
 * asks the view to refresh. computeButtonType reads that list for pay mode 1, so results depend on
 * whether chapters arrived first. loadDownloadStatus runs a worker task that reads the user's
 * published-book record, derives button and bag types, merges the manager's current state for the
 * book and hands the bundle to the view. Later state changes for the current book arrive through
 * the listener. handleDownloadClick starts or stops the download depending on the bundle's UI
 * state. The constructor registers the listener through onCreate, and onDestroy removes it.
 */
package com.bravadex.tmreader.reader.business;

import android.text.TextUtils;

import com.bravadex.android.utils.CollectionUtils;
import com.bravadex.reader.menu.drawer.catalog.CatalogDownloadListener;
import com.bravadex.tmreader.app.BaseApplication;
import com.bravadex.tmreader.common.account.AccountHelper;
import com.bravadex.tmreader.common.bookdownload.BookDownloadManager;
import com.bravadex.tmreader.common.bookdownload.BookDownloadStateInfo;
import com.bravadex.tmreader.common.bookdownload.BookDownloadStateListener;
import com.bravadex.tmreader.common.bookdownload.DownloadHelper;
import com.bravadex.tmreader.reader.database.BookInfoTable;
import com.bravadex.tmreader.reader.model.CatalogViewDownloadInfo;
import com.bravadex.tmreader.reader.model.ChapterInfo;
import com.bravadex.tmreader.reader.model.ChapterStateCache;
import com.bravadex.tmreader.reader.api.ReaderPresenter;
import com.melnetro.android.bookinfo.PayBookInfo;
import com.melnetro.android.book.utils.PubFormatUtils;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;

import java.util.List;

public class CatalogDownloadPresenter implements ReaderPresenter.ChapterListCallback {
    private ChapterStateCache readModel;
    private CatalogDownloadListener catalogView;
    private List<ChapterInfo> catalogList;
    /**
     * Listener updates carry text, clickability, UI state and bag type but no button type, and go
     * through updateDownloadInfo instead of setDownloadButton.
     */
    private BookDownloadStateListener mBookDownloadListener = new BookDownloadStateListener() {
        @Override
        public void onStateChanged(final String bookId, final BookDownloadStateInfo downloadStateInfo) {
            if (downloadStateInfo == null || readModel == null
                    || TextUtils.isEmpty(bookId)) {
                return;
            }

            if (!bookId.equals(readModel.getBookId())) {
                return;
            }

            if (catalogView != null) {
                CatalogViewDownloadInfo bundle = new CatalogViewDownloadInfo();
                bundle.bookId = bookId;
                bundle.bookType = downloadStateInfo.getBookType();
                bundle.buttonText = DownloadHelper.getDownloadButtonText(
                        BaseApplication.getAppContext(), downloadStateInfo);
                bundle.canClick = downloadStateInfo.isStartable();
                bundle.disable = !bundle.canClick;
                bundle.uiState = downloadStateInfo.getUIState();
                bundle.bagType = downloadStateInfo.getBagType();

                if (catalogView != null) {
                    catalogView.updateDownloadInfo(bundle);
                }
            }
        }
    };

    /**
     * Calling onCreate here registers the listener as soon as the presenter exists.
     */
    CatalogDownloadPresenter(ChapterStateCache readModel) {
        this.readModel = readModel;
        onCreate();
    }

    void setCatalogView(CatalogDownloadListener catalogView) {
        this.catalogView = catalogView;
    }

    public List<ChapterInfo> getCatalogList() {
        return catalogList;
    }

    @Override
    public void onChaptersLoaded(List<ChapterInfo> list) {
        // The stored list is what computeButtonType later scans for pay mode 1.
        catalogList = list;
        if (catalogView != null) {
            catalogView.requestRefresh();
        }
    }

    /**
     * 加载下载按钮状态信息
     *
     * @param bookId   书籍id
     * @param bookType 书籍类型
     */
    void loadDownloadStatus(final String bookId, final int bookType) {
        // An empty id returns before any task is created.
        if (TextUtils.isEmpty(bookId)) {
            return;
        }
        new TaskManager("loadDownloadBtnStatus", true)
                .next(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public Object onExecute(TaskManager taskManager, Object o) {
                        // With no record for this user and book, the task returns and the view
                        // receives nothing.
                        PayBookInfo payBookInfo = BookInfoTable.getInstance().getPublishedBook(
                                AccountHelper.getUserId(), bookId);
                        if (payBookInfo == null) {
                            return o;
                        }

                        // -1 means no button, so the view is left unchanged.
                        int buttonType = computeButtonType(payBookInfo);
                        if (-1 == buttonType) {
                            return o;
                        }

                        CatalogViewDownloadInfo bundle = new CatalogViewDownloadInfo();
                        bundle.buttonType = buttonType;
                        bundle.bookId = bookId;
                        bundle.bookType = bookType;
                        // Bag type rule: a parsed format of "1" with button type 2 gives bag 2,
                        // and "1" with any other button type gives bag 1. Any other format gives
                        // bag 4.
                        boolean isSigned = "1".equals(PubFormatUtils.parseFormat(payBookInfo.getPubFormats()));
                        if (isSigned) {
                            bundle.bagType = buttonType == 2 ? 2 : 1;
                        } else {
                            bundle.bagType = 4;
                        }
                        BookDownloadStateInfo downloadStateInfo = BookDownloadManager.getInstance()
                                .getDownloadInfo(bookId);

                        // State fields are merged only when the manager's record matches this id;
                        // otherwise text, clickability and UI state keep the bundle's defaults.
                        if (null != downloadStateInfo && bookId.equals(downloadStateInfo.getBookId())) {
                            bundle.buttonText = DownloadHelper.getDownloadButtonText(BaseApplication.getAppContext(),
                                    downloadStateInfo);

                            bundle.canClick = downloadStateInfo.isStartable();
                            bundle.disable = !bundle.canClick;
                            bundle.uiState = downloadStateInfo.getUIState();
                        }
                        // This call runs inside the WORK_THREAD task, not on the UI thread.
                        if (catalogView != null) {
                            catalogView.setDownloadButton(bundle);
                        }
                        return o;
                    }
                }).execute();
    }

    // 根据付费方式计算下载按钮类型，-1 表示不设置按钮
    private int computeButtonType(PayBookInfo payBookInfo) {
        if (payBookInfo == null) {
            return -1;
        }

        int payMode = payBookInfo.getPayMode();
        final int currentButtonType;
        // Pay mode 0 always gives type 1. Mode 2 gives 1 only for a paid book. Mode 1 gives 2 only
        // if a matching chapter is found. Every other case gives -1.
        if (payMode == 0) {
            currentButtonType = 1;
        } else if (2 == payMode) {
            if (payBookInfo.isPaidBook()) {
                currentButtonType = 1;
            } else {
                currentButtonType = -1;
            }
        } else if (1 == payMode) {
            boolean isOnlyOneChapter = false;
            // A null or empty catalog, for example before onChaptersLoaded, leaves the flag false
            // and yields -1.
            if (!CollectionUtils.isEmpty(catalogList)) {
                for (ChapterInfo chapterInfo : catalogList) {
                    int endPage = chapterInfo.getEndPage();
                    int wordCount = chapterInfo.getWordCount();
                    // A chapter matches only if its start page is not 1, its end page is 1 and its
                    // word count is 0. For example, start 3, end 1, words 0 matches, while start 1
                    // never does.
                    if (1 == chapterInfo.getStartPage() || 1 != endPage || wordCount != 0) {
                        continue;
                    }
                    isOnlyOneChapter = true;
                    break;
                }
            }
            if (isOnlyOneChapter) {
                currentButtonType = 2;
            } else {
                currentButtonType = -1;
            }
        } else {
            currentButtonType = -1;
        }
        return currentButtonType;
    }

    /**
     * 处理下载及其他状态
     */
    void handleDownloadClick(CatalogViewDownloadInfo downloadInfo) {
        if (null == downloadInfo) {
            return;
        }
        String bookId = downloadInfo.bookId;
        int bagType = downloadInfo.bagType;
        int uiState = downloadInfo.uiState;
        // Bundles with bag type -1 are ignored entirely.
        if (-1 == bagType) {
            return;
        }

        // UI states 0, 4 and 5 start the download with the bundle's book type. Every other state
        // stops it; for example, state 2 leads to stopDownload.
        if (4 != uiState &&
                0 != uiState &&
                5 != uiState) {
            BookDownloadManager.getInstance().stopDownload(bookId);
        } else {
            BookDownloadManager.getInstance().start(bookId, downloadInfo.bookType);
        }
    }

    public void onCreate() {
        BookDownloadManager.getInstance().addListener(mBookDownloadListener);
    }

    public void onDestroy() {
        BookDownloadManager.getInstance().removeListener(mBookDownloadListener);
    }
}
