/*
 * Shows the voice player's controls (a play/pause button, a page seek bar with a floating page
 * tip, countdown and speed labels, and previous/next chapter buttons) and forwards taps and seeks
 * to a presenter. The presenter pushes state back through the display setters. The playing flag
 * changes only in setPlayingStatus, and onClick reads it to decide between pause and play. While
 * the user drags, the tip is shown, re-measured and moved under the thumb, and progress updates
 * from playback are ignored. Releasing the thumb hides the tip and asks the presenter to seek.
 * onThemeChanged swaps colors, backgrounds and animation resources between day and night variants.
 */
package com.bravadex.tmreader.business.voice.catalog;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.bravadex.android.menu.CatalogView;
import com.bravadex.android.menu.CatalogViewListener;
import com.bravadex.android.menu.CatalogViewService;
import com.bravadex.android.menu.CatalogViewStyle;
import com.bravadex.tmreader.reader.model.CatalogViewDownloadInfo;
import com.melnetro.android.main.R;

public class CatalogDrawerView extends RelativeLayout implements CatalogViewListener, CatalogContract.DrawerView {
    private CatalogView catalogView;
    private DrawerLayout drawerLayout;
    private CatalogContract.Presenter presenter;
    /**
     * True from showDrawer until the drawer reports that it has opened or closed; while it is set,
     * back presses are swallowed without any action.
     */
    private boolean drawerOpening;
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children receive touches only while the drawer is open. Otherwise false is returned
        // without dispatching, which leaves the touch to views beneath this one.
        return (drawerLayout != null ? drawerLayout.isDrawerOpen(catalogView) : false) && super.dispatchTouchEvent(ev);
    }
    public CatalogDrawerView(Context context) {
        this(context, null);
    }

    public CatalogDrawerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CatalogDrawerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
        // setupListeners uses drawerLayout and catalogView, so it must run after init has found
        // them.
        setupListeners();
    }

    public CatalogDrawerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
        setupListeners();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is acted on only on key down, so the matching key up goes on to normal dispatch.
        // This view gets keys while it holds focus, which showDrawer and onDrawerOpened request.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (drawerOpening) {
                return true;
            } else if (drawerLayout.isDrawerOpen(catalogView)) {
                // closeDrawer also tells the presenter that the catalog closed.
                closeDrawer();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    private void setupListeners() {
        drawerLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Any finger-down on the drawer layout closes open drawers. Returning
                        // false lets the same event continue to normal touch handling.
                        drawerLayout.closeDrawers();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        drawerLayout.setScrimColor(0x66000000);
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                drawerOpening = false;
                // Holding focus lets dispatchKeyEvent see the back key while the catalog is
                // visible.
                CatalogDrawerView.this.requestFocus();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                drawerOpening = false;
                // Giving up focus means back presses are no longer caught once the catalog is
                // gone.
                CatalogDrawerView.this.clearFocus();
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        catalogView.setCatalogViewListener(this);
    }

    public void showDrawer() {
        // Focus is taken before the drawer starts opening so that a back press during the slide is
        // caught. setFocusableInTouchMode in init lets this request succeed in touch mode.
        requestFocus();
        drawerOpening = true;
        if (catalogView != null) {
            // The catalog content is refreshed before it slides into view.
            catalogView.refresh();
        }
        if (drawerLayout != null) {
            drawerLayout.openDrawer(catalogView);
        }
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.voice_category_drawer_layout, this);
        catalogView = (CatalogView) findViewById(R.id.voice_catalog_view);
        drawerLayout = (DrawerLayout) findViewById(R.id.voice_drawer_view_layout);
        setFocusableInTouchMode(true);
        setFocusable(true);
    }

    @Override
    public void setPresenter(CatalogContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onThemeChanged(int oldTheme) {

    }

    public void setCatalogStyle(CatalogViewStyle style) {
        catalogView.setCatalogStyle(style);
    }

    @Override
    public void refreshCatalog() {
        catalogView.refresh();
    }

    @Override
    public void onCatalogItemSelected(int chapter_id) {
        if (presenter != null) {
            presenter.onChapterSelected(chapter_id);
        }
        // The drawer is closed only after the presenter has handled the chapter.
        closeDrawer();
    }

    @Override
    public void onCatalogDownloadClicked() {
        if (presenter != null) {
            presenter.onDownloadClicked();
        }
    }

    @Override
    public void onCatalogPrevious() {
        if (presenter != null) {
            presenter.onCatalogPrevious();
        }
    }

    @Override
    public void onDownloadInfoChanged(CatalogViewDownloadInfo info) {
        if (presenter != null) {
            presenter.onDownloadInfoChanged(info);
        }
    }

    @Override
    public void closeDrawer() {
        // The open check avoids a redundant close. The presenter is still notified below even when
        // the drawer was not open.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(catalogView)) {
            drawerLayout.closeDrawer(catalogView);
        }
        if (presenter != null) {
            presenter.onCatalogClosed();
        }
    }

    @Override
    public void onCatalogDismissed() {
        if (presenter != null) {
            presenter.onCatalogDismissed();
        }
    }
    public CatalogViewService getCatalogViewService() {
        // The catalog view itself serves as the service object.
        return catalogView;
    }
}
