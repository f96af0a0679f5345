package com.bravadex.tmreader.ui.reddot;

import android.database.Observable;

import java.util.ArrayList;

/**
 * The observers of one red-dot node.
 */
class ObserverList extends Observable<RedDotObserver> {

    public boolean isEmpty() {
        synchronized (mObservers) {
            return mObservers.isEmpty();
        }
    }

    /**
     * Tells every observer; a copy is walked, so an observer may unregister itself meanwhile.
     */
    public void notifyObservers(RedDotNode node, boolean hasNew) {
        ArrayList<RedDotObserver> copy;
        synchronized (mObservers) {
            copy = new ArrayList<>(mObservers);
        }
        for (RedDotObserver observer : copy) {
            observer.onRedDotChanged(node, hasNew);
        }
    }
}
