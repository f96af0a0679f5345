/*
 * Pages through a fixed list of ready-made views. instantiateItem adds the view for a position to
 * the container and returns that same view as the page key, which isViewFromObject checks by
 * identity, and destroyItem removes it again. The two count setters supply the numbers shown in
 * the titles of the first two tabs.
 */
package com.bravadex.tmreader.business.note.chapternotes.recyclerview.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.melnetro.android.main.R;

import java.util.List;

public class ChapterNotesTabAdapter extends PagerAdapter {

    private final Context context;

    /**
     * Page order decides the titles: index 0 is titled with the public count and index 1 with the
     * personal count.
     */
    private List<View> views;
    private int publicNoteCount;
    private int myNoteCount;

    public ChapterNotesTabAdapter(Context context, List<View> views) {
        super();
        this.context = context;
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    public void setPublicNoteCount(int publicNoteCount){
        this.publicNoteCount = publicNoteCount;
        // Notifies observers so titles from getPageTitle are read again. The base PagerAdapter
        // reports item positions as unchanged by default, so the existing page views are kept.
        notifyDataSetChanged();
    }

    public void setMyNoteCount(int myNoteCount){
        this.myNoteCount = myNoteCount;
        notifyDataSetChanged();
    }

    @Override
    public void startUpdate(ViewGroup container) {
        super.startUpdate(container);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return String.format(context.getString(R.string.chapter_notes_title_public_note), publicNoteCount);
            case 1:
                return String.format(context.getString(R.string.chapter_notes_title_my_note), myNoteCount);
        }
        // Any position after 1 gets an empty title.
        return "";
    }

}
