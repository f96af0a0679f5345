package com.bravadex.reader.note.selection;

import com.bravadex.reader.note.model.BookNote;

/**
 * NoteGestureHandler calls this from the selection menu actions.
 */
public interface NoteCallback {
    /**
     * 生成标注后，需要调用此回调保存标注。
     * @param note 标注
     */
    void saveNote(BookNote note);

    /**
     * 拷贝文本时调用。
     * @param text 拷贝的文本
     */
    void onCopy(String text);
}
