/*
 * Shows a single book comment's detail page in the in-app browser and lets the user reply to it or
 * give it a thumbs-up from a bottom input bar. The launcher passes the comment data through an
 * object cache, and the intent is the fallback. The loaded page's URL parameters decide whether
 * the input bar appears and supply the JavaScript callbacks that insert a new reply or record the
 * thumbs-up. Page scripts can call back in to choose which comment a reply targets. Sending goes
 * through a login check, then a UI/worker/UI task chain, and the result is written back into the
 * page.
 */
package com.melnetro.android.features.comment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.bravadex.android.utils.Logger;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.UrlUtils;
import com.bravadex.android.utils.cache.ObjectCache;
import com.melnetro.android.AppConfig;
import com.melnetro.android.app.ActivityHelper;
import com.melnetro.android.app.url.AppUrls;
import com.melnetro.android.core.account.AccountInfo;
import com.melnetro.android.core.account.AccountManager;
import com.melnetro.android.core.account.AccountUtils;
import com.melnetro.android.core.account.OnLoginResultListener;
import com.melnetro.android.core.browser.BrowserActivity;
import com.melnetro.android.core.browser.js.JsResult;
import com.melnetro.android.core.browser.js.JsonParams;
import com.melnetro.android.core.browser.js.WebBaseJavascriptObject;
import com.melnetro.android.core.browser.webkit.BaseWebView;
import com.melnetro.android.core.browser.webkit.OnTouchEventDispatchListener;
import com.melnetro.android.core.log.statistics.tracker.StatisticsLogger;
import com.melnetro.android.core.network.response.ApiResult;
import com.melnetro.android.features.config.ConfigManager;
import com.melnetro.android.features.login.ActivityChecker;
import com.melnetro.android.main.R;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;
import com.melnetro.android.ui.emoji.EmojiMessageInputView;
import com.melnetro.android.ui.menu.ActionMenuItem;

public class BookCommentDetailActivity extends BrowserActivity {

    private static final boolean DEBUG = AppConfig.DEBUG;
    /**
     * Shared reply state: set from the launch data, patched by page parameters and by
     * replyBookComment, and sent as-is by submitComment.
     */
    private BookCommentData commentData;
    private EmojiMessageInputView inputView;
    /**
     * JavaScript function names read from the page URL on each load; empty when the page does not
     * provide them.
     */
    private String insertReplyScript;
    private String encourageScript;
    /**
     * Starts true, so the thumbs-up action stays disabled unless the loaded page reports
     * "encouraged" as false.
     */
    private boolean encouraged = true;

    /**
     * Wraps the current user's id and photo into a JsResult and lets it build a call to the given
     * page function, so the page can attribute the thumbs-up to this user.
     */
    public String buildUserParamsScript(String script) {
        JsResult result = new JsResult();
        AccountInfo accountInfo = AccountManager.getInstance().getAccountInfo();
        result.put("userId", accountInfo.userId);
        result.put("userPhoto", accountInfo.userPhoto);
        result.build();
        script = result.buildScript(script);
        return script;
    }

    public static void start(Context context, BookCommentData data) {
        // The data travels through the cache rather than intent extras; loadCommentData reads the
        // same key back.
        ObjectCache.put("comment_detail_data", data);
        ActivityHelper.startActivity(context, new Intent(context, BookCommentDetailActivity.class));
        ActivityHelper.applyEnterTransition();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keyboard watching is switched on before super.onCreate, as the base activity's setup is
        // entered.
        setWatchKeyboardStatusFlag(true);
        super.onCreate(savedInstanceState);

        // Without a book id and comment id there is no detail URL to load, so the screen closes at
        // once.
        if (!loadCommentData()) {
            showToast(getString(R.string.params_invalid));
            finish();
            return;
        }

        loadDetailPage();
    }

    /**
     * 装载评论数据
     */
    private boolean loadCommentData() {
        // The cache entry comes first; the intent is read only when the cache holds nothing under
        // the key.
        BookCommentData data = (BookCommentData) ObjectCache.get("comment_detail_data");
        if (data == null) {
            data = BookCommentData.fromIntent(getIntent());
        }
        if (data == null || TextUtils.isEmpty(data.getBookId()) || TextUtils.isEmpty(data.getCommentMid())) {
            return false;
        }

        commentData = data;
        // Reply type 1 makes showReplyInput address the root commenter until the page selects a
        // different target.
        commentData.setReplyType(1);
        return true;
    }

    private void loadDetailPage() {
        loadUrl(AppUrls.getCommentDetailUrl(commentData.getBookId(), commentData.getCommentMid()));
    }

    private boolean isNotLoggedIn() {
        return !AccountManager.getInstance().isLoggedIn();
    }

    /**
     * Runs the pending action only after a login or account check reports result code 0. A true
     * sendReply submits the reply; false reopens the input. Logged-out users get a toast and the
     * login flow; logged-in users go through ActivityChecker instead.
     */
    private void ensureLoginAndAct(final boolean sendReply) {
        OnLoginResultListener listener = new OnLoginResultListener() {
            @Override
            public void onResult(int resultCode) {
                if (resultCode == 0) {
                    if (sendReply) {
                        submitComment();
                    } else {
                        showReplyInput();
                    }
                }
            }
        };
        if (isNotLoggedIn()) {
            showToast(getString(R.string.view_need_login));
            AccountManager.getInstance().login(getApplication(), null, listener);
        } else {
            ActivityChecker.check(this, listener);
        }
    }

    private void showReplyInput() {
        if (AccountUtils.isAccountReady()) {
            // 此处判断是否回复书的评论还是回复评论
            String nickName = UrlUtils.decode(commentData.getReplyType() == 1 ? commentData.getRootUserName() : commentData.getReplyUserName(), "");
            if (TextUtils.isEmpty(nickName)) {
                inputView.updateHint();
            } else {
                inputView.setEmojiconEditTextHint(getString(R.string.reply_to, nickName));
            }
            inputView.focusInput();
        } else {
            // After a successful login the listener calls showReplyInput again, and this time the
            // account check passes.
            ensureLoginAndAct(false);
        }
    }

    private void submitComment() {
        if (!NetworkUtils.isNetworkConnected()) {
            showToast(getString(R.string.no_network));
        } else {
            // Three chained tasks, each receiving the previous task's return value. The first
            // closes the input panel and shows progress on the UI thread. The second calls the API
            // off the main thread. The third gets the ApiResult as threadResult.
            getTaskManager().next(new Task(Task.RunningStatus.UI_THREAD) {
                @Override
                public Object onExecute(TaskManager taskManager, Object threadResult) {
                    if (inputView != null) {
                        inputView.handleBackPress();
                    }
                    showLoadingDialog(getString(R.string.sending));
                    return null;
                }
            }).next(new Task(Task.RunningStatus.WORK_THREAD) {
                @Override
                public Object onExecute(TaskManager taskManager, Object threadResult) {
                    return BookCommentApi.replyComment(commentData);
                }
            }).next(new Task(Task.RunningStatus.UI_THREAD) {
                @Override
                public Object onExecute(TaskManager taskManager, Object threadResult) {
                    dismissLoadingDialog();
                    handleCommentResult((ApiResult<BookCommentData>) threadResult);
                    return null;
                }
            }).execute();
        }
    }

    /**
     * 处理回复结果
     *
     * @param result 回复结果
     */
    private void handleCommentResult(ApiResult<BookCommentData> result) {
        if (DEBUG) {
            Logger.i("BookCommentEditActivity", "handleCommentResult: result=" + (result == null ? "null" : (result.getErrCode() + result.getErrMsg())));
        }

        // A null result, or a failed result with an empty error message, counts as failure. A
        // successful result is applied even when the server sends no message.
        if (result == null || (!result.isSuccess() && TextUtils.isEmpty(result.getErrMsg()))) {
            showToast(getString(R.string.comment_fail));
        } else {
            String errCode = result.getErrCode();
            // These two codes only produce a debug log, with no toast. A successful result with
            // one of them is still applied below.
            if (TextUtils.equals("103001", errCode) || TextUtils.equals("103002", errCode)) {
                if (DEBUG) {
                    Logger.d("BookCommentEditActivity", "handleReplyResult: need login, errorCode=" + errCode);
                }
            } else if (!TextUtils.isEmpty(result.getErrMsg())) {
                showToast(result.getErrMsg());
            }

            if (result.isSuccess()) {
                handleReplySuccess(result.getResult());
            }
        }
    }

    /**
     * 评论成功后，更新界面
     */
    private void handleReplySuccess(BookCommentData data) {
        inputView.clearText();
        if (data != null) {
            // The new reply is inserted into the page only when the page supplied an insert
            // function and the server returned comment status 1. Any other status just clears the
            // text.
            if (!TextUtils.isEmpty(insertReplyScript) && data.getCommentStatus() == 1) {
                // 执行javascript,显示评论信息
                String script = data.buildReplyScript(insertReplyScript);
                loadJavascript(script);
                if (DEBUG) {
                    Logger.i("BookCommentEditActivity", "onReplySuccess() loadJavascript= " + script);
                }
            }
            // Reply fields are reset after every successful reply so the next one does not reuse
            // the previous target.
            data.clearReplyInfo();
        }
    }

    @Override
    protected void onPageLoadSuccess(String url) {
        super.onPageLoadSuccess(url);

        // The loaded URL's parameters describe the page: whether to show the input, the callback
        // names, the thumbs-up state and the book details.
        JsonParams params = new JsonParams(url);

        boolean showReplyInput = params.getBoolean("showWriteComment");
        insertReplyScript = params.getFunction("insertReply");
        encourageScript = params.getFunction("encourage");
        // Read before createReplyInput, which uses it to set the thumbs-up button state.
        encouraged = params.getBoolean("encouraged");
        String bookId = params.getString("bookId");
        String bookName = params.getString("bookName");
        String authorName = params.getString("authorName");
        String source = params.getString("source");
        // Book fields are kept when the page leaves them empty, but root uid and mid below are
        // always overwritten, even with empty values.
        if (!TextUtils.isEmpty(bookId)) commentData.setBookId(bookId);
        if (!TextUtils.isEmpty(bookName)) commentData.setBookName(bookName);
        if (!TextUtils.isEmpty(authorName)) commentData.setAuthorName(authorName);
        if (!TextUtils.isEmpty(source)) commentData.setSource(source);
        commentData.setRootUid(params.getString("rootUid"));
        commentData.setRootMid(params.getString("rootMid"));

        if (showReplyInput) {
            createReplyInput();
        }

        View bottomViewContainer = getBottomViewContainer();
        if (bottomViewContainer != null) {
            bottomViewContainer.setVisibility(showReplyInput ? View.VISIBLE : View.GONE);
        }
        // The touch hook is installed only while the input bar exists; otherwise touches go
        // straight to the page.
        getBrowserView().setOnTouchEventDispatchListener(showReplyInput ? touchEventListener : null);

        updateMoreMenu();
    }

    private void createReplyInput() {
        // Built once. On later page loads the existing view is reused, and its thumbs-up state set
        // here is not refreshed.
        if (inputView == null) {
            inputView = new EmojiMessageInputView(this);
            inputView.setOnInputViewClickListener(inputActionListener);
            inputView.setTextChangedListener(textLengthListener);
            // The maximum reply length comes from remote config and defaults to 500; replies need
            // at least 2 characters.
            int replyMaxLimit = ConfigManager.getInstance().getInt("config_key_replyMaxLimit", 500);
            inputView.setMaxContentCount(replyMaxLimit);
            inputView.setMinContentCount(2);
            inputView.setActionText(getResources().getString(R.string.commnet_thumbup), getResources().getColorStateList(R.color.taobao_comment_thumbup_color));

            // The thumbs-up action stays clickable only until the comment is encouraged, and its
            // label follows that state.
            inputView.setExtraActionEnable(!encouraged);
            if (encouraged) {
                inputView.setActionText(getResources().getString(R.string.commnet_thumbuped), getResources().getColorStateList(R.color.taobao_comment_thumbup_color));
            } else {
                inputView.setActionText(getResources().getString(R.string.commnet_thumbup), getResources().getColorStateList(R.color.taobao_comment_thumbup_color));
            }
            addBottomView(inputView);
        }
    }

    private void updateMoreMenu() {
        if (commentData.isShowMoreComment()) {
            ActionMenuItem commentListMenuItem = getBdActionBar().findMenuItem(1);
            // Checking for an existing item with id 1 keeps repeated page loads from adding a
            // second "more comments" entry.
            if (commentListMenuItem == null) {
                commentListMenuItem = new ActionMenuItem(this, 1, getString(R.string.more_comment));
                commentListMenuItem.setVisible(true);
                getBdActionBar().addMenuItem(commentListMenuItem);
            }
        }
    }

    @Override
    public void onOptionsMenuItemSelected(ActionMenuItem actionMenuItem) {
        super.onOptionsMenuItemSelected(actionMenuItem);
        int itemId = actionMenuItem.getItemId();
        if (itemId == 1) {
            // 更多评论
            BookCommentData data = new BookCommentData();
            data.setBookId(commentData.getBookId());
            data.setBookName(commentData.getBookName());
            data.setAuthorName(commentData.getAuthorName());
            data.setSource(commentData.getSource());
            BookCommentListActivity.start(this, data);
        }
    }

    @Override
    protected WebBaseJavascriptObject createDefaultJsObject() {
        return new WebBaseJavascriptObjectWrapper(this) {
            @Override
            @JavascriptInterface
            public String replyBookComment(String params) {
                if (DEBUG) {
                    Logger.i("BookCommentEditActivity", "replyBookComment：" + params);
                }
                JsonParams jsonParams = new JsonParams(params);
                commentData.setBookId(jsonParams.getString("bookId"));
                commentData.setBookName(jsonParams.getString("bookName"));
                commentData.setAuthorName(jsonParams.getString("authorName"));
                commentData.setRootMid(jsonParams.getString("rootMid"));
                commentData.setRootUid(jsonParams.getString("rootUid"));
                commentData.setRootUserName(jsonParams.getString("rootUname"));
                commentData.setReplyType(jsonParams.getInt("replyType"));
                commentData.setReplyMid(jsonParams.getString("replyMid"));
                commentData.setReplyUid(jsonParams.getString("replyUid"));
                commentData.setReplyComment(jsonParams.getString("replyComment"));
                commentData.setReplyUserName(jsonParams.getString("replyUname"));

                // View work must run on the main thread, so showing the input is posted there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showReplyInput();
                    }
                });

                // Returns success to the page right away, before the input is actually shown.
                return new JsResult().toJsonResult(true);
            }
        };
    }

    @Override
    public void onBackPressed() {
        if (inputView != null) {
            // The input gets the back press first, for example to close its panel. The activity's
            // own back handling runs only when the input did not consume it.
            if (inputView.handleBackPress()) {
                return;
            }
        }
        handleBackPressed();
    }

    @Override
    public void onKeyboardPopup(boolean isPopup) {
        super.onKeyboardPopup(isPopup);
        if (inputView != null) {
            // Forwards keyboard visibility and height so the input can place its panel above the
            // keyboard.
            inputView.updateKeyboardState(isPopup, getKeyboardHeight());
        }
    }

    private EmojiMessageInputView.InputActionListener inputActionListener = new EmojiMessageInputView.InputActionListener() {
        @Override
        public void onSendMessage(String message) {
            commentData.setReplyContent(message);
            // Logged-out users log in first and the reply is sent afterwards. Logged-in users send
            // directly, without the ActivityChecker step.
            if (isNotLoggedIn()) {
                ensureLoginAndAct(true);
            } else {
                submitComment();
            }
            // The send event is logged whether or not the reply is actually submitted.
            StatisticsLogger.logEvent("BookCommentDetailActivity", "cl_replay");
        }

        //点赞
        @Override
        public void onExtraActionClick() {
            // Runs the page's encourage function with the user's id and photo, then disables the
            // button locally without waiting for any reply from the page.
            String script = buildUserParamsScript(encourageScript);
            loadJavascript(script);
            encouragedThisComment();
            StatisticsLogger.logEvent("BookCommentDetailActivity", "cl_encorage");
            if (DEBUG)
                Logger.i("BookCommentEditActivity", "onReplySuccess() loadJavascript= " + script);
        }

        @Override
        public void onInputClick() {
            StatisticsLogger.logEvent("BookCommentDetailActivity", "cl_write");
        }
    };

    private void encouragedThisComment() {
        // Same disabled state and label that createReplyInput sets when the page reports the
        // comment as already encouraged.
        inputView.setExtraActionEnable(false);
        inputView.setActionText(getResources().getString(R.string.commnet_thumbuped), getResources().getColorStateList(R.color.taobao_comment_thumbup_color));
    }

    private EmojiMessageInputView.TextLengthListener textLengthListener = new EmojiMessageInputView.TextLengthListener() {
        @Override
        public void onTextLengthReached() {
            showToast(getString(R.string.edit_full));
        }
    };

    private OnTouchEventDispatchListener touchEventListener = new OnTouchEventDispatchListener() {
        @Override
        public boolean onTouchEventDispatch(BaseWebView view, MotionEvent motionEvent) {
            // A touch that starts on the page while the keyboard or emoji panel is open closes it
            // first. The input's return value decides whether the page still receives the touch.
            // Other touches always pass through.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && inputView != null && (isKeyboardShown() || inputView.isPanelShown())) {
                return inputView.handleBackPress();
            }
            return false;
        }
    };
}
