// Stand-in for the ali-user login SDK's password input: a password field whose text a long press on the
// box shows or hides again, telling the listener each time.
package com.ali.user.mobile.ui.widget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

public class AUPwdInputBox extends EditText {

    public interface PasswordVisibleStateChangeListener {
        void onPasswordVisible(boolean visible);
    }

    private static final int HIDDEN = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
    private static final int SHOWN = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;

    private PasswordVisibleStateChangeListener listener;
    private boolean visible;

    public AUPwdInputBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(HIDDEN);
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                visible = !visible;
                setInputType(visible ? SHOWN : HIDDEN);
                if (listener != null) {
                    listener.onPasswordVisible(visible);
                }
                return true;
            }
        });
    }

    public void setPasswordVisibleStateChangeListener(PasswordVisibleStateChangeListener listener) {
        this.listener = listener;
    }
}
