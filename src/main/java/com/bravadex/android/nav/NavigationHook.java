/*
 * Veto point consulted before each navigation; false cancels it.
 */
package com.bravadex.android.nav;

import android.content.Context;
import android.content.Intent;

/**
 * @description 导航拦截，返回false时中断导航
 */
public interface NavigationHook {
    
    boolean allowNavigation(Context context, Intent intent);
}
