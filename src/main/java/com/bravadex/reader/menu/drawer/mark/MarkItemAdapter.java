/*
 * Backs the RecyclerView, choosing a holder by view type: 1 TopGroupViewHolder, 2
 * LabelGroupHolder, 3 LabelItemHolder and 4 NoteItemHolder. Binding gives each holder its item,
 * the view types of its neighbours (-1 past either end) and the current theme. Call
 * setDrawerPresenter before rows are created and setTheme before they are bound.
 */
package com.bravadex.reader.menu.drawer.mark;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.bravadex.reader.menu.drawer.mark.label.LabelItemHolder;
import com.bravadex.reader.menu.drawer.mark.note.NoteItemHolder;
import com.bravadex.tmreader.reader.theme.ThemePalette;

import java.util.List;

/**
 * 笔记和书签列表适配器.
 */
public class MarkItemAdapter extends RecyclerView.Adapter {

    /** 上下文. */
    private final Context context;

    /** 主题. */
    private ThemePalette theme;

    /** 夜间模式. */
    private boolean nightMode;

    /** Drawer Presenter. */
    private MarkDrawerContract.DrawerPresenter drawerPresenter;

    /** 列表项. */
    private List<MarkItem> items;

    public MarkItemAdapter(Context context) {
        this.context = context;
    }

    public void setMarkItemList(List<MarkItem> items) {
        // Keeps the caller's list as given and rebinds every row.
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * 设置主题.
     *
     * @param theme 主题.
     */
    public void setTheme(ThemePalette theme, boolean nightMode) {
        // Does not notify, so rows already bound keep the old colors until they are bound again.
        this.theme = theme;
        this.nightMode = nightMode;
    }

    /**
     * 设置Drawer Presenter.
     *
     * @param drawerPresenter Drawer Presenter.
     */
    public void setDrawerPresenter(MarkDrawerContract.DrawerPresenter drawerPresenter) {
        this.drawerPresenter = drawerPresenter;
    }

    public MarkItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                return new TopGroupViewHolder(context, parent);
            case 2:
                return new LabelGroupHolder(context, parent);
            case 3:
                return new LabelItemHolder(context, parent, drawerPresenter);
            case 4:
                return new NoteItemHolder(context, parent, drawerPresenter);
        }
        // An unknown view type falls back to a top group holder.
        return new TopGroupViewHolder(context, parent);
    }

    public void bindItem(MarkItemViewHolder holder, int position) {
        // With three items, position 0 gets prev -1 and next as item 1's type, and position 2 gets
        // prev as item 1's type and next -1.
        holder.bind(items.get(position), position > 0 ? items.get(position - 1).getViewType() : -1,
                position < getItemCount() - 1 ? items.get(position + 1).getViewType() : -1, theme, nightMode);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((MarkItemViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }
}
