package com.bravadex.android.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;

public final class ViewAnimator {

    /**
     * Callback fired from the animation's end, after any hide has been applied.
     */
    public interface AnimationEndListener {
        void onAnimationEnd();
    }

    /**
     * slide in or out the view
     * 
     * @param view
     *            the view to be operated
     * @param show
     *            true means to show, false means to hide
     * @param slideFromBottom
     *            true means slide in from bottom, false means top
     * @return true if slide operation is applied, false for failed.
     */
    public static boolean slideView(final View view, final boolean show,
            final boolean slideFromBottom, final AnimationEndListener listener) {

        // Returns false without touching the view or calling the listener when it is null or
        // detached.
        if (view == null) {
            return false;
        }

        final View parent = (ViewGroup) view.getParent();
        if (parent == null) {
            return false;
        }

        // A running animation is never interrupted. The call returns false, and this call's
        // listener is never invoked.
        final Animation existAni = view.getAnimation();
        if (existAni != null && !existAni.hasEnded()) {
            // animation is playing, ignored
            return false;
        }

        Animation ani;
        if (show) {
            // Made visible before the animation starts so the slide-in is drawn from its first
            // frame.
            view.setVisibility(View.VISIBLE);
            int height;
            if (slideFromBottom) {
                // Distance from the view's top to the parent's bottom. With parent height 800 and
                // top 600, the view starts 200 px lower and slides up to 0.
                height = parent.getHeight() - view.getTop();
            } else {
                height = view.getBottom();
            }

            // A view that has not been laid out yet (for example one that was GONE) reports 0. Its
            // unconstrained measured height is used instead, so it still slides rather than
            // popping in.
            if (height == 0) {
                view.measure(MeasureSpec.makeMeasureSpec(0,
                        MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(
                        0, MeasureSpec.UNSPECIFIED));
                height = view.getMeasuredHeight();
            }

            final int direction = slideFromBottom ? 1 : -1;
            ani = new TranslateAnimation(0, 0, direction * height, 0);
            ani.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (listener != null) listener.onAnimationEnd();
                }
            });
        } else {
            // When slideFromBottom is true, hiding moves the view up by its bottom edge. With
            // bottom 100, it ends at -100, just off the top.
            final int offsetY = slideFromBottom ? view.getBottom()
                    : parent.getHeight() - view.getTop();

            final int direction = slideFromBottom ? -1 : 1;
            ani = new TranslateAnimation(0, 0, 0, direction * offsetY);
            ani.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hidden only at the end, so the view stays visible while it slides out.
                    view.setVisibility(View.GONE);
                    if (listener != null) listener.onAnimationEnd();
                }
            });
        }

        ani.setDuration(250);
        ani.setInterpolator(new AccelerateDecelerateInterpolator());
        view.startAnimation(ani);
        return true;
    }

    /**
     * fade in or out the view
     * 
     * @param view
     *            the view to be operated
     * @param show
     *            true means to show, false means to hide
     * @return true if fade operation is applied, false for failed.
     */
    public static boolean fadeView(final View view, final boolean show, final AnimationEndListener listener) {

        if (view == null) {
            return false;
        }

        final View parent = (ViewGroup) view.getParent();
        if (parent == null) {
            return false;
        }

        final Animation existAni = view.getAnimation();
        if (existAni != null && !existAni.hasEnded()) {
            return false;
        }

        Animation ani;
        if (show) {
            view.setVisibility(View.VISIBLE);

            ani = new AlphaAnimation(0.0f, 1.0f);
            ani.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (listener != null) listener.onAnimationEnd();
                }
            });
        } else {
            ani = new AlphaAnimation(1.0f, 0.0f);
            ani.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // With a listener, hiding is left to it and the view stays VISIBLE after
                    // fading. Without one, the view becomes GONE.
                    if (listener != null) listener.onAnimationEnd();
                    else view.setVisibility(View.GONE);
                }
            });
        }

        ani.setDuration(250);
        ani.setInterpolator(new AccelerateDecelerateInterpolator());
        view.startAnimation(ani);
        return true;
    }

    /**
     * check if screen point (x, y) in the view or not.
     * 
     * @param view
     *            the view to be tested
     * @param x
     *            the x coordinate of screen point
     * @param y
     *            the y coordinate of screen point
     * @return true if point (x, y) in view
     */
    public static boolean isPointInView(View view, int x, int y) {
        if (view == null) {
            return false;
        }

        // Bounds are in window coordinates, so x and y must be in the same window's coordinates. A
        // zero-width or zero-height view never contains a point.
        int[] location = new int[2];
        view.getLocationInWindow(location);
        int left = location[0];
        int top = location[1];
        int right = left + view.getWidth();
        int bottom = top + view.getHeight();

        Rect rect = new Rect(left, top, right, bottom);
        return rect.contains(x, y);
    }
}
