/*
 * Saves, loads and deletes comment drafts for the current user, kept as JSON in a
 * CommentDraftCache. Drafts for writing a book comment are keyed by user id and book id, and reply
 * drafts by user id and reply id. Load, save and delete for one draft kind build the key the same
 * way, so a draft saved under one user id is not found under another. Saving goes through the
 * cache, which makes that draft the newest and may evict the oldest.
 */
package com.bravadex.tmreader.business.comment;

import android.text.TextUtils;

import com.bravadex.android.utils.LogUtils;
import com.bravadex.tmreader.common.account.AccountHelper;
import com.melnetro.android.AppConfig;

/**
 * 书评草稿(书评上传前和回复时的草稿)保存和读取
 */
public class BookCommentDraftHelper {

    private final String SP_NAME = "book_comment_draft";

    /**
     * Write and reply drafts share this limit of 40 keys, so saving a 41st distinct draft evicts
     * the least recently saved one, whichever kind it is.
     */
    private CommentDraftCache draftCache = new CommentDraftCache(SP_NAME, 40);

    private static final boolean DEBUG = AppConfig.DEBUG;

    /**
     * 从缓存中获取撰写书评草稿
     */
    public CommentDraft loadWriteDraft(String bookId) {
        // The key must be built exactly as in saveWriteDraft and deleteWriteDraft, or the stored
        // draft is not found.
        final String key = CommentDraft.buildCacheKey(AccountHelper.getUserId(), bookId);
        // A missing draft reaches CommentDraft.fromJson as the empty-string default.
        String json = draftCache.getString(key, "");
        CommentDraft draft = CommentDraft.fromJson(json);
        return draft;
    }

    /**
     * 从缓存中获取回复书评的草稿
     */
    public CommentDraft loadReplyDraft(String replyId) {
        // Reply drafts use buildStorageKey rather than buildCacheKey, and saveReplyDraft and
        // deleteReplyDraft must build it the same way.
        final String key = CommentDraft.buildStorageKey(AccountHelper.getUserId(), replyId);
        String json = draftCache.getString(key, "");
        CommentDraft draft = CommentDraft.fromJson(json);
        return draft;
    }

    /**
     * 保存撰写书评草稿
     *
     * @param draft CommentDraft
     * @return boolean
     * <p>
     * true 操作成功
     * false 操作失败
     */
    public boolean saveWriteDraft(CommentDraft draft) {
        // Without a book id no write key can be built, so nothing is stored and the caller gets
        // false.
        if (draft == null || TextUtils.isEmpty(draft.getBookId())) {
            return false;
        }

        final String key = CommentDraft.buildCacheKey(AccountHelper.getUserId(), draft.getBookId());
        String json = draft.toJson();
        // Besides writing the JSON, the cache moves this key to the newest position and trims the
        // oldest keys if the limit is passed.
        draftCache.setString(key, json);

        if (DEBUG) {
            LogUtils.e("BookCommentDraftHelper", "saveWriteDraft: key = " + key);
        }

        // The result reflects only the input check above.
        return true;
    }

    /**
     * 保存回复书评的草稿
     *
     * @param draft CommentDraft
     * @return boolean
     * true 操作成功
     * false 操作失败
     */
    public boolean saveReplyDraft(CommentDraft draft) {
        // A reply draft needs a reply id for its key; without one nothing is stored.
        if (draft == null || TextUtils.isEmpty(draft.getReplyId())) {
            return false;
        }
        final String key = CommentDraft.buildStorageKey(AccountHelper.getUserId(), draft.getReplyId());
        String json = draft.toJson();
        draftCache.setString(key, json);

        if (DEBUG) {
            LogUtils.e("BookCommentDraftHelper", "saveReplayDraft: key = " + key);
        }
        return true;
    }

    /**
     * 删除缓存中的撰写书评草稿
     *
     * @param bookId 书籍id
     * @return boolean
     * true 草稿存在，并且删除成功
     * false 草稿不存在
     */
    public boolean deleteWriteDraft(String bookId) {
        final String key = CommentDraft.buildCacheKey(AccountHelper.getUserId(), bookId);
        // Checking first lets the result tell whether a draft existed, and the cache's removeKey
        // also drops the key from its index.
        if (draftCache.containsKey(key)) {
            draftCache.removeKey(key);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 删除缓存中的回复书评草稿
     *
     * @param replyId 回复id
     * @return boolean
     * true 草稿存在，并且删除成功
     * false 草稿不存在
     */
    public boolean deleteReplyDraft(String replyId) {
        final String key = CommentDraft.buildStorageKey(AccountHelper.getUserId(), replyId);
        if (draftCache.containsKey(key)) {
            draftCache.removeKey(key);
            return true;
        } else {
            return false;
        }
    }
}
