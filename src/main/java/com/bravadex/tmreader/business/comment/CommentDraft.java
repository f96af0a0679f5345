/*
 * Holds one saved review draft and converts it to and from a JSON string. toJson writes bookId,
 * title, comment, score and reply id, and fromJson reads the same keys back. The reply id uses the
 * key "replayid" on both sides, so the two methods must stay in step.
 */
package com.bravadex.tmreader.business.comment;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 草稿
 */
public class CommentDraft   {
    private String bookId;
    private int score = 0;
    private String comment;
    private String mTitle;
    private String replyId;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setReplyId(String replyId) {
        this.replyId = replyId;
    }

    public String getReplyId() {
        return replyId;
    }

    /**
     * Joins book id and reply id with an underscore; e.g. ("12", null) gives "12_null" because
     * string concatenation turns null into "null".
     */
    public static String buildCacheKey(String bookId, String replyId) {
        return bookId + "_" + replyId;
    }

    /**
     * Builds the same string as buildCacheKey for the same inputs.
     */
    public static String buildStorageKey(String bookId, String replyId) {
        return bookId + "_" + replyId;
    }

    /**
     * Null fields are left out, because JSONObject.put with a null value removes the key.
     */
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("bookId", bookId);
            json.put("title", mTitle);
            json.put("comment", comment);
            json.put("score", score);
            json.put("replayid", replyId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Returns null for empty or unparsable input. Missing keys come back as empty strings from
     * optString and as 0 from optInt, so a parsed draft never has null strings.
     */
    public static CommentDraft fromJson(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }

        try {
            JSONObject json = new JSONObject(data);
            CommentDraft draft = new CommentDraft();
            draft.score = json.optInt("score");
            draft.mTitle = json.optString("title");
            draft.comment = json.optString("comment");
            draft.bookId = json.optString("bookId");
            draft.replyId = json.optString("replayid");
            return draft;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
