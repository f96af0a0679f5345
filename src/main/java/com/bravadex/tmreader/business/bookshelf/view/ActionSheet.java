/*
 * Builds a bottom action sheet on demand and lays it over the host activity's content view.
 * Callers add single ActionItem rows or DoubleActionItem paired rows, set options, then call
 * show(). show() inflates the layout once, adds it at full size to android.R.id.content, slides
 * the list up and fades the background in. hideWithAnimation() reverses both animations and
 * removes the root view when the background animation ends. The items list is shared by reference
 * with the RecyclerView adapter, whose holders bind each item's title and send taps to the
 * OnActionItemClickListener by item id.
 */
package com.bravadex.tmreader.business.bookshelf.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravadex.android.utils.CommonUtils;
import com.bartoszlipinski.viewpropertyobjectanimator.ViewPropertyObjectAnimator;
import com.melnetro.android.main.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ActionSheet {
    private Activity mActivity;
    private View bgView;
    private RecyclerView recyclerView;
    private View spaceView;
    /**
     * Row order in the sheet follows insertion order here, and the adapter built in initView()
     * reads this same list instance.
     */
    private List<BaseActionItem> items = new ArrayList<>();
    private ViewGroup contentView = null;
    private View mRootView;
    private OnActionItemClickListener actionListener;
    private  ActionSheetAdapter adapter;
    /**
     * topMarginEnabled, dismissOnSpaceClick, spaceClickable and backgroundColor are read only in
     * initView(), which runs once on the first show(), so they must be set before that call to
     * take effect.
     */
    private boolean topMarginEnabled;
    private boolean dismissOnSpaceClick;
    private boolean spaceClickable;
    /**
     * showing turns true as soon as the root is attached in show() and false only when the
     * fade-out finishes; animatingIn and animatingOut are raised only while the background
     * animator is running.
     */
    private boolean showing;
    private boolean animatingIn;
    private boolean animatingOut;
    private OnDismissListener dismissListener;
    /**
     * Zero keeps the layout's own background; initView() applies any other value.
     */
    private int backgroundColor;

    public ActionSheet(Activity activity) {
        mActivity = activity;
        showing = false;
    }

    /**
     * show() calls this only while mRootView is null, so option or listener changes made after the
     * first show() do not reach the built view.
     */
    private View initView() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
        mRootView = LayoutInflater.from(mActivity).inflate(R.layout.view_bookshelf_popup_action_sheet, null);
        recyclerView = (RecyclerView) mRootView.findViewById(R.id.action_sheet_recycler_view);
        recyclerView.setLayoutManager(mLayoutManager);

        // The adapter captures actionListener at this point, so setActionListener() must be called
        // before the first show().
        adapter = new ActionSheetAdapter(mActivity, items, actionListener);
        recyclerView.setAdapter(adapter);

        spaceView = mRootView.findViewById(R.id.action_sheet_space);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) spaceView.getLayoutParams();
        // When enabled, the space view's top margin becomes the action-bar height dimension;
        // otherwise it is reset to 0.
        int topMargin = topMarginEnabled ? (int) mActivity.getResources().getDimension(R.dimen.action_bar_height) : 0;
        params.topMargin = topMargin;
        spaceView.setLayoutParams(params);
        // A clickable space view dismisses the sheet only when dismissOnSpaceClick is set, and
        // then reports false to the dismiss listener; otherwise it takes taps and does nothing
        // with them.
        if (spaceClickable) {
            spaceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dismissOnSpaceClick) {
                        hideWithAnimation(false);
                    }
                }
            });
        } else {
            // The space view is made non-clickable so it does not take taps itself.
            spaceView.setOnClickListener(null);
            spaceView.setClickable(false);
        }

        bgView = mRootView.findViewById(R.id.action_sheet_bg);
        if (backgroundColor != 0) {
            bgView.setBackgroundColor(backgroundColor);
        }

        return mRootView;
    }

    /**
     * Walks the items in order and stops at the first one whose updateEnabled() reports a match,
     * so only the first item with that id changes. For example, with ids 1, 2, 2,
     * setItemEnabled(2, false) disables only the second entry. An unknown id visits every item and
     * changes nothing.
     */
    public void setItemEnabled(int id, boolean enable) {
        Iterator<BaseActionItem> iterator = items.iterator();
        while (iterator.hasNext() && !iterator.next().updateEnabled(id, enable)) {
        }
    }

    public void addItem(int id, CharSequence text, int textColorResId) {
        addItem(id, text, textColorResId, false);
    }

    /**
     * isBold becomes the ActionItem's selected flag, which bindTitle() applies through
     * setSelected() on the title view.
     */
    public void addItem(int id, CharSequence text, int textColorResId, boolean isBold) {
        items.add(new ActionItem(id, text, textColorResId, isBold));
    }

    /**
     * A paired item fills one row of the two-column layout and counts as one entry in items.
     */
    public void addItem(DoubleActionItem doubleActionItem) {
        items.add(doubleActionItem);
    }

    public void setActionListener(OnActionItemClickListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Returns early while the fade-in runs or while already showing. Otherwise it attaches the
     * root and starts the list slide and the background fade in parallel.
     */
    public void show() {
        if (animatingIn) {
            return;
        }
        if (isShowing()) {
            return;
        }

        final View decor = mActivity.getWindow().getDecorView();
        // With no decor view nothing is attached and showing stays false.
        if (decor != null) {
            if (mRootView == null) {
                mRootView = initView();
            }
            contentView = (ViewGroup) decor.findViewById(android.R.id.content);
            mRootView.setVisibility(View.VISIBLE);
            // The root is added here on each show and removed at the end of each hide, so the two
            // calls must alternate.
            contentView.addView(mRootView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            showing = true;

            // The start offset estimates the list height as 48dp per item, converted by
            // CommonUtils.dip2px. For example, if 48dp converts to 144px and there are 3 items,
            // the list starts 432px down and slides to 0. A paired item counts as one row.
            int height = CommonUtils.dip2px(mActivity, 48) * items.size();
            recyclerView.setTranslationY(height);
            ViewPropertyObjectAnimator.animate(recyclerView).translationY(0f).setDuration(mActivity.getResources().getInteger(R.integer.bookshelf_animation_duration))
                    .addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            recyclerView.setVisibility(View.VISIBLE);
                        }
                    }).start();

            // animatingIn is raised only when this animator actually starts. Between this call and
            // that start, only the showing flag blocks a second show().
            ViewAnimHelper.startAnimator(mActivity, bgView, R.animator.popup_action_sheet_bg_show,
                    new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            bgView.setAlpha(0);
                            bgView.setVisibility(View.VISIBLE);
                            animatingIn = true;
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            animatingIn = false;
                        }
                    });
        }
    }

    /**
     * Programmatic dismissal; the dismiss listener receives true here, whereas a tap on the space
     * view passes false.
     */
    public void dismiss() {
        hideWithAnimation(true);
    }

    /**
     * Requires show() to have run first, because recyclerView, bgView and contentView are assigned
     * there. Only animatingOut guards re-entry; the showing flag is not checked.
     */
    public void hideWithAnimation(final boolean isClick) {
        if (animatingOut) {
            return;
        }
        // Slides the list down by its current measured height, which moves it fully out of its own
        // bounds, then leaves it INVISIBLE.
        int height = recyclerView.getHeight();
        ViewPropertyObjectAnimator.animate(recyclerView).translationY(height).setDuration(mActivity.getResources().getInteger(R.integer.bookshelf_animation_duration))
                .addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        recyclerView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        recyclerView.setVisibility(View.INVISIBLE);
                    }
                }).start();

        // The dismiss listener fires when the background fade-out starts, before the root is
        // removed; showing stays true until onAnimationEnd detaches the root.
        ViewAnimHelper.startAnimator(mActivity, bgView, R.animator.popup_action_sheet_bg_gone,
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        bgView.setVisibility(View.VISIBLE);
                        if (dismissListener != null) {
                            dismissListener.onDismiss(isClick);
                        }
                        animatingOut = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        bgView.setVisibility(View.INVISIBLE);
                        // Detaching the root here lets the next show() add the same root view
                        // again.
                        contentView.removeView(mRootView);
                        showing = false;
                        animatingOut = false;
                    }
                });
    }

    public void setTopMarginEnabled(boolean topMarginEnabled) {
        this.topMarginEnabled = topMarginEnabled;
    }

    /**
     * Setting this always marks the space as clickable, even when passing false, so the space view
     * then takes taps without dismissing.
     */
    public void setDismissOnSpaceClick(boolean dismissOnSpaceClick) {
        this.dismissOnSpaceClick = dismissOnSpaceClick;
        setSpaceClickable(true);
    }

    public void setSpaceClickable(boolean spaceClickable) {
        this.spaceClickable = spaceClickable;
    }

    public boolean isShowing() {
        return showing;
    }

    public void setDismissListener(OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * Interface definition for a callback to be invoked
     * when an action item is clicked.
     */
    public interface OnActionItemClickListener {
        void onItemClick(int id);
    }

    /**
     * fromUser carries the isClick argument of hideWithAnimation(): true from dismiss() and false
     * from a tap on the space view.
     */
    public interface OnDismissListener {
        void onDismiss(boolean fromUser);
    }

    /**
     * Both view types are handled as ItemViewHolder because TwoItemViewHolder extends it, and each
     * holder's bind() checks whether the item is of its kind.
     */
    private static class ActionSheetAdapter extends RecyclerView.Adapter {
        private Context mContext;
        private List<BaseActionItem> items;
        private OnActionItemClickListener actionListener;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemViewHolder((ItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        /**
         * Keeps the caller's list instance rather than a copy, so getItemCount() tracks
         * ActionSheet.items.
         */
        public ActionSheetAdapter(Context context, List<BaseActionItem> items, OnActionItemClickListener listener) {
            mContext = context;
            this.items = items;
            this.actionListener = listener;
        }

        public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            ItemViewHolder viewHolder;

            // Type 1 (TYPE_ACTION) gets the single-title layout; every other type, including
            // TYPE_TWO_ACTION, gets the two-column layout.
            if (viewType == 1) {
                View view = LayoutInflater.from(mContext)
                        .inflate(R.layout.view_bookshelf_popup_action_sheet_item, parent, false);
                viewHolder = new ItemViewHolder(view);
            } else {
                View view = LayoutInflater.from(mContext)
                        .inflate(R.layout.view_bookshelf_popup_two_action_sheet_item, parent, false);
                viewHolder = new TwoItemViewHolder(view);
            }

            return viewHolder;
        }

        @Override
        public int getItemViewType(int position) {
            // Returns the type fixed in the item's constructor, which onCreateViewHolder() then
            // receives as viewType.
            return items.get(position).type;
        }

        public void bindItemViewHolder(ItemViewHolder holder, int position) {
            holder.bind(items, position, actionListener);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        private View mRootView;
        private TextView titleView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            mRootView = itemView;
            titleView = (TextView) itemView.findViewById(R.id.action_sheet_item_title);
        }

        /**
         * Binds only ActionItem entries and leaves other kinds untouched. The click listener
         * reports the item's id and calls actionListener without a null check, so a listener must
         * be set before the sheet is first shown.
         */
        public void bind(List<BaseActionItem> items, int position, final OnActionItemClickListener actionListener) {

            final BaseActionItem item = items.get(position);
            if (item instanceof ActionItem) {
                final ActionItem action = (ActionItem) item;
                action.bindTitle(titleView);
                // Recording the root lets later updateEnabled() calls toggle this row directly.
                action.setRootView(mRootView);
                mRootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionListener.onItemClick(action.id);
                    }
                });
                // The top divider is switched on only for the first row.
                if (position == 0) {
                    mRootView.findViewById(R.id.top_divider).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private static class TwoItemViewHolder extends ItemViewHolder {

        private TextView leftTitle;
        private TextView rightTitle;

        public TwoItemViewHolder(View itemView) {
            super(itemView);
            leftTitle = (TextView) itemView.findViewById(R.id.action_sheet_left_item_title);
            rightTitle = (TextView) itemView.findViewById(R.id.action_sheet_right_item_title);
        }

        /**
         * Each half gets its own title binding and its own click listener that reports that half's
         * id; the row root gets no listener.
         */
        @Override
        public void bind(List<BaseActionItem> items, int position, final OnActionItemClickListener listener) {
            BaseActionItem item = items.get(position);
            if (item instanceof DoubleActionItem) {
                final DoubleActionItem doubleActionItem = (DoubleActionItem) item;
                doubleActionItem.leftItem.bindTitle(leftTitle);
                doubleActionItem.rightItem.bindTitle(rightTitle);

                leftTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onItemClick(doubleActionItem.leftItem.id);
                    }
                });
                rightTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onItemClick(doubleActionItem.rightItem.id);
                    }
                });
            }
        }
    }

    /**
     * type selects the row layout in the adapter. updateEnabled returns true only when the id
     * matched and the change was applied, which is what stops the loop in setItemEnabled().
     */
    public static abstract class BaseActionItem {

        public static final int TYPE_ACTION = 1;
        public static final int TYPE_TWO_ACTION = 2;

        private int type;

        public BaseActionItem(int type) {
            this.type = type;
        }

        abstract void bindTitle(TextView titleView);

        abstract boolean updateEnabled(int id, boolean enable);
    }

    public static class DoubleActionItem extends BaseActionItem {

        private ActionItem leftItem;
        private ActionItem rightItem;

        public DoubleActionItem(ActionItem leftItem, ActionItem rightItem) {
            super(TYPE_TWO_ACTION);
            this.leftItem = leftItem;
            this.rightItem = rightItem;
        }

        /**
         * TwoItemViewHolder binds each half's title directly, so the pair itself has nothing to
         * bind.
         */
        @Override
        void bindTitle(TextView titleView) {
            // do nothing
        }

        /**
         * The check stops at the first match: when the left half matches, the right half is not
         * checked, so an id shared by both updates only the left.
         */
        @Override
        boolean updateEnabled(int id, boolean enable) {
            return leftItem.updateEnabled(id, enable) || rightItem.updateEnabled(id, enable);
        }
    }

    /**
     * Keeps the title and root views it was last bound to, so later enabled changes reach the
     * screen without a rebind; both stay null until first bound.
     */
    public static class ActionItem extends BaseActionItem {
        private int id;
        private CharSequence title;
        private int colorRes;
        private boolean selected;
        private boolean enable = true;
        private boolean closeOnClick;
        private TextView titleView;
        private View rootView;

        public ActionItem(int id, CharSequence title, int colorRes) {
            this(id, title, colorRes, false, true, false);
        }

        public ActionItem(int id, CharSequence title, int colorRes, boolean selected) {
            this(id, title, colorRes, selected, true, false);
        }

        /**
         * Both public constructors pass enable as true and closeOnClick as false.
         */
        private ActionItem(int id, CharSequence title, int colorRes, boolean selected, boolean enable, boolean closeOnClick) {
            super(TYPE_ACTION);
            this.id = id;
            this.title = title;
            this.colorRes = colorRes;
            this.selected = selected;
            this.enable = enable;
            this.closeOnClick = closeOnClick;
        }

        /**
         * colorRes is loaded as a ColorStateList, so the text color can follow the enabled and
         * selected states set just above.
         */
        @Override
        void bindTitle(TextView titleView) {
            this.titleView = titleView;
            titleView.setEnabled(enable);
            titleView.setSelected(selected);
            titleView.setText(title);
            titleView.setTextColor(ContextCompat.getColorStateList(titleView.getContext(), colorRes));
            if (rootView != null) {
                rootView.setEnabled(enable);
            }
        }

        void setRootView(View rootView) {
            this.rootView = rootView;
            this.rootView.setEnabled(enable);
        }

        @Override
        boolean updateEnabled(int id, boolean enable) {
            // The new state is stored even before any binding, so a later bindTitle() or
            // setRootView() still applies it.
            if (id == this.id) {
                this.enable = enable;
                if (titleView != null) {
                    titleView.setEnabled(enable);
                }
                if (rootView != null) {
                    rootView.setEnabled(enable);
                }
                return true;
            }
            return false;
        }
    }
}
