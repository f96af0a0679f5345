/*
 * One catalog row: it inflates a layout holding an index, a title, a divider line and a play icon
 * into itself, then fills them from a ChapterInfo. bind stores the chapter and redraws from the
 * view's current selected state, which CatalogAdapter sets first. A selected row gets the selected
 * text colour and a visible play icon; any other row gets the normal colour and no icon.
 */
package com.bravadex.tmreader.business.player.catalog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravadex.tmreader.reader.model.ChapterInfo;
import com.melnetro.android.main.R;

public class CatalogItemView extends RelativeLayout {

    private ChapterInfo chapter;
    private TextView indexView, titleView;
    private View lineView;
	private ImageView playIcon;

    public CatalogItemView(Context context) {
        this(context, null);
    }

    public CatalogItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * The index is shown as given, so callers pass the one-based row number.
     */
    public void bind(ChapterInfo chapter, int index) {
        this.chapter = chapter;
        updateState(index);
    }

    private void initView(Context context) {
        // With attachToRoot set to true, the layout's views become children of this
        // RelativeLayout, which lets the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.md_view_catalog_item, this, true);
        indexView = (TextView) findViewById(R.id.catalog_index);
        titleView = (TextView) findViewById(R.id.catalog_title);
        lineView = findViewById(R.id.catalog_line);
		playIcon = (ImageView) findViewById(R.id.play_icon);
    }

    private void updateState(int index) {
        // Depends on setSelected having run before bind; the state is also passed to both text
        // views.
        boolean isSelected = isSelected();
        indexView.setSelected(isSelected);
        titleView.setSelected(isSelected);
		int titleColor;
        if (isSelected) {
            titleColor = getResources().getColor(R.color.text_color_catalog_item_select);
			playIcon.setVisibility(VISIBLE);
        } else {
            titleColor = getResources().getColor(R.color.text_color_catalog_item);
			// GONE instead of INVISIBLE, so the icon takes no space on rows that are not selected.
			playIcon.setVisibility(GONE);
        }
        indexView.setTextColor(titleColor);
        titleView.setTextColor(titleColor);
        lineView.setBackgroundColor(getResources().getColor(R.color.reader_line_color_catalog_day));
        // The "." is joined to the index before valueOf, so index 3 shows as "3.".
        indexView.setText(String.valueOf(index + "."));
		titleView.setText(chapter.getTitle());
    }
}
