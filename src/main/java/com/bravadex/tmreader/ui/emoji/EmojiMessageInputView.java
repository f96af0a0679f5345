/*
 * Builds a message input bar from an inflated layout: an edit text that renders emoji, a button
 * that switches between the soft keyboard and an emoji panel, and an action button that either
 * sends the text or fires a custom action. The host must report every keyboard change through
 * onKeyboardStateChanged, which sets mKeyboardShown, keyboardHeight, the face icon, the colours
 * and the button text. Those fields then drive the text watcher's enable rule, the click routing
 * and onMeasure. onMeasure pins the view height to the input row alone, or to the row plus the
 * last keyboard height while the panel is marked visible. Results leave through
 * InputActionListener and TextLimitListener.
 */
package com.bravadex.tmreader.ui.emoji;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravadex.android.ui.emoji.EmojiSlidePageView;
import com.bravadex.android.ui.emoji.EmojiconEditText;
import com.bravadex.android.utils.ClickUtils;
import com.bravadex.android.utils.CommonUtils;
import com.melnetro.android.lib.R;

import java.nio.charset.Charset;

public class EmojiMessageInputView extends FrameLayout {

    // 当前处于的动作按钮状态
    private enum ActionState {
        KEYBOARD_NONE,
        KEYBOARD_SHOWN,
    }

    // 软键盘是否处于显示状态
    private boolean mKeyboardShown;

    // 自定义 EditText ，支持显示表情
    private EmojiconEditText editText;

    // 后缀的 ActionButton
    private TextView sendButton;

    // emoji 表情按钮
    private ImageView faceButton;

    // 表情面板
    private EmojiSlidePageView facePager;

    // 输入框组件容器
    private View inputRow;

    //动作按钮的额外的文案和颜色配置
    private String extraActionText;
    /**
     * Kept so onKeyboardStateChanged can restore the custom colours when the keyboard hides; null
     * falls back to the unselected colour selector.
     */
    private ColorStateList extraActionColors;

    // 当前内容字符的限制
    private int maxContentCount = 200;

    // 允许输出的最小字符数
    private int minContentCount = 2;

    // 默认Emoj面板都是未展开状态
    private boolean emojiPanelShown = false;

    private int pendingHeight = -1;

    // 标示是否显示了 emoji面板
    private boolean emojiPanelVisible = false;

    /**
     * Last positive height of the input row, cached in onMeasure; while it stays -1 neither height
     * rule in onMeasure applies.
     */
    private int inputRowHeight = -1;

    /**
     * Height from the last onKeyboardStateChanged call; the panel case in onMeasure needs it
     * positive, so a panel marked visible before any keyboard height was reported does not change
     * the measured height.
     */
    private int keyboardHeight = -1;

    /**
     * When true, the text watcher counts UTF-8 bytes instead of chars, via getUtf8Length.
     */
    private boolean chineseByteLengthMode;

    // 标示是否设置了 客户定制 extra action 按钮
    private boolean extraActionSet = false;

    // 标示 extra action 按钮是否有效
    private boolean extraActionEnabled = true;

    /**
     * Told each time the counted length reaches or passes maxContentCount; registered by
     * setTextChangedListener.
     */
    private TextLimitListener textLimitListener;
    private InputActionListener inputActionListener;

    // 输入框的内容变化监听器
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // The enable state is only recomputed while the keyboard is shown; with it hidden, the
            // button's enabled state comes from extraActionEnabled and the keyboard callback
            // instead.
            if (!mKeyboardShown) {
                return;
            }

            String text = s.toString().trim();
            // Trimmed text is counted, so surrounding spaces never count. In byte mode 你好 counts
            // 6, since each of the two characters is 3 UTF-8 bytes, rather than 2.
            int len = chineseByteLengthMode ? getUtf8Length(text) : text.length();
            // Both bounds are inclusive: with min 2 and max 200, lengths 2 to 200 enable the
            // button, while 1 or 201 disable it.
            if (len < minContentCount || len > maxContentCount) {
                sendButton.setEnabled(false);
            } else {
                sendButton.setEnabled(true);
            }

            if (textLimitListener != null) {
                // Fires on every change at or past the limit, not only on the edit that crosses
                // it, so the listener can be called many times in a row.
                if (len >= maxContentCount) {
                    textLimitListener.onTextLimitReached();
                }
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Only this single-argument constructor exists, so the view is built in code rather than
     * inflated from XML.
     */
    public EmojiMessageInputView(Context context) {
        super(context);
        init(context);
    }

    /**
     * 初始化 view
     */
    private void init(Context context) {
        // Inflates into this FrameLayout itself, so every findViewById below resolves against the
        // inflated children and must come after this line.
        LayoutInflater.from(context).inflate(R.layout.layout_text_emoji_input_view, this);

        // 输入框横向容器，作用是为了方便获取height
        inputRow = findViewById(R.id.rl_input);

        // 输入框组件
        editText = (EmojiconEditText) findViewById(R.id.et_send_message);

        // 切换输入法/表情的按钮
        faceButton = (ImageView) findViewById(R.id.btn_face);

        // 表情面板
        facePager = (EmojiSlidePageView) findViewById(R.id.book_comment_face_pager);
        facePager.ensureLoaded();

        // 动作按钮，支持动态替换按钮内容
        sendButton = (TextView) findViewById(R.id.btn_action);
        // 发送按钮触发的回调
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickUtils.isValidClick()) {
                    return;
                }
                if (inputActionListener != null) {
                    // With a custom action set and the keyboard hidden, a click goes to
                    // onCustomActionClick; in every other case, including when no custom action
                    // exists, the trimmed text is sent.
                    if (extraActionSet && !mKeyboardShown) {
                        inputActionListener.onCustomActionClick();
                    } else {
                        inputActionListener.onSendMessage(getSendMessage());
                    }
                }
            }
        });
        faceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickUtils.isValidClick()) {
                    return;
                }
                toggleEmojiKeyboard();
            }
        });

        facePager.setEmojiconEditText(editText);
        editText.setEmojiconSize(CommonUtils.dip2px(context, 20.0F));
        editText.addTextChangedListener(textWatcher);

        editText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the field while the panel is marked visible runs toggleEmojiKeyboard,
                // where emojiPanelShown decides whether the keyboard is requested or hidden.
                if (emojiPanelVisible) {
                    toggleEmojiKeyboard();
                }

                if (inputActionListener != null) {
                    inputActionListener.onInputClick();
                }
            }
        });
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus gain reports onInputClick just as a tap does, so a tap that also moves
                // focus can notify the listener twice.
                if (hasFocus && inputActionListener != null) {
                    inputActionListener.onInputClick();
                }
            }
        });

        // The hint starts with the default bounds 2 and 200 until setMinContentCount or
        // setMaxContentCount changes them.
        updateHint();
        sendButton.setTextColor(ContextCompat.getColorStateList(
                getContext(), R.color.bottom_bar_item_text_selector_unselect));
    }

    /**
     * 设置定制的 Action 按钮
     *
     * @param text   按钮文本
     * @param colors 文字的色值
     */
    public void setExtraAction(String text, ColorStateList colors) {
        extraActionText = text;
        // Setting this flag makes the keyboard callbacks swap the button between this text and the
        // reply string, and routes clicks with the keyboard hidden to onCustomActionClick.
        extraActionSet = true;
        sendButton.setText(extraActionText);

        extraActionColors = colors;
        sendButton.setTextColor(extraActionColors);
    }

    /**
     * 设置 extra action 按钮的有效性
     *
     * @param enable 有效性
     */
    public void setExtraActionEnable(boolean enable) {
        // Applied right away, but while the keyboard is up the keyboard callback and the text
        // watcher overwrite the enabled state; this value is applied again when the keyboard
        // hides.
        extraActionEnabled = enable;
        sendButton.setEnabled(extraActionEnabled);
    }

    /**
     * 在软键盘与表情面板之间切换：收起输入法以显示表情面板，或弹出输入法
     */
    private void toggleEmojiKeyboard() {
        final Context context = getContext();
        // emojiPanelShown is set true when the keyboard is reported shown and in handleBackPress's
        // keyboard branch; then this hides the keyboard and marks the panel visible, otherwise it
        // focuses the field and requests the keyboard.
        if (emojiPanelShown) {
            CommonUtils.hideSoftInput(context, editText);
            // Sets the flag directly rather than through setEmojiPanelVisible; onMeasure reads it
            // on its next pass to reserve the keyboard height.
            emojiPanelVisible = true;
        } else {
            editText.requestFocus();
            CommonUtils.showSoftInput(context, editText);
            emojiPanelVisible = false;
        }
    }

    /**
     * 获取要发送的内容，包括表情符号
     */
    private String getSendMessage() {
        // Trims surrounding whitespace, the same way the text watcher measures length.
        return editText.getText().toString().trim();
    }

    /**
     * 显示或者隐藏表情面板
     */
    private void setEmojiPanelVisible(boolean visible) {
        if (visible) {
            emojiPanelVisible = true;
            facePager.show();
            // requestLayout reruns onMeasure so the height switches between the row alone and the
            // row plus keyboard.
            requestLayout();
        } else {
            emojiPanelVisible = false;
            requestLayout();
        }
    }

    // 当前表情面板是否可见
    public boolean isEmojiPanelVisible() {
        return emojiPanelVisible;
    }

    // 当 DecorView 被回调用户物理后退按键时，如果输入组件正在处于显示的时候，需要处理将其关闭
    public boolean onBackPressed() {
        return handleBackPress();
    }

    /**
     * 处理收到的back事件。如果键盘或者表情面板打开的，会先关闭他们
     * @return
     * 如果触发了动作，则返回true；否则返回false
     */
    public boolean handleBackPress() {
        // The keyboard takes priority: if it is up it is hidden, and only when it is already down
        // is a visible panel closed. Returns false when neither is open, leaving back handling to
        // the caller.
        if(mKeyboardShown){
            CommonUtils.hideSoftInput(getContext(),editText);
            faceButton.setImageResource(R.drawable.input_emoji_icon_selector);
            emojiPanelShown = true;
            return true;
        }else if(isEmojiPanelVisible()){
            setEmojiPanelVisible(false);
            faceButton.setImageResource(R.drawable.input_keyboard_icon_selector);
            emojiPanelShown = false;
            return true;
        }
        return false;
    }


    // 让输入框获取焦点并显示软键盘
    public void focusEditText() {
        editText.requestFocus();
        CommonUtils.showSoftInput(getContext(), editText);
    }

    // 通知软键盘的显示状态及其高度变化
    public void onKeyboardStateChanged(boolean show, int height) {
        // Must be called by the host on each keyboard change; mKeyboardShown gates the text
        // watcher and click routing, and keyboardHeight sizes the panel in onMeasure.
        mKeyboardShown = show;
        keyboardHeight = height;
        if (show) {
            faceButton.setImageResource(R.drawable.input_emoji_icon_selector);
            // The next face-button tap will hide the keyboard and mark the panel visible.
            emojiPanelShown = true;

            // 打开键盘后，发送按钮的文案有所变化（进入回复模式）
            sendButton.setEnabled(true);
            editText.setTextColor(ContextCompat.getColor(getContext(), R.color.edit_text_color));
            if (extraActionSet) {
                sendButton.setText(getResources().getString(R.string.reply));
                Editable editable = editText.getText();
                // Uses the untrimmed character count regardless of chineseByteLengthMode; the text
                // watcher recomputes with its own rule on the next edit.
                int len = editable == null ? 0 : editable.length();
                if (len < minContentCount || len > maxContentCount) {
                    sendButton.setEnabled(false);
                } else {
                    sendButton.setEnabled(true);
                }
                sendButton.setTextColor(ContextCompat.getColorStateList(
                        getContext(), R.color.bottom_bar_item_text_selector_select));
            }
        } else {
            faceButton.setImageResource(R.drawable.input_keyboard_icon_selector);
            // The next face-button tap will focus the field and request the keyboard.
            emojiPanelShown = false;
            editText.setTextColor(ContextCompat.getColor(getContext(), R.color.edit_text_color_hint));
            if (extraActionSet) {
                // 关闭键盘后，发送按钮文案会自动更新
                sendButton.setText(extraActionText);
                // Restores the custom action's enabled state that the keyboard-shown branch
                // overrode.
                sendButton.setEnabled(extraActionEnabled);

                if (extraActionColors == null) {
                    sendButton.setTextColor(ContextCompat.getColorStateList(
                            getContext(), R.color.bottom_bar_item_text_selector_unselect));
                } else {
                    sendButton.setTextColor(extraActionColors);
                }
            }
        }
        // Showing the keyboard closes the panel, so its space is no longer added on top of the
        // keyboard in onMeasure.
        if (show) {
            // 隐藏表情面板（如果之前是打开状态）
            setEmojiPanelVisible(false);
        }
    }

    /**
     * 设置 EmojiconEditText 的提示文案
     */
    public void setEmojiconEditTextHint(String resId) {
        // Takes the hint text itself despite the parameter name; updateHint, called by
        // setMinContentCount and setMaxContentCount when the count changes, overwrites it.
        editText.setHint(resId);
    }

    public void setEmojiEditTextFilter(InputFilter[] filter) {
        // Replaces all filters, including the LengthFilter from setMaxContentCount; a later
        // setMaxContentCount call that changes the count replaces these in turn.
        editText.setFilters(filter);
    }

    /**
     * 输入内容达到字数上限的监听器
     */
    public interface TextLimitListener {

        public void onTextLimitReached();
    }

    /**
     * 点击动作监听器
     */
    public static interface InputActionListener {

        /**
         * 点击发送按钮的回调
         *
         * @param message ：要发送的内容
         */
        public void onSendMessage(String message);

        /**
         * 点击定制的 Action
         */
        public void onCustomActionClick();

        /**
         * 点击输入框的回调
         */
        public void onInputClick();

    }

    /**
     * 清除输入框内容
     */
    public void clearText() {
        editText.setText("");
    }

    /**
     * 注册输入框内容变化的监听器
     */
    public void setTextChangedListener(TextLimitListener listener) {
        // Registers only the limit listener; other text changes are not reported through it.
        textLimitListener = listener;
    }

    /**
     * 注册动作监听该回调
     */
    public void setOnInputViewClickListener(InputActionListener actionListener) {
        inputActionListener = actionListener;
    }

    /**
     * 该方法的作用是设置输入框的字符计数模式。该计数模式用户判断按钮的状态
     * <code>isChineseByteLengthMode</code> 取值为 true 时，输入框会把字符做 utf-8 编码，然后按
     * 照编码后的字节校验长度。否则按照一般的字符数进行计数
     * <p/>
     * 计算模式默认值为 false ，即不做编码，按照正常的文本字符计数
     *
     * @param isChineseByteLengthMode 输入框字符计数模式值
     */
    public void setIsChineseByteLengthMode(boolean isChineseByteLengthMode) {
        chineseByteLengthMode = isChineseByteLengthMode;
    }

    /**
     * 设置输入框最多容纳的字符数
     */
    public void setMaxContentCount(int count) {
        // Skipped when the count is unchanged, so no LengthFilter is installed from here while the
        // limit stays at the default 200.
        if (count != maxContentCount) {
            maxContentCount = count;
            if (editText != null) {
                // LengthFilter caps chars, not bytes: in byte mode with max 10 the field accepts
                // five Chinese characters (15 bytes), and the text watcher then disables sending.
                editText.setFilters(new InputFilter[]{
                        new InputFilter.LengthFilter(count)});
            }
            updateHint();
        }
    }

    /**
     * 设置输出内容的最小字符数
     */
    public void setMinContentCount(int count) {
        if (count != minContentCount) {
            minContentCount = count;
            updateHint();
        }
    }

    /**
     * 设置输入框的最大行数
     */
    public void setMaxLines(int lines) {
        editText.setMaxLines(lines);
    }

    public void setSingleLine(boolean singleLine) {
        editText.setSingleLine(singleLine);
    }

    /**
     * 更新提示文案
     */
    public void updateHint() {
        // Formats the hint resource with minContentCount and maxContentCount as its two arguments,
        // in that order.
        String hint = getResources().getString(R.string.input_hint_text, minContentCount, maxContentCount);
        editText.setHint(hint);
    }

    /**
     * 返回当前输入框的字符串
     */
    public String getEditText() {
        return editText.getText().toString();
    }

    /**
     * 设置输入框的字符串
     */
    public void setEditText(String text) {
        editText.setText(text);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The row is re-measured only after an earlier pass gave it a positive height; on the
        // first pass the spec falls through unchanged to FrameLayout.
        if (inputRow.getMeasuredHeight() > 0) {
            // Measured with the parent's own specs to learn its natural height before this view's
            // height is fixed.
            inputRow.measure(widthMeasureSpec, heightMeasureSpec);
            int height = inputRow.getMeasuredHeight();
            if (height > 0) {
                inputRowHeight = height;
            }
        }

        // 显示表情面板时，组件高度为键盘高度加输入栏高度；
        // 否则组件高度只保留输入栏的高度
        if (emojiPanelVisible) {
            if (keyboardHeight > 0 && inputRowHeight > 0) {
                // Example: keyboard 600px and row 120px give an exact height of 720px.
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.abs(keyboardHeight + inputRowHeight),
                        MeasureSpec.EXACTLY);
            }
        } else {
            if (inputRowHeight > 0) {
                // With the panel not visible the height is exactly the row's, for example 120px.
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.abs(inputRowHeight),
                        MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private static int getUtf8Length(String text) {
        // Null or empty text counts 0 without encoding.
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        // Each character counts its UTF-8 width: ASCII 1 byte, Chinese ideographs 3, characters
        // outside the Basic Multilingual Plane 4.
        byte[] bytes = text.getBytes(Charset.forName("UTF-8"));
        return bytes.length;
    }

}
