package com.bravadex.android.nav;

/**
 * Why a navigation did not start, handed to the NotFoundHandler.
 */
public class NavigationCanceledException extends Exception {

    public NavigationCanceledException(String message) {
        super(message);
    }
}
