/*
 * Adapter that lays out header views, the wrapped adapter's items and footer views in one position
 * range, in that order. Header positions report view types from -1000 upwards and footers from
 * -2000 upwards, so the wrapped adapter must use types of zero or more. onCreateViewHolder maps
 * the negative types back to list indexes. An observer re-reports the wrapped adapter's changes
 * shifted by the header count. Lifecycle callbacks go to the wrapped adapter unless the holder is
 * a header or footer WrappedViewHolder.
 */
package com.bravadex.android.ui.pullrefresh.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bravadex.android.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * An implementation of {@link RecyclerView.Adapter} that has three ViewTypes: header, footer and normal items.
 * 
 */
final class HeaderFooterWrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Marks holders made for header and footer views, which the callbacks below keep away from the
     * wrapped adapter.
     */
    private static class WrappedViewHolder extends RecyclerView.ViewHolder {

        WrappedViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Observer for watching changes in the wrapped adapter's data set.
     */
    private RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {

        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            // Wrapped position 0 with two headers becomes position 2 here.
            HeaderFooterWrapperAdapter.this.notifyItemRangeInserted(positionStart + getHeaderViewsCount(), itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            HeaderFooterWrapperAdapter.this.notifyItemRangeRemoved(positionStart + getHeaderViewsCount(), itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            HeaderFooterWrapperAdapter.this.notifyItemRangeChanged(positionStart + getHeaderViewsCount(), itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            final int headersCount = getHeaderViewsCount();
            for (int i = 0; i < itemCount; i++) {
                // Reported as single moves, each offset by i: with one header, moving two items
                // from 2 to 5 emits 3 to 6 and 4 to 7.
                HeaderFooterWrapperAdapter.this.notifyItemMoved(fromPosition + headersCount + i,
                        toPosition + headersCount + i);
            }
        }

    };

    private List<ExtendRecyclerView.HeaderFooterItem> headers;

    private List<ExtendRecyclerView.HeaderFooterItem> footers;

    private RecyclerView.Adapter<RecyclerView.ViewHolder> wrappedAdapter;

    public HeaderFooterWrapperAdapter(List<ExtendRecyclerView.HeaderFooterItem> headers,
            List<ExtendRecyclerView.HeaderFooterItem> footers, RecyclerView.Adapter adapter) {
        if (headers == null) {
            this.headers = new ArrayList<ExtendRecyclerView.HeaderFooterItem>();
        } else {
            // Kept by reference, so headers added to the caller's list later are counted here.
            this.headers = headers;
        }
        if (footers == null) {
            this.footers = new ArrayList<ExtendRecyclerView.HeaderFooterItem>();
        } else {
            this.footers = footers;
        }
        setAdapter(adapter);
    }

    public void setAdapter(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {
        if (wrappedAdapter != null) {
            // Detaches from the old adapter first so that its later changes stop reaching this
            // adapter.
            wrappedAdapter.unregisterAdapterDataObserver(observer);
        }
        wrappedAdapter = adapter;
        if (wrappedAdapter != null) {
            wrappedAdapter.registerAdapterDataObserver(observer);
        }
        // Positions and counts may change wholesale, so everything is redrawn.
        notifyDataSetChanged();
    }

    /**
     * Get the wrapped adapter if the wrapped adapter exists.
     * 
     * @return The wrapped adapter or null.
     */
    public RecyclerView.Adapter getWrappedAdapter() {
        return wrappedAdapter;
    }

    public int getHeaderViewsCount() {
        return headers.size();
    }

    public int getFooterViewsCount() {
        return footers.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Footer types run from -2000 to footerCount-2001, so adding 2000 yields the footer index;
        // with two footers, type -1999 maps to index 1.
        if (viewType < getFooterViewsCount() - 2000) {
            ExtendRecyclerView.HeaderFooterItem view = footers.get(viewType + 2000);
            viewHolder = new WrappedViewHolder(wrapWithLayout(view.view));
        } else if (viewType < getHeaderViewsCount() - 1000) {
            ExtendRecyclerView.HeaderFooterItem view = headers.get(viewType + 1000);
            viewHolder = new WrappedViewHolder(wrapWithLayout(view.view));
        } else {
            // The remaining non-negative types belong to the wrapped adapter; the holder is null
            // if there is none.
            viewHolder = wrappedAdapter != null ? wrappedAdapter.onCreateViewHolder(parent, viewType) : null;
        }
        return viewHolder;
    }

    private View wrapWithLayout(View view) {
        // A view can have only one parent, so it is detached first; a later holder for the same
        // type moves the view into a fresh container.
        ViewUtils.removeFromParent(view);
        FrameLayout container = new FrameLayout(view.getContext());
        container.addView(view);
        // Full width, with the height following the header or footer view.
        container.setLayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
                        ViewGroup.LayoutParams.WRAP_CONTENT));
        return container;
    }

    /**
     * Prepare view and load data to display them.
     * 
     * @param holder Related view holder.
     * @param position Position in visual window.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (wrappedAdapter == null) {
            // With no wrapped adapter nothing is bound, header and footer holders included.
            return;
        }
        final int headersCount = getHeaderViewsCount();
        if (position >= headersCount && position < headersCount + wrappedAdapter.getItemCount()) {
            // Item holders get the wrapped adapter's own position.
            wrappedAdapter.onBindViewHolder(holder, position - headersCount);
        } else {
            // Header and footer views already hold their content, so binding only makes them span
            // every column of a staggered grid.
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams slp = (StaggeredGridLayoutManager.LayoutParams) lp;
                slp.setFullSpan(true);
            }
        }
    }

    @Override
    public int getItemCount() {
        return getHeaderViewsCount() + getFooterViewsCount() +
                (wrappedAdapter != null ? wrappedAdapter.getItemCount() : 0);
    }

    @Override
    public int getItemViewType(int position) {
        int wrappedItemCount = wrappedAdapter != null ? wrappedAdapter.getItemCount() : 0;
        int headerViewsCount = getHeaderViewsCount();
        if (position < headerViewsCount) {
            // With one header, two items and two footers, position 0 gives -1000, positions 1 and
            // 2 use the wrapped types, and positions 3 and 4 give -2000 and -1999.
            return position - 1000;
        } else if (headerViewsCount <= position && position < headerViewsCount + wrappedItemCount) {
            int viewType = wrappedAdapter.getItemViewType(position - headerViewsCount);
            // Negative types would collide with the header and footer ranges, so they are
            // rejected.
            if (viewType < 0) {
                throw new IllegalArgumentException(
                        "Your adapter's itemViewType must >= 0");
            }
            return viewType;
        }
        // Footer view type.
        return position - 2000 - headerViewsCount - wrappedItemCount;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (wrappedAdapter != null) {
            wrappedAdapter.onAttachedToRecyclerView(recyclerView);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (wrappedAdapter != null) {
            wrappedAdapter.onDetachedFromRecyclerView(recyclerView);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Holders that are not WrappedViewHolder came from the wrapped adapter, so it handles
        // them.
        if (!WrappedViewHolder.class.isInstance(holder)) {
            if (wrappedAdapter != null) {
                wrappedAdapter.onViewRecycled(holder);
            }
        } else {
            super.onViewRecycled(holder);
        }
    }

    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        if (!WrappedViewHolder.class.isInstance(holder)) {
            // False when there is no wrapped adapter to ask.
            return wrappedAdapter != null && wrappedAdapter.onFailedToRecycleView(holder);
        } else {
            return super.onFailedToRecycleView(holder);
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if (!WrappedViewHolder.class.isInstance(holder)) {
            if (wrappedAdapter != null) {
                wrappedAdapter.onViewAttachedToWindow(holder);
            }
        } else {
            super.onViewAttachedToWindow(holder);
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (!WrappedViewHolder.class.isInstance(holder)) {
            if (wrappedAdapter != null) {
                wrappedAdapter.onViewDetachedFromWindow(holder);
            }
        } else {
            super.onViewDetachedFromWindow(holder);
        }
    }

}
