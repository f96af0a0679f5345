/*
 * Shared base for bookshelf card holders: at construction it rewrites the item view's layout width
 * from the column count, and leaves data binding to subclasses through CardBinder.
 */
package com.bravadex.tmreader.business.bookshelf.content.card.type.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseCardViewHolder<DataType extends CardItem> extends RecyclerView.ViewHolder implements CardContract.CardBinder<DataType> {

    public BaseCardViewHolder(int columnCount, View itemView) {
        super(itemView);

        applyWidthRatio(columnCount, itemView);
    }

    private void applyWidthRatio(int p_columnCount, View p_itemView) {
        // itemView must already have layout params, as it does when inflated against a parent;
        // they are changed in place and then set back.
        ViewGroup.LayoutParams layoutParams = p_itemView.getLayoutParams();
        layoutParams.width = (int) (p_columnCount * 0.75f);
        p_itemView.setLayoutParams(layoutParams);
        p_itemView.requestLayout();
    }
}
