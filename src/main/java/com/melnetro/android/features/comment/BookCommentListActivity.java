/*
 * Comment list screen for one book, shown as a web page in a BrowserActivity. The book id and
 * source from the intent build the start URL. When the page finishes loading, its JSON result can
 * override the book fields, sets the cover, shows or hides a write-comment entry at the bottom,
 * and names a script for inserting comments. Tapping the entry opens BookCommentEditActivity with
 * a listener. When the editor reports a published comment, that listener builds a result from it
 * and the current account and runs it through the stored script in the page.
 */
package com.melnetro.android.features.comment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.bravadex.android.utils.CallbackUtils;
import com.bravadex.android.utils.FlagUtils;
import com.bravadex.android.utils.Logger;
import com.melnetro.android.AppConfig;
import com.melnetro.android.app.ActivityHelper;
import com.melnetro.android.app.url.AppUrls;
import com.melnetro.android.core.account.AccountInfo;
import com.melnetro.android.core.account.AccountManager;
import com.melnetro.android.core.browser.BrowserActivity;
import com.melnetro.android.core.browser.js.JsResult;
import com.melnetro.android.core.browser.js.JsonParams;
import com.melnetro.android.core.log.statistics.event.StatisticsLogger;
import com.melnetro.android.main.R;

/**
 * 书评列表页面
 */
public class BookCommentListActivity extends BrowserActivity {
    private static final boolean DEBUG = AppConfig.DEBUG;
    private static final String TAG = "BookCommentListActivity";

    private View commentEntryView; // 写评论按钮
    private String bookId;
    private String bookName;
    private String authorName;
    private String source;
    /**
     * Set only from the page's load result, since start passes no cover, so it stays null until
     * the page has loaded.
     */
    private String bookCover;

    private CommentListener commentListener;
    /**
     * Name of the page's insert function from the last load result. The listener reads it when the
     * callback fires, not when the listener is created.
     */
    private String insertCommentScript;

    /**
     * 打开该页面
     */
    public static void start(Activity activity, BookCommentData data) {
        Intent intent = new Intent(activity, BookCommentListActivity.class);
        intent.putExtra("bookId", data.getBookId());
        intent.putExtra("bookName", data.getBookName());
        intent.putExtra("authorName", data.getAuthorName());
        intent.putExtra("source", data.getSource());
        ActivityHelper.startActivity(activity, intent);
        ActivityHelper.applyOpenTransition();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // These extras are only starting values. onPageLoadSuccess replaces each one that the page
        // reports as non-empty.
        bookId = intent.getStringExtra("bookId");
        bookName = intent.getStringExtra("bookName");
        authorName = intent.getStringExtra("authorName");
        source = intent.getStringExtra("source");

        // The start URL is set before super.onCreate, from the id and source in the intent.
        setInitUrl(AppUrls.getBookCommentListUrl(bookId, source));

        super.onCreate(savedInstanceState);
    }

    /**
     * 底部有评论按钮，点击会跳到评论编辑页
     */
    private void updateCommentEntry(boolean showWriteComment, String insertCommentScript) {
        // The script is stored even when the entry is hidden. The entry view is created and added
        // only when it is not already shown.
        this.insertCommentScript = insertCommentScript;

        if (showWriteComment) {
            if (commentEntryView == null) {
                commentEntryView = LayoutInflater.from(this).inflate(R.layout.view_bookcomment, getBottomViewContainer(), false);

                commentEntryView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (FlagUtils.isClickAllowed()) {
                            openCommentEdit();
                            StatisticsLogger.logClick(TAG, "cl_write");
                        }
                    }
                });
                addBottomView(commentEntryView);
            }
        } else {
            // Hiding removes the view and drops the reference, so showing it again inflates a new
            // one.
            if (commentEntryView != null) {
                removeBottomView(commentEntryView);
                commentEntryView = null;
            }
        }
    }

    /**
     * 打开书评编辑界面
     */
    private void openCommentEdit() {
        BookCommentData commentData = new BookCommentData();
        commentData.setBookId(bookId);
        commentData.setAuthorName(authorName);
        commentData.setBookName(bookName);
        commentData.setSource(source);
        commentData.setBookCover(bookCover);

        // The listener is created once and reused for every later open, and it always uses the
        // script stored most recently.
        if (commentListener == null) {
            commentListener = new CommentListener() {
                @Override
                public void onCommentPublished(BookCommentData data) {
                    // The page is updated only when it provided an insert function, the editor
                    // returned data with status 1, and an account is signed in. In any other case
                    // the publish event is ignored.
                    if (!TextUtils.isEmpty(insertCommentScript) && data != null && 1 == data.getStatus()) {
                        AccountInfo accountInfo = AccountManager.getInstance().getCurrentAccount();
                        if (accountInfo != null) {
                            JsResult jsResult = new JsResult();
                            jsResult.put("nickName", accountInfo.username)
                                    .put("userId", accountInfo.userId)
                                    .put("userIconUrl", accountInfo.userIconUrl)
                                    .put("bookId", data.getBookId())
                                    .put("bookName", data.getBookName())
                                    .put("authorName", data.getAuthorName())
                                    .put("comment", data.getComment())
                                    .put("commentId", data.getCommentId())
                                    .put("commentTime", data.getCommentTime())
                                    .put("commentTitle", data.getTitle())
                                    .build();
                            // The built result is turned into a call to the page's insert function
                            // and run in the web view.
                            String js = jsResult.toJavascript(insertCommentScript);
                            loadJavascript(js);
                        }
                    }
                }
            };
        }

        BookCommentEditActivity.start(this, commentData, CallbackUtils.wrap(commentListener));
    }

    @Override
    protected void onPageLoadSuccess(String result) {
        if (DEBUG) {
            Logger.i(TAG, "onPageLoadSuccess:" + result);
        }
        // An empty result leaves the book fields and the write entry unchanged, but
        // super.onPageLoadSuccess still runs.
        if (!TextUtils.isEmpty(result)) {
            JsonParams params = new JsonParams(result);
            boolean showWriteComment = params.getBoolean("showWriteComment");
            String insertComment = params.getJsFunction("insertComment");
            String pageBookId = params.getString("bookId");
            String pageBookName = params.getString("bookName");
            String pageAuthor = params.getString("authorName");
            String pageSource = params.getString("source");
            // The cover is always overwritten, even with an empty value, while the four fields
            // below change only when the page gives non-empty values.
            bookCover = params.getString("bookCover");

            if (!TextUtils.isEmpty(pageBookId)) {
                bookId = pageBookId;
            }

            if (!TextUtils.isEmpty(pageBookName)) {
                bookName = pageBookName;
            }

            if (!TextUtils.isEmpty(pageAuthor)) {
                authorName = pageAuthor;
            }

            if (!TextUtils.isEmpty(pageSource)) {
                source = pageSource;
            }

            // Every load with a result re-applies the entry's visibility and replaces the stored
            // insert script with the newly reported one.
            updateCommentEntry(showWriteComment, insertComment);
        }

        super.onPageLoadSuccess(result);
    }
}
