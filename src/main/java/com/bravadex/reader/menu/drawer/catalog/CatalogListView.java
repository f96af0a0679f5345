/*
 * Shows the chapter catalog either as an expandable list or, when there is nothing to list, as a
 * message panel with a loading spinner and a reload button. setCatalogItems turns the flat chapter
 * list into groups (level-1 entries) with the following deeper entries as their children, and
 * records in two maps how each flat index maps to a "group,child" key and back. Clicks are
 * translated back to flat indexes through these maps before reaching the CatalogCallback, and the
 * incoming current position is translated forward to pick the highlighted row and the expanded
 * group. In net-article mode the list is used as given, with no grouping, no index maps and no
 * expand handling.
 */
package com.bravadex.reader.menu.drawer.catalog;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravadex.tmreader.reader.menu.R;
import com.bravadex.tmreader.reader.model.ChapterInfo;
import com.bravadex.tmreader.reader.theme.ThemePalette;
import com.bravadex.tmreader.ui.LoadingView;
import com.bravadex.tmreader.ui.drawable.TintUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 目录列表，内容加载失败或空时需要显示提示信息
 */
public class CatalogListView extends FrameLayout {

    /**
     * Maps a flat index to its "group,child" key, with child -1 for a group entry; keyToPosition
     * is the inverse. Both are emptied and rebuilt on every setCatalogItems.
     */
    private final Map<Integer, String> positionToKey = new HashMap<Integer, String>();
    private final Map<String, Integer> keyToPosition = new HashMap<String, Integer>();

    private LinearLayout exceptionLayout;
    private ExpandableListView catalogList;
    private CatalogListAdapter adapter;
    /**
     * The grouped list handed to the adapter. In net-article mode it is the caller's list itself,
     * and it is null after a null or empty input.
     */
    private List<ChapterInfo> catalogItems;
    private LoadingView loadingView;
    private TextView exceptionText;
    private TextView exceptionButton;
    private CatalogCallback callback;
    private boolean netBook = false;
    private boolean netArticleRead = false;
    /**
     * One-shot flag: when true, the next positive setSelection scrolls to the current row and then
     * clears the flag.
     */
    private boolean pendingScroll = false;
    /**
     * 0 expands every group; 1 keeps only one group expanded at a time.
     */
    private int displayMode = 0; // 0: 平铺 1 分组

    public CatalogListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CatalogListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public CatalogListView(Context context) {
        this(context, null, 0);
    }

    public CatalogListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        inflate(getContext(), R.layout.menu_catalog_list_view, this);

        catalogList = (ExpandableListView) findViewById(R.id.list_catalog);
        exceptionLayout = (LinearLayout) findViewById(R.id.ll_exception);
        loadingView = (LoadingView) findViewById(R.id.iv_loading_icon);
        exceptionText = (TextView) findViewById(R.id.exception_text);
        exceptionButton = (TextView) findViewById(R.id.exception_button);
        exceptionButton.setSelected(true);
        exceptionLayout.setClickable(true);

        // Returning true consumes the click, so tapping a group reports it as a selection instead
        // of toggling its expansion.
        catalogList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                notifyItemClick(groupPosition, -1);
                return true;
            }
        });
        catalogList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                notifyItemClick(groupPosition, childPosition);
                return true;
            }
        });
        // In mode 1, expanding one group collapses all the others; net-article mode skips this.
        catalogList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                if (netArticleRead) { // 自更新小说阅读，直接返回
                    return;
                }
                if (1 == displayMode) {
                    int groupCount = adapter.getGroupCount();
                    for (int i = 0; i < groupCount; i++) {
                        if (i != groupPosition) {
                            catalogList.collapseGroup(i);
                        }
                    }
                }
            }
        });
        // The click shows the loading panel only when the callback allows a reload. The panel
        // stays until setCatalogItems is called again.
        exceptionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null && callback.canReload()) {
                    showLoading();
                }
            }
        });

        adapter = new CatalogListAdapter(getContext());
        catalogList.setAdapter(adapter);
    }

    public void setNetBook(boolean isNetBook) {
        this.netBook = isNetBook;
    }

    public void setNetArticleRead(boolean netArticleRead) {
        this.netArticleRead = netArticleRead;
    }

    public void setScrollToPosition(boolean scrollToPosition) {
        this.pendingScroll = scrollToPosition;
    }

    public void setCallback(CatalogCallback callback) {
        this.callback = callback;
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        catalogList.setOnScrollListener(listener);
    }

    public void scrollListBy(int y) {
        catalogList.scrollListBy(y);
    }

    public void setStyleDisable(boolean disable) {
        adapter.setStyleDisable(disable);
    }

    /**
     * Headers and footers get full-width, wrap-content list-row params; any exception from adding
     * them is printed and swallowed.
     */
    public void addHeaderAndFooter(View headerView, View footerView) {
        try {
            if (headerView != null) {
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
                headerView.setLayoutParams(params);
                catalogList.addHeaderView(headerView);
            }
            if (footerView != null) {
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
                footerView.setLayoutParams(params);
                catalogList.addFooterView(footerView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The palette's tint color serves as both the list and panel background and the button text
     * color.
     */
    public void applyTheme(ThemePalette theme, boolean isNightMode) {
        adapter.applyTheme(theme, isNightMode);

        catalogList.setBackgroundResource(theme.getTintColor());
        exceptionLayout.setBackgroundResource(theme.getTintColor());
        TintUtils.setBackgroundTintListRes(exceptionButton, theme.getDividerColor());
        exceptionButton.setTextColor(ContextCompat.getColor(getContext(), theme.getTintColor()));
        exceptionText.setTextColor(ContextCompat.getColor(getContext(), theme.getLinkColor()));
    }

    /**
     * Stores the tapped pair as the adapter's selection, then converts it to a flat index when
     * grouping maps exist: with levels 1,2,1, tapping group 1 (child -1) builds key "1,-1" and
     * reports 2. Without maps, as in net-article mode, the group position itself is reported.
     */
    private void notifyItemClick(int groupPosition, int childPosition) {
        if (adapter != null) {
            adapter.setSelectedPosition(groupPosition, childPosition);
        }
        // 分组位置换算为平铺位置
        if (!keyToPosition.isEmpty()) {
            String key = groupPosition + "," + childPosition;
            groupPosition = keyToPosition.get(key);
        }
        if (callback != null) {
            callback.onChapterSelected(groupPosition);
        }
    }

    /**
     * 展示列表项
     *
     * @param items      目录列表
     * @param position   当前章节 index
     * @param isNeedLoad 该参数用于区分载入错误、暂无目录
     */
    public void setCatalogItems(List<ChapterInfo> items, int position, boolean isNeedLoad) {
        // buildIndex must run first because the empty check below reads the catalogItems it sets.
        // With an empty catalog, isNeedLoad true shows the no-catalog message and false shows the
        // error state.
        buildIndex(items);
        if (catalogItems == null || catalogItems.isEmpty()) {
            if (isNeedLoad) {
                showEmptyState();
            } else {
                showErrorState();
            }
        } else {
            showList(position);
        }
    }

    private void showList(int position) {
        catalogList.setVisibility(VISIBLE);
        exceptionLayout.setVisibility(GONE);

        // The adapter copies the group list, so later changes to catalogItems reach it only
        // through another setItems.
        adapter.setItems(catalogItems);
        setSelection(position);
    }

    /**
     * Walks the flat list once: a level-1 entry, or any entry while no group exists yet, starts a
     * new group, and a deeper entry is appended to the children of the latest group. For levels
     * 1,2,2,1 the keys are 0→"0,-1", 1→"0,0", 2→"0,1", 3→"1,-1". Later entries with level 0 or
     * below join no group and get no key, but they still advance the flat index.
     */
    private void buildIndex(List<ChapterInfo> items) {
        positionToKey.clear();
        keyToPosition.clear();

        if (items == null || items.isEmpty()) {
            catalogItems = null;
            return;
        }
        if (netArticleRead) { // 自更新小说阅读模式
            catalogItems = items;
            return;
        }

        boolean isBigSection = false;
        // The same list object is reused and cleared across calls.
        if (catalogItems == null) {
            catalogItems = new ArrayList<ChapterInfo>();
        } else {
            catalogItems.clear();
        }

        int flatPosition = 0;
        for (ChapterInfo item : items) {
            int level = item.getLevel();
            if (level == 1 || catalogItems.isEmpty()) { // 一级标题或者目录为空
                // 清空旧的小节列表
                List<ChapterInfo> subsections = item.getChildren();
                if (subsections != null && !subsections.isEmpty()) {
                    subsections.clear();
                }
                catalogItems.add(item);
                // 记录真实位置
                recordPosition(flatPosition, catalogItems.size() - 1, -1);
            } else if (level > 1) { // 小节标题
                if (!isBigSection) {
                    isBigSection = true;
                }
                // 添加小节内容
                if (!catalogItems.isEmpty()) {
                    ChapterInfo lastItem = catalogItems.get(catalogItems.size() - 1);
                    List<ChapterInfo> subsections = lastItem.getChildren();
                    if (subsections == null) {
                        subsections = new ArrayList<ChapterInfo>();
                        lastItem.setChildren(subsections);
                    }
                    subsections.add(item);
                    // 记录真实位置
                    recordPosition(flatPosition, catalogItems.size() - 1, subsections.size() - 1);
                }
            }
            flatPosition++;
        }
    }

    // 记录真实位置(即平铺index)
    private void recordPosition(int flatIndex, int big, int sub) {
        // Key format is "group,child", for example "2,-1" for a group row or "2,3" for its fourth
        // child.
        String key = "" + big + "," + sub;
        positionToKey.put(flatIndex, key);
        keyToPosition.put(key, flatIndex);
    }

    /**
     * A negative position only applies the expansion rule; it leaves the adapter selection and the
     * scroll flag as they were.
     */
    private void setSelection(int position) {
        if (position < 0) {
            expandOrCollapseGroups(position);
            return;
        }

        // Unmapped positions, and every position in net-article mode, are used directly as the
        // group index with no child.
        int groupPosition = position;
        int childPosition = -1;
        if (!netArticleRead) {
            if (!positionToKey.isEmpty()) {
                String key = positionToKey.get(position);
                if (!TextUtils.isEmpty(key)) {
                    int index = key.indexOf(",");
                    if (index >= 0) {
                        String big = key.substring(0, index);
                        String sub = key.substring(index + 1);
                        // If the group part fails to parse, the flat position stays as the group;
                        // if only the child part fails, the child stays -1.
                        try {
                            groupPosition = Integer.valueOf(big);
                            try {
                                childPosition = Integer.valueOf(sub);
                            } catch (Exception e) {
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
            expandOrCollapseGroups(groupPosition);
        }
        adapter.setSelectedPosition(groupPosition, childPosition);
        if (pendingScroll) {
            if (displayMode == 0) { // 平铺模式
                // Flat mode scrolls to three rows above the current one, e.g. position 10 goes to
                // 7, while positions 0 to 2 clamp to 0.
                catalogList.setSelection(Math.max(position - 3, 0));
            } else { // 分组模式
                // Group mode computes group + child + 1, e.g. group 2, child 1 gives row 4.
                catalogList.setSelection(groupPosition + childPosition + 1);
            }
            pendingScroll = false;
        }
    }

    /**
     * Mode 0 expands every group whatever is selected. Otherwise all groups but the given one
     * collapse and that one expands if it is below the group count.
     */
    private void expandOrCollapseGroups(int groupPosition) {
        if (netArticleRead) { // 自更新小说阅读模式
            return;
        }
        int groupCount = adapter.getGroupCount();
        if (displayMode == 0) {
            for (int i = 0; i < groupCount; i++) {
                catalogList.expandGroup(i);
            }
        } else {
            for (int i = 0; i < groupCount; i++) {
                if (i != groupPosition) {
                    catalogList.collapseGroup(i);
                }
            }
            if (groupPosition < groupCount) {
                catalogList.expandGroup(groupPosition);
            }
        }
    }

    public void showLoading() {
        // isShown is true only while the spinner and all its ancestors are visible, so a repeated
        // tap during loading changes nothing.
        if (loadingView.isShown()) {
            // 正显示loading动画，直接返回
            return;
        }

        catalogList.setVisibility(GONE);
        exceptionLayout.setVisibility(VISIBLE);

        exceptionText.setText(getContext().getText(R.string.reader_catalog_exception_loading));
        // 隐藏按钮
        exceptionButton.setVisibility(GONE);

        loadingView.show();
    }

    /**
     * Hides the list, shows the message panel and stops the spinner, leaving the text and button
     * to the caller.
     */
    private void resetToException() {
        catalogList.setVisibility(GONE);
        exceptionLayout.setVisibility(VISIBLE);
        loadingView.dismiss();
    }

    private void showEmptyState() {
        resetToException();

        exceptionText.setText(getContext().getString(R.string.catalog_empty));
        // 隐藏按钮
        exceptionButton.setVisibility(GONE);
    }

    private void showErrorState() {
        resetToException();

        exceptionText.setText(getContext().getString(R.string.catalog_error));
        // The reload button appears only for net books; loadData in CatalogView sets that flag to
        // true before each load.
        int visibility = netBook ? VISIBLE : GONE;
        exceptionButton.setVisibility(visibility);
    }

}
