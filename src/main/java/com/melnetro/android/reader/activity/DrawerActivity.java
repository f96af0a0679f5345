/*
 * Base activity that wraps whatever content a subclass sets inside a DrawerLayout and adds a
 * start-side panel supplied by createDrawerPanel. setContentView builds that layout, so the drawer
 * methods act only after it has run and are no-ops before then, except onResume, which
 * dereferences the layout directly. The drawer starts locked closed, so it cannot be swiped open
 * and must be opened through openDrawer. It is unlocked only while open. The panel's onResume and
 * onPause follow drawer open and close events and activity resume.
 */
package com.melnetro.android.reader.activity;

import android.graphics.Color;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravadex.android.utils.DisplayUtils;
import com.melnetro.android.app.BaseActivity;
import com.melnetro.android.reader.business.view.DrawerPanel;
import com.melnetro.android.reader.util.ScreenUtils;

public abstract class DrawerActivity extends BaseActivity implements DrawerLayout.DrawerListener {
    /** 侧边栏布局 */
    private DrawerLayout mDrawerLayout;
    /** 侧边栏面板 */
    private DrawerPanel mDrawerPanel;

    @Override
    public void setContentView(int layoutResID) {
        // Inflates with a null parent, so the root's XML layout params are dropped before the view
        // reaches the View overload.
        setContentView(LayoutInflater.from(this).inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        // The content view is added first so it is the main content child; the panel added in
        // setupDrawerPanel becomes the drawer.
        mDrawerLayout = new DrawerLayout(this);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mDrawerLayout.setDrawerListener(this);
        // The scrim is black at alpha 0x66, about 40 percent.
        mDrawerLayout.setScrimColor(Color.parseColor("#66000000"));
        mDrawerLayout.addView(view);

        setupDrawerPanel();
        // Handing the DrawerLayout to super makes it the window's content root instead of the
        // subclass view.
        super.setContentView(mDrawerLayout);
    }

    /**
     * 设置侧边栏面板显示内容
     */
    private void setupDrawerPanel() {
        mDrawerPanel = createDrawerPanel();
        if (mDrawerPanel != null) {
            // The panel view is attached only when both the panel and its view are non-null;
            // Gravity.START is what marks it to DrawerLayout as the drawer child.
            View drawerView = mDrawerPanel.createView(this);
            if (drawerView != null) {
                drawerView.setPadding(0, 0, 0, 0);
                int panelWidth = getDrawerWidth();
                DrawerLayout.LayoutParams params = new DrawerLayout.LayoutParams(panelWidth, DrawerLayout.LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.START;
                mDrawerLayout.addView(drawerView, params);
            }
        }
    }

    /**
     * 设置页面宽度，视图未添加到父容器时不生效
     */
    public void updatePanelWidth() {
        // Applies getDrawerWidth to the layout params of the getContentView() view, but only when
        // that view already has a parent; requestLayout runs whenever the view is non-null.
        View contentView = getContentView();
        if (contentView != null) {
            ViewGroup contentViewParent = (ViewGroup) contentView.getParent();
            if (contentViewParent != null) {
                ViewGroup.LayoutParams params = contentView.getLayoutParams();
                if (params != null) {
                    params.width = getDrawerWidth();
                }
            }
            contentView.requestLayout();
        }
    }

    /**
     * 打开面板
     */
    public void openDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.openDrawer(Gravity.START);
        }
    }

    /**
     * 关闭面板
     */
    public void closeDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(Gravity.START);
        }
    }

    /**
     * 面板是否打开
     *
     * @return true 面板为打开状态，false 面板为隐藏状态
     */
    public boolean isDrawerOpen() {
        return mDrawerLayout != null ? mDrawerLayout.isDrawerOpen(Gravity.START) : false;
    }

    /**
     * 侧边栏宽度
     */
    protected int getDrawerWidth() {
        int screenWidth = ScreenUtils.getScreenWidth(this);

        // For example, a 1080 px screen gives (int)(1080 * 0.918) = 991 px; a non-positive screen
        // width falls back to 250 dp.
        return screenWidth > 0 ? (int) (screenWidth * 0.918f) : DisplayUtils.dip2px(this, 250);
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        // Nothing to do.
    }

    @Override
    public void onDrawerOpened(View view) {
        if (mDrawerPanel != null) {
            mDrawerPanel.onResume();
        }
        // Unlocking while open lets the user swipe the panel shut; onDrawerClosed locks it closed
        // again.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    @Override
    public void onDrawerClosed(View view) {
        if (mDrawerPanel != null) {
            mDrawerPanel.onPause();
        }
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    public void onDrawerStateChanged(int i) {
        // Nothing to do
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-notifies the panel when the activity resumes with the drawer still open;
        // mDrawerLayout is not null-checked, so setContentView must have run before the first
        // resume.
        if (mDrawerLayout.isDrawerOpen(Gravity.START) && mDrawerPanel != null) {
            mDrawerPanel.onResume();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;

        // Back closes an open drawer and consumes the key; any other key, or back with the drawer
        // closed, goes to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && isDrawerOpen()) {
            closeDrawer();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    /**
     * 获得侧边栏布局
     *
     * @return 侧边栏布局
     */
    protected ViewGroup getDrawerLayout() {
        return mDrawerLayout;
    }

    /**
     * 获取侧边栏面板
     *
     * @return 侧边栏面板
     */
    protected abstract DrawerPanel createDrawerPanel();

    /**
     * 获得内容布局
     *
     * @return 内容布局view
     */
    protected abstract View getContentView();
}
