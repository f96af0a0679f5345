/*
 * Shows emoji in a paged grid and feeds clicks into an EmojiconEditText. Loading runs once:
 * ensureLoaded or show calls loadEmojis, which takes the list from EmojiManager, splits it into
 * EmojiPage objects of 27 plus a delete key, and hands them to the adapter. The adapter's
 * createView builds one EmojiGridView per page, and bindView gives it its page. Every grid click
 * goes to the single EmojiClickDispatcher, which tells an optional outside listener and then
 * inserts the emoji or deletes backward in the edit text set with setEmojiconEditText.
 */
package com.melnetro.android.ui.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.melnetro.android.app.BaseApplication;
import com.melnetro.android.lib.R;
import com.melnetro.android.ui.viewpager.PagerAdapterImpl;
import com.melnetro.android.ui.viewpager.PagerView;

import java.util.ArrayList;

public class EmojiSlidePageView extends FrameLayout {

    private EmojiPagerAdapter pagerAdapter;
    private PagerView viewPager;
    private EmojiconEditText emojiEditText;
    private EmojiClickDispatcher clickDispatcher;
    /**
     * Guards loadEmojis, because paginate appends to pages without clearing it, so a second run
     * would add every page again.
     */
    private boolean loaded;
    private ArrayList<EmojiPage> pages = new ArrayList<EmojiPage>();

    public EmojiSlidePageView(Context context) {
        super(context);
        init(context);
    }

    public EmojiSlidePageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EmojiSlidePageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context context) {

        pagerAdapter = new EmojiPagerAdapter(context);
        viewPager = new PagerView(context);
        viewPager.setPagerAdapter(pagerAdapter);

        addView(viewPager);

        // Creates the dispatcher and wires it into the adapter from the start, so emoji clicks
        // reach the edit text even if no outside listener is ever set.
        setOnItemClickedListener(null);
    }

    public void setEmojiconEditText(EmojiconEditText text) {
        emojiEditText = text;
    }

    /**
     * 确保数据加载
     */
    public void ensureLoaded() {
        if (!loaded) {
            loadEmojis();
            loaded = true;
        }
    }

    /**
     * 显示表情
     */
    public void show() {
        // The first call loads the pages; later calls go back to the first page before showing.
        if (!loaded) {
            loadEmojis();
            loaded = true;
        } else {
            viewPager.setCurrentItem(0);
        }

        setVisibility(View.VISIBLE);
    }

    public void dismiss() {
        setVisibility(View.GONE);
    }

    /**
     * 设置表情被点击的监听器
     */
    public void setOnItemClickedListener(EmojiClickListener listener) {
        // The dispatcher is reused across calls, so a new listener replaces the previous one.
        // Passing null removes only the outside listener, not the edit text handling.
        if (clickDispatcher == null) {
            clickDispatcher = new EmojiClickDispatcher();
        }

        clickDispatcher.listener = listener;
        pagerAdapter.setOnItemClickedListener(clickDispatcher);
    }

    /**
     * 加载emojis
     */
    private void loadEmojis() {
        EmojiManager emojiManager = EmojiManager.getInstance();
        ArrayList<Emoji> emojis = emojiManager.getEmojis();
        paginate(emojis);
        pagerAdapter.replaceItems(pages);

        // replaceItems copies the pages into the adapter's own list, so the pager must be told
        // that the data changed.
        viewPager.notifyDataSetChanged();
    }

    /**
     * Fills pages 27 emoji at a time, then adds a delete key to each page. For 60 emoji the pages
     * hold 27, 27 and 6, and end with 28, 28 and 7 entries; an empty list gives no pages.
     */
    private void paginate(ArrayList<Emoji> emojis) {
        int pageNum = 0;
        ArrayList<EmojiPage> emojiPages = pages;

        EmojiPage newPage = null;

        for (Emoji emoji : emojis) {
            // The first emoji opens page 0. After that, a new page opens only when the current one
            // already holds 27.
            if (newPage == null) {
                newPage = new EmojiPage(pageNum);
                emojiPages.add(newPage);
                pageNum++;
            }

            if (!newPage.isFull()) {
                newPage.addEmoji(emoji);
            } else {
                newPage = new EmojiPage(pageNum);
                newPage.addEmoji(emoji);
                emojiPages.add(newPage);
                pageNum++;
            }
        }

        // Delete keys are added after paging, so they never count toward the 27 checked by isFull.
        for (EmojiPage page : emojiPages) {
            // 添加删除按钮
            page.addDeleteButton();
        }

    }

    public interface EmojiClickListener {
        void onEmojiClicked(Emoji emoji);
    }

    private static class EmojiPagerAdapter extends PagerAdapterImpl {

        private final Context mContext;
        private ArrayList<EmojiPage> items;
        private EmojiClickListener clickListener;

        public EmojiPagerAdapter(Context context) {
            super();
            items = new ArrayList<EmojiSlidePageView.EmojiPage>();
            mContext = context;

            setViewRecycling(true);
        }

        public void replaceItems(ArrayList<EmojiPage> items) {
            this.items.clear();
            this.items.addAll(items);
        }

        public void setOnItemClickedListener(EmojiClickListener listener) {
            clickListener = listener;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        protected View createView(ViewGroup container, int position) {
            EmojiGridView pageView = new EmojiGridView(mContext);
            // Each grid gets its own listener that reads the tapped item from the grid's adapter
            // and forwards only Emoji objects, so any other item is ignored.
            AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    if (clickListener != null) {
                        Object object = parent.getAdapter().getItem(position);
                        if (object instanceof Emoji) {
                            clickListener.onEmojiClicked((Emoji) object);
                        }
                    }
                }
            };

            pageView.setOnItemClickListener(listener);
            return pageView;
        }

        @Override
        protected void bindView(View view, int position) {
            EmojiGridView pageView = (EmojiGridView) view;
            // The page is chosen by position at bind time, so a grid's content follows its
            // position rather than the moment it was created.
            pageView.setEmojiPage(items.get(position));
        }

    }

    /**
     * One page of the panel: up to 27 emoji filled by paginate, then at most one trailing delete
     * entry.
     */
    public static class EmojiPage {
        private ArrayList<Emoji> emojis;
        private boolean deleteAdded;
        private int index;

        public EmojiPage(int page) {
            index = page;
            emojis = new ArrayList<Emoji>();
        }

        public void addEmoji(Emoji emoji) {
            emojis.add(emoji);
        }

        /**
         * 表情面板一页是否已经装满了表情
         */
        public boolean isFull() {
            // An exact comparison works because paginate adds one emoji at a time and checks
            // before each add; the delete key can take a page to 28 afterwards.
            return emojis.size() == 27;
        }

        public Emoji getEmojiAt(int position) {
            return emojis.get(position);
        }

        public int getSize() {
            return emojis.size();
        }

        /**
         * 为一个表情页增加一个删除的按钮
         */
        public void addDeleteButton() {
            // deleteAdded keeps this idempotent, so a page never gets two delete keys. The entry
            // has no emoji text, and the dispatcher recognises it through isDeleteIcon.
            if (!deleteAdded) {
                Emoji action = new Emoji(null, null);
                action.setDeleteIcon(true);
                action.setDrawable(BaseApplication.getAppContext().getResources()
                        .getDrawable(R.drawable.img_emoji_delete_org));
                emojis.add(action);
                deleteAdded = true;
            }
        }
    }

    /**
     * An inner class, so it reads the view's current emojiEditText at click time. The outside
     * listener is told first, and the edit text is changed only when one has been set.
     */
    private class EmojiClickDispatcher implements EmojiClickListener {
        private EmojiClickListener listener;

        @Override
        public void onEmojiClicked(Emoji emoji) {
            if (listener != null) {
                listener.onEmojiClicked(emoji);
            }

            if (emojiEditText != null) {
                if (emoji.isDeleteIcon()) {
                    emojiEditText.deleteBackward(); // delete icon
                } else {
                    emojiEditText.commitEmoji(emoji.getEmoji());
                }
            }

        }
    }

}
