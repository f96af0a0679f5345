/*
 * Collects items and options through chained setters. show() then builds one checked-text row per
 * item inside a scroll view, sets it as the dialog content and shows the dialog. Each row's click
 * dismisses the shown dialog and then reports that item's id to the listener, so clicks rely on
 * show() having stored the dialog.
 */
package com.bravadex.tmreader.ui.dialog.choice;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.bravadex.tmreader.ui.dialog.AlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog that lists items, one of them checked; picking an item closes the dialog and reports
 * the item's id.
 */
public class ChoiceDialogBuilder extends AlertDialog.DialogBuilder {

    private final Context context;
    private final List<ChoiceItem> items = new ArrayList<>();
    /**
     * Defaults to -1, so no row is checked unless a position is set, and a position past the last
     * item also checks none.
     */
    private int selectedPosition = -1;
    private int contentGravity = Gravity.START | Gravity.CENTER_VERTICAL;
    private ChoiceListener listener;
    /**
     * Set by show() and read by the row clicks to dismiss, so it stays null until the dialog is
     * shown.
     */
    private AlertDialog dialog;

    public ChoiceDialogBuilder(Context context) {
        super(context);
        this.context = context;
    }

    public ChoiceDialogBuilder addItem(ChoiceItem item) {
        items.add(item);
        return this;
    }

    /**
     * The checked row; -1 checks none.
     */
    public ChoiceDialogBuilder setSelectedPosition(int position) {
        selectedPosition = position;
        return this;
    }

    public ChoiceDialogBuilder setOnItemSelectedListener(ChoiceListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public ChoiceDialogBuilder setCancelable(boolean flag) {
        super.setCancelable(flag);
        return this;
    }

    /**
     * The gravity of each row's text.
     */
    public ChoiceDialogBuilder setContentGravity(int gravity) {
        contentGravity = gravity;
        return this;
    }

    @Override
    public AlertDialog show() {
        // The rows are built here at show time, so items added after show() do not appear, and
        // they are set as content before super.show() opens the dialog.
        setContentView(createListView());
        dialog = super.show();
        return dialog;
    }

    private View createListView() {
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < items.size(); i++) {
            final ChoiceItem item = items.get(i);
            // Inflated with the list as parent but not attached, so its layout params suit the
            // LinearLayout; addView below attaches it.
            CheckedTextView row = (CheckedTextView) inflater.inflate(
                    android.R.layout.simple_list_item_single_choice, list, false);
            row.setText(item.text);
            row.setGravity(contentGravity);
            // Compares the row's index, not the item id: with items of ids 7 and 9 and selected
            // position 1, the row with id 9 is checked.
            row.setChecked(i == selectedPosition);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing comes first, so the listener runs while the dialog is already
                    // closing; it receives the item's id, not the row index.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    if (listener != null) {
                        listener.onItemSelected(item.id);
                    }
                }
            });
            list.addView(row);
        }
        // Scrolls when the rows are taller than the room the dialog's height cap leaves them.
        ScrollView scroll = new ScrollView(context);
        scroll.addView(list);
        return scroll;
    }
}
