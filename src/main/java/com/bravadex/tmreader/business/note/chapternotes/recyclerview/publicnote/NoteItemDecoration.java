package com.bravadex.tmreader.business.note.chapternotes.recyclerview.publicnote;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bravadex.android.utils.DensityUtils;

/**
 * Sets the spacing of note rows; both distances are converted from dp to pixels once, at
 * construction.
 */
public class NoteItemDecoration extends RecyclerView.ItemDecoration {

    int verticalSpacing;
    //数据底部额外添加的距离
    int footerSpacing;

    public NoteItemDecoration(Context context) {
        // 7.5dp above and below every row, so two neighbouring rows end up 15dp apart.
        verticalSpacing = DensityUtils.dip2px(context, 7.5f);
        footerSpacing = DensityUtils.dip2px(context, 36f);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State
            state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.top = verticalSpacing;
        outRect.bottom = verticalSpacing;
        // Only the last adapter position gets the extra footer: with 3 items, position 2 gets
        // 7.5dp + 36dp below it.
        if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
            outRect.bottom += footerSpacing;
        }
    }
}
