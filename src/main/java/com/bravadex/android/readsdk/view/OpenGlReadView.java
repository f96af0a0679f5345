/*
 * A GLSurfaceView that displays reader pages through PageGlRenderer and implements ViewHost.
 * Content moves from the Reader's back, front and next bitmaps, via queueEvent on the GL thread,
 * into the renderer's textures. Rendering happens only on requestRender. The same feature list is
 * given to the renderer as layers and to GestureDispatcher for touch handling, and it is also used
 * to notify page listeners of size changes. onResume and onPause from ViewHost are met by
 * GLSurfaceView's own public methods.
 */
package com.bravadex.android.readsdk.view;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.bravadex.android.readsdk.api.SdkConfig;
import com.bravadex.android.readsdk.api.ResizeHandler;
import com.bravadex.android.readsdk.content.Reader;
import com.bravadex.android.readsdk.feature.PageEventListener;
import com.bravadex.android.readsdk.feature.ReaderFeature;
import com.bravadex.android.readsdk.util.SdkUtils;
import com.bravadex.android.readsdk.view.render.PageGlRenderer;

import java.util.List;

public class OpenGlReadView extends GLSurfaceView implements ViewHost {

    private final GestureDispatcher gestureDispatcher;
    private final PageGlRenderer renderer;
    private List<ReaderFeature> extensionList;
    private Reader readerController;
    private ResizeHandler resizeScreenHandler;

    public OpenGlReadView(Context context) {
        this(context, null);
    }

    public OpenGlReadView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The GL configuration must be set before createRenderer calls setRenderer, because
        // GLSurfaceView does not accept these settings once a renderer is installed.
        initGlConfig();
        renderer = createRenderer();
        gestureDispatcher = new GestureDispatcher(context);
    }

    @SuppressLint("ObsoleteSdkInt")
    private void initGlConfig() {
        // ES 2 is requested only when the device reports support for it. Otherwise the default
        // context version is kept.
        if (this.supportsGlEs2()) {
            setEGLContextClientVersion(2);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Keeping the EGL context across pause avoids losing GL resources when the view is
                // paused.
                setPreserveEGLContextOnPause(true);
            }
        }
        // Requests 8 bits for each of red, green, blue and alpha, a 16-bit depth buffer and no
        // stencil buffer.
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
    }

    private boolean supportsGlEs2() {
        ActivityManager manager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // reqGlEsVersion stores the major version in the upper 16 bits, so 0x20000 is OpenGL ES
        // 2.0. A missing ActivityManager is treated as no support.
        return manager.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
    }

    private PageGlRenderer createRenderer() {
        // The renderer is sized from the screen's short and long edges, independent of the current
        // orientation.
        int minSize = SdkUtils.getMinScreenSize(getContext());
        int maxSize = SdkUtils.getMaxScreenSize(getContext());
        PageGlRenderer renderer = new PageGlRenderer(minSize, maxSize);
        setRenderer(renderer);
        // Frames are drawn only when invalidateView or another caller asks for a render.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        return renderer;
    }

    @Override
    public boolean isRenderReady() {
        return renderer.isSurfaceReady();
    }

    @Override
    public void setReaderController(Reader readerController) {
        this.readerController = readerController;
    }

    @Override
    public void setResizeScreenHandler(ResizeHandler handler) {
        this.resizeScreenHandler = handler;
    }

    @Override
    public void setExtensionList(List<ReaderFeature> extensionList) {
        this.extensionList = extensionList;
        // One list instance is shared by the renderer, the dispatcher and the size notifications.
        renderer.setLayers(this.extensionList);
        gestureDispatcher.setExtensionList(this.extensionList);
    }

    @Override
    public void invalidateView() {
        if (SdkConfig.DEBUG) SdkUtils.logTagged("VIEW", "invalidate view ");
        requestRender();
    }

    @Override
    public void updateContent(Runnable callback) {
        if (SdkConfig.DEBUG) SdkUtils.logTagged("VIEW", "update content " + callback);

        if (callback != null) {
            // queueEvent runs tasks in order, so the caller's callback runs on the GL thread
            // before the textures are replaced.
            queueEvent(callback);
        }
        if (readerController != null) {
            Bitmap backBitmap = readerController.getBackBitmap();
            Bitmap frontBitmap = readerController.getFrontBitmap();
            Bitmap nextBitmap = readerController.getNextBitmap();
            // The texture order passed to the renderer is back, front, next. Without a reader
            // controller, only the callback is queued.
            ContentRunnable runnable = new ContentRunnable(new Bitmap[]{backBitmap, frontBitmap, nextBitmap});
            queueEvent(runnable);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (SdkConfig.DEBUG) SdkUtils.logTagged("VIEW", "on size change to w:" + w + ", h:" + h);
        // Extensions are notified only when a resize handler exists and reports the update through
        // updateSize returning true.
        if (resizeScreenHandler != null && resizeScreenHandler.updateSize(w,h)) {
            notifyExtensionsSizeChanged(w,h);
        }
    }

    private void notifyExtensionsSizeChanged(int w, int h) {
        if (extensionList == null) {
            return;
        }
        for (ReaderFeature feature : extensionList) {
            PageEventListener listener = feature.getPageListener();
            if (listener != null) {
                listener.onSizeChanged(w, h);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // All touch handling goes to the gesture dispatcher, which always returns true, so this
        // view consumes every event.
        return gestureDispatcher.dispatchTouchEvent(ev);
    }

    /**
     * Carries the bitmap array to the GL thread, where setTextures runs.
     */
    private class ContentRunnable implements Runnable {
        private final Bitmap[] bitmaps;

        private ContentRunnable(Bitmap[] bitmaps) {
            this.bitmaps = bitmaps;
        }

        @Override
        public void run() {
            renderer.setTextures(bitmaps);
        }
    }

}
