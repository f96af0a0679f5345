/*
 * Registers the channel that ChannelFactory builds for the personal channel name on a
 * JvmMessenger. It then dispatches two method calls through the messenger, as the Flutter side
 * would. getLoginStatus replies with a JSON string; openUserProfile replies with an empty string
 * and starts UserProfileActivity from the given activity.
 */
package com.bravadex.tmreader.business.personal.flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.bravadex.tmreader.business.personal.UserProfileActivity;
import com.bravadex.tmreader.flutter.channel.ChannelFactory;
import com.bravadex.tmreader.flutter.channel.ChannelRegistry;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.JvmMessenger;
import io.flutter.plugin.common.MethodCall;

@RunWith(RobolectricTestRunner.class)
public class AccountChannelTest {

    /**
     * Holds the message from the latest reply; each dispatch overwrites it.
     */
    private Object reply;

    /** The Flutter "Me" page asks the personal channel for the login state and opens the profile. */
    @Test
    public void personalPageReadsTheLoginStateAndOpensTheProfile() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JvmMessenger messenger = new JvmMessenger();
        // The same name goes to the factory, the registry and each dispatch, so the calls reach
        // the channel built here.
        String channel = "com.bravadex.tmreader/personal";
        ChannelRegistry.getInstance().register(activity, messenger,
                ChannelFactory.create(activity, messenger, channel), channel);
        // One reply object serves both calls, so each assertion must follow its own dispatch.
        BinaryMessenger.BinaryReply keep = new BinaryMessenger.BinaryReply() {
            @Override
            public void reply(Object message) {
                reply = message;
            }
        };

        messenger.dispatch(channel, new MethodCall("getLoginStatus", null), keep);
        // No account is signed in during this test, so isLogin is false.
        assertFalse(new JSONObject((String) reply).getBoolean("isLogin"));

        messenger.dispatch(channel, new MethodCall("openUserProfile", null), keep);
        assertEquals("", reply);
        // The started intent is read from the activity's shadow, which records it instead of
        // launching it.
        assertEquals(UserProfileActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
