/*
 * Serves a fixed list of already built drawer pages to a ViewPager. It attaches and detaches the
 * same view instances rather than creating new ones. Each tab is titled by its place in the
 * catalog, notes, marks order. The list is kept by reference, so the count follows whatever the
 * caller's list holds.
 */
package com.bravadex.reader.menu.drawer;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.bravadex.tmreader.reader.menu.R;

import java.util.List;

public class DrawerViewPagerAdapter extends PagerAdapter {

    private final Context context;
    private List<View> views;
    private final boolean hasNotes;

    public DrawerViewPagerAdapter(Context context, List<View> views, boolean hasNotes) {
        this.context = context;
        this.views = views;
        this.hasNotes = hasNotes;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        // The view itself is the key object, which is why isViewFromObject compares by identity.
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }

    /**
     * Titles follow the page order catalog, notes, marks; without a note page the mark page comes
     * second. Any position past the marks gets an empty title.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        // Example with no notes: positions 0 and 1 become 0 and 2, giving the catalog and mark
        // titles.
        if (position > 0 && !hasNotes) {
            position++;
        }
        switch (position) {
            case 0:
                return context.getString(R.string.catalog);
            case 1:
                return context.getString(R.string.drawer_note_name);
            case 2:
                return context.getString(R.string.drawer_label_name);
            default:
                return "";
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
