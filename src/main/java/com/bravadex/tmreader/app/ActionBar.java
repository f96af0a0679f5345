/*
 * A custom title bar view with a left zone, a centered title and menu buttons, inflated from
 * action_bar_layout into itself. The left zone shows either a text view with a compound drawable
 * or a back image, plus an optional second view. The title is kept in two views, a marquee one and
 * one inside a HorizontalScrollView, and setTitleMode chooses which container is shown. Menu items
 * marked keepOpen become buttons in menuZonesLayout, and menuItems holds them in the same order as
 * its children. All other items go to an overflow popup that is created on first use and anchored
 * on rightMenuImage. The nightMode flag decides which icon and text color each button takes, and
 * double taps on the bar are found by a GestureDetector fed from the touch listener.
 */
package com.bravadex.tmreader.app;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravadex.android.utils.ClickUtils;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.ViewUtils;
import com.bravadex.tmreader.ui.menu.BasePopupMenu;
import com.bravadex.tmreader.ui.menu.MenuItem;
import com.bravadex.tmreader.ui.menu.OverflowPopupMenu;
import com.melnetro.android.lib.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 自定义的ActionBar
 */
public class ActionBar extends RelativeLayout {
    /**
     * leftZonesText and leftBackImage are alternatives for the same slot. setBackImageViewVisible
     * shows exactly one of them, and both receive the same click listener and image.
     */
    private TextView leftZonesText;
    private ImageView leftBackImage;
    private TextView titleText;
    private TextView hsvTitleText;
    private ImageView rightMenuImage;

    /**
     * Null until the first non-keepOpen item is added, and set back to null by clearMenu. While it
     * is null, toggleOverflowMenu returns false and getMenuItemById searches only the inline
     * buttons.
     */
    private OverflowPopupMenu overflowMenu;

    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleOverflowMenu();
        }
    };

    /**
     * Holds the last title passed to any setTitle overload, so getTitle returns it without reading
     * a view.
     */
    private CharSequence title;
    private int titleColor;
    // left image view
    private TextView leftSecondView;
    // left zones
    private View leftZonesView;
    // right zones
    private View rightZonesView;

    private DoubleClickListener doubleClickListener;
    private BasePopupMenu.ItemsUpdateListener menuItemsUpdateListener;
    /**
     * The same listener serves the inline buttons and the overflow popup.
     * setOnMenuItemClickListener also pushes it to an overflow menu that already exists.
     */
    private MenuItem.OnItemClickListener menuItemClickListener;

    /**
     * 左侧标题失效标志
     */
    private boolean leftTitleInvalidated;

    public static interface DoubleClickListener {
        public void onDoubleClick(View ab);
    }

    public static enum TitleModeType {
        MARQUEE,
        SCROLL
    }

    /**
     * 标题的左右边距(dp)，初始化时乘以系统密度参数
     */
    private int titlePaddingDp = 0;

    /**
     * Holds only keepOpen items, and their index matches their child index in menuZonesLayout.
     * addMenuItem inserts into both at the same index, and refreshMenuItemViews depends on that
     * pairing.
     */
    private ArrayList<MenuItem> menuItems = new ArrayList<MenuItem>();

    private LinearLayout menuZonesLayout;
    /**
     * -1 means unset, in which case toggleOverflowMenu places the popup 4 dp below the icon.
     */
    private int overflowMenuTopGap = -1;
    //ActionBar 上的MenuTextItem的背景 0，表示无背景
    private int menuZonesItemBackground = -1;
    private boolean nightMode = false;

    /**
     * ActionBar背景透明度
     */
    private int backgroundAlpha = 255;

    public ActionBar(Context context) {
        super(context);
        init(context);
    }

    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ActionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Runs after field initializers, so titlePaddingDp, menuItems and the listeners already exist
     * when the layout is inflated and the views are looked up.
     */
    private void init(Context context) {
        titlePaddingDp = CommonUtils.dip2px(context, titlePaddingDp);

        LayoutInflater.from(getContext()).inflate(R.layout.action_bar_layout, this);
        int countHeight = (int) getResources().getDimension(R.dimen.action_bar_height);
        // Requests the full width and the action_bar_height dimension. A parent that adds this
        // view with its own parameters replaces these.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, countHeight));
        leftZonesText = (TextView) findViewById(R.id.left_zones_imagetext);
        leftBackImage = (ImageView) findViewById(R.id.left_back_image_view);
        titleText = (TextView) findViewById(R.id.title_text_center);
        hsvTitleText = (TextView) findViewById(R.id.hsv_title_text_center);
        leftSecondView = (TextView) findViewById(R.id.left_second_view);
        leftZonesView = findViewById(R.id.titlebar_left_zones);
        rightZonesView = findViewById(R.id.titlebar_right_zones);

        setTitle(title);
        if (titleColor != 0) {
            setTitleColor(titleColor);
        }
        rightMenuImage = (ImageView) findViewById(R.id.titlebar_right_menu_img);

        rightMenuImage.setOnClickListener(menuClickListener);

        // GestureListener.onDown returns true, so the detector claims every down event that
        // reaches the bar itself. That is what lets it see the second tap of a double tap; touches
        // handled by clickable children do not reach this listener.
        final GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureListener());
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (gestureDetector.onTouchEvent(event)) {
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The zone widths read by updateTitlePadding are measured values, so the update must come
        // after super.onMeasure has measured the children.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 更新标题居中后的偏移
        updateTitlePadding();
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
        if (overflowMenu != null) {
            overflowMenu.setNightMode(nightMode);
        }

        if (menuItems != null && !menuItems.isEmpty()) {
            refreshMenuItemViews();
        }
    }

    /**
     * 更新标题偏移， 使得左侧区域和右侧区域在宽度不一致的场合，标题始终居中
     */
    public void updateTitlePadding() {
        if (titleText.isShown()) {
            int paddingGap = titlePaddingDp;
            int leftWidth = 0;
            int rightWidth = 0;
            if (rightZonesView.isShown()) {
                rightWidth = rightZonesView.getMeasuredWidth();
            }
            if (leftZonesView.isShown()) {
                leftWidth = leftZonesView.getMeasuredWidth();
            }
            int gap = rightWidth - leftWidth;
            if (gap != 0) {
                int paddingLeft = paddingGap;
                int paddingRight = paddingGap;
                if (gap > 0) {
                    paddingLeft += Math.abs(gap);
                    titleText.setPadding(paddingLeft, 0, 0, 0);
                } else {
                    paddingRight += Math.abs(gap);
                    titleText.setPadding(0, 0, paddingRight, 0);
                }
            } else {
                titleText.setPadding(0, 0, 0, 0);
            }
        }
    }

    public void setRightMenuVisibility(int visibility) {
        rightMenuImage.setVisibility(visibility);
    }

    /**
     * Returns this for chaining. Dropping the overflow menu means the next non-keepOpen item
     * builds a fresh one that picks up the current listeners.
     */
    public ActionBar clearMenu() {
        if (rightMenuImage != null) {
            rightMenuImage.setVisibility(View.GONE);
        }

        if (menuZonesLayout != null) {
            menuZonesLayout.removeAllViews();
            menuZonesLayout.setVisibility(View.GONE);
        }
        if (menuItems != null) {
            menuItems.clear();
        }

        if (overflowMenu != null) {
            overflowMenu.clearItems();
            overflowMenu = null;
        }

        return this;
    }

    /**
     * 添加MenuItem
     */
    public ActionBar addMenuItem(MenuItem menuItem) {
        if (menuItem.isKeepOpen()) {
            int insertIndex = BasePopupMenu.findInsertIndex(menuItem, menuItems);
            addMenuItemView(menuItem, insertIndex);
            if (insertIndex >= 0) {
                menuItems.add(insertIndex, menuItem);
            } else {
                menuItems.add(menuItem);
            }
        } else {
            ensureOverflowMenu();
            overflowMenu.addItem(menuItem);
        }
        return this;
    }

    /**
     * Inline buttons are searched first, then the overflow menu. With duplicate ids the first
     * inline match wins, and null is returned when neither side has the id.
     */
    public MenuItem getMenuItemById(int id) {
        int cnt = menuItems.size();
        for (int i = 0; i < cnt; i++) {
            MenuItem mi = menuItems.get(i);
            if (mi.getItemId() == id) {
                return mi;
            }
        }
        if (overflowMenu == null) {
            return null;
        }
        return overflowMenu.findItemById(id);
    }

    /**
     * Only inline items are searched, and only the first item with the id is removed.
     * menuZonesLayout is set whenever menuItems is non-empty, because addMenuItemView assigns it
     * before any item is stored.
     */
    public void removeMenuItem(int menuItemId) {
        Iterator<MenuItem> iterator = menuItems.iterator();
        MenuItem foundItem = null;
        while (iterator.hasNext()) {
            MenuItem item = iterator.next();
            int id = item.getItemId();
            if (id == menuItemId) {
                foundItem = item;
                break;
            }
        }
        if (foundItem != null) {
            menuItems.remove(foundItem);
            View itemView = foundItem.getView();
            menuZonesLayout.removeView(itemView);
            menuZonesLayout.requestLayout();
        }
    }

    /**
     * 禁用该item， 置灰处理，并且无法点击
     */
    public void disableMenuItem(int menuItemId) {
        Iterator<MenuItem> iterator = menuItems.iterator();
        MenuItem matchedItem = null;
        while (iterator.hasNext()) {
            MenuItem item = iterator.next();
            int id = item.getItemId();
            if (id == menuItemId) {
                matchedItem = item;
                break;
            }
        }
        if (matchedItem != null) {
            matchedItem.setEnabled(false);
            updateMenuItem(matchedItem);
        }
    }

    /**
     * The update listener is a wrapper that reads menuItemsUpdateListener each time it fires, so
     * replacing that listener later needs no rebuild. The icon is made visible on every call, not
     * only on creation.
     */
    private void ensureOverflowMenu() {
        if (overflowMenu == null) {
            overflowMenu = new OverflowPopupMenu(rightMenuImage);
            overflowMenu.setOnMenuItemClickListener(menuItemClickListener);
            overflowMenu.setOnMenuItemsUpdateListener(new BasePopupMenu.ItemsUpdateListener() {
                @Override
                public void onItemsUpdated(List<MenuItem> items) {
                    if (menuItemsUpdateListener != null) {
                        menuItemsUpdateListener.onItemsUpdated(items);
                    }
                }
            });
        }
        rightMenuImage.setVisibility(View.VISIBLE);
    }

    private void addMenuItemView(final MenuItem menuItem, int index) {
        if (menuZonesLayout == null) {
            menuZonesLayout = (LinearLayout) findViewById(R.id.titlebar_menu_zones);
        }
        menuZonesLayout.setVisibility(View.VISIBLE);
        // Clicks that ClickUtils.isValidClick rejects are dropped before the shared item listener
        // is called.
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickUtils.isValidClick(v)) {
                    return;
                }
                if (menuItemClickListener != null) {
                    menuItemClickListener.onItemClick(menuItem);
                }

            }
        };

        View view = null;
        View customView = menuItem.getCustomView();
        if (customView != null) {
            view = new ClickWrapperView(getContext(), customView);
            wrapCustomView((ClickWrapperView) view, customView, menuItem);
        } else {
            // 创建Menu item view
            view = createMenuItemView(menuItem);
        }

        view.setOnClickListener(listener);
        // The cast holds in both branches. wrapCustomView sets LinearLayout parameters, and
        // inflating with menuZonesLayout as parent without attaching generates them. A positive
        // sort order is written into the width in pixels.
        if (menuItem.getSortOrder() > 0) {
            ((LinearLayout.LayoutParams) view.getLayoutParams()).width = menuItem.getSortOrder();
        }
        menuItem.setView(view);
        // Inserts at index by moving the tail aside. With children [A, B, C] and index 1, B and C
        // are removed, X is added, and B and C are added back, giving [A, X, B, C]. When index is
        // at or past the child count, the loop collects nothing and the view is simply appended.
        if (index >= 0) {
            int count = menuZonesLayout.getChildCount();
            if (count > 0) {
                List<View> removedViews = new ArrayList<View>();
                for (int i = index; i < count; i++) {
                    removedViews.add(menuZonesLayout.getChildAt(i));
                }
                int rmCount = removedViews.size();
                for (int i = 0; i < rmCount; i++) {
                    menuZonesLayout.removeView(removedViews.get(i));
                }

                menuZonesLayout.addView(view);

                for (int i = 0; i < rmCount; i++) {
                    menuZonesLayout.addView(removedViews.get(i));
                }

            } else {
                menuZonesLayout.addView(view);
            }
        } else {
            menuZonesLayout.addView(view);
        }
        requestLayout();
    }

    /**
     * Items with an icon for the current mode get the image layout, and the rest get the text
     * layout. The inner ImageView or TextView is stored as the tag, which lets updateMenuItem and
     * setMenuItemTitleColor tell the two kinds apart by type.
     */
    private View createMenuItemView(MenuItem menuItem) {

        View view;
        Drawable drawable;
        if (nightMode) {
            // 夜间模式
            drawable = menuItem.getNightIcon();
        } else {
            // 日间模式
            drawable = menuItem.getIcon();
        }
        CharSequence title = menuItem.getTitle();

        if (drawable != null) {
            // with drawable icon
            view = LayoutInflater.from(getContext()).inflate(R.layout.action_bar_image_item_layout,
                    menuZonesLayout, false);
            ImageView imageView = (ImageView) view.findViewById(R.id.action_bar_image_item);
            imageView.setImageDrawable(drawable);
            view.setTag(imageView);
            view.setEnabled(menuItem.isEnabled());
        } else {
            // with text
            view = LayoutInflater.from(getContext()).inflate(R.layout.action_bar_text_item_layout, menuZonesLayout,
                    false);
            TextView textView = (TextView) view.findViewById(R.id.action_bar_text_item);
            textView.setText(title);

            // The integers are passed to setTextColor as color values, not resolved as resource
            // ids. A value of 0 means unset and falls back to the item's ColorStateList for the
            // same mode; if that is also null, the layout's color stays.
            if (nightMode) {
                // night mode
                final int nightTintRes = menuItem.getItemStyle();
                if (nightTintRes != 0) {
                    textView.setTextColor(nightTintRes);
                } else {
                    ColorStateList nightTintList = menuItem.getNightTintList();
                    if (nightTintList != null) {
                        textView.setTextColor(nightTintList);
                    }
                }
            } else {
                // day mode
                int tintRes = menuItem.getTintRes();
                if (tintRes != 0) {
                    textView.setTextColor(tintRes);
                } else {
                    ColorStateList tintList = menuItem.getTintList();
                    if (tintList != null) {
                        textView.setTextColor(tintList);
                    }
                }
            }
            view.setTag(textView);
            view.setEnabled(menuItem.isEnabled());
            textView.setEnabled(menuItem.isEnabled());
        }

        if (menuZonesItemBackground != -1 && menuZonesItemBackground > 0) {
            view.setBackgroundResource(menuZonesItemBackground);
        }

        return view;
    }

    /**
     * 对自定义view的包裹处理
     */
    private void wrapCustomView(ViewGroup wrapper, View customView, MenuItem menuItem) {
        LinearLayout.LayoutParams wrapperLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        wrapper.setLayoutParams(wrapperLayoutParams);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        customView.setLayoutParams(layoutParams);
        wrapper.addView(customView);
    }

    /**
     * Registering itself as the real click listener lets one tap run the ActionBar's item listener
     * first and then performClick on the wrapped view, so the custom view's own click handler also
     * fires.
     */
    private class ClickWrapperView extends FrameLayout implements OnClickListener {

        private View.OnClickListener wrappedClickListener;
        private View customView;

        public ClickWrapperView(Context context, View customView) {
            super(context);
            this.customView = customView;
        }

        @Override
        public void onClick(View v) {
            if (wrappedClickListener != null) {
                wrappedClickListener.onClick(v);
            }
            if (customView != null) {
                customView.performClick();
            }
        }

        @Override
        public void setOnClickListener(View.OnClickListener listener) {
            wrappedClickListener = listener;
            super.setOnClickListener(this);
        }
    }

    /**
     * Pairs list entries with children by index, so it does nothing when the counts differ. Icons
     * are swapped in image buttons, and text colors are changed only when the mode's color value
     * is non-zero. An item whose icon exists in one mode but not the other finds no matching inner
     * view and keeps its old look.
     */
    private void refreshMenuItemViews() {
        if (menuItems == null || menuItems.isEmpty() || menuZonesLayout == null
                || menuZonesLayout.getChildCount() != menuItems.size()) {
            return;
        }
        int i = 0;
        for (MenuItem menuItem : menuItems) {
            View menuItemView = menuZonesLayout.getChildAt(i);
            Drawable icon;
            if (nightMode) {
                icon = menuItem.getNightIcon();
            } else {
                icon = menuItem.getIcon();
            }
            if (icon != null) {
                ImageView imageView = (ImageView) menuItemView.findViewById(R.id.action_bar_image_item);
                if (imageView != null) {
                    imageView.setImageDrawable(icon);
                }
            } else {
                TextView textView = (TextView) menuItemView.findViewById(R.id.action_bar_text_item);
                if (textView != null) {
                    if (nightMode) {
                        int itemStyle = menuItem.getItemStyle();
                        if (itemStyle != 0) {
                            textView.setTextColor(itemStyle);
                        }
                    } else {
                        int itemStyle = menuItem.getTintRes();
                        if (itemStyle != 0) {
                            textView.setTextColor(itemStyle);
                        }
                    }
                }
            }
            i++;
        }
    }

    /**
     * 设置MenuItem的背景
     *
     * @param menuZonesItemBgResId 背景drawable, 如果为 0， 表示无背景
     */
    public void setMenuZonesItemBackground(int menuZonesItemBgResId) {
        menuZonesItemBackground = menuZonesItemBgResId;
        if (menuZonesLayout != null && menuZonesLayout.getVisibility() == View.VISIBLE) {
            int childCount = menuZonesLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View menuItemView = menuZonesLayout.getChildAt(i);
                menuItemView.setBackgroundResource(menuZonesItemBgResId);
            }
        }
    }

    /**
     * 切换标准弹出菜单的显示状态
     *
     * @return 是否存在标准菜单
     */
    public boolean toggleOverflowMenu() {
        if (overflowMenu != null) {
            int iconLoc[] = new int[2];
            rightMenuImage.getLocationInWindow(iconLoc);
            int menuRight = CommonUtils.dip2px(getContext(), 6); // dp
            int menuTop = iconLoc[1] + rightMenuImage.getHeight();
            if (overflowMenuTopGap >= 0) {
                menuTop += overflowMenuTopGap - CommonUtils.dip2px(getContext(), 3);
            } else {
                menuTop += CommonUtils.dip2px(getContext(), 4);
            }
            overflowMenu.setLocation(Gravity.RIGHT | Gravity.TOP, menuRight, menuTop);
            overflowMenu.toggle();
            return true;
        }
        return false;
    }

    /**
     * 设置标准弹出菜单的顶部间隙
     *
     * @param topGap
     */
    public void setOverflowMenuTopGap(int topGap) {
        overflowMenuTopGap = topGap;
    }

    /**
     * The item is always passed to an existing overflow menu. An inline view is refreshed only for
     * keepOpen items that already have a view. Hidden items become INVISIBLE, not GONE, so they
     * keep their space in the row.
     */
    public void updateMenuItem(MenuItem menuItem) {
        if (overflowMenu != null) {
            overflowMenu.updateItem(menuItem);
        }

        if (menuZonesLayout != null && menuItem.isKeepOpen()) {
            View menuView = menuItem.getView();
            if (menuView != null) {
                // 可显示或隐藏
                menuView.setVisibility(menuItem.isVisible() ? View.VISIBLE : View.INVISIBLE);
                menuView.setEnabled(menuItem.isEnabled());

                // The tag set by createMenuItemView tells which inner view to update: an icon
                // updates only an ImageView tag, and a missing icon updates only a TextView tag.
                // Custom views wrapped in ClickWrapperView carry no tag, so only their visibility
                // and enabled state change.
                Object tag = menuView.getTag();
                Drawable icon = nightMode ? menuItem.getNightIcon() : menuItem.getIcon();
                if (icon != null) {
                    if (tag instanceof ImageView) {
                        ImageView iconView = (ImageView) tag;
                        iconView.setImageDrawable(icon);
                        iconView.setEnabled(menuItem.isEnabled());
                    }
                } else {
                    if (tag instanceof TextView) {
                        TextView textView = (TextView) tag;
                        textView.setText(menuItem.getTitle());
                        textView.setEnabled(menuItem.isEnabled());
                    }
                }

            }
        }
    }

    public TextView getTitleTextView() {
        return titleText;
    }

    public void dismissOverflowMenu() {
        if (overflowMenu != null) {
            overflowMenu.dismiss();
        }
    }

    /**
     * Both title views receive the text, so switching the title mode later shows the same title.
     * forceLayout only marks this view for the next layout pass and does not schedule one.
     */
    public void setTitle(CharSequence title) {
        this.title = title;
        titleText.setText(title);
        hsvTitleText.setText(title);
        invalidate();
        forceLayout();
    }

    public void setTitle(CharSequence title, Typeface typeface) {
        this.title = title;
        titleText.setText(title);
        titleText.setTypeface(typeface);
        hsvTitleText.setText(title);
        hsvTitleText.setTypeface(typeface);
        invalidate();
        forceLayout();
    }

    public void setTitle(int titleRes) {
        setTitle(getResources().getString(titleRes));
    }

    public CharSequence getTitle() {
        return title;
    }

    /**
     * Colors the left text, both titles and the second left view. Menu buttons are colored
     * separately by setMenuItemTitleColor.
     */
    public void setTitleColor(int colorId) {
        leftZonesText.setTextColor(colorId);
        titleText.setTextColor(colorId);
        hsvTitleText.setTextColor(colorId);
        leftSecondView.setTextColor(colorId);
    }

    public void setTitleColor(ColorStateList colorStateList) {
        leftZonesText.setTextColor(colorStateList);
        titleText.setTextColor(colorStateList);
        hsvTitleText.setTextColor(colorStateList);
        leftSecondView.setTextColor(colorStateList);
    }

    /**
     * TextView.setTextSize with one argument takes scaled pixels.
     */
    public void setTitleSize(int sp) {
        titleText.setTextSize(sp);
        hsvTitleText.setTextSize(sp);
    }

    public void setTitleOnClickListener(OnClickListener listener) {
        titleText.setOnClickListener(listener);
        hsvTitleText.setOnClickListener(listener);
    }

    /**
     * 设置文字超长时标题的显示模式
     *
     * @param type
     */
    public void setTitleMode(TitleModeType type) {
        RelativeLayout centerSort = (RelativeLayout) findViewById(R.id.center_zones);
        HorizontalScrollView hsv = (HorizontalScrollView) findViewById(R.id.hsv_center_zones);
        if (TitleModeType.MARQUEE == type) {
            hsv.setVisibility(View.GONE);
            centerSort.setVisibility(View.VISIBLE);
        } else if (TitleModeType.SCROLL == type) {
            centerSort.setVisibility(View.GONE);
            hsv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Recolors only text buttons, and only while the menu row is visible. The color is not stored,
     * so later buttons and refreshMenuItemViews after a night mode change can overwrite it.
     */
    public void setMenuItemTitleColor(int textColor) {
        if (menuZonesLayout == null || menuZonesLayout.getVisibility() != View.VISIBLE) {
            return;
        }
        int count = menuZonesLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = menuZonesLayout.getChildAt(i);
            Object tag = view.getTag();
            if (tag instanceof TextView) {
                TextView tv = (TextView) tag;
                tv.setTextColor(textColor);
            }
        }
    }

    public void setLeftZoneOnClickListener(View.OnClickListener clickListener) {
        leftZonesText.setOnClickListener(clickListener);
        leftBackImage.setOnClickListener(clickListener);
    }

    /**
     * An id of 0 clears both images. setCompoundDrawables draws nothing without bounds, so the
     * drawable's intrinsic size is set first. The left text is also deselected.
     */
    public void setLeftZoneImageSrc(int drawableId) {
        Drawable drawable = null;
        if (drawableId != 0) {
            drawable = ContextCompat.getDrawable(getContext(), drawableId);
        }
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        leftZonesText.setCompoundDrawables(drawable, null, null, null);
        leftZonesText.setSelected(false);

        leftBackImage.setImageResource(drawableId);
    }

    public void setLeftZoneImageDrawable(Drawable drawable) {
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        leftZonesText.setCompoundDrawables(drawable, null, null, null);
        leftZonesText.setSelected(false);

        leftBackImage.setImageDrawable(drawable);
    }

    /**
     * Keeps exactly one of the back image and the left text visible.
     */
    public void setBackImageViewVisible(boolean visible) {
        leftBackImage.setVisibility(visible ? View.VISIBLE : View.GONE);
        leftZonesText.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    public void setLeftZoneImageSelected(boolean selected) {
        leftZonesText.setSelected(selected);
    }

    public boolean isLeftZoneImageSelected() {
        return leftZonesText.isSelected();
    }

    public void setLeftSecondViewVisibility(int visibility) {
        if (leftSecondView.getVisibility() != visibility) {
            leftSecondView.setVisibility(visibility);
        }
    }

    /**
     * Clears the text and padding so only the drawable shows. An id of 0 removes the drawable.
     */
    public void setLeftSecondViewImageRes(int resId) {
        leftSecondView.setText("");
        leftSecondView.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
        ViewUtils.setPadding(leftSecondView, 0, 0, 0, 0);
    }

    public void setLeftSecondViewClickListener(OnClickListener clickListener) {
        leftSecondView.setOnClickListener(clickListener);
    }

    /**
     * 标记ActionBar左侧标题失效
     *
     * @param v 是否标记左侧标题失效
     */
    public void setLeftTitleInvalidate(boolean v) {
        leftTitleInvalidated = v;
    }

    public void setLeftTitle(String leftTitle) {
        leftZonesText.setText(leftTitle);
        requestLayout();
    }

    public void setRightMenuImageSrc(int iconId) {
        rightMenuImage.setImageResource(iconId);
    }

    public void setImgZoneBackgroundResource(int resid) {
        leftZonesText.setBackgroundResource(resid);
        leftBackImage.setBackgroundResource(resid);
        leftSecondView.setBackgroundResource(resid);
        rightMenuImage.setBackgroundResource(resid);
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Returning true from onDown is required for GestureDetector to keep tracking the gesture
         * until a double tap is recognized.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (doubleClickListener != null) {
                doubleClickListener.onDoubleClick(ActionBar.this);
            }
            return super.onDoubleTap(e);
        }
    }

    public void setOnDoubleClickListener(DoubleClickListener listener) {
        doubleClickListener = listener;
    }

    public void setOnMenuItemsUpdateListener(BasePopupMenu.ItemsUpdateListener itemsUpdateListener) {
        menuItemsUpdateListener = itemsUpdateListener;
    }

    public void setOnMenuItemClickListener(MenuItem.OnItemClickListener listener) {
        menuItemClickListener = listener;
        if (overflowMenu != null) {
            overflowMenu.setOnMenuItemClickListener(menuItemClickListener);
        }
    }

    public void setLeftZoneVisible(boolean visible) {
        leftZonesView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static int getStatusBarHeight(Context context) {
        return CommonUtils.getStatusBarHeight(context);
    }

    /**
     * 设置标题透明度
     */
    public void setTitleAlpha(float alpha) {
        // Changes only the left text and the marquee title, so the title inside the scroll view
        // keeps its alpha.
        leftZonesText.setAlpha(alpha);
        titleText.setAlpha(alpha);
    }

    public void setBackgroundAlpha(int alpha) {
        backgroundAlpha = alpha;
        Drawable background = getBackground();
        if (background != null) {
            // mutate gives this bar its own drawable state, so the alpha change does not reach
            // other views sharing the same drawable. The value is applied only here, so a
            // background set later does not pick it up automatically.
            background.mutate().setAlpha(backgroundAlpha);
        }
    }
}
