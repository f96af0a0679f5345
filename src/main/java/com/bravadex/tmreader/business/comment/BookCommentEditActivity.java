/*
 * Screen for writing a book review with an optional title and a required body. It is opened either
 * with intent extras built from a JSON object, or with a CommentInfo and a result callback passed
 * through TempStore under fixed keys. loadContent resolves the CommentInfo, builds the views,
 * restores any saved draft for the book and focuses the title field. Both text watchers recompute
 * trimmed lengths on each edit and enable the send item only when both lengths pass their checks.
 * Sending runs a three-step task chain (UI, worker, UI); on success the fields are cleared, the
 * callback is notified, the list screen opens and this screen finishes, so the draft save in
 * onDestroy then deletes the draft.
 */
package com.bravadex.tmreader.business.comment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravadex.android.ui.emoji.EmojiSlidePageView;
import com.bravadex.android.ui.emoji.EmojiconEditText;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.LogUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.a.TempStore;
import com.bravadex.tmreader.app.ActionBar;
import com.bravadex.tmreader.app.ActivityUtils;
import com.bravadex.tmreader.app.MelneTroApplication;
import com.bravadex.tmreader.common.account.AccountHelper;
import com.bravadex.tmreader.common.config.BookMarkLimitConfig;
import com.bravadex.tmreader.common.framework.page.ActionBarActivity;
import com.bravadex.tmreader.common.jump.UrlUtils;
import com.bravadex.tmreader.common.log.statistics.api.UTRecordApi;
import com.bravadex.tmreader.common.network.model.ApiResult;
import com.bravadex.tmreader.common.utils.ToastHelper;
import com.bravadex.tmreader.ui.BookCoverView2;
import com.bravadex.tmreader.ui.SafeClickListener;
import com.bravadex.tmreader.ui.menu.MenuItem;
import com.melnetro.android.AppConfig;
import com.melnetro.android.main.R;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * 写书评页面
 */
public class BookCommentEditActivity extends ActionBarActivity {
    private static final String TAG = CommonUtils.addPackagePrefix("BookCommentEditActivity");
    private final static boolean DEBUG = AppConfig.DEBUG;
    private EmojiconEditText commentEdit;
    private ImageView emojiButton;
    private EmojiSlidePageView emojiPage;
    private BookCoverView2 bookCover;
    private TextView bookTitleView;
    private TextView authorNameView;
    private EditText titleEdit;

    private TextView tipsView;

    private MenuItem sendItem;
    private CommentInfo commentInfo;
    private CommentCallback resultListener;

    /**
     * Drafts are stored and looked up by book id, one write draft per book.
     */
    private BookCommentDraftHelper draftStore = new BookCommentDraftHelper();

    /**
     * Default only; initViews replaces it with the configured value before it is used for the
     * input filter, the counter, the toast and the validity check.
     */
    private int maxCommentLength = 300;
    /**
     * Fixed cap used both by the title input filter and as the upper bound in isTitleLengthValid.
     */
    private int maxTitleLength = 30;

    /**
     * Passes a null listener, so a successful post notifies nobody and only opens the list screen.
     */
    public static void open(Activity activity, CommentInfo commentInfo) {
        openWithListener(activity, commentInfo, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setWatchKeyboardStatusFlag(true);
        setLoginCheckEnabled(true);
        super.onCreate(savedInstanceState);
        showActionBarShadow(false);
    }

    /**
     * Copies each JSON value into the intent as a string extra, URL-decoded as UTF-8; e.g.
     * {"bookId": 12} becomes the extra bookId = "12". Any exception ends the loop with only a log
     * line, so keys already copied stay in the intent and later ones are dropped.
     */
    private static void putJsonExtras(Intent intent, JSONObject json) {
        if (intent == null || json == null) {
            return;
        }

        try {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object val = json.get(key);
                if (val == null) {
                    continue;
                }
                intent.putExtra(key, UrlUtils.decode(String.valueOf(val), "UTF-8"));
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "processIntentParams:" + json);
        }
    }

    /**
     * JSON keys become extras one to one, so callers must use the names loadContent reads: bookId,
     * bookName, authorName, source and bookCoverImg. No TempStore entries are written here.
     */
    public static void openWithJson(final Activity activity, final JSONObject json) {
        AccountHelper.runAfterLogin(activity, new Runnable() {
            @Override
            public void run() {
                Intent newIntent = new Intent(activity, BookCommentEditActivity.class);
                putJsonExtras(newIntent, json);
                ActivityUtils.startActivitySafely(activity, newIntent);
            }
        });
    }

    public static void openWithListener(final Activity activity, final CommentInfo commentInfo, final CommentCallback resultListener) {
        AccountHelper.runAfterLogin(activity, new Runnable() {
            @Override
            public void run() {
                // These key literals must match the ones loadContent passes to TempStore.get.
                final String KEY_COMMENT_DATA = "comment_data";
                final String KEY_LISTENER_DATA = "comment_listener";
                // Entries from an earlier open are removed before the new info and listener are
                // stored.
                TempStore.remove(KEY_COMMENT_DATA);
                TempStore.remove(KEY_LISTENER_DATA);
                TempStore.put(KEY_COMMENT_DATA, commentInfo);
                TempStore.put(KEY_LISTENER_DATA, resultListener);

                Intent newIntent = new Intent(activity, BookCommentEditActivity.class);
                ActivityUtils.startActivitySafely(activity, newIntent);
                ActivityUtils.transitionRight();
            }
        });
    }

    @Override
    protected void loadContent() {
        super.loadContent();
        // Intent extras are tried first; the TempStore info is used only when the extras give no
        // bookId, so extras with a bookId win even if TempStore also holds data.
        final Intent intent = getIntent();
        if (intent != null) {
            String bookId = intent.getStringExtra("bookId");
            String bookName = intent.getStringExtra("bookName");
            String authorName = intent.getStringExtra("authorName");
            String source = intent.getStringExtra("source");
            String bookCoverImg = intent.getStringExtra("bookCoverImg");

            commentInfo = new CommentInfo();
            commentInfo.setBookId(bookId);
            commentInfo.setBookName(bookName);
            commentInfo.setAuthorName(authorName);
            commentInfo.setSource(source);
            // The cover image URL is carried in the quotedTitle field; initViews later passes it
            // to bookCover.setImageUrl.
            commentInfo.setQuotedTitle(bookCoverImg);
        }

        if (commentInfo == null || TextUtils.isEmpty(commentInfo.getBookId())) {
            commentInfo = (CommentInfo) TempStore.get("comment_data");
        }

        // The listener is taken from TempStore on both paths, including when the info came from
        // intent extras.
        resultListener = (CommentCallback) TempStore.get("comment_listener");

        // With no book id there is nothing to post against or key a draft by, so the screen closes
        // before any layout is set; saveDraft then returns early in onDestroy because commentEdit
        // is still null.
        if (commentInfo == null || TextUtils.isEmpty(commentInfo.getBookId())) {
            this.finish();
            ToastHelper.show(R.string.params_invalid);
            return;
        }
        setContentView(R.layout.activity_book_comment_edit);
        initViews();
        // Must follow initViews: setText on the fields fires the watchers added there, which
        // update the counter and send state (updateSendButton just returns if the menu item does
        // not exist yet).
        loadDraft();
        setViewFocusable(titleEdit, true);
        MelneTroApplication.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                CommonUtils.showSoftInput(getApplication(), titleEdit);
            }
        }, 280);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * A draft whose title and comment are both empty is ignored. The comment cursor is capped at
     * maxCommentLength because the length filter may cut a longer saved comment; e.g. a
     * 350-character draft with a 300 limit is cut to 300, and the cursor goes to 300.
     */
    private void loadDraft() {
        CommentDraft draft = draftStore.loadWriteDraft(commentInfo.getBookId());
        if (draft == null || (TextUtils.isEmpty(draft.getComment()) && TextUtils.isEmpty(draft.getTitle()))) {
            return;
        }

        String comment = draft.getComment();
        commentEdit.setText(comment);
        commentEdit.setSelection(Math.min(comment.length(), maxCommentLength));

        String title = draft.getTitle();
        titleEdit.setText(title);
        try {
            // Uses the length of the text actually in the field, which is already filtered to at
            // most maxTitleLength.
            titleEdit.setSelection(titleEdit.getText().length());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns early if the views were never built or there is no book id. Raw, untrimmed text is
     * stored; when both fields are empty the book's draft is deleted instead. Score is always 0.
     */
    private void saveDraft() {
        if (commentEdit == null || commentInfo == null || TextUtils.isEmpty(commentInfo.getBookId())) {
            return;
        }

        String title = titleEdit.getText().toString();
        String comment = commentEdit.getText().toString();
        String bookId = commentInfo.getBookId();
        if (TextUtils.isEmpty(comment) && TextUtils.isEmpty(title)) {
            draftStore.deleteWriteDraft(bookId);
            return;
        }
        CommentDraft draft = new CommentDraft();
        draft.setTitle(title);
        draft.setComment(comment);
        draft.setBookId(bookId);
        draft.setScore(0);
        draftStore.saveWriteDraft(draft);
    }

    @Override
    protected void onDestroy() {
        // Saving on destroy keeps unsent text whichever way the screen is left.
        saveDraft();
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Hides the soft keyboard before the window goes away, on every finish path, including the
        // invalid-parameter exit.
        CommonUtils.hideSoftInput(this, findViewById(android.R.id.content));
        super.finish();
    }

    @Override
    public void onBackPressed() {
        handleBackWithKeyboard();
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

        commentEdit.setEmojiconSize(CommonUtils.dip2px(this, 20));

        BookMarkLimitConfig cfg = BookMarkLimitConfig.getInstance();
        // Read from BookMarkLimitConfig with 300 as fallback; this must happen before the filter
        // is set and before updateNumberTips shows the limit.
        maxCommentLength = cfg.getInt("config_key_commentMaxLimit", 300);
        commentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxCommentLength)});
        titleEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxTitleLength)});
        // Both lengths are recomputed because the send state depends on the two fields together.
        // The toast fires when the trimmed title reaches maxTitleLength, which the filter allows
        // only at the cap.
        titleEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int titleLen = getTrimmedLength(titleEdit);
                int commentLen = getTrimmedLength(commentEdit);
                updateSendButton(titleLen, commentLen);
                if (titleLen >= maxTitleLength) {
                    ToastHelper.show(R.string.edit_full);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Sets the counter once before any edit; afterwards only commentWatcher updates it.
        updateNumberTips(commentEdit.getText().length());

        emojiButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onValidClick(View v) {
                // Toggles between emoji panel and soft keyboard so that only one of them is shown
                // at a time.
                if (emojiPage.isShown()) {
                    showEmojiPanel(false);
                    CommonUtils.showSoftInput(BookCommentEditActivity.this, commentEdit);
                } else {
                    CommonUtils.hideSoftInput(BookCommentEditActivity.this, commentEdit);
                    showEmojiPanel(true);
                }
            }
        });
        // The emoji panel inserts into the comment field only, never into the title.
        emojiPage.setEmojiconEditText(commentEdit);

        commentEdit.addTextChangedListener(commentWatcher);

        bookCover.setImageUrl(commentInfo.getQuotedTitle());
        bookTitleView.setText(commentInfo.getBookName());
        authorNameView.setText(commentInfo.getAuthorName());
        // Focus gain and click each record a statistics event; the comment and title fields use
        // separate event names.
        commentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    UTRecordApi.recordEvent("BookCommentEditActivity", "cl_write_comment");
                }
            }
        });
        commentEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UTRecordApi.recordEvent("BookCommentEditActivity", "cl_write_comment");
            }
        });
        titleEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    UTRecordApi.recordEvent("BookCommentEditActivity", "cl_write_title");
                }
            }
        });
        titleEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UTRecordApi.recordEvent("BookCommentEditActivity", "cl_write_title");
            }
        });
        initBookInfoView();
    }

    private void initBookInfoView() {
        findViewById(R.id.book_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UTRecordApi.recordEvent("BookCommentEditActivity", "cl_book_info");
            }
        });
    }

    private void setViewFocusable(View view, boolean focusable) {
        if (view == null) {
            return;
        }

        view.setFocusable(focusable);
        view.setFocusableInTouchMode(focusable);
        if (focusable) {
            view.requestFocus();
        } else {
            view.clearFocus();
        }
    }

    /**
     * Send state and the toast use trimmed length, while the counter and its colour use the raw
     * length in afterTextChanged. E.g. with a 300 limit, 300 characters ending in spaces give the
     * warning colour but no toast.
     */
    private TextWatcher commentWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            final int titleLen = getTrimmedLength(titleEdit);
            final int commentLen = getTrimmedLength(commentEdit);
            updateSendButton(titleLen, commentLen);
            if (commentLen >= maxCommentLength) {
                ToastHelper.show(R.string.edit_full);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            int len = s.length();
            if (len < maxCommentLength) {
                tipsView.setTextColor(ContextCompat.getColor(tipsView.getContext(), R.color.edit_text_color_hint));
            } else {
                tipsView.setTextColor(ContextCompat.getColor(tipsView.getContext(), R.color.common_yellow_day));
            }
            updateNumberTips(len);
        }
    };

    private void updateNumberTips(final int len) {
        // The format string receives the current raw length and the limit as its two arguments.
        tipsView.setText(getString(R.string.edit_book_comment_number_tips, len, maxCommentLength));
    }

    /**
     * When opening, the panel takes the keyboard height if one is known (greater than 0),
     * otherwise it keeps its layout height. The button shows a keyboard icon while the panel is
     * open and an emoji icon when it is closed.
     */
    private void showEmojiPanel(final boolean show) {
        if (show) {
            emojiButton.setImageResource(R.drawable.input_keyboard_icon_selector);

            final int KeyboardHeight = getKeyboardHeight();
            if (KeyboardHeight > 0) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) emojiPage.getLayoutParams();
                lp.height = KeyboardHeight;
            }
            emojiPage.show();
        } else {
            emojiPage.dismiss();
            emojiButton.setImageResource(R.drawable.input_emoji_icon_selector);
        }
    }

    @Override
    public void onKeyboardPopup(boolean isFull) {
        super.onKeyboardPopup(isFull);
        if (isFull) {
            // 打开了键盘，就把表情隐藏了
            showEmojiPanel(false);
        }
    }

    @Override
    public void onCreateOptionsMenuItems(ActionBar bdActionBar) {
        super.onCreateOptionsMenuItems(bdActionBar);
        // Id 1 is what onOptionsMenuItemSelected checks for. The item starts disabled until a
        // watcher sees valid lengths.
        sendItem = new MenuItem(this, 1, getString(R.string.send));
        sendItem.setKeepOpen(true);
        sendItem.setEnabled(false);
        bdActionBar.addMenuItem(sendItem);
    }

    @Override
    public void onOptionsMenuItemSelected(MenuItem item) {
        if (item.getItemId() == 1) {
            submitComment();
            UTRecordApi.recordEvent("BookCommentEditActivity", "cl_send_comment");
        }
        super.onOptionsMenuItemSelected(item);
    }

    /**
     * updateMenuItem is called only when the enabled state actually changes, not on every
     * keystroke.
     */
    private void updateSendButton(int titleLen, int commentLen) {
        if (sendItem == null) {
            return;
        }

        if (isTitleLengthValid(titleLen) && isCommentLengthValid(commentLen)) {
            if (!sendItem.isEnabled()) {
                sendItem.setEnabled(true);
                getBdActionBar().updateMenuItem(sendItem);
            }
        } else if (sendItem.isEnabled()) {
            sendItem.setEnabled(false);
            getBdActionBar().updateMenuItem(sendItem);
        }
    }

    /**
     * Returns 0 for a missing field or text; otherwise the length after trimming, e.g. "  ab "
     * gives 2.
     */
    private int getTrimmedLength(EditText editText) {
        if (editText == null) {
            return 0;
        }

        Editable editable = editText.getText();
        if (editable == null) {
            return 0;
        }

        return editable.toString().trim().length();
    }

    /**
     * 是合法的标题长度：1) 为0时，属合法；没有输入标题时，标题为空；2) 不为0时，长度要在[2, maxTitleLength]之间
     */
    private boolean isTitleLengthValid(int len) {
        // Worked case: " a " trims to length 1 and is rejected, while an empty or all-space title
        // gives 0 and is accepted.
        return len == 0 || (len >= 2 && len <= maxTitleLength);
    }

    private boolean isCommentLengthValid(int len) {
        // Unlike the title, the comment may not be empty: 0 or 1 trimmed characters keep send
        // disabled.
        return len >= 2 && len <= maxCommentLength;
    }

    private void submitComment() {
        // Without a network connection only a toast is shown and no task is queued.
        if (!NetworkUtils.isNetworkConnected()) {
            showToast(getString(R.string.no_network));
            return;
        }

        getTaskManager().next(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object prevResult) {
                CommonUtils.hideSoftInput(BookCommentEditActivity.this, commentEdit);
                showLoadingDialog(getString(R.string.sending));
                return null;
            }
        }).next(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object prevResult) {
                // Text is copied into the shared commentInfo just before posting; onCommentSaved
                // later reads its title and book fields.
                fillCommentInfo();
                return CommentPoster.postComment(commentInfo);
            }
        }).next(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object prevResult) {
                dismissLoadingDialog();
                // prevResult is the value returned by CommentPoster.postComment in the worker
                // step.
                handleCommentResult((ApiResult<CommentInfo>) prevResult);
                return null;
            }
        }).execute();
    }

    private void fillCommentInfo() {
        final String comment = commentEdit.getText().toString();
        final String title = titleEdit.getText().toString();
        commentInfo.setText(comment);
        commentInfo.setTitle(title);
        commentInfo.setScore(0);
    }

    /**
     * A null result or an empty message counts as failure and shows the generic failure toast,
     * even if the result is loaded. Otherwise the server message is shown, except for codes 103001
     * and 103002, and the success steps run only when isLoaded is true.
     */
    private void handleCommentResult(ApiResult<CommentInfo> result) {
        if (DEBUG) {
            LogUtils.info(TAG, "handleCommentResult: result=" + (result == null ? "null" : result.getErrCode() + result.getMessage()));
        }

        if (result != null && !TextUtils.isEmpty(result.getMessage())) {
            final String resultCode = result.getErrCode();
            if (!TextUtils.equals("103001", resultCode)
                    && !TextUtils.equals("103002", resultCode)) {
                showToast(result.getMessage());
            } else if (DEBUG) {
                LogUtils.debug(TAG, "handleCommentResult: need login, errorCode=" + resultCode);
            }
            if (result.isLoaded()) {
                onCommentSaved(result.getResult());
            }
        } else {
            showToast(getString(R.string.comment_fail));
        }
    }

    /**
     * Clearing both fields first means the draft save in onDestroy finds them empty and deletes
     * the draft. The callback gets the item returned by the server, not the local commentInfo.
     */
    private void onCommentSaved(CommentInfo newItem) {
        commentEdit.getText().clear();
        titleEdit.getText().clear();

        if (resultListener != null && newItem != null) {
            if (DEBUG) {
                LogUtils.info(TAG, "onCommentSuccess: callBack mResultListener");
            }
            resultListener.onResult(newItem);
        }

        // BookCommentListActivity.open puts only bookId, bookName, authorName and source into its
        // intent.
        final CommentInfo params = new CommentInfo();
        params.setBookId(commentInfo.getBookId());
        params.setBookName(commentInfo.getBookName());
        params.setAuthorName(commentInfo.getAuthorName());
        params.setSource(commentInfo.getSource());
        params.setTitle(commentInfo.getTitle());
        BookCommentListActivity.open(this, params);
        finish();
    }
}
