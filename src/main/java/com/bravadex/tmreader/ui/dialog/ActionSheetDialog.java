/*
 * Builds an action-sheet dialog body as a ScrollView around a vertical LinearLayout, with one
 * inflated row per ActionItem in list order. onCreate hands this view to the builder as the dialog
 * content. Each row's layout comes from its item type, and each row's view id is set to its list
 * index, which onClick reads back to find the tapped item. A tap dismisses the dialog unless the
 * builder has a positive button, then notifies the listener. Header rows get no click listener.
 */
package com.bravadex.tmreader.ui.dialog;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melnetro.android.lib.R;

import java.util.List;

public class ActionSheetDialog extends AlertDialog implements
        android.view.View.OnClickListener {

    /**
     * Rows are added in list order, so the child order here matches the actionItems indexes.
     */
    private LinearLayout contentLayout;

    private ScrollView scrollView;

    public static interface OnItemClickListener {

        void onItemClick(int position, ActionItem item);
    }

    public static enum ActionItemType {
        TOP, NORMAL, BOTTOM
    }

    public static class ActionItem {

        private ActionItemType type;

        private boolean showDivider;

        private String mContent;

        public ActionItemType getType() {
            return type;
        }

        public String getContent() {
            return mContent;
        }

        public boolean isShowDivider() {
            return showDivider;
        }
    }

    private List<ActionItem> actionItems;

    /**
     * Holds the index of the row being built; it is set in the loop before each addItemView call,
     * which uses it as the row's view id.
     */
    private int currentIndex;

    private OnItemClickListener itemClickListener;

    protected ActionSheetDialog() {
        super(null);
    }

    @Override
    public void onClick(View v) {
        // The id is the index stored by addItemView, so an id outside the list range is ignored
        // rather than causing an out-of-bounds read.
        int id = v.getId();
        if (id < 0 || id >= actionItems.size()) {
            return;
        }
        ActionItem item = actionItems.get(id);
        DialogBuilder builder = getBuilder();
        // With no builder, or a builder that has a positive button, the dialog stays open after a
        // tap; otherwise it is dismissed before the listener runs.
        if (null != builder && !builder.hasPositiveButton()) {
            dismiss();
        }
        if (null != itemClickListener) {
            itemClickListener.onItemClick(id, item);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = createContentView();
        DialogBuilder builder = getBuilder();
        // Without a builder, the content view is still built but never attached.
        if (builder != null) {
            builder.setContentView(contentView);
        }
    }

    private View createContentView() {
        scrollView = new ScrollView(getContext());
        contentLayout = new LinearLayout(getContext());
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        addActionViews();
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        scrollView.addView(contentLayout, layoutParams);
        return scrollView;
    }

    private void addActionViews() {
        // A null or empty list leaves the scroll view with no rows.
        if (null == actionItems || actionItems.isEmpty()) {
            return;
        }

        int size = actionItems.size();
        // Night mode is read once and applied to every row.
        boolean isNightMode = isNightMode();
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        for (int i = 0; i < size; i++) {
            currentIndex = i;
            ActionItem actionItem = actionItems.get(i);
            ActionItemType type = actionItem.getType();
            // BOTTOM passes canSetDivider false, so its divider keeps the visibility from its
            // layout, whatever showDivider says.
            switch (type) {
                case TOP:
                    addItemView(layoutInflater,
                            R.layout.dialog_action_header,
                            actionItem,
                            true,
                            isNightMode);
                    break;
                case NORMAL:
                    addItemView(layoutInflater,
                            R.layout.dialog_action_normal,
                            actionItem,
                            true,
                            isNightMode);
                    break;
                case BOTTOM:
                    addItemView(layoutInflater,
                            R.layout.dialog_action_bottom,
                            actionItem,
                            false,
                            isNightMode);
                    break;
                default:
                    break;
            }
        }
    }

    private void addItemView(LayoutInflater layoutInflater,
            int layoutId,
            ActionItem actionItem,
            boolean canSetDivider,
            boolean isNightMode) {
        // Inflating against contentLayout without attaching gives the row its layout params, and
        // the next line then adds it explicitly.
        View itemView =
                layoutInflater.inflate(layoutId, contentLayout, false);
        contentLayout.addView(itemView);

        // The view id holds the item's index, read back in onClick
        itemView.setId(currentIndex);
        // TOP rows act as a non-clickable header, so they never reach onClick.
        if (ActionItemType.TOP != actionItem.getType()) {
            itemView.setOnClickListener(this);
        }

        TextView tvContent = (TextView) itemView.findViewById(R.id.text_content);
        tvContent.setText(actionItem.getContent());
        View divider = itemView.findViewById(R.id.divider);
        boolean showDivider = actionItem.isShowDivider();
        // For TOP and NORMAL rows, for example, showDivider false sets the divider to GONE.
        if (canSetDivider) {
            divider.setVisibility(showDivider ? View.VISIBLE : View.GONE);
        }

        if (isNightMode) {
            itemView.setBackgroundResource(R.drawable.menu_item_bg_night_selector);
            tvContent.setTextColor(ContextCompat.getColor(getContext(), R.color.night_dialog_action_text));

            // The divider is tinted whenever it can be visible. BOTTOM rows are always tinted, and
            // other rows only when showDivider is true, so a hidden NORMAL divider is left
            // untinted.
            if (!canSetDivider || (canSetDivider && showDivider)) {
                if (actionItem.getType() == ActionItemType.BOTTOM) {
                    divider.setBackgroundColor(
                            ContextCompat.getColor(getContext(), R.color.night_dialog_action_divider_bottom));
                } else {
                    divider.setBackgroundColor(
                            ContextCompat.getColor(getContext(), R.color.night_dialog_action_divider));
                }
            }
        } else {
            // In day mode only the background selector changes, and the text and divider colors
            // come from the layout.
            itemView.setBackgroundResource(R.drawable.dialog_item_bg_selector);
        }
    }
}
