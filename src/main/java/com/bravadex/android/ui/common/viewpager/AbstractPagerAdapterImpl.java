package com.bravadex.android.ui.common.viewpager;

import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.bravadex.android.ui.UiConfig;

/**
 * 增加了View回收机制, 最大回收的View的数量为5
 * <p>
 * 构造方法，需要通过{@link #setRecycleEnabled(boolean)}来指定是否进行View回收
 * </p>
 */
public abstract class AbstractPagerAdapterImpl extends PagerAdapter {
    private static final boolean DEBUG = UiConfig.DEBUG;

    /**
     * The pool is created with a capacity argument of 5 and is only filled while recycling is
     * enabled.
     */
    private ViewRecycler<View> viewRecycler = new ViewRecycler<>(5);
    private SparseArray<View> views = new SparseArray<>();
    private boolean recycleEnabled = false;

    /**
     * Gives only currently instantiated views. It is null for destroyed or never created
     * positions.
     */
    public View getView(int position) {
        return views.get(position);
    }

    public void setRecycleEnabled(boolean recycling) {
        this.recycleEnabled = recycling;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (DEBUG) {
            Log.i("AbstractPagerAdapterImpl", "destroyItem    position = " + position
                    + "    recycle a view~~~~~~~");
        }
        View convertView = (View) object;
        // A Recyclable view is told first, then removed from the container, pooled if enabled, and
        // dropped from the position map.
        if (convertView instanceof Recyclable) {
            ((Recyclable) convertView).recycle();
        }

        //FIXME 此处需要判断，该view的元素是否在children中
        container.removeView(convertView);
        if (recycleEnabled) {
            viewRecycler.put(convertView);
        }
        views.remove(position);
        destroyItemView(convertView, position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = null;
        if (recycleEnabled) {
            // A pooled view is reused for any position and rebound by bindView, so bindView must
            // reset all of its state.
            view = viewRecycler.get();
        }
        if (view == null) {
            if (DEBUG) {
                Log.i("AbstractPagerAdapterImpl", "instantiateItem    create view!!!, position = " + position);
            }
            view = createView(container, position);
        }
        views.put(position, view);
        // addView throws if the view still has a parent, so it is detached first.
        if (view.getParent() != null) {
            if (DEBUG) {
                Log.d("AbstractPagerAdapterImpl", "instantiateItem,  remove view, position = " + position);
            }
            container.removeView(view);
        }
        container.addView(view);
        bindView(view, position);
        return view;
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page counts as changed, so notifyDataSetChanged destroys and rebuilds all of them.
        return POSITION_NONE;
    }

    /**
     * Creates the view of a page. An adapter overrides this one or {@link #createItemView}.
     */
    protected View createView(ViewGroup parent, int position) {
        return createItemView(parent, position);
    }

    /**
     * Creates the view of a page, for adapters that do not override {@link #createView}.
     */
    protected View createItemView(ViewGroup parent, int position) {
        return null;
    }

    @Override
    public abstract int getCount();

    /**
     * Shows the page's data in a created or recycled view; pages made whole by createItemView
     * need nothing here.
     */
    protected void bindView(View convertView, int position) {
    }

    /**
     * Called after a page's view has left the pager.
     */
    protected void destroyItemView(View view, int position) {
    }
}
