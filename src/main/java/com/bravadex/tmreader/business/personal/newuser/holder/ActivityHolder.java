/*
 * Base RecyclerView holder whose subclasses receive one list item through bindData each time the
 * adapter binds a position.
 */
package com.bravadex.tmreader.business.personal.newuser.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class ActivityHolder<T> extends RecyclerView.ViewHolder {

    public ActivityHolder(View itemView) {
        super(itemView);
    }

    public abstract void bindData(T data);
}
