package com.bravadex.tmreader.ui.image.browser.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bravadex.android.core.imageloader.api.ImageLoader;
import com.bravadex.android.ui.common.viewpager.AbstractPagerAdapterImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter that builds one ImageBrowseView per page. Subclasses supply binding, click and
 * load-finished behaviour by overriding bindItem, onItemClick and onImageFinished.
 */
public class ImagePagerAdapter<T> extends AbstractPagerAdapterImpl {
    private final Context mContext;
    private ImageLoader imageLoader;
    private ArrayList<T> items = new ArrayList<>();

    public ImagePagerAdapter(Context context) {
        mContext = context;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    /**
     * 设置adapter中的对象
     */
    public void setItems(List<T> items) {
        // A null list is ignored and the current pages stay. An empty list clears the pager.
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * 获得某个位置的item
     */
    protected T getItem(int position) {
        // Out-of-range positions return null, so bindItem must accept a null item.
        if (items == null || position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    protected View createView(ViewGroup parent, final int position) {
        ImageBrowseView view = new ImageBrowseView(mContext);
        view.setImageLoader(imageLoader);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click reports the position given to createView, not any later bindView
                // position.
                onItemClick(v, position);
            }
        });
        view.addOnFinishListener(new ImageBrowseView.OnFinishListener() {
            @Override
            public void onFinish(boolean isSuccess) {
                onImageFinished();
            }
        });

        return view;
    }

    @Override
    protected void bindView(View view, int position) {
        T item = getItem(position);
        bindItem((ImageBrowseView) view, item, position);
    }

    /**
     * bind 方法
     *
     * @param view     imageBrowseView view
     * @param item     某个位置的item对象
     * @param position 位置
     */
    protected void bindItem(ImageBrowseView view, T item, int position) {
        // Only String items are loaded. Other item types show nothing unless a subclass overrides
        // this method.
        if (item instanceof String) {
            view.loadImage((String) item, null);
        }
    }

    /**
     * 点击事件处理
     * @param view 点击view
     * @param position 点击的位置
     */
    protected void onItemClick(View view, int position) {
    }

    /**
     * image load finish 即显示成功或者失败时候调用
     */
    protected void onImageFinished() {
    }
}
