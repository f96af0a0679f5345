/*
 * Adapts bookmarks to list rows by wrapping each BookMarkInfo in a DataHolder and binding it into
 * a ListModeViewHolder. update replaces the whole list and refreshes everything, while removeItem
 * only edits the list and leaves notification to the caller. Each holder receives the host set
 * through setPresenter at creation time.
 */
package com.bravadex.tmreader.business.bookshelf.content.list.item;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravadex.tmreader.business.bookshelf.content.listener.DataHolder;
import com.bravadex.tmreader.business.bookshelf.data.bookmark.BookMarkInfo;
import com.melnetro.android.main.R;

import java.util.ArrayList;
import java.util.List;

public class ListModeAdapter extends RecyclerView.Adapter {
    protected final List<DataHolder> items = new ArrayList<>();
    private ListItemContract.ListItemHost presenter;

    /**
     * Returns null for positions outside the list instead of throwing.
     */
    protected final DataHolder getItem(int position) {
        return (position < 0 || position >= items.size()) ? null : items.get(position);
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((ListModeViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public void setPresenter(ListItemContract.ListItemHost presenter) {
        this.presenter = presenter;
    }

    /**
     * Clears the existing items first. A null list leaves the adapter empty, and in both cases a
     * full refresh is posted.
     */
    public void update(List<BookMarkInfo> list) {
        items.clear();
        if (list == null) {
            notifyDataSetChanged();
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            items.add(createDataHolder(list.get(i)));
        }
        notifyDataSetChanged();
    }

    /**
     * Out-of-range positions are ignored. No notify call is made here, so the caller must send
     * notifyItemRemoved.
     */
    public void removeItem(int position) {
        if (position >= 0 && position < items.size()) {
            items.remove(position);
        }
    }

    public ListModeViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_bookshelf_list_item, parent, false);
        ListModeViewHolder itemBaseViewHolder = new ListModeViewHolder(view);
        // A holder created before setPresenter gets a null host and then behaves as if select mode
        // were off.
        itemBaseViewHolder.setListener(presenter);
        return itemBaseViewHolder;
    }

    public void bindItemViewHolder(ListModeViewHolder holder, int position) {
        holder.bindData(getItem(position));
    }

    /**
     * 把书签数据包装为DataHolder
     */
    private DataHolder<BookMarkInfo> createDataHolder(BookMarkInfo data) {
        DataHolder<BookMarkInfo> dataDataHolder = new DataHolder<>();
        dataDataHolder.data = data;
        return dataDataHolder;
    }
}
