/*
 * When debug mode and the AppEx switch in the developer config are both on, this loads a class by
 * name through reflection and calls its static initializeWithDefaults(Context) with the
 * application context. Any failure, such as the class being absent, is printed and ignored.
 */
package com.bravadex.tmreader.developer;

import android.content.Context;

import com.bravadex.tmreader.app.MelneTroApplication;

import java.lang.reflect.Method;

class AppExInitializer {

    public static void init() {
        if (DevelopUtils.isDebugMode() && DevelopConfig.getInstance().isAppExSwitch()) {
            try {
                final Class<?> accountExCls = Class.forName("com.pandora.appex.AppEx");
                final Method m = accountExCls.getMethod("initializeWithDefaults",
                        new Class<?>[] { Context.class });
                m.invoke(null, MelneTroApplication.getAppContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
