/*
 * Screen for writing a book comment with a title, a body and an emoji panel. Launch data and an
 * optional listener pass through ObjectCache under two keys, or arrive as intent extras. Once
 * login is ready, the screen builds its views and restores any draft saved for the book, and
 * onDestroy saves the draft again. The send item is enabled only when the trimmed body length is
 * in range. Sending runs as a three-step TaskManager chain: it shows a loading dialog, posts the
 * comment on a worker thread, then handles the result. On success it notifies the listener, opens
 * the comment list for the same book and finishes.
 */
package com.melnetro.android.features.comment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravadex.android.utils.Logger;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.ThreadUtils;
import com.bravadex.android.utils.cache.ObjectCache;
import com.melnetro.android.AppConfig;
import com.melnetro.android.app.ActionBar;
import com.melnetro.android.app.ActionBarActivity;
import com.melnetro.android.app.ActivityHelper;
import com.melnetro.android.app.MelneTroApplication;
import com.melnetro.android.common.ToastUtils;
import com.melnetro.android.core.log.statistics.event.StatisticsLogger;
import com.melnetro.android.core.network.response.ApiResult;
import com.melnetro.android.features.config.OnlineConfig;
import com.melnetro.android.main.R;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;
import com.melnetro.android.ui.BookCoverView2;
import com.melnetro.android.ui.OnSingleClickListener;
import com.melnetro.android.ui.menu.ActionMenuItem;
import com.melnetro.android.ui.emoji.EmojiSlidePageView;
import com.melnetro.android.ui.emoji.EmojiconEditText;

public class BookCommentEditActivity extends ActionBarActivity {
    private static final String TAG = ThreadUtils.buildTag("BookCommentEditActivity");
    private static final boolean DEBUG = AppConfig.DEBUG;
    /**
     * Cache keys written by start and read back in onLoginReady, so the screen gets the comment
     * data and listener without putting them in the intent.
     */
    private static final String OBJCACHE_COMMENT_DATA = "comment_data";
    private static final String OBJCACHE_COMMENT_LISTENER = "comment_listener";

    private BookCommentData commentData;
    private CommentListener listener;
    /**
     * Drafts are stored and looked up by book id, so each book keeps at most the one draft that
     * saveDraft last wrote or deleted.
     */
    private CommentDraftStore draftStore = new CommentDraftStore();

    /**
     * The default of 1000 is replaced in initViews by the online config value. That value drives
     * the body's length filter, the send-enable range, the full toast and the counter text.
     */
    private int maxLength = 1000; // 最大字数
    private int titleMaxLength = 20;
    private EmojiconEditText commentEdit;
    private EditText titleEdit;
    private TextView tipsView;

    private ImageView emojiButton;
    private EmojiSlidePageView emojiPage;

    private TextView bookTitleView;
    private TextView authorNameView;
    private BookCoverView2 bookCover;

    /**
     * Stays null until the action bar calls onCreateOptionsMenuItems, which is why commentWatcher
     * returns early while it is null.
     */
    private ActionMenuItem sendMenuItem;

    /**
     * 编辑评论页面
     */
    public static void start(Activity activity, BookCommentData commentData) {
        start(activity, commentData, null);
    }

    /**
     * 编辑评论页面
     */
    public static void start(Activity activity, BookCommentData commentData, CommentListener listener) {
        // Both keys are cleared before the new entries are put, so nothing from an earlier launch
        // survives, whatever put does with a null listener.
        ObjectCache.remove(OBJCACHE_COMMENT_DATA);
        ObjectCache.remove(OBJCACHE_COMMENT_LISTENER);

        ObjectCache.put(OBJCACHE_COMMENT_DATA, commentData);
        ObjectCache.put(OBJCACHE_COMMENT_LISTENER, listener);

        // The intent carries no extras, so onLoginReady finds no book id in them and falls back to
        // the cached data.
        Intent intent = new Intent(activity, BookCommentEditActivity.class);
        ActivityHelper.startActivity(activity, intent);
        ActivityHelper.applyOpenTransition();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both flags are set before super.onCreate, so they are already in place when the base
        // class's onCreate runs.
        setWatchKeyboardStatusFlag(true);
        setLoginCheckEnabled(true);

        super.onCreate(savedInstanceState);
        showActionBarShadow(false);
    }

    @Override
    protected void onLoginReady() {
        super.onLoginReady();

        // Intent extras take priority: a BookCommentData is built from them whenever an intent
        // exists. When that yields no book id, the object is replaced by the cached one.
        Intent intent = getIntent();
        if (intent != null) {
            String bookId = intent.getStringExtra("bookId");
            String bookName = intent.getStringExtra("bookName");
            String authorName = intent.getStringExtra("authorName");
            String source = intent.getStringExtra("source");
            String bookCoverImg = intent.getStringExtra("bookCoverImg");

            commentData = new BookCommentData();
            commentData.setBookId(bookId);
            commentData.setBookName(bookName);
            commentData.setAuthorName(authorName);
            commentData.setSource(source);
            commentData.setBookCover(bookCoverImg);
        }

        if (commentData == null || TextUtils.isEmpty(commentData.getBookId())) {
            commentData = (BookCommentData) ObjectCache.get(OBJCACHE_COMMENT_DATA);
        }
        // The listener is always read from the cache, even when the comment data came from the
        // intent extras.
        listener = (CommentListener) ObjectCache.get(OBJCACHE_COMMENT_LISTENER);

        // Without a book id there is nothing to comment on or key a draft by, so the screen closes
        // and shows an invalid-parameter toast. The views are never built, which is why saveDraft
        // checks commentEdit for null.
        if (commentData == null || TextUtils.isEmpty(commentData.getBookId())) {
            finish();
            ToastUtils.show(R.string.params_invalid);
            return;
        }

        setContentView(R.layout.activity_book_comment_edit);

        // initViews must run before loadDraft. It finds the edit views, installs the length
        // filters and reads the configured maxLength, all of which loadDraft relies on.
        initViews();
        loadDraft();

        // 延迟获取焦点并弹出键盘
        MelneTroApplication.getMainHandler().postDelayed(new Runnable() {
            public void run() {
                // initViews made the title unfocusable. This call makes it focusable again and
                // focuses it 280 ms after the layout is set, then opens the keyboard on it.
                setViewFocus(titleEdit, true);
                ThreadUtils.showSoftInput(getApplication(), titleEdit);
            }
        }, 280);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 获取草稿，如果有的话，设置成初始值
     */
    private void loadDraft() {
        // A draft is applied only if its comment or its title is non-empty. Otherwise the fields
        // keep their empty start.
        CommentDraft draft = draftStore.getDraft(commentData.getBookId());
        if (draft != null) {
            if (!TextUtils.isEmpty(draft.getComment()) || !TextUtils.isEmpty(draft.getTitle())) {
                String comment = draft.getComment();
                commentEdit.setText(comment);
                // The body's length filter also applies to setText, so a longer draft is cut to
                // maxLength, and min keeps the cursor in range. For example, a 1200-character
                // draft with maxLength 1000 is stored as 1000 characters, and the cursor goes to
                // 1000.
                commentEdit.setSelection(Math.min(comment.length(), maxLength));
                String title = draft.getTitle();
                titleEdit.setText(title);
            }
        }
    }

    private void saveDraft() {
        if (commentEdit == null || commentData == null || TextUtils.isEmpty(commentData.getBookId())) {
            return;
        }

        String title = titleEdit.getText().toString();
        String comment = commentEdit.getText().toString();
        String bookId = commentData.getBookId();
        // With both fields empty, the book's draft is deleted instead of saved. After a successful
        // send, handleCommentSuccess clears both fields, so the finish that follows removes the
        // draft.
        if (TextUtils.isEmpty(comment) && TextUtils.isEmpty(title)) {
            draftStore.deleteDraft(bookId);
        } else {
            CommentDraft draft = new CommentDraft();
            draft.setTitle(title);
            draft.setComment(comment);
            draft.setBookId(bookId);
            draft.setStatus(0);
            draftStore.saveDraft(draft);
        }
    }

    @Override
    protected void onDestroy() {
        // The draft is saved on every destroy, whether the user backed out or the comment was
        // sent.
        saveDraft();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        handleBackPressed();
    }

    private void initViews() {
        commentEdit = (EmojiconEditText) findViewById(R.id.edit_book_comment_edit);
        tipsView = (TextView) findViewById(R.id.edit_book_comment_tips);

        emojiButton = (ImageView) findViewById(R.id.edit_book_comment_emoji_button);
        emojiPage = (EmojiSlidePageView) findViewById(R.id.edit_book_comment_emoji_page);

        bookCover = (BookCoverView2) findViewById(R.id.comment_book_cover);
        bookTitleView = (TextView) findViewById(R.id.comment_book_title);
        authorNameView = (TextView) findViewById(R.id.comment_book_author_name);

        titleEdit = (EditText) findViewById(R.id.comment_edit_title);

        commentEdit.setEmojiconSize(ThreadUtils.dip2px(this, 20f));

        // The configured limit replaces the default before the filter is built. Later checks in
        // the watcher and the counter compare against this same value.
        maxLength = OnlineConfig.getInstance().getInt("config_key_commentMaxLimit", 1000);
        commentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});

        titleEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(titleMaxLength)});
        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The title filter caps the raw text at 20 characters, while this check uses the
                // trimmed length. The toast appears once 20 non-space characters are reached, for
                // example on typing the 20th letter.
                int length = s.toString().trim().length();
                if (length >= titleMaxLength) {
                    ToastUtils.show(R.string.edit_full);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The counter text is set once here, before commentWatcher is attached, so it is right
        // from the start. After that, afterTextChanged keeps it current.
        int count = commentEdit.getText().length();
        updateTipsText(count);

        emojiButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The button switches between the emoji panel and the soft keyboard. The keyboard
                // is hidden before the panel is shown, and the panel is hidden before the keyboard
                // is shown.
                if (emojiPage.isShown()) {
                    toggleEmojiPanel(false);

                    // 隐藏表情面板后显示系统键盘
                    ThreadUtils.showSoftInput(BookCommentEditActivity.this, commentEdit);
                } else {
                    ThreadUtils.hideSoftInput(BookCommentEditActivity.this, commentEdit);
                    toggleEmojiPanel(true);
                }
            }
        });

        // 使用emojicon控件
        emojiPage.setEmojiconEditText(commentEdit);

        commentEdit.addTextChangedListener(commentWatcher);

        bookCover.setImageUrl(commentData.getBookCover());
        bookTitleView.setText(commentData.getBookName());
        authorNameView.setText(commentData.getAuthorName());

        // Both views start out unfocused and unfocusable. The delayed runnable in onLoginReady
        // later gives focus back to the title.
        setViewFocus(emojiPage, false);
        setViewFocus(titleEdit, false);

        commentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The write-comment click is logged both on gaining focus and on a tap, so one
                    // interaction can log it twice. The title below works the same way.
                    StatisticsLogger.logClick("BookCommentEditActivity", "cl_write_comment");
                }
            }
        });
        commentEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsLogger.logClick("BookCommentEditActivity", "cl_write_comment");
            }
        });

        titleEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    StatisticsLogger.logClick("BookCommentEditActivity", "cl_write_title");
                }
            }
        });
        titleEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsLogger.logClick("BookCommentEditActivity", "cl_write_title");
            }
        });

        findViewById(R.id.book_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsLogger.logClick("BookCommentEditActivity", "cl_book_info");
            }
        });
    }

    // 设置view是否接收触摸事件，是否获取焦点
    private void setViewFocus(View view, boolean focus) {
        if (view != null) {
            view.setFocusable(focus);
            view.setFocusableInTouchMode(focus);
            if (focus) {
                view.requestFocus();
            } else {
                view.clearFocus();
            }
        }
    }

    /**
     * Keeps the send item and the counter in step with the body text. The send check uses the
     * trimmed length, while the counter uses the raw length.
     */
    private TextWatcher commentWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (sendMenuItem == null)
                return;

            int length = s.toString().trim().length();
            // Send is allowed only for a trimmed length from 2 to maxLength. For example, " a "
            // trims to 1 and disables send, while "ab" enables it. The action bar is updated only
            // when the enabled state actually changes.
            if (length < 2 || length > maxLength) { // 评论不能少于两个字且不能超过最大限制
                if (sendMenuItem.isEnabled()) {
                    sendMenuItem.setEnabled(false);
                    getBdActionBar().updateMenuItem(sendMenuItem);
                }
            } else if (!sendMenuItem.isEnabled()) {
                sendMenuItem.setEnabled(true);
                getBdActionBar().updateMenuItem(sendMenuItem);
            }

            if (length >= maxLength) {
                ToastUtils.show(R.string.edit_full);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The raw length, spaces included, drives the color and the count. So "a " shows a
            // count of 2 while send stays disabled, and the color switches to yellow once the
            // length reaches maxLength.
            int length = s.length();
            if (length < maxLength) {
                tipsView.setTextColor(getResources().getColor(R.color.edit_text_color_hint));
            } else {
                tipsView.setTextColor(getResources().getColor(R.color.common_yellow_day));
            }
            updateTipsText(length); // 更新字数显示
        }
    };

    /**
     * 更新提示文字
     */
    private void updateTipsText(int count) {
        // The tip string is formatted with the current count and the limit as its two arguments.
        tipsView.setText(getString(R.string.edit_book_comment_number_tips, count, maxLength));
    }

    /**
     * 切换表情面板的显示状态
     */
    private void toggleEmojiPanel(boolean framePanel) {
        if (framePanel) {
            emojiButton.setImageResource(R.drawable.input_keyboard_icon_selector);

            // When the base class reports a keyboard height above zero, the panel takes that
            // height. Otherwise it keeps its layout height.
            int keyboardHeight = getKeyboardHeight();
            if (keyboardHeight > 0) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) emojiPage.getLayoutParams();
                layoutParams.height = keyboardHeight;
            }

            emojiPage.show();
        } else {
            emojiPage.dismiss();

            emojiButton.setImageResource(R.drawable.input_emoji_icon_selector);
        }
    }

    @Override
    public void onKeyboardPopup(boolean popup) {
        super.onKeyboardPopup(popup);
        // Any keyboard popup closes the emoji panel and restores the emoji icon, so the two are
        // never open at the same time.
        if (popup) {
            toggleEmojiPanel(false);
        }
    }

    @Override
    public void onCreateOptionsMenuItems(ActionBar actionBar) {
        super.onCreateOptionsMenuItems(actionBar);

        // Item id 1 is the one onOptionsMenuItemSelected checks for. The item starts disabled
        // until commentWatcher sees a body of valid length.
        sendMenuItem = new ActionMenuItem(this, 1, getString(R.string.send));

        sendMenuItem.setShadowEnabled(true);
        sendMenuItem.setEnabled(false);

        actionBar.addMenuItem(sendMenuItem);
    }

    @Override
    public void onOptionsMenuItemSelected(ActionMenuItem item) {
        int itemId = item.getItemId();
        if (itemId == 1) {
            submitComment();
            // The send click is logged even when submitComment stops early for lack of network.
            StatisticsLogger.logClick("BookCommentEditActivity", "cl_send_comment");
        }
        super.onOptionsMenuItemSelected(item);
    }

    /**
     * 提交评论
     */
    private void submitComment() {
        // 检查网络，如果网络不可用，则提醒用户
        if (!NetworkUtils.isNetworkConnected()) {
            showToast(getString(R.string.no_network));
            return;
        }

        // Tasks run in the order they are added. The third task gets the second task's return
        // value as arg, as its cast to ApiResult expects.
        getTaskManager().addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object arg) {
                // 隐藏键盘，显示loading
                ThreadUtils.hideSoftInput(BookCommentEditActivity.this, commentEdit);
                showLoadingDialog(getString(R.string.sending));
                return null;
            }
        }).addTask(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object arg) {
                // The inputs are copied into commentData right before the request, so the sent
                // data holds whatever is typed when sending starts.
                fillCommentFromInputs();
                return BookCommentApi.sendComment(commentData);
            }
        }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object arg) {
                dismissLoadingDialog();
                handleCommentResult((ApiResult<BookCommentData>) arg);
                return null;
            }
        }).execute();
    }

    /**
     * 把输入框中的评论填充到评论对象中
     */
    private void fillCommentFromInputs() {
        String comment = commentEdit.getText().toString();
        String title = titleEdit.getText().toString();
        commentData.setComment(comment);
        commentData.setTitle(title);
        // Outgoing comments are always sent with status 0. The list screen's listener reacts only
        // when the returned data has status 1.
        commentData.setStatus(0);
    }

    /**
     * 处理评论结果
     */
    private void handleCommentResult(ApiResult<BookCommentData> result) {
        // The message toast is shown only when the result has a non-empty message, and success
        // handling runs for any successful result. A null result or a failed result with an empty
        // message shows the generic failure toast instead.
        if (DEBUG) {
            Logger.i(TAG, "handleCommentResult: result=" + (result == null ? "null" : result.getErrCode() + result.getErrMsg()));
        }
        if (result != null && (result.isSuccess() || !TextUtils.isEmpty(result.getErrMsg()))) {
            String errorCode = result.getErrCode();
            // For codes 103001 and 103002, no message toast is shown, only a debug log. Success
            // handling below still runs if the result is successful.
            if ("103001".equals(errorCode) || "103002".equals(errorCode)) {
                if (DEBUG) {
                    Logger.d(TAG, "handleCommentResult: need login, errorCode=" + errorCode);
                }
            } else if (!TextUtils.isEmpty(result.getErrMsg())) {
                showToast(result.getErrMsg());
            }

            // For example, a failed result with the message "x" and another code shows "x" and
            // stops here. A successful result with an empty message shows nothing and goes on to
            // success handling.
            if (result.isSuccess()) {
                BookCommentData retCommentData = result.getResult();
                handleCommentSuccess(retCommentData);
            }
        } else {
            showToast(getString(R.string.comment_fail));
        }
    }

    /**
     * 评论成功
     */
    private void handleCommentSuccess(BookCommentData retCommentData) {
        // 清除内容
        commentEdit.getText().clear();
        // Clearing both fields makes the saveDraft call in onDestroy, which follows finish below,
        // delete this book's draft.
        titleEdit.getText().clear();

        // The listener is called only when the server returned comment data. A success with no
        // result data skips it, but the screen still moves on to the list.
        if (listener != null && retCommentData != null) {
            if (DEBUG) {
                Logger.i(TAG, "onCommentSuccess: callBack mResultListener");
            }
            listener.onCommentPublished(retCommentData);
        }

        // Only the book fields and the title are copied, not the cover or the comment text.
        // BookCommentListActivity.start then passes on just the id, name, author and source as
        // extras.
        BookCommentData copyData = new BookCommentData();
        copyData.setBookId(commentData.getBookId());
        copyData.setBookName(commentData.getBookName());
        copyData.setAuthorName(commentData.getAuthorName());
        copyData.setSource(commentData.getSource());
        copyData.setTitle(commentData.getTitle());
        BookCommentListActivity.start(BookCommentEditActivity.this, copyData);
        finish();
    }
}
