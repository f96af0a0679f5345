package com.bravadex.tmreader.business.comment;

/**
 * Receives the CommentInfo once a publish or reply flow ends.
 */
public interface CommentCallback {

    /**
     * 用户完成书评操作
     *
     * @param result comment result
     */
    void onResult(CommentInfo result);

}
