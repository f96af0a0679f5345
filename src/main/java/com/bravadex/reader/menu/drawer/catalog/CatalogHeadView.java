/*
 * Fills the header of the catalog list with the book's title, source name, reading progress and
 * cover. The cover goes into one of two image views chosen by the book's top class. The title is
 * anchored to the right of whichever view is shown. applyTheme recolors the texts and dims both
 * covers in night mode, and it can be called apart from bindBookInfo.
 */
package com.bravadex.reader.menu.drawer.catalog;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravadex.android.core.imageloader.api.NetImageView;
import com.bravadex.tmreader.reader.menu.R;
import com.bravadex.tmreader.reader.theme.ThemePalette;
import com.bravadex.tmreader.ui.BookCoverView2;
import com.melnetro.android.bookinfo.PayBookInfo;

public class CatalogHeadView extends RelativeLayout {
    private BookCoverView2 coverView;
    private TextView titleView;
    private TextView authorView;
    private TextView progressView;
    private View titleLine;
    /**
     * Second cover view, used instead of coverView for top class 801.
     */
    private NetImageView miaoduCoverView;

    public CatalogHeadView(Context context) {
        this(context, null);
    }

    public CatalogHeadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CatalogHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setClickable(true);
        inflate(getContext(), R.layout.menu_catalog_list_head, this);
        titleView = (TextView) findViewById(R.id.reader_catalog_title);
        coverView = (BookCoverView2) findViewById(R.id.book_image);
        authorView = (TextView) findViewById(R.id.book_author);
        progressView = (TextView) findViewById(R.id.book_progress_info);
        titleLine = findViewById(R.id.title_line);
        miaoduCoverView = (NetImageView) findViewById(R.id.miaodu_image);
    }

    public void applyTheme(ThemePalette theme, boolean isNightMode) {
        // Night mode shades the cover with a dark filter. Day mode sets a transparent filter,
        // which clears any earlier shade. The other cover view is dimmed through its alpha
        // instead.
        coverView.setColorFilter(ContextCompat.getColor(getContext(), isNightMode ? R.color.reader_bitmap_shade_color_dark : R.color.transparent));
        coverView.setNightMode(isNightMode);
        titleView.setTextColor(ContextCompat.getColor(getContext(), theme.getSubTextColor()));
        authorView.setTextColor(ContextCompat.getColor(getContext(), theme.getShadowColor()));
        progressView.setTextColor(ContextCompat.getColor(getContext(), theme.getLinkColor()));
        titleLine.setBackgroundColor(ContextCompat.getColor(getContext(), theme.getButtonColor()));
        miaoduCoverView.setAlpha(isNightMode ? 0.4f : 1f);
    }

    public void bindBookInfo(PayBookInfo bookInfo, int progress, float chapterProgress) {
        titleView.setText(bookInfo.getBookName());
        authorView.setText(bookInfo.getBookSourceName());
        // A progress of 0 clears the text instead of formatting both values into the progress
        // string.
        if (progress != 0) {
            progressView.setText(getContext().getString(R.string.reader_catalogview_progress_info, progress, chapterProgress));
        } else {
            progressView.setText(null);
        }
        loadCover(bookInfo, bookInfo.getBookTopClass());
    }

    /**
     * Shows the cover in the view that fits the book's top class and places the title beside it.
     */
    private void loadCover(PayBookInfo bookInfo, int bookTopClass) {
        // Both cover views take the book's subtitle as the image URL. A top class other than 503
        // or 801 changes neither view, so their visibility and the title anchor stay as the
        // previous bind left them.
        if (bookTopClass == 503) {
            coverView.setImageUrl(bookInfo.getBookSubtitle());
            coverView.setVisibility(VISIBLE);
            miaoduCoverView.setVisibility(GONE);
            ViewGroup.LayoutParams lp = titleView.getLayoutParams();
            // addRule replaces an earlier RIGHT_OF anchor, so rebinding from one class to the
            // other moves the title next to the visible cover.
            if (lp instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) lp).addRule(RelativeLayout.RIGHT_OF, R.id.book_image);
            }
        } else if (bookTopClass == 801) {
            miaoduCoverView.setDefaultImage(R.drawable.miaodu_default_cover);
            miaoduCoverView.setImageUrl(bookInfo.getBookSubtitle());
            miaoduCoverView.setVisibility(VISIBLE);
            coverView.setVisibility(GONE);
            ViewGroup.LayoutParams lp = titleView.getLayoutParams();
            if (lp instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) lp).addRule(RelativeLayout.RIGHT_OF, R.id.miaodu_image);
            }
        }
    }
}
