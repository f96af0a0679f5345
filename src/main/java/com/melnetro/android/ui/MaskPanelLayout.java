/*
 * A full-size container that shows a panel child over a mask and hides it with an animation when
 * the mask is tapped, or when back is pressed if autoClose is on. setPanelVisible is the single
 * entry point. Without animation it sets visibility at once and cancels a pending hide. With
 * animation it runs AnimatorUtils' in or out animation on the panel and ignores new animated
 * requests while one runs. The panel comes from setPanelView or from the panel id attribute after
 * inflation.
 */
package com.melnetro.android.ui;

import android.animation.Animator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.bravadex.tmreader.ui.R;
import com.melnetro.android.util.AnimatorUtils;
import com.melnetro.android.util.ClickGuard;

/**
 * 带有遮罩背景的浮层容器
 * <p>
 * 为浮层添加一层遮罩背景（铺满整个容器），背景点击时，自动关闭浮层；
 * 可设置点击返回键，自动关闭浮层；
 * 控件包含设置内容布局以及设置内容布局的显隐性；
 * 显隐动画使用了帮助类 {@link AnimatorUtils}
 */
public class MaskPanelLayout extends RelativeLayout {
    /**
     * 内容布局
     */
    private View panelView;
    /**
     * Id of the child used as the panel when none was set through setPanelView; 0 means none.
     */
    private int panelId;
    /**
     * When true, the back key hides the panel; it is read when the view is attached.
     */
    private boolean autoClose;
    /**
     * True from an animation's start to its end; animated requests are ignored while it is set.
     */
    private boolean animating;
    /**
     * The running exit animator, if any; its end hides the mask only while it is still current.
     */
    private Animator hideAnimator;
    /**
     * Kept as fields so the same instances can be attached and later cleared.
     */
    private OnKeyListener keyListener;
    private OnClickListener clickListener;

    public MaskPanelLayout(Context context) {
        this(context, null);
    }

    public MaskPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaskPanelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs, defStyleAttr);
        initListener();
        // setWillNotDraw(false) makes this layout run its own onDraw; the one- and two-argument
        // constructors both end here.
        setWillNotDraw(false);
    }

    public MaskPanelLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(attrs, defStyleAttr);
        initListener();
        setWillNotDraw(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Looks the panel up among the inflated children, only when setPanelView has not already
        // supplied one.
        if (panelId != 0 && panelView == null) {
            panelView = findViewById(panelId);
        }
    }

    private void readAttributes(AttributeSet attrs, int defStyleAttr) {
        TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.MaskPanelLayout, defStyleAttr, 0);
        panelId = a.getResourceId(R.styleable.MaskPanelLayout_maskPanelLayoutPanelId, 0);
        autoClose = a.getBoolean(R.styleable.MaskPanelLayout_maskPanelLayoutAutoClose, false);
        a.recycle();
    }

    private void initListener() {
        // 为了相应返回键，必须设置自身可以获得焦点。
        setFocusableInTouchMode(true);
        // 设置控件的获取焦点。
        setFocusable(true);

        keyListener = new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only a back-key ACTION_DOWN is handled; releases and other keys return false. A
                // rapid repeat caught by ClickGuard is consumed without action, and when the
                // layout is not visible the key passes on.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (ClickGuard.isFastClick()) {
                        return true;
                    }
                    if (getVisibility() == View.VISIBLE) {
                        setPanelVisible(false, true);
                        return true;
                    }
                }
                return false;
            }
        };

        clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickGuard.isFastClick()) {
                    return;
                }
                setPanelVisible(false, true);
            }
        };

        // The click listener sits on the layout itself, so taps on the mask close the panel, while
        // taps consumed by clickable views inside the panel do not reach it.
        setOnClickListener(clickListener);
    }

    protected void setEnableAutoClose(boolean enable) {
        // Changing this after attach does not add or remove the key listener until the view is
        // attached again.
        autoClose = enable;
    }

    protected void setPanelView(View panelView) {
        this.panelView = panelView;
    }

    @Override
    protected void onAttachedToWindow() {
        // The key listener is installed only if autoClose is already true at attach time;
        // detaching always removes it.
        super.onAttachedToWindow();
        // 是否可以使用返回键销毁浮层
        if (autoClose) {
            // 返回键响应器
            setOnKeyListener(keyListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        setOnKeyListener(null);
    }

    /**
     * 设置控件显隐性
     *
     * @param visible 控件的显隐性
     * @param anim    是否需要动画
     */
    public void setPanelVisible(boolean visible, boolean anim) {
        // 不需要动画时，直接设置显隐性并停止动画
        if (!anim) {
            // Visibility changes at once, the panel's view animation is cleared and any running
            // hide animator is dropped.
            setVisibility(visible ? VISIBLE : GONE);
            if (panelView != null) {
                panelView.clearAnimation();
            }
            if (hideAnimator != null) {
                Animator running = hideAnimator;
                // hideAnimator is cleared before cancel, so the end callback that cancel triggers
                // sees a different animator and does not hide a layout that was just made visible.
                hideAnimator = null;
                running.cancel();
            }
            // Cleared here so the next animated call is accepted right away.
            animating = false;
            return;
        }
        // 本身控件正在动画加载时，拒绝显隐性的操作
        if (animating) {
            return;
        }

        // 未设置控件内容布局时，不启动动画
        if (panelView == null) {
            // Without a panel there is nothing to animate, so the call changes nothing, not even
            // visibility.
            return;
        }

        // 打开控件
        if (visible) {
            setVisibility(VISIBLE);
            panelView.clearAnimation();
            // 启动手动布局
            if (panelView.getMeasuredHeight() == 0) {
                // A panel that has not been measured yet gets a layout pass requested before its
                // entry animation.
                panelView.requestLayout();
            }
            AnimatorUtils.animateIn(panelView, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The flag is raised only when the animator starts, so a second call made
                    // before that start is not blocked by it.
                    animating = true;
                }
                @Override
                public void onAnimationEnd(Animator animation) {
                    animating = false;
                }
                @Override
                public void onAnimationCancel(Animator animation) {
                }
                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            // 关闭控件
        } else {
            AnimatorUtils.animateOut(panelView, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    animating = true;
                    // Records this animator as the current hide so that its end can be matched.
                    hideAnimator = animation;
                }
                @Override
                public void onAnimationEnd(Animator animation) {
                    // A hide that was replaced or cleared in the meantime ends here without hiding
                    // the layout.
                    if (animation != hideAnimator) {
                        return;
                    }
                    hideAnimator = null;
                    // 使用完后恢复状态
                    animating = false;
                    panelView.clearAnimation();
                    setVisibility(GONE);
                }
                @Override
                public void onAnimationCancel(Animator animation) {
                }
                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }
        // 如果使用的是带有返回键取消功能的，需要获得焦点
        if (visible && autoClose) {
            // Focus lets the layout receive the back key through its key listener.
            requestFocus();
        }
    }
}
