/*
 * Finds the drawable a StateListDrawable holds for a given state set, returning null for a null
 * list or when no entry matches.
 */
package com.bravadex.android.ui.util;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * 状态的资源查找
 */
public class StateDrawableHelper {

    /**
     * 根据当前的用于下标的状态查找用于资源
     *
     * @param stateListDrawable 状态资源池
     * @param stateSet          状态id
     * @return 对应状态的资源，找不到时为null
     */
    public static Drawable findStateDrawable(StateListDrawable stateListDrawable, int[] stateSet)
            throws Throwable {
        if (stateListDrawable == null) {
            return null;
        }
        Drawable drawable = null;
        //状态为null时按空状态查找
        if (stateSet == null) {
            // A null state set is looked up as an empty one, meaning no state is active.
            stateSet = new int[0];
        }
        int stateDrawableIndex = stateListDrawable.findStateDrawableIndex(stateSet);
        // A negative index means no entry matched, so drawable stays null.
        if (stateDrawableIndex > -1) {
            drawable = stateListDrawable.getStateDrawable(stateDrawableIndex);
        }
        return drawable;
    }
}
