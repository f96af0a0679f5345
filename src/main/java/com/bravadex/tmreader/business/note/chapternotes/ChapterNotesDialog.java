/*
 * Shows a full-screen dialog with two swipeable pages: page 0 holds the chapter's public notes and
 * page 1 holds the user's own notes. It is the View half of the notes contract. showDialog builds,
 * shows and themes the dialog, then creates a ChapterNotesPresenterImpl that starts both loads and
 * reports back through the show, switch and state methods here. Clicks on list items, the create
 * button and the retry views go to the presenter, while clicks that reach the surrounding
 * containers cancel the dialog. Every close runs the dismiss listener, which hands changed like
 * states to the presenter.
 */
package com.bravadex.tmreader.business.note.chapternotes;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravadex.android.utils.SdkVersions;
import com.bravadex.tmreader.business.note.NoteDataSource;
import com.bravadex.tmreader.business.note.chapternotes.ChapterNotesContract.ChapterNotesPresenter;
import com.bravadex.tmreader.business.note.chapternotes.ChapterNotesContract.ChapterNotesView;
import com.bravadex.tmreader.business.note.chapternotes.data.ChapterMyNoteData;
import com.bravadex.tmreader.business.note.chapternotes.data.ChapterNoteData;
import com.bravadex.tmreader.business.note.chapternotes.recyclerview.publicnote.EmptyNoteView;
import com.bravadex.tmreader.business.note.chapternotes.recyclerview.publicnote.NoteItemDecoration;
import com.bravadex.tmreader.business.note.chapternotes.recyclerview.publicnote.PublicNoteAdapter;
import com.bravadex.tmreader.business.note.chapternotes.recyclerview.view.MyNotesAdapter;
import com.bravadex.tmreader.business.note.chapternotes.recyclerview.view.MyNotesDecoration;
import com.bravadex.tmreader.business.note.chapternotes.recyclerview.widget.ChapterNoteViewPager;
import com.bravadex.tmreader.business.note.chapternotes.recyclerview.widget.ChapterNotesTabAdapter;
import com.bravadex.tmreader.business.note.chapternotes.recyclerview.widget.IndicatorView;
import com.bravadex.tmreader.common.log.statistics.StatisticsHelper;
import com.bravadex.tmreader.common.ui.NetworkErrorView;
import com.bravadex.tmreader.reader.api.ReaderSettings;
import com.bravadex.tmreader.reader.systembar.CutoutScreenAdapter;
import com.bravadex.tmreader.reader.theme.ThemePalette;
import com.bravadex.tmreader.ui.LoadingView;
import com.bravadex.tmreader.ui.dialog.AlertDialog;
import com.bravadex.tmreader.ui.drawable.TintUtils;
import com.melnetro.android.util.ClickGuard;
import com.melnetro.android.main.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 章节笔记弹窗
 */
public class ChapterNotesDialog extends AlertDialog implements ChapterNotesView {
    /**
     * Keys and event names for StatisticsHelper events. Both lists record their scroll under
     * E_PUBLIC_NOTES_SCROLL and are told apart by the S_SCROLL_PAGE value: "0" for the public list
     * and "1" for the user's list.
     */
    private static final String BOOK_ID = "bid";
    private static final String S_SCROLL_PAGE = "scroll_page";
    private static final String S_TARGET_TAB = "targetTab";
    private static final String EVENT_PAGE = "ReaderActivity";
    private static final String E_PUBLIC_NOTES_SCROLL = "public_notes_scroll";
    private static final String E_CHAPTER_NOTES_SWITCH_TAB = "chapter_notes_switch_tab";

    // 状态
    private ChapterNotesPresenter presenter;
    /**
     * Set by showDialog only after the dialog is shown. It goes into every statistics event, and
     * the tab switch event is skipped while it is empty.
     */
    private String bookId;

    // data
    private PublicNoteAdapter publicAdapter;
    private MyNotesAdapter myAdapter;
    private LinearLayoutManager publicLayoutManager;
    private LinearLayoutManager myLayoutManager;

    // view
    private ViewGroup rootLayout;
    private View contentGroup;
    private TabLayout tabLayout;
    private RelativeLayout mTitleContainer;
    private TextView createNoteText;
    private ImageView createNoteIcon;
    private ChapterNoteViewPager contentViewPager;
    private View createNoteButton;
    private LoadingView mLoadingView;
    private NetworkErrorView errorView;
    private View exitButton;
    private RecyclerView publicRecyclerView;
    private IndicatorView tabIndicator;
    /**
     * Pager adapter over the two page views. It also receives the note counts from showPublicNotes
     * and showMyNotes.
     */
    private ChapterNotesTabAdapter tabAdapter;
    private RecyclerView myRecyclerView;

    // listener
    private DialogInterface.OnDismissListener dismissListener;


    public ChapterNotesDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Order matters here. create() runs onCreate, which finds the views and builds the adapters
     * that applyTheme styles, so applyTheme must follow it. currentOffset becomes the presenter's
     * chapterId.
     */
    public static void showDialog(Context context,
                             String bookId, int currentOffset, NoteDataSource dataSource) {
        ChapterNotesDialog dialog = new ChapterNotesDialog(context, R.style.FullScreenTransparentNoAnimNoSelect);
        dialog.create();
        dialog.show();

        int bgColor = ReaderSettings.getInstance(context).getReaderTheme().getBackgroundColor();
        dialog.applyTheme(bgColor);

        ChapterNotesPresenterImpl presenter = new ChapterNotesPresenterImpl(bookId, currentOffset,
                dataSource, dialog);
        dialog.bookId = bookId;

        // Starts the user's notes load, keeps logged-out users on page 0, then starts the public
        // notes load. Results arrive later through the ChapterNotesView methods.
        presenter.loadBookNotes();
        presenter.handleNotLoggedIn();
        presenter.loadNotes();

        // The presenter is attached only after the loads start. Until then every click and retry
        // handler finds it null and does nothing.
        dialog.setPresenter(presenter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CutoutScreenAdapter.adaptWindow(getWindow());
        setContentView(R.layout.chapter_note_layout);
        rootLayout = findViewById(R.id.chapter_note_root_layout);
        // initView needs the layout set just above. setupWindow then changes the window attributes
        // of the already created dialog.
        initView();
        setupWindow();
    }

    /**
     * On KitKat or later the window goes full screen. In every case it is stretched to the full
     * width, and the decor view gets a partly transparent black background that dims what lies
     * behind the content.
     */
    private void setupWindow() {
        if (SdkVersions.isKitKatOrLater()) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        final Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        View decorView = window.getDecorView();
        decorView.setBackgroundColor(Color.parseColor("#99000000"));
        window.setAttributes(params);
    }

    private void initView() {
        mLoadingView = findViewById(R.id.loading_view);
        tabLayout = findViewById(R.id.chapter_note_type_tab);
        errorView = findViewById(R.id.net_error_view);
        contentGroup = findViewById(R.id.chapter_note_content_view_group);
        tabIndicator = findViewById(R.id.chapter_note_type_tab_indicator);
        mTitleContainer = findViewById(R.id.chapter_note_title_container);
        // title
        mTitleContainer.setWillNotDraw(false);
        publicRecyclerView = findViewById(R.id.chapter_note_recycler_view);
        myRecyclerView = findViewById(R.id.chapter_my_private_note_recycler_view);
        createNoteButton = findViewById(R.id.chapter_note_create_note);
        createNoteIcon = findViewById(R.id.chapter_note_create_note_icon);
        createNoteText = findViewById(R.id.chapter_note_create_note_text);
        exitButton = findViewById(R.id.exit_chapter_note_button);

        errorView.setBackgroudTranparent(true);
        errorView.setIconClickable(true);
        errorView.setErrorClickable(true);

        // setupViewPager registers the adapter change listener before setupTabs attaches the
        // adapter, so the indicator gets its page count of two at that moment. The lists and
        // listeners come later because they use the views found above.
        setupViewPager();
        setupTabs(); // ViewPager多Tab
        setupPublicList(); // 公开笔记
        setupMyList(); // 我的笔记
        initListener();
    }

    private void setupPublicList() {
        publicLayoutManager = new LinearLayoutManager(getContext());
        EmptyNoteView.EmptyNoteListener empListener = new EmptyNoteView.EmptyNoteListener() {
            @Override
            public void onRetryClick() {
                // ClickGuard drops a click that comes too soon after the previous one. The
                // empty-state retry then reloads only the public notes.
                if (ClickGuard.isFastClick()) {
                    return;
                }
                if (ChapterNotesDialog.this.presenter != null) {
                    ChapterNotesDialog.this.presenter.loadNotes();
                }
            }
        };
        publicAdapter = new PublicNoteAdapter(empListener);
        publicLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        publicRecyclerView.setLayoutManager(publicLayoutManager);
        NoteItemDecoration decoration = new NoteItemDecoration(getContext());
        publicRecyclerView.addItemDecoration(decoration);
        publicRecyclerView.setAdapter(publicAdapter);
        // userScrolled is set once a scroll step moves the list vertically. Only then does the
        // next idle state record one scroll event and reset the flag, so idle changes without
        // movement record nothing. Every state change and every scroll step of this list also
        // requests a new layout.
        publicRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private boolean userScrolled;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && userScrolled) {
                    // Any exception from recording is caught and ignored, so scrolling carries on.
                    try {
                        HashMap<String, String> extra = new HashMap<>(1);
                        extra.put(BOOK_ID, bookId);
                        extra.put(S_SCROLL_PAGE, "0");
                        StatisticsHelper.UTRecordApi.recordEventWithParams(EVENT_PAGE,
                                E_PUBLIC_NOTES_SCROLL, extra);
                    } catch (Exception e) {
                        // Do nothing
                    }
                    userScrolled = false;
                }
                recyclerView.requestLayout();

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy != 0) {
                    userScrolled = true;
                }
                recyclerView.requestLayout();
            }
        });
    }

    private void setupMyList() {
        // Item actions on the user's notes. Retry reloads the whole book's notes. The public
        // action asks for note type 2, edit submits the changed note, and delete removes it. Each
        // action is dropped on a fast repeat click or while the presenter is not yet set.
        MyNotesAdapter.MyNotesListener listener = new MyNotesAdapter.MyNotesListener() {
            @Override
            public void onRetryClick() {
                if (ClickGuard.isFastClick()) {
                    return;
                }
                if (ChapterNotesDialog.this.presenter != null) {
                    ChapterNotesDialog.this.presenter.loadBookNotes();
                }
            }

            @Override
            public void onPublicClick(ChapterMyNoteData data) {
                if (ClickGuard.isFastClick()) {
                    return;
                }
                if (ChapterNotesDialog.this.presenter != null) {
                    ChapterNotesDialog.this.presenter.updateNoteStatus(data, 2);
                }
            }

            @Override
            public void onEditClick(ChapterMyNoteData data) {
                if (ClickGuard.isFastClick()) {
                    return;
                }
                if (ChapterNotesDialog.this.presenter != null) {
                    ChapterNotesDialog.this.presenter.submitNote(data);
                }
            }

            @Override
            public void onDeleteClick(ChapterMyNoteData data) {
                if (ClickGuard.isFastClick()) {
                    return;
                }
                if (ChapterNotesDialog.this.presenter != null) {
                    ChapterNotesDialog.this.presenter.deleteNote(data);
                }
            }
        };

        myAdapter = new MyNotesAdapter(listener);
        myLayoutManager = new LinearLayoutManager(getContext());
        myLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        myRecyclerView.setLayoutManager(myLayoutManager);
        MyNotesDecoration decoration = new MyNotesDecoration(getContext());
        myRecyclerView.addItemDecoration(decoration);
        myRecyclerView.setAdapter(myAdapter);
        // Same tracking as the public list, but reported with page "1". Here a state change
        // requests a layout only when a user scroll has just come to rest, while every scroll step
        // still does.
        myRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private boolean userScrolled;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && userScrolled) {
                    try {
                        HashMap<String, String> extra = new HashMap<>(1);
                        extra.put(BOOK_ID, bookId);
                        extra.put(S_SCROLL_PAGE, "1");
                        StatisticsHelper.UTRecordApi.recordEventWithParams(EVENT_PAGE,
                                E_PUBLIC_NOTES_SCROLL, extra);
                    } catch (Exception e) {
                        // Do nothing
                    }
                    userScrolled = false;
                    recyclerView.requestLayout();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy != 0) {
                    userScrolled = true;
                }
                recyclerView.requestLayout();
            }
        });
    }

    private void setupViewPager() {
        // ViewPager
        contentViewPager = findViewById(R.id.chapter_note_content_viewpager);
        // ViewPager
        contentViewPager.setWillNotDraw(false);
        // Keeps the indicator's page count in step with whatever adapter the pager is given.
        contentViewPager.addOnAdapterChangeListener(new ViewPager.OnAdapterChangeListener() {
            @Override
            public void onAdapterChanged(ViewPager viewPager,
                               PagerAdapter oldAdapter, PagerAdapter newAdapter) {
                if (tabIndicator != null) {
                    tabIndicator.setIndicatorCount(newAdapter.getCount());
                }
            }
        });
        // A click that the pager handles itself cancels the dialog, like the container clicks set
        // in initListener.
        contentViewPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });
        contentViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Feeds the swipe position and fraction to the indicator so it follows the finger.
                // For example, halfway from page 0 to page 1 gives position 0 and offset 0.5.
                if (tabIndicator != null) {
                    tabIndicator.setPositionAndOffset(position, positionOffset);
                    tabIndicator.postInvalidate();
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Records the target tab as "公开" for page 0 and "私密" for any other page.
                // Exceptions are ignored so paging is never interrupted.
                try {
                    if (!TextUtils.isEmpty(bookId)) {
                        HashMap<String, String> extra = new HashMap<>(2);
                        extra.put(BOOK_ID, bookId);
                        extra.put(S_TARGET_TAB, position == 0 ? "公开" : "私密");
                        StatisticsHelper.UTRecordApi.recordEventWithParams(EVENT_PAGE, E_CHAPTER_NOTES_SWITCH_TAB, extra);
                    }
                } catch (Exception e) {
                    // Do nothing
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Page 0 is the public notes view and page 1 is the user's notes view. The presenter's
     * switchTab calls and the tab event above rely on this order, and setupWithViewPager builds
     * the tabs from the same adapter.
     */
    private void setupTabs() {
        List<View> tabs = new ArrayList<>();
        tabs.add(findViewById(R.id.chapter_note_content_pub_note));
        // Lets both page views run their own onDraw, which a ViewGroup skips by default.
        findViewById(R.id.chapter_note_content_pub_note).setWillNotDraw(false);
        findViewById(R.id.chapter_note_content_my_note).setWillNotDraw(false);
        tabs.add(findViewById(R.id.chapter_note_content_my_note));
        tabAdapter = new ChapterNotesTabAdapter(getContext(), tabs);
        contentViewPager.setAdapter(tabAdapter);
        tabLayout.setupWithViewPager(contentViewPager);
    }

    /**
     * Clicks on either page, the root, the exit button and the content group all cancel the
     * dialog. cancel also dismisses it, which fires the dismiss listener set at the end of this
     * method.
     */
    private void initListener() {
        findViewById(R.id.chapter_note_content_pub_note).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });
        findViewById(R.id.chapter_note_content_my_note).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        // The presenter either starts login and closes the dialog, or creates a note and later
        // moves to page 1.
        createNoteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickGuard.isFastClick()) {
                    return;
                }
                if (presenter != null) {
                    presenter.onCreateNoteClicked();
                }
            }
        });

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });
        // content
        contentGroup.setWillNotDraw(false);
        contentGroup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                cancel();
            }
        });

        // listener
        dismissListener = new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Sends only notes whose likeStatusChange flag is set and skips null entries. For
                // example, with three notes where only the second is flagged, a one-item list is
                // sent; with nothing flagged, an empty list is sent.
                if (presenter != null) {
                    List<ChapterNoteData> data = publicAdapter.getNotes();
                    List<ChapterNoteData> forServer = new ArrayList();
                    for (int i = 0; i < data.size(); i++) {
                        ChapterNoteData temp = data.get(i);
                        if (temp != null && temp.likeStatusChange) {
                            forServer.add(temp);
                        }
                    }
                    presenter.saveLikeStatus(forServer);
                }
            }
        };

        // The full-page error view retries the public notes load only; the user's notes have their
        // own retry in MyNotesAdapter.
        errorView.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickGuard.isFastClick()) {
                    return;
                }
                if (presenter != null) {
                    presenter.loadNotes();
                }
            }
        });
        // Registered here, after the click handlers, so that every close path, including
        // dismissView and the outside taps, saves like states.
        setOnDismissListener(dismissListener);
    }

    @Override
    public void dismissView() {
        // Goes through cancel, so the dismiss listener still sends changed like states.
        cancel();
    }

    /**
     * false hides the title container with the tabs and locks paging; the presenter uses this to
     * keep logged-out users on page 0. true restores both. Each part is skipped if its view is not
     * there yet.
     */
    @Override
    public void setScrollable(boolean scrollable) {
        if (mTitleContainer != null) {
            mTitleContainer.setVisibility(scrollable ? View.VISIBLE : View.GONE);
        }
        if (contentViewPager != null) {
            contentViewPager.setScrollable(scrollable);
        }
    }

    @Override
    public void switchTab(final int pos, boolean withAnimation) {
        if (contentViewPager != null) {
            if (withAnimation) {
                contentViewPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isShowing()) {
                            contentViewPager.setCurrentItem(pos, true);
                        }
                    }
                }, 280);
            } else {
                contentViewPager.setCurrentItem(pos, false);
            }
        }
    }

    @Override
    public void showPageState(int pageState) {
        // 1 shows the loading view, 2 the error view and 3 the content; any other value hides all
        // three.
        mLoadingView.setVisibility(pageState == 1 ? View.VISIBLE : View.GONE);
        errorView.setVisibility(pageState == 2 ? View.VISIBLE : View.GONE);
        contentGroup.setVisibility(pageState == 3 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showPublicNotes(List<ChapterNoteData> data) {
        // A null list counts as zero for the tab count.
        int publicCount = data == null ? 0 : data.size();
        tabAdapter.setPublicNoteCount(publicCount);
        publicAdapter.setNotes(data);
        // Setting the same adapter again makes the list drop its current item views and bind every
        // item anew.
        publicRecyclerView.setAdapter(publicAdapter);
    }

    @Override
    public void showMyNotes(List<ChapterMyNoteData> data, boolean fromCreateNote) {
        // A null list counts as zero for the tab count.
        int privateCount = data == null ? 0 : data.size();
        myAdapter.setNotes(data);
        tabAdapter.setMyNoteCount(privateCount);
        // When fromCreateNote is true, the list jumps back to its first item with no offset.
        if (fromCreateNote) {
            myLayoutManager.scrollToPositionWithOffset(0, 0);
        }
    }

    public void setPresenter(ChapterNotesPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Uses the reader theme from ReaderSettings for the adapters, the tab text colors (icon color
     * unselected, sub text color selected), the indicator and the title tint. Night mode picks the
     * create icon, the text color, the exit icon and which of the two bottom shadows is visible.
     */
    public void applyTheme(int currentPageBackgroundColor) {
        ReaderSettings settings = ReaderSettings.getInstance(getContext());
        ThemePalette theme = settings.getReaderTheme();
        publicAdapter.applyTheme(theme);
        myAdapter.setTheme(theme);
        tabLayout.setTabTextColors(ContextCompat.getColor(getContext(), theme.getIconColor()),
                ContextCompat.getColor(getContext(), theme.getSubTextColor()));
        tabIndicator.setIndicatorColor(
                ContextCompat.getColor(getContext(), theme.getTextColor()));

        TintUtils.setBackgroundTintRes(mTitleContainer, theme.getTintColor());
        final boolean night = settings.isNightMode();
        createNoteIcon.setImageResource(night ? R.drawable.chapter_note_mark_view_night :
                R.drawable.chapter_note_mark_view_day);
        createNoteText.setTextColor(night ? ContextCompat.getColor(getContext(), R.color.chapter_note_title_night) :
                Color.WHITE);
        findViewById(R.id.chapter_note_bottom_container_shadow_day).setVisibility(night ? View.GONE : View.VISIBLE);
        findViewById(R.id.chapter_note_bottom_container_shadow_night).setVisibility(night ? View.VISIBLE : View.GONE);
        errorView.setNight(settings.isNightMode());
        exitButton.setBackgroundResource(settings.isNightMode() ? R.drawable.chapter_notes_exit_icon_night : R.drawable.chapter_notes_exit_icon_day);

    }
}
