/*
 * Builds and shows a themed dialog from one of two inflated layouts, with an optional title, close
 * icon, message or custom content view, bottom content and up to two buttons. Builder collects
 * settings through chained setters, and create() makes the AlertDialog once and links it back to
 * the builder. On every create() call it reapplies listeners and cancel flags, rebinds the layout
 * and then sizes and positions the window. The dialog reads its fullscreen, keyboard-watching and
 * night-mode state from that builder. A global-layout listener on the window keeps the content
 * height limits applied and, when keyboard watching is on, reports the keyboard appearing and
 * hiding through OnKeyboardChangeListener.
 */
package com.melnetro.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravadex.android.utils.DeviceUtils;
import com.bravadex.android.utils.ScreenUtils;
import com.melnetro.android.lib.R;
import com.melnetro.android.ui.LayoutWatchFrameLayout;
import com.melnetro.android.ui.MaxHeightLinearLayout;

/**
 * 支持添加自定义的主体内容
 * 使用方法类似于AlertDialog.Builder一样简单
 */
public class AlertDialog extends Dialog {

    /**
     * Chooses which layout create() inflates and which colouring branches apply; only STYLE2 shows
     * and tints a title divider line, and only STYLE1 recolours the plain message text.
     */
    public enum DialogCustomStyle {
        STYLE1,
        STYLE2
    }

    /**
     * LEFT and RIGHT also centre the title vertically; CENTER centres it both ways.
     */
    public enum TitleAlignment {
        LEFT,
        CENTER,
        RIGHT,
    }

    /**
     * Attached by Builder.create() right after construction; while it is null the getters below
     * report false or null.
     */
    private Builder mBuilder;

    /**
     * Only reached through Builder.createDialog, which passes the no-title dialog theme.
     */
    protected AlertDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag is set only when the builder asks for it and DeviceUtils reports the
        // device supports it.
        if (isFullScreen() && DeviceUtils.isFullScreenSupported()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Keeps the keyboard hidden at first and resizes the window when it opens, so the visible
        // frame changes that KeyboardWatcher measures.
        if (mBuilder != null && mBuilder.isWatchKeyboardStatus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    public boolean isFullScreen() {
        return mBuilder != null ? mBuilder.fullScreen : false;
    }

    /**
     * Returns the inflated root layout, which stays null until create() has bound a layout.
     */
    public View getContentView() {
        return mBuilder != null ? mBuilder.rootView : null;
    }

    public Builder getBuilder() {
        return mBuilder;
    }

    public boolean isNightMode() {
        return mBuilder != null ? mBuilder.isNightMode() : false;
    }

    void setBuilder(Builder builder) {
        mBuilder = builder;
    }

    @Override
    public void dismiss() {
        // Any exception from the base dismiss is caught and discarded, so callers never see it.
        try {
            super.dismiss();
        } catch (Exception e) {
        }
    }

    @Override
    public void show() {
        // As with dismiss, a failure to show is only printed and the call returns normally.
        try {
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One builder owns one dialog and one inflated view tree; repeated create() or show2() calls
     * reuse both and only reapply the current settings.
     */
    public static class Builder {
        private final Context mContext;
        private final Resources mResources;

        private boolean titleVisible = true;
        private CharSequence title;
        private CharSequence mMessage;
        private boolean dismissOnButtonClick = true;
        private boolean mCancelable = true;
        private boolean canceledOnTouchOutside = true;

        private int gravity = Gravity.CENTER;
        /**
         * Starts at -1, the value of DialogInterface.BUTTON_POSITIVE, so by default the positive
         * button gets the confirm styling; any value other than BUTTON_POSITIVE or BUTTON_NEGATIVE
         * leaves both buttons unstyled.
         */
        private int buttonOrder = -1;
        /**
         * A value of -1 or less means no fixed height; show2 forces the window height only when
         * this is above zero, and every layout pass hands it to the content root.
         */
        private int maxHeight = -1;
        /**
         * Stays -1 until applyWindowLayout computes a centred width, which is then kept for later
         * calls.
         */
        private int width = -1;
        /**
         * Upper bound applied to the content root on each global layout pass.
         */
        private int maxContentHeight = -1;
        private TitleAlignment titleAlignment = TitleAlignment.CENTER;
        private DialogCustomStyle customStyle = DialogCustomStyle.STYLE1;
        /**
         * Filled in by KeyboardWatcher with the last measured keyboard height in pixels.
         */
        private int mKeyboardHeight = -1;
        private Drawable backgroundDrawable;
        private boolean fullScreen = false;
        private boolean layoutWatchEnabled = true;
        private boolean mWatchKeyboardStatus = false;

        private CharSequence positiveButtonText;
        private DialogInterface.OnClickListener positiveListener;
        private CharSequence negativeButtonText;
        private DialogInterface.OnClickListener negativeListener;
        private boolean closeVisible;
        private View.OnClickListener closeListener;
        private boolean bottomLineVisible = true;
        private View bottomContentView;
        private boolean fullHeight = false;

        /**
         * Looked up again from the root view on every bindLayout call.
         */
        private TextView negativeButton;
        private TextView positiveButton;

        private View mContentView;

        private DialogInterface.OnCancelListener onCancelListener;
        private DialogInterface.OnShowListener onShowListener;
        private DialogInterface.OnDismissListener onDismissListener;
        private DialogInterface.OnKeyListener onKeyListener;
        /**
         * Created lazily in create() and reused afterwards, so settings changed later apply to the
         * same window.
         */
        private AlertDialog dialog;
        /**
         * A non-null value marks that the layout has been inflated and the one-time listeners
         * registered.
         */
        private LayoutWatchFrameLayout rootView;
        private MaxHeightLinearLayout contentRootView;
        private boolean nightMode;
        private View messageContainer;
        private OnLayoutChangeListener onLayoutListener;
        private OnKeyboardChangeListener keyboardListener;
        /**
         * Created on the first global layout pass that runs with keyboard watching on.
         */
        private KeyboardWatcher keyboardWatcher;

        public Builder(Context context) {
            mContext = context;
            mResources = mContext.getResources();
            // Defaults the content limit to 80% of the screen height; a 2000 px screen gives 1600
            // px.
            maxContentHeight = (int) (ScreenUtils.getScreenHeight(context) * 0.8);
        }

        /**
         * Override hook for a different dialog subclass or theme; called once per builder.
         */
        protected AlertDialog createDialog(Context context) {
            return new AlertDialog(context, R.style.NoTitleDialog);
        }

        /**
         * Called once, after the dialog is linked to this builder and before any layout is bound.
         */
        protected void onDialogCreated(AlertDialog dialog) {

        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setTitleVisible(boolean titleVisible) {
            this.titleVisible = titleVisible;
            return this;
        }

        public Builder setDismissOnButtonClick(boolean dismiss) {
            dismissOnButtonClick = dismiss;
            return this;
        }

        public Builder setNightMode(boolean nightMode) {
            this.nightMode = nightMode;
            return this;
        }

        public boolean isNightMode() {
            return nightMode;
        }

        public boolean isWatchKeyboardStatus() {
            return mWatchKeyboardStatus;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setTitleResId(int resId) {
            return setTitle(mContext.getString(resId));
        }

        /**
         * Before create() only stores the text; afterwards it also updates the shown message, and
         * the null check covers a custom content view having replaced the message text.
         */
        public Builder setMessage(CharSequence message) {
            this.mMessage = message;

            if (rootView != null) {
                TextView messageText = (TextView) rootView.findViewById(R.id.dialog_message);
                if (messageText != null) {
                    messageText.setText(mMessage);
                }
            }
            return this;
        }

        public Builder setMessageResId(int resId) {
            return setMessage(mContext.getString(resId));
        }

        public Builder setCancelable(boolean cancelable) {
            this.mCancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean state) {
            canceledOnTouchOutside = state;
            return this;
        }

        public Builder setPositiveButton(CharSequence text,
                                         DialogInterface.OnClickListener listener) {
            this.positiveButtonText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setPositiveButtonResId(int resId,
                                              DialogInterface.OnClickListener listener) {
            return setPositiveButton(mContext.getString(resId), listener);
        }

        public Builder setNegativeButton(CharSequence text,
                                         DialogInterface.OnClickListener listener) {
            this.negativeButtonText = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder setNegativeButtonResId(int resId,
                                              DialogInterface.OnClickListener listener) {
            return setNegativeButton(mContext.getString(resId), listener);
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
            this.onDismissListener = onDismissListener;
            return this;
        }

        public Builder setOnShowListener(DialogInterface.OnShowListener onShowListener) {
            this.onShowListener = onShowListener;
            return this;
        }

        /**
         * True only for non-null, non-empty positive button text.
         */
        public boolean hasPositiveButton() {
            return !TextUtils.isEmpty(positiveButtonText);
        }

        /**
         * After create() the view is swapped in at once; before that it is kept and inserted by
         * bindLayout.
         */
        public Builder setContentView(View view) {
            mContentView = view;

            if (rootView != null) {
                replaceMessageView(view);
            }
            return this;
        }

        /**
         * Shows the dialog and then, unless fullHeight is set, pins the window height to maxHeight
         * when that is positive.
         */
        public AlertDialog show2() {
            AlertDialog alertDialog = create();
            try {
                alertDialog.show();
                if (!fullHeight) {
                    WindowManager.LayoutParams layoutParams = alertDialog.getWindow().getAttributes();
                    if (layoutParams != null && maxHeight > 0) {
                        // Window attributes are written back only when the height actually
                        // changes, which avoids an extra window update.
                        if (layoutParams.height != maxHeight) {
                            layoutParams.height = maxHeight;
                            alertDialog.getWindow().setAttributes(layoutParams);
                        }
                    } else {
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    }
                }
            } catch (WindowManager.BadTokenException e) {
                // A BadTokenException from the window manager is printed and the dialog is still
                // returned.
                e.printStackTrace();
            }
            return alertDialog;
        }

        public void dismiss() {
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        public AlertDialog create() {
            // Only the first call makes a dialog; later calls reuse it and fall through to reapply
            // everything below.
            if (dialog == null) {
                dialog = createDialog(mContext);

                dialog.setBuilder(this);
                onDialogCreated(dialog);
            }
            // Cancel flags and all four dialog listeners are reapplied on each call, so setters
            // used between calls take effect.
            final AlertDialog dialog = this.dialog;
            dialog.setCancelable(mCancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.setOnCancelListener(onCancelListener);
            dialog.setOnDismissListener(onDismissListener);
            dialog.setOnKeyListener(onKeyListener);
            dialog.setOnShowListener(onShowListener);

            // Only the first bindLayout call inflates; the style chosen then fixes the layout even
            // if customStyle changes later.
            if (customStyle == DialogCustomStyle.STYLE1) {
                bindLayout(dialog, R.layout.view_style1_dialog);
            } else if (customStyle == DialogCustomStyle.STYLE2) {
                bindLayout(dialog, R.layout.view_style2_dialog);
            }

            // Runs after binding because fullHeight placement needs the content root from the
            // inflated view.
            applyWindowLayout(dialog);

            return dialog;
        }

        /**
         * Inflates and registers listeners once, then on every call refreshes bottom content,
         * title, colours, message and button visibility from the current fields.
         */
        private void bindLayout(final AlertDialog dialog, int layoutId) {
            if (rootView == null) {
                rootView = (LayoutWatchFrameLayout) View.inflate(mContext, layoutId, null);
                contentRootView = (MaxHeightLinearLayout)
                        rootView.findViewById(R.id.dialog_content_root_view);
                messageContainer = rootView.findViewById(R.id.dialog_message_relativeLayout);

                // The root fills the window; actual size and placement come from
                // applyWindowLayout.
                dialog.setContentView(rootView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                // Forwards each layout of the root to onLayoutListener, dropping the changed flag.
                rootView.setOnLayoutListener(new LayoutWatchFrameLayout.OnLayoutListener() {
                    @Override
                    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
                        if (onLayoutListener != null) {
                            onLayoutListener.onLayout(left, top, right, bottom);
                        }
                    }
                });

                // Registered once on the decor view, so it fires for every later layout of the
                // whole window.
                dialog.getWindow().getDecorView()
                        .getViewTreeObserver()
                        .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // Keyboard tracking starts only while mWatchKeyboardStatus is
                                // true; the watcher keeps its measurements between passes.
                                if (mWatchKeyboardStatus) {
                                    if (keyboardWatcher == null) {
                                        keyboardWatcher = new KeyboardWatcher();
                                    }
                                    keyboardWatcher.updateKeyboardState(dialog);
                                }
                                // Reapplied on every pass so the content root picks up the current
                                // maxHeight and maxContentHeight values.
                                contentRootView.setHeight(maxHeight);
                                contentRootView.setMaxHeight(maxContentHeight);
                            }
                        });
            } // rootView == null

            // support bottom content
            if (bottomContentView != null) {
                // The bottom content is added once; the parent check keeps repeated bindLayout
                // calls from adding it twice.
                FrameLayout bottomContentContainer =
                        (FrameLayout) rootView.findViewById(R.id.dialog_bottom_content_container);
                if (bottomContentView.getParent() != bottomContentContainer) {
                    bottomContentContainer.addView(
                            bottomContentView,
                            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                bottomContentContainer.setVisibility(View.VISIBLE);
            }

            ImageView close = (ImageView) rootView.findViewById(R.id.dialog_close);
            TextView titleView = (TextView) rootView.findViewById(R.id.dialog_title);
            View titleContainer = rootView.findViewById(R.id.dialog_title_view);
            ViewGroup messageViewGroup = (ViewGroup) rootView.findViewById(R.id.dialog_message_view);
            positiveButton = (TextView) rootView.findViewById(R.id.dialogRightBtn);
            negativeButton = (TextView) rootView.findViewById(R.id.dialogLeftBtn);

            // Click handlers read the fields at click time, so later setter changes apply;
            // dismissal comes before the listener call and is skipped when dismissOnButtonClick is
            // false.
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dismissOnButtonClick) {
                        dismiss();
                    }
                    if (positiveListener != null) {
                        positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                }
            });
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dismissOnButtonClick) {
                        dismiss();
                    }
                    if (negativeListener != null) {
                        negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                }
            });
            // The close icon always dismisses, whatever dismissOnButtonClick says, and then calls
            // closeListener.
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (closeListener != null) {
                        closeListener.onClick(v);
                    }
                }
            });

            // 设置关闭按钮的可见性
            close.setVisibility(closeVisible ? View.VISIBLE : View.GONE);
            // Hiding the title also picks the fully rounded background in applyBackground for
            // centred dialogs.
            titleContainer.setVisibility(titleVisible ? View.VISIBLE : View.GONE);

            // 主题样式
            applyTitleStyle(close, titleContainer, titleView);
            // 背景
            applyBackground(messageViewGroup, nightMode);
            // 按钮样式
            applyButtonStyle(positiveButton, negativeButton, nightMode);

            titleView.setText(title);
            switch (titleAlignment) {
                case LEFT:
                    titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    break;
                case CENTER:
                    titleView.setGravity(Gravity.CENTER);
                    break;
                case RIGHT:
                    titleView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    break;
                default:
                    titleView.setGravity(Gravity.CENTER);
                    break;
            }
            // A custom content view takes the place of the message text; otherwise the message is
            // shown and, in STYLE1 only, coloured for day or night.
            if (mContentView != null) {
                replaceMessageView(mContentView);
            } else {
                TextView messageText =  (TextView) rootView.findViewById(R.id.dialog_message);
                messageText.setText(mMessage);
                if (customStyle == DialogCustomStyle.STYLE1) {
                    if (nightMode) {
                        messageText.setTextColor(
                                mResources.getColor(R.color.night_dialog_text_color));
                    } else {
                        messageText.setTextColor(
                                mResources.getColor(R.color.day_dialog_text_color));
                    }
                }
            }
            // The same divider colour is used for the content-to-button line and the gap between
            // the buttons.
            int dividerColor;
            if (nightMode) {
                dividerColor = mResources.getColor(R.color.night_title_line);
            } else {
                dividerColor = mResources.getColor(R.color.day_dialog_line);
            }
            View line = rootView.findViewById(R.id.content_btn_line);
            line.setBackgroundColor(dividerColor);
            line.setVisibility(bottomLineVisible ? View.VISIBLE : View.GONE);

            // 按钮是否显示
            View btnLayout = rootView.findViewById(R.id.dialog_btnLayout);
            View dialogBtnPadding = rootView.findViewById(R.id.dialogBtnPadding);
            dialogBtnPadding.setBackgroundColor(dividerColor);
            // With neither button text set the whole button row is hidden.
            if (TextUtils.isEmpty(positiveButtonText) &&
                    TextUtils.isEmpty(negativeButtonText)) {
                btnLayout.setVisibility(View.GONE);
            }
            // With exactly one button text set, the divider gap between buttons is hidden; with
            // both set it stays as the layout defines it.
            if (TextUtils.isEmpty(positiveButtonText) && !TextUtils.isEmpty(negativeButtonText) ||
                    !TextUtils.isEmpty(positiveButtonText) && TextUtils.isEmpty(negativeButtonText)) {
                dialogBtnPadding.setVisibility(View.GONE);
            }

            // Each button is shown with its text only when that text is non-empty, so a listener
            // set with empty text is never reachable.
            if (TextUtils.isEmpty(positiveButtonText)) {
                positiveButton.setVisibility(View.GONE);
            } else {
                positiveButton.setVisibility(View.VISIBLE);
                positiveButton.setText(positiveButtonText);
            }
            if (TextUtils.isEmpty(negativeButtonText)) {
                negativeButton.setVisibility(View.GONE);
            } else {
                negativeButton.setVisibility(View.VISIBLE);
                negativeButton.setText(negativeButtonText);
            }
        }

        /**
         * Picks the close icon for day or night, and for STYLE2 also shows and tints the title
         * divider.
         */
        private void applyTitleStyle(ImageView close, View titleContainer, TextView titleView) {
            // 适配夜间模式
            if (nightMode) {
                close.setImageResource(R.drawable.close_selector_night);
            } else {
                close.setImageResource(R.drawable.close_selector);
            }

            // The divider follows title visibility, so a hidden title hides its line too.
            if (customStyle == DialogCustomStyle.STYLE2) {
                View titleLine = rootView.findViewById(R.id.dialog_title_line);
                titleLine.setVisibility(titleVisible ? View.VISIBLE : View.GONE);
                if (nightMode) {
                    titleLine.setBackgroundColor(mResources.getColor(R.color.night_title_line));
                } else {
                    titleLine.setBackgroundColor(mResources.getColor(R.color.day_dialog_line));
                }
            }

            // STYLE2 uses separate title background shapes; STYLE1 uses top-corner shapes that
            // join the bottom-corner body background.
            if (customStyle == DialogCustomStyle.STYLE2) {
                if (nightMode) {
                    titleContainer.setBackgroundResource(R.drawable.dialog_title_bg_night_shape);
                    titleView.setTextColor(mResources.getColor(R.color.night_dialog_text_color));
                } else {
                    titleContainer.setBackgroundResource(R.drawable.dialog_title_bg_shape);
                    titleView.setTextColor(mResources.getColor(R.color.day_dialog_text_color));
                }
            } else if (customStyle == DialogCustomStyle.STYLE1) {
                if (nightMode) {
                    titleContainer.setBackgroundResource(R.drawable.dialog_bg_top_corner_night_shape);
                    titleView.setTextColor(mResources.getColor(R.color.night_dialog_text_color));
                } else {
                    titleContainer.setBackgroundResource(R.drawable.dialog_bg_top_corner_shape);
                    titleView.setTextColor(mResources.getColor(R.color.day_dialog_text_color));
                }
            }
        }

        /**
         * Does nothing before inflation or for a null view; otherwise clears the message container
         * and fills it with the given view.
         */
        private void replaceMessageView(View view) {
            if (rootView == null || view == null) {
                return;
            }
            ViewGroup parent = (ViewGroup) rootView.findViewById(R.id.dialog_message_relativeLayout);
            if (parent != null) {
                parent.removeAllViews();
                parent.addView(view, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }

        /**
         * Sets window height, width, gravity, animation and dim, then aligns the content root
         * inside a full-height window.
         */
        protected void applyWindowLayout(AlertDialog dialog) {
            Window sdk = dialog.getWindow();
            WindowManager.LayoutParams params = sdk.getAttributes();
            // fullHeight makes the window fill the screen height; otherwise it wraps its content.
            if (fullHeight) {
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }

            // Gravity values other than BOTTOM, CENTER and TOP fall to the default case and are
            // treated like BOTTOM.
            switch (gravity) {
                case Gravity.BOTTOM:
                    params.gravity = Gravity.BOTTOM;
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    sdk.setWindowAnimations(R.style.dialog_window_anim);
                    break;
                case Gravity.CENTER:
                    // Example: a 1080 px wide screen with a 48 px horizontal margin gives 1080 -
                    // 96 = 984 px, and that width is kept for later calls.
                    if (width <= -1) {
                        int hgap = mResources.getDimensionPixelOffset(R.dimen.dialog_horizontal_margin);
                        width = ScreenUtils.getScreenWidth(mContext) - hgap * 2;
                    }
                    params.width = width;
                    // The window gravity becomes CENTER_VERTICAL here, not CENTER.
                    params.gravity = Gravity.CENTER_VERTICAL;
                    break;
                // TOP leaves the window gravity, width and animation as they are.
                case Gravity.TOP:
                    break;
                default:
                    params.gravity = Gravity.BOTTOM;
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    sdk.setWindowAnimations(R.style.dialog_window_anim);
                    break;
            }
            // The dim behind the window is set to 0.7 for every gravity.
            params.dimAmount = 0.7f;
            sdk.setAttributes(params);

            // In a full-height window the content root is placed at the bottom or centre of the
            // root FrameLayout to match the chosen gravity.
            if (fullHeight) {
                View contentRootView = rootView.findViewById(R.id.dialog_content_root_view);
                ViewGroup.LayoutParams contentLayoutParams = contentRootView.getLayoutParams();

                // The placement is changed only when the content root sits in a FrameLayout, since
                // only those layout params have a gravity field.
                if (contentLayoutParams instanceof FrameLayout.LayoutParams) {
                    switch (gravity) {
                        case Gravity.BOTTOM:
                            ((FrameLayout.LayoutParams) contentLayoutParams).gravity = Gravity.BOTTOM;
                            break;
                        case Gravity.CENTER:
                            ((FrameLayout.LayoutParams) contentLayoutParams).gravity = Gravity.CENTER;
                            break;
                        default:
                            ((FrameLayout.LayoutParams) contentLayoutParams).gravity = Gravity.BOTTOM;
                            break;
                    }
                }
            }
        }

        /**
         * An explicit backgroundDrawable wins; otherwise centred dialogs get rounded shapes, all
         * others a flat day or night colour.
         */
        private void applyBackground(View v, boolean nightMode) {
            if (nightMode) {
                if (backgroundDrawable != null) {
                    v.setBackgroundDrawable(backgroundDrawable);
                } else if (gravity == Gravity.CENTER) {
                    v.setBackgroundResource(titleVisible ?
                            R.drawable.dialog_bg_bottom_corner_night_shape :
                            R.drawable.dialog_bg_corner_night_shape);
                } else {
                    v.setBackgroundColor(mResources.getColor(R.color.night_dialog_bg));
                }
            } else {
                if (backgroundDrawable != null) {
                    v.setBackgroundDrawable(backgroundDrawable);
                } else if (gravity == Gravity.CENTER) {
                    v.setBackgroundResource(titleVisible ?
                            R.drawable.dialog_bg_bottom_corner_shape :
                            R.drawable.dialog_bg_corner_shape);
                } else {
                    v.setBackgroundColor(mResources.getColor(R.color.day_dialog_bg));
                }
            }
        }

        /**
         * buttonOrder picks which button gets the confirm text colour and selector; the other gets
         * the cancel look.
         */
        private void applyButtonStyle(TextView positiveBtn,
                                      TextView negativeBtn,
                                      boolean nightMode) {
            if (nightMode) {
                if (buttonOrder == DialogInterface.BUTTON_POSITIVE) {
                    positiveBtn.setTextColor(
                            mResources.getColor(R.color.night_positive_button_text));
                    positiveBtn.setBackgroundResource(
                            R.drawable.common_btn_dialog_confirm_night_selector);

                    negativeBtn.setTextColor(
                            mResources.getColor(R.color.night_negivate_button_text));
                    negativeBtn.setBackgroundResource(
                            R.drawable.common_btn_dialog_cancel_night_selector);

                } else if (buttonOrder == DialogInterface.BUTTON_NEGATIVE) {
                    negativeBtn.setTextColor(
                            mResources.getColor(R.color.night_positive_button_text));
                    negativeBtn.setBackgroundResource(
                            R.drawable.common_btn_dialog_confirm_night_selector);

                    positiveBtn.setTextColor(
                            mResources.getColor(R.color.night_negivate_button_text));
                    positiveBtn.setBackgroundResource(
                            R.drawable.common_btn_dialog_cancel_night_selector);
                }
            } else {
                if (buttonOrder == DialogInterface.BUTTON_POSITIVE) {
                    positiveBtn.setTextColor(
                            mResources.getColor(R.color.day_positive_button_text));
                    positiveBtn.setBackgroundResource(R.drawable.common_btn_dialog_confirm_selector);

                    negativeBtn.setTextColor(
                            mResources.getColor(R.color.day_negivate_button_text));
                    negativeBtn.setBackgroundResource(R.drawable.common_btn_dialog_cancel_selector);
                } else if (buttonOrder == DialogInterface.BUTTON_NEGATIVE) {
                    negativeBtn.setTextColor(
                            mResources.getColor(R.color.day_positive_button_text));
                    negativeBtn.setBackgroundResource(R.drawable.common_btn_dialog_confirm_selector);

                    positiveBtn.setTextColor(
                            mResources.getColor(R.color.day_negivate_button_text));
                    positiveBtn.setBackgroundResource(R.drawable.common_btn_dialog_cancel_selector);
                }
            }
        }

        /**
         * Infers the keyboard from changes in the window's visible frame height between global
         * layout passes.
         */
        private class KeyboardWatcher {
            private Rect mLayoutRect = new Rect();
            private View decorView = null;
            private int mCurWindowHeight = -1;
            private int mWindowHeight = -1;

            public void updateKeyboardState(AlertDialog dialog) {
                // The decor view is cached from the first dialog passed in.
                if (decorView == null) {
                    decorView = dialog.getWindow().getDecorView();
                }
                decorView.getWindowVisibleDisplayFrame(mLayoutRect);
                int curWindowHeight = mLayoutRect.height();
                // The first measured height becomes the reference height with no keyboard and is
                // never updated afterwards.
                if (mWindowHeight < 0) {
                    mWindowHeight = curWindowHeight;
                }

                // Nothing is reported on the first pass (mCurWindowHeight is still -1) or when the
                // height is unchanged.
                if (mCurWindowHeight > 0 && curWindowHeight != mCurWindowHeight) {
                    // A taller frame means the keyboard closed; a shorter one means it opened.
                    if (curWindowHeight > mCurWindowHeight) {
                        notifyKeyboardChanged(dialog, false);
                    } else {
                        // Example: a reference height of 1800 and a current height of 1100 store a
                        // keyboard height of 700 before reporting it as opened.
                        if (mKeyboardHeight < 0) {
                            mKeyboardHeight = mWindowHeight - curWindowHeight;
                        }
                        int height = mWindowHeight - curWindowHeight;
                        if (mKeyboardHeight != height) {
                            mKeyboardHeight = height;
                        }
                        notifyKeyboardChanged(dialog, true);
                    }
                }

                // Stores this pass's height so the next pass can compare against it.
                mCurWindowHeight = curWindowHeight;
            }

            private void notifyKeyboardChanged(AlertDialog dialog, boolean added) {
                if (keyboardListener != null) {
                    keyboardListener.onKeyboardChanged(dialog, added);
                }
            }
        } // end class KeyboardWatcher

    } // end Builder

    /**
     * Receives the root layout's bounds on each layout pass.
     */
    public interface OnLayoutChangeListener {
        void onLayout(int left, int top, int right, int bottom);
    }

    /**
     * added is true when the visible window shrank and false when it grew back.
     */
    public interface OnKeyboardChangeListener {
        void onKeyboardChanged(AlertDialog dialog, boolean added);
    }
}
