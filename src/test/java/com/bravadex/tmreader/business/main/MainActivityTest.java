/*
 * Builds the home activity and checks its tab bar and its startup. The Me tab's badge must follow
 * RedDotManager's "feedback" count once the main looper idles. Clicks on the shelf tab must reach
 * a callback put under that tab's key, first as a click and then as a double click. The
 * WVEventService must gain a listener once loading is done. That last check reads the private
 * "listeners" field by reflection, so it depends on that field's name.
 */
package com.bravadex.tmreader.business.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.taobao.windvane.service.WVEventService;
import android.view.View;

import com.bravadex.tmreader.business.main.home.HomeTabView;
import com.bravadex.tmreader.ui.reddot.RedDotManager;
import com.bravadex.tmreader.ui.tabhost.BaseTabHost;
import com.melnetro.android.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The home's tab bar: the "Me" tab's red dot follows the app's red-dot provider, and a tap on a
 * tab reaches the callback registered under the tab's key.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void theMeBadgeFollowsTheRedDotAndTheShelfTabReachesItsCallback() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View badge = main.findViewById(R.id.tab_id_personal).findViewById(R.id.home_tab_item_new);
        // With no count set, the badge starts hidden.
        assertEquals(View.GONE, badge.getVisibility());
        // new replies to the user's feedback, as FeedBackUnreadManager counts them
        RedDotManager.getInstance().setCount("feedback", 2);
        // The badge is checked only after the main looper runs its pending work.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, badge.getVisibility());
        // Setting the count back to 0 hides the badge again.
        RedDotManager.getInstance().setCount("feedback", 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, badge.getVisibility());

        View shelfTab = main.findViewById(R.id.tab_id_bookshelf);
        View host = shelfTab;
        // Walks up the parents from the tab until it reaches the HomeTabView that holds it.
        while (!(host instanceof HomeTabView)) {
            host = (View) host.getParent();
        }
        final List<String> clicks = new ArrayList<>();
        ((HomeTabView) host).putClickCallback("tag_bookshelf@flutterpage", new BaseTabHost.TabClickCallback() {
            @Override
            public void onTabClick(View tab, String tabKey, String currentTabKey) {
                clicks.add("click " + tabKey);
            }

            @Override
            public void onTabDoubleClick(View tab, String tabKey, String currentTabKey) {
                clicks.add("double " + tabKey);
            }
        });
        // The clock moves a second ahead first, so the first click is not paired with any earlier
        // tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shelfTab.performClick();
        // The second click comes with no clock advance, so it is reported as a double click.
        shelfTab.performClick();
        // The bookstore click adds nothing, since the callback is registered only under the
        // shelf's key.
        main.findViewById(R.id.tab_id_bookstore).performClick();
        assertEquals("[click tag_bookshelf@flutterpage, double tag_bookshelf@flutterpage]", clicks.toString());
    }

    @Test
    public void theHomeRegistersItsBrowserListenerOnceLoaded() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // The field's list is read live, so the loop below sees listeners added later.
        List<?> listeners = ReflectionHelpers.getField(WVEventService.getInstance(), "listeners");
        // Up to 300 rounds of a 10 ms real sleep plus one second of looper time, until a listener
        // appears.
        for (int i = 0; i < 300 && listeners.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertFalse(listeners.isEmpty());
    }
}
