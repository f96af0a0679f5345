/*
 * Leaf node whose count drives its state: hasNew is true exactly when the count is positive, and
 * the count is saved and restored together with the base flags.
 */
package com.bravadex.tmreader.ui.reddot;

import com.bravadex.android.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数字小红点[节点]
 */
public class NumberRedDotNode extends BaseRedDotNode implements CountRedDotNode {

    protected int newCount;

    public NumberRedDotNode(String key) {
        this(new Builder(key));
    }

    public NumberRedDotNode(Builder builder) {
        super(builder);
    }

    @Override
    protected void restoreFromJson(JSONObject json) {
        super.restoreFromJson(json);
        // A missing newCount keeps the current value, which is zero for a new node.
        newCount = json.optInt("newCount", newCount);
    }

    @Override
    protected void updateReadState() {
        hasNew = newCount > 0;
        super.updateReadState();
    }

    @Override
    public final int getCount() {
        return newCount;
    }

    @Override
    public void setCount(int newCount) {
        // Negative counts are clamped to zero; for example, setCount(-3) on a count of 0 changes
        // nothing.
        int clampedCount = Math.max(newCount, 0);
        if (clampedCount != this.newCount) {
            if (DEBUG) {
                LogUtils.d("NumberRedDotNode", "newdot, old:" + this.newCount + "new:" + clampedCount);
            }
            this.newCount = clampedCount;
            this.hasNew = this.newCount > 0;
            // Any change that leaves the count positive, up or down, marks the node unread and
            // reports it to the parent as new data; dropping to zero marks it read.
            this.hasRead = !hasNew;
            notifyStateChanged(hasNew);
        } else if (DEBUG) {
            LogUtils.d("NumberRedDotNode", "newdot, setnewcount same mNewCount, do nothing");
        }
    }

    @Override
    public void reset() {
        super.reset();
        // If the count was non-zero, setCount saves the node again, with count 0, after the entry
        // was removed.
        setCount(0);
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.put("newCount", newCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static class Builder extends BaseRedDotNode.Builder {
        public Builder(String key) {
            super(key);
        }
    }
}
