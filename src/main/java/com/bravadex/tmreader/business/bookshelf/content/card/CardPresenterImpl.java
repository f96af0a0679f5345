/*
 * Implements the card presenter as a thin relay. Each event is forwarded to the
 * BookShelfActionListener given through setActionListener, and is dropped while no listener has
 * been set. BookShelfCardView passes the listener in setBookShelfPresenter, so that call must come
 * after the presenter is attached for any event to reach the bookshelf.
 */
package com.bravadex.tmreader.business.bookshelf.content.card;

import android.content.Context;

import com.bravadex.tmreader.business.bookshelf.BookShelfActionListener;

public class CardPresenterImpl implements CardContract.CardPresenter {
    private BookShelfActionListener actionListener;
    private Context mContext;

    public CardPresenterImpl(Context context) {
        mContext = context;
    }

    @Override
    public void setActionListener(BookShelfActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public void onEditModeExit() {
        if (actionListener != null) {
            actionListener.onEditModeExit();
        }
    }

    @Override
    public void onGroupSelected(String data) {
        if (actionListener != null) {
            actionListener.onGroupSelected(data);
        }
    }

    @Override
    public void onItemChecked(int position) {
        if (actionListener != null) {
            // The position is forwarded with false as the second argument in every case.
            actionListener.onItemChecked(position, false);
        }
    }

    @Override
    public void onEditModeEnter() {
        if (actionListener != null) {
            actionListener.onEditModeEnter();
        }
    }
}
