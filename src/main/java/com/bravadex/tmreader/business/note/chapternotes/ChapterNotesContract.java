package com.bravadex.tmreader.business.note.chapternotes;

import com.bravadex.tmreader.business.note.chapternotes.data.ChapterMyNoteData;
import com.bravadex.tmreader.business.note.chapternotes.data.ChapterNoteData;

import java.util.List;

/**
 * MVP 设计
 * @see ChapterNotesDialog 作为 View
 * @see ChapterNotesPresenterImpl 作为 Presneter 处理逻辑并 dispatch 结果到 View
 */
public interface ChapterNotesContract {

    /**
     * Implemented by ChapterNotesDialog. Tab position 0 is the public notes page and 1 is my
     * notes, the order the dialog adds its pages in.
     */
    interface ChapterNotesView {
        // 展示公开笔记
        void showPublicNotes(List<ChapterNoteData> data);

        // 展示我的笔记列表
        void showMyNotes(List<ChapterMyNoteData> data, boolean fromCreateNote);

        // 切换Tab
        void switchTab(int pos, boolean withAnimation);

        // 设置ViewPager是否可以滑动
        void setScrollable(boolean scrollable);

        // 切换页面状态
        // LOADING = 1;
        // ERROR = 2;
        // CONTENT = 3;
        void showPageState(int pageState);

        // 关闭弹窗
        void dismissView();
    }

    /**
     * Implemented by ChapterNotesPresenterImpl. Calls that take a ChapterMyNoteData do nothing
     * when it or its bookNote is null.
     */
    interface ChapterNotesPresenter {

        // 加载笔记
        void loadNotes();

        // 加载整本的笔记
        void loadBookNotes();

        // 保存点赞状态信息
        void saveLikeStatus(List<ChapterNoteData> data);

        // 处理新建操作
        void onCreateNoteClicked();

        // 修改笔记状态，公开+私密
        void updateNoteStatus(ChapterMyNoteData data, int newType);

        // 提交笔记内容的修改
        void submitNote(ChapterMyNoteData data);

        // 删除笔记
        void deleteNote(ChapterMyNoteData data);
    }
}
