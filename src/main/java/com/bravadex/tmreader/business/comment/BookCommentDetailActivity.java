/*
 * Shows a book comment's detail page in the browser and, when the page asks, adds a native emoji
 * input for replying and giving a thumb-up. The comment comes from TempStore or the intent. Each
 * page load result then supplies callback names for inserting a reply and for encouraging, plus
 * book and root-comment fields. These update commentData, the shared state every later step reads
 * and writes. Sending checks login and network, then runs a task chain that ends with the
 * ApiResult handled on the UI thread and a new reply injected into the page. The page's
 * replyBookComment call sets the reply target and opens the input; drafts keyed by the root
 * comment id are restored when the input is built and saved on destroy.
 */
package com.bravadex.tmreader.business.comment;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.bravadex.android.utils.LogUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.ParseUtils;
import com.bravadex.android.utils.a.TempStore;
import com.bravadex.tmreader.common.account.Account;
import com.bravadex.tmreader.common.account.AccountAutoLogin;
import com.bravadex.tmreader.common.account.AccountHelper;
import com.bravadex.tmreader.common.account.AccountManagerHolder;
import com.bravadex.tmreader.common.account.OnLoginResultListener;
import com.bravadex.tmreader.common.api.APIConstants;
import com.bravadex.tmreader.common.browser.BrowserActivity;
import com.bravadex.tmreader.common.browser.js.BaseJavascriptObject;
import com.bravadex.tmreader.common.browser.js.JsParams;
import com.bravadex.tmreader.common.browser.js.JsResultBuilder;
import com.bravadex.tmreader.common.browser.webkit.BaseWebView;
import com.bravadex.tmreader.common.browser.webkit.OnTouchEventDispatchListener;
import com.bravadex.tmreader.common.config.BookMarkLimitConfig;
import com.bravadex.tmreader.common.log.statistics.api.UTRecordApi;
import com.bravadex.tmreader.common.network.model.ApiResult;
import com.bravadex.tmreader.ui.emoji.EmojiMessageInputView;
import com.bravadex.tmreader.ui.menu.MenuItem;
import com.melnetro.android.AppConfig;
import com.melnetro.android.main.R;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;

/**
 * 书评详情页，支持在网页中回复和点赞评论
 */
public class BookCommentDetailActivity extends BrowserActivity {

    private static final boolean DEBUG = AppConfig.DEBUG;

    /**
     * Callback name read from the page for inserting a posted reply; while it is empty, successful
     * replies are not pushed into the page.
     */
    private String insertReplyScript;
    private EmojiMessageInputView messageInputView;
    private CommentInfo commentData;
    private BookCommentDraftHelper commentCache = new BookCommentDraftHelper();
    private String encourageScript;
    /**
     * Set from each page load; true disables the thumb-up action and shows the already-liked
     * label.
     */
    private boolean encouraged = true;

    private EmojiMessageInputView.InputActionListener inputViewListener =
            new EmojiMessageInputView.InputActionListener() {
        @Override
        public void onSendMessage(String input) {
            // The text is stored on the shared commentData first, so a send that has to wait for
            // login still posts what was typed.
            commentData.setText(input);
            if (isNotLoggedIn()) {
                // Passing true makes a successful login continue straight to sendComment rather
                // than only reopening the input.
                checkLoginThen(true);
            } else {
                sendComment();
            }
            UTRecordApi.recordEvent("BookCommentDetailActivity", "cl_replay");
        }

        @Override
        public void onCustomActionClick() {
            // 点击赞功能
            String script = buildUserInfoScript(encourageScript);
            // Runs the page's encourage callback with the current user's id and photo. The action
            // is disabled and relabelled at once, without waiting for the page to answer.
            loadJavascript(script);
            messageInputView.setExtraActionEnable(false);
            messageInputView.setExtraAction(getResources().getString(R.string.commnet_thumbuped), ContextCompat.getColorStateList(messageInputView.getContext(), R.color.taobao_comment_thumbup_color));
            UTRecordApi.recordEvent("BookCommentDetailActivity", "cl_encorage");

            if (DEBUG) {
                LogUtils.i("BookCommentEditActivity", "onReplySuccess() loadJavascript= " + script);
            }
        }

        @Override
        public void onInputClick() {
            // 点击评论输入框， 打点
            UTRecordApi.recordEvent("BookCommentDetailActivity", "cl_write");
        }
    };

    private EmojiMessageInputView.TextLimitListener textChangedListener =
            new EmojiMessageInputView.TextLimitListener() {
        @Override
        public void onTextLimitReached() {
            showToast(getString(R.string.edit_full));
        }
    };

    /**
     * Puts the account's uid and portrait into one JSON object as userId and userPhoto. It then
     * wraps that object as a call to the given callback name, so the page learns who acted.
     */
    public String buildUserInfoScript(String function) {
        JsResultBuilder builder = new JsResultBuilder();

        Account account = AccountManagerHolder.getAccountManager().getAccount();

        builder.put("userId", account.uid);
        builder.put("userPhoto", account.portraitUri);
        builder.finalizeJson();

        return builder.wrapCallback(function);

    }

    private OnTouchEventDispatchListener touchListener = new OnTouchEventDispatchListener() {
        @Override
        public boolean interceptTouchEvent(BaseWebView webView, MotionEvent event) {

            // Only a finger-down is considered; move and up events always pass through to the
            // page.
            if (event.getAction() != MotionEvent.ACTION_DOWN) {
                return false;
            }

            // With neither the keyboard nor the emoji panel open, the touch goes to the page
            // untouched.
            if (messageInputView == null
                    || (!isKeyboardShown() && !messageInputView.isEmojiPanelVisible())) {
                return false;
            }

            // A tap on the page while typing collapses the input; the event is consumed only when
            // handleBackPress reports that it handled something.
            return messageInputView.handleBackPress();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setWatchKeyboardStatusFlag(true);
        super.onCreate(savedInstanceState);
        // Without valid data the activity shows a toast, finishes and returns, so nothing below
        // runs with a null commentData.
        if (!initCommentData()) {
            showToast(getString(R.string.params_invalid));
            finish();
            return;
        }
        loadCommentPage();
    }

    private boolean initCommentData() {
        // A comment handed over through TempStore wins; the intent is read only when nothing is
        // stored under that key.
        CommentInfo comment = (CommentInfo) TempStore.get("comment_detail_data");
        if (comment == null) {
            comment = CommentInfo.fromIntent(getIntent());
        }

        // Both the book id and the comment id must be non-empty; otherwise commentData stays null
        // and onCreate finishes. Reply type 1 makes the first reply address the root comment's
        // author.
        if (comment != null
                && !TextUtils.isEmpty(comment.getBookId())
                && !TextUtils.isEmpty(comment.getCommentId())) {
            commentData = comment;
            commentData.setReplyType(1);
        }

        return commentData != null;
    }

    private void loadCommentPage() {
        loadUrl(APIConstants.getBookCommentDetailUrl(commentData.getBookId(), commentData.getCommentId()));
    }

    private boolean isNotLoggedIn() {
        return !AccountManagerHolder.getAccountManager().isLoggedIn();
    }

    /**
     * When the user is not logged in, this shows a toast and starts login. When already logged in,
     * as when reached from showReplyInput with an invalid account type, it waits on
     * AccountAutoLogin instead. In both cases the listener acts only on code 0, then sends or
     * reopens the input depending on sendReply.
     */
    private void checkLoginThen(final boolean sendReply) {
        OnLoginResultListener listener = new OnLoginResultListener() {
            @Override
            public void onResult(int errorCode) {
                // 0 表示登录成功
                if (errorCode == 0) {
                    if (sendReply) {
                        sendComment();
                    } else {
                        showReplyInput();
                    }
                }
            }
        };

        if (isNotLoggedIn()) {
            showToast(getString(R.string.view_need_login));
            AccountManagerHolder.getAccountManager().login(getApplication(), null, listener);
        } else {
            AccountAutoLogin.addLoginListener(this, listener);
        }
    }

    private void showReplyInput() {
        if (AccountHelper.isAccountTypeValid()) {
            // Reply type 1 addresses the root author and any other type the replied user. If the
            // chosen name is empty, the fallback "" leads to the default hint from updateHint.
            String toName = ParseUtils.firstNotEmpty(commentData.getReplyType() == 1
                            ? commentData.getRootUname()
                            : commentData.getRepliedUname(),
                    "");
            if (TextUtils.isEmpty(toName)) {
                messageInputView.updateHint();
            } else {
                messageInputView.setEmojiconEditTextHint(getString(R.string.reply_to, toName));
            }
            messageInputView.focusEditText();
        } else {
            // An invalid account type goes through login first and afterwards reopens this input,
            // without sending.
            checkLoginThen(false);
        }
    }

    private void sendComment() {
        // The network check happens before anything is queued, so when offline the input stays
        // open with its text.
        if (!NetworkUtils.isNetworkConnected()) {
            showToast(getString(R.string.no_network));
            return;
        }

        // Three tasks run in order. On the UI thread the first closes the input and shows the
        // dialog; on a work thread the second posts commentData; back on the UI thread the third
        // hides the dialog and handles the result. Each task's return value arrives as lastData in
        // the next, which is how the post result reaches the third task.
        getTaskManager().addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object lastData) {
                if (messageInputView != null) {
                    messageInputView.handleBackPress();
                }
                showLoadingDialog(getString(R.string.sending));
                return null;
            }
        }).addTask(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object lastData) {
                return CommentPoster.postComment(commentData);
            }
        }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object lastData) {
                dismissLoadingDialog();
                handleCommentResult((ApiResult<CommentInfo>) lastData);
                return null;
            }
        }).execute();
    }

    private void handleCommentResult(ApiResult<CommentInfo> result) {
        if (DEBUG) {
            LogUtils.i("BookCommentEditActivity", "handleCommentResult: result="
                    + (result == null ? "null" : (result.getErrCode() + result.getMessage())));
        }

        // Only results carrying a message are examined; a null result or an empty message shows
        // the generic failure toast and nothing else.
        if (result != null && !TextUtils.isEmpty(result.getMessage())) {
            String errorCode = result.getErrCode();
            // These two codes skip the toast; the debug log labels them as needing login.
            if (TextUtils.equals("103001", errorCode)
                    || TextUtils.equals("103002", errorCode)) {
                if (DEBUG) {
                    LogUtils.d("BookCommentEditActivity", "handleReplyResult: need login, "
                            + "errorCode=" + errorCode);
                }
            } else {
                showToast(result.getMessage());
            }
            // Success is decided by isLoaded alone, whether or not a toast was shown.
            if (result.isLoaded()) {
                handleReplySuccess(result.getResult());
            }
        } else {
            showToast(getString(R.string.comment_fail));
        }
    }

    private void handleReplySuccess(CommentInfo result) {
        // The input is cleared for any loaded result, even one that carries no comment.
        messageInputView.clearText();
        if (result == null) {
            return;
        }

        // Only level 1 comments are inserted into the page, and only when the page supplied an
        // insertReply callback.
        if (!TextUtils.isEmpty(insertReplyScript) && result.getLevel() == 1) {
            String replyJsonScript = result.toJsParams(insertReplyScript);
            loadJavascript(replyJsonScript);
            if (DEBUG) {
                LogUtils.i("BookCommentEditActivity", "onReplySuccess() loadJavascript= " + replyJsonScript);
            }
        }

        result.reset();
    }

    @Override
    protected void onPageLoadSuccess(String resultStr) {
        super.onPageLoadSuccess(resultStr);

        // resultStr is the page's own load result, and every field below is read from it.
        JsParams params = new JsParams(resultStr);

        boolean showWriteComment = params.getBoolean("showWriteComment");
        insertReplyScript = params.getCallbackString("insertReply");
        encourageScript = params.getCallbackString("encourage");
        encouraged = params.getBoolean("encouraged");

        String bookId = params.getString("bookId");
        String bookName = params.getString("bookName");
        String authorName = params.getString("authorName");
        String source = params.getString("source");

        // Book fields are overwritten only by non-empty values, so values from TempStore or the
        // intent survive a page that omits them.
        if (!TextUtils.isEmpty(bookId)) {
            commentData.setBookId(bookId);
        }
        if (!TextUtils.isEmpty(bookName)) {
            commentData.setBookName(bookName);
        }
        if (!TextUtils.isEmpty(authorName)) {
            commentData.setAuthorName(authorName);
        }

        if (!TextUtils.isEmpty(source)) {
            commentData.setSource(source);
        }

        /**
         * 父评论 rootUid 和 mid, 这里只有网页调用才能获得。
         */
        commentData.setRootUid(params.getString("rootUid"));
        // Root fields are replaced on every load, even by empty values; the draft lookup and
        // saveDraft both key on rootMid.
        commentData.setRootMid(params.getString("rootMid"));

        // initInputView builds the input only once. Visibility and touch handling follow each
        // load's showWriteComment, so a later load can hide an input that already exists.
        if (showWriteComment) {
            initInputView();
        }

        View commentContainer = getBottomViewContainer();
        if (commentContainer != null) {
            commentContainer.setVisibility(showWriteComment ? View.VISIBLE : View.GONE);
        }

        getBrowserView().setOnTouchEventDispatchListener(showWriteComment ? touchListener : null);

        initMoreCommentAction();
    }

    private void initInputView() {
        if (messageInputView == null) {
            messageInputView = new EmojiMessageInputView(this);
            messageInputView.setOnInputViewClickListener(inputViewListener);

            messageInputView.setTextChangedListener(textChangedListener);

            // The reply length limit comes from BookMarkLimitConfig with 500 as the default; at
            // least 2 characters are required.
            int maxLetter = BookMarkLimitConfig.getInstance().getInt("config_key_replyMaxLimit", 500);
            messageInputView.setMaxContentCount(maxLetter);
            messageInputView.setMinContentCount(2);

            messageInputView.setExtraAction(getResources().getString(R.string.commnet_thumbup), ContextCompat.getColorStateList(this, R.color.taobao_comment_thumbup_color));
            messageInputView.setExtraActionEnable(!encouraged);

            // The label follows encouraged: the already-liked text when true, the like text
            // otherwise.
            if (encouraged) {
                messageInputView.setExtraAction(getResources().getString(R.string.commnet_thumbuped), ContextCompat.getColorStateList(this, R.color.taobao_comment_thumbup_color));
            } else {
                messageInputView.setExtraAction(getResources().getString(R.string.commnet_thumbup), ContextCompat.getColorStateList(this, R.color.taobao_comment_thumbup_color));
            }

            // Restores a saved draft for this root comment; rootMid was set by onPageLoadSuccess
            // just before this call.
            CommentDraft draft = commentCache.loadReplyDraft(commentData.getRootMid());
            if (draft != null && !TextUtils.isEmpty(draft.getComment())) {
                messageInputView.setEditText(draft.getComment());
            }

            addBottomView(messageInputView);
        }

    }

    private void initMoreCommentAction() {
        // 菜单项 1：更多评论
        if (commentData.isFinished() && getBdActionBar().getMenuItemById(1) == null) {
            MenuItem item = new MenuItem(this, 1,
                    getString(R.string.more_comment));
            item.setKeepOpen(true);
            getBdActionBar().addMenuItem(item);
        }
    }

    @Override
    public void onOptionsMenuItemSelected(MenuItem item) {
        super.onOptionsMenuItemSelected(item);
        int itemId = item.getItemId();
        if (itemId == 1) {
            // A fresh CommentInfo carries only the book id, name, author and source, so the list
            // opens for the book rather than for this comment.
            CommentInfo lastComment = new CommentInfo();
            lastComment.setBookId(commentData.getBookId());
            lastComment.setBookName(commentData.getBookName());
            lastComment.setAuthorName(commentData.getAuthorName());
            lastComment.setSource(commentData.getSource());
            BookCommentListActivity.open(BookCommentDetailActivity.this, lastComment);
        }
    }

    @Override
    protected BaseJavascriptObject createDefaultJsObject() {
        // The page's replyBookComment call overwrites the reply target on commentData and always
        // answers true. It arrives on the JavaScript bridge thread, so opening the input is posted
        // to the UI thread.
        return new JavascriptObjectWrapper(this) {
            @Override
            @JavascriptInterface
            public String replyBookComment(final String url) {
                if (DEBUG) {
                    LogUtils.i("BookCommentEditActivity", "replyBookComment\uff1a" + url);
                }
                JsParams params = new JsParams(url);
                commentData.setBookId(params.getString("bookId"));
                commentData.setBookName(params.getString("bookName"));
                commentData.setAuthorName(params.getString("authorName"));

                commentData.setRootMid(params.getString("rootMid"));
                commentData.setRootUid(params.getString("rootUid"));
                commentData.setRootUname(params.getString("rootUname"));

                // This reply type decides whose name showReplyInput puts in the hint: 1 selects
                // the root author, any other value the replied user.
                commentData.setReplyType(params.getInt("replyType"));
                commentData.setRepliedMid(params.getString("replyMid"));
                commentData.setRepliedUid(params.getString("replyUid"));
                commentData.setRepliedComment(params.getString("replyComment"));
                commentData.setRepliedUname(params.getString("replyUname"));

                BookCommentDetailActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showReplyInput();
                    }
                });

                JsResultBuilder builder = new JsResultBuilder();
                return builder.buildResult(true);
            }
        };
    }

    @Override
    public void onBackPressed() {
        // The input view handles back first. The base keyboard-aware back handling runs only when
        // the input did not consume it.
        if (messageInputView != null && messageInputView.onBackPressed()) {
            return;
        }
        handleBackWithKeyboard();
    }

    @Override
    public void onKeyboardPopup(boolean visible) {
        super.onKeyboardPopup(visible);

        if (messageInputView != null) {
            // Passes keyboard visibility and height to the input view on every change.
            messageInputView.onKeyboardStateChanged(visible, getKeyboardHeight());
        }
    }

    @Override
    protected void onDestroy() {
        // The draft is written before the base class tears down the activity.
        saveDraft();
        super.onDestroy();
    }

    private void saveDraft() {
        // Drafts exist only for a built input and a non-empty rootMid. An empty input deletes the
        // stored draft, so old text is not restored later.
        if (messageInputView != null && commentData != null && !TextUtils.isEmpty(commentData.getRootMid())) {
            String input = messageInputView.getEditText();
            String replyId = commentData.getRootMid();
            if (TextUtils.isEmpty(input)) {
                commentCache.deleteReplyDraft(replyId);
            } else {
                CommentDraft draft = new CommentDraft();
                draft.setComment(input);
                draft.setReplyId(replyId);
                commentCache.saveReplyDraft(draft);
            }
        }
    }
}
