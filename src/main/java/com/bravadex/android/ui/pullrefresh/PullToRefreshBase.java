/*
 * Lays out the header, content and footer in a column and moves them by scrolling this view.
 * Negative padding hides the header and footer; a negative scrollY shows the header and a positive
 * one shows the footer. onInterceptTouchEvent takes over a gesture at a ready edge once it passes
 * the touch slop. onTouchEvent then scrolls by a third of the finger's travel and, on release,
 * starts a refresh or load or animates back. pullDownState and pullUpState record progress and are
 * passed to the layouts.
 */
package com.bravadex.android.ui.pullrefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * A content view with a header above it that a pull down reveals, and a footer below it that a
 * pull up (or reaching the end, with scroll loading) reveals. Released past the header's height,
 * the pull starts a refresh: the header stays shown until {@link #completeRefresh()}. The footer
 * likewise loads more until {@link #onPullUpRefreshComplete()}.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {

        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** The content moves by a third of the finger's way. */
    private static final float OFFSET_RATIO = 3.0f;
    private static final int SCROLL_DURATION = 200;

    private LoadingLayout headerLayout;
    private LoadingLayout footerLayout;
    private T refreshableView;
    private FrameLayout refreshableViewWrapper;
    private OnRefreshListener<T> refreshListener;
    private boolean pullRefreshEnabled = true;
    private boolean pullLoadEnabled = false;
    private boolean scrollLoadEnabled = false;
    private boolean hasMoreData = true;
    /**
     * Pull-down and pull-up progress are kept apart, so a refresh and a load can run at the same
     * time.
     */
    private ILoadingLayout.State pullDownState = ILoadingLayout.State.NONE;
    private ILoadingLayout.State pullUpState = ILoadingLayout.State.NONE;
    /**
     * Set in onSizeChanged from each layout's content size, and zero until the first size change.
     */
    private int headerHeight;
    private int footerHeight;
    private final int touchSlop;
    /**
     * Y of the last motion used for a delta. onInterceptTouchEvent moves it only when it acts on a
     * move, so small moves add up against the down point.
     */
    private float lastMotionY = -1;
    /**
     * Shared by both touch handlers: once onInterceptTouchEvent returns it as true, later events
     * go to onTouchEvent, which reads it on release.
     */
    private boolean pulling;
    private ValueAnimator scrollAnimator;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setOrientation(VERTICAL);
        // The header and footer are made before the content, and every factory runs inside this
        // constructor, before subclass field initializers.
        headerLayout = createHeaderLoadingLayout(context, attrs);
        footerLayout = createFooterLoadingLayout(context, attrs);
        refreshableView = createRefreshableView(context, attrs);
        refreshableViewWrapper = new FrameLayout(context);
        refreshableViewWrapper.addView(refreshableView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        addView(headerLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Height 0 with weight 1 lets the content take the room left between the header and
        // footer, until onSizeChanged gives it a fixed height.
        addView(refreshableViewWrapper, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        addView(footerLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullDown();

    protected abstract boolean isReadyForPullUp();

    protected LoadingLayout createHeaderLoadingLayout(Context context, AttributeSet attrs) {
        return new HeaderLoadingLayout(context);
    }

    protected LoadingLayout createFooterLoadingLayout(Context context, AttributeSet attrs) {
        return new LoadingLayoutBase(context);
    }

    public T getRefreshableView() {
        return refreshableView;
    }

    public LoadingLayout getHeaderLoadingLayout() {
        return headerLayout;
    }

    public LoadingLayout getFooterLoadingLayout() {
        return footerLayout;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        refreshListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public boolean isPullRefreshEnabled() {
        // A subclass factory may return null; the feature then counts as off, whatever the flag
        // says.
        return pullRefreshEnabled && headerLayout != null;
    }

    public void setPullLoadEnabled(boolean enabled) {
        pullLoadEnabled = enabled;
    }

    public boolean isPullLoadEnabled() {
        return pullLoadEnabled && footerLayout != null;
    }

    public void setScrollLoadEnabled(boolean enabled) {
        scrollLoadEnabled = enabled;
    }

    public boolean isScrollLoadEnabled() {
        return scrollLoadEnabled && footerLayout != null;
    }

    /**
     * Without more data the footer says so and loading more stops.
     */
    public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
        if (footerLayout != null) {
            footerLayout.setState(hasMoreData ? ILoadingLayout.State.RESET : ILoadingLayout.State.NO_MORE_DATA);
        }
    }

    public boolean isRefreshing() {
        return pullDownState == ILoadingLayout.State.REFRESHING;
    }

    public boolean isPullLoading() {
        return pullUpState == ILoadingLayout.State.REFRESHING;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // getContentSize measures a layout that has no height yet, so these values exist even
        // before the header and footer are first laid out.
        headerHeight = headerLayout != null ? headerLayout.getContentSize() : 0;
        footerHeight = footerLayout != null ? footerLayout.getContentSize() : 0;
        // The header and footer lie outside the view until pulled in.
        setPadding(getPaddingLeft(), -headerHeight, getPaddingRight(), -footerHeight);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) refreshableViewWrapper.getLayoutParams();
        // The content gets exactly this view's height, so it fills the view while the header and
        // footer sit in the padding. The check stops the posted relayout from repeating once the
        // height matches.
        if (lp.height != h) {
            lp.height = h;
            lp.weight = 0;
            // Posted so the relayout is requested after the current layout pass, not during it.
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With both pulls off, no gesture is ever taken from the content.
        if (!isPullRefreshEnabled() && !isPullLoadEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastMotionY = event.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = event.getY() - lastMotionY;
                // While a refresh or load runs, every move is acted on, even one under the slop.
                if (Math.abs(deltaY) > touchSlop || isRefreshing() || isPullLoading()) {
                    lastMotionY = event.getY();
                    if (isPullRefreshEnabled() && isReadyForPullDown()) {
                        // Pulling down from the top, or pushing a shown header back up.
                        pulling = deltaY > 0 || getScrollY() < 0;
                    } else if (isPullLoadEnabled() && isReadyForPullUp()) {
                        // Pulling up at the bottom, or any move while the footer still shows.
                        pulling = deltaY < 0 || getScrollY() > 0;
                    }
                }
                break;
            default:
                break;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Touches no child takes (an empty list) still start a pull.
                lastMotionY = event.getY();
                // Returning true here keeps the rest of this gesture's events coming to this view.
                return (isPullRefreshEnabled() && isReadyForPullDown())
                        || (isPullLoadEnabled() && isReadyForPullUp());
            case MotionEvent.ACTION_MOVE:
                float deltaY = event.getY() - lastMotionY;
                lastMotionY = event.getY();
                if (isPullRefreshEnabled() && isReadyForPullDown()) {
                    pulling = true;
                    // For example, a finger move of 30 px scrolls the header by 10 px.
                    pullHeaderLayout(deltaY / OFFSET_RATIO);
                    return true;
                } else if (isPullLoadEnabled() && isReadyForPullUp()) {
                    pulling = true;
                    pullFooterLayout(deltaY / OFFSET_RATIO);
                    return true;
                }
                // No edge is ready, so the move goes unhandled and a release right after it does
                // nothing.
                pulling = false;
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!pulling) {
                    return false;
                }
                pulling = false;
                // A scrollY of exactly 0 is handled on the header side whenever the top is ready.
                if (isReadyForPullDown() && getScrollY() <= 0) {
                    if (pullDownState == ILoadingLayout.State.RELEASE_TO_REFRESH) {
                        startRefreshing();
                    } else if (!isRefreshing()) {
                        setPullDownState(ILoadingLayout.State.RESET);
                        smoothScrollTo(0);
                    } else {
                        // A refresh is already running, so the header settles at its full height
                        // rather than hiding.
                        smoothScrollTo(-headerHeight);
                    }
                } else if (isReadyForPullUp()) {
                    if (pullUpState == ILoadingLayout.State.RELEASE_TO_REFRESH) {
                        startLoading();
                    } else if (!isPullLoading()) {
                        smoothScrollTo(0);
                    } else {
                        smoothScrollTo(footerHeight);
                    }
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Moves the header by delta px, where a positive delta reveals more, and sets pullDownState
     * from the pulled distance. For example, with headerHeight 150, a scrollY of -160 gives
     * RELEASE_TO_REFRESH and -150 gives PULL_TO_REFRESH.
     */
    private void pullHeaderLayout(float delta) {
        int oldScrollY = getScrollY();
        // Pushing up past the rest point clamps to 0: from scrollY -10, a delta of -12 would reach
        // +2, so the view stops at 0 instead of showing the footer.
        if (delta < 0 && oldScrollY - delta >= 0) {
            scrollTo(0, 0);
            return;
        }
        scrollBy(0, -(int) delta);
        int pulled = Math.abs(getScrollY());
        if (headerLayout != null && headerHeight > 0) {
            // Share of the header revealed; for example, 75 of 150 px gives 0.5.
            headerLayout.onPull(pulled / (float) headerHeight);
        }
        // During a refresh the state stays REFRESHING, however far the header is pulled.
        if (!isRefreshing()) {
            setPullDownState(pulled > headerHeight ? ILoadingLayout.State.RELEASE_TO_REFRESH
                    : ILoadingLayout.State.PULL_TO_REFRESH);
        }
    }

    /**
     * Mirror of pullHeaderLayout for the footer, with the opposite sign: pulling up gives a
     * negative delta and a positive scrollY.
     */
    private void pullFooterLayout(float delta) {
        int oldScrollY = getScrollY();
        // Pushing down past the rest point clamps to 0, so this path never enters the header side.
        if (delta > 0 && oldScrollY - delta <= 0) {
            scrollTo(0, 0);
            return;
        }
        scrollBy(0, -(int) delta);
        // The footer state is left alone while loading and once there is no more data, so
        // NO_MORE_DATA stays shown.
        if (footerLayout != null && !isPullLoading() && hasMoreData) {
            pullUpState = Math.abs(getScrollY()) > footerHeight ? ILoadingLayout.State.RELEASE_TO_REFRESH
                    : ILoadingLayout.State.PULL_TO_REFRESH;
            footerLayout.setState(pullUpState);
        }
    }

    private void setPullDownState(ILoadingLayout.State state) {
        // Only a real change reaches onStateChanged, so the header is not set to the same state
        // over and over.
        if (pullDownState != state) {
            pullDownState = state;
            onStateChanged(state, true);
        }
    }

    /**
     * Tells the header of a new pull-down state; fromPullY is true when the finger's pull caused it.
     */
    protected void onStateChanged(ILoadingLayout.State state, boolean fromPullY) {
        if (headerLayout != null) {
            headerLayout.setState(state);
        }
    }

    /**
     * Shows the header and tells the listener to refresh.
     */
    protected void startRefreshing() {
        // Repeated triggers while refreshing neither scroll again nor call the listener again.
        if (isRefreshing()) {
            return;
        }
        // The state is set first, so the header shows its refreshing look before the listener
        // runs.
        setPullDownState(ILoadingLayout.State.REFRESHING);
        smoothScrollTo(-headerHeight);
        if (refreshListener != null) {
            refreshListener.onPullDownToRefresh(this);
        }
    }

    /**
     * Shows the footer loading and tells the listener to load more.
     */
    protected void startLoading() {
        // Stops both repeats during a load and requests made after setHasMoreData(false).
        if (isPullLoading() || !hasMoreData) {
            return;
        }
        pullUpState = ILoadingLayout.State.REFRESHING;
        if (footerLayout != null) {
            footerLayout.setState(ILoadingLayout.State.REFRESHING);
        }
        // A footer already pulled in settles at its full height; when loading starts from
        // scrolling with scrollY at 0, nothing moves.
        if (isPullLoadEnabled() && getScrollY() > 0) {
            smoothScrollTo(footerHeight);
        }
        if (refreshListener != null) {
            refreshListener.onPullUpToRefresh(this);
        }
    }

    /**
     * The refresh is done: the header goes away.
     */
    public void completeRefresh() {
        onPullDownRefreshComplete();
    }

    public void onPullDownRefreshComplete() {
        // Does nothing unless a refresh is running, so extra calls change nothing.
        if (isRefreshing()) {
            setPullDownState(ILoadingLayout.State.RESET);
            smoothScrollTo(0);
        }
    }

    /**
     * Loading more is done: the footer goes back to rest (or says there is no more data).
     */
    public void onPullUpRefreshComplete() {
        if (isPullLoading()) {
            pullUpState = ILoadingLayout.State.RESET;
            if (footerLayout != null) {
                // If setHasMoreData(false) came during the load, the footer now says there is no
                // more data.
                footerLayout.setState(hasMoreData ? ILoadingLayout.State.RESET : ILoadingLayout.State.NO_MORE_DATA);
            }
            if (getScrollY() > 0) {
                smoothScrollTo(0);
            }
        }
    }

    private void smoothScrollTo(int y) {
        // A running animation is stopped first, so two animations do not fight over scrollY.
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }
        scrollAnimator = ValueAnimator.ofInt(getScrollY(), y);
        scrollAnimator.setDuration(SCROLL_DURATION);
        scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        scrollAnimator.start();
    }
}
