/*
 * Builds a custom action bar as a RelativeLayout. It inflates a fixed layout into itself, which
 * gives it a left zone, a centered title held in two TextViews (plain and horizontally scrolling),
 * and a right zone with a menu button. Show-as-action menu items become child views of menuZones,
 * and the menuItems list is kept in the same order as those children. All other items go to an
 * OverflowMenuPopup that is created on first need and opened from the right menu button. Night
 * mode, item updates and background settings are pushed into views that already exist, while
 * onMeasure re-centers the title against the widths of the two side zones.
 */
package com.melnetro.android.app;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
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

import com.bravadex.android.utils.FlagUtils;
import com.bravadex.android.utils.ThreadUtils;
import com.bravadex.android.utils.ViewUtils;
import com.melnetro.android.lib.R;
import com.melnetro.android.ui.menu.ActionMenuItem;
import com.melnetro.android.ui.menu.MenuItemHelper;
import com.melnetro.android.ui.menu.OverflowMenuPopup;

import java.util.ArrayList;
import java.util.List;

/**
 * 定制的actionbar组件
 */
public class ActionBar extends RelativeLayout {


    /**
     * Second element of the left zone; it is styled by setTitleColor, setImgZoneBackgroundResource
     * and the setLeftSecondView* methods.
     */
    private TextView leftSecondView;

    /**
     * Right-side container whose measured width updateTitlePadding compares with the width of
     * leftZones.
     */
    private View rightZones;
    //用来占位以及显示标题的TextView，与水平滚动的TextView二者只能显示其一
    private TextView titleTextView;
    //用来显示水平滚动的TextView
    private TextView hsvTitleTextView;

    //标题
    private CharSequence title;

    /**
     * 标题的颜色
     */
    private int titleColor;

    //右侧按钮
    private ImageView rightMenuImage;

    //左侧中间显示的TextView
    private TextView leftZoneText;

    //左侧中间显示为返回按钮的图片
    private ImageView backImageView;

    // 左侧中间是否失效标志位
    private boolean leftTitleInvalidate;

    /**
     * Set through setOnDoubleClickListener and read by GestureListener.onDoubleTap; while it is
     * null, double taps do nothing.
     */
    private DoubleClickListener doubleClickListener;

    /**
     * Callback for a double tap on the bar; the view passed in is the ActionBar itself, not the
     * child that was touched.
     */
    public static interface DoubleClickListener {
        public void onDoubleClick(View view);
    }

    /**
     * Read by the overflow popup's update callback each time it fires, so a listener set after the
     * popup exists still receives updates.
     */
    private MenuItemHelper.OnMenuItemsUpdateListener menuItemsUpdateListener;

    // 主标题与左右两个操作区域的间隔
    private int titlePadding = 0;

    /**
     * 标题类型（水平滚动或左右滑动）
     */
    public enum TitleModeType {
        /**
         * MARQUEE shows the center_zones container and hides the horizontal scroll container;
         * SCROLL does the reverse.
         */
        MARQUEE, SCROLL
    }

    /**
     * 左侧区域
     */
    private View leftZones;
    /**
     * 顶部菜单项的容器
     */
    private LinearLayout menuZones;

    /**
     * 把menuItemView添加入items实际的顺序不一致，用此来记录
     */
    private ArrayList<ActionMenuItem> menuItems = new ArrayList<ActionMenuItem>();

    /**
     * Read at click time by action item views, and handed to the overflow popup when the popup is
     * created and again in setOnMenuItemClickListener.
     */
    private ActionMenuItem.OnMenuItemClickListener menuItemClickListener;
    /** 菜单列表弹窗 */
    private OverflowMenuPopup overflowMenu;

    // 设置菜单列表弹窗顶部间隔
    private int overflowMenuTopGap = -1;

    // 顶部菜单项背景
    private int menuZonesBackgroundRes = -1;

    /**
     * Chooses between getIcon/getNightIcon and between day and night text colors whenever item
     * views are built or refreshed; it is changed through setNightMode.
     */
    private boolean nightMode = false;

    /**
     * 透明度
     */
    private int backgroundAlpha = 255;

    /**
     * Each constructor ends in init, so the inflated children exist before any setter can reach
     * them.
     */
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

    private void init(Context context) {
        // titlePadding holds a dp value here (0) and is turned into pixels; updateTitlePadding
        // adds it on top of the balancing offset.
        titlePadding = ThreadUtils.dip2px(context, titlePadding);
        // Inflating with this bar as the root attaches the layout's views directly under it, which
        // is why the findViewById calls below succeed.
        LayoutInflater.from(getContext()).inflate(R.layout.action_bar_layout, this);
        int actionBarHeight = (int) getResources().getDimension(R.dimen.action_bar_height);
        // Replaces any params from XML with full width and the action_bar_height dimension; a
        // parent can still swap them when it adds the bar.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, actionBarHeight));

        leftZoneText = (TextView) findViewById(R.id.left_zones_imagetext);
        backImageView = (ImageView) findViewById(R.id.left_back_image_view);

        titleTextView = (TextView) findViewById(R.id.title_text_center);
        hsvTitleTextView = (TextView) findViewById(R.id.hsv_title_text_center);
        leftSecondView = (TextView) findViewById(R.id.left_second_view);

        leftZones = findViewById(R.id.titlebar_left_zones);
        rightZones = findViewById(R.id.titlebar_right_zones);

        // At this point title is still null and titleColor still 0, so the texts start empty and
        // keep the layout's colors until the setters are called.
        setTitle(title);
        if (titleColor != 0) {
            setTitleColor(titleColor);
        }

        rightMenuImage = (ImageView) findViewById(R.id.titlebar_right_menu_img);
        // The right menu button only toggles the overflow popup; see clickListener.
        rightMenuImage.setOnClickListener(clickListener);

        // 添加双击监听器
        final GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureListener());
        // Every touch on the bar itself goes through the detector, and the value the detector
        // returns decides whether the touch is consumed.
        this.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure must run first so leftZones and rightZones have current measured widths
        // before the title padding is derived from them.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // 对齐中间标题与两边的内容间距，提高对齐精度
        updateTitlePadding();
    }

    /**
     * 设置导航栏是否处于日间模式或夜间模式
     *
     * @param isNightMode 是否为夜间模式
     */
    public void setNightMode(boolean isNightMode) {
        // The flag is stored before the refresh so that refreshMenuItemImages, and any views
        // created later, pick the assets for the new mode.
        this.nightMode = isNightMode;
        if (overflowMenu != null) {
            overflowMenu.setNightMode(isNightMode);
        }

        if (menuItems != null && !menuItems.isEmpty()) {
            refreshMenuItemImages();
        }
    }

    /**
     * 更新中间标题与两边内容的间距，此方法如果在需要重新布局而非重布局完成前调用不会有效果
     */
    public void updateTitlePadding() {
        // Only the plain title is padded; when it is not shown, its previous padding is left
        // unchanged.
        if (titleTextView.isShown()) {
            // 计算主标题与侧边显示情况
            int leftPadding = rightZones.isShown() ? rightZones.getMeasuredWidth() : 0;
            int rightPadding = leftZones.isShown() ? leftZones.getMeasuredWidth() : 0;
            // Example: a right zone of 120 px and a left zone of 48 px give a difference of 72, so
            // the title gets 72 + titlePadding as its left padding.
            int padding_diff = leftPadding - rightPadding;
            if (padding_diff != 0) {
                int paddingLeft = titlePadding;
                int paddingRight = titlePadding;
                if (padding_diff > 0) {
                    paddingLeft += Math.abs(padding_diff);
                    titleTextView.setPadding(paddingLeft, 0, 0, 0);
                } else {
                    paddingRight += Math.abs(padding_diff);
                    titleTextView.setPadding(0, 0, paddingRight, 0);
                }
            } else {
                // Equal widths need no offset, so all four paddings are cleared.
                titleTextView.setPadding(0, 0, 0, 0);
            }
        }
    }

    /**
     * 设置右边菜单图标显示或隐藏
     *
     * @param visibility {@link View#VISIBLE}, {@link View#GONE} or
     *                   {@link View#INVISIBLE}.
     */
    public void setRightMenuVisibility(int visibility) {
        // Only the button's visibility changes; the overflow popup and its items stay as they are.
        rightMenuImage.setVisibility(visibility);
    }

    /**
     * 重置actionbar的菜单信息
     */
    public ActionBar reset() {
        // 隐藏右侧菜单按钮并清空菜单项
        if (rightMenuImage != null) {
            // Each member is null-checked because menuZones and overflowMenu are created lazily.
            rightMenuImage.setVisibility(View.GONE);
        }
        if (menuZones != null) {
            // The container itself is kept for reuse; insertMenuItemView makes it visible again
            // when the next action item is added.
            menuZones.removeAllViews();
            menuZones.setVisibility(View.GONE);
        }
        if (menuItems != null) {
            menuItems.clear();
        }
        if (overflowMenu != null) {
            // Nulling the popup makes the next non-action item build a fresh one through
            // ensureOverflowMenu; the listener fields stay set.
            overflowMenu.release();
            overflowMenu = null;
        }
        return this;
    }

    /**
     * 添加一个顶部菜单项，并根据设置在标题上方或菜单列表弹窗中显示
     *
     * @param item 实际对应的菜单项
     */
    public ActionBar addMenuItem(ActionMenuItem item) {
        // The view is inserted at the same index as the list entry, so the child order and
        // menuItems order stay in step, which refreshMenuItemImages relies on.
        if (item.isShowAsAction()) {
            int index = MenuItemHelper.findInsertIndex(item, menuItems);
            insertMenuItemView(item, index);
            // A negative index from findInsertIndex means append, which matches how
            // insertMenuItemView treats it.
            if (index >= 0) {
                menuItems.add(index, item);
            } else {
                menuItems.add(item);
            }
        } else {
            // 添加至弹窗中
            ensureOverflowMenu();
            overflowMenu.addMenuItem(item);
        }
        return this;
    }

    /**
     * 通过id查找对应的菜单项实例
     *
     * @param id 对应的id
     * @return 返回菜单项实例，否则返回为null
     */
    public ActionMenuItem findMenuItem(int id) {
        // Action items are searched first, in list order, so an id found among them wins; the
        // popup is asked only when no action item matches.
        final int size = menuItems.size();
        ActionMenuItem item;
        for (int i = 0; i < size; i++) {
            item = menuItems.get(i);
            if (item.getItemId() == id) {
                return item;
            }
        }
        return overflowMenu == null ? null : overflowMenu.findMenuItem(id);
    }

    /**
     * 移除一个顶部的item
     *
     * @param id 对应的id
     */
    public void removeMenuItem(int id) {
        // Only the show-as-action items in menuItems are searched; the first item with the id is
        // removed from both the list and menuZones.
        ActionMenuItem removeItem = null;
        for (ActionMenuItem item : menuItems) {
            if (item.getItemId() == id) {
                removeItem = item;
                break;
            }
        }
        if (removeItem != null) {
            menuItems.remove(removeItem);
            // menuZones cannot be null here, because an item enters menuItems only after
            // insertMenuItemView has looked the container up.
            menuZones.removeView(removeItem.getView());
            menuZones.requestLayout();
        }
    }

    /**
     * The popup is created once and anchored to the right menu button; every call makes that
     * button visible, since the popup now holds at least one item.
     */
    private void ensureOverflowMenu() {
        if (overflowMenu == null) {
            overflowMenu = new OverflowMenuPopup(rightMenuImage);
            overflowMenu.setOnMenuItemClickListener(menuItemClickListener);
            // The callback reads the menuItemsUpdateListener field each time it fires instead of
            // capturing the listener once.
            overflowMenu.setOnMenuItemsUpdateListener(new MenuItemHelper.OnMenuItemsUpdateListener() {

                @Override
                public void onMenuItemsUpdated(List<ActionMenuItem> menuItems) {
                    if (menuItemsUpdateListener != null) {
                        menuItemsUpdateListener.onMenuItemsUpdated(menuItems);
                    }
                }
            });
        }
        // 弹窗中至少有一个菜单项，显示右侧菜单按钮
        rightMenuImage.setVisibility(View.VISIBLE);
    }

    /**
     * 根据index插入一个顶部菜单项布局
     *
     * @param item  菜单项
     * @param index 插入位置，小于0时添加到末尾
     */
    private void insertMenuItemView(final ActionMenuItem item, int index) {
        // Looked up on first use and then cached; reset keeps the reference.
        if (menuZones == null) {
            menuZones = (LinearLayout) findViewById(R.id.titlebar_menu_zones);
        }
        menuZones.setVisibility(View.VISIBLE);
        // A click reaches menuItemClickListener only when FlagUtils.isValidClick passes for the
        // view, and the listener is read at click time.
        OnClickListener menuItemClick = new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (FlagUtils.isValidClick(v) && menuItemClickListener != null) {
                    menuItemClickListener.onMenuItemClick(item);
                }
            }
        };
        View menuItemView = null;
        View customView = item.getCustomView();
        // Items with a custom view get a wrapper, so a click reaches both the menu listener and
        // the custom view.
        if (customView != null) {
            menuItemView = new CustomViewContainer(getContext(), customView);
            attachCustomView((CustomViewContainer) menuItemView, customView, item);
        } else {
            menuItemView = createMenuItemView(item);
        }
        // For a CustomViewContainer this goes through its overridden setOnClickListener, which
        // wraps the listener.
        menuItemView.setOnClickListener(menuItemClick);

        // Update the width of the menu item view.
        if (item.getViewWidth() > 0) {
            // The cast holds on both paths: inflating with menuZones as the parent yields
            // LinearLayout params, and attachCustomView sets them explicitly.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) menuItemView.getLayoutParams();
            params.width = item.getViewWidth();
        }

        // Save the view for further update operation.
        item.setView(menuItemView);

        // Children from index to the end are detached, the new view is appended, and the detached
        // ones are re-added in their old order. Example: children A, B, C with index 1 give A, X,
        // B, C; an index at or past the child count simply appends.
        if (index >= 0) {
            int count = menuZones.getChildCount();
            if (count > 0) {
                final List<View> buffer = new ArrayList<View>();
                for (int i = index; i < count; i++) {
                    buffer.add(menuZones.getChildAt(i));
                }
                final int bufferSize = buffer.size();
                for (int j = 0; j < bufferSize; j++) {
                    menuZones.removeView(buffer.get(j));
                }
                menuZones.addView(menuItemView);
                for (int j = 0; j < bufferSize; j++) {
                    menuZones.addView(buffer.get(j));
                }
            } else {
                menuZones.addView(menuItemView);
            }
        } else {
            menuZones.addView(menuItemView);
        }
        // Layout is requested on the whole bar so onMeasure recomputes the title padding for the
        // new menu width.
        requestLayout();
    }

    private View createMenuItemView(ActionMenuItem item) {
        // The icon for the current mode decides the layout: an image item if the icon exists,
        // otherwise a text item that shows the title.
        final Drawable availableIcon = nightMode ? item.getNightIcon() : item.getIcon();
        final CharSequence availableTitle = item.getTitle();

        View menuItemView;
        if (availableIcon != null) {
            menuItemView = LayoutInflater.from(getContext()).inflate(R.layout.action_bar_image_item_layout, menuZones, false);
            ImageView imageView = (ImageView) menuItemView.findViewById(R.id.action_bar_image_item);
            imageView.setImageDrawable(availableIcon);
            // The tag holds the inner ImageView or TextView; updateMenuItem and
            // setMenuItemTitleColor use its type to tell which kind of item this is.
            menuItemView.setTag(imageView);
            menuItemView.setEnabled(item.isEnabled());
        } else {
            menuItemView = LayoutInflater.from(getContext()).inflate(R.layout.action_bar_text_item_layout, menuZones, false);
            TextView textView = (TextView) menuItemView.findViewById(R.id.action_bar_text_item);
            textView.setText(availableTitle);
            // A nonzero int color wins over the color state list, and 0 counts as unset; with
            // neither, the layout's own color stays.
            if (nightMode) {
                final int customTextColor = item.getNightTextColor();
                if (customTextColor != 0) {
                    textView.setTextColor(customTextColor);
                } else if (item.getNightTextColorStateList() != null) {
                    textView.setTextColor(item.getNightTextColorStateList());
                }
            } else {
                final int customTextColor = item.getTextColor();
                if (customTextColor != 0) {
                    textView.setTextColor(customTextColor);
                } else if (item.getTextColorStateList() != null) {
                    textView.setTextColor(item.getTextColorStateList());
                }
            }
            menuItemView.setTag(textView);
            menuItemView.setEnabled(item.isEnabled());
            // Enabled state is set on both the row and the TextView, so a state-dependent text
            // color follows it.
            textView.setEnabled(item.isEnabled());
        }
        // Only a positive resource id is applied; the default -1 leaves the layout's own
        // background.
        if (menuZonesBackgroundRes != -1 && menuZonesBackgroundRes > 0) {
            menuItemView.setBackgroundResource(menuZonesBackgroundRes);
        }

        return menuItemView;
    }

    private void attachCustomView(ViewGroup parent, View customView, ActionMenuItem item) {
        // The container gets LinearLayout params to sit in menuZones, and the custom view gets
        // FrameLayout params to sit in the container; both wrap their width and fill the height.
        parent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        customView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT));
        parent.addView(customView);
    }

    private void refreshMenuItemImages() {
        // 对比当前的menuItems跟ui上是否一致
        if (menuItems == null || menuItems.isEmpty() || menuZones == null || menuZones.getChildCount() != menuItems.size()) {
            return;
        }
        int index = 0;
        for (ActionMenuItem item : menuItems) {
            View childView = menuZones.getChildAt(index);
            Drawable availableIcon = nightMode ? item.getNightIcon() : item.getIcon();
            // Views are updated in place, not rebuilt. An item built as text that now has an icon
            // has no image view to find, and the null check skips it.
            if (availableIcon != null) {
                ImageView imageView = (ImageView) childView.findViewById(R.id.action_bar_image_item);
                if (imageView != null) {
                    imageView.setImageDrawable(availableIcon);
                }
            } else {
                TextView textView = (TextView) childView.findViewById(R.id.action_bar_text_item);
                if (textView != null) {
                    // Only nonzero int colors are reapplied here; state-list colors set in
                    // createMenuItemView stay as they are.
                    if (nightMode) {
                        int customTextColor = item.getNightTextColor();
                        if (customTextColor != 0) {
                            textView.setTextColor(customTextColor);
                        }
                    } else {
                        int customTextColor = item.getTextColor();
                        if (customTextColor != 0) {
                            textView.setTextColor(customTextColor);
                        }
                    }
                }
            }
            index++;
        }
    }

    /**
     * 单独更改item背景
     */
    public void setMenuZonesItemBackground(int backgroundRes) {
        // The id is stored first so views created later also get it in createMenuItemView;
        // existing children are updated only while menuZones is visible.
        menuZonesBackgroundRes = backgroundRes;
        if (menuZones != null && menuZones.getVisibility() == View.VISIBLE) {
            final int count = menuZones.getChildCount();
            for (int i = 0; i < count; i++) {
                menuZones.getChildAt(i).setBackgroundResource(backgroundRes);
            }
        }
    }

    /**
     * 显示菜单列表弹窗
     *
     * @return 弹窗存在时返回true
     */
    public boolean showOverflowMenu() {
        if (overflowMenu != null) {
            int[] location = new int[2];
            // The vertical position starts from the bottom edge of the button in window
            // coordinates.
            rightMenuImage.getLocationInWindow(location);
            // 弹窗距右边缘6dp
            int second = (ThreadUtils.dip2px(getContext(), 6));
            // Example: a button at y 100 px that is 120 px tall gives 220 before the gap. With a
            // set gap of 20 px, and if 3 dp converts to 9 px, the result is 231.
            int first = (location[1] + rightMenuImage.getHeight());
            if (overflowMenuTopGap >= 0) {
                // 使用设定的间隙，减去3dp
                first += overflowMenuTopGap - ThreadUtils.dip2px(getContext(), 3);
            } else {
                // 默认间隙为4dp
                first += ThreadUtils.dip2px(getContext(), 4);
            }
            overflowMenu.setPosition(Gravity.RIGHT | Gravity.TOP, second, first);
            // toggle lets a second tap on the button close an open popup; true is returned
            // whenever a popup exists, whether it ends up open or closed.
            overflowMenu.toggle();
            return true;
        }
        return false;
    }

    /**
     * 设置菜单弹窗顶部间隙
     */
    public void setOverflowMenuTopGap(int topGap) {
        // A negative value, such as the default -1, keeps the 4 dp default; showOverflowMenu reads
        // the field each time, so it can be set at any point.
        overflowMenuTopGap = topGap;
    }

    /**
     * 更新菜单项，并同步至弹窗中
     *
     * @param item 菜单项
     */
    public void updateMenuItem(ActionMenuItem item) {
        // The popup is told about the item first, before the check for whether the item is shown
        // as an action.
        if (overflowMenu != null) {
            overflowMenu.updateMenuItem(item);
        }
        if (menuZones == null || !item.isShowAsAction()) {
            return;
        }
        View view = item.getView();
        if (view != null) {
            // Hidden action items become INVISIBLE, not GONE, so they keep their slot and the
            // title padding does not shift.
            view.setVisibility(item.isVisible() ? View.VISIBLE : View.INVISIBLE);
            view.setEnabled(item.isEnabled());
            Object holder = view.getTag();
            Drawable icon = nightMode ? item.getNightIcon() : item.getIcon();
            CharSequence title = item.getTitle();
            // The holder type must match what createMenuItemView built; when an item's icon
            // presence no longer matches its view type, neither branch updates anything.
            if (icon != null) {
                if (holder instanceof ImageView) {
                    ((ImageView) holder).setImageDrawable(icon);
                }
            } else {
                if (holder instanceof TextView) {
                    ((TextView) holder).setText(item.getTitle());
                    ((TextView) holder).setEnabled(item.isEnabled());
                }
            }
        }
    }

    /**
     * Exposes the plain title view; text set directly on it bypasses setTitle and the stored
     * title.
     */
    public TextView getTitleTextView() {
        return titleTextView;
    }

    public void dismissOverflowMenu() {
        if (overflowMenu != null) {
            overflowMenu.dismiss();
        }
    }

    /**
     * Both title views get the same text, so switching with setTitleMode always shows the current
     * title. forceLayout only marks this view for the next layout pass and does not schedule one.
     */
    public void setTitle(CharSequence title) {
        this.title = title;
        titleTextView.setText(title);
        hsvTitleTextView.setText(title);
        invalidate();
        forceLayout();
    }

    public void setTitle(int resId) {
        // Resolved once from resources; the stored title is the resulting string.
        setTitle(getResources().getString(resId));
    }

    public CharSequence getTitle() {
        return title;
    }

    public void setTitleColor(int color) {
        // The color goes to the left text and the left second view as well as to both title views.
        leftZoneText.setTextColor(color);
        titleTextView.setTextColor(color);
        hsvTitleTextView.setTextColor(color);
        leftSecondView.setTextColor(color);
    }

    public void setTitleColor(ColorStateList colors) {
        leftZoneText.setTextColor(colors);
        titleTextView.setTextColor(colors);
        hsvTitleTextView.setTextColor(colors);
        leftSecondView.setTextColor(colors);
    }

    public void setTitleSize(int dp) {
        // TextView.setTextSize(float) reads the value as scaled pixels.
        titleTextView.setTextSize(dp);
        hsvTitleTextView.setTextSize(dp);
    }

    public void setTitleOnClickListener(OnClickListener listener) {
        // Both title views get the listener, so it works in either title mode.
        titleTextView.setOnClickListener(listener);
        hsvTitleTextView.setOnClickListener(listener);
    }

    /**
     * 设置标题显示类型
     *
     * @param type 标题类型
     */
    public void setTitleMode(TitleModeType type) {
        // Any other value, including null, leaves both containers as they are.
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.center_zones);
        HorizontalScrollView hsv = (HorizontalScrollView) findViewById(R.id.hsv_center_zones);
        if (TitleModeType.MARQUEE == type) {
            hsv.setVisibility(View.GONE);
            rl.setVisibility(View.VISIBLE);
        } else if (TitleModeType.SCROLL == type) {
            rl.setVisibility(View.GONE);
            hsv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置当前显示item的标题色
     */
    public void setMenuItemTitleColor(int color) {
        // Only text items change, because image items hold ImageViews and are skipped; views
        // created later keep their own item colors.
        if (menuZones != null && menuZones.getVisibility() == View.VISIBLE) {
            final int count = menuZones.getChildCount();
            for (int i = 0; i < count; i++) {
                Object holder = menuZones.getChildAt(i).getTag();
                if (holder instanceof TextView) {
                    ((TextView) holder).setTextColor(color);
                }
            }
        }
    }

    public void setLeftZoneOnClickListener(OnClickListener listener) {
        // The back image and the left text take turns being shown (see setBackImageViewVisible),
        // so both get the same listener.
        leftZoneText.setOnClickListener(listener);
        backImageView.setOnClickListener(listener);
    }

    public void setLeftZoneImageSrc(int resid) {
        // A resid of 0 yields null, which clears the left drawable and, through
        // setImageResource(0), the back image too.
        Drawable drawable = resid != 0 ? getResources().getDrawable(resid) : null;
        if (null != drawable) {
            // setCompoundDrawables draws with the bounds as given, so they are set to the
            // intrinsic size first.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        leftZoneText.setCompoundDrawables(drawable, null, null, null);
        // Clears any selected state left by setLeftZoneImageSelected.
        leftZoneText.setSelected(false);

        backImageView.setImageResource(resid);
    }

    /**
     * 设置顶部左侧图标
     *
     * @param drawable 图标
     */
    public void setLeftZoneImageDrawable(Drawable drawable) {
        if (null != drawable) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        leftZoneText.setCompoundDrawables(drawable, null, null, null);
        leftZoneText.setSelected(false);

        backImageView.setImageDrawable(drawable);
    }

    public void setBackImageViewVisible(boolean bShow) {
        // After this call, exactly one of the back image and the left text is visible.
        backImageView.setVisibility(bShow ? View.VISIBLE : View.GONE);
        leftZoneText.setVisibility(bShow ? View.GONE : View.VISIBLE);
    }

    /**
     * 设置左侧图片显示的状态<br/>
     *
     * @param selected true为选中，false为取消选中
     */
    public void setLeftZoneImageSelected(boolean selected) {
        leftZoneText.setSelected(selected);
    }

    /**
     * 判断左侧图片是否被选中<br/>
     *
     * @return true为选中，false未选中
     */
    public boolean isLeftZoneImageSelected() {
        return leftZoneText.isSelected();
    }

    public void setLeftSecondViewVisibility(int visibility) {
        // The call is skipped when the visibility already matches.
        if (leftSecondView.getVisibility() != visibility) {
            leftSecondView.setVisibility(visibility);
        }
    }

    public void setLeftSecondViewImageRes(int resId) {
        // Switches the view to image mode: the text is cleared, the drawable is placed on the left
        // with intrinsic bounds, and the padding is removed.
        leftSecondView.setText("");
        leftSecondView.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
        ViewUtils.setPadding(leftSecondView, 0, 0, 0, 0);
    }

    public void setLeftSecondViewClickListener(View.OnClickListener listener) {
        leftSecondView.setOnClickListener(listener);
    }

    /**
     * 外部直接设置是否失效
     *
     * @param isInvalidate 是否失效
     */
    public void setLeftTitleInvalidate(boolean isInvalidate) {
        leftTitleInvalidate = isInvalidate;
    }

    /**
     * 动态修改顶部左侧按钮的标题
     *
     * @param title 标题
     */
    public void setLeftTitle(String title) {
        leftZoneText.setText(title);
        // New text can change the width of the left zone, and with it the title padding computed
        // in onMeasure.
        requestLayout();
    }

    public void setRightMenuImageSrc(int resid) {
        rightMenuImage.setImageResource(resid);
    }

    /**
     * One background resource is applied to the tappable views of both side zones.
     */
    public void setImgZoneBackgroundResource(int resid) {
        leftZoneText.setBackgroundResource(resid);
        backImageView.setBackgroundResource(resid);
        leftSecondView.setBackgroundResource(resid);
        rightMenuImage.setBackgroundResource(resid);
    }

    public void setOnDoubleClickListener(DoubleClickListener listener) {
        doubleClickListener = listener;
    }

    public void setOnMenuItemsUpdateListener(MenuItemHelper.OnMenuItemsUpdateListener listener) {
        menuItemsUpdateListener = listener;
    }

    public void setOnMenuItemClickListener(ActionMenuItem.OnMenuItemClickListener listener) {
        menuItemClickListener = listener;
        // An existing popup is updated at once; a popup created later picks up the field in
        // ensureOverflowMenu.
        if (overflowMenu != null) {
            overflowMenu.setOnMenuItemClickListener(menuItemClickListener);
        }
    }

    public void setLeftZoneVisible(boolean visible) {
        // GONE takes the left zone out of layout, so updateTitlePadding counts its width as 0.
        leftZones.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static int getStatusBarHeight(Context context) {
        return ThreadUtils.getStatusBarHeight(context);
    }

    /**
     * Wraps a menu item's custom view; a click on the wrapper runs the menu listener first and
     * then the custom view's own click handling through performClick.
     */
    private class CustomViewContainer extends FrameLayout implements OnClickListener {
        private View.OnClickListener clickListener;
        private View customView;

        public CustomViewContainer(Context context, View custom) {
            super(context);
            customView = custom;
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onClick(v);
            }
            if (customView != null) {
                customView.performClick();
            }
        }

        @Override
        public void setOnClickListener(View.OnClickListener l) {
            // The listener is stored and the container registers itself, so every click passes
            // through onClick above.
            clickListener = l;
            super.setOnClickListener(this);
        }
    }

    /**
     * Bound to the right menu button in init.
     */
    private OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            showOverflowMenu();
        }
    };

    /**
     * onDown returns true so the detector keeps receiving the rest of the gesture and can report
     * the second tap.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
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

    /**
     * 设置标题文字透明度
     */
    public void setTitleAlpha(float alpha) {
        // Only the left text and the plain title fade; the scrolling title keeps its alpha.
        leftZoneText.setAlpha(alpha);
        titleTextView.setAlpha(alpha);
    }

    /**
     * 设置背景透明度
     *
     * @param Alpha 透明度
     */
    public void setBackgroundAlpha(int Alpha) {
        // Stored in the 0 to 255 range that Drawable.setAlpha uses; mutate keeps the change from
        // reaching other drawables that share the same state. Without a background, only the field
        // changes.
        backgroundAlpha = Alpha;
        Drawable bg = getBackground();
        if (bg != null) {
            bg.mutate().setAlpha(backgroundAlpha);
        }
    }

}
