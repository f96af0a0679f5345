/*
 * Serves a fixed list of prebuilt views as ViewPager pages, using each view itself as its page
 * key. The first two pages are titled 目录 and 书签.
 */
package com.bravadex.tmreader.reader.view;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class DrawerViewPagerAdapter extends PagerAdapter {

    private List<View> pageViews;

    public DrawerViewPagerAdapter(List<View> pageViews) {
        this.pageViews = pageViews;
    }

    @Override
    public int getCount() {
        return pageViews.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Returning the added view as the key lets isViewFromObject match pages by identity, and
        // destroyItem removes the same view by position.
        container.addView(pageViews.get(position));
        return pageViews.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(pageViews.get(position));
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "目录";
            case 1:
                return "书签";
            default:
                // Pages after the second have an empty title.
                return "";
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
