package com.bravadex.tmreader.business.comment;

import android.content.Intent;
import android.text.TextUtils;

import com.bravadex.tmreader.common.account.Account;
import com.bravadex.tmreader.common.account.AccountManagerHolder;
import com.bravadex.tmreader.common.browser.js.JsResultBuilder;

/**
 * Carries one comment through its whole flow. fromIntent supplies the book fields and the caller
 * fills in the text and reply target. resultId, level, levelMsg and pubTime are written from the
 * server response.
 */
public class CommentInfo {

    private String source;
    private String bookId;
    private String bookName;
    private String commentId;
    private String authorName;
    private String mTitle;

    /**
     * 标记书评信息是否完成
     */
    private boolean finished = false;

    /**
     * 书评发表方式<br>
     * 0：发表书评；其他：回复
     */
    private int replyType = 0;

    /**
     * 文本内容
     */
    private String text;

    private String quotedTitle;

    //发表或回复评论成功后返回的结果id
    private String resultId;

    //审核状态，1 为通过
    private int level;

    //点评时的评分值
    private int score;

    //发表时的确认语句
    private String levelMsg;

    //发表时的时间
    private long pubTime;

    //回复时用的 rootMid
    private String rootMid;

    //当前评论的uid
    private String rootUid;

    //当前评论的用户名
    private String rootUname;

    //回复时用的 repliedMid
    private String repliedMid;

    //被评论人的id
    private String repliedUid;

    //被评论人的用户名
    private String repliedUname;

    //被评论人的评论内容
    private String repliedComment;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * @return the bookId
     */
    public String getBookId() {
        return bookId;
    }

    /**
     * @param bookId the bookId to set
     */
    public void setBookId(final String bookId) {
        this.bookId = bookId;
    }

    /**
     * @return the bookName
     */
    public String getBookName() {
        return bookName;
    }

    /**
     * @param bookName the bookName to set
     */
    public void setBookName(final String bookName) {
        this.bookName = bookName;
    }

    /**
     * @return the authorName
     */
    public String getAuthorName() {
        return authorName;
    }

    /**
     * @param authorName the authorName to set
     */
    public void setAuthorName(final String authorName) {
        this.authorName = authorName;
    }

    /**
     * @return the commentId
     */
    public String getCommentId() {
        return commentId;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * @return the score
     */
    public int getScore() {
        return score;
    }

    /**
     * @param score the score to set
     */
    public void setScore(int score) {
        this.score = score;
    }

    /**
     * @return the replyType
     */
    public int getReplyType() {
        return replyType;
    }

    /**
     * @param replyType the replyType to set
     */
    public void setReplyType(int replyType) {
        this.replyType = replyType;
    }

    /**
     * @return the text
     */
    public String getText() {
        return text;
    }

    /**
     * @param text the text to set
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * @return the resultId
     */
    public String getResultId() {
        return resultId;
    }

    /**
     * @param resultId the resultId to set
     */
    public void setResultId(String resultId) {
        this.resultId = resultId;
    }

    /**
     * @return the level
     */
    public int getLevel() {
        return level;
    }

    /**
     * @param level the level to set
     */
    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * @return the pubTime
     */
    public long getPubTime() {
        return pubTime;
    }

    /**
     * @param pubTime the pubTime to set
     */
    public void setPubTime(long pubTime) {
        this.pubTime = pubTime;
    }

    /**
     * @return the rootMid
     */
    public String getRootMid() {
        return rootMid;
    }

    /**
     * @param rootMid the rootMid to set
     */
    public void setRootMid(String rootMid) {
        this.rootMid = rootMid;
    }

    /**
     * @return the rootUid
     */
    public String getRootUid() {
        return rootUid;
    }

    /**
     * @param uid the uid to set
     */
    public void setRootUid(String uid) {
        this.rootUid = uid;
    }

    /**
     * @return the rootUname
     */
    public String getRootUname() {
        return rootUname;
    }

    /**
     * @param rootUname the rootUname to set
     */
    public void setRootUname(String rootUname) {
        this.rootUname = rootUname;
    }

    /**
     * @return the repliedMid
     */
    public String getRepliedMid() {
        return repliedMid;
    }

    /**
     * @param repliedId the repliedMid to set
     */
    public void setRepliedMid(String repliedId) {
        this.repliedMid = repliedId;
    }

    /**
     * @return the repliedUid
     */
    public String getRepliedUid() {
        return repliedUid;
    }

    /**
     * @param repliedId the repliedUid to set
     */
    public void setRepliedUid(String repliedId) {
        this.repliedUid = repliedId;
    }

    /**
     * @return the repliedUname
     */
    public String getRepliedUname() {
        return repliedUname;
    }

    /**
     * @param repliedUname the repliedUname to set
     */
    public void setRepliedUname(String repliedUname) {
        this.repliedUname = repliedUname;
    }

    /**
     * @return the repliedComment
     */
    public String getRepliedComment() {
        return repliedComment;
    }

    /**
     * @param repliedComment the repliedComment to set
     */
    public void setRepliedComment(String repliedComment) {
        this.repliedComment = repliedComment;
    }

    /**
     * @param msg the levelMsg to set
     */
    public void setLevelMsg(String msg) {
        this.levelMsg = msg;
    }

    /**
     * The title is posted to the server as commentTitle and returned to the page under the same
     * key.
     */
    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setQuotedTitle(String quotedTitle) {
        this.quotedTitle = quotedTitle;
    }

    public String getQuotedTitle() {
        return quotedTitle;
    }

    /**
     * Builds the callback payload for a JavaScript page. The JS key names differ from the fields:
     * commentId carries resultId, not commentId, and the replied* fields go out under
     * reply-prefixed names. Renaming either side breaks the page.
     */
    public String toJsParams(String callback) {
        JsResultBuilder builder = new JsResultBuilder();

        // The user fields come from the account that is current at call time, not from the root or
        // replied user.
        Account account = AccountManagerHolder.getAccountManager().getAccount();
        builder.put("userId", account.uid);
        builder.put("nickName", account.username);
        builder.put("userIconUrl", account.portraitUri);

        builder.put("replyType", getReplyType());
        builder.put("comment", getText());
        builder.put("commentId", getResultId());
        // commentTime is pubTime, which is 0 after reset and before a successful response that
        // carries data.
        builder.put("commentTime", getPubTime());
        builder.put("rootMid", getRootMid());
        builder.put("rootUid", getRootUid());
        builder.put("replyMid", getRepliedMid());
        builder.put("replyUid", getRepliedUid());
        builder.put("replyUname", getRepliedUname());
        builder.put("replyComment", getRepliedComment());
        builder.put("commentTitle", getTitle());

        builder.finalizeJson();
        return builder.wrapCallback(callback);
    }

    /**
     * reset the result data.
     */
    public void reset() {
        // Clears only the text and the server result. Book fields, reply target, score and title
        // stay, so the object can be sent again. level becomes 3, not the passed value 1.
        this.text = "";
        this.resultId = "";
        this.pubTime = 0;
        this.levelMsg = "";
        this.level = 3;
    }

    /**
     * Creates a CommentInfo from the extra data in an intent.
     *
     * @param intent the intent to parse the extra data.
     * @return a CommentInfo represents the intent extra data, or null on failure.
     */
    public static CommentInfo fromIntent(Intent intent) {
        // Both bookId and commentId are required, and a missing or empty one yields null. The
        // other extras may be null. replyType stays 0, so an object built here posts as a new
        // comment unless it is changed.
        if (intent == null) {
            return null;
        }

        String bookId = intent.getStringExtra("bookId");
        String commentId = intent.getStringExtra("commentId");
        String bookName = intent.getStringExtra("bookName");
        String authorName = intent.getStringExtra("authorName");
        String source = intent.getStringExtra("source");
        String title = intent.getStringExtra("title");

        if (!TextUtils.isEmpty(bookId) && !TextUtils.isEmpty(commentId)) {
            CommentInfo info = new CommentInfo();
            info.bookId = bookId;
            info.bookName = bookName;
            info.authorName = authorName;
            info.commentId = commentId;
            info.source = source;
            info.mTitle = title;
            return info;
        }

        return null;
    }
}
