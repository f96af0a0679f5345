/*
 * Wraps whatever content an activity sets in a DrawerLayout root and can attach one start-edge
 * side panel to it. setContentView builds the DrawerLayout and forgets any earlier panel. The
 * first hideMenu call asks the subclass for a DrawerLifecycle through createDrawerPanel, adds its
 * view and opens it on a later UI pass, while showMenu closes it. The DrawerListener callbacks and
 * onResume pass the open and closed states on to the panel's onResume and onPause. Swipe opening
 * is locked off, so the panel opens only through hideMenu.
 */
package com.bravadex.tmreader.app;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bravadex.android.utils.DisplayUtils;

/**
 * 支持添加一个侧滑Panel
 */
public abstract class BaseDrawerActivity extends BaseActivity implements DrawerLayout.DrawerListener {
    /**
     * Root that each setContentView builds anew; it is null until the first call.
     */
    private DrawerLayout drawerLayout;
    private View drawerPanelView;
    /**
     * Created lazily by attachDrawerPanel; it stays null when createDrawerPanel returns null, so
     * the next hideMenu asks again.
     */
    private DrawerLifecycle drawerPanel;

    @Override
    public void setContentView(int layoutResID) {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with no parent, so the layout root's own layout params are not applied before
        // it becomes the DrawerLayout's content child.
        View contentView = inflater.inflate(layoutResID, null);
        setContentView(contentView);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void setContentView(final View contentView) {
        // The old panel belonged to the previous DrawerLayout, so it is dropped and a new one is
        // built on the next hideMenu.
        drawerPanel = null;
        drawerPanelView = null;

        // 使用DrawerLayout作为根布局
        drawerLayout = new DrawerLayout(this);
        // 保证：在侧滑关闭状态下，正常传递产生的事件
        drawerLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //保证：在侧滑内容打开状态下，点击内容区域能够关闭侧滑
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    drawerLayout.closeDrawers();
                }
                // Returning false lets the touch go on to its normal handling after the drawer has
                // been told to close.
                return false;
            }
        });
        // 保证：在侧滑面板显示时，处理back按键关闭
        drawerLayout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    // With the panel open, back closes it through showMenu and the key is
                    // consumed; otherwise it falls through.
                    if (isMenuVisible()) {
                        showMenu();
                    } else {
                        return false;
                    }
                    return true;
                }
                return false;
            }
        });
        // Locked closed stops edge swipes from opening the drawer; openDrawer called from code
        // still opens it.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerLayout.addDrawerListener(this);
        // Alpha 0x66 is 102 of 255, so content is dimmed by about 40 percent black while the panel
        // shows.
        drawerLayout.setScrimColor(Color.parseColor("#66000000"));
        // Added with default params, so this is the content child; the drawer is told apart later
        // by its START gravity.
        drawerLayout.addView(contentView);
        super.setContentView(drawerLayout);
    }

    /**
     * 移除侧滑面板
     */
    public void removeDrawerPanel() {
        if (drawerPanelView != null && drawerLayout != null) {
            drawerLayout.removeView(drawerPanelView);
        }
        drawerPanel = null;
        drawerPanelView = null;
    }

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    private void attachDrawerPanel() {
        drawerPanel = createDrawerPanel();
        if (drawerPanel == null) {
            return;
        }
        drawerPanelView = drawerPanel.createDrawerView(this);
        if (drawerPanelView != null) {
            drawerPanelView.setPadding(0, 0, 0, 0);
            int drawerWidth = getDrawerWidth();
            DrawerLayout.LayoutParams drawerParams =
                    new DrawerLayout.LayoutParams(drawerWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            // START gravity in these params is what makes DrawerLayout treat the view as a drawer
            // rather than as content.
            drawerParams.gravity = Gravity.START;
            drawerLayout.addView(drawerPanelView, drawerParams);
        }
    }

    /**
     * 打开Panel
     */
    public void hideMenu() {
        // Attaches lazily on the first open; if the subclass returns null nothing is added and the
        // posted task below returns early.
        if (drawerPanel == null) {
            attachDrawerPanel();
        }
        if (drawerLayout != null) {
            // Opening is posted so it runs on a later pass of the UI thread's queue, after the
            // panel view just added has been attached.
            drawerLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (drawerPanelView == null || drawerPanel == null) {
                        return;
                    }
                    drawerLayout.openDrawer(drawerPanelView);
                    // The panel gets onDrawerClose right after the open is requested; onResume
                    // follows from onDrawerOpened once the drawer is fully open.
                    drawerPanel.onDrawerClose();
                }
            });
        }
    }

    /**
     * 关闭Panel
     */
    public void showMenu() {
        if (drawerLayout != null) {
            // 先分发取消事件，清除可能遗留的触摸事件
            MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0);
            drawerLayout.dispatchTouchEvent(down);
            drawerLayout.closeDrawer(Gravity.START);
        }
    }

    /**
     * Panel是否已经打开
     *
     * @return true-Panel已经打开，false-Panel没有打开
     */
    public boolean isMenuVisible() {
        if (drawerLayout != null) {
            return drawerLayout.isDrawerOpen(Gravity.START);
        }
        return false;
    }

    /**
     * 默认按照屏幕宽度*0.854来确定，取不到屏幕宽度时为250dp
     *
     * @return 侧滑面板的宽度
     */
    protected int getDrawerWidth() {
        int w = DisplayUtils.getScreenWidth(this);
        if (w > 0) {
            // Example: a screen 1080 px wide gives (int)(0.854f * 1080) = 922 px.
            return (int) (0.854f * w);
        }
        // Fallback when the width reads as 0 or less: 250 dp converted to pixels.
        return DisplayUtils.dip2px(this, 250);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same rule as the DrawerLayout key listener, here on key down: an open panel consumes
        // back and closes, and otherwise normal handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isMenuVisible()) {
                showMenu();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 创建侧滑面板
     *
     * @return DrawerLifecycle，若为null则不创建Drawer
     */
    protected abstract DrawerLifecycle createDrawerPanel();

    @Override
    public void onDrawerSlide(View view, float v) {

    }

    @Override
    public void onDrawerStateChanged(int i) {

    }

    @Override
    public void onDrawerOpened(View view) {
        if (drawerPanel != null) {
            drawerPanel.onResume();
        }
    }

    @Override
    public void onDrawerClosed(View view) {
        if (drawerPanel != null) {
            drawerPanel.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onDrawerOpened does not fire again when the activity comes back with the drawer still
        // open, so the panel is resumed here.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            if (drawerPanel != null) {
                drawerPanel.onResume();
            }
        }
    }
}
