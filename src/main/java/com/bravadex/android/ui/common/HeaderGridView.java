package com.bravadex.android.ui.common;

import android.content.Context;
import android.widget.GridView;

/**
 * The grid a pull-to-refresh grid holds.
 */
public class HeaderGridView extends GridView {

    public HeaderGridView(Context context) {
        super(context);
    }
}
