package com.bravadex.tmreader.common.browser.utils;

import android.app.Activity;

import com.bravadex.android.utils.ArrayUtils;
import com.bravadex.tmreader.app.BaseActivity;
import com.bravadex.tmreader.business.bookdetail.BookDetailActivity;
import com.bravadex.tmreader.common.browser.BrowserActivity;
import com.bravadex.tmreader.common.framework.page.ActionBarActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Activity trimmer to keep alive browser activity numbers limited
 */
public final class BrowserActivityTrimmer {

    /**
     * Used as a set: values are always null and only the keys are checked, through containsKey.
     */
    private static final Map<Class<? extends ActionBarActivity>, Object> exemptActivities = new HashMap<>(3);

    static {
        exemptActivities.put(BrowserActivity.class, null);
        exemptActivities.put(BookDetailActivity.class, null);
    }

    /**
     * When more than five activities are alive, walks them from the newest and finishes one
     * browser page once more than five browser pages have been counted. If that page's class
     * is not in the exempt map, the most recently seen page whose class is in the map is
     * finished instead, when there is one.
     */
    public static void trimBrowserActivities(BrowserActivity currentActivity) {
        Activity[] activities = BaseActivity.getAllActivities();
        int length = ArrayUtils.length(activities);
        if (length > 5) {
            int browserCount = 0;
            int exemptedActivityIndex = -1;
            // Walks from the last index down, so each exempt page recorded below is older than the
            // last one recorded.
            for (int i = length - 1; i >= 0; i--) {
                if (BrowserActivity.class.isInstance(activities[i])) {
                    // Exact class match, so a BrowserActivity subclass that is not listed counts
                    // as non-exempt.
                    boolean isExempt = exemptActivities.containsKey(activities[i].getClass());
                    browserCount++;
                    // The sixth browser page counted triggers a single finish, and the break
                    // limits each call to one.
                    if (browserCount > 5) {
                        if (isExempt || exemptedActivityIndex == -1) {
                            activities[i].finish();
                        } else {
                            activities[exemptedActivityIndex].finish();
                        }
                        break;
                    }

                    if (isExempt) {
                        exemptedActivityIndex = i;
                    }
                }
            }
        }
    }

}
