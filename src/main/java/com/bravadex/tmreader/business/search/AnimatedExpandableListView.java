/*
 * Adds height animations to group expand and collapse. While a group animates, its GroupState puts
 * it in a mode where the adapter reports lastChildIndex + 1 rows: the earlier rows are
 * zero-height, and the last row is one ChildContainer that holds the real children. An
 * ExpandAnimation grows or shrinks that container. When the animation ends the group leaves that
 * mode; after a collapse, collapseGroup also runs and drops the state. Subclasses supply real
 * children through getRealChildrenCount and getRealChildView.
 */
package com.bravadex.tmreader.business.search;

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
	private AnimatedExpandableListAdapter animatedAdapter;

	public AnimatedExpandableListView(Context context) {
		super(context);
	}

	public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AnimatedExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Each detach override passes outgoing rows through recycleCollapsedChild first, so a
	 * container whose group has left animation mode is emptied before the list can reuse it.
	 */
	@Override
	protected void detachAllViewsFromParent() {
		for (int i = getChildCount() - 1; i >= 0; --i)
			recycleCollapsedChild(getChildAt(i));

		super.detachAllViewsFromParent();
	}

	@Override
	protected void detachViewFromParent(View child) {
		recycleCollapsedChild(child);
		super.detachViewFromParent(child);
	}

	@Override
	protected void detachViewFromParent(int index) {
		recycleCollapsedChild(getChildAt(index));
		super.detachViewFromParent(index);
	}

	@Override
	protected void detachViewsFromParent(int start, int count) {
		for (int i = start + count - 1; i >= start; --i)
			recycleCollapsedChild(getChildAt(i));

		super.detachViewsFromParent(start, count);
	}

	/**
	 * Maps the row back to its group. If that group is no longer in animation mode, the container
	 * drops its real children and its bound state.
	 */
	private void recycleCollapsedChild(View child) {
		if (child instanceof ChildContainer) {
			long position = getExpandableListPosition(getPositionForView(child));
			int groupPosition = getPackedPositionGroup(position);
			if (!animatedAdapter.isGroupExpanded(groupPosition))
				((ChildContainer) child).clearViews();
		}
	}

	/**
	 * Removing the state makes the adapter treat the group as not animating; a fresh state is
	 * created on the next lookup.
	 */
	@Override
	public boolean collapseGroup(int groupPos) {
		if (animatedAdapter != null) {
			animatedAdapter.removeGroupState(groupPos);
		}
		return super.collapseGroup(groupPos);
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);

		if (!(adapter instanceof AnimatedExpandableListAdapter))
			throw new ClassCastException(adapter + " must implement AnimatedExpandableListAdapter");

		this.animatedAdapter = (AnimatedExpandableListAdapter) adapter;
		animatedAdapter.attachListView(this);
	}

	/**
	 * The last group on API 14+ uses the platform's animated expandGroup. A group whose header row
	 * is on screen but reaches the list's bottom edge expands without animation and clears any
	 * stored height. Every other case enters animation mode from child 0 before expanding, so the
	 * container grows from 0.
	 */
	public boolean expandGroupAnimated(int groupPos) {
		boolean isLastGroup = groupPos == animatedAdapter.getGroupCount() - 1;
		if (isLastGroup && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			return expandGroup(groupPos, true);

		long pos = getPackedPositionForGroup(groupPos);
		int flatPos = getFlatListPosition(pos);

		if (flatPos != -1) {
			int childIndex = flatPos - getFirstVisiblePosition();
			if (childIndex >= 0 && childIndex < getChildCount()) {
				View child = getChildAt(childIndex);
				// 分组位于列表底部之外时不做动画
				if (child.getBottom() >= getBottom()) {
					animatedAdapter.resetAnimatedHeight(groupPos);
					return expandGroup(groupPos);
				}
			}

		}

		animatedAdapter.prepareExpand(groupPos, 0);
		return expandGroup(groupPos);
	}

	/**
	 * The list collapses at once when the header is on screen but touches the bottom edge, or when
	 * the header is off screen. Otherwise the group enters collapse mode, and the real
	 * collapseGroup runs only when the animation ends.
	 */
	public boolean collapseGroupAnimated(int groupPos) {
		long pos = getPackedPositionForGroup(groupPos);
		int flatPos = getFlatListPosition(pos);

		if (flatPos != -1) {
			int childIndex = flatPos - getFirstVisiblePosition();
			if (childIndex >= 0 && childIndex < getChildCount()) {
				View child = getChildAt(childIndex);
				if (child.getBottom() >= getBottom()) {
					return collapseGroup(groupPos);
				}
			} else {
				return collapseGroup(groupPos);
			}
		}

		// If the first visible row is a child of this group, say child 5, the container starts at
		// child 5 so the shrinking content begins with what is on screen; otherwise it starts at
		// child 0.
		pos = getExpandableListPosition(getFirstVisiblePosition());
		int tempChildPos = getPackedPositionChild(pos);
		int tempGroupPos = getPackedPositionGroup(pos);

		int basePos;
		if (tempChildPos != -1 && tempGroupPos == groupPos) {
			basePos = tempChildPos;
		} else {
			basePos = 0;
		}

		animatedAdapter.prepareCollapse(groupPos, basePos);
		animatedAdapter.notifyDataSetChanged();
		// This is the list's own flag, still true here, since collapseGroup runs only at the end
		// of the animation.
		return isGroupExpanded(groupPos);
	}

	/**
	 * Adapter base that replaces a group's children with one animated container while its
	 * GroupState is in animation mode, and otherwise passes calls through to the real-children
	 * methods. setAdapter supplies the list reference used for the animation duration.
	 */
	public abstract static class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {
		private AnimatedExpandableListView listView;
		private SparseArray<GroupState> groupStates = new SparseArray<GroupState>();

		private void attachListView(AnimatedExpandableListView listView) {
			this.listView = listView;
		}

		/**
		 * Creates the state lazily, so any lookup, even a read, adds an entry that starts outside
		 * animation mode.
		 */
		private GroupState getGroupState(int groupPos) {
			GroupState state = groupStates.get(groupPos);
			if (state == null) {
				state = new GroupState();
				groupStates.put(groupPos, state);
			}
			return state;
		}

		private void removeGroupState(int groupPos) {
			groupStates.remove(groupPos);
		}

		/**
		 * True only while the group is in animation mode (set by both prepare methods, cleared by
		 * markGroupCollapsed or state removal), not whether the list shows the group open.
		 */
		public boolean isGroupExpanded(int groupPosition) {
			GroupState state = getGroupState(groupPosition);
			return state.expanded;
		}

		public void resetAnimatedHeight(int groupPosition) {
			GroupState state = getGroupState(groupPosition);
			state.animatedHeight = -1;
		}

		/**
		 * Both prepare methods set expanded to true; animatingExpand holds the direction, and
		 * aniBaseChildPos becomes the first child placed in the container.
		 */
		private void prepareExpand(int groupPosition, int aniBaseChildPos) {
			GroupState state = getGroupState(groupPosition);
			state.expanded = true;
			state.lastChildIndex = aniBaseChildPos;
			state.animatingExpand = true;
		}

		private void prepareCollapse(int groupPosition, int aniBaseChildPos) {
			GroupState state = getGroupState(groupPosition);
			state.expanded = true;
			state.lastChildIndex = aniBaseChildPos;
			state.animatingExpand = false;
		}

		private void markGroupCollapsed(int groupPosition) {
			GroupState state = getGroupState(groupPosition);
			state.expanded = false;
		}

        /**
         * Type 0 is reserved for the container and real child types are shifted up by one, so the
         * list never recycles a container as a real child or the reverse.
         */
        @Override
        public final int getChildType(int groupPosition, int childPosition) {
            GroupState state = getGroupState(groupPosition);
            if (state.expanded) {
                return 0;
            } else {
                return getBaseChildType(groupPosition, childPosition) + 1;
            }
        }

        @Override
        public final int getChildTypeCount() {
            return getBaseChildTypeCount() + 1;
        }

        public int getBaseChildType(int groupPosition, int childPosition) {
            return 0;
        }

        public int getBaseChildTypeCount() {
            return 1;
        }

        protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
            return new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
        }

        /**
         * In animation mode, fills one container with real children from lastChildIndex on and
         * starts a height animation on it. An expand goes from 0 up to their total height; a
         * collapse goes from the stored or measured height down to 0.
         */
        @Override
		public final View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, final ViewGroup parent) {
			final GroupState groupState = getGroupState(groupPosition);
            if (groupState.expanded) {

                View itemContainer = convertView;
                if (!(itemContainer instanceof ChildContainer)) {
                    itemContainer = new ChildContainer(parent.getContext());
                    itemContainer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
                }


                // Rows before the base child come back as zero-height containers, so the group
                // keeps its reported row count.
                if (childPosition < groupState.lastChildIndex) {
                    itemContainer.getLayoutParams().height = 0;
                    return itemContainer;
                }

                final ExpandableListView expandListView = (ExpandableListView) parent;
                final ChildContainer container = (ChildContainer) itemContainer;

                // A container already bound to this state is filled and may be mid-animation;
                // rebuilding it would restart the animation.
                if (container.groupState == groupState) {
                    return itemContainer;
                }
                container.clearViews();
                container.bind(groupState, expandListView.getDivider(), parent.getMeasuredWidth(), expandListView.getDividerHeight());

                final int widthMS = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
                final int heightMS = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                final int totalHeight = parent.getHeight();
                int margin = 0;

                final int realChildrenCount = getRealChildrenCount(groupPosition);
                int childCount = realChildrenCount;
                for (int i = groupState.lastChildIndex; i < childCount; i++) {
                    final boolean isLastChild2 = i == realChildrenCount - 1;
                    final View child = getRealChildView(groupPosition, i, isLastChild2, null, parent);

                    AbsListView.LayoutParams lp = (AbsListView.LayoutParams) child.getLayoutParams();
                    if (lp == null) {
                        lp = (AbsListView.LayoutParams) generateDefaultLayoutParams();
                        child.setLayoutParams(lp);
                    }

                    int lpHeight = lp.height;

                    int childHeightMs;
                    if (lpHeight > 0) {
                        childHeightMs = View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY);
                    } else {
                        childHeightMs = heightMS;
                    }
                    child.measure(widthMS, childHeightMs);
                    margin += child.getMeasuredHeight();
                    // Measuring stops once the summed heights reach the list's height. E.g. an
                    // 800-pixel list with 300-pixel children adds three (300, 600, 900) and ends
                    // with margin 900.
                    if (margin >= totalHeight) {
                        container.addChildView(child);
                        break;
                    }

                    container.addChildView(child);
                }

                // The tag records the animation running on this container (1 expand, 2 collapse, 0
                // or unset none), so a rebind during it doesn't start the same one again.
                final Object tag = container.getTag();
                int aniType = 0;
                if (tag != null) {
                    aniType = (int) tag;
                }

                int aniDuration = listView.getAnimationDuration();
                if (groupState.animatingExpand && aniType != 1) {
                    final ExpandAnimation expandAnimation = new ExpandAnimation(container, 0, margin, groupState);
                    expandAnimation.setDuration(aniDuration);
                    expandAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Leaving animation mode makes the adapter return the real children
                            // again; the list keeps the group expanded.
                            markGroupCollapsed(groupPosition);
                            notifyDataSetChanged();
                            container.setTag(0);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    container.startAnimation(expandAnimation);
                    container.setTag(1);
                } else if (!groupState.animatingExpand && aniType != 2) {
                    // -1 means no earlier height is known. A height left by an unfinished expand
                    // is kept, so if the expand reached 400 of 900, the collapse runs 400 to 0.
                    if (groupState.animatedHeight == -1) {
                        groupState.animatedHeight = margin;
                    }
                    final ExpandAnimation expandAnimation = new ExpandAnimation(container, groupState.animatedHeight, 0, groupState);
                    expandAnimation.setDuration(aniDuration);
                    expandAnimation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The overridden collapseGroup removes the group's state and closes
                            // the group in the list; the captured state's height is cleared
                            // afterwards.
                            markGroupCollapsed(groupPosition);
                            expandListView.collapseGroup(groupPosition);
                            notifyDataSetChanged();
                            groupState.animatedHeight = -1;
                            container.setTag(0);
                        }
                    });
                    container.startAnimation(expandAnimation);
                    container.setTag(2);
                }
                return itemContainer;
            } else {
				return getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
			}
		}

		/**
		 * In animation mode the count is lastChildIndex + 1: zero-height rows before the base
		 * child, then the container.
		 */
		@Override
		public final int getChildrenCount(int groupPosition) {
			GroupState state = getGroupState(groupPosition);
			if (state.expanded) {
				return state.lastChildIndex + 1;
			} else {
				return getRealChildrenCount(groupPosition);
			}
		}

		public abstract int getRealChildrenCount(int groupPosition);

		public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);
	}

	/**
	 * expanded marks animation mode, animatingExpand its direction, lastChildIndex the first child
	 * in the container, and animatedHeight the latest animated height, -1 when unknown.
	 */
	private static class GroupState {
		boolean expanded             = false;
		boolean animatingExpand      = false;
		int     lastChildIndex;
		int     animatedHeight = -1;
	}

	private int getAnimationDuration() {
		return 300;
	}

	/**
	 * Row view stacking an animating group's real children under the list's divider;
	 * ExpandAnimation drives its height through its layout params.
	 */
	private static class ChildContainer extends ViewGroup {
		private GroupState groupState;
		private Drawable   divider;
		private int        dividerWidth;
		private int        dividerHeight;

		public ChildContainer(Context context) {
			super(context);
		}

		public void bind(GroupState groupState, Drawable divider, int dividerWidth, int dividerHeight) {
			this.groupState = groupState;
			this.divider = divider;
			if (divider != null) {
				this.dividerWidth = dividerWidth;
				this.dividerHeight = dividerHeight;
				divider.setBounds(0, 0, dividerWidth, dividerHeight);
			}
		}

		/**
		 * A view can have only one parent, so it leaves any previous one first; addViewInLayout
		 * adds it without requesting another layout while rows are being built.
		 */
		public void addChildView(View child) {
			if (child.getParent() != null) {
				((ViewGroup) child.getParent()).removeView(child);
			}
			addViewInLayout(child, -1, child.getLayoutParams(), true);
		}

		/**
		 * Stacks children at their measured sizes with dividerHeight between them; heights 300 and
		 * 300 with a 2-pixel divider give tops 0 and 302.
		 */
		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int childCount = getChildCount();
			int margin = 0;
			for (int i = 0; i < childCount; i++) {
				View child = getChildAt(i);
				child.layout(0, margin, child.getMeasuredWidth(), margin + child.getMeasuredHeight());
				margin += child.getMeasuredHeight() + dividerHeight;
			}
		}

		public void clearViews() {
			groupState = null;
			removeAllViewsInLayout();
		}

		@Override
		public void dispatchDraw(Canvas canvas) {
			super.dispatchDraw(canvas);
			if (divider != null) {
				int restoreCount = canvas.save();

				divider.setBounds(0, 0, dividerWidth, dividerHeight);

				int childCount = getChildCount();
				for (int i = 0; i < childCount; i++) {
					View child = getChildAt(i);
					canvas.translate(0, child.getBottom() - dividerHeight);
					divider.draw(canvas);
					canvas.translate(0, -(child.getBottom() - dividerHeight));
				}
				canvas.restoreToCount(restoreCount);
			}
		}
	}

	/**
	 * Animates a view's layout height linearly and copies each height into the group state, so a
	 * collapse started mid-expand begins at the current height.
	 */
	private static class ExpandAnimation extends Animation {
		private int        startHeight;
		private int        deltaHeight;
		private View       view;
		private GroupState state;

		private ExpandAnimation(View view, int startHeight, int endHeight, GroupState state) {
			this.startHeight = startHeight;
			this.deltaHeight = endHeight - startHeight;
			this.view = view;
			this.state = state;
			view.getLayoutParams().height = startHeight;
			view.requestLayout();

		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation transformation) {
			super.applyTransformation(interpolatedTime, transformation);
			// E.g. start 900, end 0: at 0.5 the height is 900 + (int)(-450) = 450. The final frame
			// sets the exact end height.
			if (interpolatedTime < 1.0f) {
				int newHeight = startHeight + (int) (deltaHeight * interpolatedTime);
				view.getLayoutParams().height = newHeight;
				state.animatedHeight = newHeight;
				view.requestLayout();

			} else {
				int newHeight = startHeight + deltaHeight;
				view.getLayoutParams().height = newHeight;
				state.animatedHeight = newHeight;
				view.requestLayout();
			}
		}
	}
}
