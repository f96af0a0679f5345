/*
 * Shows one page of emoji as a seven-column grid of square cells, each drawing its item's image
 * centered. EmojiSlidePageView hands a Page to setEmojiPage. The inner adapter stores it and
 * refreshes, and the grid then asks the adapter for one cell per item in the page, reusing cells
 * passed back as convertView.
 */
package com.bravadex.android.ui.emoji;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.bravadex.android.ui.common.WrapContentGridView;
import com.bravadex.android.utils.CommonUtils;

public class EmojiGridView extends WrapContentGridView {

    private EmojiAdapter adapter;

    public EmojiGridView(Context context) {
        super(context);
        init(context);
    }

    /**
     * hSpace is fixed at 0, and the other paddings and spacings are all converted from 0 dp, so
     * the cells sit close together inside stretched columns.
     */
    private void init(Context context) {
        // horizontal padding
        int hPadding = CommonUtils.dip2px(context, 0);
        // vertical padding
        int vPadding = hPadding;

        // horizontal space (between cells)
        int hSpace = 0;
        // vertical space
        int vSpace = CommonUtils.dip2px(context, 0F);

        // customize style
        setNumColumns(EmojiConfig.PAGE_COLUMNS);
        setBackgroundColor(Color.TRANSPARENT);
        setHorizontalSpacing(hSpace);
        setVerticalSpacing(vSpace);
        setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        setGravity(Gravity.CENTER);
        setCacheColorHint(0);
        setPadding(hPadding, vPadding, hPadding, vPadding);
        // A transparent selector keeps the grid from drawing its default press or focus highlight
        // over the cells.
        setSelector(new ColorDrawable(Color.TRANSPARENT));

        adapter = new EmojiAdapter();
        setAdapter(adapter);
    }

    public void setEmojiPage(EmojiSlidePageView.Page page) {
        adapter.setEmojiPage(page);
    }

    private class EmojiAdapter extends BaseAdapter {

        private final int mSize;

        private EmojiSlidePageView.Page page;

        public EmojiAdapter() {
            // Every cell is 45 dp square, converted to pixels once when the adapter is built.
            mSize = CommonUtils.dip2px(getContext(), 45);
        }

        public void setEmojiPage(EmojiSlidePageView.Page page) {
            this.page = page;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // With no page set the grid shows nothing; the count includes the delete item that
            // Page appends last.
            return page != null ? page.getSize() : 0;
        }

        @Override
        public Object getItem(int position) {
            return page != null ? page.getItem(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Ids are not used: clicks are resolved through getItem(position) in
            // EmojiSlidePageView.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new cell is built only when the grid offers no view to reuse; a reused cell only
            // gets its image swapped and keeps the layout params set here.
            if (convertView == null) {
                EmojiCell cell = new EmojiCell(getContext());
                convertView = cell;
                cell.setLayoutParams(new AbsListView.LayoutParams(mSize, mSize));
            }
            final Drawable image = page.getItem(position).getDrawable();
            ((EmojiCell) convertView).setImage(image);
            return convertView;
        }
    }

    private static class EmojiCell extends FrameLayout {

        private ImageView mImageView;

        public EmojiCell(Context context) {
            super(context);
            init(context);
        }

        private void init(Context context) {
            mImageView = new ImageView(context);
            mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            mImageView.setClickable(false);
            // The image is 25 dp square and centered, leaving a margin inside the 45 dp cell;
            // FIT_XY stretches the drawable to fill that square.
            int size = CommonUtils.dip2px(getContext(), 25);
            LayoutParams lp = new LayoutParams(size, size);
            lp.gravity = Gravity.CENTER;
            addView(mImageView, lp);
        }

        public void setImage(Drawable image) {
            mImageView.setImageDrawable(image);
        }
    }
}
