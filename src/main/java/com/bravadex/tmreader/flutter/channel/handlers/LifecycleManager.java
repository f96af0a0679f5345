/*
 * A singleton list of listeners that are told when the app moves into or out of the foreground.
 * Listeners register through addListener, and notifyForeground passes the same boolean to each
 * registered listener in turn.
 */
package com.bravadex.tmreader.flutter.channel.handlers;

import com.bravadex.tmreader.util.FileLogger;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class LifecycleManager {

    private static LifecycleManager instance;
    /**
     * A HashSet keeps a single entry for a listener added twice and calls listeners in no fixed
     * order.
     */
    private Set<ForegroundListener> listeners;

    public interface ForegroundListener {
        void onForegroundChanged(boolean foreground);
    }

    private LifecycleManager() {
        listeners = new HashSet<>();
    }

    public static synchronized LifecycleManager getInstance() {
        if (instance == null) {
            instance = new LifecycleManager();
        }
        return instance;
    }

    public void addListener(ForegroundListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(ForegroundListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    public void notifyForeground(boolean foreground){
        if (listeners.size() > 0) {
            // Iterating over a copy lets a listener add or remove listeners during its callback
            // without breaking the loop. The try block sits inside the loop, so an exception from
            // one listener is logged and the remaining listeners are still called.
            Iterator<ForegroundListener> iterator = new HashSet<>(listeners).iterator();
            while (iterator.hasNext()) {
                try {
                    ForegroundListener listener = iterator.next();
                    if (listener != null) {
                        listener.onForegroundChanged(foreground);
                    }
                } catch (Exception e) {
                   FileLogger.e("FlutterAppLifecycleManager","notifyForegroundChange failed:"+e.toString());
                }
            }
        }
    }
}
