/*
 * Start-up hooks called from DevelopApiImpl for application init and per-context collection
 * settings; both bodies are empty.
 */
package com.bravadex.tmreader.developer;

import android.app.Application;
import android.content.Context;

/**
 * 开发者工具启动时的一些配置
 */
public class DevelopBootstrap {

    public static void initApplication(Application app) {
    }

    public static void configureContext(Context context, boolean enable) {
    }
}
