/*
 * Builds the reader drawer as a tabbed pager with up to three pages: the catalog always, then
 * notes and marks only when the presenter supports them. The presenter goes to each page, wrapped
 * in a panel callback for marks and notes. The view registers itself with the presenter so that
 * refresh and download callbacks reach the right page. The drawer lock mode follows the selected
 * page and the activity lifecycle. Each close re-themes and refreshes the pages and logs the shown
 * tab. The lock logic does nothing until createDrawerView has supplied the activity.
 */
package com.bravadex.reader.menu.drawer;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.bravadex.reader.menu.drawer.catalog.CatalogView;
import com.bravadex.reader.menu.drawer.mark.ConfirmDialog;
import com.bravadex.reader.menu.drawer.mark.MarkListView;
import com.bravadex.reader.menu.drawer.mark.label.LabelPanelCallback;
import com.bravadex.reader.menu.drawer.mark.note.NotePanelCallback;
import com.bravadex.tmreader.app.BaseDrawerActivity;
import com.bravadex.tmreader.app.DrawerLifecycle;
import com.bravadex.tmreader.common.stats.ReaderStats;
import com.bravadex.tmreader.reader.api.ReaderSettings;
import com.bravadex.tmreader.reader.menu.R;
import com.bravadex.tmreader.reader.model.CatalogViewDownloadInfo;
import com.bravadex.tmreader.reader.theme.ThemePalette;

import java.util.ArrayList;
import java.util.List;

public class DrawerView extends LinearLayout implements DrawerContract.View2, DrawerLifecycle {

    /**
     * markView and noteView are null when the presenter lacks mark or note support, and each use
     * checks for null. Whether noteView exists also shifts the tab positions.
     */
    private final MarkListView markView;
    private final MarkListView noteView;
    private Context mContext;
    private BaseDrawerActivity activity;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private View divider;
    /**
     * The last palette applied, compared by background color so that unchanged themes are skipped.
     */
    private ThemePalette theme;
    private final CatalogView catalogView;

    public DrawerView(Context context, DrawerContract.Presenter presenter) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.reader_drawer, this);
        mContext = context;
        viewPager = (ViewPager) findViewById(R.id.vp_drawer);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The lock mode depends on the page, so it is reset on every selection, and the
                // event is logged as chosen by hand.
                updateDrawerLock();
                trackTabSelected(position, true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        tabLayout = (TabLayout) findViewById(R.id.tl_tab);
        divider = findViewById(R.id.v_divider);

        catalogView = new CatalogView(getContext());
        catalogView.setDrawerPresenter(presenter);
        // The catalog page exists before this call, but the mark and note fields are still
        // unassigned here. A refresh callback made during attachView would find them null and do
        // nothing.
        presenter.attachView(this);
        if (presenter.hasMarkSupport()) {
            markView = new MarkListView(getContext());
            markView.setDrawerPresenter(new LabelPanelCallback(presenter));
        } else {
            markView = null;
        }
        if (presenter.hasNoteSupport()) {
            noteView = new MarkListView(getContext());
            noteView.setDrawerPresenter(new NotePanelCallback(presenter));
            // Only the note page hides the filter controls; the mark page keeps them.
            noteView.hideFilters();
        } else {
            noteView = null;
        }

        setupPages();
    }

    /**
     * Page order is catalog, notes, marks. The adapter titles and trackTabSelected both rely on
     * these positions, shifted by one past the catalog when there is no note page.
     */
    public void setupPages() {
        List<View> views = new ArrayList<>();
        views.add(catalogView);
        if (noteView != null) {
            views.add(noteView);
        }
        if (markView != null) {
            views.add(markView);
        }
        DrawerViewPagerAdapter drawerViewPagerAdapter = new DrawerViewPagerAdapter(getContext(), views, noteView != null);
        viewPager.setAdapter(drawerViewPagerAdapter);
        // Every other page stays inside the offscreen range, so the adapter never detaches a page
        // while switching tabs; with three pages the limit is 2.
        viewPager.setOffscreenPageLimit(views.size() - 1);

        // With only the catalog page there is nothing to switch to. The tabs, shadow and divider
        // are hidden, and the tab layout is never bound to the pager.
        if (views.size() > 1) {
            tabLayout.setupWithViewPager(viewPager);
        } else {
            tabLayout.setVisibility(GONE);
            findViewById(R.id.v_shadow).setVisibility(GONE);
            findViewById(R.id.v_divider).setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        updateDrawerLock();
    }

    @Override
    public void onPause() {
        // Before createDrawerView there is no activity to lock. Once paused, the drawer is held
        // closed until onResume reapplies the page-based mode.
        if (activity != null) {
            activity.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    @Override
    public void onDrawerClose() {
        applyTheme();
        catalogView.refreshAndScroll();
        if (markView != null) {
            markView.requestRefresh();
        }
        if (noteView != null) {
            noteView.requestRefresh();
        }
        // The tab is logged as not chosen by hand. With a single page the tab layout was never set
        // up, so its selected position is -1 and trackTabSelected logs nothing.
        trackTabSelected(tabLayout.getSelectedTabPosition(), false);
    }

    @Override
    public View createDrawerView(BaseDrawerActivity activity) {
        this.activity = activity;
        return this;
    }

    private void applyTheme() {
        ThemePalette themePalette = ReaderSettings.getInstance(mContext).getReaderTheme();
        boolean isNightMode = ReaderSettings.getInstance(mContext).isNightMode();
        if (themePalette == null) {
            return;
        }
        // Only the background color is compared, so a palette sharing the previous background is
        // not applied again. A null palette leaves the current colors in place.
        if (theme != null && theme.getBackgroundColor() == themePalette.getBackgroundColor()) {
            return;
        }
        theme = themePalette;
        tabLayout.setBackgroundResource(theme.getTintColor());
        tabLayout.setTabTextColors(ContextCompat.getColor(getContext(), themePalette.getLinkColor()),
                ContextCompat.getColor(getContext(), themePalette.getTextColor()));
        divider.setBackgroundColor(ContextCompat.getColor(getContext(), themePalette.getButtonColor()));

        if (markView != null)
            markView.applyTheme(theme, isNightMode);
        if (noteView != null)
            noteView.applyTheme(theme, isNightMode);
    }

    /**
     * The drawer can only be swiped while the last page is shown; otherwise it stays locked open.
     */
    private void updateDrawerLock() {
        if (activity == null)
            return;
        DrawerLayout layout = activity.getDrawerLayout();
        if (isLastPageSelected()) {
            layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
        }
    }

    private boolean isLastPageSelected() {
        // With one page the count is 1 and the current item is 0, so a single-page drawer is
        // always unlocked.
        return viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1;
    }

    /**
     * Catalog callbacks go straight to the catalog page; the mark and note refreshes below skip
     * pages that were not built.
     */
    @Override
    public void requestRefresh() {
        catalogView.requestRefresh();
    }

    @Override
    public void setDownloadButton(CatalogViewDownloadInfo info) {
        catalogView.setDownloadButton(info);
    }

    @Override
    public void updateDownloadInfo(CatalogViewDownloadInfo downloadInfo) {
        catalogView.updateDownloadInfo(downloadInfo);
    }

    @Override
    public void refreshBookmarks() {
        if (markView != null)
            markView.reload();
    }

    @Override
    public void refreshNotes() {
        if (noteView != null)
            noteView.reload();
    }

    @Override
    public void onDestroy() {
        // Closes whatever confirm dialog is currently open, through the dialog class's static
        // handle.
        ConfirmDialog.dismissCurrent();
    }

    /**
     * Positions map to catalog, notes and marks; without a note page the marks are at 1. Any other
     * position logs nothing.
     */
    private void trackTabSelected(int position, boolean manual) {
        // Example without notes: position 1 becomes 2 and logs the mark tab, 0 stays the catalog,
        // and -1 matches no case.
        if (position > 0 && noteView == null) {
            position++;
        }
        switch (position) {
            case 0:
                ReaderStats.logCatalogShow(manual);
                break;
            case 1:
                ReaderStats.logCatalogNoteShow(manual);
                break;
            case 2:
                ReaderStats.logCatalogMarkShow(manual);
                break;
        }
    }
}
