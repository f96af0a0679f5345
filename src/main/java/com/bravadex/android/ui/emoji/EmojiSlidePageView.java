/*
 * Hosts the emoji keyboard as a paged set of grids and routes taps into an EmojiconEditText. On
 * the first show or ensureLoaded, loadEmojis takes the cached list from EmojiManager. paginate
 * splits that list into Pages of PAGE_CAPACITY items plus a trailing delete item, and
 * EmojiPagerAdapter builds one EmojiGridView per page. A tap reaches the adapter's click listener
 * and then ItemClickForwarder, which calls any outside listener and then either commits the item's
 * code or sends a backspace to the attached edit text.
 */
package com.bravadex.android.ui.emoji;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.bravadex.android.ui.common.viewpager.AbstractPagerAdapterImpl;
import com.bravadex.android.ui.common.viewpager.PagerView;

import java.util.ArrayList;

public class EmojiSlidePageView extends FrameLayout {

    private EmojiconEditText emojiconEditText;

    private ItemClickForwarder itemClickForwarder;

    private PagerView viewPager;
    private EmojiPagerAdapter pagerAdapter;

    private ArrayList<Page> pages = new ArrayList<Page>();

    private boolean loaded;

    public EmojiSlidePageView(Context context) {
        super(context);
        init(context);
    }

    public EmojiSlidePageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EmojiSlidePageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        pagerAdapter = new EmojiPagerAdapter(context);
        viewPager = new PagerView(context);
        viewPager.setPagerAdapter(pagerAdapter);
        addView(viewPager);

        // Installing the forwarder with no outside listener means taps already reach the edit text
        // even if setOnItemClickedListener is never called from outside.
        setOnItemClickedListener(null);
    }

    public void setEmojiconEditText(EmojiconEditText text) {
        emojiconEditText = text;
    }

    /**
     * ensure the content has been loaded
     */
    public void ensureLoaded() {
        // The loaded flag guards paginate, which appends to the pages field without clearing it;
        // loading twice would duplicate every page.
        if (!loaded) {
            loadEmojis();
            loaded = true;
        }
    }

    public void show() {
        if (!loaded) {
            loadEmojis();
            loaded = true;
        } else {
            // Only a repeat show jumps back to the first page; the first show leaves the pager
            // where loading put it.
            viewPager.setCurrentItem(0);
        }
        setVisibility(VISIBLE);
    }

    public void dismiss() {
        setVisibility(GONE);
    }

    public void setOnItemClickedListener(OnItemClickedListener listener) {
        // One forwarder is reused, so replacing the listener only swaps its target while the
        // adapter keeps the same object.
        if (itemClickForwarder == null) {
            itemClickForwarder = new ItemClickForwarder();
        }
        itemClickForwarder.listener = listener;
        pagerAdapter.setOnItemClickedListener(itemClickForwarder);
    }

    private class ItemClickForwarder implements OnItemClickedListener {

        OnItemClickedListener listener;

        @Override
        public void onItemClicked(EmojiItem emoji) {
            // The outside listener sees every tap, delete included, before the edit text is
            // changed.
            if (listener != null) {
                listener.onItemClicked(emoji);
            }
            if (emojiconEditText != null) {
                if (emoji.isDelete()) {
                    emojiconEditText.sendBackspace();
                } else {
                    emojiconEditText.commitText(emoji.getCode());
                }
            }
        }
    }

    public interface OnItemClickedListener {

        public void onItemClicked(EmojiItem emoji);
    }

    private void loadEmojis() {
        ArrayList<EmojiItem> emojis = EmojiManager.getInstance().getEmojis();
        paginate(emojis);
        pagerAdapter.setPages(pages);
        viewPager.notifyDataSetChanged();
    }

    /**
     * Fills a page until it holds PAGE_CAPACITY (27) items; the next pass then drops it and opens
     * a new page for the same item. For example, 60 emojis give pages of 27, 27 and 6; once the
     * delete button is appended they hold 28, 28 and 7 cells, so each full page fills 4 rows of 7.
     * An empty list yields no pages.
     */
    private void paginate(ArrayList<EmojiItem> items) {
        ArrayList<Page> pages = this.pages;
        int size = items.size();
        int i = 0;
        Page page = null;
        int pageIndex = 0;
        while (i < size) {
            if (page == null) {
                page = new Page(pageIndex);
                pages.add(page);
                pageIndex++;
            }
            if (!page.isFull()) {
                page.add(items.get(i));
                i++;
            } else {
                // current item goes to the next page
                page = null;
            }
        }

        // add delete button to each page
        for (Page p : pages) {
            // The delete item is added after the loop, so it never counts against PAGE_CAPACITY
            // and always takes the last cell of its page.
            p.addDeleteButton();
        }
    }

    /**
     * pager adapter of emoji
     */
    private static class EmojiPagerAdapter extends AbstractPagerAdapterImpl {

        private final Context mContext;

        private OnItemClickedListener listener;

        private ArrayList<Page> pages = new ArrayList<Page>();

        public EmojiPagerAdapter(Context context) {
            mContext = context;
            setRecycleEnabled(true);
        }

        public void setPages(ArrayList<Page> pages) {
            // The adapter keeps its own copy of the list, so later changes to the caller's list
            // need another setPages call.
            this.pages.clear();
            this.pages.addAll(pages);
        }

        public void setOnItemClickedListener(OnItemClickedListener listener) {
            this.listener = listener;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        protected View createView(ViewGroup container, int position) {
            EmojiGridView table = new EmojiGridView(mContext);
            table.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    if (listener != null) {
                        Object object = parent.getAdapter().getItem(position);
                        // The item comes from the grid's own adapter, so a tap on the delete cell
                        // arrives as an EmojiItem with isDelete set.
                        if (object instanceof EmojiItem) {
                            listener.onItemClicked((EmojiItem) object);
                        }
                    }
                }
            });
            return table;
        }

        @Override
        protected void bindView(View view, int position) {
            EmojiGridView table = (EmojiGridView) view;
            table.setEmojiPage(pages.get(position));
        }
    }

    public static class Page {

        private int index;
        private ArrayList<EmojiItem> items;
        private boolean deleteAdded;

        public Page(int index) {
            this.index = index;
            items = new ArrayList<EmojiItem>();
        }

        public void add(EmojiItem item) {
            items.add(item);
        }

        public boolean isFull() {
            // The check uses equality, which works because paginate stops adding at 27.
            // addDeleteButton later raises the size to 28, after which isFull is false again.
            return items.size() == EmojiConfig.PAGE_CAPACITY;
        }

        public EmojiItem getItem(int index) {
            return items.get(index);
        }

        public int getSize() {
            return items.size();
        }

        public void addDeleteButton() {
            // deleteAdded keeps repeated calls to a single delete item per page.
            if (!deleteAdded) {
                EmojiItem item = new EmojiItem(null, null);
                item.setDelete(true);
                // The delete image is read through EmojiConfig.sContext, so that context must be
                // set before pagination runs.
                item.setDrawable(ContextCompat.getDrawable(EmojiConfig.sContext,
                        R.drawable.common_ui_img_emoji_delete_org));
                items.add(item);
                deleteAdded = true;
            }
        }
    }
}
