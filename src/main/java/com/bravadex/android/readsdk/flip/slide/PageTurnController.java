/*
 * Serves as the public controller for automatic page turning. It owns two AnimatedTurnBase modes
 * in a SparseArray: key 4 for VerticalScrollPage and key 1 for DelegateTurnMode. Gestures and draw
 * callbacks go to the active mode, while surface and viewport changes go to every mode. start,
 * hold, resume and setMode move between modes and the held state. A shared TurnCallback relays
 * mode events to the PageTurnListener and records pendingStart, so a later content change restarts
 * the cycle. setSpeed turns a speed value into a duration applied to all modes.
 */
package com.bravadex.android.readsdk.flip.slide;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.bravadex.android.readsdk.api.EmptyReaderListener;
import com.bravadex.android.readsdk.api.PageEvents;
import com.bravadex.android.readsdk.api.PageListener;
import com.bravadex.android.readsdk.api.ReaderSdk;
import com.bravadex.android.readsdk.util.DisplayUtils;
import com.bravadex.android.readsdk.view.ViewHost;
import com.bravadex.android.readsdk.view.render.PageRenderer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class PageTurnController extends BaseTurnHandler {

    private final ReaderSdk readerSdk;

    private final SparseArray<AnimatedTurnBase> modes = new SparseArray<>();
    private int currentMode;
    private AnimatedTurnBase activeMode;
    private PageTurnListener listener;
    private Handler handler;
    /**
     * Set when a mode reports a pending start and cleared by start; while true, onContentChanged
     * calls start again.
     */
    private boolean pendingStart;
    private Runnable resumeTask = new Runnable() {
        @Override
        public void run() {
            resume();
        }
    };

    private AnimatedTurnBase.TurnCallback modeCallback =
            new AnimatedTurnBase.TurnCallback() {

                @Override
                public boolean canStart() {
                    // With no listener, modes are always allowed to begin their next turn.
                    return listener == null || listener.canStart();
                }

                @Override
                public void onPendingStart() {
                    pendingStart = true;
                    if (listener != null) {
                        listener.onPendingStart();
                    }
                }

                @Override
                public void onBlocked() {
                    if (listener != null) {
                        listener.onBlocked();
                    }
                }
            };

    private PageListener resumeListener = new EmptyReaderListener() {

        @Override
        public void onContentChanged() {
            if (pendingStart) {
                start();
            }
        }
    };

    protected PageTurnController(ReaderSdk readerSdk, ViewHost view, BaseTurnHandler delegate) {
        super(readerSdk.getReaderController(), view);
        this.readerSdk = readerSdk;
        modes.put(4, new VerticalScrollPage(readerSdk.getReaderController(),
                view));
        modes.put(1, new DelegateTurnMode(readerSdk,
                view, delegate));
        currentMode = 4;
        activeMode = modes.get(currentMode);
        // Every mode shares one callback, so listener events do not depend on which mode is
        // active.
        for (int i = 0; i < modes.size(); i++) {
            modes.valueAt(i).setCallback(modeCallback);
        }
    }

    public void setListener(PageTurnListener listener) {
        this.listener = listener;
    }

    public void setMode(int mode) {
        if (mode != currentMode) {
            currentMode = mode;

            // switch active mode
            if (!activeMode.isHeld) {
                activeMode.hold();
                activeMode = modes.get(currentMode);
                start();
            } else {
                AnimatedTurnBase next = modes.get(currentMode);
                if (next == null) {
                    // In the held branch, a mode number with no entry in modes throws here.
                    throw new NullPointerException("无效的翻页方式 " + currentMode);
                }
            }
        }
    }

    public void start() {
        PageEvents.addListener(resumeListener);
        pendingStart = false;
        // init resets the mode's position before start, so a fresh start always begins from 0.
        activeMode.init();
        activeMode.start();
    }

    public void hold() {
        if (activeMode.isHeld) {
            return;
        }

        activeMode.hold();
        if (listener != null) {
            listener.onHold();
        }
    }

    public void resume() {
        if (!activeMode.isHeld) {
            return;
        }

        // After setMode ran while held, this picks up the new mode and starts it from the
        // beginning instead of resuming the old one.
        AnimatedTurnBase next = modes.get(currentMode);
        if (next != activeMode) {
            activeMode = next;
            start();
        } else {
            activeMode.resume();
        }
        if (listener != null) {
            listener.onResumed();
        }
    }

    void close() {
        activeMode.stop();
        requestRedraw();
        PageEvents.removeListener(resumeListener);
    }

    void scheduleResume() {
        // The listener can veto the delayed resume; otherwise resumeTask runs after 1000 ms on the
        // main looper.
        if (listener != null && !listener.canResume()) {
            return;
        }

        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.postDelayed(resumeTask, 1000);
    }

    public void setSpeed(float value) {
        // Holding stops the running animator so the new duration takes effect when resume creates
        // a new one from the current position.
        boolean toResume = !activeMode.isHeld;
        if (!activeMode.isHeld) {
            // hold for setting speed
            activeMode.hold();
        }

        int delay = computeDelay(value);
        for (int i = 0; i < modes.size(); i++) {
            modes.valueAt(i).setDuration(delay);
        }

        if (toResume) {
            // resume immediately
            activeMode.resume();
        }
    }

    /**
     * For example, with viewHeight 1920, density 3, value 2 and letter spacing 4, res is 32 and
     * the delay is 1920 / 3 / 32 * 1000 = 20000 ms; a zero height or density gives 15000.
     */
    private int computeDelay(float value) {
        float sep = readerSdk.getSettings().getLetterSpacing();
        float desity = DisplayUtils.getDensity(readerSdk.getContext());
        float res = value * sep * sep;
        if (viewHeight == 0 || desity == 0) {
            return 15000;
        }
        return (int) (viewHeight / desity / res * 1000);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent ev) {
        if (listener == null) {
            return true;
        }

        int x = (int) ev.getX();
        int y = (int) ev.getY();
        // The listener maps the tap to an action: 1 turns back, 2 turns forward, and any other
        // value does nothing; the tap is always consumed.
        int action = listener.measure(x, y, viewWidth, viewHeight);
        switch (action) {
            case 1:
                turnToPrevPage(ev);
                break;

            case 2:
                turnToNextPage(ev);
                break;

            case 3:
                break;

            case 4:
                break;
            default:
                break;
        }

        return true;
    }

    @Override
    protected int turnToPrevPage(MotionEvent e) {
        return activeMode.turnToPrevPage(e);
    }

    @Override
    protected int turnToNextPage(MotionEvent e) {
        return activeMode.turnToNextPage(e);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true consumes the down event whatever the mode returns.
        activeMode.onDown(e);
        return true;
    }

    @Override
    public boolean onLongPress(MotionEvent e) {
        return activeMode.onLongPress(e);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return activeMode.onScroll(e1, e2, distanceX, distanceY);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        return activeMode.onFling(e1, e2, velocityX, velocityY);
    }

    @Override
    public void onShowPress(MotionEvent e) {
        activeMode.onShowPress(e);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);
        for (int i = 0; i < modes.size(); i++) {
            modes.valueAt(i).onSurfaceCreated(gl, config);
        }
    }

    @Override
    public void onViewportChanged(PageRenderer renderer, int w, int h) {
        super.onViewportChanged(renderer, w, h);
        for (int i = 0; i < modes.size(); i++) {
            modes.valueAt(i).onViewportChanged(renderer, w, h);
        }
    }

    @Override
    public boolean onBeforeDraw(PageRenderer renderer) {
        return activeMode.onBeforeDraw(renderer);
    }

    @Override
    public void onBitmapsLoaded(Bitmap[] buffers) {
        activeMode.onBitmapsLoaded(buffers);
    }

}
