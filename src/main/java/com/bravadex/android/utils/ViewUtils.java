/*
 * Null-tolerant helpers for dialogs and views; the padding, size and margin setters take -99999 in
 * any position to keep the current value, and call the View setter only when a value actually
 * changes, which avoids needless layout requests.
 */
package com.bravadex.android.utils;

import android.app.Dialog;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.ImageView;

public final class ViewUtils {

    /**
     * Dismisses only when the dialog exists and is showing.
     */
    public static void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 统一使用该接口设置padding，值未变化时不调用view.setPadding
     * 注意，指定其中一个值为-99999表示不设置
     *
     * @param view    设置的view
     */
    public static void setPadding(View view, int paddingLeft, int paddingTop, int paddingRight,
                                  int padddingBottom) {
        if (view == null) {
            return;
        }
        int left = view.getPaddingLeft();
        int top = view.getPaddingTop();
        int right = view.getPaddingRight();
        int bottom = view.getPaddingBottom();
        // Example: current padding 4,4,4,4 and a call with (-99999, 10, -99999, -99999) gives
        // 4,10,4,4; since top changed, setPadding runs once with all four values.
        paddingLeft = (paddingLeft == -99999) ? left : paddingLeft;
        paddingTop = (paddingTop == -99999) ? top : paddingTop;
        paddingRight = (paddingRight == -99999) ? right
                : paddingRight;
        padddingBottom = (padddingBottom == -99999) ? bottom
                : padddingBottom;
        if (left != paddingLeft
                || top != paddingTop
                || right != paddingRight
                || bottom != padddingBottom) {
            view.setPadding(paddingLeft, paddingTop, paddingRight, padddingBottom);
        }
    }

    /**
     * 和view.setPadding类似，统一设置LayoutParams的宽高
     * 注意，指定其中一个值为-99999表示不设置
     */
    public static void setSize(View view, int width, int height) {
        if (view == null) {
            return;
        }
        // Returns without change when the view has no LayoutParams yet, such as before it has been
        // added to a parent.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            return;
        }
        width = width == -99999 ? lp.width
                : width;
        height = height == -99999 ? lp.height
                : height;
        if (lp.width != width || lp.height != height) {
            lp.width = width;
            lp.height = height;
            // The LayoutParams are changed in place; setLayoutParams is what makes the view lay
            // itself out again with them.
            view.setLayoutParams(lp);
        }
    }

    /**
     * 设置Margin
     * 注意，指定其中一个值为-99999表示不设置
     */
    public static void setMargins(View view, int left, int top, int right, int bottom) {
        if (view == null) {
            return;
        }

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Only MarginLayoutParams carry margins; any other type, or null, returns without change.
        if (!ViewGroup.MarginLayoutParams.class
                .isInstance(layoutParams)) {
            // 不支持Margin
            return;
        }

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) layoutParams;
        left = (left == -99999) ? lp.leftMargin
                : left;
        top = (top == -99999) ? lp.topMargin
                : top;
        right = (right == -99999) ? lp.rightMargin
                : right;
        bottom = (bottom == -99999) ? lp.bottomMargin
                : bottom;
        if (lp.leftMargin != left || lp.topMargin != top
                || lp.rightMargin != right
                || lp.bottomMargin != bottom) {
            lp.leftMargin = left;
            lp.topMargin = top;
            lp.rightMargin = right;
            lp.bottomMargin = bottom;
            view.setLayoutParams(lp);
        }
    }

    /**
     * 设置visibility
     */
    public static void setVisibility(View view, int visibility) {
        // A null view and an unchanged visibility both return early, so setVisibility is only
        // called on a real change.
        boolean visibilityChanged = view != null && view.getVisibility() != visibility;
        if (!visibilityChanged) {
            return;
        }

        view.setVisibility(visibility);
    }

    /**
     * 开始动画
     */
    public static void startAnimatable(View view) {
        if (view == null) {
            return;
        }
        Animatable animatable = null;
        Class<Animatable> animatableClass = Animatable.class;
        // The background is checked first; an ImageView's own drawable is used only when the
        // background is not Animatable, and start is skipped if it is already running.
        Drawable background = view.getBackground();
        Drawable drawable = null;
        if (animatableClass.isInstance(background)) {
            animatable = (Animatable) background;
        } else if (ImageView.class.isInstance(view)) {
            drawable = ((ImageView) view).getDrawable();
            if (animatableClass.isInstance(drawable)) {
                animatable = (Animatable) drawable;
            }
        }
        if (animatable != null && !animatable.isRunning()) {
            animatable.start();
        }
    }

    /**
     * 从view当前所在的父视图中移除view
     */
    public static void removeFromParent(View v) {
        if (v == null) {
            return;
        }
        // Only ViewGroup parents are handled; a detached view, or one with another kind of parent,
        // is left alone.
        ViewParent parent = v.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(v);
        }
    }

    public static void addViewToWindow(Window window, View view) {
        if (window == null || view == null) {
            return;
        }
        // Adds the view to the window's content frame with default layout params.
        ViewGroup parent = (ViewGroup) window.findViewById(Window.ID_ANDROID_CONTENT);
        addView(parent, view, null);
    }

    public static void addView(ViewGroup parent, View child, ViewGroup.LayoutParams layoutParams) {
        if (parent == null || child == null) {
            return;
        }
        // A view can have only one parent, and addView throws if it already has one, so the child
        // is detached first; this also lets a view move between containers.
        ViewParent oldParent = child.getParent();
        if (oldParent instanceof ViewGroup) {
            ((ViewGroup) oldParent).removeView(child);
        }
        if (layoutParams == null) {
            parent.addView(child);
        } else {
            parent.addView(child, layoutParams);
        }
    }
}
