/*
 * Hosts a Flutter view opened on the "setting" route as a full-screen overlay above an empty
 * layout. After the view exists, it registers the generated plugins and then attaches a
 * SettingChannelHandler to a MethodChannel. The channel name doubles as the registrar key, and
 * Dart code must use that same name to reach the handler.
 */
package com.bravadex.tmreader.business.personal;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bravadex.tmreader.flutter.channel.handlers.SettingChannelHandler;
import com.melnetro.android.main.R;

import io.flutter.facade.Flutter;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugins.GeneratedPluginRegistrant;
import io.flutter.view.FlutterView;

public class FlutterTestActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_empty_layout);

        FlutterView flutterView = Flutter.createView(this, getLifecycle(), "setting");
        // addContentView stacks the Flutter view over the empty layout at MATCH_PARENT in both
        // directions.
        addContentView(flutterView,new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        //注册自动生成的插件
        GeneratedPluginRegistrant.registerWith(flutterView.getPluginRegistry());

        //通过registrarFor获取registrar，用其messenger创建MethodChannel
        SettingChannelHandler settingChannelHandler = new SettingChannelHandler(this);
        // The registrar comes from the view's plugin registry, so the channel uses this view's
        // messenger and its calls go only to this view's Flutter code.
        PluginRegistry.Registrar registrar = flutterView.getPluginRegistry().registrarFor("com.bravadex.tmreader/setting");
        new MethodChannel(registrar.messenger(),"com.bravadex.tmreader/setting").setMethodCallHandler(settingChannelHandler);

    }

}
