/*
 * Pairs an item view that renders data with an item presenter that handles clicks on that item.
 */
package com.bravadex.tmreader.business.personal.newuser.presenter;

import android.content.Context;

public interface ActivityContract {


    interface ItemView<T> {

        void bindItem(T data);
    }

    interface ItemPresenter<T> extends Presenter{

        void onClick(Context context);
    }
}
