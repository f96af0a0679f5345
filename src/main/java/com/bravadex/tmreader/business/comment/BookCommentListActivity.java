/*
 * Comment list for one book, shown as a web page whose URL is built from the intent's book id and
 * source. On each successful page load, parameters parsed from the URL can replace the book
 * fields, set the cover, show or hide a bottom write bar and name a JavaScript callback. Tapping
 * the bar opens BookCommentEditActivity with a wrapped callback. When a posted comment comes back
 * with level 1 and an account is present, that JavaScript callback is run with a JSON payload
 * describing the comment.
 */
package com.bravadex.tmreader.business.comment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.bravadex.android.utils.ClickUtils;
import com.bravadex.android.utils.LogUtils;
import com.bravadex.android.utils.WeakProxy;
import com.bravadex.tmreader.app.ActivityUtils;
import com.bravadex.tmreader.common.account.Account;
import com.bravadex.tmreader.common.account.AccountManagerHolder;
import com.bravadex.tmreader.common.api.APIConstants;
import com.bravadex.tmreader.common.browser.BrowserActivity;
import com.bravadex.tmreader.common.browser.js.JsParams;
import com.bravadex.tmreader.common.browser.js.JsResultBuilder;
import com.bravadex.tmreader.common.log.statistics.api.UTRecordApi;
import com.melnetro.android.AppConfig;
import com.melnetro.android.main.R;

/**
 * 评论列表页
 */
public class BookCommentListActivity extends BrowserActivity {
    private final static boolean DEBUG = AppConfig.DEBUG;

    private String bookId;
    private String bookName;
    private String authorName;
    private String source;
    /**
     * Set only from page URL parameters, since open puts no cover into the intent.
     */
    private String bookCover;

    private View writeCommentView;

    /**
     * Replaced on every page load, so the callback always uses the latest page's script name,
     * which may be empty.
     */
    private String insertCommentScript;
    /**
     * Created on first use and kept in this field; the editor receives only WeakProxy.wrap of it.
     */
    private CommentCallback commentResultListener;

    public static void open(Activity activity, CommentInfo params) {
        final Intent intent = new Intent(activity, BookCommentListActivity.class);
        intent.putExtra("bookId", params.getBookId());
        intent.putExtra("bookName", params.getBookName());
        intent.putExtra("authorName", params.getAuthorName());
        intent.putExtra("source", params.getSource());
        ActivityUtils.startActivitySafely(activity, intent);
        ActivityUtils.transitionRight();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        final Intent intent = getIntent();
        bookId = intent.getStringExtra("bookId");
        bookName = intent.getStringExtra("bookName");
        authorName = intent.getStringExtra("authorName");
        source = intent.getStringExtra("source");

        // bookId and source must be read before this line because the list URL is built from them.
        setInitUrl(APIConstants.getBookCommentListUrl(bookId, source));
        super.onCreate(savedInstanceState);
    }

    /**
     * The script name is stored even when hiding. Hiding removes the bar and drops the reference,
     * so a later show inflates a new one.
     */
    private void updateBottomWriteView(boolean show, String insertScript) {
        insertCommentScript = insertScript;

        if (show) {
            // The bottom bar is inflated and added only when it is not already shown.
            if (writeCommentView == null) {
                writeCommentView = LayoutInflater.from(this).inflate(R.layout.view_bookcomment,
                        getBottomViewContainer(), false);
                writeCommentView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Clicks that ClickUtils rejects are ignored, so fast repeated taps do not
                        // open the editor more than once.
                        if (!ClickUtils.isValidClick()) {
                            return;
                        }

                        openWriteComment();
                        UTRecordApi.recordEvent("BookCommentListActivity", "cl_write");
                    }
                });
                addBottomView(writeCommentView);
            }
        } else {
            if (writeCommentView != null) {
                removeBottomView(writeCommentView);
                writeCommentView = null;
            }
        }
    }

    private void openWriteComment() {
        // Uses the current fields, which page loads may have replaced; the cover goes through
        // quotedTitle, as the editor expects.
        final CommentInfo params = new CommentInfo();
        params.setBookId(bookId);
        params.setAuthorName(authorName);
        params.setBookName(bookName);
        params.setSource(source);
        params.setQuotedTitle(bookCover);

        if (commentResultListener == null) {
            commentResultListener = new CommentCallback() {
                @Override
                public void onResult(CommentInfo commentResult) {
                    // Nothing is pushed into the page unless it supplied an insert callback, the
                    // result exists, its level is 1 and an account is present.
                    if (TextUtils.isEmpty(insertCommentScript)) {
                        return;
                    }

                    if (commentResult == null) {
                        return;
                    }

                    int level = commentResult.getLevel();
                    if (1 != level) {
                        return;
                    }

                    Account account = AccountManagerHolder.getAccountManager().getAccount();
                    if (account == null) {
                        return;
                    }

                    JsResultBuilder builder = new JsResultBuilder();
                    builder.put("nickName", account.username)
                    .put("userId", account.uid)
                    .put("userIconUrl", account.portraitUri)
                    .put("bookId", commentResult.getBookId())
                    .put("bookName", commentResult.getBookName())
                    .put("authorName", commentResult.getAuthorName())
                    .put("comment", commentResult.getText())
                    .put("commentId", commentResult.getResultId())
                    .put("commentTime", commentResult.getPubTime())
                    .put("commentTitle", commentResult.getTitle())
                    .finalizeJson();
                    // The built JSON is wrapped into a call of the page's callback and run in the
                    // web view.
                    String script = builder.wrapCallback(insertCommentScript);
                    loadJavascript(script);
                }
            };
        }

        BookCommentEditActivity.openWithListener(this, params, WeakProxy.wrap(commentResultListener));
    }

    @Override
    protected void onPageLoadSuccess(String url) {
        if (DEBUG) {
            LogUtils.info("BookCommentListActivity", "onPageLoadSuccess:" + url);
        }

        // Empty values leave the book fields as they are, but bookCover takes whatever getString
        // returns with no emptiness check. When showWriteComment is false, the bar is removed.
        if (!TextUtils.isEmpty(url)) {
            final JsParams params = new JsParams(url);
            boolean showWriteComment = params.getBoolean("showWriteComment");
            String insertScript = params.getCallbackString("insertComment");

            String tmpStr = params.getString("bookId");
            if (!TextUtils.isEmpty(tmpStr)) {
                this.bookId = tmpStr;
            }

            tmpStr = params.getString("bookName");
            if (!TextUtils.isEmpty(tmpStr)) {
                this.bookName = tmpStr;
            }

            tmpStr = params.getString("authorName");
            if (!TextUtils.isEmpty(tmpStr)) {
                this.authorName = tmpStr;
            }

            tmpStr = params.getString("source");
            if (!TextUtils.isEmpty(tmpStr)) {
                this.source = tmpStr;
            }

            bookCover = params.getString("bookCover");

            updateBottomWriteView(showWriteComment, insertScript);
        }

        // The base handling runs after the bar and fields are updated.
        super.onPageLoadSuccess(url);
    }
}
