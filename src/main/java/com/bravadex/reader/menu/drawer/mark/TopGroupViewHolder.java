/*
 * Shows the header row for a level-1 group: the group's title, plus a separator line that is
 * hidden on the first row (prevViewType -1). Theme colors are applied on every bind.
 */
package com.bravadex.reader.menu.drawer.mark;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravadex.tmreader.reader.menu.R;
import com.bravadex.tmreader.reader.theme.ThemePalette;

public class TopGroupViewHolder extends MarkItemViewHolder {

    private TextView titleView;
    private View lineView;

    public TopGroupViewHolder(Context context, ViewGroup parent) {
        super(context, parent, R.layout.menu_mark_top_group);
        titleView = itemView.findViewById(R.id.tv_book_label_group);
        lineView = itemView.findViewById(R.id.line_v);
    }

    @Override
    public void bind(MarkItem markItem, int prevViewType, int nextViewType, ThemePalette theme, boolean nightMode) {
        // Requires the item's value to be a MarkGroup, which holds for MarkGroup items because
        // their getValue returns the group itself.
        MarkGroup markGroup = markItem.getValue();
        titleView.setText(markGroup.getTitle());
        if (prevViewType == -1) {
            lineView.setVisibility(View.GONE);
        } else {
            lineView.setVisibility(View.VISIBLE);
        }
        // Needs a theme to be set on the adapter before binding, because the colors come from it.
        lineView.setBackgroundColor(ContextCompat.getColor(getContext(), theme.getButtonColor()));
        titleView.setTextColor(ContextCompat.getColor(getContext(), theme.getSubTextColor()));
    }

}
