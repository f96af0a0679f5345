/*
 * Provides a drop-down menu overlay for the bookshelf: a full-screen FrameLayout that, on the
 * first show(), adds itself to the activity's content view with top padding that places the list
 * under an anchor view. A fixed item list, plus a debug entry when the analytics service reports
 * enabled, is drawn by MenuAdapter in an AdapterLinearLayout. show() and hide() slide the list and
 * fade the cover through ViewAnimator, and report visibility when the slide ends. An item tap
 * hides the menu and sends the item id to the listener 250 ms later; any touch on the overlay also
 * hides it.
 */
package com.bravadex.tmreader.business.bookshelf.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravadex.android.gaea.core.ServiceManager;
import com.bravadex.android.ui.common.AdapterLinearLayout;
import com.bravadex.android.utils.ClickUtils;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.ViewAnimator;
import com.bravadex.tmreader.common.analytics.AnalyticsService;
import com.melnetro.android.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Customized menu for the bookshelf.
 */
public class BookshelfMenu extends FrameLayout {
    /**
     * Ids handed to OnMenuItemClickListener.onMenuItemClick().
     */
    private static final int ITEM_EDIT_BOOK = 1;
    private static final int ITEM_UPDATE_BOOK = 2;
    private static final int ITEM_GO_BOOK_STORE = 3;
    private static final int ITEM_DEBUG = 4;

    private View listView;
    private View coverView;
    private View attachView;
    /**
     * Set true when the show slide starts and false when the hide slide starts, then set again by
     * notifyVisibilityChanged() when each slide ends.
     */
    private boolean showing;
    private ViewGroup contentView;
    private List<MenuItem> items = new ArrayList<>();
    private OnMenuItemClickListener itemClickListener = null;
    private OnMenuVisibilityChangedListener visibilityListener = null;

    public BookshelfMenu(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        addItem(ITEM_EDIT_BOOK, context.getString(R.string.bookshelf_menu_edit_book));
        addItem(ITEM_UPDATE_BOOK, context.getString(R.string.bookshelf_menu_update_book));
        addItem(ITEM_GO_BOOK_STORE, context.getString(R.string.bookshelf_menu_goto_bookstore));

        // The debug entry is optional, so clicks map positions to ids through items rather than
        // through fixed positions.
        if (ServiceManager.getService(AnalyticsService.class).isEnabled()) {
            addItem(ITEM_DEBUG, context.getString(R.string.bookshelf_menu_debug));
        }

        // Fixed accessibility content description for the overlay.
        setContentDescription("书架菜单列表");

        LayoutInflater.from(context).inflate(R.layout.view_bookshelf_menu, this);
        coverView = findViewById(R.id.bookshelf_menu_cover);
        AdapterLinearLayout listView = (AdapterLinearLayout) findViewById(R.id.bookshelf_menu_listview);
        this.listView = listView;
        listView.setBackgroundColor(Color.WHITE);
        listView.setOrientation(LinearLayout.VERTICAL);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        listView.setDividerSize(CommonUtils.dip2px(context, 0.5f));
        listView.setDividerDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.common_line)));
        listView.setAdapter(new MenuAdapter());
        listView.setOnItemClickListener(new AdapterLinearLayout.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterLinearLayout parent, View view, int position) {
                // A tap rejected by ClickUtils.isValidClick() neither hides the menu nor
                // dispatches.
                if (!ClickUtils.isValidClick()) {
                    return;
                }
                hide();
                dispatchItemClick(items.get(position).id);
            }
        });
        // Any touch on the overlay hides the menu. The touch is consumed unless it lands inside
        // attachView, in which case returning false leaves it to other handlers.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hide();
                final int x = (int) event.getRawX();
                final int y = (int) event.getRawY();
                return !ViewAnimator.isPointInView(attachView, x, y);
            }
        });
    }

    public void show() {
        if (isShowing()) {
            return;
        }

        // The overlay is attached and its padding computed only the first time, so later moves of
        // attachView are not reflected.
        if (contentView == null) {
            final View decor = ((Activity) getContext()).getWindow().getDecorView();
            if (decor != null) {
                contentView = (ViewGroup) decor.findViewById(android.R.id.content);

                if (attachView != null) {
                    int[] attachLoc = new int[2];
                    attachView.getLocationInWindow(attachLoc);
                    int attachTop = attachLoc[1];

                    int[] contentViewLoc = new int[2];
                    contentView.getLocationOnScreen(contentViewLoc);
                    // The padding is the anchor's y in its window minus the content view's y on
                    // screen, plus the anchor height and a 0.5dp gap. For example, an anchor at
                    // 200, content at 75, height 144 and a 1px gap give a top padding of 270px.
                    int diff = attachTop - contentViewLoc[1];
                    setPadding(0, diff + attachView.getHeight() + CommonUtils.dip2px(getContext(), 0.5f), 0, 0);
                }

                contentView.addView(this);
            }
        }

        // slideView() returns whether a slide began; if not, neither the visibility nor showing
        // changes. The visibility listener is told only when the slide ends.
        final boolean start = ViewAnimator.slideView(listView, true, false,
                new ViewAnimator.AnimationEndListener() {
                    @Override
                    public void onAnimationEnd() {
                        notifyVisibilityChanged(true);
                    }
                });

        if (start) {
            setVisibility(VISIBLE);
            showing = true;
            ViewAnimator.fadeView(coverView, true, null);
        }
    }

    public void hide() {
        if (!isShowing()) {
            return;
        }

        final boolean start = ViewAnimator.slideView(listView, false, true,
                new ViewAnimator.AnimationEndListener() {
                    @Override
                    public void onAnimationEnd() {
                        // GONE is applied only after the slide, so the list stays visible while it
                        // moves out.
                        setVisibility(GONE);
                        notifyVisibilityChanged(false);
                    }
                });

        if (start) {
            showing = false;
            ViewAnimator.fadeView(coverView, false, null);
        }
    }

    public boolean isShowing() {
        return showing;
    }

    public void setAttachToView(View view) {
        attachView = view;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnMenuVisibilityChangedListener(OnMenuVisibilityChangedListener listener) {
        visibilityListener = listener;
    }

    /**
     * This also overwrites showing, so the flag holds the final state after each animation.
     */
    private void notifyVisibilityChanged(boolean showing) {
        this.showing = showing;
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged(showing);
        }
    }

    /**
     * The callback is posted on this view 250 ms later, so it runs after hide() has started the
     * slide-out.
     */
    private void dispatchItemClick(final int itemId) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (itemClickListener != null) {
                    itemClickListener.onMenuItemClick(itemId);
                }
            }
        }, 250);
    }

    private void addItem(int id, String title) {
        MenuItem item = new MenuItem();
        item.id = id;
        item.title = title;
        items.add(item);
    }

    /**
     * Interface definition for a callback to be invoked
     * when a menu item is clicked.
     */
    public interface OnMenuItemClickListener {
        /**
         * This method will be invoked when a menu item from menu is clicked.
         *
         * @param itemId A {@link MenuItem} id.
         */
        void onMenuItemClick(int itemId);
    }

    /**
     * Interface definition for a callback to be invoked
     * when the menu's visibility has been changed.
     */
    public interface OnMenuVisibilityChangedListener {
        /**
         * This method will be invoked when the menu's visibility has been changed.
         *
         * @param showing true if the menu is visible, and false otherwise
         * @see BookshelfMenu#isShowing()
         */
        void onVisibilityChanged(boolean showing);
    }

    /**
     * getItem and getItemId return placeholders; click handling looks items up by position
     * instead.
     */
    private class MenuAdapter extends BaseAdapter {
        /**
         * Text color and row height are computed once per adapter instance and reused for every
         * row.
         */
        public final int textColor = Color.parseColor("#333333");
        public final int itemHeight = CommonUtils.dip2px(getContext(), 48f);

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are built once and reused, and only the title is rebound. The width
            // matches the parent and the height is fixed at 48dp.
            if (convertView == null) {
                Context context = getContext();
                AdapterLinearLayout.ItemLayoutParams lp = new AdapterLinearLayout.ItemLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
                TextView item = new TextView(context);
                item.setGravity(Gravity.CENTER);
                item.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
                item.setTextColor(textColor);
                item.setBackgroundResource(R.drawable.bg_common_item_selector);
                item.setLayoutParams(lp);
                convertView = item;
            }

            MenuItem item = items.get(position);
            ((TextView) convertView).setText(item.title);
            return convertView;
        }
    }

    /**
     * A plain id and title pair; the title is shown in the row and the id is what a click
     * dispatches.
     */
    public static class MenuItem {
        public int id;
        public String title;
    }
}
