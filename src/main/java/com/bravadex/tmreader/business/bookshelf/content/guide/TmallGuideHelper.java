/*
 * Shows a one-time bookshelf guide over the first visible book cover when the first bookmark is an
 * audio book. Callers arm it with setPendingShow. tryShowGuide checks the conditions, showNext
 * walks guideShownFlags from showIndex, and postHighlight schedules a cover lookup. showHighlight
 * then shows a ClipGuideView and records the mask as shown in VersionStore, which blocks later
 * attempts. pendingShow and showIndex are static state shared by every call.
 */
package com.bravadex.tmreader.business.bookshelf.content.guide;

import android.app.Activity;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.bravadex.android.ui.common.HeaderGridView;
import com.bravadex.android.ui.pullrefresh.PullToRefreshHeaderGridView;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.tmreader.app.VersionStore;
import com.bravadex.tmreader.business.bookshelf.data.BookMarkManager;
import com.bravadex.tmreader.business.bookshelf.data.bookmark.BookMarkInfo;
import com.bravadex.tmreader.business.bookshelf.view.BookMarkInfoView;
import com.bravadex.tmreader.business.main.MainActivity;
import com.bravadex.tmreader.common.popup.PopupManager;
import com.melnetro.android.main.R;

import java.util.List;

public class TmallGuideHelper {
    /**
     * One entry per guide step, where 0 means the step may be shown; this single 0 gives one step.
     */
    private static final int[] guideShownFlags = {0};
    /**
     * showNext advances it past the step it posts. The dismiss callback decrements it, and
     * dismissGuide resets it to 0 when nothing was hidden.
     */
    private static int showIndex = 0;
    private static boolean pendingShow = false;

    public static boolean isMaskShown() {
        return VersionStore.getInstance().getBoolean("book_shelf_tmall_mask", false);
    }

    public static void markMaskShown() {
        VersionStore.getInstance().setBoolean("book_shelf_tmall_mask", true);
    }

    public static void setPendingShow(boolean pendingShow) {
        TmallGuideHelper.pendingShow = pendingShow;
    }

    /**
     * True only means showNext posted a step, not that the overlay appeared. pendingShow stays set
     * until showHighlight runs.
     */
    public static boolean tryShowGuide(Activity activity) {
        if (PopupManager.getInstance().isSuppressed()) {
            return false;
        }
        if (!isMaskShown() && pendingShow) {

            List<BookMarkInfo> list = BookMarkManager.getInstance().getBookMarks();
            if (list != null && !list.isEmpty() && list.get(0) != null && list.get(0).isAudioBook()) {
                return showNext(activity);
            }
            setPendingShow(false);
        }
        return false;
    }

    /**
     * The loop variable holds each element's value, which is then used as an index; with {0} that
     * reads element 0 and calls hide once. When nothing was removed, showIndex returns to 0 so
     * showNext can post again.
     */
    public static boolean dismissGuide(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return false;
        }
        boolean hadGuideShown = false;
        for (int index : guideShownFlags) {

            if (guideShownFlags[index] == 0) {
                hadGuideShown = ClipGuideView.hide(activity.getWindow(), R.id.bookshelf_guide_tmall);
            }

            if (hadGuideShown) {
                break;
            }
        }

        if (!hadGuideShown) {
            showIndex = 0;
        }

        return hadGuideShown;
    }

    /**
     * showIndex is incremented for every entry visited, including the one posted. Example: with
     * {0} and showIndex 0 it posts and leaves showIndex at 1, so the next call returns false until
     * showIndex is brought back to 0.
     */
    private static boolean showNext(Activity activity) {

        int len = guideShownFlags.length;

        boolean hideGuide = false;

        for (int i = showIndex; i < len; i++) {

            if (guideShownFlags[i] == 0) {

                postHighlight(activity);

                hideGuide = true;
            }

            showIndex++;

            if (hideGuide) {
                break;
            }
        }

        return hideGuide;
    }

    /**
     * Any failed check returns silently, yet showNext has already counted the step as posted.
     */
    private static void postHighlight(final Activity activity) {
        // 判断显示条件是否满足
        if (!(activity instanceof MainActivity)) {
            return;
        }
        MainActivity mainActivity = (MainActivity) activity;
        String currentTabTag = mainActivity.getCurrentTabTag();
        if (!TextUtils.equals(currentTabTag, "tag_bookshelf@flutterpage")) {
            return;
        }

        final Window window = activity.getWindow();
        if (window == null) {
            return;
        }

        final View decorView = window.getDecorView();
        if (decorView == null) {
            return;
        }
        // The lookup runs 150 ms later on the decor view's queue and first checks that the
        // activity is not finishing.
        decorView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }

                RectF rect = null;
                View contentView = window.findViewById(R.id.bookshelf_pull_refersh_gridview);
                if (contentView instanceof PullToRefreshHeaderGridView) {
                    PullToRefreshHeaderGridView currContentView = (PullToRefreshHeaderGridView) contentView;
                    if (currContentView.isContentReady()) {
                        HeaderGridView refreshableView = (HeaderGridView) currContentView.getRefreshableView();
                        if (refreshableView != null && refreshableView.getChildCount() > 0) {

                            // Uses the first BookMarkInfoView child with a non-empty cover rect.
                            // If none qualifies, nothing is shown and pendingShow stays set.
                            for (int index = 0; index < refreshableView.getChildCount(); index++) {

                                View child = refreshableView.getChildAt(index);

                                if (child instanceof BookMarkInfoView) {
                                    rect = ((BookMarkInfoView) child).getBookCoverViewLocation();
                                    if (rect != null && !rect.isEmpty()) {
                                        showHighlight(activity, rect);
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }, 150);
    }

    private static void showHighlight(final Activity activity, RectF rect) {

        if (activity == null || rect == null || rect.isEmpty()) {
            return;
        }
        // Pads the passed RectF in place by dip2px(4) on each side. If that is 8 px, a 120 by 160
        // px cover becomes 136 by 176.
        final int margin = CommonUtils.dip2px(activity, 4.0F);
        rect.top -= margin;
        rect.bottom += margin;
        rect.left -= margin;
        rect.right += margin;

        // offsetY is positive, so ClipGuideView places the icon dip2px(12) below the padded bottom
        // edge and dip2px(30) right of its left edge.
        int offsetX = CommonUtils.dip2px(activity, 30.0F);
        int offsetY = CommonUtils.dip2px(activity, 12.0F);
        final int radius = CommonUtils.dip2px(activity, 2.0F);

        ClipGuideView.ClipGuideParams params = ClipGuideView.createParams(R.id.bookshelf_guide_tmall,
                rect, radius, R.drawable.img_bookshelf_tmall_guide, offsetX, offsetY);

        // The dismiss callback steps showIndex back so the step can be posted again.
        ClipGuideView.show(activity.getWindow(), params, new ClipGuideView.ClipGuideListener() {

            @Override
            public void onShown() {
                PopupManager.getInstance().suppress(4);
            }

            @Override
            public void onDismiss() {
                PopupManager.getInstance().onActivityChanged(activity, 4);
                showIndex--;
            }
        });

        // Runs even when show added nothing because an overlay already existed. isMaskShown is
        // true from then on, so tryShowGuide stops posting.
        setPendingShow(false);
        markMaskShown();
    }
}
