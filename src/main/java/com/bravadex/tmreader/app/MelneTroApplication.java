/*
 * Sets up the reader's process at start. attachBaseContext prepares the multidex install. Then
 * onCreate fills the shared context holders and service registry in every process that passes the
 * dex check. Only in the main process does it start protect mode, analytics, activity tracking,
 * statistics, startup providers, the reader, TTS and push. Order matters: services are registered
 * before analytics is fetched from ServiceManager, and the push class and handlers are set before
 * PushManager.register.
 */
package com.bravadex.tmreader.app;

import android.content.Context;

import com.bravadex.android.core.imageloader.api.ImageLoaderConfig;
import com.bravadex.android.gaea.core.ServiceManager;
import com.bravadex.android.gaea.core.ServiceRegistryImpl;
import com.bravadex.android.multidex.MultiDexConfig;
import com.bravadex.android.multidex.MultiDexHelper;
import com.bravadex.android.protectmode.ProtectModeConfig;
import com.bravadex.android.protectmode.ProtectModeSdk;
import com.bravadex.android.push.PushManager;
import com.bravadex.android.ui.UiConfig;
import com.bravadex.android.utils.AppContextHolder;
import com.bravadex.tmreader.PushMessageService;
import com.bravadex.tmreader.business.splash.MelneTroDexInstallActivity;
import com.bravadex.tmreader.business.voice.tts2.TtsDataManager;
import com.bravadex.tmreader.common.analytics.AnalyticsService;
import com.bravadex.tmreader.common.config.api.ConfigService;
import com.bravadex.tmreader.common.config.api.ConfigServiceImpl;
import com.bravadex.tmreader.common.external.push.PushClickHandler;
import com.bravadex.tmreader.common.external.push.PushNotificationHandler;
import com.bravadex.tmreader.common.log.statistics.WaLogSender;
import com.bravadex.tmreader.common.log.statistics.WaLogSource;
import com.bravadex.tmreader.common.log.statistics.api.StatisticsApi;
import com.bravadex.tmreader.common.log.statistics.api.UTRecordApi;
import com.bravadex.tmreader.common.reddot.MineRedDotProvider;
import com.bravadex.tmreader.common.stroage.PathManager;
import com.bravadex.tmreader.common.stats.params.CommonStatParams;
import com.bravadex.tmreader.developer.DevelopApiImpl;
import com.bravadex.tmreader.reader.activity.ReaderBootstrap;
import com.melnetro.android.AppConfig;

import java.util.Collections;
import java.util.List;

/**
 * The application of the reader: sets up, once per process, what the app's screens and services
 * take for granted (contexts, services, trackers, lifecycle callbacks, push).
 */
public class MelneTroApplication extends BaseApplication {

    @Override
    protected void attachBaseContext(Context base) {
        // Read by the multidex install that super.attachBaseContext starts.
        MultiDexConfig.setDexInstallingActivityClass(MelneTroDexInstallActivity.class);
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        // super.onCreate runs first, even in the dex install process that returns on the next
        // step.
        super.onCreate();
        // The dex install process only shows the install screen.
        if (MultiDexHelper.onCreateOrReturn(this)) {
            return;
        }
        // Set first, ahead of every init below in this method.
        AppContextHolder.setAppContext(this);
        AppContextHolder.setMainHandler(getMainHandler());
        ImageLoaderConfig.setAppContext(this);
        new UiConfig.Builder().setContext(this).setDebug(AppConfig.DEBUG).build();
        PathManager.getInstance().init(this);
        // Runs in every process that passed the dex check, so analytics and config are registered
        // in ServiceManager outside the main process too.
        registerServices();
        // Other processes stop here with contexts, paths and the service registry ready but
        // without protect mode, trackers, lifecycle callbacks or push.
        if (!isMainProcess()) {
            return;
        }
        ProtectModeSdk.init(this, new ProtectModeConfig.Builder().setDebug(AppConfig.DEBUG).build());
        // Resolved through the registration made in registerServices, which must already have run;
        // the instance comes from DevelopApiImpl.
        AnalyticsService analytics = ServiceManager.getService(AnalyticsService.class);
        analytics.initialize(this);
        analytics.startSession();
        // Registered only in the main process, so only its activities reach these callbacks.
        registerActivityLifecycleCallbacks(new MelneTroActivityLifecycleCallbacks());
        UTRecordApi.init(this, new CommonStatParams());
        StatisticsApi.init(this, new WaLogSender(this, new WaLogSource(this)));
        // Each startup provider goes to AppServiceManager, which creates its service only on the
        // first getService for its class.
        for (AppServiceManager.AppService<?> service : getStartupTasks()) {
            AppServiceManager.register(service);
        }
        ReaderBootstrap.init();
        TtsDataManager.getInstance().init();
        registerPush();
    }

    private void registerServices() {
        ServiceManager.init(this);
        // Maps the analytics interface to DevelopApiImpl and the config interface to
        // ConfigServiceImpl, each built by its holder's createService.
        ServiceManager.register("analytics", AnalyticsService.class,
                new ServiceRegistryImpl.LazyServiceHolder<AnalyticsService>() {
                    @Override
                    public AnalyticsService createService() {
                        return new DevelopApiImpl();
                    }
                });
        ServiceManager.register("config", ConfigService.class,
                new ServiceRegistryImpl.LazyServiceHolder<ConfigService>() {
                    @Override
                    public ConfigService createService() {
                        return new ConfigServiceImpl();
                    }
                });
    }

    /**
     * register(this) comes last, after the service class and both handlers have been given to
     * PushManager.
     */
    private void registerPush() {
        PushManager.setPushServiceClass(this, PushMessageService.class);
        PushManager.setNotificationProvider(this, new PushNotificationHandler());
        PushManager.setCustomActionHandler(this, new PushClickHandler());
        PushManager.register(this);
    }

    @Override
    public List<AppServiceManager.AppService<?>> getStartupTasks() {
        // A one-item list that cannot be changed, so the red-dot provider is the only startup
        // task.
        return Collections.<AppServiceManager.AppService<?>>singletonList(MineRedDotProvider.createProvider());
    }
}
