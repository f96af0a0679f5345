/*
 * Shows a book's recommendation web page from inside the reader. start puts a BookData into
 * ObjectCache and launches the activity. onCreate reads that BookData back along with the
 * night-mode flag, and onLoginReady then loads the recommendation URL for the book id and styles
 * the action bar for day or night. A shelf icon in the action bar opens the main screen's
 * bookshelf tab. Back closes this screen together with the previous activity, and gesture state 2
 * from GestureHelper closes this screen.
 */
package com.melnetro.android.reader.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import com.bravadex.android.utils.cache.ObjectCache;
import com.melnetro.android.activity.MainActivity;
import com.melnetro.android.app.ActionBar;
import com.melnetro.android.app.ActivityHelper;
import com.melnetro.android.app.BaseActivity;
import com.melnetro.android.app.config.AppUrls;
import com.melnetro.android.core.browser.BrowserActivity;
import com.melnetro.android.reader.api.ReaderSettings;
import com.melnetro.android.readerlib.R;
import com.melnetro.android.ui.GestureHelper;
import com.melnetro.android.ui.menu.ActionMenuItem;

public class ReaderRecomActivity extends BrowserActivity {
    private BookData bookData;
    private GestureHelper gestureHelper;
    private boolean nightMode;

    private boolean touchEnabled = true;

    /**
     * Reacts only to item id 100, the id given to the shelf icon built in
     * onCreateOptionsMenuItems; other items are ignored here.
     */
    ActionMenuItem.OnMenuItemClickListener menuItemListener = new ActionMenuItem.OnMenuItemClickListener() {
        @Override
        public void onMenuItemClick(ActionMenuItem item) {
            if (100 == item.getItemId()) {
                openBookshelf();
            }
        }
    };

    /**
     * The book is handed over through ObjectCache under "key_book_data" rather than in the Intent,
     * so it must be put before the activity starts; loadBookData reads it back under the same key.
     */
    public static void start(Context activity, BookData bookData) {
        ObjectCache.put("key_book_data", bookData);
        Intent intent = new Intent(activity, ReaderRecomActivity.class);
        ActivityHelper.startActivity(activity, intent);
        ActivityHelper.applyPendingTransition();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // bookData and nightMode are filled before super.onCreate, so they are set before the base
        // class setup runs; onLoginReady and onCreateOptionsMenuItems both read them.
        setSwipeBackEnabled(false);
        loadBookData();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onLoginReady() {
        super.onLoginReady();
        // gestureHelper is first created here; dispatchTouchEvent feeds it every touch while
        // touchEnabled is true.
        gestureHelper = new GestureHelper(this);
        gestureHelper.setOnGestureListener(new GestureHelper.OnGestureListener() {
            @Override
            public boolean handleGesture(int gestureState) {
                return ReaderRecomActivity.this.handleGesture(gestureState);
            }
        });

        loadBookUrl();
        setActionBarTitle(bookData.title);
        // Keeps the book's title in the action bar instead of replacing it with the loaded page's
        // title.
        setAutoSetTitleFromWeb(false);

        setActionBarLeftZoneImageSrc(nightMode ? R.drawable
                .reader_back_selector_night : R.drawable.reader_back_selector_day);
        setActionBarBackgroundColor(nightMode ?
                getResources().getColor(com.melnetro.android.main.R.color.title_bg_night) :
                getResources().getColor(com.melnetro.android.main.R.color.title_bg_day));
        setActionBarTitleColorResource(nightMode ?
                com.melnetro.android.main.R.color.reader_textcolor_n_night
                : com.melnetro.android.main.R.color.reader_textcolor_n_day);

        ActionBar actionBar = getBdActionBar();
        if (actionBar != null) {
            actionBar.setOnMenuItemClickListener(menuItemListener);
        }

        setBrowserViewNightMode(nightMode);
    }

    private void loadBookData() {
        // Anything other than a BookData under the key, including nothing, gives an empty
        // BookData, so bookData is never null afterwards but its bookId and title may be.
        Object objData = ObjectCache.get("key_book_data");
        if (objData instanceof BookData) {
            bookData = (BookData) objData;
        } else {
            bookData = new BookData();
        }
        nightMode = ReaderSettings.getInstance(this).isNightMode();
    }

    private void loadBookUrl() {
        if (bookData != null) {
            // The night flag is passed along with the book id when the URL is built.
            String bookInfoUrl = AppUrls.getBookRecommendUrl(bookData.bookId, nightMode);
            loadUrl(bookInfoUrl);
        }
    }

    @Override
    public void onCreateOptionsMenuItems(ActionBar bar) {
        ActionMenuItem menuItem = new ActionMenuItem(this, 100, "",
                nightMode ?
                com.melnetro.android.main.R.drawable.reader_jump_shelf_night :
                com.melnetro.android.main.R.drawable.reader_jump_shelf_day);
        menuItem.setShowAsIcon(true);
        bar.addMenuItem(menuItem);
        super.onCreateOptionsMenuItems(bar);
    }

    private void openBookshelf() {
        MainActivity.startWithTab(this, "tag_bookshelf");
    }

    @Override
    public void onActionBarBackPressed() {
        // The previous activity is looked up before finish so that it can be closed together with
        // this screen; when there is none, only this screen closes.
        Activity preActivity = BaseActivity.getPreviousActivity(this);
        finish();
        if (preActivity != null) {
            preActivity.finish();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches go to the gesture detector first and are then still passed to super, so the page
        // keeps receiving them whether or not a gesture is recognised.
        if (touchEnabled) {
            gestureHelper.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean handleGesture(int gestureState) {
        boolean handled = false;
        // Only gesture state 2, and only while touch is enabled, finishes the screen and reports
        // the gesture as handled; every other state returns false.
        if (touchEnabled && gestureState == 2) {
            finish();
            handled = true;
        }
        return handled;
    }

    /**
     * Plain holder passed in through start; of its fields only bookId and title are read in this
     * class.
     */
    public static class BookData {
        public String coverUrl;
        public String bookName;
        public String bookId;
        public String title;
        public String author;
        public int readProgress;
        public int chapterCount;
    }
}
