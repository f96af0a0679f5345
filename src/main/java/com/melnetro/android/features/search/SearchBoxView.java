/*
 * Builds a search bar from an edit field, a clear control and a text button that reads either
 * cancel or search, and forwards its editing, focus, IME and click events to one
 * SearchBoxCallback. A status value set through setStatus decides whether updateViews shows the
 * clear control and the search label; updateViews also rewrites the field unless told to skip it.
 * Text changes flow from the field's TextWatcher into updateViews and then to the callback, so the
 * callback sees the text after the controls have been refreshed. Taps on the field and on the
 * clear control are also reported to StatisticsLogger.
 */
package com.melnetro.android.features.search;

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

import com.melnetro.android.AppConfig;
import com.melnetro.android.core.log.statistics.logger.StatisticsLogger;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.OnSingleClickListener;

import java.util.HashMap;

/**
 * 搜索框
 */
public class SearchBoxView extends RelativeLayout {
    private static final boolean DEBUG = AppConfig.DEBUG;

    /**
     * Receives every forwarded event; each forwarding site checks it for null, so events that
     * arrive before setCallback are dropped.
     */
    private SearchBoxCallback callback;
    private EditText inputView;
    private View clearView;
    private TextView operateText;
    // 状态：1 请求输入焦点，2 清除输入焦点，3 不改变焦点
    private int mStatus = 2;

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

    /**
     * Inflates the layout into this view and wires all listeners, then calls updateViews with
     * empty text so the field starts empty and, with the starting status 2, the clear control is
     * hidden and the button shows cancel.
     */
    private void init(Context context) {
        setBackgroundColor(getResources().getColor(R.color
                .tab_widget_bg));
        LayoutInflater.from(context).inflate(R.layout.view_searchbox_layout, this, true);
        inputView = (EditText) findViewById(R.id.search_box_input);
        clearView = findViewById(R.id.search_box_clear);
        operateText = (TextView) findViewById(R.id.search_box_operate_text);

        inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (DEBUG) {
                    Log.d("SearchBoxView", "onEditorAction: " + actionId + " event: " + event);
                }
                // Only the go, search, send and done actions are consumed; any other action id
                // returns false so the editor keeps its default handling.
                boolean handled = false;
                switch (actionId) {
                    case EditorInfo.IME_ACTION_GO:
                    case EditorInfo.IME_ACTION_SEARCH:
                    case EditorInfo.IME_ACTION_SEND:
                    case EditorInfo.IME_ACTION_DONE:
                        handled = true;
                        if (callback != null) {
                            callback.onSearch(inputView.getText());
                        }
                        break;
                }
                return handled;
            }
        });
        inputView.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (callback != null) {
                    callback.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (callback != null) {
                    callback.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // skipInput is true because the field already holds s; writing it back from inside
                // this watcher would fire the watcher again.
                updateViews(s, true);

                if (callback != null) {
                    callback.afterTextChanged(s);
                }
            }
        });

        inputView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (callback != null) {
                    callback.onInputFocusChange(hasFocus);
                }
            }
        });
        inputView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsLogger.onEvent("BookSearchActivity", "cl_input");
            }
        });
        clearView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The keyword is read before updateViews empties the field, so the statistics
                // event reports the text that was removed.
                String keyword = TextUtils.isEmpty(inputView.getText()) ? "" : inputView.getText
                        ().toString();
                updateViews("", false);
                if (callback != null) {
                    callback.onClearClick();
                }
                HashMap<String, String> ext = new HashMap<>();
                ext.put("key", keyword);
                StatisticsLogger.onEventWithParams("BookSearchActivity", "cl_clear", ext);
            }
        });
        operateText.setText(TextUtils.isEmpty(inputView.getText()) ? R.string.search_cancel : R
                .string.search_dosearch);
        operateText.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // With empty text, or while status is 2, the button cancels and passes the current
                // text or an empty string; otherwise it searches. Example: status 3 with text
                // 'abc' calls onSearch with 'abc', while status 2 with the same text calls
                // onCancel with 'abc'.
                if (TextUtils.isEmpty(inputView.getText()) || mStatus == 2) {
                    if (callback != null) {
                        callback.onCancel(TextUtils.isEmpty(inputView.getText()) ? "" : inputView
                                .getText().toString());
                    }
                } else {
                    if (callback != null) {
                        callback.onSearch(inputView.getText());
                    }
                }
            }
        });
        updateViews("", false);
    }

    public void setCallback(SearchBoxCallback callback) {
        this.callback = callback;
    }

    /**
     * Status 1 requests focus and 2 clears it; any other value, such as 3, leaves focus alone but
     * is still stored and changes how updateViews draws the controls. Focus listeners can run
     * during these calls, before mStatus holds the new value.
     */
    public void setStatus(int status) {
        switch (status) {
            case 1:
                inputView.requestFocus();
                break;
            case 2:
                inputView.clearFocus();
                break;
        }
        mStatus = status;
    }

    public boolean hasInputFocus() {
        return inputView.hasFocus();
    }

    public CharSequence getText() {
        return inputView.getText();
    }

    /**
     * Package-private so SearchLayout can refresh the controls. Status 1 or 3 shows the clear
     * control and the search label only for non-empty s; status 2 always hides clear and shows
     * cancel; other values leave both untouched. When skipInput is false the field is set to s and
     * the cursor moved to its end.
     */
    void updateViews(CharSequence s, boolean skipInput) {
        if (DEBUG) {
            Log.d("SearchBoxView", "updateViews text: " + s + " ignoreInputView: " + skipInput);
        }
        if (!skipInput) {
            inputView.setText(s);
            inputView.setSelection(inputView.getText().length());
        }
        switch (mStatus) {
            case 1:
            case 3:
                if (TextUtils.isEmpty(s)) {
                    clearView.setVisibility(INVISIBLE);
                    operateText.setText(R.string.search_cancel);
                } else {
                    clearView.setVisibility(VISIBLE);
                    operateText.setText(R.string.search_dosearch);
                }
                break;
            case 2:
                clearView.setVisibility(INVISIBLE);
                operateText.setText(R.string.search_cancel);
                break;
        }
    }

    public void setText(CharSequence text) {
        // Skips the write when the text is already equal, which avoids a needless text-change
        // cycle and cursor move.
        if (!TextUtils.equals(inputView.getText(), text)) {
            updateViews(text, false);
        }
    }

    public void setInputMaxLength(int length) {
        // Replaces any filters already on the field with this single length filter.
        inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
    }

    /**
     * 设置搜索词默认的hint
     */
    public void setSeachTextHint(String hint) {
        inputView.setHint(hint);
    }

    /**
     * Extends TextWatcher so the three text events reach the callback with the same arguments the
     * field reports.
     */
    public interface SearchBoxCallback extends TextWatcher {
        public void onInputFocusChange(boolean hasFocus);

        public void onCancel(String hint);

        public void onSearch(CharSequence key);

        public void onClearClick();
    }

}
