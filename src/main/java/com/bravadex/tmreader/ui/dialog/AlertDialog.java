/*
 * Builds and shows a styled Android dialog through a fluent builder. DialogBuilder collects text,
 * listeners and layout options. create() makes one AlertDialog lazily, links it back through
 * attachBuilder, inflates one of two layouts and sets window size, gravity and dim. The builder
 * owns the inflated view tree and reuses it, so setMessage and setContentView called after
 * creation update the live views. AlertDialog reads the builder in onCreate to set fullscreen and
 * soft-input flags, so the builder must be attached before the dialog is first shown. A global
 * layout listener reapplies height limits and, when keyboard watching is on, infers keyboard
 * visibility from changes in the visible frame height.
 */
package com.bravadex.tmreader.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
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

import com.bravadex.android.ui.common.LayoutWatchFrameLayout;
import com.bravadex.android.ui.common.MaxHeightLinearLayout;
import com.bravadex.android.utils.DisplayUtils;
import com.bravadex.android.utils.SdkVersions;
import com.melnetro.android.lib.R;

/**
 * 对话框
 */
public class AlertDialog extends Dialog {

    /**
     * Sets the title text's horizontal gravity in bindLayout; LEFT and RIGHT also centre the text
     * vertically, while CENTER centres it both ways.
     */
    public enum TitleAlignment {
        LEFT, CENTER, RIGHT
    }

    /**
     * Selects which of two layout resources create() inflates. It also decides whether the message
     * colour is set (STYLE1 only) and whether the title divider is styled (STYLE2 only).
     */
    public enum DialogCustomStyle {
        STYLE1, STYLE2
    }

    /**
     * Receives the content frame's bounds each time it is laid out; the frame's changed flag is
     * dropped when forwarding.
     */
    public interface LayoutChangeListener {
        void onLayout(int l, int t, int r, int b);
    }

    /**
     * Called with false when the visible window height grows and with true when it shrinks, only
     * while keyboard watching is enabled on the builder.
     */
    public interface KeyboardVisibilityListener {
        void onKeyboardVisibilityChanged(AlertDialog dialog, boolean visible);
    }

    /**
     * Set by DialogBuilder.create() through attachBuilder; while null, the getters below return
     * false or null instead of builder values.
     */
    private DialogBuilder builder;

    /**
     * Protected, so code outside this package and subclasses gets dialogs through DialogBuilder,
     * whose create() also attaches the builder.
     */
    protected AlertDialog(Context context) {
        super(context, R.style.NoTitleDialog);
    }

    protected AlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Runs when the dialog is first shown, which is after create() has attached the builder, so
     * builder flags are readable here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fullscreen window flag is applied only when SdkVersions reports KitKat or later; on
        // older versions fullScreen has no effect here.
        if (isFullScreen() && SdkVersions.isKitKatOrLater()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        if (builder != null) {
            if (builder.isWatchKeyboard()) {
                // Starting with the keyboard hidden and resizing the window when it opens is what
                // lets KeyboardWatcher see the keyboard as a shrink of the visible display frame.
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        }
    }

    public boolean isFullScreen() {
        if (builder != null) {
            return builder.fullScreen;
        }
        return false;
    }

    /**
     * Returns the inflated root frame, which exists only after create() has bound a layout; before
     * that it is null even when a builder is attached.
     */
    public View getContentView() {
        if (builder != null) {
            return builder.contentLayout;
        }
        return null;
    }

    public DialogBuilder getBuilder() {
        return builder;
    }

    public boolean isNightMode() {
        if (builder != null) {
            return builder.isNightMode();
        }
        return false;
    }

    void attachBuilder(DialogBuilder builder) {
        this.builder = builder;
    }

    /**
     * Any exception from the platform dismiss is caught and dropped, so a failing dismiss raises
     * nothing to the caller.
     */
    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * Exceptions while adding the window are printed and not rethrown, so callers get no signal
     * here that showing failed.
     */
    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds every option and owns the single dialog and view tree it creates. create() and show()
     * can be called repeatedly; each call reuses the same dialog and views and reapplies the
     * current option values.
     */
    public static class DialogBuilder {

        private final Context mContext;
        private final Resources mResources;

        /**
         * Created lazily by create() and kept, so dismiss() and later create() calls act on the
         * same instance.
         */
        private AlertDialog dialog;

        /**
         * Root of the inflated layout; non-null once bindLayout has run. setMessage,
         * setContentView and replaceMessageView use it as the sign that live views can be updated
         * directly.
         */
        private LayoutWatchFrameLayout contentLayout;

        /**
         * Receives fixedHeight and maxHeight on every global layout pass of the dialog window.
         */
        private MaxHeightLinearLayout contentRootView;

        /**
         * Looked up once on first inflation; bindLayout declares a local with the same name that
         * refers to a different view, dialog_message_view.
         */
        private View messageLayout;

        private CharSequence mMessage;

        private CharSequence title;

        /**
         * Controls title bar visibility and, in STYLE2, the title divider. For centred dialogs it
         * also chooses which corner background the message area gets.
         */
        private boolean showTitle = true;

        /**
         * When true, each of the two buttons dismisses before calling its listener; the close icon
         * dismisses regardless of this flag.
         */
        private boolean dismissOnClick = true;

        private CharSequence positiveText;
        private DialogInterface.OnClickListener positiveListener;
        private TextView positiveButton;

        private CharSequence negativeText;
        private DialogInterface.OnClickListener negativeListener;
        private TextView negativeButton;

        private View.OnClickListener closeListener;

        private DialogInterface.OnCancelListener cancelListener;
        private DialogInterface.OnDismissListener dismissListener;
        private DialogInterface.OnKeyListener keyListener;
        private DialogInterface.OnShowListener showListener;

        private LayoutChangeListener layoutListener;

        private boolean mCancelable = true;
        private boolean canceledOnTouchOutside = true;

        private Drawable background;
        private View mContentView;
        private View bottomContentView;

        private boolean defaultEnabled = true;
        /**
         * Enables the adjust-resize soft-input mode in onCreate and keyboard tracking in the
         * global layout listener; both read the value at the time they run.
         */
        private boolean mWatchKeyboardStatus = false;

        /**
         * CENTER gives a centred dialog of limited width. BOTTOM, and any value other than CENTER
         * or TOP, gives a full-width bottom window with dialog_window_anim. TOP leaves width and
         * gravity as the window already has them.
         */
        private int gravity = Gravity.CENTER;

        /**
         * When true, the window height is MATCH_PARENT, show() skips its height adjustment, and
         * the content root is placed inside the frame by gravity.
         */
        private boolean fullHeight = false;

        /**
         * Picks which button gets the confirm text colour and selector: BUTTON_POSITIVE gives it
         * to the right button, BUTTON_NEGATIVE gives it to the left one. Other values style
         * neither.
         */
        private int buttonOrder = DialogInterface.BUTTON_POSITIVE;

        /**
         * Height in pixels. show() enforces it only when positive; it is still passed as is to
         * contentRootView.setHeight on every layout pass.
         */
        private int fixedHeight = -1;

        /**
         * -1 means a centred dialog computes its width from the screen; the computed value is
         * stored back, so later create() calls reuse it rather than recomputing.
         */
        private int width = -1;

        /**
         * Starts at 80% of the screen height (for example, 2000 px becomes 1600 px) and is applied
         * to the content root on each layout pass.
         */
        private int maxHeight = -1;

        private boolean nightMode;

        private boolean showCloseButton;

        private TitleAlignment titleAlignment = TitleAlignment.CENTER;

        private DialogCustomStyle style = DialogCustomStyle.STYLE1;

        private KeyboardWatcher keyboardWatcher;
        /**
         * Stays -1 until the first shrink of the visible frame; after that it holds the baseline
         * height minus the shrunken height.
         */
        private int mKeyboardHeight = -1; // 保存键盘的高度
        private KeyboardVisibilityListener keyboardListener;

        private boolean fullScreen = false; // 是否全屏

        private boolean showButtonLine = true;

        /**
         * The 80% cap is computed once here from the screen height at construction time; later
         * size changes do not update it.
         */
        public DialogBuilder(Context context) {
            this.mContext = context;
            mResources = mContext.getResources();
            maxHeight = (int) (DisplayUtils.getScreenHeight(context) * 0.8);
        }

        /**
         * Factory hook; an override may return an AlertDialog subclass, which create() then
         * attaches to this builder and passes to onDialogCreated.
         */
        protected AlertDialog createDialog(Context context) {
            return new AlertDialog(context,  R.style.NoTitleDialog);
        }

        public DialogBuilder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public DialogBuilder setTitleVisible(boolean show) {
            showTitle = show;
            return this;
        }

        public DialogBuilder setDismissOnClick(boolean val) {
            dismissOnClick = val;
            return this;
        }

        public DialogBuilder setNightMode(boolean val) {
            this.nightMode = val;
            return this;
        }

        public boolean isNightMode() {
            return nightMode;
        }

        public boolean isWatchKeyboard() {
            return mWatchKeyboardStatus;
        }

        public DialogBuilder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        /**
         * The resource is resolved immediately, so the stored title is the string current at call
         * time.
         */
        public DialogBuilder setTitle(int titleId) {
            return setTitle(mContext.getString(titleId));
        }

        /**
         * Stores the text and, if the layout is already inflated, updates the message TextView in
         * place, so it can change a dialog that is already showing. If no view with that id is
         * found, only the stored text changes.
         */
        public DialogBuilder setMessage(CharSequence message) {
            this.mMessage = message;

            if (contentLayout != null) {
                TextView messageView = (TextView) contentLayout.findViewById(R.id.dialog_message);
                if (messageView != null) {
                    messageView.setText(mMessage);
                }
            }
            return this;
        }

        public DialogBuilder setMessage(int messageId) {
            return setMessage(mContext.getString(messageId));
        }

        public DialogBuilder setCancelable(boolean flag) {
            mCancelable = flag;
            return this;
        }

        public DialogBuilder setCanceledOnTouchOutside(boolean cancel) {
            // dialog 默认可以canceledOnTouchOutside
            canceledOnTouchOutside = cancel;
            return this;
        }

        public DialogBuilder setShowButtonLine(boolean show) {
            showButtonLine = show;
            return this;
        }

        /**
         * The button is shown only when the text is non-empty. The listener may be null; a click
         * then only dismisses, and only when dismissOnClick is true.
         */
        public DialogBuilder setPositiveButton(CharSequence text,
                                               OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;

            return this;
        }

        public DialogBuilder setPositiveButton(int textId,
                                               OnClickListener listener) {
            return setPositiveButton(mContext.getString(textId), listener);
        }

        public DialogBuilder setNegativeButton(CharSequence text,
                                               OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public DialogBuilder setNegativeButton(int textId, OnClickListener listener) {
            return setNegativeButton(mContext.getString(textId), listener);
        }

        public DialogBuilder setOnDismissListener(OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        public DialogBuilder setOnShowListener(OnShowListener listener) {
            this.showListener = listener;
            return this;
        }

        /**
         * TextUtils.isEmpty treats both null and an empty string as having no positive button.
         */
        public boolean hasPositiveButton() {
            return !TextUtils.isEmpty(positiveText);
        }

        /**
         * Stored for the next create(); if the layout is already inflated, it also replaces the
         * message area's children straight away.
         */
        public DialogBuilder setContentView(View contentView) {
            mContentView = contentView;
            if (contentLayout != null) {
                replaceMessageView(mContentView);
            }
            return this;
        }

        /**
         * Creates or refreshes the dialog, then shows it. After the window exists and unless
         * fullHeight is set, a positive fixedHeight overrides the window height. For example,
         * fixedHeight 900 sets lp.height to 900 and writes the params back, but only if the height
         * differs.
         */
        public AlertDialog show() {
            AlertDialog dialog = create();
            try {
                // 会抛出android.view.WindowManager$BadTokenException: Unable to add window -- token #######异常
                dialog.show();
                if (!fullHeight) {
                    WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                    if (lp != null && fixedHeight > 0) {
                        if (lp.height != fixedHeight) {
                            lp.height = fixedHeight;
                            dialog.getWindow().setAttributes(lp);
                        }
                    } else {
                        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    }
                }
            } catch (WindowManager.BadTokenException e) {
                // A bad window token leaves the dialog unshown; it is still returned, so callers
                // can keep using the instance.
                e.printStackTrace();
            }
            return dialog;
        }

        /**
         * Before the first create() there is no dialog, so this does nothing.
         */
        public void dismiss() {
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        /**
         * The first call builds the dialog through createDialog, attaches this builder and fires
         * onDialogCreated once. Every call reapplies the cancel flags, listeners (null clears
         * one), layout binding and window params from the current state, so setters called between
         * calls take effect.
         */
        public AlertDialog create() {
            if (dialog == null) {
                dialog = createDialog(mContext);
                dialog.attachBuilder(this);
                onDialogCreated(dialog);
            }

            // Local copy used for the rest of the method; it always refers to the same object as
            // the field.
            AlertDialog dialog = this.dialog;

            dialog.setCancelable(mCancelable);

            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);

            dialog.setOnCancelListener(cancelListener);
            dialog.setOnDismissListener(dismissListener);
            dialog.setOnKeyListener(keyListener);
            dialog.setOnShowListener(showListener);

            // bindLayout inflates only when no layout exists yet, so changing style after the
            // first create() restyles parts of the existing views but does not swap the layout.
            if (style == DialogCustomStyle.STYLE1) {
                bindLayout(dialog, R.layout.view_style1_dialog);
            } else if (style == DialogCustomStyle.STYLE2) {
                bindLayout(dialog, R.layout.view_style2_dialog);
            }
            // Runs after binding because applyWindowParams reads contentLayout when fullHeight is
            // set.
            applyWindowParams(dialog);
            return dialog;
        }

        /**
         * The first call inflates the layout, installs it as the dialog content and registers the
         * layout observers. Every call then rebinds buttons, title, message, colours and
         * visibility from the current state. Views are therefore looked up again on each call,
         * while the observers are added only once.
         */
        private void bindLayout(final AlertDialog dialog, int layoutId) {
            if (contentLayout == null) {
                // Inflated with no parent, so the layout params are supplied explicitly when the
                // view is set as content.
                contentLayout = (LayoutWatchFrameLayout) View.inflate(mContext, layoutId, null);
                contentRootView = (MaxHeightLinearLayout) contentLayout.findViewById(R.id.dialog_content_root_view);
                messageLayout = contentLayout.findViewById(R.id.dialog_message_relativeLayout);
                dialog.setContentView(contentLayout, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                // layoutListener is read each time a layout happens, so a listener set after
                // creation still receives calls.
                contentLayout.setOnLayoutListener(
                        new LayoutWatchFrameLayout.OnLayoutListener() {
                            @Override
                            public void onLayout(boolean changed, int l, int t, int r,
                                                 int b) {
                                if (null != layoutListener) {
                                    layoutListener.onLayout(l, t, r, b);
                                }
                            }
                        }
                );

                // Fires on every global layout of the dialog window, including resizes caused by
                // the keyboard under adjust-resize.
                ViewTreeObserver observer = dialog.getWindow().getDecorView()
                        .getViewTreeObserver();
                observer.addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                if (mWatchKeyboardStatus) {
                                    if (keyboardWatcher == null) {
                                        keyboardWatcher = new KeyboardWatcher();
                                    }
                                    keyboardWatcher.checkKeyboardHeight(dialog);
                                }

                                // Both limits are pushed on each pass, so changes to fixedHeight
                                // or maxHeight made after creation take effect on the next layout.
                                contentRootView.setHeight(fixedHeight);
                                contentRootView.setMaxHeight(maxHeight);
                            }
                        });
            }

            // Optional extra view below the content, full width and wrap height; its container is
            // made visible only when a view is set.
            if (bottomContentView != null) {
                FrameLayout container = (FrameLayout) contentLayout.findViewById(R.id.dialog_bottom_content_container);
                container.addView(bottomContentView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                container.setVisibility(View.VISIBLE);
            }

            ImageView closeView = (ImageView) contentLayout.findViewById(R.id.dialog_close);
            TextView titleView = (TextView) contentLayout.findViewById(R.id.dialog_title);
            View titleLayout = contentLayout.findViewById(R.id.dialog_title_view);
            // Local that shadows the field; this is the view whose background applyBackground
            // sets.
            final ViewGroup messageLayout =
                    (ViewGroup) contentLayout.findViewById(R.id.dialog_message_view);

            // The positive button is the right-hand view and the negative button is the left-hand
            // view.
            positiveButton = (TextView) contentLayout.findViewById(R.id.dialogRightBtn);
            negativeButton = (TextView) contentLayout.findViewById(R.id.dialogLeftBtn);
            // The builder's dismiss() runs before the listener, so the listener is called after
            // the dialog has been asked to close.
            positiveButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dismissOnClick) {// 默认为true
                                dismiss();
                            }
                            if (positiveListener != null) {
                                positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                            }
                        }
                    }
            );

            negativeButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dismissOnClick) {// 默认为true
                                dismiss();
                            }
                            if (negativeListener != null) {
                                negativeListener.onClick(dialog,
                                        DialogInterface.BUTTON_NEGATIVE);
                            }
                        }
                    }
            );

            // The close icon always dismisses, ignoring dismissOnClick, then passes the clicked
            // view to closeListener if one is set.
            closeView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                            if (closeListener != null) {
                                closeListener.onClick(v);
                            }
                        }

                    }
            );
            closeView.setVisibility(showCloseButton ? View.VISIBLE : View.GONE);
            titleLayout.setVisibility(showTitle ? View.VISIBLE : View.GONE);
            applyTitleStyle(closeView, titleLayout, titleView);
            applyBackground(messageLayout, nightMode);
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
            // A custom content view takes precedence over the message text. The message colour is
            // set only for STYLE1; STYLE2 keeps the layout's colour.
            if (mContentView != null) {
                replaceMessageView(mContentView);
            } else {
                TextView messageView = (TextView) contentLayout.findViewById(R.id.dialog_message);
                messageView.setText(mMessage);
                if (style == DialogCustomStyle.STYLE1) { // style2不用设置
                    if (nightMode) {
                        messageView.setTextColor(
                                ContextCompat.getColor(
                                        mContext, R.color.night_dialog_text_color));
                    } else {
                        messageView.setTextColor(
                                ContextCompat.getColor(
                                        mContext, R.color.day_dialog_text_color));
                    }
                }
            }

            // The same divider colour is used for the line above the buttons and for the gap
            // between them.
            int color;
            if (nightMode) {
                color = ContextCompat.getColor(mContext, R.color.night_title_line);
            } else {
                color = ContextCompat.getColor(mContext, R.color.day_dialog_line);
            }
            View contentBtnLine = contentLayout.findViewById(R.id.content_btn_line);
            contentBtnLine.setBackgroundColor(color);
            contentBtnLine.setVisibility(showButtonLine ? View.VISIBLE : View.GONE);

            View dialogBtnLayout = contentLayout.findViewById(R.id.dialog_btnLayout);
            View dialogBtnPadding = contentLayout.findViewById(R.id.dialogBtnPadding);
            dialogBtnPadding.setBackgroundColor(color);

            // With neither text set, the whole button row is hidden.
            if (TextUtils.isEmpty(positiveText) && TextUtils.isEmpty(negativeText)) {
                dialogBtnLayout.setVisibility(View.GONE);
            }

            // Exactly one button, so the gap between buttons is hidden. For example, positive "OK"
            // with a null negative hides the gap here and the left button below.
            if ((TextUtils.isEmpty(positiveText) && !TextUtils.isEmpty(negativeText))
                    || ((!TextUtils.isEmpty(positiveText) && TextUtils.isEmpty(negativeText)))) {
                dialogBtnPadding.setVisibility(View.GONE);
            }

            if (TextUtils.isEmpty(positiveText)) {
                positiveButton.setVisibility(View.GONE);
            } else {
                positiveButton.setVisibility(View.VISIBLE);
                positiveButton.setText(positiveText);
            }

            if (TextUtils.isEmpty(negativeText)) {
                negativeButton.setVisibility(View.GONE);
            } else {
                negativeButton.setVisibility(View.VISIBLE);
                negativeButton.setText(negativeText);
            }
        }

        /**
         * The close icon follows night mode in both styles. The title line is looked up and styled
         * only for STYLE2, and its visibility follows showTitle.
         */
        private void applyTitleStyle(ImageView closeView, View titleLayout, TextView titleView) {
            if (nightMode) {
                closeView.setImageResource(R.drawable.close_selector_night);
            } else {
                closeView.setImageResource(R.drawable.close_selector);
            }

            if (style == DialogCustomStyle.STYLE2) {
                View titleLine = contentLayout.findViewById(R.id.dialog_title_line);
                titleLine.setVisibility(showTitle ? View.VISIBLE : View.GONE);
                if (nightMode) {
                    titleLine.setBackgroundColor(ContextCompat.getColor(mContext, R.color.night_title_line));
                } else {
                    titleLine.setBackgroundColor(ContextCompat.getColor(mContext, R.color.day_dialog_line));
                }
            }

            if (style == DialogCustomStyle.STYLE2) {
                if (nightMode) {
                    titleLayout.setBackgroundResource(
                            R.drawable.dialog_title_bg_night_shape);
                    titleView.setTextColor(ContextCompat.getColor(mContext, R.color.night_dialog_text_color));
                } else {
                    titleLayout.setBackgroundResource(
                            R.drawable.dialog_title_bg_shape);
                    titleView.setTextColor(ContextCompat.getColor(mContext, R.color.day_dialog_text_color));
                }
            } else if (style == DialogCustomStyle.STYLE1) {
                if (nightMode) {
                    titleLayout.setBackgroundResource(
                            R.drawable.dialog_bg_top_corner_night_shape);
                    titleView.setTextColor(ContextCompat.getColor(mContext, R.color.night_dialog_text_color));
                } else {
                    titleLayout.setBackgroundResource(
                            R.drawable.dialog_bg_top_corner_shape);

                    titleView.setTextColor(ContextCompat.getColor(mContext, R.color.day_dialog_text_color));
                }
            }
        }

        /**
         * Does nothing before inflation or for a null view. Otherwise it clears the message
         * container and adds the view filling it, so repeated calls leave exactly one custom view.
         */
        private void replaceMessageView(View messageView) {
            if (contentLayout == null) {
                return;
            }

            if (messageView == null) {
                return;
            }

            ViewGroup messageLayout =
                    (ViewGroup) contentLayout.findViewById(R.id.dialog_message_relativeLayout);
            if (messageLayout != null) {
                messageLayout.removeAllViews();
                messageLayout.addView(messageView,
                        new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                        ));
            }
        }

        /**
         * Changes the window's current attributes and writes them back once. For a centred dialog
         * with width -1, a 1080 px screen and a 48 px margin, the width becomes 1080 - 96 = 984.
         */
        protected void applyWindowParams(AlertDialog dialog) {
            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            if (fullHeight) {
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            switch (gravity) {
                case Gravity.CENTER: {
                    if (width <= -1) {
                        int horizontalMargin =
                                mResources.getDimensionPixelOffset(R.dimen.dialog_horizontal_margin);
                        width = DisplayUtils.getScreenWidth(mContext) - horizontalMargin * 2;
                    }
                    lp.width = width;
                    lp.gravity = Gravity.CENTER_VERTICAL;
                }
                break;
                // TOP keeps the width and gravity already in the window attributes.
                case Gravity.TOP:
                    break;
                case Gravity.BOTTOM: {
                    lp.gravity = Gravity.BOTTOM;
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    window.setWindowAnimations(R.style.dialog_window_anim);
                }
                break;
                // Any other gravity is treated like BOTTOM.
                default: {
                    lp.gravity = Gravity.BOTTOM;
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    window.setWindowAnimations(R.style.dialog_window_anim);
                }
                break;
            }
            // The same dim amount applies to every gravity.
            lp.dimAmount = 0.7f;
            window.setAttributes(lp);

            // With a full-height window the frame fills the screen, so the content root's own
            // gravity inside the frame positions it. TOP falls into the default case here and is
            // placed at the bottom.
            if (fullHeight) {
                View root = contentLayout.findViewById(R.id.dialog_content_root_view);
                ViewGroup.LayoutParams rootLp = root.getLayoutParams();
                if (rootLp instanceof FrameLayout.LayoutParams) {
                    switch (gravity) {
                        case Gravity.CENTER:
                            ((FrameLayout.LayoutParams) rootLp).gravity = Gravity.CENTER;
                            break;
                        case Gravity.BOTTOM:
                            ((FrameLayout.LayoutParams) rootLp).gravity = Gravity.BOTTOM;
                            break;
                        default:
                            ((FrameLayout.LayoutParams) rootLp).gravity = Gravity.BOTTOM;
                            break;
                    }
                }
            }
        }

        /**
         * A custom background wins in both modes and returns early. Otherwise centred dialogs get
         * a corner shape drawable chosen by showTitle, and other gravities get a flat colour.
         */
        @SuppressWarnings("ResourceType")
        private void applyBackground(View containerLayout, boolean nightMode) {
            if (nightMode) {
                if (background != null) {
                    ViewCompat.setBackground(containerLayout, background);
                    return;
                } else if (gravity == Gravity.CENTER) {
                    containerLayout
                            .setBackgroundResource(
                                    showTitle ?
                                            R.drawable.dialog_bg_bottom_corner_night_shape
                                            : R.drawable.dialog_bg_corner_night_shape);
                } else {
                    containerLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.night_dialog_bg));
                }
            } else {
                if (background != null) {
                    ViewCompat.setBackground(containerLayout, background);
                    return;
                } else if (gravity == Gravity.CENTER) {
                    containerLayout
                            .setBackgroundResource(
                                    showTitle ? R.drawable.dialog_bg_bottom_corner_shape : R.drawable.dialog_bg_corner_shape);
                } else {
                    containerLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.day_dialog_bg));
                }
            }
        }

        /**
         * buttonOrder decides which button gets the confirm colour and selector; BUTTON_NEGATIVE
         * swaps the two. Any other value leaves both buttons as the layout made them.
         */
        private void applyButtonStyle(TextView positiveButton, TextView negativeButton, boolean isNightMode) {
            if (isNightMode) {
                if (buttonOrder == DialogInterface.BUTTON_POSITIVE) {
                    positiveButton.setTextColor(
                            ContextCompat.getColor(
                                    mContext, R.color.night_positive_button_text));
                    positiveButton.setBackgroundResource(
                            R.drawable.common_btn_dialog_confirm_night_selector);
                    negativeButton.setTextColor(
                            ContextCompat.getColor(
                                    mContext, R.color.night_negivate_button_text));
                    negativeButton.setBackgroundResource(
                            R.drawable.common_btn_dialog_cancel_night_selector);
                } else if (buttonOrder == DialogInterface.BUTTON_NEGATIVE) {
                    negativeButton.setTextColor(
                            ContextCompat.getColor(
                                    mContext, R.color.night_positive_button_text));
                    negativeButton.setBackgroundResource(
                            R.drawable.common_btn_dialog_confirm_night_selector);
                    positiveButton.setTextColor(
                            ContextCompat.getColor(
                                    mContext, R.color.night_negivate_button_text));
                    positiveButton.setBackgroundResource(
                            R.drawable.common_btn_dialog_cancel_night_selector);
                }
            } else {
                if (buttonOrder == DialogInterface.BUTTON_POSITIVE) {
                    positiveButton.setTextColor(
                            ContextCompat.getColor(
                                    mContext, R.color.day_positive_button_text));
                    positiveButton.setBackgroundResource(
                            R.drawable.common_btn_dialog_confirm_selector);
                    negativeButton.setTextColor(
                            ContextCompat.getColor(
                                    mContext, R.color.day_negivate_button_text));
                    negativeButton.setBackgroundResource(
                            R.drawable.common_btn_dialog_cancel_selector);
                } else if (buttonOrder == DialogInterface.BUTTON_NEGATIVE) {
                    negativeButton.setTextColor(
                            ContextCompat.getColor(
                                    mContext, R.color.day_positive_button_text));
                    negativeButton.setBackgroundResource(
                            R.drawable.common_btn_dialog_confirm_selector);
                    positiveButton.setTextColor(
                            ContextCompat.getColor(
                                    mContext, R.color.day_negivate_button_text));
                    positiveButton.setBackgroundResource(
                            R.drawable.common_btn_dialog_cancel_selector);
                }
            }
        }

        /**
         * Hook called once, after the builder is attached and before the first layout binding; it
         * does nothing by default.
         */
        protected void onDialogCreated(AlertDialog dialog) {

        }

        /**
         * Infers keyboard visibility by comparing successive visible-frame heights of the dialog
         * window. The first reading is both the baseline and the current height, so it never
         * notifies.
         */
        private class KeyboardWatcher {
            /**
             * Reused on every pass instead of allocating a new Rect for each layout.
             */
            private Rect mLayoutRect = new Rect();
            private View mDecorView = null;
            /**
             * Height from the previous pass; -1 until the first reading.
             */
            private int mCurWindowHeight = -1;
            /**
             * Baseline height from the first reading, used to work out the keyboard height.
             */
            private int mWindowHeight = -1;

            /**
             * 监听键盘变化
             */
            public void checkKeyboardHeight(AlertDialog dialog) {
                // The decor view is cached on the first call and reused afterwards.
                if (mDecorView == null) {
                    mDecorView = dialog.getWindow().getDecorView();
                }
                mDecorView.getWindowVisibleDisplayFrame(mLayoutRect);

                int windowHeight = mLayoutRect.height();
                if (mWindowHeight < 0) {
                    mWindowHeight = windowHeight;
                }
                // For example: the first pass reads 1800 and records it. A later 1100 is a shrink,
                // so the keyboard height is 700 and listeners are told it is visible. A return to
                // 1800 tells them it is hidden. An unchanged height does nothing.
                if (mCurWindowHeight > 0 && windowHeight != mCurWindowHeight) {
                    if (windowHeight > mCurWindowHeight) { // 可见窗口变高，键盘收起
                        notifyKeyboardChanged(dialog, false);
                    } else { // 可见窗口变矮，键盘弹出
                        // 保存键盘高度
                        if (mKeyboardHeight < 0) {
                            mKeyboardHeight = mWindowHeight - windowHeight;
                        }

                        // Recomputed on every shrink, so the field ends up holding the latest
                        // difference from the baseline, whether or not it was set earlier.
                        int lastKeyboardHeight = mWindowHeight - windowHeight;
                        if (mKeyboardHeight != lastKeyboardHeight) {
                            mKeyboardHeight = lastKeyboardHeight;
                        }
                        notifyKeyboardChanged(dialog, true);
                    }
                }
                // Updated on every pass, including the first and unchanged ones, so each
                // comparison is against the previous reading.
                mCurWindowHeight = windowHeight;
            }

            private void notifyKeyboardChanged(AlertDialog dialog,
                                               boolean visible) {
                // keyboardListener is read at notification time and may be null, in which case
                // changes are tracked but not reported.
                if (keyboardListener != null) {
                    keyboardListener.onKeyboardVisibilityChanged(dialog, visible);
                }
            }
        }
    }
}
