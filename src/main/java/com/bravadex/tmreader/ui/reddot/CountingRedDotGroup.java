/*
 * Group whose count is the sum of its non-silent counting children and whose flag is set when a
 * non-silent flagged child is flagged. It derives hasNew from that count and flag rather than from
 * the children's own new states.
 */
package com.bravadex.tmreader.ui.reddot;

/**
 * 可累积的分组[CountingRedDotGroup]
 */
public class CountingRedDotGroup extends RedDotNodeGroup implements FlaggedRedDotNode, CountRedDotNode {

    private int count;
    private boolean flagged;

    public CountingRedDotGroup(String key) {
        this(new Builder(key));
    }

    public CountingRedDotGroup(Builder builder) {
        super(builder);
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public boolean isFlagged() {
        return flagged;
    }

    @Override
    protected boolean updateNewState() {
        int oldCount = getCount();
        boolean hasFlagged = false;
        boolean oldFlagged = isFlagged();
        int newCount = 0;
        // Example: non-silent children with counts 2 and 3, plus a silent child with count 4, give
        // a count of 5.
        for (RedDotNode child : children.values()) {
            if (child.isSilent()) {
                continue;
            }
            if (CountRedDotNode.class.isInstance(child)) {
                newCount += ((CountRedDotNode) child).getCount();
            }
            // Once one flagged child is found, later children are not checked for a flag.
            if (!hasFlagged && FlaggedRedDotNode.class.isInstance(child)) {
                hasFlagged = ((FlaggedRedDotNode) child).isFlagged();
            }
        }
        boolean countChanged = false;
        if (oldCount != newCount) {
            count = newCount;
            countChanged = true;
        }
        boolean flaggedChanged = false;
        if (oldFlagged != hasFlagged) {
            flagged = hasFlagged;
            flaggedChanged = true;
        }
        // super.updateNewState() is the first operand, so it always runs and updates hasNew from
        // the children before the results are combined.
        return super.updateNewState() || countChanged || flaggedChanged;
    }

    @Override
    protected void updateReadState() {
        // Replaces the hasNew that updateNewState took from the children: a child with new content
        // but no count or flag leaves this group without new.
        hasNew = flagged || count > 0;
        super.updateReadState();
    }

    @Override
    public void setCount(int newCount) {

    }

    public static class Builder extends BaseRedDotNode.Builder {
        public Builder(String key) {
            super(key);
        }
    }
}
