/*
 * A horizontally scrolling tab strip whose only child is an AdapterLinearLayout, holding one view
 * per PagerTabItem built by a TabAdapter. The styling setters only store values. refreshTabs posts
 * a task that copies those values into every tab item and the adapter, notifies the adapter, and
 * binds it to the layout if the layout has none yet. Tab clicks go through the layout's item click
 * listener to an OnTabSelectedListener. When shadows are enabled, gradient strips are drawn over
 * the visible left and right edges while tabs lie scrolled out of view on that side.
 */
package com.bravadex.android.ui.common.viewpager;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravadex.android.ui.R;
import com.bravadex.android.ui.common.AdapterLinearLayout;
import com.bravadex.android.utils.CommonUtils;

import java.util.ArrayList;

public class PagerTabBar extends HorizontalScrollView {

	/**
	 * Called for clicks on any tab except the one already selected; see setOnTabSelectedListener.
	 */
	public static interface OnTabSelectedListener {

		/**
		 * @param tabbar 当前tabbar
		 * @param position 被选中的位置
		 */
		void onTabSelected(PagerTabBar tabbar, int position);

	}

	/**
	 * Gradient colors shared by both edge shadows. The first color sits at the view edge, because
	 * the right shadow uses the reversed orientation.
	 */
	private static final int[] shadowColors = new int[]{0x99999999, 0x00aaaaaa, 0x00aaaaaa};

	/**
	 * Read on every dispatchDraw. The setter does not invalidate, so a change shows on the next
	 * redraw.
	 */
	private boolean shadowsEnabled = false;

	/**
	 * The single child of this scroll view; every tab view, divider and selection state lives
	 * here.
	 */
	private AdapterLinearLayout tabLayout = null;
	private Drawable leftShadow = null, rightShadow = null;

	public PagerTabBar(Context context) {
		this(context, null);
	}

	public PagerTabBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The shorter constructors chain here, so init runs exactly once per instance.
	 */
	public PagerTabBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init(context);
	}

	private void init(Context context) {
		// Centering keeps fixed-width tabs in the middle when together they are narrower than the
		// bar.
		tabLayout = new AdapterLinearLayout(context);
		tabLayout.setGravity(Gravity.CENTER);
		tabLayout.setOrientation(LinearLayout.HORIZONTAL);

		// The adapter is only stored here, not bound; the layout receives it the first time
		// refreshTabs runs.
		setAdapter(new TabAdapter(getContext()));

		// MATCH_PARENT together with setFillViewport stretches the row to at least the viewport
		// width, so weighted tabs share the full width when they fit.
		LayoutParams llp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		addView(tabLayout, llp);

		// Bounds are assigned in onSizeChanged; both gradients use the same colors mirrored.
		leftShadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, shadowColors);
		rightShadow = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, shadowColors);

		setFillViewport(true);

		// The dimension is truncated to whole pixels; tabs later apply it as a pixel size.
		setTabTextSize((int) getResources().getDimension(R.dimen.common_ui_pager_tab_item_textsize));
	}

	private OnTabSelectedListener tabSelectedListener = null;
	/**
	 * The adapter waiting to be bound; once the layout has an adapter, refreshTabs uses that one
	 * and ignores this field.
	 */
	private Adapter pagerAdapter = null;

	/**
	 * Like the other style setters, this only stores the value, which reaches the tabs on the next
	 * refreshTabs.
	 */
	public void setTabTextSize(int size) {
		tabTextSize = size;
	}
	public void setTabMargin(int margin) {
		tabMargin = margin;
	}

	public void setTabWidth(int width) {
		tabWidth = width;
	}

	/**
	 * Returns null for an index with no child, for example before the adapter is bound.
	 */
	public View getTabView(int index) {
		return tabLayout.getChildAt(index);
	}

	public void setTabTextColor(ColorStateList colors) {
		tabTextColor = colors;
	}

	public void setTabBackground(int resid) {
		tabBackground = resid;
	}

	/**
	 * 设置{@link OnTabSelectedListener}
	 */
	public void setOnTabSelectedListener(OnTabSelectedListener listener) {
		// The layout listener is installed only here, so clicks are ignored until a listener has
		// been set.
		this.tabSelectedListener = listener;
		this.tabLayout.setOnItemClickListener(new AdapterLinearLayout.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterLinearLayout parent, View child, int position) {
				// A click on the already selected position is dropped, so tapping the active tab
				// again does not fire.
				if (tabSelectedListener != null && tabLayout.getSelectedPosition() != position) {
					tabSelectedListener.onTabSelected(PagerTabBar.this, position);
				}
			}

		});
	}

	/**
	 * Calling this after refreshTabs has bound an adapter does not change the layout, though
	 * getTabCount then reads the new adapter.
	 */
	public void setAdapter(Adapter adapter) {
		this.pagerAdapter = adapter;
	}

	/**
	 * Returns the layout's bound adapter, which stays null until the first refreshTabs run.
	 */
	public Adapter getAdapter() {
		return this.tabLayout.getAdapter();
	}

	/**
	 * 获取选中的tab
	 */
	public int getSelectedIndex() {
		return this.tabLayout.getSelectedPosition();
	}

	/**
	 * 选择某一个tab
	 *
	 * @param index 被选中下标
	 */
	public void selectTab(int index) {
		if (tabLayout != null) {
			tabLayout.setSelectedPosition(index);
		}
	}

	public void setTabSpace(int space) {
		if (tabLayout != null) {
			tabLayout.setSpace(space);
		}
	}

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void setDividerDrawable(Drawable drawable) {
		if (tabLayout != null) {
			tabLayout.setDividerDrawable(drawable);
		}
	}

	public void setDividerWidth(int w) {
		if (tabLayout != null) {
			tabLayout.setDividerSize(w);
		}
	}

	/**
	 * 获取tab数量
	 */
	public int getTabCount() {
		// Counts from the stored adapter rather than the bound one, so it already reflects items
		// added before refreshTabs.
		return this.pagerAdapter != null ? this.pagerAdapter.getCount() : 0;
	}

	/**
	 * These defaults are passed to every tab unchanged: -1 sizes, a null color list, and
	 * background 0, which getView treats as no background. A tabWidth of 0 gives equal weighted
	 * tabs.
	 */
	private int tabHeight = -1;
	private int tabIconSize = -1;
	private ColorStateList tabTextColor = null;
	private int tabTextSize = -1;
	private int tabBackground = 0;
	private int tabMargin = 0;
	private int tabWidth = 0;

	public void refreshTabs() {
		// The work is posted to the view's message queue and runs later on the UI thread; each
		// call queues its own run.
		post(new Runnable() {

			@Override
			public void run() {
				boolean bindAdapter = false;
				// The layout's bound adapter takes priority; only when the layout has none is the
				// stored one used and then bound at the end.
				Adapter adapter = getAdapter();
				if (adapter == null) {
					bindAdapter = true;
					adapter = pagerAdapter;
				}

				// Only a TabAdapter receives styling; any other adapter is bound without changes.
				if (adapter != null && adapter instanceof TabAdapter) {
					final TabAdapter tabAdapter = (TabAdapter) adapter;
					final ArrayList<PagerTabItem> tabs = tabAdapter.tabs;
					if (tabs != null) {
						for (PagerTabItem tab : tabs) {
							// These values overwrite whatever each tab item held, including with a
							// null color list or -1 sizes.
							tab.setTextColorStateList(tabTextColor);
							tab.setTabHeight(tabHeight);
							tab.setIconSize(tabIconSize);
							tab.setTextSize(tabTextSize);
							tab.setBackgroundResId(tabBackground);
						}
					}

					tabAdapter.setTabWidth(tabWidth);
					tabAdapter.setTabMargin(tabMargin);
					// Notifying rebinds existing views with the new width. The margin becomes
					// padding only in newly created views, because TabItemView fixes it at
					// construction.
					tabAdapter.notifyDataSetChanged();
				}

				// 首次刷新时才把适配器绑定到布局
				if (bindAdapter) {
					tabLayout.setAdapter(adapter);
				}
			}

		});
	}

	/**
	 * 设置是否启动阴影
	 */
	public void setShadowsEnabled(boolean enabled) {
		this.shadowsEnabled = enabled;
	}

	/**
	 * Each shadow is a 45dp strip over the full height. At density 2 that is 90px: the left strip
	 * covers x 0 to 90 and the right strip covers w-90 to w, in view coordinates.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		int distance = (int) (45 * getResources().getDisplayMetrics().density);
		leftShadow.setBounds(0, 0, distance, h);
		rightShadow.setBounds(w - distance, 0, w, h);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		if (shadowsEnabled) {
			drawShadows(canvas);
		}
	}

	/**
	 * The canvas is in scrolled content coordinates, so it is translated by scrollX to keep both
	 * strips fixed at the visible edges.
	 */
	private void drawShadows(Canvas canvas) {
		if (getChildCount() == 0) {
			return;
		}

		final int w = getWidth();
		final int sx = getScrollX();
		final int tw = tabLayout.getMeasuredWidth();

		// Example with w=400 and tw=1000: at sx=599 the right shadow shows (999<1000); at sx=600
		// it hides. The left shadow shows for any sx above 0.
		boolean showLeftShadow = sx > 0;
		boolean showRightShadow = tw > w && (w + sx) < tw;

		if (showLeftShadow || showRightShadow) {
			canvas.save();
			canvas.translate(sx, 0);

			if (showLeftShadow) {
				leftShadow.draw(canvas);
			}

			if (showRightShadow) {
				rightShadow.draw(canvas);
			}
			canvas.restore();
		}
	}

	/**
	 * Holds the PagerTabItem list. Width and margin apply to views built or rebound after they are
	 * set.
	 */
	public static class TabAdapter extends BaseAdapter {

		/**
		 * Each tab view is created with this context.
		 */
		Context mContext;

		/**
		 * Package-visible so refreshTabs can restyle the items directly.
		 */
		ArrayList<PagerTabItem> tabs = new ArrayList<PagerTabItem>();

		int tabWidth;
		int tabMargin;

		public TabAdapter(Context context) {
			this.mContext = context;
		}

		public void setTabWidth(int width) {
			this.tabWidth = width;
		}

		public void setTabMargin(int margin) {
			this.tabMargin = margin;
		}

		public void addItem(PagerTabItem tab) {
			this.tabs.add(tab);
		}

		@Override
		public int getCount() {
			return this.tabs.size();
		}

		@Override
		public Object getItem(int position) {
			return this.tabs.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every id is 0, so ids cannot tell tabs apart.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PagerTabItem tab = this.tabs.get(position);

			View view = convertView;

			if (view == null) {
				// A width of 0 with weight 1 gives each tab an equal share of the row. A positive
				// tabWidth fixes the width in pixels with no weight.
				TabLayoutParams tabParams = new TabLayoutParams(tabWidth, ViewGroup.LayoutParams.MATCH_PARENT);
				if (tabWidth == 0) {
					tabParams.weight = 1;
				}
				view = createTabView(mContext, parent);
				view.setLayoutParams(tabParams);

				// The background is applied only when the view is created; a recycled view keeps
				// the background it was first given.
				int bg = tab.getBackgroundResId();
				if (bg != 0) {
					view.setBackgroundResource(bg);
				}
			} else {
				// For a recycled view, only the width and weight follow the current tabWidth; its
				// padding keeps the margin it was built with.
				ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

				if (layoutParams != null) {
					layoutParams.width = tabWidth;
					if (layoutParams instanceof TabLayoutParams) {
						((TabLayoutParams) layoutParams).weight = (tabWidth == 0) ? 1 : 0;
					}
				}
			}

			bindTabView(mContext, position, view);

			return view;
		}

		protected View createTabView(Context context, ViewGroup parent) {
			return new TabItemView(context, tabMargin);
		}

		protected void bindTabView(Context context, int position, View tabView) {
			PagerTabItem tab = this.tabs.get(position);

			// The cast requires createTabView to have returned a TabItemView, so a subclass
			// overriding one of these two methods must override the other to match.
			TabItemView itemView = (TabItemView) tabView;
			itemView.setBdPagerTab(tab);
		}

	}

	/**
	 * A separate type, so that getView can recognize params it created itself and adjust their
	 * weight on recycled views.
	 */
	public static class TabLayoutParams extends AdapterLinearLayout.ItemLayoutParams {

		public TabLayoutParams(int width, int height) {
			super(width, height);
		}

	}

	public static class TabItemView extends RelativeLayout {

		private TextView titleView;
		private ImageView redDot;

		private int normalTextColor = 0xFFFFFFFF;
		private int selectedTextColor = 0xFFFFFFFF;
		/**
		 * When true, setSelected leaves the title color to the ColorStateList; when false, it
		 * applies one of the two ints below.
		 */
		private boolean colorsFromStateList = true;
		private final int horizontalPadding;

		public TabItemView(Context context, int horizontalPadding) {
			super(context);
			this.horizontalPadding = horizontalPadding;
			init(context);
		}

		private void init(Context context) {

			titleView = new TextView(context);
			RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
			titleParams.addRule(CENTER_IN_PARENT);
			titleView.setGravity(Gravity.CENTER);
			titleView.setSingleLine(true);
			titleView.setEllipsize(TextUtils.TruncateAt.END);
			titleView.setId(R.id.common_ui_pager_tabbar_reddot);

			// The tab margin becomes horizontal padding inside the title, so the gap between
			// labels belongs to each tab's own area.
			titleView.setPadding(horizontalPadding, 0, horizontalPadding, 0);

			addView(titleView, titleParams);

			redDot = new ImageView(context);
			redDot.setImageResource(R.drawable.common_ui_img_red_point);
			redDot.setVisibility(View.GONE);
			LayoutParams redPointParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			redPointParams.addRule(CENTER_IN_PARENT);

			int titlesize = this.getResources().getDimensionPixelSize(R.dimen.common_ui_pager_tab_item_textsize);
			// The dot is centered like the title. The large left padding pushes the image right
			// and the bottom padding lifts it, placing the dot above and to the right of the text
			// center.
			redDot.setPadding(CommonUtils.dip2px(getContext(), 20) + titlesize, 0, 0, titlesize);
			addView(redDot, redPointParams);
		}

		public void setBdPagerTab(PagerTabItem tab) {
			if (tab.isRedDotShown()) {
				redDot.setVisibility(View.VISIBLE);
			} else {
				redDot.setVisibility(View.GONE);
			}

			titleView.setText(tab.getTitle());
			// The size is applied in pixels; a tab holding -1 passes that value through unchanged.
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tab.getTextSize());

			ColorStateList stateList = tab.getTextColorStateList();

			if (stateList != null) {
				titleView.setTextColor(stateList);
				// The flag marks "colors come from the state list", and setSelected then leaves the
				// color alone, as it does with the defaults.
				colorsFromStateList = true;
				// The -1 values are placeholders and are never read while the flag is true.
				setTextColor(-1, -1);
			} else {
				// Explicit colors are stored but not applied here; the title keeps its current
				// color until setSelected next runs.
				colorsFromStateList = false;
				setTextColor(tab.getTextColor(), tab.getSelectedTextColor());
			}

		}

		private void setTextColor(int normalTextColor, int selectedTextColor) {
			this.normalTextColor = normalTextColor;
			this.selectedTextColor = selectedTextColor;
		}

		/**
		 * The fixed colors are applied on each selection change, which lets a plain pair of ints
		 * mimic a selected-state color list.
		 */
		@Override
		public void setSelected(boolean selected) {
			super.setSelected(selected);
			if (!this.colorsFromStateList) {
				titleView.setTextColor(selected ? this.selectedTextColor : this.normalTextColor);
			}
			invalidate();
		}

	}
}
