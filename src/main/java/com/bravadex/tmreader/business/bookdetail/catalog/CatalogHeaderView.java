/*
 * Builds the header shown above the catalog list by inflating a layout of book-detail rows into a
 * vertical, white layout with 20 dp of side padding. setBookData fills each row from a
 * BookCatalogInfo or hides it. The two getters report title offsets that the activity uses to
 * scroll to a section after layout.
 */
package com.bravadex.tmreader.business.bookdetail.catalog;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravadex.android.utils.DisplayUtils;
import com.melnetro.android.main.R;

public class CatalogHeaderView extends LinearLayout {
    private TextView introductionView;
    private TextView pressView;
    private TextView pubDateView;
    private TextView isbnView;
    private TextView categoryView;

    public CatalogHeaderView(Context context) {
        this(context, null);
    }

    public CatalogHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CatalogHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.activity_catalog_header, this);
        setOrientation(VERTICAL);
        // dip2px turns 20 dp into pixels for the current screen density.
        int paddingHorizontal = DisplayUtils.dip2px(context, 20);
        setPadding(paddingHorizontal, 0, paddingHorizontal, 0);
        setBackgroundResource(android.R.color.white);
        introductionView = (TextView) findViewById(R.id.book_introduction);
        pressView = (TextView) findViewById(R.id.info_publish_press);
        pubDateView = (TextView) findViewById(R.id.info_publish_time);
        isbnView = (TextView) findViewById(R.id.info_isbn);
        categoryView = (TextView) findViewById(R.id.info_classification);
    }

    public void setBookData(BookCatalogInfo book) {
        // An empty or null description hides both the text and its title.
        if (TextUtils.isEmpty(book.description)) {
            findViewById(R.id.introduction_title).setVisibility(GONE);
            introductionView.setVisibility(GONE);
        } else {
            introductionView.setText(book.description);
        }

        // Counts how many of the four publish-info rows stay visible; the description is handled
        // separately and is not counted.
        int showItemNum = 0;
        if (TextUtils.isEmpty(book.publisher)) {
            findViewById(R.id.layout_press_info).setVisibility(GONE);
        } else {
            pressView.setText(book.publisher);
            showItemNum++;
        }

        if (TextUtils.isEmpty(book.pubDate)) {
            findViewById(R.id.layout_publish_time).setVisibility(GONE);
        } else {
            pubDateView.setText(book.pubDate);
            showItemNum++;
        }

        if (TextUtils.isEmpty(book.isbn)) {
            findViewById(R.id.layout_isbn).setVisibility(GONE);
        } else {
            isbnView.setText(book.isbn);
            showItemNum++;
        }

        if (TextUtils.isEmpty(book.categoryName)) {
            findViewById(R.id.layout_classification).setVisibility(GONE);
        } else {
            categoryView.setText(book.categoryName);
            showItemNum++;
        }

        // When all four rows are hidden, for example with no publisher, date, ISBN or category,
        // the section title is hidden too.
        if (showItemNum == 0) {
            findViewById(R.id.information_title).setVisibility(GONE);
        }
    }

    public int getPublishTitleTop() {
        View publishTitle = findViewById(R.id.information_title);
        // A hidden title reports 0, so an anchor to this section produces no scroll.
        if (publishTitle.isShown()) {
            return publishTitle.getTop();
        }
        return 0;
    }

    public int getCatalogTitleTop() {
        // getTop is measured from this header's top edge and has a real value only after layout.
        return findViewById(R.id.catalog_title).getTop();
    }
}
