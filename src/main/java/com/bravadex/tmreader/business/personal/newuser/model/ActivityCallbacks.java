/*
 * Callback the data source uses to report whether loading the activity list succeeded.
 */
package com.bravadex.tmreader.business.personal.newuser.model;

public interface ActivityCallbacks {

    interface Callback{
        void onSuccess();

        void onFailure();
    }
}
