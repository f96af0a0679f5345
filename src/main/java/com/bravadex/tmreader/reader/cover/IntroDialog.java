/*
 * Shows the given description view inside a bottom-style dialog that fills the window, with a
 * close icon matching night or day mode. Tapping the close icon, the root layout or outside the
 * dialog cancels it.
 */
package com.bravadex.tmreader.reader.cover;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bravadex.tmreader.ui.dialog.LifecycleDialog;
import com.melnetro.android.main.R;

class IntroDialog extends LifecycleDialog {

    IntroDialog(Context context, View contentView, boolean isNightMode) {
        super(context, R.style.bottom_dialog);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.miaodu_introduce_dialog_layout);
        ImageView close = (ImageView) findViewById(R.id.close);
        close.setImageResource(isNightMode ? R.drawable.miaodu_introduce_close_night
                : R.drawable.miaodu_introduce_close_day);
        // Both the root layout and the close icon cancel the dialog on click.
        findViewById(R.id.layout).setOnClickListener(clickListener);
        close.setOnClickListener(clickListener);

        FrameLayout frame = (FrameLayout) findViewById(R.id.frame);
        // The caller's view is added to the frame and becomes the dialog's scrollable content.
        frame.addView(contentView);

        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            // Width and height are set to MATCH_PARENT so the dialog window spans the whole
            // screen.
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialogWindow.setAttributes(lp);
        }
    }

    /**
     * Shared by the root layout and the close icon. It is assigned before the constructor body
     * runs, so it is non-null when the constructor uses it.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cancel();
        }
    };
}
