package com.bravadex.android.ui.pullrefresh.recyclerview;

import android.support.v7.widget.RecyclerView;

/**
 * View holder adapter
 * 
 * @param <VH> The {@code ViewHolder} class used by the {@code Adapter}.
 */
public abstract class ViewHolderAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

}
