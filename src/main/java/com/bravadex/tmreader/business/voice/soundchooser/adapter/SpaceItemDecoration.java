/*
 * Adds a fixed 23 dp gap before the first item and after the last item of a list, and leaves the
 * inner items without extra space.
 */
package com.bravadex.tmreader.business.voice.soundchooser.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bravadex.android.utils.DensityUtils;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int edgeSpace;

    public SpaceItemDecoration(Context context) {
        edgeSpace = DensityUtils.dip2px(context, 23.0F);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.left = edgeSpace;
        }
        // state.getItemCount is the item count for the current layout pass; with a single item,
        // both sides get the gap.
        if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
            outRect.right = edgeSpace;
        }
    }

}
