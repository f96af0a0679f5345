package com.bravadex.android.multidex;

import android.app.Application;
import android.content.Context;

/**
 * 需要使用本包功能的 Application 可以基于此类进行派生。
 * 重写了父类 Application 的方法 {@link Application#attachBaseContext}.
 *
 */
public class MultiDexApplication extends Application {
    /**
     * 重载父类方法完成MultiDex启动流程。
     *
     * @param base 需要衔接的上下文
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // The helper runs after super, so the base context is already attached when it gets this.
        MultiDexHelper.attachBaseContextOrReturn(this);
    }

    /**
     * 当前进程是否是 Dex 文件的安装进程
     *
     * @return 是否是 Dex 文件的安装进程
     */
    public boolean isDexInstallProcess() {
        // Always false when multidex is disabled, without asking the helper.
        return MultiDexConfig.isMultiDexEnabled() && MultiDexHelper.isDexInstallProcess(this);
    }
}
