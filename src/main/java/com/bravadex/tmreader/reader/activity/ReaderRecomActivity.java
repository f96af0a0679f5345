/*
 * Shows a web page of book recommendations inside the browser activity, for the book passed in as
 * BookData. The data comes from the saved state or the launch intent, under the same key. Night
 * mode is read once from ReaderSettings and used for the status bar, action bar, background,
 * browser view and URL. A swipe detector sees every touch and can close the screen. A toolbar item
 * opens the bookshelf tab, and back from the action bar also finishes a ReaderActivity directly
 * beneath.
 */
package com.bravadex.tmreader.reader.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;

import com.bravadex.tmreader.app.ActionBar;
import com.bravadex.tmreader.app.ActivityUtils;
import com.bravadex.tmreader.app.BaseActivity;
import com.bravadex.tmreader.app.BaseSystemBarTintManager;
import com.bravadex.tmreader.business.main.MainActivity;
import com.bravadex.tmreader.common.api.APIConstants;
import com.bravadex.tmreader.common.browser.BrowserActivity;
import com.bravadex.tmreader.reader.api.ReaderSettings;
import com.bravadex.tmreader.ui.SwipeDetector;
import com.bravadex.tmreader.ui.menu.MenuItem;
import com.melnetro.android.main.R;

/**
 * 阅读页推荐。
 */
public class ReaderRecomActivity extends BrowserActivity {

    /**
     * Never null after loadBookData, which falls back to an empty BookData.
     */
    private BookData bookData;
    private SwipeDetector touchHelper;
    /**
     * Gates both swipe detection and the swipe-close action; it starts true and is not reassigned
     * in this class.
     */
    private boolean touchEnabled = true;
    private boolean nightMode;

    public static void launch(Context context, BookData data) {
        Intent intent = new Intent(context, ReaderRecomActivity.class);
        // The key must match the one read in loadBookData and written in onSaveInstanceState.
        intent.putExtra("key_book_data", data);
        ActivityUtils.startActivityFromContext(context, intent);
        ActivityUtils.transitionRight();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setSlideScrollEnabled(false);
        // Both values are set before super.onCreate, so they are ready for overridden hooks such
        // as loadContent and enableDebugIfNeeded that read them.
        loadBookData(savedInstanceState);
        nightMode = ReaderSettings.getInstance(this).isNightMode();

        super.onCreate(savedInstanceState);
        // Night mode uses LIGHT with a 0xff222222 bar color, and day mode uses DARK with white.
        setStatusBarTintMode(nightMode ? BaseSystemBarTintManager.StatusBarMode.LIGHT :
                BaseSystemBarTintManager.StatusBarMode.DARK);
        setStatusBarTintColor(nightMode ? 0xff222222 : 0xffffffff);
    }

    private void loadBookData(Bundle state) {
        // Saved state takes precedence, so a recreated activity keeps its book even if the intent
        // changed.
        if (state != null) {
            bookData = state.getParcelable("key_book_data");
        } else {
            bookData = getIntent().getParcelableExtra("key_book_data");
        }
        if (bookData == null) {
            // With an empty BookData, the title and book id stay null, and those nulls go into the
            // action bar title and the URL.
            bookData = new BookData();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("key_book_data", bookData);
    }

    @Override
    protected void enableDebugIfNeeded() {
        // The background and browser night mode are set before the base class runs its debug
        // setup.
        getRootContainer().setBackgroundColor(nightMode ?
                ContextCompat.getColor(this, R.color.color_window_night) : ContextCompat.getColor(this, R.color.color_window));
        setBrowserViewNightMode(nightMode);
        super.enableDebugIfNeeded();
    }

    @Override
    protected void loadContent() {
        super.loadContent();

        // The detector is created here, after the base content is loaded; dispatchTouchEvent uses
        // it from then on.
        touchHelper = new SwipeDetector(this);
        touchHelper.setListener(new SwipeDetector.SwipeListener() {
            @Override
            public boolean onSwipe(int direction) {
                return handleKeyEvent(direction);
            }
        });

        loadRecomUrl();

        setActionBarTitle(bookData.title);
        // Keeps the book title set just above instead of replacing it with the web page title.
        setAutoSetTitleFromWeb(false);
        setActionBarLeftZoneImageSrc(nightMode ? R.drawable.reader_back_selector_night :
                R.drawable.reader_back_selector_day);
        setActionBarBackgroundColor(nightMode ? ContextCompat.getColor(this, R.color.title_bg_night) :
                ContextCompat.getColor(this, R.color.title_bg_day));
        setActionBarTitleColorResource(
                nightMode ? R.color.reader_textcolor_n_night : R.color.reader_textcolor_n_day);

        ActionBar bar = getBdActionBar();
        if (bar != null) {
            bar.setOnMenuItemClickListener(menuItemClickListener);
        }

        setBrowserViewNightMode(nightMode);
    }

    private void loadRecomUrl() {
        if (bookData == null) {
            return;
        }
        loadUrl(APIConstants.getReadRecommendUrl(bookData.bookId, nightMode));
    }

    @Override
    public void onCreateOptionsMenuItems(ActionBar bar) {
        // Id 100 is the value menuItemClickListener checks to open the bookshelf.
        MenuItem jumpShelfItem = new MenuItem(this, 100, "",
                nightMode ? R.drawable.reader_jump_shelf_night : R.drawable.reader_jump_shelf_day);
        jumpShelfItem.setKeepOpen(true);
        bar.addMenuItem(jumpShelfItem);

        super.onCreateOptionsMenuItems(bar);
    }

    MenuItem.OnItemClickListener menuItemClickListener = new MenuItem.OnItemClickListener() {
        @Override
        public void onItemClick(MenuItem item) {
            if (100 == item.getItemId()) {
                openBookshelf();
            }
        }
    };

    private void openBookshelf() {
        MainActivity.startWithTab(this, "tag_bookshelf@flutterpage");
    }

    @Override
    public void onActionBarBackPressed() {
        // The previous activity is looked up before finish, and a reader underneath is closed as
        // well, so leaving this page does not return to the reader.
        Activity prev = BaseActivity.getPreviousActivity(this);
        // 销毁当前的BrowserActivity。
        finish();
        if (prev instanceof ReaderActivity) {
            prev.finish();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchEnabled) {
            // Touches go to the detector and are still dispatched normally; the detector's result
            // does not change the return value.
            touchHelper.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean handleKeyEvent(int action) {
        // Only swipe direction value 2 closes the screen; other directions are left unhandled.
        if (touchEnabled && action == 2) {
            finish();
            return true;
        }
        return false;
    }

    public static class BookData implements Parcelable {

        public String title;
        public String bookId;
        public String author;
        public int sourceType;
        public int state;
        public String coverUrl;
        public String imageUrl;

        public BookData() {
        }

        /**
         * Fields must be read in the same order writeToParcel writes them: title, bookId, author,
         * sourceType, state, coverUrl, imageUrl. A new field needs the same position in both
         * places.
         */
        BookData(Parcel in) {
            title = in.readString();
            bookId = in.readString();
            author = in.readString();
            sourceType = in.readInt();
            state = in.readInt();
            coverUrl = in.readString();
            imageUrl = in.readString();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(title);
            out.writeString(bookId);
            out.writeString(author);
            out.writeInt(sourceType);
            out.writeInt(state);
            out.writeString(coverUrl);
            out.writeString(imageUrl);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * getParcelable and getParcelableExtra rebuild BookData through this creator.
         */
        public static final Creator<BookData> CREATOR = new Creator<BookData>() {

            @Override
            public BookData createFromParcel(Parcel in) {
                return new BookData(in);
            }

            @Override
            public BookData[] newArray(int size) {
                return new BookData[size];
            }
        };
    }

}
