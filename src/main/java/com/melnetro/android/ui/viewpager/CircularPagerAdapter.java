/*
 * Wraps another PagerAdapterImpl so a CircularViewPager can scroll endlessly. The reported count
 * is the real count times maxMultiplier, and each position is mapped back to a real page with a
 * modulo before it reaches the base adapter. View creation and binding are delegated to the
 * wrapped adapter.
 */
package com.melnetro.android.ui.viewpager;

import android.view.View;
import android.view.ViewGroup;

/**
 * 循环VIEWPAGER
 * <p>
 * 如果想要实现循环viewpager,需要修改getCount方法, 可以参考此类
 */
public class CircularPagerAdapter extends PagerAdapterImpl {
    /**
     * 循环时真实页数的放大倍数
     */
    private static int maxMultiplier = 5000;

    private PagerAdapterImpl innerAdapter;
    private CircularViewPager viewPager;

    public CircularPagerAdapter(PagerAdapterImpl innerAdapter) {
        this.innerAdapter = innerAdapter;
    }

    public int getRealCount() {
        return innerAdapter.getCount();
    }

    /**
     * With no pager set, or with circular mode on, 3 real pages report 15000; a single page
     * reports 1 so it cannot scroll. Non-circular mode reports the real count.
     */
    @Override
    public final int getCount() {
        if (viewPager == null || viewPager.isCircular()) {
            int realCount = getRealCount();
            if (1 == realCount) {
                return realCount;
            } else {
                return realCount * maxMultiplier;
            }
        } else {
            return getRealCount();
        }
    }

    public void setViewPager(CircularViewPager viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    public View getItemView(int position) {
        return super.getItemView(toRealPosition(position));
    }

    /**
     * With 3 or fewer real pages, views are never destroyed, so they stay in the container.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (getRealCount() <= 3) {
            // 此处保留了页面一直存在的逻辑
            return;
        }
        super.destroyItem(container, toRealPosition(position), object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, toRealPosition(position));
    }

    @Override
    protected View createView(ViewGroup container, int position) {
        return innerAdapter.createView(container, position);
    }

    @Override
    protected void bindView(View convertView, int position) {
        innerAdapter.bindView(convertView, position);
    }


    /**
     * For example, with 3 real pages, position 7 gives 7 % 3 = 1. With 0 real pages the position
     * is returned unchanged, which avoids a division by zero.
     */
    public final int toRealPosition(int position) {
        int realCount = getRealCount();
        if (realCount > 0) {
            return position % realCount;
        }
        return position;
    }

}
