/*
 * Tests the Flutter bridge on FlutterEngineHolder's shared engine, with the JvmMessenger from
 * getNativeView playing Dart's side. Its dispatch method delivers a MethodCall to a channel's
 * handler, and getSentMessages records what the app sends out. Most app channels get a handler
 * only after a register call on the channelRegister channel, so the helpers register first.
 * Because the engine is shared, the route test counts only messages sent after a recorded starting
 * point. The last three tests check which thread a reply reaches Dart on, waiting while they idle
 * the main looper.
 */
package com.bravadex.tmreader.flutter.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bravadex.tmreader.app.AppForegroundState;
import com.bravadex.tmreader.flutter.page.PageInfo;

import appserver.AppServer;
import com.bravadex.tmreader.common.api.ApiHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.JvmMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * The Flutter bridge on the shared engine: what Dart calls reaches the app's channel handlers, and
 * what the app tells Dart goes out on the engine's channels.
 */
@RunWith(RobolectricTestRunner.class)
public class FlutterEngineHolderTest {

    /**
     * The reply is captured only if the handler answers during dispatch; a later or missing answer
     * leaves null. A one-slot array lets the anonymous callback write the result.
     */
    private static Object call(JvmMessenger dart, String channel, String method, Object args) {
        final Object[] reply = new Object[1];
        dart.dispatch(channel, new MethodCall(method, args), new BinaryMessenger.BinaryReply() {
            @Override
            public void reply(Object r) {
                reply[0] = r;
            }
        });
        return reply[0];
    }

    @Test
    public void aChannelDartRegistersByNameAnswersItsCalls() {
        JvmMessenger dart = FlutterEngineHolder.getInstance().getNativeView();
        String lifecycle = "com.bravadex.tmreader/lifecycle";
        // Before registration the lifecycle channel has no handler.
        assertFalse(dart.hasHandler(lifecycle));

        // A successful register answers true.
        assertEquals(true, call(dart, "com.bravadex.tmreader/channelRegister", "register",
                Collections.singletonMap("channelName", lifecycle)));
        // The static flag is what isAppForeground reports back in its "foreground" entry.
        AppForegroundState.isForeground = true;
        Map<?, ?> answer = (Map<?, ?>) call(dart, lifecycle, "isAppForeground", null);
        assertEquals(true, answer.get("foreground"));
        // A method the handler does not know answers with the NOT_IMPLEMENTED sentinel, not null.
        assertSame(MethodChannel.NOT_IMPLEMENTED, call(dart, lifecycle, "noSuchMethod", null));

        call(dart, "com.bravadex.tmreader/channelRegister", "unRegister",
                Collections.singletonMap("channelName", lifecycle));
        // unRegister removes the handler again.
        assertFalse(dart.hasHandler(lifecycle));
    }

    @Test
    public void preloadFinishSendsThePagesRootRouteAgain() {
        FlutterEngineHolder holder = FlutterEngineHolder.getInstance();
        JvmMessenger dart = holder.getNativeView();
        String route = new PageInfo("mainTabs", null).toString();
        // Records the message count first, so messages sent earlier on the shared engine are left
        // out of the count.
        int before = dart.getSentMessages().size();
        // The root route must be set before preloadFinish arrives.
        holder.getRouteProvider().setRootRoute(route);

        call(dart, "com.bravadex.tmreader/preload", "preloadFinish", null);

        int sent = 0;
        List<JvmMessenger.Sent> messages = dart.getSentMessages();
        for (JvmMessenger.Sent message : messages.subList(before, messages.size())) {
            if ("com.bravadex.tmreader/preload".equals(message.channel)) {
                MethodCall initRoot = (MethodCall) message.message;
                assertEquals("initRootPage", initRoot.method);
                assertEquals(route, initRoot.arguments);
                sent++;
            }
        }
        // Exactly two initRootPage calls, each carrying the route, must follow the starting point
        // on the preload channel; any other method on that channel fails inside the loop.
        assertEquals(2, sent);
        // preloadFinish also leaves a handler on the route channel.
        assertTrue(dart.hasHandler("com.bravadex.tmreader/route"));
    }

    /** Registers the channel as Dart does, sends the call and waits for the reply's thread. */
    private static Thread replyThread(JvmMessenger dart, String channel, MethodCall methodCall)
            throws InterruptedException {
        // Registration comes first, since the channel has no handler until Dart asks for one by
        // name.
        call(dart, "com.bravadex.tmreader/channelRegister", "register",
                Collections.singletonMap("channelName", channel));
        final Thread[] replied = new Thread[1];
        dart.dispatch(channel, methodCall, new BinaryMessenger.BinaryReply() {
            @Override
            public void reply(Object r) {
                replied[0] = Thread.currentThread();
            }
        });
        // Up to 300 rounds of a 10 ms sleep and one main-looper idle, about 3 s in all; no reply
        // returns null, which fails the caller's assertSame.
        for (int i = 0; i < 300 && replied[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return replied[0];
    }

    @Test
    public void requestNetAnswersDartOnTheMainThread() throws Exception {
        ApiHelper.httpsDisabled = true;
        AppServer.start();
        JvmMessenger dart = FlutterEngineHolder.getInstance().getNativeView();
        Map<String, Object> args = new HashMap<>();
        // Points the request at the local server's root, using method 0.
        args.put("path", "http://127.0.0.1:" + AppServer.PORT + "/");
        args.put("method", 0);
        // In Robolectric the test thread is the main thread, so this checks that the reply was
        // posted back to the main looper.
        assertSame(Thread.currentThread(),
                replyThread(dart, "com.bravadex.tmreader/commonUtil", new MethodCall("requestNet", args)));
    }

    @Test
    public void syncBookMarkAnswersDartOnTheMainThread() throws Exception {
        JvmMessenger dart = FlutterEngineHolder.getInstance().getNativeView();
        assertSame(Thread.currentThread(),
                replyThread(dart, "com.bravadex.tmreader/bookMark", new MethodCall("syncBookMark", null)));
    }

    @Test
    public void requestMyNotesAnswersDartOnTheMainThread() throws Exception {
        ApiHelper.httpsDisabled = true;
        AppServer.start();
        JvmMessenger dart = FlutterEngineHolder.getInstance().getNativeView();
        Map<String, Object> args = new HashMap<>();
        // An empty batch id and page 0 ask for the first page of notes.
        args.put("batchId", "");
        args.put("pageIndex", 0);
        assertSame(Thread.currentThread(),
                replyThread(dart, "com.bravadex.tmreader/note", new MethodCall("requestMyNotes", args)));
    }
}
