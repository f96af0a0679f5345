/*
 * Builds the search input bar: an EditText, a clear button and one operate button whose label
 * switches between cancel and search. Each input event is forwarded to a single SearchBoxCallback.
 * The four IME submit actions and the operate button submit, text changes pass through after the
 * bar refreshes itself, and focus changes arrive as onFocusChange2. A status of INIT, PAUSED or
 * SEARCHING, set through setStatus, decides focus and the button states. updateViews recomputes
 * those states from the text. Clicks on the input and on the clear button are recorded under the
 * search activity's name.
 */
package com.bravadex.tmreader.business.search;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravadex.tmreader.common.log.statistics.StatisticsHelper;
import com.bravadex.tmreader.ui.SafeClickListener;
import com.melnetro.android.AppConfig;
import com.melnetro.android.main.R;

import java.util.HashMap;
import java.util.Map;

public class SearchBoxView extends RelativeLayout {

    private static final boolean DEBUG = AppConfig.DEBUG;
    private static final String TAG = "SearchBoxView";
    private EditText searchInput;
    /**
     * Single receiver of every event. It is null until setCallback, and each forwarding site
     * checks for null, so events before then are dropped.
     */
    private SearchBoxCallback callback;
    private View clearButton;

    public static interface SearchBoxCallback extends TextWatcher {
        public void onSubmit(CharSequence title);

        public void onCancel(String key);

        public void onFocusChange2(boolean hasFocus);

        public void onClear();
    }

    private TextView operateButton;
    private static final int INIT = 1;
    private static final int PAUSED = 2;
    private static final int SEARCHING = 3;
    /**
     * Starting as PAUSED means the updateViews call at the end of init shows the cancel label with
     * the clear button hidden.
     */
    private int mStatus = PAUSED;

    public SearchBoxView(Context context) {
        super(context);
        init(context);
    }

    public SearchBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SearchBoxView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setBackgroundColor(android.support.v4.content.ContextCompat.getColor(context, R.color.tab_widget_bg));
        // Inflated with attachToRoot true, so the bar's views become children of this layout and
        // the lookups below find them.
        LayoutInflater.from(context).inflate(R.layout.view_searchbox_layout, this, true);

        searchInput = (EditText) findViewById(R.id.search_box_input);
        clearButton = findViewById(R.id.search_box_clear);
        operateButton = (TextView) findViewById(R.id.search_box_operate_text);

        searchInput
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                            KeyEvent event) {
                        if (DEBUG) {
                            Log.d(TAG, "onEditorAction: " + actionId + " event: " + event);
                        }
                        // Any of these four IME actions submits the current text and returns true,
                        // consuming the event even when no callback is set. Other action ids
                        // return false, so the IME keeps its default handling.
                        switch (actionId) {
                            case EditorInfo.IME_ACTION_DONE:
                            case EditorInfo.IME_ACTION_GO:
                            case EditorInfo.IME_ACTION_SEARCH:
                            case EditorInfo.IME_ACTION_SEND: {
                                if (callback != null) {
                                    callback.onSubmit(searchInput.getText());
                                }
                                return true;
                            }
                        }
                        return false;
                    }
                });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
                if (callback != null) {
                    callback.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                if (callback != null) {
                    callback.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The buttons are refreshed before the callback sees the change. Passing true
                // skips rewriting the EditText, which would fire this watcher again.
                updateViews(s, true);
                if (callback != null) {
                    callback.afterTextChanged(s);
                }
            }
        });

        searchInput.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (callback != null) {
                    callback.onFocusChange2(hasFocus);
                }
            }
        });

        searchInput.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsHelper.UTRecordApi.recordEvent(
                        BookSearchActivity.class.getSimpleName(),
                        "cl_input");
            }
        });

        clearButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onValidClick(View v) {
                // Read before updateViews empties the field, so the statistics event carries the
                // text that was cleared, or an empty string.
                String key = TextUtils.isEmpty(searchInput.getText()) ? ""
                        : searchInput.getText().toString();

                // Writing the empty text fires the watcher, so the callback receives
                // afterTextChanged before onClear.
                updateViews("", false);
                if (callback != null) {
                    callback.onClear();
                }

                Map<String, String> m = new HashMap<>(5);
                m.put("key", key);
                StatisticsHelper.UTRecordApi.recordEventWithParams(
                        BookSearchActivity.class.getSimpleName(),
                        "cl_clear",
                        m);
            }
        });

        // Provisional label; updateViews at the end of init sets it again from the status.
        operateButton.setText(TextUtils.isEmpty(searchInput.getText()) ? R.string.search_cancel
                : R.string.search_dosearch);
        operateButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onValidClick(View v) {
                // Submits only when there is text and the status is not PAUSED. For example,
                // SEARCHING with "abc" submits "abc". PAUSED with the same text, or any status
                // with an empty field, calls onCancel with the text or an empty string instead.
                if (!TextUtils.isEmpty(searchInput.getText()) && mStatus != PAUSED) {
                    if (callback != null) {
                        callback.onSubmit(searchInput.getText());
                    }
                    return;
                }

                if (callback != null) {
                    callback.onCancel(TextUtils.isEmpty(searchInput.getText()) ? "" : searchInput.getText().toString());
                }
            }
        });

        // Empties the field through the watcher and leaves the PAUSED look until setStatus and a
        // later updateViews change it.
        updateViews("", false);
    }

    public void setCallback(SearchBoxCallback callback) {
        this.callback = callback;
    }

    /**
     * INIT requests focus, PAUSED clears it, and SEARCHING leaves focus as it is. Any value is
     * stored, but the buttons are not redrawn here; that waits for the next updateViews.
     */
    public void setStatus(int status) {
        switch (status) {
            case INIT: {
                searchInput.requestFocus();
            }
            break;
            case PAUSED: {
                searchInput.clearFocus();
            }
            break;
        }
        mStatus = status;
    }

    public boolean hasInputFocus() {
        return searchInput.hasFocus();
    }

    public CharSequence getText() {
        return searchInput.getText();
    }

    /**
     * With ignoreInputView false, the text is written into the field, which runs this method again
     * through the watcher, and the cursor moves to the end ("abc" puts it at 3). setSelection uses
     * the given text's length, which can exceed the field's if the LengthFilter from
     * setInputMaxLength cut it; the exception is printed and ignored. In INIT or SEARCHING, empty
     * text shows cancel and hides clear, and other text shows search and clear. PAUSED always
     * shows cancel with clear hidden.
     */
    void updateViews(CharSequence text, boolean ignoreInputView) {
        if (DEBUG) {
            Log.d(TAG, "updateViews text: " + text + " ignoreInputView: " + ignoreInputView);
        }
        if (!ignoreInputView) {
            searchInput.setText(text);
            try {
                searchInput
                        .setSelection(TextUtils.isEmpty(text) ? 0 : text.length());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        switch (mStatus) {
            case INIT:
            case SEARCHING:
                if (TextUtils.isEmpty(text)) {
                    clearButton.setVisibility(View.INVISIBLE);
                    operateButton.setText(R.string.search_cancel);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                    operateButton.setText(R.string.search_dosearch);
                }
                break;
            case PAUSED:
                clearButton.setVisibility(View.INVISIBLE);
                operateButton.setText(R.string.search_cancel);
                break;
        }
    }

    public void setText(CharSequence text) {
        // Equal text skips the update, so repeating the current value fires no watcher event and
        // does not move the cursor.
        if (!TextUtils.equals(searchInput.getText(), text)) {
            updateViews(text, false);
        }
    }

    public void setInputMaxLength(int maxLength) {
        // Replaces any filters already set on the field with this single length limit.
        searchInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    public void setSeachTextHint(String hint) {
        searchInput.setHint(hint);
    }
}
