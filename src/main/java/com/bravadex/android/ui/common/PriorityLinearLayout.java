/*
 * Lays out children in one horizontal row, measuring them by priority so that when width runs
 * short the lowest-priority children are dropped rather than squeezed. After inflation the
 * children are sorted into two lists, one by measure priority and one by layout order. onMeasure
 * walks the first list from the highest priority down and flags each child it could fit. onLayout
 * walks the second list left to right, placing flagged children and collapsing the rest to an
 * empty rectangle. The flag lives in each child's PriorityLayoutParams, so layout depends on the
 * measure pass that ran before it.
 */
package com.bravadex.android.ui.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.bravadex.android.ui.base.R;

import java.util.ArrayList;
import java.util.List;

public class PriorityLinearLayout extends ViewGroup {

    /**
     * This is the only value measureMode ever holds here, and onMeasure measures only when the
     * field matches it.
     */
    private static final int MEASURE_MODE_NONE = 0x0;

    // Sort key used when building the ordered child lists.
    private static final int COMPARE_BY_MEASURE_PRIORITY = 0;

    private static final int COMPARE_BY_LAYOUT_ORDER = 1;

    private int measureMode = MEASURE_MODE_NONE;

    private int gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

    /**
     * Holds children sorted by ascending measurePriority; measurement reads this list from the
     * end, so higher values claim width first.
     */
    private ArrayList<View> childrenByMeasure = new ArrayList<View>();

    /**
     * Holds children sorted by ascending layoutOrder, which is also their left-to-right position
     * in the row.
     */
    private ArrayList<View> childrenByLayout = new ArrayList<View>();

    public static class PriorityLayoutParams extends ViewGroup.MarginLayoutParams {

        /**
         * Children with higher values are measured earlier, so they are the last to be dropped
         * when the row is too narrow.
         */
        public int measurePriority;

        public int layoutOrder;

        /**
         * Checked before gravityBottom, so a child with both set sticks to the top; a child with
         * neither is centred vertically.
         */
        public boolean gravityTop = false;

        public boolean gravityBottom;

        /**
         * Bit 0x1 is set when the last measure pass fitted this child and cleared when it did not;
         * onLayout hides children that lack it.
         */
        private int measureFlags;

        public PriorityLayoutParams(int width, int height) {
            super(width, height);
        }

        public PriorityLayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            // Missing attributes fall back to priority 0, order 0 and no top or bottom gravity,
            // and the TypedArray is recycled once all four are read.
            TypedArray array = context.obtainStyledAttributes(attrs,
                    R.styleable.PriorityLinearLayout);
            measurePriority = array.getInt(
                    R.styleable.PriorityLinearLayout_pll_measure_priority, 0);
            layoutOrder = array.getInt(
                    R.styleable.PriorityLinearLayout_pll_layout_order, 0);
            gravityTop = array
                    .getBoolean(
                            R.styleable.PriorityLinearLayout_pll_gravity_top,
                            false);
            gravityBottom = array
                    .getBoolean(
                            R.styleable.PriorityLinearLayout_pll_gravity_bottom,
                            false);
            array.recycle();
        }

        /**
         * Params converted this way keep priority and order at 0 and both gravity flags false.
         */
        public PriorityLayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    public PriorityLinearLayout(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public PriorityLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PriorityLinearLayout(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        buildPriorityLists();
    }

    /**
     * Rebuilds both sorted lists from the current children by insertion. Measurement and layout
     * only see the children present at the last call, so any child added or removed after
     * inflation needs this to be called again.
     */
    public void buildPriorityLists() {
        childrenByMeasure.clear();
        childrenByLayout.clear();
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            int index = findInsertIndex(child, childrenByMeasure,
                    COMPARE_BY_MEASURE_PRIORITY);
            childrenByMeasure.add(index, child);
            index = findInsertIndex(child, childrenByLayout,
                    COMPARE_BY_LAYOUT_ORDER);
            childrenByLayout.add(index, child);
        }
    }

    /**
     * Finds an insertion index in a list already sorted ascending by the key chosen through the
     * third argument, which takes a COMPARE_BY_ constant. A child not greater than the first entry
     * goes to 0, and one not smaller than the last is appended. Otherwise the list is halved and
     * searched recursively. Example: inserting 4 into [1, 3, 5] passes both end checks, compares
     * greater than 3 at index 1, and recurses into [3, 5], which returns 1; the result is 2,
     * giving [1, 3, 4, 5].
     */
    private static int findInsertIndex(View child, List<View> children,
            int measureMode) {
        if (children.isEmpty()) {
            return 0;
        }
        final PriorityLayoutParams childParam = (PriorityLayoutParams) child
                .getLayoutParams();
        final int lastIndex = children.size() - 1;
        int comparison = comparePriority(childParam,
                (PriorityLayoutParams) children.get(0).getLayoutParams(),
                measureMode);
        if (comparison <= 0) {
            return 0;
        }
        comparison = comparePriority(childParam, (PriorityLayoutParams) children
                .get(lastIndex).getLayoutParams(), measureMode);
        if (comparison >= 0) {
            return lastIndex + 1;
        }
        // With two entries and the child strictly between them, the only slot left is between
        // them.
        if (1 == lastIndex) {
            return lastIndex;
        }
        final int middleIndex = (lastIndex + 0) / 2;
        comparison = comparePriority(childParam,
                (PriorityLayoutParams) children.get(middleIndex)
                        .getLayoutParams(), measureMode);
        if (comparison == 0) {
            return middleIndex;
        } else if (comparison < 0) {
            return findInsertIndex(child, children.subList(0, middleIndex),
                    measureMode);
        } else {
            // The upper sublist starts at middleIndex, so its local result is shifted by
            // middleIndex to index the full list.
            return middleIndex
                    + findInsertIndex(child, children.subList(middleIndex,
                            lastIndex + 1), measureMode);
        }
    }

    /**
     * The sign of the difference orders the two params by measurePriority, or by layoutOrder for
     * any other mode.
     */
    private static int comparePriority(PriorityLayoutParams child1,
            PriorityLayoutParams child2, int measureMode) {
        return (measureMode == COMPARE_BY_MEASURE_PRIORITY) ? child1.measurePriority
                - child2.measurePriority
                : child1.layoutOrder - child2.layoutOrder;
    }

    /**
     * measureMode is never reassigned, so every measure pass goes through measureByPriority.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (measureMode == MEASURE_MODE_NONE) {
            measureByPriority(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Used width starts at the horizontal padding and grows as children are accepted, highest
     * priority first. Each child is offered the width still left, because the used width is passed
     * to getChildMeasureSpec as padding. The first child that no longer fits stops the loop, and
     * it and every lower-priority child lose their measure flag. Height is the vertical padding
     * plus the tallest accepted child with its vertical margins. GONE children are skipped in both
     * loops and keep whatever flag they had.
     */
    private void measureByPriority(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        MeasureSpec.getSize(heightMeasureSpec);

        // Despite its name, this holds the width already used, and it becomes the measured width.
        int availableWidth = getPaddingLeft() + getPaddingRight();
        final int availableHeight = getPaddingBottom() + getPaddingTop();
        int realHeight = availableHeight;
        int childIndex = childrenByMeasure.size() - 1;
        // When the spec size is no larger than the horizontal padding, this loop never runs and
        // every child ends up unflagged.
        while (childIndex >= 0 && availableWidth < widthSpecSize) {
            final View child = childrenByMeasure.get(childIndex);
            if (child.getVisibility() == View.GONE) {
                childIndex--;
                continue;
            }
            final PriorityLayoutParams childParam = (PriorityLayoutParams) child
                    .getLayoutParams();
            // The fit test adds the declared layout width. WRAP_CONTENT and MATCH_PARENT are
            // negative constants, so for such children only the margins are really tested before
            // measuring.
            if (availableWidth + childParam.leftMargin + childParam.rightMargin
                    + childParam.width > widthSpecSize) {
                break;
            }
            availableWidth += childParam.leftMargin + childParam.rightMargin;
            child.measure(
                    getChildMeasureSpec(widthMeasureSpec, availableWidth,
                            childParam.width),
                    getChildMeasureSpec(
                            heightMeasureSpec,
                            availableHeight + childParam.topMargin
                                    + childParam.bottomMargin, childParam.height));
            childParam.measureFlags |= 0x1;
            availableWidth += child.getMeasuredWidth();
            realHeight = Math.max(child.getMeasuredHeight() + availableHeight
                    + childParam.topMargin + childParam.bottomMargin,
                    realHeight);
            childIndex--;
        }
        // Every child from the stopping point down in priority is marked unfitted so that onLayout
        // hides it.
        while (childIndex >= 0) {
            final View view = childrenByMeasure.get(childIndex);
            if (view.getVisibility() == View.GONE) {
                childIndex--;
                continue;
            }
            final PriorityLayoutParams lp = (PriorityLayoutParams) view
                    .getLayoutParams();
            lp.measureFlags &= ~0x1;
            childIndex--;
        }
        // resolveSize then takes the exact size under EXACTLY or clamps to the parent's limit
        // under AT_MOST.
        final int width = Math.max(availableWidth, getSuggestedMinimumWidth());
        final int height = Math.max(realHeight, getSuggestedMinimumHeight());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    /**
     * Places fitted children left to right in layoutOrder, advancing by each child's margins and
     * measured width; the row always starts at the left padding.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int frameHeight = b - t;
        int availableLeft = getPaddingLeft();
        final int count = childrenByLayout.size();
        for (int i = 0; i < count; i++) {
            final View child = childrenByLayout.get(i);
            final PriorityLayoutParams lp = (PriorityLayoutParams) child
                    .getLayoutParams();
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            if ((lp.measureFlags & 0x1) == 0) {
                // Children dropped during measurement get a zero-size frame so they do not draw in
                // a stale position.
                child.layout(0, 0, 0, 0);
                continue;
            }
            availableLeft += lp.leftMargin;
            int childTop;
            if (lp.gravityTop) {
                childTop = getPaddingTop() + lp.topMargin;
            } else if (lp.gravityBottom) {
                childTop = frameHeight - getPaddingBottom() - lp.bottomMargin
                        - child.getMeasuredHeight();
            } else {
                // Centring uses the full frame height and ignores padding and margins.
                childTop = (frameHeight - child.getMeasuredHeight()) / 2;
            }
            child.layout(availableLeft, childTop, availableLeft
                    + child.getMeasuredWidth(), childTop
                    + child.getMeasuredHeight());
            availableLeft += child.getMeasuredWidth() + lp.rightMargin;
        }
    }

    /**
     * generateLayoutParams(AttributeSet) delegates here, so inflated children receive the
     * priority, order and gravity attributes.
     */
    public PriorityLayoutParams createLayoutParams(AttributeSet attributeSet) {
        return new PriorityLayoutParams(getContext(), attributeSet);
    }

    protected PriorityLayoutParams createDefaultLayoutParams() {
        return new PriorityLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return createDefaultLayoutParams();
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(
            ViewGroup.LayoutParams layoutParams) {
        return new PriorityLayoutParams(layoutParams);
    }

    /**
     * Params of any other type are converted by generateLayoutParams, which keeps the casts in
     * measure and layout valid.
     */
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams layoutParams) {
        return layoutParams instanceof PriorityLayoutParams;
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attributeSet) {
        return createLayoutParams(attributeSet);
    }

    /**
     * Returning false lets the pressed state show at once, since this layout does not scroll.
     */
    @Override
    public boolean shouldDelayChildPressedState() {
        return false;
    }

}
