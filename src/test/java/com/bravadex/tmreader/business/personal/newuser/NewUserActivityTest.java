/*
 * Starts NewUserActivity against AppServer and waits until its RecyclerView shows two rows. It
 * then clicks the first row's activity layout and checks that the started intent is for
 * BookDetailActivity with bookId 1001.
 */
package com.bravadex.tmreader.business.personal.newuser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import appserver.AppServer;
import com.bravadex.tmreader.business.bookdetail.BookDetailActivity;
import com.bravadex.tmreader.business.personal.newuser.view.NewUserActivity;
import com.bravadex.tmreader.common.account.TestAccounts;
import com.bravadex.tmreader.common.api.ApiHelper;
import com.melnetro.android.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class NewUserActivityTest {

    /** The page lists the server's activities; the first one's card opens book 1001 by its scheme. */
    @Test
    public void theServersActivitiesAreListedAndOneOpensItsBook() throws Exception {
        ApiHelper.httpsDisabled = true;
        AppServer.start();
        NewUserActivity activity = Robolectric.buildActivity(NewUserActivity.class).setup().get();
        final RecyclerView list = activity.findViewById(R.id.new_user_recyclerview);
        // getChildCount counts the row views laid out, so this waits until both rows are actually
        // bound and placed.
        TestAccounts.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() == 2;
            }
        });

        // The click goes to the activity_layout view inside the row, not to the row view itself.
        list.getChildAt(0).findViewById(R.id.activity_layout).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), next.getComponent().getClassName());
        // The book id travels as a string extra named bookId.
        assertEquals("1001", next.getStringExtra("bookId"));
    }
}
