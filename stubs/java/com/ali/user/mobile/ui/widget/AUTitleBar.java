// Stand-in for the ali-user login SDK's title bar: a horizontal row that holds its buttons.
package com.ali.user.mobile.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AUTitleBar extends LinearLayout {

    public AUTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
