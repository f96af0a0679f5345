/*
 * Stand-in for the Flutter engine (v1 embedding): the view that would render the Dart UI. It
 * shows a plain placeholder (a light panel naming the page's route) and passes messages to its
 * engine, the in-JVM messenger of FlutterNativeView. Navigation messages go to Dart on
 * "flutter/navigation" as method calls, where a caller can read them.
 */
package io.flutter.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.JSONMethodCodec;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

/**
 * A plain View that draws a placeholder (the text "Flutter page" over the route, cut to nine
 * tenths of the width), unlike the Flutter SurfaceView, which renders Dart frames. onStart and
 * onPostResume do nothing here, where Flutter sends lifecycle messages to Dart. onFirstFrame comes
 * once, posted after the first onDraw rather than after the engine's first rendered frame.
 */
public class FlutterView extends View implements BinaryMessenger {

    private final FlutterNativeView nativeView;
    private final MethodChannel navigationChannel;
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private String initialRoute = "/";
    private boolean firstFrameDrawn;

    private final PluginRegistry pluginRegistry = new PluginRegistry() {
        @Override
        public Registrar registrarFor(String pluginKey) {
            return new Registrar() {
                @Override
                public BinaryMessenger messenger() {
                    return FlutterView.this;
                }
            };
        }
    };

    public FlutterView(Context context, AttributeSet attrs, FlutterNativeView nativeView) {
        super(context, attrs);
        this.nativeView = nativeView != null ? nativeView : new FlutterNativeView(context);
        this.nativeView.attachViewAndActivity(this, findActivity(context));
        navigationChannel = new MethodChannel(this, "flutter/navigation", JSONMethodCodec.INSTANCE);
        setBackgroundColor(Color.rgb(0xF4, 0xF4, 0xF4));
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public FlutterNativeView getFlutterNativeView() {
        return nativeView;
    }

    public PluginRegistry getPluginRegistry() {
        return pluginRegistry;
    }

    public void setInitialRoute(String route) {
        initialRoute = route;
        navigationChannel.invokeMethod("setInitialRoute", route);
        invalidate();
    }

    public void popRoute() {
        navigationChannel.invokeMethod("popRoute", null);
    }

    public void onStart() {
    }

    public void onPostResume() {
    }

    /**
     * Called once, after the placeholder was first drawn.
     */
    public void onFirstFrame() {
    }

    public void detach() {
        nativeView.detach();
    }

    public void destroy() {
        nativeView.destroy();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float x = getWidth() / 2f;
        float y = getHeight() / 2f;
        canvas.drawText("Flutter page", x, y, textPaint);
        CharSequence route = TextUtils.ellipsize(initialRoute, textPaint, getWidth() * 0.9f, TextUtils.TruncateAt.END);
        canvas.drawText(route, 0, route.length(), x, y + textPaint.getTextSize() * 1.5f, textPaint);
        if (!firstFrameDrawn) {
            firstFrameDrawn = true;
            post(new Runnable() {
                @Override
                public void run() {
                    onFirstFrame();
                }
            });
        }
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        nativeView.setMessageHandler(channel, handler);
    }

    @Override
    public void send(String channel, Object message, BinaryReply callback) {
        nativeView.send(channel, message, callback);
    }
}
