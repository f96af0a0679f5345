/*
 * Shows a themed confirmation dialog with a cancel and a confirm button, built from one layout.
 * Instances come only from the two static show methods, which create a dialog, attach the caller's
 * confirm listener and show it. The static currentDialog field holds the most recently shown
 * dialog so that dismissCurrent can close it from elsewhere. Each dialog's dismiss listener sets
 * that field back to null. Confirm dismisses the dialog and then runs the listener, while cancel
 * only dismisses.
 */
package com.bravadex.reader.menu.drawer.mark;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.bravadex.tmreader.reader.menu.R;
import com.bravadex.tmreader.reader.theme.ThemePalette;
import com.bravadex.tmreader.ui.dialog.AlertDialog;
import com.bravadex.tmreader.ui.drawable.TintUtils;

/**
 * 确认弹窗
 *
 */
public class ConfirmDialog extends AlertDialog {
    private final ThemePalette theme;
    /**
     * Shared by all instances; a later show call replaces this reference, so dismissCurrent
     * reaches only the most recently shown dialog.
     */
    private static ConfirmDialog currentDialog;
    private View.OnClickListener confirmListener;

    /**
     * The title is a string resource id, and the confirm button shows the delete label. The
     * listener is attached before show, so it is in place before any button can be pressed.
     */
    public static void showDeleteConfirm(Context context, ThemePalette theme, int title, View.OnClickListener confirm) {
        currentDialog = new ConfirmDialog(context, theme, title, R.string.label_delete);
        currentDialog.setConfirmListener(confirm);
        currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                currentDialog = null;
            }
        });
        currentDialog.show();
    }

    /**
     * Works like showDeleteConfirm, but the title and confirm text are fixed resources, so only
     * the context, theme and listener vary between calls.
     */
    public static void showChangeTypeConfirm(Context context, ThemePalette theme, View.OnClickListener confirm) {
        currentDialog = new ConfirmDialog(context, theme, R.string.menu_note_change_type_private,
                R.string.confirm);
        currentDialog.setConfirmListener(confirm);
        currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                currentDialog = null;
            }
        });
        currentDialog.show();
    }

    /**
     * Does nothing when no dialog has been shown or the last one has already cleared the field on
     * dismiss.
     */
    public static void dismissCurrent() {
        if (currentDialog != null) {
            currentDialog.dismiss();
        }
    }

    /**
     * Content is bound inside the constructor, so the theme must be assigned before bindContent
     * reads it.
     */
    private ConfirmDialog(Context context, ThemePalette theme, int title, int confirm) {
        super(context);
        this.theme = theme;

        bindContent(title, confirm);
    }

    private void bindContent(int title, int confirm) {
        // The layout is set first so that the lookups below can find their ids; each lookup is
        // null-checked, so a view missing from the layout is skipped rather than styled.
        setContentView(R.layout.booklabel_delete_confirm_dialog_layout);

        TintUtils.setBackgroundTintRes(findViewById(R.id.dialog_container), theme.getTintColor());

        TextView titleView = (TextView) findViewById(R.id.dialog_title);
        if (titleView != null) {
            titleView.setText(getContext().getString(title));
            titleView.setTextColor(ContextCompat.getColor(getContext(), theme.getSubTextColor()));
        }
        TextView cancelView = (TextView) findViewById(R.id.dialogLeftBtn);
        if (cancelView != null) {
            TintUtils.setBackgroundTintListRes(cancelView, theme.getSelectionColor());
            cancelView.setTextColor(ContextCompat.getColorStateList(getContext(), theme.getIconColor()));
            cancelView.setText(getContext().getString(R.string.label_cancel));
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        TextView confirmView = (TextView) findViewById(R.id.dialogRightBtn);
        if (confirmView != null) {
            // Marking the button selected makes its color state lists resolve to their selected
            // entries.
            confirmView.setSelected(true);
            TintUtils.setBackgroundTintListRes(confirmView, theme.getTitleColor());
            confirmView.setTextColor(ContextCompat.getColorStateList(getContext(), theme.getAccentColor()));
            confirmView.setText(getContext().getString(confirm));
            confirmView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog closes before the caller's action runs; with a null listener,
                    // confirm behaves like cancel.
                    dismiss();

                    if (confirmListener != null) {
                        confirmListener.onClick(v);
                    }
                }
            });
        }
    }

    private void setConfirmListener(View.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }
}
