/*
 * Backs an expandable list with a two-level chapter tree: each top-level ChapterInfo is a group,
 * and its getChildren list holds that group's child rows. Rows are CatalogItemView instances; the
 * theme, night flag and disabled style stored here are passed to each row before bind. The
 * disabled style goes only to newly created rows, while the theme is reapplied to recycled ones
 * too. setSelectedPosition only stores the pair, so the highlight moves when rows are next
 * rebound.
 */
package com.bravadex.reader.menu.drawer.catalog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;

import com.bravadex.android.utils.DisplayUtils;
import com.bravadex.tmreader.reader.model.ChapterInfo;
import com.bravadex.tmreader.reader.theme.ThemePalette;

import java.util.ArrayList;
import java.util.List;

/**
 * 目录列表适配器
 */
public class CatalogListAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private ThemePalette theme;
    private boolean nightMode;
    /**
     * A private copy of the group list; setItems replaces its contents but shares the ChapterInfo
     * objects and their child lists with the caller.
     */
    private final List<ChapterInfo> catalogItems = new ArrayList<ChapterInfo>();
    /**
     * -1 in both fields means nothing is selected; a group row itself is selected when
     * selectedChild is -1.
     */
    private int selectedGroup = -1;
    private int selectedChild = -1;
    private final int mWidth;
    private final int mHeight;
    private boolean styleDisabled = false;

    public CatalogListAdapter(Context context) {
        this.mContext = context;
        // Every row fills the width and has a fixed 56 dp height.
        mWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        mHeight = DisplayUtils.dip2px(context, 56.0F);
    }

    /**
     * A null list is ignored and keeps the old rows, while an empty list clears them.
     */
    public void setItems(List<ChapterInfo> items) {
        if (items != null) {
            catalogItems.clear();
            catalogItems.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void setStyleDisable(boolean disable) {
        styleDisabled = disable;
    }

    public void applyTheme(ThemePalette theme, boolean isNightMode) {
        this.theme = theme;
        this.nightMode = isNightMode;
    }

    public void setSelectedPosition(int group, int child) {
        selectedGroup = group;
        selectedChild = child;
    }

    @Override
    public int getGroupCount() {
        return catalogItems.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null group entry or a null child list counts as zero children.
        ChapterInfo item = catalogItems.get(groupPosition);
        if (item == null) {
            return 0;
        }

        List<ChapterInfo> subsections = item.getChildren();
        if (subsections == null) {
            return 0;
        }
        return subsections.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        if (groupPosition >= 0 && groupPosition < catalogItems.size()) {
            return catalogItems.get(groupPosition);
        }
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        ChapterInfo item = catalogItems.get(groupPosition);
        if (item == null) {
            return null;
        }

        List<ChapterInfo> subsections = item.getChildren();
        if (subsections == null) {
            return null;
        }
        if (childPosition >= 0 && childPosition < subsections.size()) {
            return subsections.get(childPosition);
        }
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The id is the position itself, so ids follow the list order rather than the chapters.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids restart at 0 in each group.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup viewGroup) {
        CatalogItemView itemView;

        if (convertView == null) {
            itemView = createItemView();
        } else {
            itemView = (CatalogItemView) convertView;
            // A recycled row may have been built under an older palette, so the current theme is
            // handed to it again before binding.
            itemView.applyTheme(theme, nightMode);
        }
        ChapterInfo item = catalogItems.get(groupPosition);
        // Group rows pass -1 as the child index, which matches selectedChild -1 when the group
        // itself is the selection.
        itemView.bind(item, groupPosition, -1, selectedGroup, selectedChild);

        return itemView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup viewGroup) {
        CatalogItemView itemView;

        if (convertView == null) {
            itemView = createItemView();
        } else {
            itemView = (CatalogItemView) convertView;
            itemView.applyTheme(theme, nightMode);
        }

        ChapterInfo item = catalogItems.get(groupPosition);
        if (item == null) {
            // No view is returned when the group entry is null or has no children.
            return null;
        }

        List<ChapterInfo> subsections = item.getChildren();
        if (subsections == null || subsections.isEmpty()) {
            return null;
        }
        ChapterInfo sub = subsections.get(childPosition);
        itemView.bind(sub, groupPosition, childPosition, selectedGroup, selectedChild);

        return itemView;
    }

    /**
     * Creates a row carrying the current theme, night flag and disabled style, sized by the row
     * width and height fixed in the constructor.
     */
    private CatalogItemView createItemView() {
        CatalogItemView itemView = new CatalogItemView(mContext);
        itemView.applyTheme(theme, nightMode);
        itemView.setStyleDisable(styleDisabled);
        itemView.setLayoutParams(new AbsListView.LayoutParams(mWidth, mHeight));
        return itemView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
