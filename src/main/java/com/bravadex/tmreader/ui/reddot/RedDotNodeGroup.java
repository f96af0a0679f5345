/*
 * Node that holds child nodes by key and derives its own state from them. A change in a child
 * reaches onChildChanged, which recomputes whether any non-silent child is new and whether all
 * non-silent children are read; only when that changes something does the group save, notify
 * observers and pass the change to its own parent, so updates climb until an ancestor is
 * unchanged. Only the read flag is persisted for a group, since hasNew is recomputed from the
 * children. setManager, ensureCreated and dispatchEvent are pushed down to every child.
 */
package com.bravadex.tmreader.ui.reddot;

import android.text.TextUtils;

import com.bravadex.android.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 组[节点]
 */
public class RedDotNodeGroup extends BaseRedDotNode {

    /**
     * Keyed by node key; adding a node with an existing key replaces the earlier one, and HashMap
     * iteration leaves child order unspecified.
     */
    final Map<String, BaseRedDotNode> children = new HashMap<>();

    /**
     * Last seen result of allChildrenRead; updateGroupState compares against it to detect a flip.
     */
    private boolean childrenRead;

    public RedDotNodeGroup(Builder builder) {
        super(builder);
    }

    @Override
    void setManager(RedDotManager mgr) {
        // Children get the manager first; the group's own manager is still set only if absent, in
        // the base method.
        for (BaseRedDotNode child : children.values()) {
            child.setManager(mgr);
        }
        super.setManager(mgr);
    }

    @Override
    void ensureCreated() {
        if (created) {
            return;
        }
        for (BaseRedDotNode child : children.values()) {
            child.ensureCreated();
        }
        super.ensureCreated();
    }

    public void addNode(BaseRedDotNode node) {
        if (node == null) {
            return;
        }
        // An empty key throws only in debug builds; otherwise the node is dropped without notice.
        if (TextUtils.isEmpty(node.getKey())) {
            if (DEBUG) {
                throw new IllegalArgumentException("RedDotNode key is empty.");
            }
        } else {
            children.put(node.getKey(), node);
            // attach keeps only the first parent, so a node added to a second group sits in both
            // maps but reports changes only to the first.
            node.attach(this);
            if (manager != null) {
                node.setManager(manager);
            }
            // A group that has already run onCreate creates late-added children at once; before
            // that, ensureCreated on the group reaches them.
            if (created) {
                node.ensureCreated();
            }
        }
    }

    @Override
    void loadFromCache() {
        // Child state is computed first, so the group starts from its current children; the
        // persisted hasRead and updateReadState then apply on top.
        updateGroupState(false);
        super.loadFromCache();
    }

    @Override
    protected final void restoreFromJson(JSONObject json) {
        hasRead = json.optBoolean("hasRead", hasRead);
    }

    @Override
    protected final void saveData() {
        // Only hasRead is written, unlike toJson, which also nests every child.
        if (persist) {
            JSONObject json = new JSONObject();
            try {
                json.put("hasRead", hasRead);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String newData = json.toString();
            getCache().setString(getKey(), newData);
            if (DEBUG) {
                LogUtils.d("RedDotNode", "BaseRedDotNodeGroup.saveData: key = " + getKey() + ", newData = " + newData);
            }
        }
    }

    @Override
    public RedDotNode findNode(String key) {
        // Lookup order: direct child, then the group itself, then a depth-first search through
        // child groups, returning the first match.
        RedDotNode node = children.get(key);
        if (node != null) {
            return node;
        }
        node = super.findNode(key);
        if (node != null) {
            return node;
        }
        for (RedDotNode child : children.values()) {
            if (RedDotNodeGroup.class.isInstance(child)) {
                node = child.findNode(key);
                if (node != null) {
                    return node;
                }
            }
        }
        return null;
    }

    void onChildChanged(boolean triggerByNewData) {
        boolean groupChanged = updateGroupState(triggerByNewData);
        if (groupChanged) {
            // Only a real change propagates, so an unchanged ancestor stops the climb.
            notifyStateChanged(triggerByNewData);
        }
    }

    private boolean hasAnyNewChild() {
        boolean hasNew = false;
        for (RedDotNode child : children.values()) {
            // Silent children never make the group new.
            hasNew = !child.isSilent() && child.hasNew();
            if (hasNew) {
                break;
            }
        }
        return hasNew;
    }

    private boolean allChildrenRead() {
        // Starts true, so a group with no non-silent children counts as all read.
        boolean hasRead = true;
        for (RedDotNode child : children.values()) {
            if (child.isSilent()) {
                continue;
            }
            hasRead = child.hasRead();
            if (!hasRead) {
                break;
            }
        }
        return hasRead;
    }

    private boolean updateGroupState(boolean triggerByNewData) {
        boolean newStateChanged = updateNewState();
        boolean hasReadChanged = false;
        boolean allChildrenRead = allChildrenRead();
        // Example: all children are read, then one gets new data and turns unread, so
        // allChildrenRead flips to false and the group turns unread. If the group is then marked
        // read while that child is still unread, the next new-data change finds no flip, and the
        // else branch makes the group unread again.
        if (childrenRead != allChildrenRead) {
            childrenRead = allChildrenRead;
            hasReadChanged = true;
            hasRead = childrenRead;
        } else if (triggerByNewData) {
            hasRead = false;
            hasReadChanged = true;
        }
        return newStateChanged || hasReadChanged;
    }

    protected boolean updateNewState() {
        boolean oldNew = hasNew();
        boolean hasNew = hasAnyNewChild();
        boolean newStateChanged = false;
        if (oldNew != hasNew) {
            newStateChanged = true;
            this.hasNew = hasNew;
        }
        return newStateChanged;
    }

    @Override
    protected void updateReadState() {
        // With nothing new the children count as read, so the next child that turns unread shows
        // up as a flip.
        if (!hasNew) {
            childrenRead = true;
        }
        super.updateReadState();
    }

    @Override
    public void dispatchEvent(RedDotEvent event) {
        // The group ignores events itself and hands each one to every child, silent ones included.
        for (RedDotNode node : children.values()) {
            node.dispatchEvent(event);
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            // childHasRead and childs appear only in this JSON, which toString uses; saveData
            // writes a separate, smaller object.
            json.put("childHasRead", childrenRead);
            JSONArray jsonArray = new JSONArray();
            for (RedDotNode child : children.values()) {
                jsonArray.put(((BaseRedDotNode) child).toJson());
            }
            json.put("childs", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
