/*
 * Process-wide entry point that owns an unpersisted counting root group and looks nodes up by key
 * for callers. On first access it builds the root, lets an optional ManagerListener service
 * register nodes, then passes itself to the whole tree and runs onCreate. Each key-based method
 * does nothing, or returns the given default, when the key is empty or matches no node.
 */
package com.bravadex.tmreader.ui.reddot;

import android.text.TextUtils;

import com.bravadex.android.utils.LogUtils;
import com.bravadex.tmreader.app.AppServiceManager;
import com.melnetro.android.AppConfig;

/**
 * 统一的小红点管理类
 */
public class RedDotManager {

    /**
     * volatile makes the instance written inside the lock visible to threads that read it in the
     * unlocked first check of getInstance.
     */
    private static volatile RedDotManager instance;

    private static final boolean DEBUG = AppConfig.DEBUG;

    private final RedDotNodeGroup root;

    public static RedDotManager getInstance() {
        if (instance == null) {
            synchronized (RedDotManager.class) {
                if (instance == null) {
                    instance = new RedDotManager();
                    instance.init();
                }
            }
        }
        return instance;
    }

    private RedDotManager() {
        root = new CountingRedDotGroup(
                (CountingRedDotGroup.Builder) new CountingRedDotGroup.Builder("RootRedDotNode").setPersist(false)
        );
    }

    /**
     * The listener adds nodes first, then setManager and ensureCreated reach every node already in
     * the tree; nodes added later get both from addNode, because by then the root has a manager
     * and is created.
     */
    private void init() {
        ManagerListener listener = AppServiceManager.getService(ManagerListener.class);
        if (listener != null) {
            listener.onManagerReady(this);
        }
        root.setManager(this);
        root.ensureCreated();
    }

    public void addNode(BaseRedDotNode node) {
        if (node == null) {
            return;
        }
        root.addNode(node);
        if (DEBUG) {
            LogUtils.d("RedDotManager", "RedDotManager.addNode:" + node);
        }
    }

    /**
     * The cast is unchecked; if the found node is not of the type the caller expects, a
     * ClassCastException is raised where the result is assigned.
     */
    public <T extends RedDotNode> T findNode(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        return (T) root.findNode(key);
    }

    public void addObserver(String key, RedDotObserver observer) {
        if (TextUtils.isEmpty(key) || observer == null) {
            return;
        }
        RedDotNode node = findNode(key);
        if (node == null) {
            return;
        }
        node.addObserver(observer);
    }

    public void removeObserver(String key, RedDotObserver observer) {
        if (TextUtils.isEmpty(key) || observer == null) {
            return;
        }
        RedDotNode node = findNode(key);
        if (node == null) {
            return;
        }
        node.removeObserver(observer);
    }

    public void removeAllObservers(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        RedDotNode node = findNode(key);
        if (node == null) {
            return;
        }
        node.removeAllObservers();
    }

    public void dispatchEvent(RedDotEvent event) {
        root.dispatchEvent(event);
    }

    public boolean isNodeNew(String key, boolean defaultValue) {
        RedDotNode node = findNode(key);
        if (node == null) {
            return defaultValue;
        }
        return node.hasNew();
    }

    public void setCount(String key, int newCount) {
        // The key must name a CountRedDotNode because of the generic cast in findNode.
        CountRedDotNode node = findNode(key);
        if (node == null) {
            return;
        }
        node.setCount(newCount);
    }

    public void markNodeRead(String key) {
        RedDotNode node = findNode(key);
        if (node == null) {
            return;
        }
        // forceRead is set before markRead so the node stays read when later data arrives; for
        // example, a number node whose count then goes from 0 to 4 reports new but keeps hasRead
        // true.
        node.setForceRead(true);
        node.markRead();
    }

    public void setNodeForceRead(String key, boolean forceRead) {
        RedDotNode node = findNode(key);
        if (node == null) {
            return;
        }
        node.setForceRead(forceRead);
    }

    public interface ManagerListener {
        void onManagerReady(RedDotManager manager);
    }
}
