package com.bravadex.tmreader.business.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.style.DynamicDrawableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import appserver.AppServer;
import com.bravadex.android.ui.emoji.EmojiconEditText;
import com.bravadex.tmreader.common.account.TestAccounts;
import com.bravadex.tmreader.common.api.ApiHelper;
import com.bravadex.tmreader.common.jump.OpenHandler;
import com.melnetro.android.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The comment editor, opened by the route a page hands the app: an emoji from its panel goes into
 * the text as an image, and the comment is sent to the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookCommentEditActivityTest {

    private static GridView findGrid(View view) {
        if (view instanceof GridView) {
            return (GridView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                GridView grid = findGrid(((ViewGroup) view).getChildAt(i));
                if (grid != null) {
                    return grid;
                }
            }
        }
        return null;
    }

    private static void tap(View view) {
        // a tap counts once the double-tap timeout has passed
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
    }

    @Test
    public void aCommentWithAnEmojiIsTypedAndSent() throws Exception {
        ApiHelper.httpsDisabled = true;
        AppServer.start();
        TestAccounts.newGuest();
        TestAccounts.signIn();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        OpenHandler.dispatchUri(from, "tmallreader://openapp?params=" + Uri.encode(
                "{\"page\":\"writeBookComment\",\"params\":{\"bookId\":\"1001\",\"bookName\":\"The%20Lantern%20Keeper\"}}"));
        Intent intent = shadowOf(from).getNextStartedActivity();
        final BookCommentEditActivity edit = Robolectric.buildActivity(BookCommentEditActivity.class, intent).setup().get();
        // the shared title bar draws its title whole beside the Send item
        TextView title = (TextView) edit.findViewById(R.id.title_text_center);
        assertEquals(0, title.getLayout().getEllipsisCount(0));

        EmojiconEditText text = (EmojiconEditText) edit.findViewById(R.id.edit_book_comment_edit);
        text.requestFocus();
        text.append("Warm and kind ");
        View panel = edit.findViewById(R.id.edit_book_comment_emoji_page);
        View emojiButton = edit.findViewById(R.id.edit_book_comment_emoji_button);
        // the button toggles the panel, which the layout may show (empty) before the first tap
        tap(emojiButton);
        if (!panel.isShown()) {
            tap(emojiButton);
        }
        assertTrue(panel.isShown());
        // its pages are made at layout: lay it out at a phone's width, whatever size the screen gives it
        panel.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        panel.layout(0, 0, 1080, panel.getMeasuredHeight());
        GridView grid = findGrid(panel);
        grid.performItemClick(null, 0, 0);
        assertEquals("Warm and kind [smile]", text.getText().toString());
        assertEquals(1, text.getText().getSpans(0, text.length(), DynamicDrawableSpan.class).length);
        // a code pasted over a selected word shorter than it turns into an image too
        text.setSelection(5, 8);
        text.getText().replace(text.getSelectionStart(), text.getSelectionEnd(), "[smile]");
        assertEquals("Warm [smile] kind [smile]", text.getText().toString());
        assertEquals(2, text.getText().getSpans(0, text.length(), DynamicDrawableSpan.class).length);

        ViewGroup menu = (ViewGroup) edit.findViewById(R.id.titlebar_menu_zones);
        tap(menu.getChildAt(menu.getChildCount() - 1));
        TestAccounts.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return edit.isFinishing();
            }
        });
        // only a comment the server took opens the book's comment list
        Intent list = shadowOf(edit).getNextStartedActivity();
        assertEquals(BookCommentListActivity.class.getName(), list.getComponent().getClassName());
    }
}
