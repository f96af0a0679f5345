/*
 * Serves as the base for mark list rows: inflates the given layout for the row and keeps the
 * context for subclasses.
 */
package com.bravadex.reader.menu.drawer.mark;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.bravadex.tmreader.reader.theme.ThemePalette;

/**
 * 抽象的ViewHolder.
 */
public abstract class MarkItemViewHolder extends RecyclerView.ViewHolder {

    private final Context context;

    public MarkItemViewHolder(Context context, ViewGroup parent, int layoutRes) {
        // attachToRoot is false because RecyclerView attaches item views itself.
        super(LayoutInflater.from(context).inflate(layoutRes, parent, false));
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * 绑定数据.
     *
     * @param markItem 数据项.
     */
    public abstract void bind(MarkItem markItem, int prevViewType, int nextViewType, ThemePalette theme,
            boolean nightMode);

}
