/*
 * Builds the reader's bottom menu from the reader_bottom layout. It has a bar of catalog, font
 * style, day/night and progress buttons, a chapter-jump panel with previous, next and a seek bar,
 * and a strip showing the target chapter with a jump-back button. Book data and navigation come
 * from a SettingListener, while panels and day/night switching go to a ReaderMenuView; both are
 * set after construction. savedJumpPosition and currentJumpPosition hold the chapter before and
 * after a jump, with -1 meaning none. Jump-back stays enabled while a jump is pending and is
 * disabled once the two match or jump-back is used.
 */
package com.melnetro.android.reader.business.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bravadex.android.utils.FlagUtils;
import com.melnetro.android.reader.api.ReaderSettings;
import com.melnetro.android.reader.model.ReaderChapterInfo;
import com.melnetro.android.reader.model.ReaderTheme;
import com.melnetro.android.readerlib.R;

import java.util.Locale;

public class BottomView extends RelativeLayout implements SeekBar.OnSeekBarChangeListener {
    /**
     * Chapter index that jump-back returns to, or -1 when there is none.
     */
    private int savedJumpPosition = -1;
    /**
     * Chapter index reached by the latest jump, or -1; when it equals savedJumpPosition,
     * checkJumpState clears both and disables jump-back.
     */
    private int currentJumpPosition = -1;

    private Context mContext;
    private LinearLayout chapterJumpLayout;
    private LinearLayout jumpResetLayout;
    private LinearLayout settingLayout;
    private TextView prevButton;
    private TextView nextButton;
    private TextView chapterNameView;
    private TextView progressTextView;
    private ImageView jumpBackButton;
    private ImageView catalogButton;
    private ImageView progressButton;
    private ImageView dayNightButton;
    private ImageView fontStyleButton;
    private SeekBar progressSeekBar;
    /**
     * Supplies book data and chapter navigation; it may be null, and most uses check for that.
     */
    private SettingListener settingView;
    /**
     * Opens panels and switches between day and night; calls to it are skipped when it is null.
     */
    private ReaderMenuView settingService;

    /**
     * Chapter that was current when the seek-bar drag began; it is used only for the jump log in
     * onStopTrackingTouch.
     */
    private ReaderChapterInfo lastBook;

    private Animation slideOutAnim;
    private Animation slideInAnim;

    public BottomView(Context context) {
        this(context, null);
    }

    public BottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        // initView must run before initData, which sets listeners and visibility on the inflated
        // views. The slide-out listener only touches chapterJumpLayout when the animation ends, so
        // it can be set up first.
        initAnimations();
        initView(context);
        initData();
    }

    private void initAnimations() {
        slideInAnim = AnimationUtils.loadAnimation(getContext(),
                R.anim.setting_anim_top_in);
        slideOutAnim = AnimationUtils.loadAnimation(getContext(),
                R.anim.setting_anim_top_out);
        slideOutAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // The panel is hidden only after it has slid out, so it stays visible during the
                // animation.
                chapterJumpLayout.setVisibility(View.GONE);
            }
        });
    }

    public void setISettingView(SettingListener settingView) {
        this.settingView = settingView;
        // Prev, next and the seek bar are enabled only if the new listener allows chapter jumps; a
        // null listener disables them.
        setJumpChapterStatus(this.settingView != null ? this.settingView.isJumpChapterEnabled() : false);
    }

    public void setSettingService(ReaderMenuView settingService) {
        this.settingService = settingService;
    }

    private void initData() {
        // The seek bar runs from 0 to 1000, while chapter progress is read in units of 10000, so
        // positions are converted through a 0–1 fraction.
        progressSeekBar.setMax(1000);
        progressSeekBar.setOnSeekBarChangeListener(this);
        catalogButton.setOnClickListener(clickListener);
        fontStyleButton.setOnClickListener(clickListener);
        dayNightButton.setOnClickListener(clickListener);
        progressButton.setOnClickListener(clickListener);
        prevButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        jumpBackButton.setOnClickListener(clickListener);

        // Clickable layouts take taps that land on their background instead of letting them reach
        // views underneath.
        jumpResetLayout.setClickable(true);
        chapterJumpLayout.setClickable(true);
        settingLayout.setClickable(true);
        jumpResetLayout.setVisibility(View.GONE);
        chapterJumpLayout.setVisibility(View.GONE);
    }

    private void toggleDayNight() {
        // The mode is read before the switch, so nightMode holds the old mode.
        final boolean nightMode = ReaderSettings.getInstance(mContext).isNightMode();
        if (settingService != null) {
            settingService.switchDayNightMode();
        }
        // After 300 ms, a screen that was in night mode gets the stored reader theme, and one that
        // was not gets the night theme.
        dayNightButton.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (settingView != null) {
                    settingView.refreshDayNightMode();
                    if (nightMode) {
                        settingView.onThemeChanged(ReaderSettings.getInstance(mContext).getReaderTheme());
                    } else {
                        settingView.onThemeChanged(ReaderTheme.getNightTheme());
                    }
                }

            }
        }, 300);
    }

    private void toggleChapterJump() {
        // Opening syncs the seek bar to the current chapter and selects the progress button.
        // Closing hides the jump-back strip at once and hides the panel when the slide-out ends.
        if (!chapterJumpLayout.isShown()) {
            chapterJumpLayout.setVisibility(View.VISIBLE);
            chapterJumpLayout.startAnimation(slideInAnim);
            updateProgressFromBook();
            progressButton.setSelected(true);
        } else {
            jumpResetLayout.setVisibility(View.GONE);
            chapterJumpLayout.startAnimation(slideOutAnim);
            progressButton.setSelected(false);
        }
    }

    private void updateProgressFromBook() {
        if (settingView == null || settingView.getBookInfo() == null ||
                settingView.getBookInfo().getCurrentChapter() == null) {
            return;
        }
        // Example: chapter progress 2500 gives 2500 / 10000 × 1000 = 250; negative results are
        // clamped to 0.
        int progress = Math.round(settingView.getBookInfo().getCurrentChapter().getProgress() / 10000f *
                progressSeekBar.getMax());
        progressSeekBar.setProgress(progress <= 0 ? 0 : progress);
    }

    public void applyTheme(ReaderTheme readerTheme, boolean isNight) {
        settingLayout.setBackgroundResource(readerTheme.getBarBgColorRes());
        chapterJumpLayout.setBackgroundResource(readerTheme.getBarBgColorRes());
        progressButton.setImageResource(readerTheme.getProgressIconRes());
        catalogButton.setImageResource(isNight ? R.drawable
                .reader_catalog_selector_night : R.drawable.reader_catalog_selector_day);
        fontStyleButton.setImageResource(isNight ? R.drawable.reader_fontstyle_selector_night :
                R.drawable.reader_fontstyle_selector_day);
        // At night the button shows the day-mode icon, and in day mode it shows the night-mode
        // icon.
        dayNightButton.setImageResource(isNight ? R.drawable.reader_day_mode_selector :
                R.drawable.reader_night_mode_selector);
        prevButton.setTextColor(isNight ? mContext.getResources().getColorStateList(R.color
                .night_cl_bottom_func_text_color) : mContext.getResources().getColorStateList(R
                .color.day_cl_bottom_func_text_color));
        nextButton.setTextColor(isNight ? mContext.getResources().getColorStateList(R.color
                .night_cl_bottom_func_text_color) : mContext.getResources().getColorStateList(R
                .color.day_cl_bottom_func_text_color));

        Drawable thumbDrawable = getResources()
                .getDrawable(isNight ? R.drawable.reader_icon_progress_thumb_night : R.drawable
                        .reader_icon_progress_thumb_day);
        Drawable styleDrawable = getResources()
                .getDrawable(isNight ? R.drawable.reader_seekbar_style_night : R.drawable
                        .reader_seekbar_style_day);
        // The thumb's bounds are set to its intrinsic size before it is attached.
        if (thumbDrawable != null) {
            thumbDrawable.setBounds(new Rect(0, 0, thumbDrawable.getIntrinsicWidth(),
                    thumbDrawable.getIntrinsicHeight()));
            progressSeekBar.setThumb(thumbDrawable);
        }
        // The new track drawable takes the bounds of the old one, so it keeps the same size and
        // position.
        Rect rect = progressSeekBar.getProgressDrawable().getBounds();
        progressSeekBar.setProgressDrawable(styleDrawable);
        progressSeekBar.getProgressDrawable().setBounds(rect);
        jumpResetLayout.setBackgroundResource(isNight ? R.drawable.reader_btn_common_bg_night :
                R.drawable.reader_btn_common_bg_day);
        chapterNameView.setTextColor(isNight ? mContext.getResources().getColor(R.color
                .reader_jumpchapter_reset_txt_dark) : mContext.getResources().getColor(R.color
                .reader_jumpchapter_reset_txt_day));
        progressTextView.setTextColor(isNight ? mContext.getResources().getColor(R.color
                .reader_jumpchapter_reset_txt_dark) : mContext.getResources().getColor(R.color
                .reader_jumpchapter_reset_txt_day));
        jumpBackButton.setImageResource(isNight ? R.drawable.reader_menu_jumpback_night_selector
                : R.drawable.reader_menu_jumpback_day_selector);
        jumpBackButton.setBackgroundResource(isNight ? R.drawable
                .reader_jumpchapter_reset_btn_dark : R.drawable.reader_jumpchapter_reset_btn_day);
    }

    private void showJumpInfo(String title, float progress) {
        if (!jumpResetLayout.isShown()) {
            jumpResetLayout.setVisibility(View.VISIBLE);
        }
        chapterNameView.setText(title);
        // progress is a 0–1 fraction shown as a percentage to one decimal place. For example,
        // 0.12345 × 1000 = 123.45, which rounds to 123 and divided by 10 gives "12.3%".
        progressTextView.setText(String.format(Locale.getDefault(), "%3.1f%%",
                Math.round(progress * 1000) / 10f));
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.reader_bottom, this);
        progressSeekBar = (SeekBar) findViewById(R.id.sb_jumpchapter);
        settingLayout = (LinearLayout) findViewById(R.id.ll_setting);
        chapterJumpLayout = (LinearLayout) findViewById(R.id.ll_chapterJump);
        jumpResetLayout = (LinearLayout) findViewById(R.id.ll_view_menu_bottom_reset);
        chapterNameView = (TextView) findViewById(R.id.ll_view_menu_bottom_chapter_name);
        progressTextView = (TextView) findViewById(R.id.ll_view_menu_bottom_progress);
        jumpBackButton = (ImageView) findViewById(R.id.ll_view_menu_bottom_chapter_jumpback);
        catalogButton = (ImageView) findViewById(R.id.siv_catalog);
        fontStyleButton = (ImageView) findViewById(R.id.siv_fontstyle);
        progressButton = (ImageView) findViewById(R.id.siv_progress);
        prevButton = (TextView) findViewById(R.id.btn_prev);
        nextButton = (TextView) findViewById(R.id.btn_next);
        dayNightButton = (ImageView) findViewById(R.id.reader_day_night_switch);
    }

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Taps are acted on only while FlagUtils.isClickAllowed() returns true.
            if (FlagUtils.isClickAllowed()) {
                if (progressButton == view) {
                    toggleChapterJump();
                    com.melnetro.android.core.stat.MenuStats.onMenuItemClick("progress");
                } else if (catalogButton == view) {
                    if (settingService != null) {
                        settingService.showPanel(1);
                    }
                    com.melnetro.android.core.stat.MenuStats.onMenuItemClick("catalog");
                } else if (fontStyleButton == view) {
                    if (settingService != null) {
                        settingService.showPanel(2);
                    }
                    com.melnetro.android.core.stat.MenuStats.onMenuItemClick("page_setting");
                } else if (dayNightButton == view) {
                    toggleDayNight();
                    com.melnetro.android.core.stat.MenuStats.onMenuItemClick("day_night");
                } else if (prevButton == view) {
                    // The chapter before the move is saved first so that jump-back can return to
                    // it. If the move leaves the index unchanged, checkJumpState clears the saved
                    // position again.
                    saveJumpPosition();
                    if (settingView != null) {
                        settingView.jumpToPrevChapter();
                    }
                    refreshProgress("progress_prev");
                    if (settingView != null) {
                        currentJumpPosition = settingView.getCurrentChapterIndex();
                    }
                    checkJumpState();
                } else if (nextButton == view) {
                    // Same sequence as the previous-chapter branch, with its own log key.
                    saveJumpPosition();
                    if (settingView != null) {
                        settingView.jumpToNextChapter();
                    }
                    refreshProgress("progress_next");
                    if (settingView != null) {
                        currentJumpPosition = settingView.getCurrentChapterIndex();
                    }
                    checkJumpState();

                } else if (jumpBackButton == view) {
                    jumpBack();
                }
            }
        }
    };

    private void refreshProgress(String logKey) {
        // Does nothing unless a listener with a current chapter exists.
        if (settingView == null || settingView.getBookInfo() == null || settingView.getBookInfo().getCurrentChapter() == null) {
            return;
        }
        ReaderChapterInfo currentBook = settingView.getBookInfo().getCurrentChapter();
        // Chapter progress is stored in units of 10000; it is shown as a fraction and also placed
        // on the 0–1000 seek bar.
        showJumpInfo(currentBook.getName(), currentBook.getProgress() / 10000f);
        int progress = Math.round(currentBook.getProgress() / 10000f * progressSeekBar.getMax());
        progressSeekBar.setProgress(progress <= 0 ? 0 : progress);
        // A null or empty logKey, as jumpBack passes, skips the chapter-turn log.
        if (!TextUtils.isEmpty(logKey)) {
            com.melnetro.android.core.stat.MenuStats.onChapterTurn(logKey, currentBook.getName(), currentBook.getChapterIndex());
        }
    }

    private void jumpBack() {
        // Acts only when a saved position exists. After jumping back, the state is cleared, which
        // disables the button and drops its listener until the next jump.
        if (savedJumpPosition >= 0) {
            if (settingView != null) {
                settingView.jumpToChapter(savedJumpPosition);
                refreshProgress(null);
                clearJumpState();
            }
        }
    }

    private void clearJumpState() {
        savedJumpPosition = -1;
        currentJumpPosition = -1;
        jumpBackButton.setEnabled(false);
        jumpBackButton.setOnClickListener(null);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags show a preview; this class's own setProgress calls also reach this
        // callback, but with fromUser false, so they are ignored. Example: 250 of 1000 previews
        // the fraction 0.25.
        if (fromUser && seekBar.getId() == R.id.sb_jumpchapter) {
            previewProgress((float) progress / seekBar.getMax());
        }
    }

    public void previewProgress(final float progress) {
        if (settingView != null) {
            showJumpInfo(settingView.getChapterNameAt(progress),
                    settingView.getChapterProgressAt(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The chapter that is current at drag start is kept for the jump log.
        if (settingView.getBookInfo() != null && settingView.getBookInfo().getCurrentChapter() != null) {
            lastBook = settingView.getBookInfo().getCurrentChapter();
        }
        if (R.id.sb_jumpchapter == seekBar.getId() && settingView != null) {
            // The chapter index at drag start becomes currentJumpPosition, which
            // onStopTrackingTouch copies into savedJumpPosition.
            currentJumpPosition = settingView.getCurrentChapterIndex();
            jumpBackButton.setEnabled(true);
            jumpBackButton.setOnClickListener(clickListener);
            previewProgress((float) seekBar.getProgress() / seekBar.getMax());
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int targetCode = -1;
        String chapterName = null;
        if (R.id.sb_jumpchapter == seekBar.getId()) {
            if (settingView != null) {
                // Example: dragging from chapter 3 to a point in chapter 7 saves 3, jumps, and
                // stores the index that jumpToProgress returns. Releasing inside chapter 3 again
                // skips the jump, so checkJumpState finds both positions equal and clears them.
                float progress = (float) seekBar.getProgress() / seekBar.getMax();
                targetCode = settingView.getChapterIndexAt(progress);
                chapterName = settingView.getChapterNameAt(progress);
                savedJumpPosition = currentJumpPosition;
                if (savedJumpPosition != targetCode) {
                    currentJumpPosition = settingView.jumpToProgress(progress);
                }
            }
            checkJumpState();

            String bookName = null;
            int bookId = -1;
            if (lastBook != null) {
                bookName = lastBook.getName();
                bookId = lastBook.getChapterIndex();
            }
            // Logged with the start chapter's name and index (null and -1 if none was recorded)
            // and the target's name and index (null and -1 without a listener).
            com.melnetro.android.core.stat.MenuStats.onProgressJump(bookName, bookId, chapterName, targetCode);
        }
    }

    private void checkJumpState() {
        // Equal positions mean the jump reached no new chapter, so there is nothing to go back to.
        if (savedJumpPosition == currentJumpPosition) {
            clearJumpState();
        }
    }

    /**
     * Enables jump-back before a prev or next move; without a listener, the earlier saved position
     * is kept.
     */
    private void  saveJumpPosition() {
        jumpBackButton.setEnabled(true);
        jumpBackButton.setOnClickListener(clickListener);
        if (settingView != null) {
            savedJumpPosition = settingView.getCurrentChapterIndex();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Only GONE resets the jump panel, the jump-back strip and the progress selection;
        // INVISIBLE leaves them as they are, and the saved jump positions are not cleared in
        // either case.
        if (View.GONE == visibility) {
            jumpResetLayout.setVisibility(View.GONE);
            chapterJumpLayout.setVisibility(View.GONE);
            progressButton.setSelected(false);
        }
    }

    public void setJumpChapterStatus(boolean hasBooks) {
        // All three chapter-navigation controls are enabled or disabled together.
        prevButton.setEnabled(hasBooks);
        nextButton.setEnabled(hasBooks);
        progressSeekBar.setEnabled(hasBooks);
    }
}
