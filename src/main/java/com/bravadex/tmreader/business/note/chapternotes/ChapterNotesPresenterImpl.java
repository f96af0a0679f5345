/*
 * Drives the chapter notes dialog: it loads the chapter's public notes and the user's notes, turns
 * them into view data and pushes both to the ChapterNotesView. Page states arrive in
 * onStateChanged and are kept, so that a public result can pick the starting tab. The user's note
 * results, whether from a load, create, status change, edit or delete, all pass through
 * dispatchNotes, which keeps only this chapter's notes before showing them.
 */
package com.bravadex.tmreader.business.note.chapternotes;

import android.text.TextUtils;

import com.bravadex.reader.note.model.BookNote;
import com.bravadex.tmreader.app.MelneTroApplication;
import com.bravadex.tmreader.business.note.NoteDataSource;
import com.bravadex.tmreader.business.note.chapternotes.ChapterNotesContract.ChapterNotesPresenter;
import com.bravadex.tmreader.business.note.chapternotes.ChapterNotesContract.ChapterNotesView;
import com.bravadex.tmreader.business.note.chapternotes.data.ChapterMyNoteData;
import com.bravadex.tmreader.business.note.chapternotes.data.ChapterNoteData;
import com.bravadex.tmreader.business.note.chapternotes.data.NoteLikeUploader;
import com.bravadex.tmreader.business.note.chapternotes.data.NoteListLoader;
import com.bravadex.tmreader.common.account.Account;
import com.bravadex.tmreader.common.account.AccountManagerHolder;
import com.bravadex.tmreader.common.account.LoginOptions;
import com.bravadex.tmreader.common.account.service.AccountService;
import com.bravadex.tmreader.common.utils.ToastHelper;
import com.bravadex.tmreader.common.log.statistics.StatisticsHelper;
import com.melnetro.android.main.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Uses two sources. The NoteListLoader it builds fetches public notes and reports to
 * onNotesLoaded(List). The passed NoteDataSource serves the user's own notes and reports to
 * onNotesLoaded(boolean, List). Both lists live here and are handed to the view by reference.
 */
public class ChapterNotesPresenterImpl implements NoteDataSource.NoteListCallback, ChapterNotesPresenter,
        NoteListLoader.Callback {

    private ChapterNotesView view;
    /**
     * The public note loader built in the constructor. The NoteDataSource constructor argument is
     * stored in bookNoteManager instead.
     */
    private NoteListLoader dataSource;
    private String bookId;
    private int chapterId;
    private List<ChapterNoteData> publicNotes;
    private List<ChapterMyNoteData> myNotes;
    private NoteDataSource bookNoteManager;
    /**
     * Last state from onStateChanged. It stays 0 until the first call, so a public result arriving
     * before any state change picks no tab.
     */
    private int pageState;

    /**
     * Stores the state before showing it, because onNotesLoaded(List) only picks a tab when the
     * last state set was 3 (content).
     */
    @Override
    public void onStateChanged(int pageState) {
        this.pageState = pageState;
        view.showPageState(pageState);
    }

    /**
     * chapterId is both the key for the public query and the filter in isNoteInChapter.
     */
    public ChapterNotesPresenterImpl(String bookId, int chapterId, NoteDataSource dataSource, ChapterNotesView view) {
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.view = view;

        // 拉取公开笔记
        this.dataSource = new NoteListLoader();
        this.dataSource.setCallback(this);
        bookNoteManager = dataSource;
        publicNotes = new ArrayList<>();
        myNotes = new ArrayList<>();
    }

    @Override
    public void loadNotes() {
        // 拉取公开笔记
        dataSource.loadNotes(bookId, chapterId);
    }

    @Override
    public void loadBookNotes() {
        //持有 PresenterImpl 的引用
        if (bookNoteManager != null){
            // The result comes back through onNotesLoaded(boolean, List) on this object.
            bookNoteManager.loadAllNotes(this);
        }
    }

    @Override
    public void onNotesLoaded(List<ChapterNoteData> data) {
        // 设置公开笔记
        publicNotes.clear();
        int publicNotesCount = 0;
        if (data != null && data.size() > 0) {
            publicNotesCount = data.size();
            publicNotes.addAll(data);
        }
        // The view gets publicNotes itself, so the next load clears and refills the list it
        // shows. Null or empty data shows an empty list.
        view.showPublicNotes(publicNotes);
        // A tab is chosen only while content is showing. No public notes selects page 1, otherwise
        // page 0, and the matching show event is recorded. For example, an empty result gives
        // publicNotesCount 0, page 1 and private_notes_show.
        if(pageState == 3) {
            view.switchTab(publicNotesCount == 0 ? 1 : 0, false);

            try {
                HashMap<String, String> extra = new HashMap<>(1);
                extra.put("bid", bookId);
                StatisticsHelper.UTRecordApi.recordEventWithParams("ReaderActivity",
                        publicNotesCount == 0 ? "private_notes_show"
                                : "public_notes_show", extra);
            } catch (Exception e) {
                // Do nothing
            }
        }
    }

    /**
     * Loads, status changes and submits all report here with fromCreateNote true, so each of them
     * scrolls the user's list to the top.
     */
    @Override
    public void onNotesLoaded(boolean success, List<BookNote> notes) {
        // 设置笔记信息
        dispatchNotes(success, true, notes);
    }

    /**
     * @param fromCreateNote 为 true 时我的笔记列表滚动到顶部
     */
    private void dispatchNotes(boolean success, boolean fromCreateNote, List<BookNote> notes) {
        // 初始化 My Notes中的数据
        buildMyNotes(chapterId, notes);
        // myNotes is rebuilt even when success is false, but the view is told only on success.
        if (success) {
            // 展示我的笔记
            view.showMyNotes(myNotes, fromCreateNote);
        }
    }

    public void handleNotLoggedIn() {
        // Logged-out users are held on page 0 with paging and tabs off. Only a successful create
        // in onCreateNoteClicked turns them back on.
        if (!AccountManagerHolder.getAccountManager().isLoggedIn() && view != null) {
            view.setScrollable(false);
            view.switchTab(0, false);
        }
    }

    @Override
    public void saveLikeStatus(List<ChapterNoteData> data) {
        NoteLikeUploader.upload(bookId, data);
    }

    @Override
    public void onCreateNoteClicked() {
        // When logged out, this shows a login toast, starts login and closes the dialog. When
        // logged in, clearNotes reports through the callback below; on success it fills the list,
        // unlocks paging and animates to page 1.
        if (!AccountManagerHolder.getAccountManager().isLoggedIn()) {
            AccountManagerHolder.getAccountManager().isLoggedIn();
            LoginOptions loginOptions = new LoginOptions.Builder().build();
            ToastHelper.showToastWithNight(R.string.view_need_login, false);
            AccountManagerHolder.getAccountManager().login(MelneTroApplication.getAppContext(), loginOptions);
            if (view != null) {
                view.dismissView();
            }
        } else {
            if (bookNoteManager != null) {
                //更新笔记列表数据
                bookNoteManager.clearNotes(
                        new NoteDataSource.NoteListCallback() {
                            @Override
                            public void onNotesLoaded(boolean success, List<BookNote> notes) {
                                dispatchNotes(success, true, notes);
                                if(success && view != null) {
                                    view.setScrollable(true);
                                    view.switchTab(1, true);
                                }
                            }
                        }
                );
            }
        }
    }

    @Override
    public void updateNoteStatus(ChapterMyNoteData data, int newType) {
        // Null data or a missing bookNote is ignored. The refreshed notes come back to this
        // object's onNotesLoaded.
        if (bookNoteManager != null) {
            if (data != null && data.bookNote != null) {
                bookNoteManager.loadNotesPage(data.bookNote, newType, this);
            }
        }
    }

    @Override
    public void submitNote(ChapterMyNoteData data) {
        // Null data or a missing bookNote is ignored. The refreshed notes come back to this
        // object's onNotesLoaded.
        if (bookNoteManager != null) {
            if (data != null && data.bookNote != null) {
                bookNoteManager.syncNote(data.bookNote, this);
            }
        }
    }

    @Override
    public void deleteNote(ChapterMyNoteData data) {
        if (bookNoteManager != null) {
            if (data != null && data.bookNote != null) {
                // Delete passes fromCreateNote false, so the list keeps its scroll position after
                // the refresh.
                bookNoteManager.deleteNote(data.bookNote,
                        new NoteDataSource.NoteListCallback() {
                            @Override
                            public void onNotesLoaded(boolean success, List<BookNote> notes) {
                                dispatchNotes(success, false, notes);
                            }
                        });
            }
        }
    }

    // 读取笔记列表数据
    private void buildMyNotes(int currentChapterId, List<BookNote> selectNotes) {
        // Cleared first, so null or empty input leaves an empty list.
        myNotes.clear();
        if (selectNotes == null || selectNotes.size() <= 0) {
            return;
        }

        // 用户头像
        String userPng = "";
        AccountService accountManager = AccountManagerHolder.getAccountManager();
        if (accountManager != null) {
            Account account = accountManager.getAccount();
            // Uses portraitUri, or portraitUri2 when the first is empty. The same avatar goes on
            // every note in the list.
            userPng = TextUtils.isEmpty(account.portraitUri) ? account.portraitUri2 : account.portraitUri;
        }
        for (int i = 0; i < selectNotes.size(); i++) {
            BookNote note = selectNotes.get(i);
            if (note != null && isNoteInChapter(currentChapterId, note)) {

                ChapterMyNoteData chapterMyNoteData = new ChapterMyNoteData();
                // 笔记的id
                chapterMyNoteData.uuid = note.getUuid();
                // 用户头像url
                chapterMyNoteData.userHeadPic = userPng;
                // 笔记类型
                chapterMyNoteData.noteType = note.getNoteType();
                // 审核状态
                chapterMyNoteData.reviewStatus = note.getReviewStatus();
                // 笔记信息
                chapterMyNoteData.noteText = note.getNote();
                // 提交的时间
                chapterMyNoteData.createTime = note.getCreateTime();
                // 更新时间
                chapterMyNoteData.updateTime = note.getUpdateTime();
                // dbData
                chapterMyNoteData.bookNote = note;

                myNotes.add(chapterMyNoteData);
            }
        }
        //设置笔记顺序
        Collections.sort(myNotes);
    }

    // 判断是否是当前章节的笔记
    private boolean isNoteInChapter(int currentChapterId, BookNote note) {
        // 当前章节
        int tempChapterId;
        try {
            // A chapter id that is null or not a number makes parseInt throw, and the note is left
            // out. A note with "12" matches chapterId 12.
            tempChapterId = Integer.parseInt(note.getChapterId());
        } catch (Exception e) {
            return false;
        }
        if (tempChapterId != currentChapterId) {
            return false;
        }
        // 类型为 2 且审核状态为 1 的笔记不显示
        return !(note.getNoteType() == 2 && note.getReviewStatus() == 1);
    }
}
