package com.bravadex.tmreader.business.bookshelf.data;

import android.app.Activity;

import com.bravadex.tmreader.app.ActivityLifecycleAdapter;
import com.bravadex.tmreader.business.main.BaseHomeTabHostActivity;

/**
 * Registered by the home activity while it lives: each time the home comes back to the front, the
 * shelf's recommend cards are reloaded through ShelfDataRepository (which skips a load in flight).
 */
public class BookShelfActivityLifecycleCallbacks extends ActivityLifecycleAdapter {
    @Override
    public void onActivityResumed(Activity activity) {
        if (activity instanceof BaseHomeTabHostActivity) {
            ShelfDataRepository.getInstance().onRefresh(8, false);
        }
    }
}
