/*
 * A full-screen overlay for the reader that inflates the settings layout into itself and hosts a
 * top bar and bottom bar, several sub-panels (page, typeface, download and auto-turn settings) and
 * an add-to-shelf button. Showing starts entrance animations, sets menuShown and tells the
 * MenuController that the toolbars are visible. Hiding clears the flag and starts exit animations;
 * when the shared topOutAnim ends, every child and the container are set to GONE. A delayed
 * message on a main-looper Handler then hides the status-bar tint and reports the hidden toolbar
 * state to the controller. bindPresenter must run before any method that reaches menuPresenter.
 */
package com.bravadex.reader.menu;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bravadex.android.readsdk.api.ReaderSdk;
import com.bravadex.android.utils.DensityUtils;
import com.bravadex.android.utils.UiUtils;
import com.bravadex.tmreader.common.log.statistics.StatisticsHelper;
import com.bravadex.tmreader.common.stats.ReaderStats;
import com.bravadex.tmreader.reader.api.ReaderSettings;
import com.bravadex.tmreader.reader.menu.R;
import com.bravadex.tmreader.reader.systembar.CutoutScreenAdapter;
import com.bravadex.tmreader.reader.systembar.ReaderConfig;
import com.bravadex.tmreader.reader.theme.ThemePalette;
import com.bravadex.tmreader.ui.SafeClickListener;
import com.bravadex.tmreader.ui.drawable.TintUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 阅读设置栏
 */
public class ReaderSettingMenuView extends RelativeLayout {
    /**
     * Message codes handled by mHandler; MSG_HIDE_MENU is also removed by showMenu so that a hide
     * still queued does not undo a reopen.
     */
    private final int MSG_THEME_REFRESH = 0x10002;
    private final int MSG_HIDE_MENU = 0x10003;

    private Context mContext;
    private View mRootView;

    // 菜单内容项
    private TitleView titleView;
    private View topView;
    private View topShadowView;
    private View statusBarTintView;
    private View navigationBarTintView;
    private int navigationBarHeight;
    private BottomView bottomView;
    private PageSetting pageSetting;
    private TypefaceSetting typefaceSetting;
    private ImageView addToShelfView;
    private DownloadView downloadView;
    private AutoTurnMenuView autoTurnMenuView;

    // 动画
    private Animation topInAnim;
    private Animation topOutAnim;
    private Animation bottomInAnim;
    private Animation bottomOutAnim;
    private Animation pushRightInAnim;
    private Animation pushRightOutAnim;

    /**
     * Starts true, so the add-to-shelf button stays hidden until setBookMark(false) is called.
     */
    private boolean bookMarked = true;
    private boolean menuShown = false;

    private MenuController menuPresenter;

    /**
     * Taps on the root area close the menu; taps on the add-to-shelf button log a statistics event
     * first and then ask the controller to add the book.
     */
    private SafeClickListener clickListener = new SafeClickListener() {
        @Override
        public void onValidClick(View v) {
            if (v == mRootView) {
                hideMenu();
            } else if (v == addToShelfView) {
                logAddToShelf();
                menuPresenter.addToBookshelf();
            }
        }
    };

    public ReaderSettingMenuView(Context context) {
        this(context, null);
    }

    public ReaderSettingMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initAnimations();
        initView(context);
        applyTheme();
        // Registering even a null listener marks the container clickable, so taps on its empty
        // areas are consumed instead of reaching the page beneath.
        setOnClickListener(null);
    }

    private void initAnimations() {
        if (bottomInAnim == null) {
            bottomInAnim = AnimationUtils.loadAnimation(
                    getContext(), R.anim.setting_anim_bottom_in);
        }

        if (bottomOutAnim == null) {
            bottomOutAnim = AnimationUtils.loadAnimation(
                    getContext(), R.anim.setting_anim_bottom_out);
        }

        if (topInAnim == null) {
            topInAnim = AnimationUtils.loadAnimation(
                    getContext(), R.anim.setting_anim_top_in);
        }

        if (topOutAnim == null) {
            topOutAnim = AnimationUtils.loadAnimation(
                    getContext(), R.anim.setting_anim_top_out);
        }

        // Unlike the four animations above, these two are loaded without a null check.
        pushRightInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_push_right_in);
        pushRightOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_push_right_out);

        // topOutAnim is shared by the bottom bar and several panels in startHideAnimations, so the
        // first run of it that ends collapses the whole menu through hideAllViews.
        topOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                hideAllViews();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Final step of a hide; it also sets the container to GONE, so isShown on any child returns
     * false afterwards.
     */
    private void hideAllViews() {
        bottomView.setVisibility(GONE);
        topView.setVisibility(GONE);
        addToShelfView.setVisibility(GONE);
        pageSetting.setVisibility(GONE);
        typefaceSetting.setVisibility(GONE);
        downloadView.setVisibility(GONE);
        autoTurnMenuView.setVisibility(GONE);
        setVisibility(GONE);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.reader_setting, this);
        mRootView = view.findViewById(R.id.reader_setting_root);
        titleView = (TitleView) view.findViewById(R.id.reader_title);
        topView = view.findViewById(R.id.top_view);
        topShadowView = view.findViewById(R.id.top_shadow);
        statusBarTintView = view.findViewById(R.id.id_system_tint_status_bar_view);
        navigationBarTintView = view.findViewById(R.id.id_system_tint_navigation_bar_view);
        bottomView = (BottomView) view.findViewById(R.id.reader_bottom);
        pageSetting = (PageSetting) view.findViewById(R.id.reader_fontstyle);
        typefaceSetting = (TypefaceSetting) view.findViewById(R.id.typeface_setting);
        addToShelfView = (ImageView) view.findViewById(R.id.add_to_shelf);
        downloadView = (DownloadView) view.findViewById(R.id.download_view);
        autoTurnMenuView = (AutoTurnMenuView) view.findViewById(R.id.auto_turn);

        // Only these two views use the shared listener; the sub-panels get their behaviour from
        // the controller passed in bindPresenter.
        mRootView.setOnClickListener(clickListener);
        addToShelfView.setOnClickListener(clickListener);
        setVisibility(GONE);
    }

    public boolean isBarsShown() {
        // isShown also checks ancestors, so this is false whenever the container itself is GONE.
        return topView.isShown() && bottomView.isShown();
    }

    /**
     * Creates one controller and hands the same instance to every child panel, so they all act on
     * one shared state.
     */
    public void bindPresenter(ReaderSdk readerSdk, MenuPresenter v) {
        menuPresenter = new MenuController(mContext, this, readerSdk, v);
        titleView.setMenuPresenter(menuPresenter);
        bottomView.setMenuPresenter(menuPresenter);
        pageSetting.setMenuPresenter(menuPresenter);
        typefaceSetting.setMenuPresenter(menuPresenter);
        downloadView.setMenuPresenter(menuPresenter);
        autoTurnMenuView.setMenuPresenter(menuPresenter);
    }

    /**
     * Returns true when the press was consumed: first it closes an open menu, otherwise it stops
     * auto-turning; with neither case it returns false so the caller can handle back.
     */
    public boolean handleBackPress() {
        if (isMenuShown()) {
            hideMenu();
            return true;
        } else if (menuPresenter.isAutoTurning()) {
            menuPresenter.stopAutoTurn();
            return true;
        }
        return false;
    }

    /**
     * Only opens the menu; while the menu is shown the call does nothing. During auto-turning the
     * smaller auto-turn panel opens instead of the full menu.
     */
    public void toggleMenu() {
        if (!isMenuShown()) {
            if (menuPresenter.isAutoTurning()) {
                showAutoTurnMenu();
            } else {
                showMenu();
            }
        }
    }

    /**
     * Returns true and raises the speed by one step only while auto-turning; otherwise it returns
     * false and the caller keeps the event.
     */
    public boolean increaseAutoTurnSpeed() {
        if (menuPresenter.isAutoTurning()) {
            menuPresenter.adjustAutoTurnSpeed(1);
            return true;
        }
        return false;
    }

    public boolean decreaseAutoTurnSpeed() {
        if (menuPresenter.isAutoTurning()) {
            menuPresenter.adjustAutoTurnSpeed(-1);
            return true;
        }
        return false;
    }

    public boolean isMenuShown() {
        return menuShown;
    }

    public void onResume() {
        pageSetting.refreshTypeface();
        typefaceSetting.onResume();
    }

    public void refreshTitle() {
        titleView.updateDownloadItem();
    }

    public void onPause() {
        typefaceSetting.onPause();
    }

    /**
     * Cancelling MSG_HIDE_MENU first matters: after a hideMenu the hide message is still pending
     * for 200 ms, and if it arrived after reopening it would hide the status-bar tint and report
     * the toolbars hidden.
     */
    private void showMenu() {
        menuShown = true;
        mHandler.removeMessages(MSG_HIDE_MENU);
        if (!bottomView.isShown()) {
            bottomView.setVisibility(VISIBLE);
            bottomView.startAnimation(topInAnim);
        }

        if (!topView.isShown()) {
            topView.setVisibility(VISIBLE);
            topView.startAnimation(bottomInAnim);
        }

        // The button appears only for a book not yet marked and not already visible; in every
        // other case it is forced GONE.
        if (!bookMarked && !addToShelfView.isShown()) {
            addToShelfView.setVisibility(VISIBLE);
            addToShelfView.startAnimation(pushRightInAnim);
            // show the add-to-shelf guide only once
            if (ReaderConfig.getAddShelfGuide(mContext) == -1) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ReaderConfig.setAddShelfGuide(mContext, 1);
                        showAddShelfGuide();
                    }
                }, pushRightInAnim.getDuration());
            }
        } else {
            addToShelfView.setVisibility(GONE);
        }

        setVisibility(VISIBLE);

        updateStatusBarTint(true);

        // With cutout adaptation disabled no navigation-bar tint is needed, so its height is reset
        // to 0.
        if (CutoutScreenAdapter.isDisabled()) {
            setNavigationBarHeight(0);
        }

        menuPresenter.setToolbarStates(true, true);
    }

    private void startHideAnimations() {
        if (bottomView.isShown()) {
            bottomView.startAnimation(topOutAnim);
        }

        if (topView.isShown()) {
            topView.startAnimation(bottomOutAnim);
        }

        if (pageSetting.isShown()) {
            pageSetting.startAnimation(topOutAnim);
        }

        if (typefaceSetting.isShown()) {
            typefaceSetting.startAnimation(topOutAnim);
        }

        if (addToShelfView.isShown()) {
            addToShelfView.startAnimation(pushRightOutAnim);
        }

        if (downloadView.isShown()) {
            downloadView.startAnimation(topOutAnim);
        }

        // The getAnimation check keeps an animation already running on the auto-turn panel from
        // being restarted.
        if (autoTurnMenuView.isShown() && autoTurnMenuView.getAnimation() == null) {
            autoTurnMenuView.startAnimation(topOutAnim);
        }
    }

    public void hideMenu() {
        // While the add-to-shelf guide is visible, a hide request only removes the guide and the
        // menu stays open.
        if (hideAddShelfGuide()) {
            return;
        }

        if (!isMenuShown()) {
            return;
        }

        menuShown = false;
        startHideAnimations();

        // The 200 ms delay lets the exit animations start before the status-bar tint and toolbar
        // state change; arg1 is 0 here.
        sendHideMessage(200, false);
    }

    /**
     * The runnable is posted 300 ms later, after the 200 ms hide message has been handled.
     */
    void hideMenuThen(final Runnable runnable) {
        hideMenu();
        if (runnable != null) {
            UiUtils.postDelayed(runnable, 300L);
        }
    }

    /**
     * Sends a hide message with flag 1, so after 300 ms the controller hears the toolbars are
     * hidden even though menuShown stays true and the panel remains visible.
     */
    void showPageSetting() {
        sendHideMessage(300, true);
        topView.setVisibility(GONE);
        bottomView.setVisibility(GONE);
        addToShelfView.setVisibility(GONE);
        pageSetting.setVisibility(VISIBLE);
        pageSetting.startAnimation(topInAnim);
    }

    void showTypefaceSetting() {
        topView.setVisibility(GONE);
        bottomView.setVisibility(GONE);
        addToShelfView.setVisibility(GONE);
        pageSetting.setVisibility(GONE);
        typefaceSetting.setVisibility(VISIBLE);
    }

    public void showDownloadView() {
        sendHideMessage(300, true);
        topView.setVisibility(GONE);
        bottomView.setVisibility(GONE);
        addToShelfView.setVisibility(GONE);
        downloadView.setVisibility(VISIBLE);
        downloadView.startAnimation(topInAnim);
    }

    public void showAutoTurnMenu() {
        setVisibility(VISIBLE);
        sendHideMessage(300, true);
        autoTurnMenuView.setVisibility(VISIBLE);
        autoTurnMenuView.startAnimation(topInAnim);
    }

    public boolean isAutoTurnShown() {
        return autoTurnMenuView.getVisibility() == VISIBLE;
    }

    public void updateBottomView() {
        bottomView.updateNoteCount();
    }

    /**
     * arg1 carries the flag as 1 or 0; for example, showDownloadView sends a delay of 300 with
     * flag true, and 300 ms later the handler calls setToolbarStates(false, true).
     */
    private void sendHideMessage(long delayMillis, boolean fromStateClicked) {
        Message msg = Message.obtain();
        msg.what = MSG_HIDE_MENU;
        msg.arg1 = fromStateClicked ? 1 : 0;
        mHandler.sendMessageDelayed(msg, delayMillis);
    }

    private void updateStatusBarTint(boolean shown) {
        if (CutoutScreenAdapter.isDisabled()) {
            statusBarTintView.setVisibility(View.GONE);
            return;
        }

        // In full-screen mode the tint view stands in for the status bar: when shown its height
        // becomes the status-bar height; when hidden it turns INVISIBLE, keeping its layout space.
        // Outside full screen it is GONE.
        if (ReaderSettings.getInstance(mContext).isFullScreen()) {
            if (shown) {
                int height = UiUtils.getStatusBarHeight(mContext);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) statusBarTintView
                        .getLayoutParams();

                params.height = height;
                statusBarTintView.setLayoutParams(params);
                statusBarTintView.setVisibility(VISIBLE);
            } else {
                statusBarTintView.setVisibility(View.INVISIBLE);
            }
        } else {
            statusBarTintView.setVisibility(View.GONE);
        }
    }

    public void setNavigationBarHeight(int height) {
        // Skips the layout pass when the height is unchanged; because the field starts at 0,
        // setting 0 on a fresh view does nothing.
        if (this.navigationBarHeight == height) {
            return;
        }
        this.navigationBarHeight = height;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) navigationBarTintView
                .getLayoutParams();
        params.height = height;
        navigationBarTintView.setLayoutParams(params);
    }

    void setFontSizeEnable(boolean changed) {
        pageSetting.setFontSizeChanged(changed);
    }

    void setNoteEntryVisible(boolean noteEntryVisible) {
        bottomView.setNoteEntryVisible(noteEntryVisible);
    }

    /**
     * Goes through the main-looper handler, so applyTheme runs on the UI thread even if this is
     * called from another thread.
     */
    void requestThemeRefresh() {
        mHandler.sendEmptyMessage(MSG_THEME_REFRESH);
    }

    private void applyTheme() {
        ThemePalette palette = ReaderSettings.getInstance(mContext).getReaderTheme();
        boolean nightMode = ReaderSettings.getInstance(mContext).isNightMode();
        // The window background is set only when the view was created with an Activity context.
        if (mContext instanceof Activity) {
            ((Activity) mContext).getWindow().getDecorView()
                    .setBackgroundResource(palette.getProgressColor());
        }

        titleView.applyTheme(palette, nightMode);
        bottomView.setTheme(palette, nightMode);
        pageSetting.applyTheme(palette, nightMode);
        typefaceSetting.applyTheme(palette, nightMode);
        downloadView.applyTheme(palette, nightMode);
        autoTurnMenuView.setTheme(palette, nightMode);
        navigationBarTintView.setBackgroundColor(ContextCompat.getColor(mContext, palette.getTintColor()));

        addToShelfView.setImageResource(nightMode ? R.drawable.reader_menu_add_shelf_night
                : R.drawable.reader_menu_add_shelf_day);
        TintUtils.setBackgroundTintRes(topShadowView, palette.getHintColor());
    }

    public void setTitleBarState(boolean enable) {
        titleView.setReadOriginChecked(enable);
    }

    public void setCommentCount(int count) {
        titleView.setCommentCount(count);
    }

    public void setBookMark(boolean bookMarked) {
        // Marking the book hides a visible button at once; clearing the mark does not show it,
        // which only happens on the next showMenu.
        this.bookMarked = bookMarked;

        if (this.bookMarked && addToShelfView.isShown()) {
            addToShelfView.setVisibility(GONE);
            addToShelfView.startAnimation(pushRightOutAnim);
        }
    }

    public void onDestroy() {
        // Dropping pending messages stops a queued theme refresh or hide from reaching the
        // controller after it has been destroyed.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        downloadView.onDestroy();
        menuPresenter.onDestroy();
    }

    private void showAddShelfGuide() {
        // A ViewStub is replaced by its inflated layout, so this lookup finds it only the first
        // time and later calls do nothing.
        ViewStub viewStub = (ViewStub) findViewById(R.id.add_shelf_guide);
        if (viewStub != null) {
            viewStub.inflate();
            View view = findViewById(R.id.add_shelf_guide_layout);
            MarginLayoutParams imageParams = (MarginLayoutParams) view.findViewById(R.id.image)
                    .getLayoutParams();
            // Aligns the guide image 4 dp above the button; for example, a button top of 300 px
            // with 4 dp converting to 12 px gives a margin of 288 px.
            imageParams.topMargin = addToShelfView.getTop() - DensityUtils.dip2px(getContext(), 4.0F);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideAddShelfGuide();
                }
            });
        }
    }

    /**
     * Removing the inflated layout from its parent makes the next lookup return null, so this
     * returns true only once per shown guide.
     */
    public boolean hideAddShelfGuide() {
        View view = findViewById(R.id.add_shelf_guide_layout);
        if (view != null) {
            view.setVisibility(GONE);
            ViewParent parent = view.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(view);
            }
            return true;
        }
        return false;
    }

    public void dismissBottomPopups() {
        if (bottomView != null) {
            bottomView.refreshProgressText();
        }
    }

    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_THEME_REFRESH:
                    applyTheme();
                    break;
                case MSG_HIDE_MENU: {
                    updateStatusBarTint(false);
                    // arg1 of 1 marks a hide sent from a sub-panel opening rather than from
                    // closing the menu.
                    menuPresenter.setToolbarStates(false, msg.arg1 == 1);
                    break;
                }
                default:
                    break;
            }
        }
    };

    private void logAddToShelf() {
        // Paid books record a page event with the book id as a parameter; all other books log a
        // simple add_shelf event.
        if (menuPresenter.isPaidBook()) {
            Map<String, String> extra = new HashMap<String, String>(8);
            extra.put("book_id", menuPresenter.getBookId());
            StatisticsHelper.recordEventWithParams("page_miaodu_reader", "page_miaodu_reader_add2shelf", extra);
        } else {
            ReaderStats.logSimpleEvent("add_shelf");
        }
    }
}
