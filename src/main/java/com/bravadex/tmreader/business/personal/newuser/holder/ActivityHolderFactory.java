/*
 * Builds the holder for a list row; viewType is not read, so every row gets a new card view inside
 * an ActivityCardHolder.
 */
package com.bravadex.tmreader.business.personal.newuser.holder;

import android.content.Context;

import com.bravadex.tmreader.business.personal.newuser.view.ActivityCardView;

public class ActivityHolderFactory {

    public static ActivityHolder create(Context context, int viewType) {
        ActivityCardView cardView = new ActivityCardView(context);
        return new ActivityCardHolder(cardView);
    }
}
