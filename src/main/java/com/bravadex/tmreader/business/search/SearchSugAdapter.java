/*
 * Feeds an AnimatedExpandableListView with search history rows and local-book suggestions, merged
 * into one list of groups. updateHistory and updateSuggestions replace the two backing lists,
 * notify the list, and may clear the other list when its entries belong to an older keyword.
 * getGroupCount, getGroupItem, getGroupType and the holders' click handlers all use the same
 * position layout. With no suggestions, every group is a history row. Otherwise group 0 is the
 * first suggestion, group 1 is the expand tip, history starts at group 2, and only group 0 has
 * children (the remaining suggestions). Holders store their positions when bound, so a click can
 * be turned back into an index for SugItemListener or DeleteListener.
 */
package com.bravadex.tmreader.business.search;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravadex.android.utils.ClickUtils;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.tmreader.business.search.LocalSearchSource.LocalSearchResult;
import com.bravadex.tmreader.business.search.SearchSource.SearchRequest;
import com.bravadex.tmreader.business.search.SearchSource.SearchResult;
import com.bravadex.tmreader.common.log.statistics.StatisticsHelper;
import com.bravadex.tmreader.ui.BookCoverView2;
import com.bravadex.tmreader.ui.drawable.DrawableUtils;
import com.melnetro.android.main.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchSugAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
    private List<SearchResult> historyItems;
    private List<SearchResult> suggestionItems;
    private LayoutInflater mLayoutInflater;
    /**
     * Set only by updateSuggestions: non-null when there are at least two suggestions, so that
     * group 1 has something to expand; with exactly one suggestion group 1 still exists but
     * resolves to null.
     */
    private SearchResult tipItem;
    /**
     * Set from updateHistory's canDelete; when true, history group views show the delete button
     * and use the history colours instead of keyword highlighting.
     */
    private boolean historyMode;
    private SugItemListener itemListener;

    /**
     * Used for flat-list positions, for collapsing groups on a history update and for
     * expanded-state checks when the tip is bound; it is also the list handed to SugItemListener
     * callbacks.
     */
    private AnimatedExpandableListView listView;

    private DeleteListener deleteListener;

    public void setDeleteListener(DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public interface DeleteListener {
        void onDeleteClick(int index);
    }

    public SearchSugAdapter(Context context, AnimatedExpandableListView listView) {
        mLayoutInflater = LayoutInflater.from(context);
        historyItems = new ArrayList<>();
        suggestionItems = new ArrayList<>();
        this.listView = listView;
    }

    public interface SugItemListener {
        /**
         * 点击了联想词项
         *
         * @param pos pos 在list里面的位置
         */
        void onItemClick(AnimatedExpandableListView listView, BaseHolder holder, int pos);

        /**
         * 点击了子项本地书籍项
         *
         * @param pos pos 在list里面的位置
         */
        void onLocalItemClick(AnimatedExpandableListView listView, LocalHolder holder, int pos);

        /**
         * 点击了子项本地书籍的按钮
         *
         * @param pos pos 在list里面的位置
         */
        void onLocalItemButtonClick(AnimatedExpandableListView listView, LocalHolder holder, int pos);
    }

    public void setItemListener(SugItemListener listener) {
        itemListener = listener;
    }

    /**
     * Replaces the history rows. If the stored suggestions came from a different keyword they are
     * dropped first, so the list never mixes suggestions for an old query with the new history.
     */
    public void updateHistory(SearchRequest request, List<SearchResult> his, boolean canDelete) {
        historyItems.clear();
        historyItems.addAll(his);
        historyMode = canDelete;

        clearIfQueryChanged(request, suggestionItems);
        notifyDataSetChanged();

        // 收起所有分组
        for (int i = getGroupCount(); i >= 0; i--) {
            listView.collapseGroup(i);
        }
    }

    /**
     * Every element must be a LocalSearchResult, because getGroupView and getChildItem cast
     * suggestions to that type. The tip row is created only when there are two or more
     * suggestions; for example, 3 suggestions give group 0 plus 2 children behind the tip.
     */
    public void updateSuggestions(SearchRequest request, List<SearchResult> suggestions) {
        suggestionItems.clear();
        suggestionItems.addAll(suggestions);
        clearIfQueryChanged(request, historyItems);

        if (suggestionItems.size() > 1) {
            tipItem = new SearchResult(request, "tip", "");
        } else {
            tipItem = null;
        }

        notifyDataSetChanged();
    }

    /**
     * Only the first element's keyword is compared, on the assumption that one list always holds
     * results of a single request. An empty list is left alone.
     */
    private void clearIfQueryChanged(SearchRequest request, List<SearchResult> list) {
        if (list.isEmpty()) {
            return;
        }
        final SearchRequest request2 = list.get(0).request;

        if (!TextUtils.equals(request.keyword, request2.keyword)) {
            list.clear();
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildItem(groupPosition, childPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupItem(groupPosition);
    }

    @Override
    public int getGroupTypeCount() {
        return 3;
    }

    // 0: web item, 1: local item, 2: tip item
    @Override
    public int getGroupType(int groupPosition) {
        if (suggestionItems.isEmpty()) {
            return 0;
        }

        if (groupPosition == 0) {
            return 1;
        } else if (groupPosition == 1) {
            return 2;
        } else {
            return 0;
        }
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        final int size = suggestionItems.size();

        if (size < 2) {
            return 0;
        }
        if (groupPosition == 0) {
            return size - 1;
        }

        return 0;
    }

    @Override
    public int getGroupCount() {
        if (suggestionItems.isEmpty()) {
            return historyItems.size();
        } else {
            return historyItems.size() + 2;
        }
    }

    public SearchResult getGroupItem(int groupPosition) {
        if (suggestionItems.isEmpty()) {
            return historyItems.get(groupPosition);
        }

        if (groupPosition == 0) {
            return suggestionItems.get(0);
        } else if (groupPosition == 1) {
            return tipItem;
        } else {
            return historyItems.get(groupPosition - 2);
        }
    }

    /**
     * Child c of group 0 is suggestion c + 1, because suggestion 0 is already shown as the group
     * row itself; the cast throws if that suggestion is not a LocalSearchResult.
     */
    public LocalSearchResult getChildItem(int groupPosition, int childPosition) {
        if (suggestionItems.size() < 2) {
            return null;
        }

        if (groupPosition == 0) {
            return (LocalSearchResult) suggestionItems.get(childPosition + 1);
        }

        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    @Override
    public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                                 ViewGroup parent) {
        Context context = parent.getContext();

        LocalHolder holder;

        // A recycled view is reused only if its tag is already a LocalHolder; any other view is
        // replaced by a freshly inflated local layout.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.view_search_sug_item_local, parent, false);
            holder = new LocalHolder(convertView);
            convertView.setTag(holder);
        } else if (convertView.getTag() instanceof LocalHolder) {
            holder = (LocalHolder) convertView.getTag();
        } else {
            convertView = mLayoutInflater.inflate(R.layout.view_search_sug_item_local, parent, false);
            holder = new LocalHolder(convertView);
            convertView.setTag(holder);
        }

        // The flat position and the group and child positions stored here are read later by the
        // click handlers to work out which suggestion was tapped.
        holder.position = listView.getFlatListPosition(AnimatedExpandableListView
                .getPackedPositionForChild(groupPosition, childPosition));
        holder.viewType = 1;
        holder.groupPosition = groupPosition;
        holder.childPosition = childPosition;

        LocalSearchResult result = getChildItem(groupPosition, childPosition);
        holder.result = result;
        holder.titleView.setText(highlightText(context, result.text, result.request.keyword));
        holder.description.setText(highlightText(context, result.description, result.request.keyword));

        holder.cover.setImageUrl(result.localBook.getBookCoverUrl());
        holder.cover.setCoverStyle(result.localBook.isPromotionChannel());
        return convertView;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final int viewType = getGroupType(groupPosition);
        final Context context = parent.getContext();

        BaseHolder holder;

        // With getGroupTypeCount returning 3, recycled views are matched by group type, so a
        // non-null convertView is expected to already carry the holder for this type.
        if (convertView == null) {
            switch (viewType) {
                case 1:
                    convertView = mLayoutInflater.inflate(R.layout.view_search_sug_item_local, parent, false);
                    holder = new LocalHolder(convertView);
                    break;

                case 2:
                    convertView = mLayoutInflater.inflate(R.layout.view_search_sug_item_tip, parent, false);

                    holder = new TipHolder(convertView);

                    break;
                case 0:
                    convertView = mLayoutInflater.inflate(R.layout.view_search_sug_item_web, parent, false);
                    holder = new BaseHolder(convertView);
                    break;

                default:
                    return convertView;
            }

            convertView.setTag(holder);
        } else {
            holder = (BaseHolder) convertView.getTag();
        }

        holder.position = listView.getFlatListPosition(AnimatedExpandableListView
                .getPackedPositionForGroup(groupPosition));
        holder.position = ((AnimatedExpandableListView) parent)
                .getFlatListPosition(AnimatedExpandableListView
                        .getPackedPositionForGroup(groupPosition));
        // A childPosition of -1 marks the holder as a group row; BaseHolder.onClick and
        // LocalHolder.onClick use that to choose between child and group index mapping.
        holder.viewType = 0;
        holder.groupPosition = groupPosition;
        holder.childPosition = -1;
        final SearchResult result = getGroupItem(groupPosition);
        holder.result = result;

        if (holder instanceof LocalHolder) {
            LocalHolder localHolder = (LocalHolder) holder;
            LocalSearchResult localSearchResult = (LocalSearchResult) result;
            localHolder.titleView.setText(highlightText(context, localSearchResult.text,
                    localSearchResult.request.keyword));
            localHolder.description.setText(highlightText(context, localSearchResult.description,
                    localSearchResult.request.keyword));

            localHolder.cover.setImageUrl(localSearchResult.localBook.getBookCoverUrl());
            localHolder.cover.setCoverStyle(localSearchResult.localBook.isPromotionChannel());
        } else if (holder instanceof TipHolder) {
            TipHolder tipHolder = (TipHolder) holder;
            // Checked again at bind time, because with exactly one suggestion group 1 still exists
            // but has nothing to expand, so its title and divider are hidden.
            tipHolder.enable = suggestionItems.size() > 1;
            if (!tipHolder.enable) {
                tipHolder.titleView.setVisibility(View.GONE);
                tipHolder.divider.setVisibility(View.GONE);
            } else {
                tipHolder.titleView.setVisibility(View.VISIBLE);
                tipHolder.divider.setVisibility(View.VISIBLE);
                if (listView.isGroupExpanded(0)) {
                    tipHolder.titleView.setText(R.string.search_tip_close);
                } else {
                    // The collapsed label is formatted with the child count of group 0, i.e. the
                    // number of suggestions beyond the first one.
                    tipHolder.titleView.setText(parent.getResources().getString(
                            R.string.search_tip_open, getRealChildrenCount(0)));
                }
            }
        } else if (holder.deleteButton != null) {
            if (historyMode) {
                holder.titleView.setText(result.text);
                holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.search_his_text_color));
                holder.deleteButton.setVisibility(View.VISIBLE);
                ViewCompat.setBackground(holder.divider, ContextCompat.getDrawable(context, R.color.search_his_divider));

                // The listener reads the holder's position when it is clicked, not when it is
                // bound, so a recycled view reports the position it was bound to most recently.
                final BaseHolder capturedHolder = holder;
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        deleteListener.onDeleteClick(capturedHolder.position - 1);
                    }
                });
            } else {
                holder.titleView.setText(highlightText(context, result.text, result.request.keyword));
                holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.search_sug_text_color));
                ViewCompat.setBackground(holder.divider, ContextCompat.getDrawable(context, R.color.search_sug_text_hint));
                holder.deleteButton.setVisibility(View.GONE);
                // The listener is removed as well as the button hidden, so that a recycled row
                // cannot trigger a stale delete.
                holder.deleteButton.setOnClickListener(null);
            }
        }

        return convertView;
    }

    /**
     * Highlights only the first occurrence, with case-sensitive matching. For example, content
     * "abcabc" and keyword "bc" colour the characters 1 to 3. Empty input or no match returns the
     * original content unchanged.
     */
    private CharSequence highlightText(Context context, CharSequence content, CharSequence keyword) {
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(keyword)) {
            return content;
        }
        int index = content.toString().indexOf(keyword.toString());

        if (index < 0) {
            return content;
        }

        SpannableStringBuilder spannableString = new SpannableStringBuilder(content);

        int color = ContextCompat.getColor(context, R.color.search_content_color);

        spannableString.setSpan(new ForegroundColorSpan(color), index, index + keyword.length(),
                0);
        return spannableString;
    }

    /**
     * Handles taps on group 1, overriding BaseHolder's mapping, which ignores that group.
     */
    class TipHolder extends BaseHolder {
        boolean enable;

        public TipHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onClick(View v) {
            if (enable) {
                int type = 0;
                if (isGroupExpanded(0)) {
                } else {
                    // The parent is read from the item view at click time, so the row must be
                    // attached to the expandable list when it is tapped.
                    AnimatedExpandableListView parent = (AnimatedExpandableListView) itemView.getParent();
                    if (parent.isGroupExpanded(0)) {
                        parent.collapseGroupAnimated(0);
                        // Collapsing also scrolls back to the top of the list, so that it does not
                        // stay scrolled into the rows that disappeared.
                        parent.setSelection(0);
                    } else {
                        type = 1;
                        parent.expandGroupAnimated(0);
                    }

                    //使输入法收起
                    CommonUtils.hideSoftInput(v.getContext(), v);

                    // The event records type 1 for an expand and type 0 for a collapse, together
                    // with the current keyword.
                    HashMap<String, String> params = new HashMap<>();
                    params.put("type", String.valueOf(type));
                    params.put("query", String.valueOf(result.request.keyword));
                    StatisticsHelper.UTRecordApi.recordEventWithParams("BookSearchActivity", "cl_expend",
                            params);
                }
            }
        }
    }

    /**
     * Layout for local-book rows, used both for the group 0 suggestion and for its children; the
     * extra button has its own callback.
     */
    class LocalHolder extends BaseHolder {
        public final BookCoverView2 cover;
        public final TextView description;
        public final TextView moreButton;

        public LocalHolder(View itemView) {
            super(itemView);
            cover = (BookCoverView2) itemView.findViewById(R.id.search_sug_cover);
            description = (TextView) itemView.findViewById(R.id.search_sug_desc);
            moreButton = (TextView) itemView.findViewById(R.id.search_sug_btn);
            moreButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v == moreButton) {
                if (!ClickUtils.isValidClick(v)) {
                    return;
                }

                ViewParent parent = itemView.getParent();

                if (parent instanceof AnimatedExpandableListView) {
                    AnimatedExpandableListView memberView = (AnimatedExpandableListView) parent;
                    if (itemListener != null) {
                        // Uses the same index convention as BaseHolder.onClick: the group row is
                        // suggestion 0, and child c is suggestion c + 1.
                        int index = childPosition >= 0 ? childPosition + 1 : 0;
                        itemListener.onLocalItemButtonClick(memberView, this, index);
                    }
                }
            } else {
                super.onClick(v);
            }
        }
    }

    /**
     * Binds the views shared by every row layout. deleteButton and divider are null when the
     * inflated layout lacks them, and the whole item view is set to report its clicks here.
     */
    public class BaseHolder implements View.OnClickListener {

        public final View itemView;
        public final TextView titleView;
        public final ImageView deleteButton;
        public final View divider;

        int groupPosition;
        int childPosition;
        int viewType;
        public int position;
        public SearchResult result;

        public BaseHolder(View itemView) {
            this.itemView = itemView;
            titleView = (TextView) itemView.findViewById(R.id.search_sug_title);
            deleteButton = (ImageView) itemView.findViewById(R.id.search_delete);
            if (null != deleteButton) {
                deleteButton.setImageDrawable(DrawableUtils.createDefaultDrawable(R.drawable.icon_search_list_delete));
            }
            divider = itemView.findViewById(R.id.search_list_divider);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (!ClickUtils.isValidClick(v)) {
                return;
            }
            final SugItemListener itemListener = SearchSugAdapter.this.itemListener;
            if (itemListener != null) {
                if (childPosition >= 0) {
                    if (this instanceof LocalHolder) {
                        itemListener.onLocalItemClick(listView, (LocalHolder) this, childPosition + 1);
                    }
                } else {
                    if (suggestionItems.isEmpty()) {
                        itemListener.onItemClick(listView, this, groupPosition);
                    } else if (groupPosition == 0) {
                        if (this instanceof LocalHolder) {
                            itemListener.onLocalItemClick(listView, (LocalHolder) this, 0);
                        }
                    } else if (groupPosition > 1) {
                        itemListener.onItemClick(listView, this, groupPosition - 2);
                    }
                }
            }
        }

        @Override
        public String toString() {
            return result + " " + super.toString();
        }
    }
}
