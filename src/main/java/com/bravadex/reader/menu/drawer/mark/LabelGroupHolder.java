/*
 * Renders a group header row in the mark list: it inflates its own layout once and keeps the title
 * view, and each bind shows the group's title after a bullet in the theme's secondary text color.
 * The index, size and isLandscape arguments are not used.
 */
package com.bravadex.reader.menu.drawer.mark;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravadex.tmreader.reader.menu.R;
import com.bravadex.tmreader.reader.theme.ThemePalette;

/**
 * 视图实现——标签分组项
 *
 */
public class LabelGroupHolder extends MarkItemViewHolder {
    private TextView labelView;

    public LabelGroupHolder(Context context,
                            ViewGroup container) {
        super(context, container, R.layout.menu_mark_second_group);

        labelView = (TextView) itemView.findViewById(R.id.tv_book_label_group);
    }

    @Override
    public void bind(MarkItem markItem, int index, int size, ThemePalette theme,
                     boolean isLandscape) {
        // getValue is an unchecked generic, so an item whose value is not a MarkGroup throws
        // ClassCastException here.
        MarkGroup markItemGroup = markItem.getValue();
        labelView.setText("•" + " " + markItemGroup.getTitle());
        labelView.setTextColor(ContextCompat.getColor(getContext(), theme.getSubTextColor()));
    }
}
