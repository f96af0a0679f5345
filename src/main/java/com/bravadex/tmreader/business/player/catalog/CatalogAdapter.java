/*
 * Feeds the catalog list: it holds the chapters and one selected chapter id, and it draws each row
 * as a CatalogItemView numbered from 1. Both the highlight and indexOfChapter compare against
 * ChapterInfo.getLevel2, so the ids passed in must be values of that kind.
 */
package com.bravadex.tmreader.business.player.catalog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bravadex.tmreader.reader.model.ChapterInfo;

import java.util.ArrayList;
import java.util.List;

public class CatalogAdapter extends BaseAdapter {

    private Context mContext;
    private List<ChapterInfo> mList = new ArrayList();
    /**
     * Starts at -1, the id that PlayerUtil.isValidId treats as invalid.
     */
    private int selectedChapterId = -1;

    public CatalogAdapter(Context context) {
        mContext = context;
    }

    /**
     * Stores the caller's list reference and redraws; a null list makes getCount return 0.
     */
    public void setList(List<ChapterInfo> list) {
        mList = list;
        notifyDataSetChanged();
    }

    /**
     * Returns the first matching row by a linear scan. It returns 0 both for a miss and for an
     * empty list, so a result of 0 is no proof of a match.
     */
    public int indexOfChapter(int chapterId) {
        if (mList == null || mList.isEmpty()) {
            return 0;
        }
        int size = mList.size();
        for (int i = 0; i < size; i++) {
            ChapterInfo chapter = mList.get(i);
            if (chapter.getLevel2() == chapterId) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Does not redraw; CatalogActivity calls setList afterwards, and its notifyDataSetChanged
     * refreshes the highlight.
     */
    public void setSelectedChapterId(int chapterId) {
        this.selectedChapterId = chapterId;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return getChapterAt(position);
    }

    public ChapterInfo getChapterAt(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CatalogItemView view;
        // Rows are recycled, but selection and text are set again on every call, so nothing
        // carries over from an earlier row.
        if (convertView == null) {
            view = new CatalogItemView(mContext);
            convertView = view;
        } else {
            view = (CatalogItemView) convertView;
        }
        ChapterInfo item = mList.get(position);
        // Selection must be set before bind, because updateState reads isSelected() to choose the
        // colours and the play icon.
        view.setSelected(selectedChapterId == item.getLevel2());
        // Row 0 is shown as "1.".
        view.bind(item, position + 1);
        return convertView;
    }
}
