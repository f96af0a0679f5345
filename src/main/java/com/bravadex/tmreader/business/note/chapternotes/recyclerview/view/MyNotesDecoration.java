/*
 * Adds vertical spacing around every row of the my-notes list and extra space below the last one.
 * Sizes are converted from dp to pixels once, when the decoration is constructed.
 */
package com.bravadex.tmreader.business.note.chapternotes.recyclerview.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melnetro.android.utils.DensityUtils;

/**
 * 我的笔记间隙
 */

public class MyNotesDecoration extends RecyclerView.ItemDecoration {

    int verticalSpacing;
    int footerSpacing;

    public MyNotesDecoration(Context context) {
        verticalSpacing = DensityUtils.dipToPx(context, 7.5f);
        footerSpacing = DensityUtils.dipToPx(context, 36f);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // Each row gets 7.5 dp above and below, so adjacent rows sit 15 dp apart.
        outRect.top = verticalSpacing;
        outRect.bottom = verticalSpacing;

        final int position = parent.getChildAdapterPosition(view);
        // The last adapter position gets an extra 36 dp, for a 43.5 dp bottom gap. Compared with
        // the state's item count, this also covers the single empty row.
        if (position == state.getItemCount() - 1) {
            outRect.bottom += footerSpacing;
        }
    }
}
