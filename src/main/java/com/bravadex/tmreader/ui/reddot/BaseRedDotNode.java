/*
 * Holds one red-dot node's key, new and read flags and observers, and is the base that number
 * nodes and groups extend. A parent group calls attach, which restores persisted flags from the
 * "red_dot" settings and marks the node initialized; until then notifyStateChanged does nothing.
 * After that, each state change recomputes the read flag, saves the node as JSON under its key,
 * posts observer callbacks to the main handler and, unless the node is silent, asks the parent
 * group to recompute. The manager reference and the created flag are each set once, by setManager
 * and ensureCreated.
 */
package com.bravadex.tmreader.ui.reddot;

import android.text.TextUtils;

import com.bravadex.android.utils.LogUtils;
import com.bravadex.tmreader.app.BaseApplication;
import com.bravadex.tmreader.app.BaseSettings;
import com.melnetro.android.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基础的小红点节点类
 */
public abstract class BaseRedDotNode implements RedDotNode {

    protected static final boolean DEBUG = AppConfig.DEBUG;

    private final ObserverList observers = new ObserverList();

    private BaseSettings cache;

    private final String key;
    /**
     * When false, nothing is read from or written to the settings store for this node.
     */
    final boolean persist;
    private RedDotNodeGroup parentGroup;

    private final boolean silent;

    /**
     * Set through setForceRead; while true, every updateReadState call pins hasRead to true, even
     * after new data arrives.
     */
    private boolean forceRead;

    /**
     * Set at the end of loadFromCache; it gates notifyStateChanged, so changes made before attach
     * are neither saved nor passed to a parent.
     */
    private boolean initialized;

    RedDotManager manager;

    boolean created;

    protected boolean hasNew;
    protected boolean hasRead;

    public BaseRedDotNode(Builder builder) {
        this.key = builder.key;
        this.persist = builder.persist;
        this.silent = builder.silent;
        // A fresh node starts with nothing new and counts as read.
        hasNew = false;
        hasRead = true;
    }

    /**
     * Only the first parent is kept; later calls are ignored and do not reload the cache.
     */
    final void attach(RedDotNodeGroup parent) {
        if (parentGroup == null) {
            parentGroup = parent;
            loadFromCache();
        }
    }

    void loadFromCache() {
        if (persist) {
            // Missing or empty stored data keeps the constructor defaults; malformed JSON is
            // printed and also keeps them.
            String localData = getCache().getString(key, "");
            if (DEBUG) {
                LogUtils.d("RedDotNode", "BaseRedDotNode.onInitFromCache: key = " + key + ", localData = " + localData);
            }
            if (!TextUtils.isEmpty(localData)) {
                try {
                    JSONObject json = new JSONObject(localData);
                    restoreFromJson(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Runs even without persisted data, so forceRead and the nothing-new-means-read rule apply
        // before the node is marked initialized.
        updateReadState();
        initialized = true;
    }

    protected void restoreFromJson(JSONObject json) {
        // Absent fields fall back to the current value.
        hasNew = json.optBoolean("hasNew", hasNew);
        hasRead = json.optBoolean("hasRead", hasRead);
    }

    void setManager(RedDotManager mgr) {
        // The first manager wins; later calls leave it unchanged.
        if (manager == null) {
            manager = mgr;
        }
    }

    /**
     * Calls onCreate at most once per node.
     */
    void ensureCreated() {
        if (created) {
            return;
        }
        created = true;
        onCreate();
    }

    protected void onCreate() {
        // 供子类覆写
    }

    /**
     * Read state is recomputed before saving, so the stored JSON matches what observers see; the
     * parent is told last, so it reads this node's final flags.
     */
    protected final void notifyStateChanged(boolean triggerByNewData) {
        if (!initialized) {
            return;
        }
        updateReadState();
        saveData();
        notifyObservers();
        if (DEBUG) {
            LogUtils.d("RedDotNode", "BaseRedDotNode.onStateChanged: triggerByNewData = " + triggerByNewData
                    + ", node = " + this);
        }
        // Silent nodes still save and notify their own observers but never make the parent
        // recompute.
        if (parentGroup != null && !silent) {
            parentGroup.onChildChanged(triggerByNewData);
        }
    }

    protected void updateReadState() {
        // A node with nothing new is always read, and forceRead overrides unread too; neither
        // branch ever sets hasRead to false.
        if (!hasNew) {
            hasRead = true;
        }
        if (forceRead) {
            hasRead = true;
        }
    }

    void saveData() {
        if (persist) {
            JSONObject json = toJson();
            String newData = json.toString();
            getCache().setString(key, newData);
            if (DEBUG) {
                LogUtils.d("RedDotNode", "BaseRedDotNode.saveData: key = " + key + ", newData = " + newData);
            }
        }
    }

    @Override
    public final void addObserver(final RedDotObserver observer) {
        if (observer == null) {
            return;
        }
        observers.registerObserver(observer);
        // A new observer of a node that already has new content gets one callback right away,
        // posted to the main thread, instead of waiting for the next change.
        if (hasNew) {
            BaseApplication.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    // hasNew is read when the runnable runs, so the callback reports the value at
                    // that moment rather than at registration.
                    observer.onRedDotChanged(BaseRedDotNode.this, hasNew);
                }
            });
        }
    }

    @Override
    public final void removeObserver(RedDotObserver observer) {
        if (observer == null) {
            return;
        }
        observers.unregisterObserver(observer);
    }

    @Override
    public final void removeAllObservers() {
        observers.unregisterAll();
    }

    public final void notifyObservers() {
        if (!observers.isEmpty()) {
            // The posted task reads hasNew when it runs, so two quick changes can deliver the same
            // final value twice.
            BaseApplication.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    observers.notifyObservers(BaseRedDotNode.this, hasNew);
                }
            });
        }
    }

    /**
     * Created lazily on first use; each node's store uses the name "red_dot", and the node key
     * separates the entries.
     */
    public final BaseSettings getCache() {
        if (cache == null) {
            cache = new BaseSettings("red_dot");
        }
        return cache;
    }

    @Override
    public final boolean isSilent() {
        return silent;
    }

    /**
     * Only removes the persisted entry; the in-memory flags are left as they are.
     */
    public void reset() {
        if (persist) {
            getCache().removeKey(key);
        }
    }

    @Override
    public void dispatchEvent(RedDotEvent event) {
        // 默认不响应任何事件
    }

    @Override
    public RedDotNode findNode(String targetKey) {
        // A plain node matches only its own key; TextUtils.equals treats two nulls as equal.
        return TextUtils.equals(targetKey, key) ? this : null;
    }

    @Override
    public final String getKey() {
        return key;
    }

    @Override
    public final boolean hasNew() {
        return hasNew;
    }

    @Override
    public final boolean hasRead() {
        return hasRead;
    }

    @Override
    public final void markRead() {
        // Does nothing when already read, so repeated calls do not save or notify again.
        if (!hasRead) {
            hasRead = true;
            notifyStateChanged(false);
        }
    }

    @Override
    public final void setForceRead(boolean forceRead) {
        // Only stores the flag; it takes effect on the next updateReadState, for example through
        // markRead or a later state change.
        this.forceRead = forceRead;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("key", key);
            json.put("hasNew", hasNew);
            json.put("hasRead", hasRead);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public final String toString() {
        return toJson().toString();
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (o instanceof RedDotNode) {
            return TextUtils.equals(((RedDotNode) o).getKey(), key);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return key != null ? key.hashCode() : 0;
    }

    public static abstract class Builder {
        boolean silent;
        String key;
        /**
         * Nodes persist by default; silent defaults to false.
         */
        boolean persist = true;

        public Builder(String key) {
            this.key = key;
        }

        /**
         * Package-private and returns the base Builder, so callers outside the package cannot
         * change persistence, and a subclass builder needs a cast back.
         */
        Builder setPersist(boolean persist) {
            this.persist = persist;
            return this;
        }
    }
}
