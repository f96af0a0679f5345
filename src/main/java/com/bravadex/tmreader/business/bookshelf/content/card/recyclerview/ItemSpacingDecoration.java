/*
 * Adds blank space before the first card and after the last card, each 12.5% of the view's width,
 * so that 75%-wide end cards can be scrolled to the middle.
 */
package com.bravadex.tmreader.business.bookshelf.content.card.recyclerview;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

    /**
     * Screen width in pixels is the fallback when no RecyclerView is given.
     */
    private int screenWidth;
    private RecyclerView recyclerView;

    public ItemSpacingDecoration(Context context, RecyclerView recyclerView) {
        super();
        this.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        this.recyclerView = recyclerView;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int recyclerViewWidth = recyclerView == null ? screenWidth : recyclerView.getWidth();

        // Example: a width of 1000 gives 125 pixels, and 125 + 750 + 125 centers an end card in
        // that width.
        int paddingHorizontal = (int) ((recyclerViewWidth) * 0.125f);

        int position = parent.getChildAdapterPosition(view);

        if (position == 0) {
            outRect.left = paddingHorizontal;

        }

        // With a single item both ends are padded, and other items get no offset.
        if (position == state.getItemCount() - 1) {
            outRect.right = paddingHorizontal;
        }
    }
}
