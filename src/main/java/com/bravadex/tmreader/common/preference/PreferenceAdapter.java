/*
 * Feeds preferences to the list. setPreferences copies the given items, registers itself as each
 * one's observer, installs the shared change listener and records a view type for each distinct
 * pair of class name and layout id in a sorted list. getItemViewType finds an item's pair in that
 * list by binary search, and getView passes the row to Preference.getView. Any preference change
 * refreshes the whole list.
 */
package com.bravadex.tmreader.common.preference;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class PreferenceAdapter extends BaseAdapter implements Preference.ChangeObserver {
    private static class SortKey implements Comparable<Object> {
        private String className;
        private int viewType;

        public int compareWith(SortKey another) {
            int compare = className.compareTo(another.className);
            if (compare == 0) {
                if (viewType == another.viewType) {
                    return 0;
                }

                // The class name decides first; when the names are equal, the layout ids are
                // compared by their difference.
                return viewType - another.viewType;
            }
            return compare;
        }

        @Override
        public int compareTo(Object another) {
            return compareWith((SortKey)another);
        }
    }

    private List<Preference> preferences = new ArrayList<Preference>();
    private final Preference.OnChangeListener changeListener;
    private List<SortKey> viewTypes = new ArrayList<SortKey>();
    /**
     * Scratch key reused by getItemViewType so that no call allocates a new one; its fields are
     * overwritten on every call.
     */
    private SortKey sortKey = new SortKey();

    public PreferenceAdapter(Preference.OnChangeListener listener) {
        changeListener = listener;
    }

    public void setPreferences(List<Preference> preferences) {
        // A null list is ignored and the current items stay. viewTypes is not cleared here, so
        // types from earlier lists stay registered.
        if (preferences != null) {
            this.preferences.clear();

            for (Preference pref : preferences) {
                pref.setObserver(this);
                // Replaces any change listener the caller had set on the preference.
                pref.setChangeListener(changeListener);
                this.preferences.add(pref);
                registerViewType(pref);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return preferences != null ? preferences.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        if (position >= 0 && position < getCount()) {
            return preferences.get(position);
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        Preference preference = (Preference) getItem(position);
        sortKey = buildSortKey(preference, sortKey);

        int index = Collections.binarySearch(viewTypes, sortKey);
        if (index < 0) {
            // A pair that is not registered gets IGNORE_ITEM_VIEW_TYPE, which getView answers by
            // inflating a fresh row.
            return IGNORE_ITEM_VIEW_TYPE;
        }

        return index;
    }

    @Override
    public int getViewTypeCount() {
        // A list needs at least one view type, so an empty list still reports 1.
        return viewTypes.size() > 0 ? viewTypes.size() : 1;
    }

    protected void registerViewType(Preference pref) {
        SortKey key = buildSortKey(pref, null);
        int index = Collections.binarySearch(viewTypes, key);
        if (index < 0) {
            // binarySearch returns -(insertion point) - 1 when the key is absent, so index * -1 -
            // 1 is the insertion point. For example, -3 becomes 2, which keeps the list sorted and
            // free of duplicates.
            viewTypes.add(index * -1 - 1, key);
        }
    }

    private SortKey buildSortKey(Preference pref, SortKey key) {
        if (key == null) {
            key = new SortKey();
        }

        key.className = pref.getClass().getName();
        key.viewType = pref.getLayoutResId();

        return key;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Preference pref = (Preference) getItem(position);

        int viewType = getItemViewType(position);
        if (viewType == IGNORE_ITEM_VIEW_TYPE) {
            convertView = null;
        }
        return pref.getView(convertView, parent);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public void onChanged(Preference preference) {
        notifyDataSetChanged();
    }
}
