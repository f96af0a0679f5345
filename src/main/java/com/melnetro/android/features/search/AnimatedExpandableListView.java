/*
 * Animates the expanding and collapsing of groups in an expandable list by growing or shrinking a
 * single container row's height. expandGroupAnimated and collapseGroupAnimated mark a group as
 * animating in the adapter's per-group GroupState. While that mark is set, the adapter reports
 * childStartIndex + 1 children and, at the start position, returns a ChildContainerLayout that
 * holds the real child views and is driven by a HeightAnimation. When the animation ends, the
 * listener clears the mark and refreshes the adapter; for a collapse, it also collapses the group
 * in the list. The detach overrides empty containers whose group is no longer animating.
 */
package com.melnetro.android.features.search;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

public class AnimatedExpandableListView extends ExpandableListView {

    private static final String TAG = AnimatedExpandableListAdapter.class.getSimpleName();
    /**
     * Set by setAdapter; the detach hooks and the animated expand and collapse calls read it, so
     * it must be set before any of them run.
     */
    private AnimatedExpandableListAdapter animatedAdapter;

    public AnimatedExpandableListView(Context context) {
        super(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Each detach path first runs clearCollapsedChildViews on the views that are leaving, so a
     * recycled container does not keep real child views from a finished animation.
     */
    @Override
    protected void detachAllViewsFromParent() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            clearCollapsedChildViews(getChildAt(i));
        }
        super.detachAllViewsFromParent();
    }// 将所有添加的view都移除

    @Override
    protected void detachViewFromParent(View child) {
        clearCollapsedChildViews(child);
        super.detachViewFromParent(child);
    }// 移除子view

    @Override
    protected void detachViewFromParent(int position) {
        clearCollapsedChildViews(getChildAt(position));
        super.detachViewFromParent(position);

    }

    @Override
    protected void detachViewsFromParent(int start, int count) {
        for (int i = start + count - 1; i >= start; i--) { //所有子view
            clearCollapsedChildViews(getChildAt(i));
        }
        super.detachViewsFromParent(start, count);
    }

    /**
     * A container is emptied only when its group has stopped animating; a container that is still
     * mid-animation keeps its children.
     */
    private void clearCollapsedChildViews(View child) {
        if (child instanceof ChildContainerLayout) {//所在分组不在动画中时清空容器里的子view
            // Converts the view's flat list position into a packed group/child position, so the
            // group index can be looked up in the adapter's states.
            long flat = getExpandableListPosition(getPositionForView(child));
            int group = getPackedPositionGroup(flat);
            if (!animatedAdapter.isGroupAnimating(group)) {
                ((ChildContainerLayout) child).clearViews();
            }
        }
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        // The superclass receives the adapter before the type check, so a plain adapter (or null)
        // is still installed and then a ClassCastException is thrown.
        super.setAdapter(adapter);
        if (adapter instanceof AnimatedExpandableListAdapter) {
            animatedAdapter = (AnimatedExpandableListAdapter) adapter;
            ((AnimatedExpandableListAdapter) adapter).attachListView(this);
        } else {
            throw new ClassCastException(adapter + " must implement AnimatedExpandableListAdapter");
        }
    }

    /**
     * Returns the result of expandGroup. The height animation is set up before that call, so the
     * refresh that expandGroup triggers builds the animating container row.
     */
    public boolean expandGroupAnimated(int index) {
        // On the last group, from Ice Cream Sandwich on, the platform's animated expandGroup
        // overload is used and the height animation is skipped.
        if (index == animatedAdapter.getGroupCount() - 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            boolean click = expandGroup(index, true);
            return click;
        } else {
            int flatRawPos = getFlatListPosition(
                    getPackedPositionForGroup(index)
            );
            if (flatRawPos != -1) {//展开后，位置就会完全显示吗
                int flatPos = flatRawPos - getFirstVisiblePosition();
                // If the group header is on screen but reaches the list's bottom edge, its
                // children would open off screen. The stored height is reset and the group expands
                // with no animation.
                if (flatPos >= 0 && flatPos < getChildCount() && getChildAt(flatPos).getBottom() >= getBottom()) {
                    animatedAdapter.resetGroupHeight(index);
                    boolean clicked = expandGroup(index);
                    return clicked;
                }
            }
            // Child index 0 is the animation start, so the container holds the children from the
            // first one onward and grows from 0 to their measured height.
            animatedAdapter.startExpandAnimation(index, 0);
            boolean click = expandGroup(index);
            return click;
        }
    }

    /**
     * Does not collapse the group directly: it starts a shrink animation, and the listener in
     * getChildView calls collapseGroup when the animation ends.
     */
    public boolean collapseGroupAnimated(int index) {
        int flatRawPos = getFlatListPosition(
                getPackedPositionForGroup(index)
        );
        if (flatRawPos != -1) {
            int flatPos = flatRawPos - getFirstVisiblePosition();
            // A header that is off screen, or that sits at the list's bottom edge, collapses at
            // once with no animation. An unknown flat position (-1) falls through to the
            // animation.
            if (!(0 <= flatPos && flatPos < getChildCount())
                    || getChildAt(flatPos).getBottom() >= getBottom()) {
                boolean click = collapseGroup(index);
                return click;
            }
        }
        long packedPos = getExpandableListPosition(getFirstVisiblePosition());//获取包含子节点的 第一个可见位置
        int childPos = getPackedPositionChild(packedPos);//获取子节点的位置，如果是父类型就返回-1
        int groupPos = getPackedPositionGroup(packedPos);//获取所在分组的位置

        // The animation starts at the first visible child of this group, so rows above it remain
        // as zero-height placeholders. Example: if the list is scrolled so child 3 of this group
        // is the top row, childPos stays 3; if the top row is a header or belongs to another
        // group, it becomes 0.
        if (childPos == -1 || groupPos != index) {
            childPos = 0;
        }
        animatedAdapter.startCollapseAnimation(index, childPos);//childPos是第一个子节点元素的位置
        // Refreshing makes getChildrenCount and getChildView return the container row, and the
        // container row starts the animation.
        animatedAdapter.notifyDataSetChanged();//数据发生了改变
        // The group is still expanded at this point, so this normally returns true; the real
        // collapse happens when the animation ends.
        return isGroupExpanded(index);

    }

    /**
     * Duration in milliseconds used for both the expand and collapse height animations.
     */
    private int getAnimationDuration() {
        return 300;
    }

    /**
     * Sets a view's layout height step by step from a start height to a target height, and saves
     * each step in the group's GroupState.
     */
    private static class HeightAnimation extends Animation {

        private int startHeight;
        private int heightDelta;
        private View view;
        private GroupState gs;

        private HeightAnimation(View view, int viewHeight, int heightDelta, GroupState gs) {
            this.startHeight = viewHeight;
            // The third argument is the target height, stored as a difference. Example: start 0
            // and target 600 give a delta of 600, so at time 0.5 the height is 0 + 300.
            this.heightDelta = heightDelta - viewHeight;
            this.view = view;
            this.gs = gs;
            this.view.getLayoutParams().height = viewHeight;
            this.view.requestLayout();//强制刷新
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            if (interpolatedTime < 1.0f) {
                int newHeight = startHeight + (int) (heightDelta * interpolatedTime);
                this.view.getLayoutParams().height = newHeight;
                // Saving the current height lets a collapse that starts mid-expand shrink from the
                // height actually reached, not from the full height.
                this.gs.animatedHeight = newHeight;//记录expand后的某个时刻的高度
                this.view.requestLayout();
            } else {
                // At the end, the exact target is set instead of a value scaled and cast to int,
                // so rounding cannot leave the view a pixel off.
                int newHeight = startHeight + heightDelta;
                this.view.getLayoutParams().height = newHeight;
                this.gs.animatedHeight = newHeight;
                this.view.requestLayout();
            }
        }
    }

    /**
     * A row that stacks the real child views of an animating group vertically and draws the list's
     * divider for each of them. Its groupState tells getChildView whether it is already set up for
     * the current animation.
     */
    private static class ChildContainerLayout extends ViewGroup {

        private GroupState groupState;
        private Drawable divider;
        private int dividerWidth;
        private int dividerHeight;

        public ChildContainerLayout(Context context) {
            super(context);
        }

        public void setup(GroupState groupState,
                          Drawable divider, int dividerWidth, int dividerHeight) {
            this.groupState = groupState;
            this.divider = divider;
            // With no divider, the width and height stay 0, so onLayout adds no gap between
            // children.
            if (divider != null) {
                this.dividerWidth = dividerWidth;
                this.dividerHeight = dividerHeight;
                this.divider.setBounds(0, 0, dividerWidth, dividerHeight);
            }
        }

        /**
         * A view can have only one parent, so it is first removed from any earlier container; it
         * is added without asking for a new layout pass.
         */
        public void addChildView(View v) {
            if (v.getParent() != null) {
                ((ViewGroup) v.getParent()).removeView(v);
            }
            addViewInLayout(v, -1,
                    v.getLayoutParams(), true);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // Children are placed top to bottom at their measured sizes, each one dividerHeight
            // below the previous one.
            int top = 0;
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                child.layout(0, top, child.getMeasuredWidth(), top + child.getMeasuredHeight());
                top += child.getMeasuredHeight() + dividerHeight;
            }
        }

        public void clearViews() {
            // Setting groupState to null forces the next getChildView call to set this container
            // up again and re-measure it.
            groupState = null;
            removeAllViewsInLayout();
        }

        @Override
        public void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);
            if (divider != null) {
                int saveCount = canvas.save();
                divider.setBounds(0, 0, dividerWidth, dividerHeight);
                int count = getChildCount();
                for (int i = 0; i < count; i++) {
                    View child = getChildAt(i);
                    // Each divider is drawn at the bottom of its child, minus dividerHeight, then
                    // the canvas is moved back for the next child.
                    canvas.translate(0, child.getBottom() - this.dividerHeight);
                    divider.draw(canvas);
                    canvas.translate(0, -(child.getBottom() - this.dividerHeight));
                }
                canvas.restoreToCount(saveCount);
            }
        }
    }

    /**
     * Base adapter that subclasses supply through getRealChildrenCount and getRealChildView. The
     * child methods here are final, so while a group animates they can switch to a single
     * container row.
     */
    public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

        private AnimatedExpandableListView listView;

        /**
         * Keyed by group position; an entry is created the first time any group is queried.
         */
        private SparseArray<GroupState> groupStates = new SparseArray<GroupState>();

        private void attachListView(AnimatedExpandableListView listView) {
            this.listView = listView;
        }

        public int getOtherChildType(int groupPosition, int childPosition) {
            return 0;
        }

        public int getBaseChildTypeCount() {
            return 1;
        }

        /**
         * Never returns null: a missing state is created and stored, so isGroupAnimating and the
         * other queries also create entries.
         */
        private GroupState getGroupState(int groupPosition) {//获取某个状态
            GroupState gs = groupStates.get(groupPosition);
            if (gs == null) {
                gs = new GroupState();
                groupStates.put(groupPosition, gs);
            }
            return gs;
        }

        public boolean isGroupAnimating(int groupPosition) {
            GroupState state = getGroupState(groupPosition);
            return state.animating;
        }

        public void resetGroupHeight(int groupPosition) {
            getGroupState(groupPosition).animatedHeight = -1;
        }

        private void startExpandAnimation(int groupPosition, int animateChildStart) {
            GroupState state = getGroupState(groupPosition);
            state.animating = true;
            state.childStartIndex = animateChildStart;
            state.expanding = true;
        }

        private void startCollapseAnimation(int groupPosition, int animateChildStart) {
            GroupState state = getGroupState(groupPosition);
            state.animating = true;
            state.childStartIndex = animateChildStart;
            state.expanding = false;
        }

        private void clearGroupAnimating(int groupPosition) {
            getGroupState(groupPosition).animating = false;
        }

        @Override
        public final int getChildType(int groupPosition, int childPosition) {
            // View type 0 is kept for containers, so the list never recycles a real child view as
            // a container or a container as a real child. Real types are shifted by one. Example:
            // a subclass type 2 is reported as 3.
            return getGroupState(groupPosition).animating ? 0 :
                    getOtherChildType(groupPosition, childPosition) + 1;
        }//是否执行动画效果

        @Override
        public final int getChildTypeCount() {
            // One extra type is added to cover the container type 0.
            return getBaseChildTypeCount() + 1;
        }

        protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
            // Used for real child views that come without layout params: full width, wrapped
            // height, and view type 0 in the list's AbsListView.LayoutParams.
            return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0);
        }

        /**
         * While a group animates, positions below childStartIndex return zero-height containers.
         * The position at childStartIndex returns the container that holds the real children and
         * runs the animation. When no animation is running, the subclass's view is returned
         * unchanged.
         */
        @Override
        public final View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, final ViewGroup parent) {
            final GroupState gs = getGroupState(groupPosition);
            if (gs.animating) {
                final ChildContainerLayout containerLayout;
                if (!(convertView instanceof ChildContainerLayout)) {//view为空或者不是动画容器
                    convertView = containerLayout = new ChildContainerLayout(parent.getContext());
                    containerLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0));
                } else {
                    containerLayout = (ChildContainerLayout) convertView;
                }
                if (childPosition < gs.childStartIndex) {
                    // Rows above the animation start collapse to zero height so they take no space
                    // during the animation.
                    containerLayout.getLayoutParams().height = 0;//震惊！这个隐藏的方式好想这样有点丑陋
                } else {
                    ExpandableListView parentListView = (ExpandableListView) parent;
                    // Setup and measuring run only when this container is not yet tied to this
                    // group's state, so the layout passes during the animation do not rebuild it.
                    if (containerLayout.groupState != gs) {//大类对象发生了变化
                        containerLayout.clearViews();//清楚显示的元素
                        containerLayout.setup(gs, parentListView.getDivider(),
                                parent.getMeasuredWidth(), parentListView.getDividerHeight());
                        // Children are measured at the list's exact width and, unless they set a
                        // fixed positive height, at their natural height.
                        int widthSpec = MeasureSpec.makeMeasureSpec(parent.getWidth(), MeasureSpec.EXACTLY);
                        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                        int totalHeight = 0;
                        int clHeight = parent.getHeight();
                        int numChildren = getRealChildrenCount(groupPosition);
                        for (int i = gs.childStartIndex; i < numChildren; i++) {
                            View childView = getRealChildView(groupPosition, i, i == numChildren - 1, null, parent);
                            LayoutParams lp = (LayoutParams) childView.getLayoutParams();
                            if (lp == null) {
                                lp = (LayoutParams) generateDefaultLayoutParams();
                                childView.setLayoutParams(lp);
                            }
                            int h = lp.height;
                            childView.measure(widthSpec,
                                    h > 0 ? MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY) : heightSpec);
                            totalHeight += childView.getMeasuredHeight();
                            // Children are added until their total height reaches the list's
                            // height, including the one that crosses it. Example: with a 1000 px
                            // list and 300 px children, four are added (1200 px) and the loop
                            // stops.
                            if (totalHeight < clHeight) {
                                containerLayout.addChildView(childView);
                            } else {//到达了边缘
                                containerLayout.addChildView(childView);
                                break;
                            }
                        }
                        Object tag = containerLayout.getTag();
                        // The tag stores this container's running animation: 0 or none means idle,
                        // 1 means expanding, 2 means collapsing. A matching mode prevents the same
                        // animation from starting twice.
                        int mode = tag == null ? 0 : (Integer) tag;
                        int duration = this.listView.getAnimationDuration();
                        if (gs.expanding && mode != 1) {
                            HeightAnimation anim = new HeightAnimation(containerLayout, 0, totalHeight, gs);
                            anim.setDuration(duration);
                            anim.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // Once the animating mark is cleared, the refresh makes the
                                    // list show the real child rows instead of the container.
                                    clearGroupAnimating(groupPosition);//清除动画状态
                                    notifyDataSetChanged();//刷新数据
                                    containerLayout.setTag(0);//重置动画标记
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }
                            });
                            containerLayout.startAnimation(anim);
                            containerLayout.setTag(1);
                            return convertView;
                        } else if (!gs.expanding && mode != 2) {//收缩的时候
                            // A collapse with no saved height starts from the measured total;
                            // after an expand, the saved height is the one the expand last set.
                            if (gs.animatedHeight == -1) {
                                gs.animatedHeight = totalHeight;
                            }
                            HeightAnimation anim = new HeightAnimation(containerLayout, gs.animatedHeight, 0, gs);
                            anim.setDuration(duration);
                            anim.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    clearGroupAnimating(groupPosition);
                                    // The group is collapsed in the list only after the shrink
                                    // finishes, and the saved height is reset so the next collapse
                                    // measures again.
                                    parentListView.collapseGroup(groupPosition);
                                    notifyDataSetChanged();
                                    gs.animatedHeight = -1;
                                    containerLayout.setTag(0);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }
                            });
                            containerLayout.startAnimation(anim);
                            containerLayout.setTag(2);
                            return convertView;
                        }
                    }
                }
            } else {
                return getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
            }
            // Reached for zero-height placeholders and for a container that is already set up or
            // already running its animation.
            return convertView;
        }

        @Override
        public final int getChildrenCount(int groupPosition) {
            GroupState gs = getGroupState(groupPosition);
            // While animating, the count runs up to the container position. Example:
            // childStartIndex 3 gives 4 rows: three zero-height placeholders and the container.
            return gs.animating ? gs.childStartIndex + 1 : getRealChildrenCount(groupPosition);
        }

        public abstract int getRealChildrenCount(int groupPosition);

        public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild,
                                              View convertView, ViewGroup parent);

    }

    /**
     * Per-group animation state. childStartIndex is the first child the container holds, and
     * animatedHeight is the container's last animated height, or -1 when there is none.
     */
    private static class GroupState {
        boolean animating = false;
        boolean expanding = false;
        int childStartIndex;
        int animatedHeight = -1;
    }

}
