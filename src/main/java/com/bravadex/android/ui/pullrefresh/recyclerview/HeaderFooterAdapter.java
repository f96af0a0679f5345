package com.bravadex.android.ui.pullrefresh.recyclerview;

import android.support.v7.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

/**
 * Header and footer adapter.
 * 
 * <p>
 * This class is the generic version of Adapter and provides:
 * <ul>
 * <li>Common base class of common implementations for an Adapter that has three ViewTypes: header,
 * footer and normal items.</li>
 * </ul>
 * 
 * @param <VH> a {@link RecyclerView.ViewHolder} subclass to use with this adapter.
 * @param <T> the type of objects represented by the adapter.
 * @param <H> the type of header data.
 * @param <F> the type of footer data.
 */
public abstract class HeaderFooterAdapter<VH extends RecyclerView.ViewHolder, T, H, F> extends ViewHolderAdapter<VH> {

    /**
     * Starts as the shared immutable empty list, so only a header and footer can add to the count.
     */
    private List<T> items = Collections.EMPTY_LIST;

    private H header;

    private F footer;

    private boolean footerEnabled = true;

    @Override
    public int getItemCount() {
        // Items plus one slot each for a present header and footer: 10 items with both give 12.
        int count = items.size();
        if (hasHeader()) {
            count += 1;
        }
        if (hasFooter()) {
            count += 1;
        }
        return count;
    }

    // ///@{ Header, Footer and Items.

    public H getHeader() {
        return header;
    }

    public F getFooter() {
        return footer;
    }

    public boolean isHeaderPosition(int position) {
        return hasHeader() && position == 0;
    }

    /**
     * The footer is always the last slot; with a count of 12 that is position 11.
     */
    public boolean isFooterPosition(int position) {
        int lastItemPosition = getItemCount() - 1;
        return hasFooter() && position == lastItemPosition;
    }

    protected boolean hasHeader() {
        // A header exists only while getHeader() returns non-null.
        return getHeader() != null;
    }

    protected boolean hasFooter() {
        // Disabling the footer drops it from the count even when footer data is set.
        return getFooter() != null && footerEnabled;
    }

    // ///@} Header, Footer and Items.

}
