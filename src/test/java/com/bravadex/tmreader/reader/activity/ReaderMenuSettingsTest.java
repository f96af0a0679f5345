package com.bravadex.tmreader.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import appserver.AppServer;
import com.bravadex.android.readsdk.api.ReaderSdk;
import com.bravadex.android.readsdk.content.ReadController;
import com.bravadex.android.readsdk.view.render.PageGlRenderer;
import com.bravadex.android.utils.ClickUtils;
import com.bravadex.reader.menu.ReaderSettingMenuView;
import com.bravadex.reader.menu.drawer.DrawerContract;
import com.bravadex.reader.menu.drawer.DrawerView;
import com.bravadex.reader.menu.widget.ThemeSelectorView;
import com.bravadex.reader.theme.ThemeManager;
import com.bravadex.tmreader.business.main.MainActivity;
import com.bravadex.tmreader.business.player.PlayFromHomeTest;
import com.bravadex.tmreader.common.account.TestAccounts;
import com.bravadex.tmreader.common.api.ApiHelper;
import com.bravadex.tmreader.reader.ReaderConstants;
import com.bravadex.tmreader.reader.api.ReaderSettings;
import com.bravadex.tmreader.reader.book.BookOpener;
import com.bravadex.tmreader.reader.menu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;


/**
 * Changing the reading settings from the menu, as a user does it: the home opens book 2001, a tap
 * on the page's centre opens the menu, whose image buttons show their words, its day/night switch
 * turns night mode on and off, its settings panel and "More settings" change the page-turn mode,
 * the font size, the theme and the line spacing, each saved and handed to the engine.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderMenuSettingsTest {

    @Test
    public void theMenuChangesTheReadingSettings() throws Exception {
        final ActivityController<ReaderActivity> controller = openFromTheHome("2001");
        ReaderActivity reader = controller.get();
        ReaderSdk engine = reader.readSdkReader;
        ReaderSettings settings = ReaderSettings.getInstance(reader);
        View window = reader.getWindow().getDecorView();
        // The first tap closes the first-run guide, the second opens the menu.
        tap(window, window.getWidth() / 2f, window.getHeight() / 2f);
        tap(window, window.getWidth() / 2f, window.getHeight() / 2f);
        ReaderSettingMenuView menu = reader.getReaderMenu();
        assertEquals(reader.getResources().getDimensionPixelSize(R.dimen.action_bar_height),
                menu.findViewById(R.id.reader_title).getHeight());
        // Each image button's face, as its tint draws it, shows its word (more than one colour);
        // the chapter row's prev and next faces differ.
        for (int id : new int[] {R.id.siv_catalog, R.id.siv_progress, R.id.siv_fontstyle,
                R.id.reader_day_night_switch, R.id.real_voice, R.id.btn_prev, R.id.btn_next}) {
            Bitmap face = face(menu.findViewById(id));
            int[] pixels = new int[face.getWidth() * face.getHeight()];
            face.getPixels(pixels, 0, face.getWidth(), 0, 0, face.getWidth(), face.getHeight());
            boolean twoColours = false;
            for (int pixel : pixels) {
                twoColours |= pixel != pixels[0];
            }
            assertTrue(reader.getResources().getResourceEntryName(id), twoColours);
        }
        assertFalse(face(menu.findViewById(R.id.btn_prev)).sameAs(face(menu.findViewById(R.id.btn_next))));
        // The day/night switch turns night mode on, a second tap off; each tap closes the menu.
        menu.findViewById(R.id.reader_day_night_switch).performClick();
        idle(500);
        assertTrue(settings.isNightMode());
        tap(window, window.getWidth() / 2f, window.getHeight() / 2f);
        menu.findViewById(R.id.reader_day_night_switch).performClick();
        idle(500);
        assertFalse(settings.isNightMode());
        tap(window, window.getWidth() / 2f, window.getHeight() / 2f);

        menu.findViewById(R.id.siv_fontstyle).performClick();
        idle(500);
        TextView background = menu.findViewById(R.id.tv_bg_title);
        assertEquals(1, background.getLineCount());
        ViewGroup swatches = menu.findViewById(R.id.theme_selector); // the label's neighbour in its row
        assertTrue(background.getLeft() + background.getCompoundPaddingLeft() + background.getLayout().getLineRight(0) + 4
                <= swatches.getLeft() + swatches.getChildAt(0).getLeft()); // a gap before the first swatch
        int fontIndex = settings.getFontIndex();
        ((ViewGroup) menu.findViewById(R.id.page_turn_rv)).getChildAt(1).performClick(); // Curl
        assertEquals(1, settings.getPageTurnMode()); // the saved page-turn mode
        assertEquals(1, engine.getPageTurnMode()); // the engine's turn type
        assertEquals(fontIndex, settings.getFontIndex());

        View fontBar = menu.findViewById(R.id.font_seek_bar);
        drag(fontBar, fontBar.getWidth() / 2f, fontBar.getWidth() + 10f);
        idle(300);
        assertEquals(ReaderConstants.TEXT_SIZES.length - 1, settings.getFontIndex());
        int largest = ReaderConstants.TEXT_SIZES[ReaderConstants.TEXT_SIZES.length - 1];
        // The engine's zoom is the text size over the default one.
        assertEquals((float) largest / ReaderConstants.DEFAULT_TEXT_SIZE, engine.getSettings().getLetterSpacing(), 0.01f);
        assertEquals(1, settings.getPageTurnMode());

        ((ViewGroup) menu.findViewById(R.id.theme_selector)).getChildAt(3).performClick(); // dark
        assertTrue(settings.isNightMode());
        // A second theme list replaces the swatches, and a tap on the new last one selects it.
        ThemeSelectorView selector = (ThemeSelectorView) swatches;
        selector.setThemeInfoList(new ArrayList<>(ThemeManager.DEFAULT_THEME_PROVIDER.getThemeMap().values()));
        assertEquals(4, selector.getChildCount());
        selector.getChildAt(3).performClick();
        assertTrue(selector.getChildAt(3).isSelected());

        menu.findViewById(R.id.setting_more_setting).performClick();
        idle(500);
        Intent more = shadowOf(reader).getNextStartedActivity();
        Activity moreScreen = Robolectric.buildActivity(ReaderSettingActivity.class, more).setup().get();
        ViewGroup spacings = moreScreen.findViewById(com.melnetro.android.main.R.id.item_layout);
        View widest = spacings.getChildAt(2);
        tap(spacings, widest.getLeft() + widest.getWidth() / 2f, widest.getTop() + widest.getHeight() / 2f);
        moreScreen.finish();
        shadowOf(reader).receiveResult(more, Activity.RESULT_CANCELED, null);
        controller.pause().resume();
        idle(500);
        assertEquals(ReaderConstants.LINE_SPACINGS[3] / ReaderConstants.LINE_SPACINGS[2],
                engine.getSettings().getLineSpacingScale(), 0.001f);
    }

    /**
     * Volume keys turn pages by default: volume up turns one page as a tap on the page's right
     * third does, volume down turns it back, neither jumps a chapter, in the default page turn as
     * in "no effect". Switched off in the settings panel, they turn nothing.
     */
    @Test
    public void theVolumeKeysTurnOnePage() throws Exception {
        final ReaderActivity reader = openFromTheHome("1001").get();
        ReadController position = reader.readSdkReader.getReaderController().getController();
        TestAccounts.await(new Callable<Boolean>() {
            public Boolean call() {
                return !reader.readSdkReader.getPageElements().isEmpty(); // the first page is composed
            }
        });
        assertEquals(0, position.getPageIndex());
        press(reader, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(0, position.getChapterIndex());
        assertEquals(1, position.getPageIndex());
        press(reader, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(0, position.getChapterIndex());
        assertEquals(0, position.getPageIndex());

        View window = reader.getWindow().getDecorView();
        tap(window, window.getWidth() / 2f, window.getHeight() / 2f); // closes the first-run guide
        tap(window, window.getWidth() / 2f, window.getHeight() / 2f);
        reader.getReaderMenu().findViewById(R.id.siv_fontstyle).performClick();
        idle(500);
        ((ViewGroup) reader.getReaderMenu().findViewById(R.id.page_turn_rv)).getChildAt(2).performClick(); // no effect
        press(reader, KeyEvent.KEYCODE_BACK);
        press(reader, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(0, position.getChapterIndex());
        assertEquals(1, position.getPageIndex());

        tap(window, window.getWidth() / 2f, window.getHeight() / 2f);
        reader.getReaderMenu().findViewById(R.id.siv_fontstyle).performClick();
        idle(500);
        reader.getReaderMenu().findViewById(R.id.setting_volume_for_turn).performClick();
        assertFalse(ReaderSettings.getInstance(reader).isVolumeKeyPageTurning());
        press(reader, KeyEvent.KEYCODE_BACK);
        press(reader, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(1, position.getPageIndex());
    }

    /**
     * The menu's catalogue button opens the drawer: its three tabs read whole, each on one line,
     * and, after a visit to the notes and bookmarks, a tap on a chapter's row turns the book to it.
     */
    @Test
    public void theDrawerOpensAChapter() throws Exception {
        final ReaderActivity reader = openFromTheHome("1001").get();
        View window = reader.getWindow().getDecorView();
        tap(window, window.getWidth() / 2f, window.getHeight() / 2f); // closes the first-run guide
        tap(window, window.getWidth() / 2f, window.getHeight() / 2f);
        reader.getReaderMenu().findViewById(R.id.siv_catalog).performClick();
        idle(1000);
        TabLayout tabs = reader.findViewById(R.id.tl_tab);
        assertEquals(3, tabs.getTabCount());
        for (int i = 0; i < tabs.getTabCount(); i++) {
            TextView label = (TextView) ((ViewGroup) tabs.getTabAt(i).view).getChildAt(1);
            assertEquals(label.getText().toString(), 1, label.getLineCount());
        }
        for (int i : new int[] {1, 2, 0}) { // Notes, Bookmarks, back to the catalogue
            tap(tabs.getTabAt(i).view, 10, 10);
            idle(1000);
        }
        ExpandableListView chapters = (ExpandableListView) reader.findViewById(R.id.vp_drawer).findViewById(R.id.list_catalog);
        View row = chapters.getChildAt(chapters.getHeaderViewsCount() + 1 - chapters.getFirstVisiblePosition());
        tap(chapters, row.getLeft() + row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f);
        TestAccounts.await(new Callable<Boolean>() {
            public Boolean call() {
                idle(100);
                return reader.readSdkReader.getReaderController().getController().getChapterIndex() == 1;
            }
        });
    }

    /** A drawer with bookmarks but no notes titles its second tab Bookmarks, not Notes. */
    @Test
    public void aDrawerWithoutNotesTitlesTheBookmarks() throws Exception {
        ReaderActivity reader = openFromTheHome("1001").get();
        final DrawerContract.Presenter real = reader.readerLayout.getDrawerCallback();
        DrawerContract.Presenter noNotes = (DrawerContract.Presenter) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {DrawerContract.Presenter.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        return method.getName().equals("hasNoteSupport") ? false : method.invoke(real, args);
                    }
                });
        TabLayout tabs = new DrawerView(reader, noNotes).findViewById(R.id.tl_tab);
        assertEquals(reader.getString(R.string.drawer_label_name), tabs.getTabAt(1).getText().toString());
    }

    /** Book 2001's drawer header shows the author and the progress beside its cover, not under it. */
    @Test
    public void theDrawerHeaderShowsTheAuthorBesideTheCover() throws Exception {
        ReaderActivity reader = openFromTheHome("2001").get();
        View window = reader.getWindow().getDecorView();
        tap(window, window.getWidth() / 2f, window.getHeight() / 2f); // closes the first-run guide
        tap(window, window.getWidth() / 2f, window.getHeight() / 2f);
        reader.getReaderMenu().findViewById(R.id.siv_catalog).performClick();
        idle(1000);
        int coverRight = reader.findViewById(R.id.miaodu_image).getRight();
        assertTrue(reader.findViewById(R.id.book_author).getLeft() >= coverRight);
        assertTrue(reader.findViewById(R.id.book_progress_info).getLeft() >= coverRight);
    }

    /**
     * By day and by night the menu's texts read at 4.5:1 on what is behind them: the chapter row's
     * preview beside Undo, the Notes row and the bar's first item (tinted as Back and the menu's
     * image words are); so do the note editor's word count and type, the drawer header's progress,
     * the drawer's tab not chosen and the Notes tab's type labels and Delete. The editor's hint
     * stands 1.5:1 from typed words, and a disabled Edit (a public note under review) from an
     * enabled one (a private note).
     */
    @Test
    public void theMenuTextsReadByDayAndNight() throws Exception {
        ReaderActivity reader = openFromTheHome("1001").get();
        View window = reader.getWindow().getDecorView();
        tap(window, window.getWidth() / 2f, window.getHeight() / 2f); // closes the first-run guide
        ReaderSettings settings = ReaderSettings.getInstance(reader);
        TestAccounts.signIn(); // the note editor opens for a signed-in reader
        for (boolean toPrivate : new boolean[] {false, true}) { // a public note (under review), then a private one
            tap(window, window.getWidth() / 2f, window.getHeight() / 2f);
            reader.getReaderMenu().findViewById(R.id.open_note_edit).performClick();
            idle(500);
            Dialog editor = ShadowDialog.getLatestDialog();
            ((TextView) editor.findViewById(R.id.note_edit_text)).setText("A note");
            if (toPrivate) {
                editor.findViewById(R.id.note_type).performClick();
            }
            editor.findViewById(R.id.send).performClick();
            idle(500);
        }
        for (int pass = 0; pass < 2; pass++) {
            boolean night = settings.isNightMode();
            tap(window, window.getWidth() / 2f, window.getHeight() / 2f);
            View menu = reader.getReaderMenu();
            menu.findViewById(R.id.open_note_edit).performClick(); // the note editor
            idle(500);
            Dialog editor = ShadowDialog.getLatestDialog();
            assertTrue(editor.isShowing());
            assertReadable(night, (TextView) editor.findViewById(R.id.word_count));
            assertReadable(night, (TextView) editor.findViewById(R.id.note_type));
            TextView words = editor.findViewById(R.id.note_edit_text); // empty: its hint shows
            assertApart(night ? "night hint" : "day hint", words.getCurrentHintTextColor(), words.getCurrentTextColor());
            editor.cancel();
            idle(500);
            tap(window, window.getWidth() / 2f, window.getHeight() / 2f);
            menu.findViewById(R.id.siv_catalog).performClick(); // the drawer
            idle(1000);
            draw(window);
            assertReadable(night, (TextView) reader.findViewById(R.id.book_progress_info));
            TabLayout tabs = reader.findViewById(R.id.tl_tab);
            assertReadable(night, (TextView) ((ViewGroup) tabs.getTabAt(1).view).getChildAt(1));
            tap(tabs.getTabAt(1).view, 10, 10); // Notes
            ViewGroup notes = reader.findViewById(R.id.list_book_label);
            int[] edits = new int[2]; // disabled, enabled
            for (int i = 0; i < notes.getChildCount(); i++) {
                View row = notes.getChildAt(i);
                TextView edit = row.findViewById(R.id.note_edit);
                if (edit != null) {
                    edits[edit.isEnabled() ? 1 : 0] = edit.getCurrentTextColor();
                    assertReadable(night, (TextView) row.findViewById(R.id.note_type));
                    assertReadable(night, (TextView) row.findViewById(R.id.note_delete));
                }
            }
            assertTrue(edits[0] != 0 && edits[1] != 0);
            assertApart(night ? "night Edit" : "day Edit", edits[0], edits[1]);
            tap(tabs.getTabAt(0).view, 10, 10);
            tap(window, window.getWidth() - 5, window.getHeight() / 2f); // beside the drawer, closes it
            draw(window);
            tap(window, window.getWidth() / 2f, window.getHeight() / 2f);
            menu.findViewById(R.id.siv_progress).performClick();
            idle(500);
            menu.findViewById(R.id.btn_next).performClick(); // shows the chapter row's preview
            idle(500);
            for (int id : new int[] {R.id.ll_view_menu_bottom_chapter_name, R.id.note_tip, R.id.text}) {
                assertReadable(night, (TextView) menu.findViewById(id));
            }
            menu.findViewById(R.id.reader_day_night_switch).performClick();
            idle(500);
            assertEquals(!night, settings.isNightMode()); // the next pass shows the other mode
        }
    }

    /** Draws the window for a few frames: nothing draws it here, and a drawer slides only as it is drawn. */
    private static void draw(View window) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 3; frame++) {
            window.draw(canvas);
            idle(100);
        }
    }

    /** A text reads at 4.5:1 on the colour of the nearest view behind it (or itself) that has one. */
    static void assertReadable(boolean night, TextView text) {
        View back = text;
        while (back.getBackground() == null || !(back.getBackground().getCurrent() instanceof ColorDrawable
                || back.getBackground().getCurrent() instanceof BitmapDrawable)) {
            back = (View) back.getParent();
        }
        Drawable face = back.getBackground().getCurrent();
        int backColour = face instanceof ColorDrawable ? ((ColorDrawable) face).getColor()
                : ((BitmapDrawable) face).getBitmap().getPixel(0, 0);
        PlayFromHomeTest.assertReadable((night ? "night " : "day ") + text.getText(), text.getCurrentTextColor(), backColour);
    }

    /** Two colours of one text (its states, or a hint and typed words) stand 1.5:1 apart. */
    private static void assertApart(String what, int one, int other) {
        assertTrue(what, PlayFromHomeTest.contrast(one, other) >= 1.5f);
    }

    /** An image button's image as the button draws it (its tint included), at the image's size. */
    private static Bitmap face(View button) {
        Drawable image = ((ImageView) button).getDrawable();
        Rect bounds = image.copyBounds();
        Bitmap face = Bitmap.createBitmap(image.getIntrinsicWidth(), image.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        image.setBounds(0, 0, face.getWidth(), face.getHeight());
        image.draw(new Canvas(face));
        image.setBounds(bounds);
        return face;
    }

    private static void press(ReaderActivity reader, int key) {
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        idle(500);
        // The GL view draws no frames here; one frame, drawn as the GL thread would once a turn's
        // animation has ended, commits the turn.
        PageGlRenderer renderer = ReflectionHelpers.getField(reader.readSdkReader.getReaderView(), "renderer");
        renderer.onDrawFrame(null);
        idle(500);
    }

    /** Starts the home and opens the book through the home page's route channel, as its Flutter page does. */
    static ActivityController<ReaderActivity> openFromTheHome(String bookId) throws Exception {
        // The clock starts again with each test; the last click's time, a static, would not.
        ReflectionHelpers.setStaticField(ClickUtils.class, "lastClickTime", 0L);
        ApiHelper.httpsDisabled = true;
        AppServer.start();
        TestAccounts.newGuest();
        Robolectric.buildActivity(MainActivity.class).setup();
        idle(500);
        final ActivityController<ReaderActivity> controller = ReadFromHomeTest.startReader(bookId);
        TestAccounts.await(new Callable<Boolean>() {
            public Boolean call() {
                idle(100);
                BookOpener book = controller.get().readerPresenter;
                return book != null && book.isBookOpened();
            }
        });
        return controller;
    }

    public static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(500);
    }

    private static void drag(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, y, 0));
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
