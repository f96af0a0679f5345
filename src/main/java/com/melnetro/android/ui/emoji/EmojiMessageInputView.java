/*
 * Builds a message input bar from an inflated layout: an emoji-aware edit text, an icon that
 * switches between the soft keyboard and the emoji panel, and an action button that either sends
 * or runs a custom action. The host reports keyboard visibility and height through
 * updateKeyboardState, which sets mKeyboardShown and keyboardHeight. The text watcher, the action
 * button and onMeasure all read that state. Toggling sets panelShown, and onMeasure then fixes
 * this view's height to the input row alone, or to the row plus the keyboard height while the
 * panel is open. Back presses should be routed to handleBackPress so an open keyboard or panel
 * closes first.
 */
package com.melnetro.android.ui.emoji;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravadex.android.utils.FlagUtils;
import com.bravadex.android.utils.ThreadUtils;
import com.melnetro.android.lib.R;

import java.nio.charset.Charset;

/**
 * 带有emoji图标和文本输入的view
 */
public class EmojiMessageInputView extends FrameLayout {

    private enum ActionState {
        KEYBOARD_NONE, // 底部的菜单处于隐藏状态
        KEYBOARD_SHOWN // 底部高度在输入法被唤醒时的一个高度
    }

    /** 输入栏 */
    private View inputRow;
    private ImageView emojiIcon;
    private TextView actionButton;
    private EmojiconEditText editText;
    private EmojiSlidePageView emojiPager;
    private InputActionListener inputListener;
    /**
     * Written only by updateKeyboardState. While false, the text watcher skips length checks and a
     * custom action button runs onExtraActionClick instead of sending.
     */
    private boolean mKeyboardShown;
    
    /**
     * Notified from the text watcher each time the measured length reaches or passes maxCount
     * while the keyboard is up, so it can fire repeatedly as typing continues.
     */
    private TextLengthListener textLengthListener;

    public static interface TextLengthListener {
        void onTextLengthReached();
    }

    // 默认最大发送字数
    private int maxCount = 200;
    // 最小发送字数
    private int minCount = 2;

    // emoji图标是否处于激活状态
    private boolean emojiIconActive = false;

    /** 表情面板是否显示 */
    private boolean panelShown = false;

    /** 输入栏的高度和键盘弹出时的高度 */
    private int panelHeight = -1;
    /**
     * Both stay -1 until they are measured or reported, and onMeasure uses them only once they are
     * positive, so an unmeasured view keeps the parent's spec.
     */
    private int keyboardHeight = -1;

    /** 是否采用中文字节算法 */
    private boolean chineseByteMode;

    /** 是否使用定制的文本按钮 */
    private boolean hasCustomAction = false;
    /** 文本按钮的文本内容 */
    private String actionText;
    /** 文本按钮的文本颜色 */
    private ColorStateList actionTextColor;
    
    /** 没有键盘的时候文本按钮是否可点击 */
    private boolean extraActionEnabled = true;

    /**
     * onSendMessage receives the trimmed text. onExtraActionClick is chosen only when
     * setActionText has been called and the keyboard is hidden. onInputClick fires both on taps
     * and on gaining focus.
     */
    public interface InputActionListener {
        /**
         * 当吐出软键盘时，按钮点击发送内容之后的回掉
         */
        void onSendMessage(String message);

        /**
         * 当非软键盘模式下，按钮的回掉
         */
        void onExtraActionClick();

        /**
         * 当用户点击输入框或输入框获得焦点时的回掉
         */
        void onInputClick();

    }

    public EmojiMessageInputView(Context context) {
        super(context);
        init(context);
    }

    /**
     * The inflated layout must contain every id looked up here. The pager is loaded eagerly so its
     * pages exist before the first toggle, and it is given the edit text so emoji clicks insert
     * into it. Field initializers such as textWatcher, maxCount and minCount have already run when
     * the constructor calls this, so the watcher and the hint see real values.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_text_emoji_input_view, this);
        inputRow = findViewById(R.id.rl_input);
        editText = (EmojiconEditText) findViewById(R.id.et_send_message);
        emojiIcon = (ImageView) findViewById(R.id.btn_face);
        emojiPager = (EmojiSlidePageView) findViewById(R.id.book_comment_face_pager);
        emojiPager.ensureLoaded();
        actionButton = (TextView) findViewById(R.id.btn_action);
        
        actionButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clicks are dropped unless FlagUtils.isClickAllowed() permits them, and with no
                // listener set the button does nothing.
                if (FlagUtils.isClickAllowed()) {
                    if(inputListener != null) {
                        // A custom action with the keyboard hidden runs the extra action.
                        // Otherwise, including when no custom text was ever set, the trimmed text
                        // is sent.
                        if(hasCustomAction && !mKeyboardShown) {
                            inputListener.onExtraActionClick();
                        }else {
                            inputListener.onSendMessage(getSendMessage());
                        }
                    }
                }
            }
        });

        emojiIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (FlagUtils.isClickAllowed()) {
                    toggleKeyboard();
                }
            }
        });

        emojiPager.setEmojiconEditText(editText);
        editText.setEmojiconSize(ThreadUtils.dip2px(context, 20.0F));
        editText.addTextChangedListener(textWatcher);
        editText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // While the emoji panel is up, tapping the field goes through toggleKeyboard,
                // which focuses the field and requests the keyboard when emojiIconActive is false.
                if (panelShown) {
                    toggleKeyboard();
                }
                if(inputListener != null) {
                    inputListener.onInputClick();
                }
            }
        });

        editText.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && inputListener != null) {
                    inputListener.onInputClick();
                }
            }
        });

        // 初始化状态
        updateHint();
        // The button starts with the unselected colour; setActionText and updateKeyboardState
        // replace it later.
        actionButton.setTextColor(getResources().getColorStateList(R.color.bottom_bar_item_text_selector_unselect));
    }
    
    /**
     * @param text
     *            button text
     */
    public void setActionText(String text, ColorStateList textColor) {
        actionText = text;
        // Marks the button as custom, so the click handler and updateKeyboardState switch between
        // this text and the reply label depending on keyboard state.
        hasCustomAction = true;
        actionButton.setText(actionText);
        actionTextColor = textColor;
        actionButton.setTextColor(actionTextColor);
    }
    
    /**
     * @param state
     *            true enable false disable
     */
    public void setExtraActionEnable(boolean state) {
        // Stored so updateKeyboardState can restore this enabled state each time the keyboard
        // hides, since showing the keyboard changes the enabled state.
        extraActionEnabled = state;
        actionButton.setEnabled(state);
    }

    /**
     * 切换emoji的显示状态，非表情模式下(即软件盘)下是emoji表情，表情状态下是软件盘
     */
    private void toggleKeyboard() {
        Context context = getContext();
        // emojiIconActive is true while the keyboard is up (the icon then shows the emoji image).
        // In that case this hides the keyboard and marks the panel shown, which makes onMeasure
        // reserve keyboardHeight plus the row height. Otherwise the field is focused and the
        // keyboard is requested.
        if (emojiIconActive) {
            ThreadUtils.hideSoftInput(context, editText);
            panelShown = true;
        } else {
            editText.requestFocus();
            ThreadUtils.showSoftInput(context, editText);
            panelShown = false;
        }
    }

    private String getSendMessage() {
        // Trimmed, so leading and trailing whitespace never reaches onSendMessage, and an
        // all-space input sends an empty string.
        return editText.getText().toString().trim();
    }

    /**
     * 设置表情面板的显示状态
     * 
     * @param visible
     *            表情面板是否显示
     */
    private void setPanelVisible(boolean visible) {
        // Both branches request layout because onMeasure sizes this view from panelShown; the
        // pager itself is shown only when opening.
        if (visible) {
            panelShown = true;
            emojiPager.show();
            requestLayout();
        } else {
            panelShown = false;
            requestLayout();
        }
    }

    public boolean isPanelShown() {
        return panelShown;
    }

    public boolean onBackPressed() {
        return handleBackPress();
    }

    /**
     * Returns true when the press was consumed. An open keyboard is closed first, otherwise an
     * open panel is closed. Only when neither is open does it return false, so the caller can
     * handle back itself; onBackPressed simply delegates here.
     */
    public boolean handleBackPress() {
        boolean handled = true;
        if (mKeyboardShown) {
            ThreadUtils.hideSoftInput(getContext(), editText);
            emojiIcon.setImageResource(R.drawable.input_emoji_icon_selector);
            emojiIconActive = true;
        } else if (isPanelShown()) {
            setPanelVisible(false);
            emojiIcon.setImageResource(R.drawable.input_keyboard_icon_selector);
            emojiIconActive = false;
        } else {
            handled = false;
        }
        return handled;
    }

    public void focusInput() {
        editText.requestFocus();
        ThreadUtils.showSoftInput(getContext(), editText);
    }

    /**
     * The host calls this when keyboard visibility or height changes. newHeight is stored even
     * when hiding, and onMeasure uses it the next time the panel opens.
     */
    public void updateKeyboardState(boolean isShown, int newHeight) {
        mKeyboardShown = isShown;
        keyboardHeight = newHeight;
        if (isShown) {
            emojiIcon.setImageResource(R.drawable.input_emoji_icon_selector);
            emojiIconActive = true;
            actionButton.setEnabled(true);
            editText.setTextColor(getResources().getColor(R.color.edit_text_color));
            // With a custom action, a shown keyboard turns the button into a reply button that is
            // enabled only when the field has text; without one the button is simply enabled.
            if(hasCustomAction) {
                actionButton.setText(getResources().getString(R.string.reply));

                if (TextUtils.isEmpty(editText.getText())) {
                    actionButton.setEnabled(false);
                } else {
                    actionButton.setEnabled(true);
                }
                
                actionButton.setTextColor(getResources().getColorStateList(R.color.bottom_bar_item_text_selector_select));
            }
        } else {
            emojiIcon.setImageResource(R.drawable.input_keyboard_icon_selector);
            emojiIconActive = false;
            editText.setTextColor(getResources().getColor(R.color.edit_text_color_hint));
            // On hiding, the custom text and the enabled state from setExtraActionEnable come
            // back. The colour falls back to the unselected selector when setActionText was given
            // null.
            if(hasCustomAction) {
                actionButton.setText(actionText);
                actionButton.setEnabled(extraActionEnabled);
                if(actionTextColor == null) {
                    actionButton.setTextColor(getResources().getColorStateList(R.color.bottom_bar_item_text_selector_unselect));
                }else {
                    actionButton.setTextColor(actionTextColor);
                }
            }
        }
        // A shown keyboard always closes the panel, which shrinks the reserved height back to the
        // row alone.
        if (isShown) {
            setPanelVisible(false);
        }

    }

    public void setEmojiconEditTextHint(String hint) {
        editText.setHint(hint);
    }

    public void setEmojiEditTextFilter(InputFilter[] inputFilter) {
        editText.setFilters(inputFilter);
    }

    public void clearText() {
        editText.setText("");
    }

    public void setOnInputViewClickListener(InputActionListener listener) {
        inputListener = listener;
    }
    
    public void setTextChangedListener(TextLengthListener listener) {
        textLengthListener = listener;
    }

    public void setIsChineseByteLengthMode(boolean isChineseByteLength) {
        chineseByteMode = isChineseByteLength;
    }

    public void setMaxContentCount(int count) {
        // The same value returns early and leaves the existing filters in place. Otherwise every
        // filter, including ones from setEmojiEditTextFilter, is replaced by a single
        // LengthFilter. For example, count 140 caps input at 140 chars; LengthFilter counts chars
        // whichever length mode is set.
        if (count == maxCount) {
            return;
        }

        maxCount = count;
        if (editText != null) {
            editText.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(maxCount)
            });
        }
        updateHint();
    }

    public void setMinContentCount(int minCount) {
        if(minCount == this.minCount) {
            return;
        }
        
        this.minCount = minCount;
        updateHint();
    }
    
    public void setMaxLines(int line) {
        editText.setMaxLines(line);
    }
    
    public void setSingleLine(boolean isSingle) {
        editText.setSingleLine(isSingle);
    }

    public void updateHint() {
        // The hint resource is formatted with minCount and then maxCount, so it has to be
        // refreshed after either changes, as both setters do.
        String hintText = getResources().getString(R.string.input_hint_text, minCount, maxCount);
        editText.setHint(hintText);
    }
    
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Length checks run only while the keyboard is up; with it hidden, the button keeps
            // the state updateKeyboardState gave it.
            if (mKeyboardShown) {
                String currentInput = s.toString().trim();

                int currentLength;
                // In byte mode the length is UTF-8 bytes, so "你好" counts 6 while "ab" counts 2.
                // Otherwise the length is the Java char count of the trimmed text.
                if (chineseByteMode) {
                    currentLength = countBytes(currentInput);
                } else {
                    currentLength = currentInput.length();
                }
                // Both bounds are inclusive. With minCount 2 and maxCount 200, " a " trims to
                // length 1 and disables the button, while "ab" enables it.
                if (currentLength >= minCount && currentLength <= maxCount) {
                    actionButton.setEnabled(true);
                } else {
                    actionButton.setEnabled(false);
                }
                
                if(textLengthListener != null) {
                    if(currentLength >= maxCount) {
                        textLengthListener.onTextLengthReached();
                    }
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void afterTextChanged(Editable s) { }
    };

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The row is remeasured only once an earlier pass has given it a height. Its height is
        // cached in panelHeight so this view can be sized from it.
        if (inputRow.getMeasuredHeight() > 0) {
            inputRow.measure(widthMeasureSpec, heightMeasureSpec);
            int height = inputRow.getMeasuredHeight();
            if (height > 0) {
                panelHeight = height;
            }
        }
        // Panel open: the height is fixed at keyboardHeight plus panelHeight, e.g. 600 + 120 = 720
        // px. Panel closed: the height is the row alone, 120 px. Until the needed values are
        // positive, the parent's spec passes through unchanged.
        if (panelShown) {
            if (keyboardHeight > 0 && panelHeight > 0) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(keyboardHeight + panelHeight, MeasureSpec.EXACTLY);
            }
        } else {
            if (panelHeight > 0) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(panelHeight, MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private static int countBytes(String str) {
        // Empty or null input counts as 0 without encoding.
        return TextUtils.isEmpty(str) ? 0 : str.getBytes(Charset.forName("UTF-8")).length;
    }

}
