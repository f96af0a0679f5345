/*
 * Represents a group row in the mark list, which holds mark items and nested subgroups. Level 1
 * gives view type 1 and every other level gives 2, which the adapter maps to TopGroupViewHolder
 * and LabelGroupHolder. Fields that have no group meaning return fixed defaults: 0, null, or
 * filter type -1.
 */
package com.bravadex.reader.menu.drawer.mark;

import java.util.ArrayList;
import java.util.List;

import com.bravadex.android.utils.CollectionUtils;

/**
 * 书签和笔记分组.
 */
public class MarkGroup implements MarkItem {

    /** 分组级别. */
    private final int level;

    /** 分组ID. */
    private final int groupId;

    /** 分组名称. */
    private final String name;

    /** 分组内的项列表. */
    private final List<MarkItem> children = new ArrayList<>();

    /** 子分组列表. */
    private final List<MarkGroup> subGroups = new ArrayList<>();

    public MarkGroup(int id, int level, String name) {
        this.groupId = id;
        this.level = level;
        this.name = name;
    }

    @Override
    public int getViewType() {
        // Only level 1 maps to 1; any other level, including 0 or 3, maps to 2.
        return level == 1 ? 1 : 2;
    }

    @Override
    public int getParentId() {
        // A group is its own parent, so this returns the same id as getGroupId.
        return groupId;
    }

    @Override
    public int getGroupId() {
        return groupId;
    }

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public String getParentTitle() {
        return name;
    }

    @Override
    public String getTitle() {
        return name;
    }

    public void addItem(MarkItem item) {
        this.children.add(item);
    }

    public void removeItem(MarkItem item) {
        this.children.remove(item);
    }

    /**
     * Checks recursively: a group counts as empty only if it has no children and every subgroup is
     * empty. A group whose subgroup holds one item is therefore not empty.
     */
    public boolean isEmpty() {
        return hasOnlyEmptySubGroups() && CollectionUtils.isEmpty(children);
    }

    /**
     * Returns the live list, so changes to it change this group.
     */
    public List<MarkItem> getItems() {
        return children;
    }

    /**
     * Replaces the children; passing null simply leaves the group with no children.
     */
    public void setMarkItemList(List<MarkItem> items) {
        children.clear();
        if (items != null) {
            children.addAll(items);
        }
    }

    public void addGroup(MarkGroup group) {
        subGroups.add(group);
    }

    public void removeGroup(MarkGroup group) {
        subGroups.remove(group);
    }

    @Override
    public int getSortOrder() {
        return 0;
    }

    @Override
    public String getChapterId() {
        return null;
    }

    @Override
    public int getFilterType() {
        // -1 is the "all" filter type, so group rows enable the "all" filter button.
        return -1;
    }

    @Override
    public int getOffsetType() {
        return 0;
    }

    @Override
    public int getPercent() {
        return 0;
    }

    @Override
    public long getUpdateTime() {
        return 0;
    }

    private boolean hasOnlyEmptySubGroups() {
        // With no subgroups the check passes, and emptiness then depends on children alone.
        if (subGroups.isEmpty()) {
            return true;
        }
        for (MarkGroup subGroup : subGroups) {
            if (!subGroup.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public <T> T getValue() {
        // Unchecked cast: the caller's target type must be MarkGroup or a supertype of it, or a
        // ClassCastException is thrown at the assignment.
        return (T) this;
    }

}
