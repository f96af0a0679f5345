/*
 * Wraps whatever content view a subclass sets inside a DrawerLayout and adds a start-side menu
 * from createDrawerMenu. setContentView builds the drawer, so drawerLayout and drawerMenu stay
 * null until it runs. Lock modes keep users from swiping the drawer open: it starts locked closed,
 * and only openDrawer opens it. While open, it stays locked open until the menu reaches its last
 * page, then unlocks so it can be swiped shut. Back, a touch-down on the layout, and closeDrawer
 * all close it, and the drawer listener callbacks pause and resume the menu.
 */
package com.bravadex.tmreader.reader.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bravadex.android.menu.MenuController;
import com.bravadex.android.menu.OnPageChangeListener;
import com.bravadex.android.utils.DisplayUtils;
import com.bravadex.tmreader.app.BaseActivity;
import com.bravadex.tmreader.reader.util.ScreenUtils;

/**
 * 可以使用一个DrawerLayout包裹内容视图.
 *
 */
public abstract class BaseDrawerActivity extends BaseActivity implements DrawerLayout.DrawerListener {
    /**
     * Created anew on each setContentView call, so calling it twice replaces the previous layout.
     */
    private DrawerLayout drawerLayout;
    /**
     * Null when the subclass returns no menu, and then no drawer view is added.
     */
    private MenuController drawerMenu;

    abstract protected View getDrawerContentView();
    abstract protected MenuController createDrawerMenu();

    @Override
    public void setContentView(int layoutResID) {
        // Inflated with no parent, so the layout's root layout_* attributes are not applied.
        setContentView(LayoutInflater.from(this).inflate(layoutResID, null));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void setContentView(View view) {
        drawerLayout = new DrawerLayout(this);
        drawerLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Closes drawers on touch-down but returns false, so the touch still reaches its
                // normal handling.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    drawerLayout.closeDrawers();
                }
                return false;
            }
        });
        drawerLayout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Reacts only to ACTION_UP of back, and only while the drawer is open.
                if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP && BaseDrawerActivity.this.isDrawerOpen()) {
                    BaseDrawerActivity.this.closeDrawer();
                    return true;
                }
                return false;
            }
        });
        // Locked closed at first, so the drawer cannot be swiped open, although openDrawer still
        // opens it.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerLayout.addDrawerListener(this);
        drawerLayout.setScrimColor(Color.parseColor("#66000000"));

        // Content is added before the menu because DrawerLayout treats its first child as the main
        // content.
        drawerLayout.addView(view);

        setupDrawerMenu();

        super.setContentView(drawerLayout);
    }

    private void setupDrawerMenu() {
        drawerMenu = createDrawerMenu();
        if (drawerMenu != null) {
            View menuView = drawerMenu.createView(this);
            if (menuView != null) {
                menuView.setPadding(0, 0, 0, 0);

                int width = getDrawerWidth();
                DrawerLayout.LayoutParams menuParams = new DrawerLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
                menuParams.gravity = GravityCompat.START;
                drawerLayout.addView(menuView, menuParams);
            }

            drawerMenu.setOnPageChangeListener(new OnPageChangeListener() {
                @Override
                public void onPageChanged(int currentPage, int totalPage) {
                    // For example, with totalPage 3, page 2 unlocks the drawer so it can be swiped
                    // closed, while pages 0 and 1 keep it locked open.
                    boolean isLastPage = currentPage == totalPage - 1;
                    if (isLastPage) {
                        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    } else {
                        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
                    }
                }
            });
        }
    }


    public void updateDrawerContentWidth() {
        View drawerContentView = getDrawerContentView();
        if (drawerContentView == null) {
            return;
        }
        // The width changes only when the view is attached and has layout params, but
        // requestLayout always runs.
        ViewGroup parent = (ViewGroup) drawerContentView.getParent();
        if (parent != null) {
            ViewGroup.LayoutParams layoutParams = drawerContentView.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = getDrawerWidth();
            }
        }
        drawerContentView.requestLayout();
    }

    public void openDrawer() {
        if (drawerLayout != null) {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    public void closeDrawer() {
        if (drawerLayout != null) {
            //强制结束当前事件流，再关闭边栏
            MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0);
            drawerLayout.dispatchTouchEvent(event);
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    public boolean isDrawerOpen() {
        if (drawerLayout != null) {
            return drawerLayout.isDrawerOpen(GravityCompat.START);
        } else {
            return false;
        }
    }

    protected int getDrawerWidth() {
        int width = ScreenUtils.getScreenWidth(this);
        if (width > 0) {
            // For example, a 1080 px screen gives (int)(1080 × 0.918) = 991 px. When no positive
            // width is reported, the fallback is 250 dp.
            return (int) (width * 0.918f);
        }

        return DisplayUtils.dip2px(this, 250);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && isDrawerOpen()) {
            closeDrawer();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // Applies the same lock rule as onPageChanged, since the menu may already be on its last
        // page when it opens.
        if (drawerMenu != null) {
            drawerMenu.onResume();
        }
        if (drawerMenu.isOnLastPage()) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
        }
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        if (drawerMenu != null) {
            drawerMenu.onPause();
        }
        // Relocking closed restores the starting state, so only openDrawer can show the drawer
        // again.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            if (drawerMenu != null) {
                drawerMenu.onResume();
            }
        }
    }

    /**
     * Returns null until setContentView has run.
     */
    protected ViewGroup getDrawerLayout() {
        return drawerLayout;
    }
}
