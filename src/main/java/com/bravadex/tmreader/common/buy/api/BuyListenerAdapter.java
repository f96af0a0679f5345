/*
 * Implements only onBuyFailure, as an empty method, so subclasses supply the other BuyListener
 * methods.
 */
package com.bravadex.tmreader.common.buy.api;

public abstract class BuyListenerAdapter implements BuyListener {
    @Override
    public void onBuyFailure() {
    }
}
