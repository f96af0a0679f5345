// Stand-in for the login SDK's default app data provider: it keeps what the app sets.
package com.taobao.login4android.login;

import com.ali.user.mobile.app.dataprovider.DataProvider;

public class DefaultTaobaoAppProvider extends DataProvider {

    private boolean needWindVaneInit;
    private boolean useSeparateThreadPool;

    public void setNeedWindVaneInit(boolean needWindVaneInit) {
        this.needWindVaneInit = needWindVaneInit;
    }

    public void setIsTaobaoApp(boolean taobaoApp) {
        this.taobaoApp = taobaoApp;
    }

    public void setUseSeparateThreadPool(boolean useSeparateThreadPool) {
        this.useSeparateThreadPool = useSeparateThreadPool;
    }
}
