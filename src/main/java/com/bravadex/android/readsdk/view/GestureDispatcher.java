/*
 * Sends touch events from the reading view to the gesture listeners of enabled ReaderFeatures. A
 * GestureDetector turns raw events into down, tap, scroll, fling and long-press callbacks, and
 * dispatchTouchEvent itself handles moves after a long press, up and cancel. Listeners are asked
 * from the last feature to the first. The first listener that returns true becomes activeListener
 * and then receives later callbacks directly until up or cancel clears it. Long-press state (flag,
 * copied event, last position) is shared between the detector callback and dispatchTouchEvent.
 */
package com.bravadex.android.readsdk.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.bravadex.android.readsdk.api.SdkConfig;
import com.bravadex.android.readsdk.feature.ReaderFeature;
import com.bravadex.android.readsdk.feature.GestureListener;
import com.bravadex.android.readsdk.util.SdkUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GestureDispatcher {
    private final GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Each new touch sequence starts without long-press state, so scroll forwarding in
            // dispatchTouchEvent stays off until a long press happens.
            longPressed = false;
            onDownEvent(e);
            // Returning true from onDown lets the detector keep tracking the sequence and report
            // taps, scrolls, flings and long presses.
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            onSingleTapEvent(e);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            onScrollEvent(e1, e2, distanceX, distanceY);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            onFlingEvent(e1, e2, velocityX, velocityY);
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // Any copy left from an earlier long press is recycled before a new one is taken.
            clearLongPressEvent();
            longPressed = true;
            // A copy is kept because the framework may reuse the original event. The copy serves
            // as the start event for the synthesized scrolls after the long press.
            longPressEvent = MotionEvent.obtain(e);
            longPressX = e.getX();
            longPressY = e.getY();
            onLongPressEvent(e);
        }
    };

    private final GestureDetector gestureDetector;
    /**
     * Defaults to an empty list so dispatching before setExtensionList finds no listeners instead
     * of a null.
     */
    private List<ReaderFeature> extensionList;

    /**
     * Stays true from a long press until the next down. Up and cancel only drop longPressEvent,
     * which is enough to stop the move branch.
     */
    private boolean longPressed;

    private MotionEvent longPressEvent;
    private float longPressX;
    private float longPressY;

    /**
     * The listener that claimed the current gesture. It is not reset on down, only on up or
     * cancel.
     */
    private GestureListener activeListener;

    public GestureDispatcher(Context context) {
        gestureDetector = new GestureDetector(context, gestureListener);
        gestureDetector.setIsLongpressEnabled(true);
        extensionList = Collections.emptyList();
    }

    public void setExtensionList(List<ReaderFeature> extensionList) {
        this.extensionList = extensionList;
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector runs first, so onDown and onLongPress have already updated state before the
        // action checks below.
        gestureDetector.onTouchEvent(ev);

        int action = ev.getAction();
        // 长按之后的移动按滚动事件分发
        if (action == MotionEvent.ACTION_MOVE && longPressed && longPressEvent != null) {
            // The distance is the previous position minus the current one, the same sign as the
            // detector's scroll distances. For example, moving from x=100 to x=90 gives dx=10.
            float dx = longPressX - ev.getX();
            float dy = longPressY - ev.getY();
            onScrollEvent(longPressEvent, ev, dx, dy);
            // The stored position is updated so each scroll carries only the delta since the
            // previous move.
            longPressX = ev.getX();
            longPressY = ev.getY();
        } else if (action == MotionEvent.ACTION_UP) {
            clearLongPressEvent();
            onUpEvent(ev);
        } else if (action == MotionEvent.ACTION_CANCEL) {
            clearLongPressEvent();
            onCancelEvent(ev);
        }

        // Every event is reported as consumed, whatever the listeners return.
        return true;
    }

    private void onDownEvent(MotionEvent event) {
        if (SdkConfig.isDebug())
            SdkUtils.log("Gesture on down " + describeEvent(event));
        // Only the first listener that accepts the down becomes active, and later listeners never
        // see it.
        for (GestureListener listener : getGestureListeners()) {
            if (listener.onDown(event)) {
                activeListener = listener;
                break;
            }
        }
    }

    private void onSingleTapEvent(MotionEvent event) {
        if (SdkConfig.isDebug()) {
            SdkUtils.log("Gesture on single tap up " + describeEvent(event));
        }
        // When no listener is active, the event is offered in order and the first to accept is
        // made active. When one is active, only that listener receives it and its return value is
        // ignored. The scroll, fling and long-press handlers below follow the same rule.
        if (activeListener == null) {
            for (GestureListener listener : getGestureListeners()) {
                if (listener.onSingleTapUp(event)) {
                    activeListener = listener;
                    break;
                }
            }
        } else {
            activeListener.onSingleTapUp(event);
        }
    }


    private void onScrollEvent(MotionEvent event, MotionEvent event1,
                               float dx, float dy) {
        if (SdkConfig.isDebug()) {
            SdkUtils.log("Gesture on scroll " + describeEvent(event) + describeEvent(event1) + " dx = " + dx + ", dy = " + dy);
        }
        if (activeListener == null) {
            for (GestureListener listener : getGestureListeners()) {
                if (listener.onScroll(event, event1, dx, dy)) {
                    activeListener = listener;
                    break;
                }
            }
        } else {
            activeListener.onScroll(event, event1, dx, dy);
        }
    }

    private void onFlingEvent(MotionEvent event, MotionEvent event1,
                              float vx, float vy) {
        if (SdkConfig.isDebug()) {
            SdkUtils.log("Gesture on fling " + describeEvent(event) + describeEvent(event1) + " vx=" + vx + ", vy = " + vy);
        }
        if (activeListener == null) {
            for (GestureListener listener : getGestureListeners()) {
                if (listener.onFling(event, event1, vx, vy)) {
                    activeListener = listener;
                    break;
                }
            }
        } else {
            activeListener.onFling(event, event1, vx, vy);
        }
    }

    private void onLongPressEvent(MotionEvent event) {
        if (SdkConfig.isDebug()) {
            SdkUtils.log("Gesture on long press " + describeEvent(event));
        }
        // A long press is delivered through each listener's onDoubleTap method.
        if (activeListener == null) {
            for (GestureListener listener : getGestureListeners()) {
                if (listener.onDoubleTap(event)) {
                    activeListener = listener;
                    break;
                }
            }
        } else {
            activeListener.onDoubleTap(event);
        }
    }

    private void onUpEvent(MotionEvent event) {
        if (SdkConfig.isDebug()) {
            SdkUtils.log("Gesture on up " + describeEvent(event));
        }
        // The active listener receives the up through onLongPress and is then released, which ends
        // the gesture. Without an active listener, listeners are asked in order until one returns
        // true.
        if (activeListener != null) {
            activeListener.onLongPress(event);
            activeListener = null;
        } else {
            for (GestureListener listener : getGestureListeners()) {
                if (listener.onLongPress(event)) {
                    break;
                }
            }
        }
    }

    private void onCancelEvent(MotionEvent event) {
        if (SdkConfig.isDebug()) {
            SdkUtils.log("Gesture on cancel " + describeEvent(event));
        }
        // Without an active listener, the cancel is given to every listener through onShowPress,
        // with no early stop.
        if (activeListener != null) {
            activeListener.onShowPress(event);
            activeListener = null;
        } else {
            for (GestureListener listener : getGestureListeners()) {
                listener.onShowPress(event);
            }
        }
    }

    private void clearLongPressEvent() {
        if (longPressEvent != null) {
            // Recycling returns the copy made in onLongPress, and nulling it disables the
            // move-to-scroll branch.
            longPressEvent.recycle();
            longPressEvent = null;
        }
    }

    /**
     * The list is rebuilt on every callback, so enabling or disabling a feature takes effect at
     * once. Features are walked from last to first and disabled ones or null listeners are
     * skipped. For example, [A, B, C] with B disabled gives [C, A].
     */
    private List<GestureListener> getGestureListeners() {
        List<GestureListener> listenerStack = new ArrayList<>();
        for (int i = extensionList.size() - 1; i >= 0; i--) {
            ReaderFeature feature = extensionList.get(i);
            if (!feature.isEnabled()) {
                continue;
            }
            GestureListener gestureListener = feature.getGestureListener();
            if (gestureListener != null) {
                listenerStack.add(gestureListener);
            }
        }
        return listenerStack;
    }

    private String describeEvent(MotionEvent event) {
        if (event == null) {
            return "(null)";
        } else {
            return "(" + event.getX() + "," + event.getY() + ")";
        }
    }

}
